package com.valdedex.mixin;

import appeng.menu.me.crafting.CraftingPlanSummary;
import appeng.menu.me.crafting.CraftingPlanSummaryEntry;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Lets the planner replace the rows of a summary AE2 built. */
@Mixin(value = CraftingPlanSummary.class, remap = false)
public interface CraftingPlanSummaryAccessor {
    @Accessor("entries")
    @Mutable
    void valdedex$setEntries(List<CraftingPlanSummaryEntry> entries);
}
