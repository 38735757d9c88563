// Stand-in for AE2Utility's NbtTearLogicAccess: a crafting provider's installed tear card.
package com.lhy.ae2utility.integration.ae2;

import net.minecraft.world.item.ItemStack;

public interface NbtTearLogicAccess {
    ItemStack ae2utility$getEffectiveTearCardStack();
}
