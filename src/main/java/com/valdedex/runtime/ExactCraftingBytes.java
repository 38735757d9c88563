package com.valdedex.runtime;

import appeng.crafting.inv.CraftingSimulationState;

/** Byte cost of crafts in a simulation state: one byte per craft, as AE2 counts a process. */
public final class ExactCraftingBytes {
	private ExactCraftingBytes() {
	}

	public static void addBytes(CraftingSimulationState inventory, long times) {
		if (times < 0) throw new ArithmeticException("Negative craft count");
		inventory.addBytes(times);
	}
}
