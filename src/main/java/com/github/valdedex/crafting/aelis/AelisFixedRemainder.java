/*
 * Decides whether a one-item pattern input always leaves the same item behind after crafting, and
 * returns that leftover key or null. inspect first takes the item's own crafting-remainder
 * template. It then asks the input twice through observe and accepts only when both answers are
 * equal and name that template's key. Any runtime exception counts as no fixed remainder.
 */
package com.github.valdedex.crafting.aelis;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

final class AelisFixedRemainder {
    private AelisFixedRemainder() {}

    /**
     * Only a single item (amount exactly 1) can qualify. A damageable source, a template stack
     * size other than one, a remainder equal to the source, and a damageable remainder all return
     * null.
     */
    static AEKey inspect(IPatternDetails.IInput input, AEKey key, long amount, Level level) {
        try {
            if (input == null || amount != 1L || !(key instanceof AEItemKey item)) {
                return null;
            }
            ItemStack source = item.toStack();
            if (source.isEmpty() || source.isDamageableItem() || !source.hasCraftingRemainingItem()) {
                return null;
            }
            ItemStack template = source.getCraftingRemainingItem();
            if (template == null || template.getCount() != 1) {
                return null;
            }
            AEItemKey expected = AEItemKey.of(template);
            if (expected == null || expected.equals(item) || expected.getReadOnlyStack().isDamageableItem()) {
                return null;
            }

            Observation first = observe(input, item, level);
            if (first == null) {
                return null;
            }
            // Observing twice rejects inputs whose answers vary between calls. The comparison uses
            // record equality, so multiplier, chosen stack and remainder must all match.
            Observation second = observe(input, item, level);
            if (!first.equals(second) || !expected.equals(first.remainder())) {
                return null;
            }
            return first.remainder();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Returns null unless the input offers exactly one choice, which is this key with amount 1.
     * The multiplier must also be positive, the key valid in the level, and the remainder a
     * different, non-damageable item.
     */
    private static Observation observe(IPatternDetails.IInput input, AEItemKey key, Level level) {
        GenericStack[] possible = input.getPossibleInputs();
        if (possible == null || possible.length != 1 || possible[0] == null || possible[0].what() == null
                || possible[0].amount() != 1L || !key.equals(possible[0].what())) {
            return null;
        }
        long multiplier = input.getMultiplier();
        if (multiplier <= 0L || !input.isValid(key, level)) {
            return null;
        }
        AEKey remainingKey = input.getRemainingKey(key);
        if (!(remainingKey instanceof AEItemKey remainingItem)) {
            return null;
        }
        if (remainingItem.equals(key) || remainingItem.getReadOnlyStack().isDamageableItem()) {
            return null;
        }
        return new Observation(multiplier, possible[0], remainingItem);
    }

    private record Observation(long multiplier, GenericStack choice, AEItemKey remainder) {}
}
