/*
 * Provides a slotless menu for setting a giant bomb's three sizes and toggling its preview. The
 * sizes travel packed into one int, seven bits per axis, both in the open buffer and as the button
 * id. Button 0 or 1 sets the preview, and any other id is decoded as a size request that is
 * checked and applied to the block entity.
 */
package com.valdedex.tnt;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class GiantTntMenu extends AbstractContainerMenu {
    public static final int MIN_SIZE = 16;
    public static final int MAX_SIZE = 80;

    /**
     * Seven bits hold values up to 127, enough for MAX_SIZE 80.
     */
    private static final int AXIS_BITS = 7;
    private static final int AXIS_MASK = (1 << AXIS_BITS) - 1;

    private final BlockPos center;
    private final @Nullable GiantTntBlockEntity bomb;
    private final int initialSize;
    private boolean preview;

    GiantTntMenu(int id, BlockPos center, @Nullable GiantTntBlockEntity bomb, int initialSize, boolean preview) {
        super(GiantTnt.MENU.get(), id);
        this.center = center;
        this.bomb = bomb;
        this.initialSize = initialSize;
        this.preview = preview;
    }

    public BlockPos center() {
        return center;
    }

    public int xSize() {
        return initialSize & AXIS_MASK;
    }

    public int ySize() {
        return initialSize >>> AXIS_BITS & AXIS_MASK;
    }

    public int zSize() {
        // Z uses all bits above the low fourteen, without a mask.
        return initialSize >>> AXIS_BITS * 2;
    }

    public boolean previewEnabled() {
        return preview;
    }

    public static int packSize(int xSize, int ySize, int zSize) {
        // For example, sizes 16, 32 and 80 pack as 16 + 32*128 + 80*16384 = 1314832.
        return xSize | ySize << AXIS_BITS | zSize << AXIS_BITS * 2;
    }

    static boolean validSize(int size) {
        return size >= MIN_SIZE && size <= MAX_SIZE;
    }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        // Buttons 0 and 1 cannot clash with a size request, because a valid packed value has x at
        // least 16.
        if (button == 0 || button == 1) {
            if (!stillValid(player)) {
                return false;
            }
            preview = button == 1;
            if (bomb != null) {
                bomb.setPreview(player.getUUID(), preview);
            }
            return true;
        }
        int xSize = button & AXIS_MASK;
        int ySize = button >>> AXIS_BITS & AXIS_MASK;
        int zSize = button >>> AXIS_BITS * 2;
        if (bomb == null || !(player instanceof ServerPlayer serverPlayer)
                || !stillValid(player) || !validSize(xSize) || !validSize(ySize) || !validSize(zSize)) {
            return false;
        }
        // Resending the size the menu opened with is accepted without changes once the bomb has a
        // configurator.
        if (button == initialSize && bomb.configurator() != null) {
            return true;
        }
        if (!GiantTntBlast.mayBreak(serverPlayer.serverLevel(), center, bomb.getBlockState(), serverPlayer) || bomb.isRemoved()) {
            return false;
        }
        // Whoever applies the sizes becomes the configurator, and later redstone ignition acts as
        // that player.
        bomb.configure(xSize, ySize, zSize, player.getUUID());
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // A menu without a block entity is always valid; otherwise the bomb must be present and
        // unprimed, in the player's level, within block interaction range of the model bounds, and
        // at a spot the player may interact with.
        return bomb == null || !bomb.isRemoved() && !bomb.isPrimed() && bomb.getLevel() == player.level()
                && GiantTnt.modelBounds(center).distanceToSqr(player.getEyePosition())
                <= Mth.square(player.blockInteractionRange())
                && player.level().mayInteract(player, center);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // The menu has no slots, so there is never anything to move.
        return ItemStack.EMPTY;
    }
}
