// Stand-in for Minecraft's client: player, level, game mode, screen and GUI layers, window size, and the keyboard/mouse dispatch to screens.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import appeng.menu.AEBaseMenu;
import appeng.menu.implementations.MenuTypeBuilder;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Unlike Minecraft, the window has a fixed size, and setScreen(null) leaves no screen open even
 * with no level or a dead player, where the game opens its title or death screen.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    private final Window window = new Window(427, 240);
    private final ArrayDeque<Screen> layers = new ArrayDeque<>();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private InputType lastInputType = InputType.NONE;
    private AbstractContainerMenu shownServerMenu;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Joins the stand-in world as the client of the given server player. */
    public void connect(ServerPlayer serverPlayer) {
        setScreen(null);
        level = new ClientLevel(serverPlayer.level());
        player = new LocalPlayer(level, serverPlayer.getScoreboardName());
        gameMode = new MultiPlayerGameMode(serverPlayer);
        shownServerMenu = null;
        // Payloads sent to this server player now reach the client's player, after the menu the server opened before them.
        var client = player;
        net.neoforged.neoforge.network.registration.NetworkRegistry.clientPlayer = p -> {
            if (p != serverPlayer) return p;
            if (client == player) receiveMenu(serverPlayer);
            return client;
        };
    }

    public Window getWindow() {
        return window;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public InputType getLastInputType() {
        return lastInputType;
    }

    public void setScreen(Screen next) {
        if (next != null) {
            var opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen, next));
            if (opening.isCanceled()) return;
            next = opening.getNewScreen();
        }
        while (!layers.isEmpty()) layers.pop().removed();
        if (screen != null && next != screen) screen.removed();
        screen = next;
        if (next != null) {
            next.added();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void pushGuiLayer(Screen layer) {
        if (screen != null) layers.push(screen);
        screen = layer;
        layer.added();
        layer.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void popGuiLayer() {
        if (layers.isEmpty()) {
            setScreen(null);
            return;
        }
        screen.removed();
        screen = layers.pop();
    }

    /** A client tick: first the server's open/close-menu packets, then the screen. */
    public void tick() {
        // Instead of decoding menu packets, this reads the server player's open menu directly and
        // opens or closes the client copy to match.
        if (gameMode != null) receiveMenu(gameMode.serverPlayer());
        if (screen != null) screen.tick();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void receiveMenu(ServerPlayer server) {
        var serverMenu = server.containerMenu;
        if (serverMenu == shownServerMenu) return;
        shownServerMenu = serverMenu;
        if (serverMenu == null) {
            if (player.containerMenu != null) player.clientSideCloseContainer();
            return;
        }
        AbstractContainerMenu menu;
        Component title = Component.empty();
        if (serverMenu instanceof AEBaseMenu aeMenu) {
            menu = MenuTypeBuilder.createClientCopy(aeMenu, player);
        } else {
            var data = new RegistryFriendlyByteBuf(server.lastMenuData.copy(), server.getServer().registryAccess());
            menu = ((MenuType) serverMenu.getType()).create(serverMenu.containerId, player.getInventory(), data);
            title = server.lastMenuTitle;
        }
        MenuScreens.open(serverMenu.getType(), menu, title);
        // As on opening in the game, the server sends the whole menu state to the new client copy.
        serverMenu.broadcastChanges();
    }

    /** Paints every GUI layer, bottom first, as the frame would show them. */
    public GuiGraphics paint(int mouseX, int mouseY) {
        var graphics = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        List<Screen> shown = new ArrayList<>(layers);
        java.util.Collections.reverse(shown);
        if (screen != null) shown.add(screen);
        for (var layer : shown) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(layer, graphics, mouseX, mouseY, 0)).isCanceled())
                layer.render(graphics, mouseX, mouseY, 0);
        }
        return graphics;
    }

    /**
     * Only the Pre key event is posted; unlike NeoForge, no Post event follows when the screen
     * leaves the key unhandled.
     */
    public boolean keyPress(int key, int scan, int modifiers) {
        lastInputType = InputType.KEYBOARD_OTHER;
        if (screen == null) return false;
        var pressed = new ScreenEvent.KeyPressed.Pre(screen, key, scan, modifiers);
        return NeoForge.EVENT_BUS.post(pressed).isCanceled() || screen.keyPressed(key, scan, modifiers);
    }

    public void type(String text) {
        lastInputType = InputType.KEYBOARD_OTHER;
        for (char c : text.toCharArray()) if (screen != null) screen.charTyped(c, 0);
    }

    /**
     * Button 0 is pressed and released in one call, and none of NeoForge's mouse-button screen
     * events are posted, unlike the game.
     */
    public boolean click(double x, double y) {
        moveMouse(x, y);
        if (screen == null) return false;
        var current = screen;
        boolean used = current.mouseClicked(x, y, 0);
        current.mouseReleased(x, y, 0);
        return used;
    }

    /** Puts the cursor over GUI point x, y. */
    public void moveMouse(double x, double y) {
        lastInputType = InputType.MOUSE;
        mouseHandler.setPosition(x * window.getScreenWidth() / window.getGuiScaledWidth(),
                y * window.getScreenHeight() / window.getGuiScaledHeight());
    }

    public boolean drag(double fromX, double fromY, double toX, double toY) {
        moveMouse(fromX, fromY);
        var current = screen;
        boolean used = current.mouseClicked(fromX, fromY, 0);
        current.mouseDragged(toX, toY, 0, toX - fromX, toY - fromY);
        current.mouseReleased(toX, toY, 0);
        return used;
    }
}
