/*
 * Extends AE2's craft-confirm menu on both sides. On the server, planJob starts the calculation
 * inside a submission scope that carries a new progress handle, setJob claims that handle and the
 * current request and raises a generation count, and every broadcastChanges turns the handle into
 * a synced snapshot and rebuilds the synced plan details when AE2 holds a different plan object.
 * Graph requests reach valdedex$sendPlanGraph, which builds a graph once per plan and sends it
 * whole or in parts; the client numbers its requests and keeps only answers and parts carrying the
 * latest number. A forced start travels from client to server as a registered client action.
 */
package com.valdedex.mixin;

import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSimulationRequester;
import appeng.api.stacks.AEKey;
import appeng.menu.AEBaseMenu;
import appeng.menu.guisync.GuiSync;
import appeng.menu.locator.MenuHostLocator;
import appeng.menu.me.crafting.CraftConfirmMenu;
import appeng.menu.me.crafting.CraftingPlanSummary;

import com.valdedex.ae2.AelisConfirmPlanDetails;
import com.valdedex.ae2.AelisPlanGraphMenuBridge;
import com.valdedex.ae2.ForceCraftingMenuBridge;
import com.valdedex.api.AelisCraftingRequest;
import com.valdedex.network.AelisPlanGraphPayload;
import com.valdedex.network.AelisPlanGraphRequestPayload;
import com.valdedex.plan.AelisPlanGraph;
import com.valdedex.runtime.AelisForcedPlan;
import com.valdedex.runtime.AelisPlanGraphBuilder;
import com.valdedex.runtime.CraftingSubmissionScope;
import com.github.valdedex.integration.ae2.AelisBigIntegerCraftAmountsCarrier;
import com.github.valdedex.integration.ae2.AelisCalculationPath;
import com.github.valdedex.integration.ae2.AelisCalculationPathCarrier;
import com.github.valdedex.integration.ae2.AelisCalculationPathMenuBridge;
import com.github.valdedex.integration.ae2.CraftingCalculationProgressHandle;
import com.github.valdedex.integration.ae2.CraftingCalculationProgressMenuBridge;
import com.github.valdedex.integration.ae2.CraftingCalculationProgressSnapshot;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Future;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The plan screen's side of AE2's craft-confirm menu: the server syncs the plan's engine, exact
 * amounts and calculation progress, answers graph requests and starts forced plans; the client
 * keeps the graph it received.
 */
