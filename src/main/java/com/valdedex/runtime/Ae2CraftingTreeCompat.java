package com.valdedex.runtime;

import appeng.api.networking.crafting.ICraftingPlan;
import appeng.menu.me.crafting.CraftingPlanSummary;

import java.lang.reflect.Method;

/**
 * AE2 Crafting Tree (ae2ct) fills a preview summary with the recipes of its plan when AE2 builds the
 * summary. A summary the planner builds itself skips that, so the recipes are handed over here:
 * RecipeHelper.fromCraftingPlan(plan) goes to the one-argument ae2ct method its mixin added to the
 * summary. Without ae2ct nothing happens.
 */
public final class Ae2CraftingTreeCompat {
	private static final Method FROM_PLAN = find();

	private Ae2CraftingTreeCompat() {
	}

	private static Method find() {
		try {
			return Class.forName("com.neuvillette.ae2ct.api.RecipeHelper")
					.getMethod("fromCraftingPlan", ICraftingPlan.class);
		} catch (ReflectiveOperationException | LinkageError absent) {
			return null;
		}
	}

	public static void initializeSummary(CraftingPlanSummary summary, ICraftingPlan plan) {
		if (FROM_PLAN == null) return;
		try {
			Object recipes = FROM_PLAN.invoke(null, plan);
			for (Method method : summary.getClass().getMethods()) {
				if (method.getName().contains("ae2ct") && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(recipes)) {
					method.invoke(summary, recipes);
					return;
				}
			}
		} catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
			AelisPlanningLog.warning("ae2ct_summary", "Could not hand the crafting tree to the summary", failure);
		}
	}
}
