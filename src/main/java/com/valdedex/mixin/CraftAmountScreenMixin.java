package com.valdedex.mixin;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.me.crafting.CraftAmountScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.ConfirmableTextField;
import appeng.menu.me.crafting.CraftAmountMenu;

import com.valdedex.ae2.ExactCraftingMenuBridge;
import com.valdedex.ae2.GridPlanningMenu;
import com.valdedex.network.ExactCraftingAmountPayload;

import java.math.BigInteger;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * AE2's craft-amount screen above int range: a typed amount beyond Integer.MAX_VALUE goes to the
 * server as the exact amount when the menu plans with the planner, and the exact amount the
 * server sends back is shown in place of AE2's int.
 */
@Mixin(value = CraftAmountScreen.class, remap = false)
public abstract class CraftAmountScreenMixin extends AEBaseScreen<CraftAmountMenu> {
    @Shadow @Final private Button next;
    @Shadow @Final private ConfirmableTextField amountToCraft;

    @Unique private BigInteger valdedex$shownExact;

    private CraftAmountScreenMixin(CraftAmountMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
    }

    @Inject(method = "updateBeforeRender", at = @At("RETURN"))
    private void valdedex$showExactAmount(CallbackInfo ci) {
        var exact = ((ExactCraftingMenuBridge) menu).valdedex$getInitialExactAmount();
        if (exact != null && !exact.equals(valdedex$shownExact)) {
            valdedex$shownExact = exact;
            amountToCraft.setValue(exact.toString());
        }
        if (valdedex$exactAmount() != null) next.active = true;
    }

    @Inject(method = "confirm", at = @At("HEAD"), cancellable = true)
    private void valdedex$confirmExact(CallbackInfo ci) {
        var exact = valdedex$exactAmount();
        if (exact != null) {
            PacketDistributor.sendToServer(new ExactCraftingAmountPayload(menu.containerId, exact.toString(), false, hasShiftDown()));
            ci.cancel();
        }
    }

    /** The typed amount when it is above int range and the menu plans with the planner; otherwise null. */
    @Unique
    private BigInteger valdedex$exactAmount() {
        var text = amountToCraft.getValue().trim();
        if (!text.matches("[0-9]+") || !GridPlanningMenu.enabled(menu)) return null;
        var amount = new BigInteger(text);
        return amount.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0 ? amount : null;
    }
}
