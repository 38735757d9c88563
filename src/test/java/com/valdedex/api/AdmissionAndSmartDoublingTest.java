/*
 * Checks planner admission and smart-doubling reads through the public API. The admission test
 * builds two calculations on the same grid, one with the planner on and one with it off, and
 * checks both only after the switch is off, so admission is shown to be fixed when a calculation
 * is constructed. Scaled wraps a fixture pattern with a multiplier and exposes both through public
 * getters; Unreadable carries the scaled-pattern marker with no such getters. The second test
 * covers a readable scale, a plain pattern, an unreadable one, a zero multiplier and the
 * externally-managed checks.
 */
package com.valdedex.api;

import static com.valdedex.PlannerFixtures.key;
import static com.valdedex.PlannerFixtures.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.crafting.CalculationStrategy;
import appeng.crafting.CraftingCalculation;

import com.valdedex.PlannerFixtures;
import com.github.valdedex.integration.ae2.AelisScaledPattern;

import host.Launcher;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** P3: admission of AE2 calculations and reading smart-doubled patterns through the public API. */
public class AdmissionAndSmartDoublingTest {
    @AfterEach
    void restore() {
        Launcher.reloadConfigs();
    }

    @Test
    void calculationsAreAdmittedWhileThePlannerIsOnForTheirGrid() {
        var grid = PlannerFixtures.grid();
        var request = stack(key(Items.STICK), 1);
        AelisPlannerControlApi.setEnabled(true);
        // Admission is taken here, while the planner is on; it still holds when checked after the
        // switch is turned off.
        var admitted = new CraftingCalculation(PlannerFixtures.LEVEL, grid, null, request,
                CalculationStrategy.REPORT_MISSING_ITEMS);
        AelisPlannerControlApi.setEnabled(false);
        var refused = new CraftingCalculation(PlannerFixtures.LEVEL, grid, null, request,
                CalculationStrategy.REPORT_MISSING_ITEMS);
        assertTrue(AelisPlannerControlApi.isAelisAdmitted(admitted));
        assertFalse(AelisPlannerControlApi.isAelisAdmitted(refused));
        // null is reported as not admitted rather than throwing.
        assertFalse(AelisPlannerControlApi.isAelisAdmitted(null));
    }

    /**
     * The class and both getters are public so reflection can find them as public methods.
     */
    public static class Scaled extends PlannerFixtures.Pattern implements AelisScaledPattern {
        private final PlannerFixtures.Pattern original;
        private final long multiplier;

        Scaled(PlannerFixtures.Pattern original, long multiplier) {
            // The scaled output is the original's first output times the multiplier: four sticks
            // scaled by 8 gives 32 sticks, and no inputs are passed.
            super(stack(original.getOutputs().get(0).what(), original.getOutputs().get(0).amount() * multiplier));
            this.original = original;
            this.multiplier = multiplier;
        }

        public PlannerFixtures.Pattern getOriginal() { return original; }
        public long getMultiplier() { return multiplier; }
    }

    /**
     * Implements the marker but has neither getter, so its scale cannot be read.
     */
    public static class Unreadable extends PlannerFixtures.Pattern implements AelisScaledPattern {
        Unreadable() {
            super(stack(key(Items.STICK), 2));
        }
    }

    @Test
    void appliedScalesAreReadFromScaledPatternsOnly() {
        var plain = new PlannerFixtures.Pattern(stack(key(Items.STICK), 4), stack(key(Items.DIAMOND), 1));
        var scale = AelisSmartDoublingApi.readAppliedScale(new Scaled(plain, 8)).orElseThrow();
        // The scale returns the same original instance the Scaled pattern was built with.
        assertEquals(plain, scale.original());
        assertEquals(8, scale.multiplier());
        // A pattern without the marker is reported as not scaled, with no error.
        assertTrue(AelisSmartDoublingApi.readAppliedScale(plain).isEmpty());
        // A scaled pattern whose scale cannot be read is an error, not "not scaled".
        assertThrows(IllegalStateException.class, () -> AelisSmartDoublingApi.readAppliedScale(new Unreadable()));
        // A zero multiplier is refused.
        assertThrows(IllegalArgumentException.class, () -> AelisSmartDoublingApi.readAppliedScale(new Scaled(plain, 0)));
        // Fixture patterns and providers live under com.valdedex, so neither counts as externally
        // managed.
        assertFalse(AelisSmartDoublingApi.isExternallyManaged(plain));
        assertFalse(AelisSmartDoublingApi.isExternallyManagedProvider(new PlannerFixtures.Provider(0, plain)));
    }
}