@Mixin(value = CraftConfirmMenu.class, remap = false)
public abstract class CraftConfirmMenuPlanMixin extends AEBaseMenu implements AelisCalculationPathMenuBridge,
        CraftingCalculationProgressMenuBridge, AelisPlanGraphMenuBridge, ForceCraftingMenuBridge {
    /**
     * Registered in the constructor and sent by the client under the same name, which is how the
     * server's valdedex$startForced is reached.
     */
    @Unique private static final String valdedex$START_FORCED = "valdedex:startForced";

    /**
     * AE2's finished plan, null while it is still calculating or when none was produced; several
     * members compare it by identity.
     */
    @Shadow private ICraftingPlan result;

    @Shadow public abstract void startJob();

    @Shadow public abstract CraftingPlanSummary getPlan();

    // Synced like AE2's own fields; ids above AE2's.
    @GuiSync(60) @Unique private AelisConfirmPlanDetails valdedex$details = AelisConfirmPlanDetails.NONE;
    /**
     * Rebuilt from the handle on each server broadcast and stamped with the current generation.
     */
    @GuiSync(61) @Unique private CraftingCalculationProgressSnapshot valdedex$progress = CraftingCalculationProgressSnapshot.NONE;
    /** Client: the details last handed out, kept while equal ones arrive so the screen sees the same maps. */
    @Unique private AelisConfirmPlanDetails valdedex$shown = AelisConfirmPlanDetails.NONE;
    /**
     * The plan the synced details were built from, compared by identity so details are rebuilt
     * only when AE2 stores a different plan object.
     */
    @Unique private ICraftingPlan valdedex$detailsOf;
    /**
     * The running calculation, set to null once its final phase is recorded so that phase is
     * written only once.
     */
    @Unique private Future<ICraftingPlan> valdedex$job;
    /** The exact request this menu planned, carried back to the amount menu. */
    @Unique private AelisCraftingRequest valdedex$request;
    /**
     * Null until the first setJob, and until then no progress snapshot is taken.
     */
    @Unique private CraftingCalculationProgressHandle valdedex$handle;
    /**
     * Goes up by one with each setJob, so every new calculation's snapshots carry a new number.
     */
    @Unique private long valdedex$generation;
    /**
     * Server: the plan whose graph is cached in valdedex$builtGraph, so repeated requests for the
     * same plan reuse one build.
     */
    @Unique private ICraftingPlan valdedex$graphOf;
    @Unique private AelisPlanGraph valdedex$builtGraph;
    /**
     * Client: the graph received for valdedex$graphPlan, the summary that was current when the
     * request went out.
     */
    @Unique private AelisPlanGraph valdedex$graph;
    @Unique private CraftingPlanSummary valdedex$graphPlan;
    /**
     * Client: incremented before each request, so the first request is 1 and any answer with an
     * older number is ignored.
     */
    @Unique private int valdedex$graphRequest;
    /**
     * Client: the graph parts gathered so far, dropped on a new request and once the data is
     * complete.
     */
    @Unique private AelisPlanGraphPayload.Assembly valdedex$assembly;

    private CraftConfirmMenuPlanMixin(MenuType<?> type, int id, Inventory inventory, Object host) {
        super(type, id, inventory, host);
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void valdedex$registerForcedStart(CallbackInfo ci) {
        // Registering on both sides lets the server dispatch the named action, sent by the client,
        // to valdedex$startForced.
        registerClientAction(valdedex$START_FORCED, this::valdedex$startForced);
    }

    /** The calculation starts with a progress handle of its own, which it feeds and setJob claims. */
    @WrapOperation(method = "planJob", at = @At(value = "INVOKE",
            target = "Lappeng/api/networking/crafting/ICraftingService;beginCraftingCalculation(Lnet/minecraft/world/level/Level;Lappeng/api/networking/crafting/ICraftingSimulationRequester;Lappeng/api/stacks/AEKey;JLappeng/api/networking/crafting/CalculationStrategy;)Ljava/util/concurrent/Future;"))
    private Future<ICraftingPlan> valdedex$startWithProgress(ICraftingService service, Level level,
            ICraftingSimulationRequester requester, AEKey what, long amount, CalculationStrategy strategy,
            Operation<Future<ICraftingPlan>> original) {
        // The handle must be in the scope before the original call, so the calculation created
        // inside beginCraftingCalculation can pick it up.
        var progress = new CraftingCalculationProgressHandle();
        try (var scope = CraftingSubmissionScope.withProgress(progress)) {
            var job = original.call(service, level, requester, what, amount, strategy);
            // Links the returned future to its handle, so setJob can claim it after the scope has
            // closed.
            CraftingSubmissionScope.submitted(job, progress);
            return job;
        }
    }

    /** A new calculation: its progress handle comes from the submission, or a fresh one is kept here. */
    @Inject(method = "setJob", at = @At("HEAD"))
    private void valdedex$trackJob(Future<ICraftingPlan> job, CallbackInfo ci) {
        // Null when no handle was recorded for this future through the planJob wrap above.
        var handle = CraftingSubmissionScope.claim(job);
        if (handle == null) {
            handle = new CraftingCalculationProgressHandle();
            // Nothing else marks this fallback handle's phase, so it starts as CALCULATING.
            handle.phase(CraftingCalculationProgressSnapshot.Phase.CALCULATING);
        }
        valdedex$handle = handle;
        valdedex$job = job;
        // Whatever request the submission scope holds at this point, which may be null.
        valdedex$request = CraftingSubmissionScope.request();
        valdedex$generation++;
    }

    /** Going back reopens the amount menu inside the planned request's scope, so the client gets the exact amount. */
    @WrapOperation(method = "goBack", at = @At(value = "INVOKE",
            target = "Lappeng/menu/me/crafting/CraftAmountMenu;open(Lnet/minecraft/server/level/ServerPlayer;Lappeng/menu/locator/MenuHostLocator;Lappeng/api/stacks/AEKey;I)V"))
    private void valdedex$reopenWithRequest(ServerPlayer player, MenuHostLocator locator, AEKey what, int amount,
            Operation<Void> original) {
        // A null resource is allowed in try-with-resources and is simply not closed, so with no
        // planned request the amount menu opens unscoped.
        try (var scope = valdedex$request == null ? null : CraftingSubmissionScope.withRequest(valdedex$request)) {
            original.call(player, locator, what, amount);
        }
    }

    /** Runs where AE2 hands its synced fields over, after it took the finished plan. */
    @Inject(method = "broadcastChanges", at = @At(value = "INVOKE", target = "Lappeng/menu/AEBaseMenu;broadcastChanges()V"))
    private void valdedex$syncPlan(CallbackInfo ci) {
        if (isClientSide()) return;
        // Cancelled takes priority; otherwise a non-null result is COMPLETED, and a done,
        // uncancelled job with no result is FAILED.
        if (valdedex$job != null && valdedex$job.isDone()) {
            valdedex$handle.phase(valdedex$job.isCancelled() ? CraftingCalculationProgressSnapshot.Phase.CANCELLED
                    : result != null ? CraftingCalculationProgressSnapshot.Phase.COMPLETED
                    : CraftingCalculationProgressSnapshot.Phase.FAILED);
            if (result instanceof AelisCalculationPathCarrier path) valdedex$handle.path(path.molecularmanipulator$getCalculationPath());
            valdedex$job = null;
        }
        // A snapshot is taken on every server broadcast, not only on phase changes, so step and
        // node counts keep flowing to the client.
        if (valdedex$handle != null) valdedex$progress = valdedex$handle.snapshot(valdedex$generation);
        if (result != valdedex$detailsOf) {
            valdedex$detailsOf = result;
            // Plans without the carrier interfaces get the AE2 path and empty maps; details built
            // here always carry an empty cyclic map and null bytes.
            valdedex$details = result == null ? AelisConfirmPlanDetails.NONE : new AelisConfirmPlanDetails(
                    result instanceof AelisCalculationPathCarrier path ? path.molecularmanipulator$getCalculationPath() : AelisCalculationPath.AE2,
                    result instanceof AelisBigIntegerCraftAmountsCarrier exact ? exact.valdedex$getBigIntegerCraftAmounts() : Map.of(),
                    result instanceof AelisBigIntegerCraftAmountsCarrier exact ? exact.valdedex$getBigIntegerStoredAmounts() : Map.of(),
                    result instanceof AelisBigIntegerCraftAmountsCarrier exact ? exact.valdedex$getBigIntegerMissingAmounts() : Map.of(),
                    Map.of(), null);
        }
    }

    @Unique
    private AelisConfirmPlanDetails valdedex$details() {
        // An equal copy arriving by sync leaves the earlier instance in place; the identity check
        // comes first to avoid calling equals when nothing changed.
        if (valdedex$details != valdedex$shown && !valdedex$details.equals(valdedex$shown)) valdedex$shown = valdedex$details;
        return valdedex$shown;
    }

    @Override
    public AelisCalculationPath molecularmanipulator$getCalculationPath() {
        return valdedex$details().path();
    }

    @Override
    public Map<AEKey, BigInteger> valdedex$getBigIntegerCraftAmounts() {
        return valdedex$details().craft();
    }

    @Override
    public Map<AEKey, BigInteger> valdedex$getBigIntegerStoredAmounts() {
        return valdedex$details().stored();
    }

    @Override
    public Map<AEKey, BigInteger> valdedex$getBigIntegerMissingAmounts() {
        return valdedex$details().missing();
    }

    @Override
    public Map<AEKey, BigInteger> valdedex$getBigIntegerCyclicCraftAmounts() {
        // Details built in valdedex$syncPlan have an empty cyclic map, so only other details can
        // give a non-empty one.
        return valdedex$details().cyclic();
    }

    @Override
    public BigInteger valdedex$getBigIntegerBytes() {
        return valdedex$details().bytes();
    }

    @Override
    public CraftingCalculationProgressSnapshot molecularmanipulator$getCalculationProgress() {
        // Returned as synced, with no swap for an equal earlier instance, unlike the plan details.
        return valdedex$progress;
    }

    @Override
    public void valdedex$startForced() {
        // On the client the press only sends the action; the plan is prepared and started on the
        // server.
        if (isClientSide()) {
            sendClientAction(valdedex$START_FORCED);
            return;
        }
        // The prepared plan replaces AE2's result before startJob reads it; with no result,
        // startJob runs on AE2's state alone.
        if (result != null) result = AelisForcedPlan.prepare(result);
        startJob();
    }

    @Override
    public AelisPlanGraph valdedex$getPlanGraph() {
        // A graph belongs to the plan it was asked for; a newer plan has none yet.
        return getPlan() != null && getPlan() == valdedex$graphPlan ? valdedex$graph : null;
    }

    @Override
    public void valdedex$requestPlanGraph() {
        // The summary is recorded before sending, so valdedex$getPlanGraph pairs the answer with
        // the plan that was current at request time.
        valdedex$graphPlan = getPlan();
        valdedex$graph = null;
        // A half-gathered graph from an older request is dropped, so its parts cannot mix with the
        // new ones.
        valdedex$assembly = null;
        PacketDistributor.sendToServer(new AelisPlanGraphRequestPayload(containerId, ++valdedex$graphRequest));
    }

    @Override
    public void valdedex$acceptPlanGraph(int request, AelisPlanGraph graph) {
        // Only the answer to the latest request counts.
        if (request == valdedex$graphRequest) valdedex$graph = graph;
    }

    @Override
    public byte[] valdedex$acceptPlanGraphPart(AelisPlanGraphPayload.Part part) {
        // Parts from an older request are discarded.
        if (part.request() != valdedex$graphRequest) return null;
        // Offset 0 starts a new assembly; a later part with no assembly under way has lost its
        // start and is ignored.
        if (part.offset() == 0) valdedex$assembly = new AelisPlanGraphPayload.Assembly(part);
        else if (valdedex$assembly == null) return null;
        // A non-null result is the complete data, which ends the assembly.
        byte[] data = valdedex$assembly.append(part);
        if (data != null) valdedex$assembly = null;
        return data;
    }

    @Override
    public void valdedex$sendPlanGraph(ServerPlayer player, int request) {
        // With no plan yet there is nothing to send, and the client gets no answer for this
        // request.
        if (result == null) return;
        // Identity compare: the graph is built once per plan object and reused for later requests
        // about it.
        if (result != valdedex$graphOf) {
            valdedex$graphOf = result;
            valdedex$builtGraph = AelisPlanGraphBuilder.build(result);
        }
        var payload = new AelisPlanGraphPayload(containerId, request, valdedex$builtGraph);
        // Encoded for this player's connection type so the size checked below is the size actually
        // sent.
        byte[] data = payload.encodeForTransfer(player.registryAccess(), player.connection.getConnectionType());
        if (data.length <= AelisPlanGraphPayload.MAX_DIRECT_BYTES) {
            PacketDistributor.sendToPlayer(player, payload);
            return;
        }
        // Parts start at offsets 0, PART_BYTES, 2×PART_BYTES and so on, the last one shorter when
        // the length is not a multiple; each carries the total length and its offset, and the
        // client starts assembling on offset 0.
        for (int offset = 0; offset < data.length; offset += AelisPlanGraphPayload.PART_BYTES) {
            PacketDistributor.sendToPlayer(player, new AelisPlanGraphPayload.Part(containerId, request, data.length, offset,
                    Arrays.copyOfRange(data, offset, Math.min(data.length, offset + AelisPlanGraphPayload.PART_BYTES))));
        }
    }
}
