// Stand-in host: the start (FML's mod loader in the game). Constructs the @Mod classes and fires the loading events in the game's order.
package host;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import appeng.api.ids.AECreativeTabIds;
import appeng.items.parts.PartItem;
import com.valdedex.ValdeDex;
import com.valdedex.client.ValdeDexClient;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class Launcher {
    private static IEventBus modBus;
    private static ModContainer container;
    private static BuildCreativeModeTabContentsEvent mainTab;
    private static World world;
    private static final List<Event> FIRED = new ArrayList<>();

    private Launcher() {
    }

    public static void main(String[] args) {
        start();
        System.out.print(report());
    }

    /** Loads the mod once (later calls return the same container): the game's loading sequence up to a running game. */
    public static synchronized ModContainer start() {
        if (container != null) return container;
        if (!(Launcher.class.getClassLoader() instanceof MixinHostLoader))
            throw new IllegalStateException("Run with -Djava.system.class.loader=host.MixinHostLoader so the mixins apply");
        FMLPaths.loadAbsolutePaths(Path.of(System.getProperty("valdedex.gameDir", "target/run")));
        modBus = BusBuilder.builder().build();
        container = new ModContainer(ValdeDex.MOD_ID, "1.0.0", modBus);
        for (String id : List.of("minecraft", "neoforge", "ae2", "jei", "emi")) ModList.get().add(new ModContainer(id, "0", null));
        // The stand-in add-on is installed when its mixin config is on the class path.
        if (Launcher.class.getClassLoader().getResource("ae2utility.mixins.json") != null)
            ModList.get().add(new ModContainer("ae2utility", "1.8.1", null));
        ModList.get().add(container);

        new ValdeDex(modBus, container);
        // Both entry classes are built in one run here, whereas FML builds a @Mod class marked for
        // the client dist only on the physical client.
        new ValdeDexClient(modBus, container);
        for (ModConfig config : container.getConfigs()) {
            config.load(FMLPaths.CONFIGDIR.get());
            fire(new ModConfigEvent.Loading(config));
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) fire(new RegisterEvent(registry.key()));
        modBus.addListener(EventPriority.LOWEST, appeng.init.InitCapabilityProviders::register); // AE2's adapters (AE2's mod bus in the game)
        fire(new RegisterCapabilitiesEvent());
        // Listeners run in turn on this thread and queued work right after, whereas FML dispatches
        // this event to mods in parallel and runs their enqueued work later on the main thread.
        fire(new FMLCommonSetupEvent()).runQueuedWork();
        fire(new RegisterPayloadHandlersEvent());
        // Only AE2's main tab gets this event here; NeoForge fires it for every creative tab as
        // that tab's contents are built.
        mainTab = fire(new BuildCreativeModeTabContentsEvent(AECreativeTabIds.MAIN));
        modBus.addListener(appeng.init.client.InitScreens::init); // AE2's own screens (AE2's mod bus in the game)
        // Client-only events fire in the same run as the common ones here, which a dedicated
        // server in the game never does.
        fire(new RegisterMenuScreensEvent());
        fire(new EntityRenderersEvent.RegisterRenderers());
        fire(new RegisterKeyMappingsEvent());
        mezz.jei.library.startup.JeiStarter.start(); // JEI hands its runtime to the @JeiPlugin classes
        applyMixins();
        return container;
    }

    /** Re-reads the config files and fires ModConfigEvent.Reloading, as FML does when a config file changes. */
    public static synchronized void reloadConfigs() {
        // Every config of the mod is re-read and gets Reloading here, whereas FML fires Reloading
        // only for the file that changed.
        for (ModConfig config : start().getConfigs()) {
            config.load(FMLPaths.CONFIGDIR.get());
            fire(new ModConfigEvent.Reloading(config));
        }
    }

    /** A fresh server with one level and one connected player (the client's), ticked by {@link World#tick}. */
    public record World(MinecraftServer server, ServerLevel level, ServerPlayer player) {
        public void tick(int ticks) {
            for (int i = 0; i < ticks; i++) server.tickServer();
        }
    }

    public static synchronized World newWorld() {
        start();
        if (world != null) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(world.player()));
        }
        var level = new ServerLevel();
        ServerLifecycleHooks.setCurrentServer(level.getServer());
        var player = new ServerPlayer(level, "Dev");
        world = new World(level.getServer(), level, player);
        // The client handles the login first; the server then announces the player.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return world;
    }

    public static IEventBus modBus() { return start().getEventBus(); }
    public static BuildCreativeModeTabContentsEvent mainTab() { start(); return mainTab; }

    /** The events fired on the mod bus so far, in order (e.g. to read what a client registration event collected). */
    @SuppressWarnings("unchecked")
    public static synchronized <E extends Event> E fired(String simpleName) {
        for (Event e : FIRED) if (e.getClass().getSimpleName().equals(simpleName)) return (E) e;
        return null;
    }

    private static <E extends Event> E fire(E event) {
        modBus.post(event);
        FIRED.add(event);
        return event;
    }

    /** Loads every class a listed mixin targets, so its mixins apply now rather than on first use (absent optional targets are skipped). */
    private static void applyMixins() {
        ClassLoader loader = Launcher.class.getClassLoader();
        try (var in = loader.getResourceAsStream(MixinHostLoader.CONFIG)) {
            JsonObject config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = config.get("package").getAsString();
            List<JsonElement> mixins = new ArrayList<>(config.getAsJsonArray("mixins").asList());
            mixins.addAll(config.getAsJsonArray("client").asList());
            for (JsonElement mixin : mixins) {
                ClassNode node = new ClassNode();
                try (var bytes = loader.getResourceAsStream((pkg + "." + mixin.getAsString()).replace('.', '/') + ".class")) {
                    new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
                }
                for (AnnotationNode a : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations)
                    if (a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") && a.values != null)
                        for (int i = 0; i < a.values.size(); i += 2)
                            if (a.values.get(i + 1) instanceof List<?> targets)
                                for (Object target : targets) {
                                    String name = target instanceof Type type ? type.getClassName() : target.toString().replace('/', '.');
                                    try {
                                        Class.forName(name, false, loader);
                                    } catch (ClassNotFoundException absent) {
                                        // An optional mod's class: its mixins do not apply.
                                    }
                                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What the mod registered: blocks, items, block entities, menus, parts, creative tab entries, payloads and applied mixins. */
    public static String report() {
        start();
        var out = new StringBuilder();
        line(out, "Blocks", ids(BuiltInRegistries.BLOCK));
        line(out, "Items", ids(BuiltInRegistries.ITEM));
        line(out, "Block entities", ids(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        line(out, "Menus", ids(BuiltInRegistries.MENU));
        Set<String> parts = new TreeSet<>();
        for (var entry : BuiltInRegistries.ITEM.entries().entrySet())
            if (entry.getKey().getNamespace().equals(ValdeDex.MOD_ID) && entry.getValue() instanceof PartItem<?>) parts.add(entry.getKey().toString());
        line(out, "Parts", parts);
        Set<String> tab = new TreeSet<>();
        for (var stack : mainTab.getEntries()) tab.add(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())));
        line(out, "Creative tab " + AECreativeTabIds.MAIN.location(), tab);
        Set<String> payloads = new TreeSet<>();
        for (var payload : NetworkRegistry.payloads().values())
            payloads.add(payload.type().id() + (payload.toClient() != null ? " to client" : "") + (payload.toServer() != null ? " to server" : ""));
        line(out, "Payloads", payloads);
        Set<String> mixins = new TreeSet<>();
        for (Map.Entry<String, Set<String>> e : MixinHostLoader.appliedMixins().entrySet())
            for (String mixin : e.getValue()) mixins.add(mixin.substring(mixin.lastIndexOf('.') + 1) + " -> " + e.getKey());
        line(out, "Applied mixins", mixins);
        out.append("Client entry: loaded\n");
        return out.toString();
    }

    private static Set<String> ids(Registry<?> registry) {
        Set<String> ids = new TreeSet<>();
        for (ResourceLocation id : registry.keySet()) if (id.getNamespace().equals(ValdeDex.MOD_ID)) ids.add(id.toString());
        return ids;
    }

    private static void line(StringBuilder out, String title, Set<String> values) {
        out.append(title).append(" (").append(values.size()).append("):\n");
        for (String value : values) out.append("  ").append(value).append('\n');
    }
}
