// Stand-in for AE2's CraftingCpuHelper: only the members this mod calls.
package appeng.crafting.execution;

import appeng.api.config.Actionable;
import appeng.crafting.inv.ICraftingInventory;

public class CraftingCpuHelper {
    /** Extracts up to multiplier whole templates; returns how many were taken. */
    public static long extractTemplates(ICraftingInventory inv, InputTemplate template, long multiplier) {
        long available = inv.extract(template.key(), template.amount() * multiplier, Actionable.SIMULATE);
        long times = available / template.amount();
        if (times > 0) inv.extract(template.key(), times * template.amount(), Actionable.MODULATE);
        return times;
    }
}
