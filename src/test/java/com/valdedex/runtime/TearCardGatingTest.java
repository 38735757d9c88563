/*
 * Checks that a fuzzy pattern lookup, for a stick key that carries custom data, finds the plain
 * stick pattern every time outside a crafting calculation. Inside a calculation it finds the
 * pattern only when the provider reports a non-empty tear card stack. The helper builds a fresh
 * grid on each call and runs the lookup once outside. It then marks a calculation active on the
 * thread-local and looks up again. The AfterEach clears that thread-local so it does not reach
 * later tests.
 */
package com.valdedex.runtime;

import static com.valdedex.PlannerFixtures.key;
import static com.valdedex.PlannerFixtures.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.stacks.AEItemKey;
import appeng.crafting.CraftingCalculation;
import appeng.me.service.CraftingService;

import com.valdedex.PlannerFixtures;
import com.github.valdedex.crafting.aelis.AelisTreeTraversal;
import com.lhy.ae2utility.integration.ae2.NbtTearLogicAccess;

import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * P11: AE2Utility's fuzzy pattern lookup runs inside a calculation only when a provider may hold a
 * tear card (AE2Utility 1.8.1 is installed in the test host through its stand-in mixin config).
 */
class TearCardGatingTest {
    /**
     * A provider that answers the tear card accessor with a fixed stack, which may be empty.
     */
    static class CardProvider extends PlannerFixtures.Provider implements NbtTearLogicAccess {
        private final ItemStack card;

        CardProvider(ItemStack card, PlannerFixtures.Pattern pattern) {
            super(0, pattern);
            this.card = card;
        }

        @Override
        public ItemStack ae2utility$getEffectiveTearCardStack() {
            return card;
        }
    }

    @AfterEach
    void leaveCalculation() {
        AelisTreeTraversal.Calculation.ACTIVE.remove();
    }

    private static List<?> lookupInCalculation(ItemStack card) {
        var grid = PlannerFixtures.grid();
        var crafting = (CraftingService) grid.getCraftingService();
        var pattern = new PlannerFixtures.Pattern(stack(key(Items.STICK), 1), stack(key(Items.STONE), 1));
        crafting.addGlobalProvider(new CardProvider(card, pattern));
        // The custom data makes a key that differs from the pattern's plain stick, so only a fuzzy
        // match can reach the pattern.
        var named = new ItemStack(Items.STICK);
        var tag = new CompoundTag();
        tag.putString("name", "wand");
        named.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        var variant = AEItemKey.of(named);
        // Outside a calculation the fuzzy lookup always runs.
        assertEquals(List.of(pattern), List.copyOf(crafting.getCraftingFor(variant)));
        var calculation = new CraftingCalculation(PlannerFixtures.LEVEL, grid, null, stack(variant, 1),
                CalculationStrategy.REPORT_MISSING_ITEMS);
        // Setting ACTIVE is what makes the next lookup count as inside a calculation; the cast
        // relies on the calculation class implementing AelisTreeTraversal.Calculation.
        AelisTreeTraversal.Calculation.ACTIVE.set((AelisTreeTraversal.Calculation) calculation);
        return List.copyOf(crafting.getCraftingFor(variant));
    }

    @Test
    void fuzzyLookupNeedsACardInsideACalculation() {
        // With an empty card the lookup inside a calculation finds nothing, while any non-empty
        // stack, here a diamond, is enough to find the one pattern.
        assertTrue(lookupInCalculation(ItemStack.EMPTY).isEmpty());
        assertEquals(1, lookupInCalculation(new ItemStack(Items.DIAMOND)).size());
    }
}
