/*
 * Checks that bookmarking a list of missing keys goes to JEI bookmarks while a JEI runtime is
 * running, and to EMI favourites once it is stopped. Each add returns a Result whose first count
 * is the keys newly added and whose second is the keys neither viewer accepts. The item and fluid
 * keys go in, in list order, and the foreign key kind is reported each time.
 */
package com.valdedex.client.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.runtime.EmiFavorites;
import host.Launcher;
import java.util.List;
import mezz.jei.library.ingredients.TypedIngredient;
import mezz.jei.library.startup.JeiStarter;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OptionalPlanBookmarksTest {
    // A key kind neither viewer knows, as an add-on's key type would be.
    private static final AEKey OTHER = new AEKey() {
        public AEKeyType getType() { return null; }
        public Object getPrimaryKey() { return this; }
        public ResourceLocation getId() { return null; }
        public Component getDisplayName() { return null; }
        public CompoundTag toTag(HolderLookup.Provider registries) { return null; }
        public ItemStack wrapForDisplayOrFilter() { return null; }
    };
    /**
     * Two items, one fluid and OTHER, so every add here reports exactly one key it cannot take.
     */
    private static final List<AEKey> MISSING = List.of(AEItemKey.of(Items.DIAMOND), AEItemKey.of(Items.STICK),
            AEFluidKey.of(Fluids.WATER), OTHER);

    @BeforeAll
    static void start() {
        Launcher.start();
    }

    @Test
    void jeiRuntimeTakesMissingItemsAndFluid() {
        var runtime = JeiStarter.start();
        try {
            // Diamond, stick and water are added (3) and OTHER is the one rejected (1).
            assertEquals(new OptionalPlanBookmarks.Result(3, 1), OptionalPlanBookmarks.add(MISSING));
            // Bookmarks are read back through the ingredient uid, which for these ingredients is
            // the Item or Fluid itself, and must keep the input order.
            assertEquals(List.of(Items.DIAMOND, Items.STICK, Fluids.WATER), runtime.bookmarks.getElements().stream()
                    .map(bookmark -> ((TypedIngredient<?>) bookmark.getIngredient()).uid()).toList());
            // Already bookmarked: counted neither as added nor as unsupported.
            assertEquals(new OptionalPlanBookmarks.Result(0, 1), OptionalPlanBookmarks.add(MISSING));
        } finally {
            // Stopped in finally so a failed assertion cannot leave a JEI runtime running into the
            // next test.
            JeiStarter.stop();
        }
    }

    @Test
    void withoutJeiEmiFavouritesTakeThem() {
        // Stops any running JEI first so EMI is the only viewer left, whatever order the tests run
        // in.
        JeiStarter.stop();
        // Bookmarking must still count as available with only EMI present.
        assertTrue(OptionalPlanBookmarks.available());
        assertEquals(new OptionalPlanBookmarks.Result(3, 1), OptionalPlanBookmarks.add(MISSING));
        assertEquals(List.of(Items.DIAMOND, Items.STICK, Fluids.WATER),
                EmiFavorites.favorites.stream().map(stack -> ((EmiStack) stack).getKey()).toList());
    }
}
