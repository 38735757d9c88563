/*
 * Carries a plan graph, made of a list of AE keys plus edges that refer to keys by index, tagged
 * with a menu's container id and a request number, and hands it to the player's open menu when
 * that menu is an AelisPlanGraphMenuBridge with the same id. Small graphs travel whole through
 * STREAM_CODEC, while encodeForTransfer turns a payload into bytes that can be cut into Part
 * records. Each received Part goes to the bridge, which returns the complete bytes once the last
 * one arrives. Those bytes are decoded with the same codec and delivered like a direct payload.
 * Assembly rebuilds the array and insists on offset order within one transfer.
 */
package com.valdedex.network;

import appeng.api.stacks.AEKey;

import com.valdedex.ValdeDex;
import com.valdedex.ae2.AelisPlanGraphMenuBridge;
import com.valdedex.plan.AelisPlanGraph;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.Objects;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AelisPlanGraphPayload(int containerId, int request, AelisPlanGraph graph)
        implements CustomPacketPayload {
    /**
     * Size of every Part except possibly the last (262144 bytes); Part offsets must be multiples
     * of it.
     */
    public static final int PART_BYTES = 256 * 1024;
    /**
     * Encoded graphs of 524288 bytes or fewer cannot be sent as Parts, because Part rejects a
     * totalBytes at or below this.
     */
    public static final int MAX_DIRECT_BYTES = 2 * PART_BYTES;
    /**
     * A 64 MiB ceiling enforced when encoding, when decoding, when sizing the transfer buffer and
     * when validating Part.totalBytes.
     */
    private static final int MAX_BYTES = 64 * 1024 * 1024;
    public static final Type<AelisPlanGraphPayload> TYPE =
            new Type<>(ValdeDex.id("plan_graph"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AelisPlanGraphPayload> STREAM_CODEC =
            StreamCodec.of(AelisPlanGraphPayload::encode, AelisPlanGraphPayload::decode);

    /**
     * Rejects a negative container id and a request of zero or less; decode relies on this
     * exception being rethrown as DecoderException.
     */
    public AelisPlanGraphPayload {
        if (containerId < 0 || request <= 0) throw new IllegalArgumentException("Invalid graph response");
        graph = Objects.requireNonNull(graph, "graph");
    }

    @Override public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, AelisPlanGraphPayload packet) {
        // Sizes are measured from here, so bytes already in the buffer are not counted against
        // MAX_BYTES.
        int start = buffer.writerIndex();
        buffer.writeVarInt(packet.containerId);
        buffer.writeVarInt(packet.request);
        buffer.writeBoolean(packet.graph.complete());
        buffer.writeVarInt(packet.graph.root());
        buffer.writeVarInt(packet.graph.keys().size());
        for (AEKey key : packet.graph.keys()) {
            AEKey.writeKey(buffer, key);
            // Checked after each key, so an oversized key list fails before all of it is written.
            if (buffer.writerIndex() - start > MAX_BYTES) {
                throw new IllegalArgumentException("Graph key data exceeds budget");
            }
        }
        buffer.writeVarInt(packet.graph.edges().size());
        for (AelisPlanGraph.Edge edge : packet.graph.edges()) {
            buffer.writeVarInt(edge.consumer());
            buffer.writeVarInt(edge.input());
            buffer.writeBoolean(edge.alternative());
        }
        // Each edge adds at most eleven bytes (two var-ints and a boolean), so one check after
        // them is enough.
        if (buffer.writerIndex() - start > MAX_BYTES) {
            throw new IllegalArgumentException("Graph exceeds budget");
        }
    }

    private static AelisPlanGraphPayload decode(RegistryFriendlyByteBuf buffer) {
        // Refuses an oversized frame before reading any field.
        if (buffer.readableBytes() > MAX_BYTES) throw new DecoderException("Graph exceeds budget");
        try {
            int menu = buffer.readVarInt();
            int request = buffer.readVarInt();
            boolean complete = buffer.readBoolean();
            int root = buffer.readVarInt();
            int count = buffer.readVarInt();
            // Counts are checked before the lists are allocated, so a forged count cannot force a
            // huge allocation.
            if (count < 0 || count > AelisPlanGraph.MAX_NODES) {
                throw new DecoderException("Invalid graph key count");
            }
            ArrayList<AEKey> keys = new ArrayList<>(count);
            // A null key from AEKey.readKey becomes a NullPointerException, which the catch below
            // rewraps.
            for (int i = 0; i < count; i++) keys.add(Objects.requireNonNull(AEKey.readKey(buffer)));
            int edgeCount = buffer.readVarInt();
            if (edgeCount < 0 || edgeCount > AelisPlanGraph.MAX_EDGES) {
                throw new DecoderException("Invalid graph edge count");
            }
            ArrayList<AelisPlanGraph.Edge> edges = new ArrayList<>(edgeCount);
            for (int i = 0; i < edgeCount; i++) {
                edges.add(new AelisPlanGraph.Edge(
                        buffer.readVarInt(), buffer.readVarInt(), buffer.readBoolean()));
            }
            return new AelisPlanGraphPayload(
                    menu, request, new AelisPlanGraph(keys, edges, root, complete));
        } catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException failure) {
            throw new DecoderException("Invalid plan graph", failure);
        }
    }

    public byte[] encodeForTransfer(RegistryAccess registries, ConnectionType connectionType) {
        // A maximum capacity of MAX_BYTES stops the Netty buffer from growing past the budget;
        // writing beyond it throws instead.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(
                Unpooled.buffer(256, MAX_BYTES), registries, connectionType);
        try {
            STREAM_CODEC.encode(buffer, this);
            byte[] data = new byte[buffer.readableBytes()];
            buffer.readBytes(data);
            return data;
        } finally {
            // Released even when encoding throws.
            buffer.release();
        }
    }

    /**
     * One slice of an encoded graph, where totalBytes is the full length and offset is where this
     * slice's data starts. Example: 600000 bytes become parts at offsets 0, 262144 and 524288, and
     * the last part holds 75712 bytes.
     */
    public record Part(int containerId, int request, int totalBytes, int offset, byte[] data)
            implements CustomPacketPayload {
        public static final Type<Part> TYPE =
                new Type<>(ValdeDex.id("plan_graph_part"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Part> STREAM_CODEC =
                StreamCodec.of(Part::encode, Part::decode);

        public Part {
            data = Objects.requireNonNull(data, "data");
            // data.length must equal the remaining length capped at PART_BYTES, so only the final
            // part may be shorter.
            if (containerId < 0 || request <= 0 || totalBytes <= MAX_DIRECT_BYTES
                    || totalBytes > MAX_BYTES || offset < 0 || offset >= totalBytes
                    || offset % PART_BYTES != 0
                    || data.length != Math.min(PART_BYTES, totalBytes - offset)) {
                throw new IllegalArgumentException("Invalid plan graph part");
            }
        }

        @Override public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void encode(RegistryFriendlyByteBuf buffer, Part part) {
            buffer.writeVarInt(part.containerId);
            buffer.writeVarInt(part.request);
            buffer.writeVarInt(part.totalBytes);
            buffer.writeVarInt(part.offset);
            buffer.writeByteArray(part.data);
        }

        private static Part decode(RegistryFriendlyByteBuf buffer) {
            // Four var-ints plus the array length prefix, five bytes each at most
            if (buffer.readableBytes() > PART_BYTES + 25) {
                throw new DecoderException("Graph part exceeds budget");
            }
            try {
                return new Part(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
                        buffer.readVarInt(), buffer.readByteArray(PART_BYTES));
            } catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException failure) {
                throw new DecoderException("Invalid plan graph part", failure);
            }
        }

        public static void handle(Part part, IPayloadContext context) {
            context.enqueueWork(() -> {
                AbstractContainerMenu menu = context.player().containerMenu;
                // A part for a menu that has since closed or changed is dropped without error.
                if (menu.containerId != part.containerId
                        || !(menu instanceof AelisPlanGraphMenuBridge bridge)) {
                    return;
                }
                // The bridge returns null until the last part has arrived, then the complete
                // bytes.
                byte[] data = bridge.valdedex$acceptPlanGraphPart(part);
                if (data == null) return;
                RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(
                        Unpooled.wrappedBuffer(data), context.player().registryAccess(),
                        context.listener().getConnectionType());
                try {
                    AelisPlanGraphPayload packet = AelisPlanGraphPayload.STREAM_CODEC.decode(buffer);
                    // Trailing bytes, or an id or request that differs from the part's header,
                    // mean the bytes do not belong to this transfer.
                    if (buffer.isReadable() || packet.containerId != part.containerId
                            || packet.request != part.request) {
                        throw new DecoderException("Mismatched plan graph transfer");
                    }
                    bridge.valdedex$acceptPlanGraph(packet.request, packet.graph);
                } finally {
                    buffer.release();
                }
            });
        }
    }

    /**
     * Reassembly state for one transfer: a buffer sized from the first part and the offset
     * expected next.
     */
    public static final class Assembly {
        private final int containerId;
        private final int request;
        private final byte[] data;
        private int offset;

        public Assembly(Part first) {
            // A transfer can only begin with the part at offset zero.
            if (first.offset != 0) throw new DecoderException("Missing first graph part");
            this.containerId = first.containerId;
            this.request = first.request;
            this.data = new byte[first.totalBytes];
        }

        public byte[] append(Part part) {
            // Each later part must match the first in id, request and total size and must start
            // exactly where the previous one ended, so a duplicate or a gap throws.
            if (part.containerId != this.containerId || part.request != this.request
                    || part.totalBytes != data.length || part.offset != offset) {
                throw new DecoderException("Out of order plan graph part");
            }
            System.arraycopy(part.data, 0, data, offset, part.data.length);
            offset += part.data.length;
            // Returns the filled array once offset reaches totalBytes, and null before that.
            return offset == data.length ? data : null;
        }
    }

    /**
     * A whole payload gets the same menu check as a reassembled one; the work is queued through
     * enqueueWork rather than run on the network thread.
     */
    public static void handle(AelisPlanGraphPayload packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            AbstractContainerMenu menu = context.player().containerMenu;
            if (menu.containerId != packet.containerId
                    || !(menu instanceof AelisPlanGraphMenuBridge bridge)) return;
            bridge.valdedex$acceptPlanGraph(packet.request, packet.graph);
        });
    }
}
