/*
 * Writes the engine, then the four amount maps in the fixed order craft, stored, missing, cyclic,
 * then an optional byte count. The reading constructor consumes them in the same order. Each map
 * is a varint count followed by key and amount pairs, each amount being the two's-complement byte
 * array of the BigInteger.
 */
package com.valdedex.ae2;

import appeng.api.stacks.AEKey;
import appeng.menu.guisync.PacketWritable;

import com.github.valdedex.integration.ae2.AelisCalculationPath;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * What the craft-confirm menu syncs to its screen beside AE2's summary: the engine that planned
 * it and the exact amounts and byte count (bytes null when unknown).
 */
public record AelisConfirmPlanDetails(AelisCalculationPath path, Map<AEKey, BigInteger> craft,
                                      Map<AEKey, BigInteger> stored, Map<AEKey, BigInteger> missing,
                                      Map<AEKey, BigInteger> cyclic, BigInteger bytes) implements PacketWritable {
    /**
     * Shown when no plan details are known: AE2 path, four empty maps and unknown bytes.
     */
    public static final AelisConfirmPlanDetails NONE =
            new AelisConfirmPlanDetails(AelisCalculationPath.AE2, Map.of(), Map.of(), Map.of(), Map.of(), null);

    public AelisConfirmPlanDetails(RegistryFriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the four read calls take the maps in the
        // order they were written.
        this(buffer.readEnum(AelisCalculationPath.class), read(buffer), read(buffer), read(buffer), read(buffer),
                buffer.readBoolean() ? new BigInteger(buffer.readByteArray(64)) : null);
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf buffer) {
        buffer.writeEnum(path);
        // This order must match the constructor's reads.
        for (var amounts : List.of(craft, stored, missing, cyclic)) {
            buffer.writeVarInt(amounts.size());
            amounts.forEach((key, amount) -> {
                AEKey.writeKey(buffer, key);
                // toByteArray is the minimal big-endian two's complement, e.g. 300 becomes the two
                // bytes 0x01 0x2C.
                buffer.writeByteArray(amount.toByteArray());
            });
        }
        buffer.writeBoolean(bytes != null);
        if (bytes != null) buffer.writeByteArray(bytes.toByteArray());
    }

    private static Map<AEKey, BigInteger> read(RegistryFriendlyByteBuf buffer) {
        // Insertion order keeps entries in the order they were sent.
        var amounts = new LinkedHashMap<AEKey, BigInteger>();
        for (int i = buffer.readVarInt(); i > 0; i--) amounts.put(AEKey.readKey(buffer), new BigInteger(buffer.readByteArray(64)));
        return amounts;
    }
}
