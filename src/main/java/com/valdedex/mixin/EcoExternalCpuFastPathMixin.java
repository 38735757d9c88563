/*
 * Does the same deferral for the neoecoae fast path in the crafting.execution package, whose
 * execute also takes a CPU object before the job. When the job uses the standard work loop,
 * execute returns 0 once the energy transaction has returned its idle credit.
 */
package com.valdedex.mixin;

import appeng.api.networking.energy.IEnergyService;
import appeng.crafting.inv.ListCraftingInventory;
import appeng.me.service.CraftingService;

import com.valdedex.runtime.AelisCycleDispatchScope;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "cn.dancingsnow.neoecoae.crafting.execution.ECOExternalCpuFastPath", remap = false)
public abstract class EcoExternalCpuFastPathMixin {
    /**
     * require = 0 lets the mixin apply without error when this signature or the returnIdleCredit
     * call cannot be found, for example when only the other neoecoae layout is installed.
     */
    @Inject(
            method =
                    "execute(Ljava/lang/Object;Ljava/lang/Object;Lappeng/crafting/inv/ListCraftingInventory;"
                            + "ILappeng/me/service/CraftingService;Lappeng/api/networking/energy/IEnergyService;"
                            + "Lnet/minecraft/world/level/Level;)I",
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Lcn/dancingsnow/neoecoae/crafting/execution/ECOCraftingEnergyTransaction;"
                                            + "returnIdleCredit(Lappeng/api/networking/energy/IEnergyService;)V",
                            shift = At.Shift.AFTER),
            cancellable = true,
            require = 0)
    private void valdedex$deferStandardJob(
            Object cpu,
            Object job,
            ListCraftingInventory inventory,
            int maxPatterns,
            CraftingService craftingService,
            IEnergyService energyService,
            Level level,
            CallbackInfoReturnable<Integer> callback) {
        // The cpu argument plays no part in the decision. Only the job and its inventory go to
        // AelisCycleDispatchScope, and a true answer ends execute with 0.
        if (AelisCycleDispatchScope.usesStandardWorkLoop(job, inventory)) {
            callback.setReturnValue(0);
        }
    }
}
