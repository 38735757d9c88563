/*
 * Routes AE2 CraftingService job submission, CPU listing and tick handling through a per-service
 * AelisGridOrders. That object is created lazily, on the first submit or tick. Until it exists,
 * getCpus and hasCpu return AE2's own answers. Each server end tick reconciles it with the
 * physical CPU clusters before the tick's first Map.values() call. When only one node is left in
 * the grid at removal, it detaches from those clusters.
 */
package com.valdedex.mixin;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.me.service.CraftingService;

import com.valdedex.runtime.AelisGridOrders;
import com.google.common.collect.ImmutableSet;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.Set;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CraftingService.class, remap = false, priority = 2_000)
public abstract class AelisGridOrdersMixin {
    @Shadow @Final private IGrid grid;
    @Shadow @Final private Set<CraftingCPUCluster> craftingCPUClusters;
    /**
     * Created only by valdedex$orders(). The query and removal hooks read the field directly and
     * check for null, so they never create it.
     */
    @Unique private AelisGridOrders valdedex$orders;

    @Unique
    private AelisGridOrders valdedex$orders() {
        if (valdedex$orders == null) {
            valdedex$orders = new AelisGridOrders(grid, (CraftingService) (Object) this);
        }
        return valdedex$orders;
    }

    @WrapOperation(
            method = "submitJob",
            at = @At(value = "INVOKE", target = "Lappeng/me/cluster/implementations/CraftingCPUCluster;submitJob(Lappeng/api/networking/IGrid;Lappeng/api/networking/crafting/ICraftingPlan;Lappeng/api/networking/security/IActionSource;Lappeng/api/networking/crafting/ICraftingRequester;)Lappeng/api/networking/crafting/ICraftingSubmitResult;"))
    private ICraftingSubmitResult valdedex$submit(
            CraftingCPUCluster selected,
            IGrid submittingGrid,
            ICraftingPlan plan,
            IActionSource source,
            ICraftingRequester requester,
            Operation<ICraftingSubmitResult> original,
            @Local(argsOnly = true) ICraftingCPU target) {
        // AelisGridOrders may submit through the callback, which reruns the cluster submit on the
        // selected cluster with a possibly different plan and a lease as requester. A null result
        // means it declined, and the plan is submitted unchanged.
        var result = valdedex$orders().submit(plan, requester, target, source,
                (leasePlan, lease) -> original.call(selected, submittingGrid, leasePlan, source, lease));
        return result != null ? result : original.call(selected, submittingGrid, plan, source, requester);
    }

    @ModifyReturnValue(method = "getCpus", at = @At("RETURN"))
    private ImmutableSet<ICraftingCPU> valdedex$workers(ImmutableSet<ICraftingCPU> physical) {
        // visible maps the physical CPU set to the set shown to callers.
        return valdedex$orders == null ? physical : valdedex$orders.visible(physical);
    }

    @ModifyReturnValue(method = "hasCpu", at = @At("RETURN"))
    private boolean valdedex$hasWorker(boolean present, ICraftingCPU cpu) {
        // A CPU that AE2 does not know still counts as present if the orders object contains it.
        return present || valdedex$orders != null && valdedex$orders.contains(cpu);
    }

    // Reconcile the workers before the tick's first Map.values() call.
    @Inject(method = "onServerEndTick", at = @At(value = "INVOKE", target = "Ljava/util/Map;values()Ljava/util/Collection;", ordinal = 0))
    private void valdedex$restoreBeforeLinksAndDispatch(CallbackInfo ci) {
        valdedex$orders().reconcile(craftingCPUClusters);
    }

    @Inject(method = "removeNode", at = @At("HEAD"))
    private void valdedex$detachLastNode(IGridNode node, CallbackInfo ci) {
        // Detaching runs only when the grid holds a single node at the start of removal.
        if (valdedex$orders != null && grid.size() == 1) {
            valdedex$orders.detach(craftingCPUClusters);
        }
    }
}
