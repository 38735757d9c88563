/*
 * Hooks the neoecoae external CPU fast path in the grid.crafting.execution.external package, when
 * that class is present, which @Pseudo allows to be absent. After the energy transaction returns
 * its idle credit, the job and inventory go to AelisCycleDispatchScope. When the scope says the
 * job uses the standard work loop, execute ends there with 0 and the rest of the fast path is
 * skipped.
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
@Mixin(
        targets = "cn.dancingsnow.neoecoae.grid.crafting.execution.external.ECOExternalCpuFastPath",
        remap = false)
public abstract class EcoExternalCpuDispatchMixin {
    /**
     * The injection sits just after returnIdleCredit, so the idle energy credit is already
     * returned before execution can stop here.
     */
    @Inject(
            method =
                    "execute(Ljava/lang/Object;Lappeng/crafting/inv/ListCraftingInventory;"
                            + "ILappeng/me/service/CraftingService;Lappeng/api/networking/energy/IEnergyService;"
                            + "Lnet/minecraft/world/level/Level;)I",
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Lcn/dancingsnow/neoecoae/grid/crafting/execution/dispatch/"
                                            + "ECOCraftingEnergyTransaction;"
                                            + "returnIdleCredit(Lappeng/api/networking/energy/IEnergyService;)V",
                            shift = At.Shift.AFTER),
            cancellable = true)
    private void valdedex$deferStandardJob(
            Object job,
            ListCraftingInventory inventory,
            int maxPatterns,
            CraftingService craftingService,
            IEnergyService energyService,
            Level level,
            CallbackInfoReturnable<Integer> callback) {
        // Setting a return value on this cancellable callback ends execute at once with 0.
        // Otherwise the fast path carries on unchanged.
        if (AelisCycleDispatchScope.usesStandardWorkLoop(job, inventory)) {
            callback.setReturnValue(0);
        }
    }
}
