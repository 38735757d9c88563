/*
 * Adds exact, BigInteger-sized craft confirmation to AE2's craft amount menu. Amounts up to
 * Integer.MAX_VALUE go through the normal confirm. Larger ones, if the configured order mode
 * allows them, become an AelisCraftingRequest held in a CraftingSubmissionScope while confirm runs
 * with a clamped int. If setWhatToCraft returns inside such a scope for the same key, the full
 * amount is sent to the player as a string payload.
 */
package com.valdedex.mixin;

import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.security.IActionHost;
import appeng.api.stacks.AEKey;
import appeng.menu.me.crafting.CraftAmountMenu;

import com.valdedex.Config;
import com.valdedex.CraftingOrderMode;
import com.valdedex.ae2.ExactCraftingMenuBridge;
import com.valdedex.ae2.GridPlanningMenu;
import com.valdedex.api.AelisCraftingRequest;
import com.valdedex.network.ExactCraftingAmountPayload;
import com.valdedex.runtime.CraftingSubmissionScope;

import java.math.BigInteger;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CraftAmountMenu.class, remap = false)
public abstract class CraftAmountMenuMixin implements ExactCraftingMenuBridge {
    @Shadow private AEKey whatToCraft;

    /**
     * Stored and returned as given through the bridge; nothing in this class reads it otherwise.
     */
    @Unique private BigInteger valdedex$initialExactAmount;

    @Override
    public BigInteger valdedex$getInitialExactAmount() {
        return valdedex$initialExactAmount;
    }

    @Override
    public void valdedex$setInitialExactAmount(BigInteger amount) {
        valdedex$initialExactAmount = amount;
    }

    @Override
    public void valdedex$confirmExact(BigInteger amount, boolean incomplete, boolean autoStart) {
        var menu = (CraftAmountMenu) (Object) this;
        // Proceeds only on a server-side, grid-enabled menu with a target key, a positive amount
        // and a still-valid player; anything else is ignored silently.
        if (menu.isClientSide() || !GridPlanningMenu.enabled(menu) || whatToCraft == null
                || amount.signum() <= 0 || !menu.stillValid(menu.getPlayer())) {
            return;
        }
        if (amount.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) <= 0) {
            menu.confirm(amount.intValueExact(), incomplete, autoStart);
            return;
        }

        CraftingOrderMode mode = Config.MAX_CRAFTING_ORDER_AMOUNT.get();
        // A disabled mode drops every amount above Integer.MAX_VALUE. Amounts with bitLength over
        // 63 also need BigInteger support: 2^63 has bitLength 64 and is dropped unless
        // supportsBigInteger.
        if (!mode.isEnabled() || amount.bitLength() > 63 && !mode.supportsBigInteger()) {
            return;
        }

        var planningAmount = amount;
        // For incomplete orders the stored amount is subtracted and the result floored at zero.
        // For example, 5,000,000,000 requested with 1,000,000,000 stored plans 4,000,000,000, and
        // a negative stored count is treated as 0.
        if (incomplete && menu.getTarget() instanceof IActionHost host && host.getActionableNode() != null) {
            var stored = host.getActionableNode().getGrid().getStorageService().getCachedInventory().get(whatToCraft);
            planningAmount = planningAmount.subtract(BigInteger.valueOf(Math.max(0, stored))).max(BigInteger.ZERO);
        }
        var request = new AelisCraftingRequest(
                whatToCraft, planningAmount, CalculationStrategy.REPORT_MISSING_ITEMS);
        // confirm gets at most Integer.MAX_VALUE and incomplete=false, because the scope's request
        // carries the real, already reduced amount. try-with-resources closes the scope even if
        // confirm throws.
        try (var scope = CraftingSubmissionScope.withRequest(request)) {
            menu.confirm(planningAmount.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValueExact(),
                    false,
                    autoStart);
        }
    }

    @Inject(method = "setWhatToCraft", at = @At("RETURN"))
    private void valdedex$restoreSubmittedQuantity(AEKey what, int amount, CallbackInfo ci) {
        var request = CraftingSubmissionScope.request();
        var menu = (CraftAmountMenu) (Object) this;
        // The scope's request is matched by its output key. The amount travels as a decimal string
        // so it can exceed the int range.
        if (request != null && request.output().equals(what)
                && menu.getPlayer() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(
                    player,
                    new ExactCraftingAmountPayload(
                            menu.containerId,
                            request.amount().toString(),
                            false,
                            false));
        }
    }
}
