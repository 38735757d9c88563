package com.github.valdedex.integration.ae2;

import appeng.menu.guisync.PacketWritable;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * One reading of a crafting calculation's progress, synced from the confirm menu to its screen.
 * generation counts the calculations the menu has run; 0 means none was started. A total below
 * zero is unknown.
 */
public record CraftingCalculationProgressSnapshot(long generation, Phase phase, AelisCalculationPath path,
                                                  long elapsedMillis, long processedSteps, long discoveredNodes,
                                                  long completedUnits, long totalUnits) implements PacketWritable {
    public static final CraftingCalculationProgressSnapshot NONE =
            new CraftingCalculationProgressSnapshot(0, Phase.QUEUED, AelisCalculationPath.AE2, 0, 0, 0, 0, -1);

    public enum Phase {
        QUEUED, WAITING_SLOT, PREPARING, CALCULATING, COMPLETED, FAILED, CANCELLED;

        public boolean terminal() {
            return this == COMPLETED || this == FAILED || this == CANCELLED;
        }
    }

    public CraftingCalculationProgressSnapshot(RegistryFriendlyByteBuf buffer) {
        this(buffer.readVarLong(), buffer.readEnum(Phase.class), buffer.readEnum(AelisCalculationPath.class),
                buffer.readVarLong(), buffer.readVarLong(), buffer.readVarLong(), buffer.readVarLong(), buffer.readLong());
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarLong(generation);
        buffer.writeEnum(phase);
        buffer.writeEnum(path);
        buffer.writeVarLong(elapsedMillis);
        buffer.writeVarLong(processedSteps);
        buffer.writeVarLong(discoveredNodes);
        buffer.writeVarLong(completedUnits);
        buffer.writeLong(totalUnits);
    }

    public boolean hasKnownTotal() {
        return totalUnits >= 0;
    }

    /** A calculation was started and has not ended. */
    public boolean active() {
        return generation != 0 && !phase.terminal();
    }
}
