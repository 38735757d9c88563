/*
 * Drives the exact-amount path of the crafting amount menu from start to finish. The network holds
 * 1,000,000,000 sticks and has one pattern that turns one stone into one stick. It is asked for
 * 5,000,000,000 sticks, a count beyond int range, through the menu bridge. The test then checks
 * the two summary entries of the plan that the confirm menu receives.
 */
package com.valdedex.runtime;

import static com.valdedex.PlannerFixtures.key;
import static com.valdedex.PlannerFixtures.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.me.service.CraftingService;
import appeng.menu.me.crafting.CraftAmountMenu;
import appeng.menu.me.crafting.CraftConfirmMenu;
import appeng.menu.me.crafting.CraftingPlanSummaryEntry;

import com.valdedex.PlannerFixtures;
import com.valdedex.ae2.ExactCraftingMenuBridge;
import com.valdedex.api.AelisPlannerControlApi;

import java.math.BigInteger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** P8: an exact amount above int range that crafts only what is missing plans the amount less the stock. */
class ExactCraftAmountTest {
    @Test
    void craftingOnlyTheMissingPartSubtractsTheStockFromTheExactAmount() {
        AelisPlannerControlApi.setEnabled(true);
        var stick = key(Items.STICK);
        var stone = key(Items.STONE);
        var terminal = new PlannerFixtures.Terminal(PlannerFixtures.node(stack(stick, 1_000_000_000)));
        ((CraftingService) terminal.node().getGrid().getCraftingService()).addGlobalProvider(
                new PlannerFixtures.Provider(0, new PlannerFixtures.Pattern(stack(stick, 1), stack(stone, 1))));
        var player = new ServerPlayer(PlannerFixtures.LEVEL, "orderer");
        // The menu opens with an int amount of 1, and the real request goes through the bridge
        // afterwards.
        CraftAmountMenu.open(player, terminal, stick, 1);
        var amountMenu = player.containerMenu;
        // BigInteger is needed because 5,000,000,000 is above Integer.MAX_VALUE (2,147,483,647),
        // so the int-based open call could not carry it.
        var exact = BigInteger.valueOf(5_000_000_000L);

        ((ExactCraftingMenuBridge) amountMenu).valdedex$confirmExact(exact, true, false);
        // The bridge call replaces the player's open menu, so the confirm menu is read only after
        // it.
        var confirm = (CraftConfirmMenu) player.containerMenu;
        // The menu must take in the finished calculation before getPlan is read.
        confirm.broadcastChanges();
        // 5,000,000,000 less the 1,000,000,000 stored are planned exactly: the stock, then crafts from missing stone.
        assertEquals(new CraftingPlanSummaryEntry(stick, 0, 1_000_000_000L, 3_000_000_000L), confirm.getPlan().getEntries().get(0));
        // Each of the 3,000,000,000 crafts takes one stone and the network holds none, so all of
        // it is missing: 4,000,000,000 planned less the 1,000,000,000 taken from stock.
        assertEquals(new CraftingPlanSummaryEntry(stone, 3_000_000_000L, 0, 0), confirm.getPlan().getEntries().get(1));
    }
}
