/*
 * Registers the Giant TNT block, its second part block, the block entity, the menu and the item
 * under the "valdedex" namespace through deferred registers, and holds the texts and geometry
 * shared by the other Giant TNT classes. Nothing is created until register attaches the registers
 * to the mod bus. After that, callers read the entries through the holders' get(). blastBounds
 * gives the box that GiantTntBlast scans and clears, while modelBounds gives the bomb's visual
 * extent.
 */
package com.valdedex.tnt;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Single switchboard for the Giant TNT feature.
 */
public final class GiantTnt {
    /**
     * Serves as the registry path of the block, block entity, menu and item, and as the middle of
     * each translation key.
     */
    private static final String ID = "giant_tnt";
    /**
     * Ends with a dot, so keys read as gui.valdedex.giant_tnt.configure_first.
     */
    private static final String PREFIX = "gui.valdedex." + ID + ".";

    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("valdedex");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("valdedex");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            Registries.BLOCK_ENTITY_TYPE, "valdedex");
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(
            Registries.MENU, "valdedex");

    static final DeferredBlock<GiantTntBlock> BLOCK = BLOCKS.register(ID, () -> new GiantTntBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.FIRE)
                    .instabreak()
                    .sound(SoundType.GRASS)
                    .noOcclusion()
                    .pushReaction(PushReaction.BLOCK)
                    .isRedstoneConductor((state, level, pos) -> false)
    ));
    /** The bomb's second block; it has no loot table. */
    static final DeferredBlock<GiantTntPartBlock> PART = BLOCKS.register(ID + "_part", () -> new GiantTntPartBlock(
            BlockBehaviour.Properties.of()
                    .instabreak()
                    .sound(SoundType.GRASS)
                    .noOcclusion()
                    .noLootTable()
                    .pushReaction(PushReaction.BLOCK)
                    .isRedstoneConductor((state, level, pos) -> false)
    ));
    /**
     * The supplier calls BLOCK.get(), so it only works once the block entry has been registered.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GiantTntBlockEntity>> BLOCK_ENTITY =
            BLOCK_ENTITIES.register(ID, () -> BlockEntityType.Builder.of(GiantTntBlockEntity::new, BLOCK.get()).build(null));
    /**
     * Builds the menu from the opening buffer, reading a block position, then a var int, then a
     * boolean; the side that opens the menu must write them in that same order.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<GiantTntMenu>> MENU =
            MENUS.register(ID, () -> IMenuTypeExtension.create((id, inventory, data) -> new GiantTntMenu(
                    id,
                    data.readBlockPos(),
                    null,
                    data.readVarInt(),
                    data.readBoolean()
            )));
    public static final DeferredHolder<Item, BlockItem> ITEM = ITEMS.register(ID, () -> new BlockItem(
            BLOCK.get(), new Item.Properties()
    ) {
        @Override
        public void appendHoverText(
                ItemStack stack,
                Item.TooltipContext context,
                List<Component> tooltip,
                TooltipFlag flag
        ) {
            // copy() yields a MutableComponent, so the gray style lands on this tooltip line and
            // leaves the shared CONFIGURE_FIRST unstyled.
            tooltip.add(CONFIGURE_FIRST.copy().withStyle(ChatFormatting.GRAY));
            // Needs no copy, because NO_DROPS is already styled gray.
            tooltip.add(NO_DROPS);
        }
    });

    /** The block's title. */
    static final Component TITLE = Component.translatable("block.valdedex." + ID);
    /** The prompt for an unconfigured bomb. */
    static final Component CONFIGURE_FIRST = Component.translatable(PREFIX + "configure_first");
    /** Tells that the blast leaves no drops. */
    private static final Component NO_DROPS = Component.translatable(PREFIX + "no_drops")
            .withStyle(ChatFormatting.GRAY);

    /**
     * The blast's box centered on the bomb, clipped to the level's build height.
     */
    public static BoundingBox blastBounds(LevelHeightAccessor level, BlockPos center, int sizeX, int sizeY, int sizeZ) {
        // Subtracting half the size centers odd sizes exactly. With center x 10 and size 5, this
        // gives 8..12. An even size 4 gives 8..11, which is one block longer on the negative side.
        int x = center.getX() - sizeX / 2;
        int y = center.getY() - sizeY / 2;
        int z = center.getZ() - sizeZ / 2;
        // Only Y is clipped; the max Y is exclusive before the -1. With center y -62, sizeY 10 and
        // min build height -64, raw y is -67, so the box becomes -64..-58. X and Z keep their full
        // size.
        return new BoundingBox(x, Math.max(y, level.getMinBuildHeight()), z,
                x + sizeX - 1, Math.min(y + sizeY, level.getMaxBuildHeight()) - 1, z + sizeZ - 1);
    }

    /**
     * The bomb's visual extent: two blocks wide, deep and tall, centered on the block horizontally.
     */
    public static AABB modelBounds(BlockPos pos) {
        // The box spans -0.5 to 1.5 relative to the block's corner, which is two blocks around the
        // block's horizontal center at 0.5.
        return new AABB(-0.5, 0.0, -0.5, 1.5, 2.0, 1.5).move(pos);
    }

    /**
     * Must run during mod construction, before the registry events fire, or the deferred entries
     * are never created.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ITEMS.register(modBus);
        MENUS.register(modBus);
        // Cancels item and experience drops spawned while the blast clears blocks.
        NeoForge.EVENT_BUS.addListener(GiantTntBlast::suppressDrop);
    }

    private GiantTnt() {
    }
}
