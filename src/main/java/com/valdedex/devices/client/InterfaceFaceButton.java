/*
 * A toggle button for one face of a block, placed in a three-by-three grid where six cells are
 * used. It shows whatever sits next to the host on the world side that the local face maps to
 * through the host's orientation. A click sends a FaceEdit carrying the face's direction ordinal
 * and the opposite of its current mask bit. The button refreshes on every render and caches the
 * neighbour state and world side, so the icon is resolved again only when one of them changes.
 */
package com.valdedex.devices.client;

import appeng.api.orientation.BlockOrientation;
import appeng.client.gui.Icon;

import com.valdedex.devices.TransferSettings;

import java.util.function.Consumer;
import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

public final class InterfaceFaceButton extends Button {
    private static final int BUTTON_WIDTH = 18;
    private static final int BUTTON_HEIGHT = 20;
    private static final int GAP = 2;
    /**
     * The grid measures 18 * 3 + 2 * 2 = 58 pixels wide and 20 * 3 + 2 * 2 = 64 pixels high.
     */
    public static final int GRID_WIDTH = BUTTON_WIDTH * 3 + GAP * 2;
    static final int GRID_HEIGHT = BUTTON_HEIGHT * 3 + GAP * 2;
    private final Face face;
    private final BlockEntity host;
    private final IntSupplier faces;
    private final boolean input;

    /**
     * Each face pairs a label key and the local direction, whose ordinal picks the mask bit, with
     * a grid column and row. TOP sits alone in row 0, LEFT, FRONT and RIGHT fill row 1, and BOTTOM
     * and BACK take the middle and right cells of row 2.
     */
    private enum Face {
        TOP("up", Direction.UP, 1, 0),
        LEFT("left", Direction.EAST, 0, 1),
        FRONT("front", Direction.NORTH, 1, 1),
        RIGHT("right", Direction.WEST, 2, 1),
        BOTTOM("down", Direction.DOWN, 1, 2),
        BACK("back", Direction.SOUTH, 2, 2);

        final String label;
        final Direction local;
        final int column;
        final int row;

        Face(String label, Direction local, int column, int row) {
            this.label = label;
            this.local = local;
            this.column = column;
            this.row = row;
        }
    }

    private BlockState neighbor;
    private Direction worldSide;
    private ItemStack icon = ItemStack.EMPTY;
    private boolean selected;

    public static void addGrid(
            int originX,
            int originY,
            BlockEntity host,
            boolean input,
            IntSupplier faces,
            Consumer<TransferSettings.FaceEdit> edit,
            Consumer<InterfaceFaceButton> add) {
        for (var face : Face.values()) {
            add.accept(new InterfaceFaceButton(originX, originY, face, host, input, faces, edit));
        }
    }

    private InterfaceFaceButton(
            int originX,
            int originY,
            Face face,
            BlockEntity host,
            boolean input,
            IntSupplier faces,
            Consumer<TransferSettings.FaceEdit> edit) {
        // The cell position is the column or row times the button size plus gap, so RIGHT at
        // column 2 and row 1 lands at 40 and 22 pixels from the origin. The mask is read when the
        // button is clicked. For example, FRONT (NORTH, ordinal 2) with mask 4 already set sends
        // FaceEdit(2, false).
        super(
                originX + face.column * (BUTTON_WIDTH + GAP),
                originY + face.row * (BUTTON_HEIGHT + GAP),
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                Component.empty(),
                button -> edit.accept(new TransferSettings.FaceEdit(
                        face.local.ordinal(),
                        (faces.getAsInt() & (1 << face.local.ordinal())) == 0)),
                DEFAULT_NARRATION);
        this.face = face;
        this.host = host;
        this.faces = faces;
        this.input = input;
        refresh();
    }

    private void refresh() {
        var level = host.getLevel();
        var player = Minecraft.getInstance().player;
        var mask = faces.getAsInt();
        // The button is disabled when there is no level or player, or when the supplier reports a
        // negative mask.
        active = level != null && player != null && mask >= 0;
        if (!active) {
            return;
        }

        var side = BlockOrientation.get(host).rotate(face.local);
        var pos = host.getBlockPos().relative(side);
        var state = level.getBlockState(pos);
        var enabled = (mask & (1 << face.local.ordinal())) != 0;
        // Returns early when the neighbour state, world side and selection are all unchanged, so
        // the icon and text are not rebuilt every frame.
        if (state == neighbor && worldSide == side && enabled == selected) {
            return;
        }

        // The icon is resolved again only when the block state or world side changed. The hit
        // point is the centre of the neighbour's face that touches the host. A block with no pick
        // item but a fluid falls back to that fluid's bucket.
        if (state != neighbor || worldSide != side) {
            icon = ItemStack.EMPTY;
            if (!state.isAir()) {
                var hit = new BlockHitResult(
                        Vec3.atCenterOf(pos).relative(side.getOpposite(), 0.5), side.getOpposite(), pos, false);
                icon = state.getCloneItemStack(hit, level, pos, player);
                if (icon.isEmpty() && !state.getFluidState().isEmpty()) {
                    icon = new ItemStack(state.getFluidState().getType().getBucket());
                }
            }
        }
        neighbor = state;
        worldSide = side;
        selected = enabled;

        // The mode text reads extract or eject depending on which grid this button belongs to, or
        // disabled when the bit is clear. The tooltip adds the neighbour block's name on a second
        // line.
        var name = TransferButtons.label(
                "face_mode",
                TransferButtons.label(face.label),
                TransferButtons.label(side.getName()),
                TransferButtons.label(enabled ? input ? "extract" : "eject" : "disabled"));
        setMessage(name);
        setTooltip(Tooltip.create(name.copy()
                .append("\n")
                .append(state.getBlock().getName())));
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Refreshing each frame picks up world changes and mask changes without any other update
        // hook.
        refresh();
        var background = active && selected
                ? Icon.TOOLBAR_BUTTON_BACKGROUND_FOCUS
                : Icon.TOOLBAR_BUTTON_BACKGROUND;
        background.getBlitter().dest(getX(), getY()).blit(graphics);
        // The focus outline is drawn only when the last input came from the keyboard.
        if (active && isFocused() && Minecraft.getInstance().getLastInputType().isKeyboard()) {
            graphics.renderOutline(getX() - 1, getY() - 1, width + 2, height + 2, 0xFFFFFFFF);
        }

        // The 16-pixel icon is centred horizontally, which is (18 - 16) / 2 = 1 pixel in. When no
        // item icon exists, the block model's particle sprite is used instead.
        var iconX = getX() + (width - 16) / 2;
        var iconY = getY() + 1;
        if (!icon.isEmpty()) {
            graphics.renderFakeItem(icon, iconX, iconY);
        } else if (neighbor != null && !neighbor.isAir()) {
            var model = Minecraft.getInstance().getBlockRenderer().getBlockModel(neighbor);
            graphics.blit(iconX, iconY, 0, 16, 16, model.getParticleIcon(ModelData.EMPTY));
        }
    }
}
