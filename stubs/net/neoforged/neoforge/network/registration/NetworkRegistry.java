// Stand-in for NeoForge's NetworkRegistry: the registered payloads, and in-process delivery to the other side's handler through the payload's codec; the client plays as the last player of the running server.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class NetworkRegistry {
    public record Registration(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
            IPayloadHandler<?> toClient, IPayloadHandler<?> toServer, String version, boolean optional) {}

    private static final Map<ResourceLocation, Registration> PAYLOADS = new LinkedHashMap<>();
    /** Host hook: the client-side player of a connected server player (the same object unless a client stand-in sets another). */
    public static volatile Function<ServerPlayer, Player> clientPlayer = player -> player;

    private NetworkRegistry() {
    }

    static synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> toClient, IPayloadHandler<T> toServer,
            String version, boolean optional) {
        if (PAYLOADS.containsKey(type.id())) throw new IllegalStateException("Payload " + type.id() + " is already registered");
        PAYLOADS.put(type.id(), new Registration(type, codec, toClient, toServer, version, optional));
    }

    public static synchronized Map<ResourceLocation, Registration> payloads() { return new LinkedHashMap<>(PAYLOADS); }
    public static synchronized boolean hasChannel(CustomPacketPayload.Type<?> type) { return PAYLOADS.containsKey(type.id()); }

    /** The players of the running server (ServerLifecycleHooks), who receive payloads sent to all players. */
    public static List<ServerPlayer> connectedPlayers() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : List.copyOf(server.getPlayerList().getPlayers());
    }

    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        deliver(payload, true, clientPlayer.apply(player), player);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        List<ServerPlayer> players = connectedPlayers();
        if (players.isEmpty()) throw new IllegalStateException("No player is connected to send " + payload.type().id());
        ServerPlayer player = players.get(players.size() - 1);
        deliver(payload, false, player, player);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, boolean toClient, Player receiver, ServerPlayer serverPlayer) {
        Registration registration;
        synchronized (NetworkRegistry.class) {
            registration = PAYLOADS.get(payload.type().id());
        }
        IPayloadHandler handler = registration == null ? null : toClient ? registration.toClient : registration.toServer;
        if (handler == null)
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent to the " + (toClient ? "client" : "server") + "!");
        // Payloads are encoded and decoded in memory with RegistryAccess.EMPTY, whereas NeoForge's
        // connection buffers carry the game's registries, so codecs that look up registry entries
        // can behave differently here.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        ((StreamCodec) registration.codec).encode(buffer, payload);
        Object received = ((StreamCodec) registration.codec).decode(buffer);
        handler.handle((CustomPacketPayload) received, new IPayloadContext() {
            @Override public Player player() { return receiver; }
            // Each call returns a fresh listener, which reports a NeoForge connection by default,
            // rather than the connection's own packet listener as in NeoForge.
            @Override public ICommonPacketListener listener() { return new ICommonPacketListener() {}; }
            @Override public void reply(CustomPacketPayload reply) {
                // A reply from a client handler goes to the last connected player, which may not
                // be serverPlayer, whereas NeoForge replies on the same connection.
                if (toClient) sendToServer(reply);
                else sendToClient(serverPlayer, reply);
            }
        });
    }
}
