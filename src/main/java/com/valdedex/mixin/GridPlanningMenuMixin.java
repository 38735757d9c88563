/*
 * Tells the client whether grid planning is available in AE2 craft amount and craft confirm menus.
 * On the server, broadcastChanges checks eligibility at most every five game ticks and sends a
 * GridPlanningMenuPayload only when the answer changes. On the client, valdedex$canPlan reads the
 * last value stored by valdedex$setCanPlan. On the server it asks AelisPlannerControlApi about the
 * menu target's grid.
 */
package com.valdedex.mixin;

import appeng.api.networking.security.IActionHost;
import appeng.menu.AEBaseMenu;
import appeng.menu.me.crafting.CraftAmountMenu;
import appeng.menu.me.crafting.CraftConfirmMenu;

import com.valdedex.ae2.GridPlanningMenu;
import com.valdedex.api.AelisPlannerControlApi;
import com.valdedex.network.GridPlanningMenuPayload;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AEBaseMenu.class, remap = false)
public abstract class GridPlanningMenuMixin implements GridPlanningMenu {
    /**
     * Null means no value has been sent or received yet, so the first check always syncs.
     */
    @Unique private Boolean aelis$canPlan;
    /**
     * Game tick before which no new eligibility check runs; zero lets the first call through.
     */
    @Unique private long aelis$nextGridSyncTick;

    @Inject(method = "broadcastChanges", at = @At("RETURN"))
    private void aelis$syncGridEligibility(CallbackInfo ci) {
        var menu = (AEBaseMenu) (Object) this;
        // Only craft amount and craft confirm menus are synced, and only while they are the server
        // player's open menu.
        if (!(menu instanceof CraftAmountMenu || menu instanceof CraftConfirmMenu)
                || !(menu.getPlayer() instanceof ServerPlayer player)
                || player.containerMenu != menu) return;
        long tick = player.serverLevel().getGameTime();
        if (tick < aelis$nextGridSyncTick) return;
        // The next check is scheduled before the channel test, so clients without the channel are
        // also polled only once every five ticks. A check at tick 100 blocks ticks 101 to 104.
        aelis$nextGridSyncTick = tick + 5;
        if (!player.connection.hasChannel(GridPlanningMenuPayload.TYPE)) return;
        boolean enabled = GridPlanningMenu.enabled(menu);
        // Packets go out only on the first check or when the answer flips, which keeps repeated
        // broadcasts silent.
        if (aelis$canPlan == null || enabled != aelis$canPlan) {
            aelis$canPlan = enabled;
            PacketDistributor.sendToPlayer(player, new GridPlanningMenuPayload(menu.containerId, enabled));
        }
    }

    @Override
    public boolean valdedex$canPlan() {
        var menu = (AEBaseMenu) (Object) this;
        if (menu.isClientSide()) {
            // Before any payload has arrived, the client falls back to asking the API with no
            // grid.
            return aelis$canPlan != null ? aelis$canPlan : AelisPlannerControlApi.isEnabled(null);
        }
        // A target that is not an IActionHost, or a host without a node, is queried with a null
        // grid.
        var node =
                menu.getTarget() instanceof IActionHost host ? host.getActionableNode() : null;
        return AelisPlannerControlApi.isEnabled(
                node == null ? null : node.getGrid());
    }

    @Override
    public void valdedex$setCanPlan(boolean enabled) {
        aelis$canPlan = enabled;
    }
}
