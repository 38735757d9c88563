/*
 * Lets a CraftingCPUCluster be bound to an AelisManagedCpu. A bound cluster reports the binding's
 * node, level, action source and dirty handling, plus its host's storage, co-processors, name and
 * selection mode, instead of its own. A bound cluster is never auto-selected. With no binding,
 * every hook returns AE2's own value. The binding is set and read through the Access interface,
 * and binding null restores the cluster's own behaviour.
 */
package com.valdedex.mixin;

import appeng.api.config.CpuSelectionMode;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import com.valdedex.runtime.AelisManagedCpu;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = CraftingCPUCluster.class, remap = false)
public abstract class AelisManagedCpuClusterMixin implements AelisManagedCpu.Access {
    @Unique private AelisManagedCpu valdedex$binding;

    @Override
    public AelisManagedCpu valdedex$managedBinding() {
        return valdedex$binding;
    }

    @Override
    public void valdedex$bindManagedCpu(AelisManagedCpu binding) {
        valdedex$binding = binding;
    }

    @ModifyReturnValue(method = "getNode", at = @At("RETURN"))
    private IGridNode valdedex$orderNode(IGridNode original) {
        // @ModifyReturnValue still runs AE2's getNode and discards its result. The @WrapMethod
        // hooks below skip the original method entirely when a binding exists.
        return valdedex$binding != null ? valdedex$binding.node() : original;
    }

    @WrapMethod(method = "getLevel")
    private Level valdedex$orderLevel(Operation<Level> original) {
        return valdedex$binding != null ? valdedex$binding.level() : original.call();
    }

    @WrapMethod(method = "getSrc")
    private IActionSource valdedex$orderSource(Operation<IActionSource> original) {
        return valdedex$binding != null ? valdedex$binding.source() : original.call();
    }

    @WrapMethod(method = "markDirty")
    private void valdedex$markOrderDirty(Operation<Void> original) {
        // When bound, AE2's markDirty is not called at all; only the binding's markDirty runs.
        if (valdedex$binding != null) {
            valdedex$binding.markDirty();
        } else {
            original.call();
        }
    }

    @ModifyReturnValue(method = "getAvailableStorage", at = @At("RETURN"))
    private long valdedex$orderCapacity(long original) {
        return valdedex$binding != null ? valdedex$binding.host().getAvailableStorage() : original;
    }

    @ModifyReturnValue(method = "getCoProcessors", at = @At("RETURN"))
    private int valdedex$orderCoProcessors(int original) {
        return valdedex$binding != null ? valdedex$binding.host().getCoProcessors() : original;
    }

    @ModifyReturnValue(method = "getName", at = @At("RETURN"))
    private Component valdedex$orderName(Component original) {
        return valdedex$binding != null ? valdedex$binding.host().getName() : original;
    }

    @ModifyReturnValue(method = "canBeAutoSelectedFor", at = @At("RETURN"))
    private boolean valdedex$neverSelectWorker(boolean original) {
        // Bound clusters always answer false; unbound ones keep AE2's answer.
        return valdedex$binding == null && original;
    }

    @ModifyReturnValue(method = "getSelectionMode", at = @At("RETURN"))
    private CpuSelectionMode valdedex$orderSelection(CpuSelectionMode original) {
        return valdedex$binding != null ? valdedex$binding.host().getSelectionMode() : original;
    }
}
