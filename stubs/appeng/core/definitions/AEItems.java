// Stand-in for AE2's AEItems: the upgrade cards and the wrapped generic stack.
package appeng.core.definitions;

import appeng.core.AppEng;
import appeng.items.misc.WrappedGenericStack;
import appeng.items.tools.QuartzWrenchItem;
import net.minecraft.world.item.Item;

public final class AEItems {
    public static final ItemDefinition<Item> FUZZY_CARD = card("fuzzy_card");
    public static final ItemDefinition<Item> CRAFTING_CARD = card("crafting_card");
    public static final ItemDefinition<Item> INVERTER_CARD = card("inverter_card");
    public static final ItemDefinition<Item> REDSTONE_CARD = card("redstone_card");
    public static final ItemDefinition<Item> CAPACITY_CARD = card("capacity_card");
    public static final ItemDefinition<Item> SPEED_CARD = card("speed_card");
    public static final ItemDefinition<QuartzWrenchItem> CERTUS_QUARTZ_WRENCH =
            new ItemDefinition<>(AppEng.makeId("certus_quartz_wrench"), new QuartzWrenchItem(new Item.Properties().stacksTo(1)));
    public static final ItemDefinition<WrappedGenericStack> WRAPPED_GENERIC_STACK =
            new ItemDefinition<>(AppEng.makeId("wrapped_generic_stack"), new WrappedGenericStack(new Item.Properties()));

    /**
     * Each card here is a plain item, whereas AE2 creates its upgrade cards as a dedicated upgrade
     * card item class.
     */
    private static ItemDefinition<Item> card(String id) {
        return new ItemDefinition<>(AppEng.makeId(id), new Item(new Item.Properties()));
    }

    private AEItems() {
    }
}
