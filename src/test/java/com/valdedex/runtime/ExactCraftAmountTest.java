package com.valdedex.runtime;

import static com.valdedex.PlannerFixtures.key;
import static com.valdedex.PlannerFixtures.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import appeng.api.networking.crafting.CalculationStrategy;
import appeng.me.service.CraftingService;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.me.crafting.CraftAmountMenu;
import appeng.menu.me.crafting.CraftConfirmMenu;
import appeng.menu.me.crafting.CraftingPlanSummaryEntry;

import com.valdedex.Config;
import com.valdedex.CraftingOrderMode;
import com.valdedex.PlannerFixtures;
import com.valdedex.ae2.ExactCraftingMenuBridge;
import com.valdedex.api.AelisCraftingRequest;
import com.valdedex.api.AelisPlannerControlApi;

import host.Launcher;
import java.math.BigInteger;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** P8: craft amounts above int range, ordered from AE2's craft-amount menu. */
class ExactCraftAmountTest {
    @AfterEach
    void restore() {
        Config.MAX_CRAFTING_ORDER_AMOUNT.set(CraftingOrderMode.BIG_INTEGER);
        Launcher.reloadConfigs();
    }

    @Test
    void amountsAboveIntRangeAreOrderedExactlyWhenTheModeAllows() {
        AelisPlannerControlApi.setEnabled(true);
        var stick = key(Items.STICK);
        var stone = key(Items.STONE);
        var terminal = new PlannerFixtures.Terminal(PlannerFixtures.node(stack(stick, 1_000_000_000)));
        ((CraftingService) terminal.node().getGrid().getCraftingService()).addGlobalProvider(
                new PlannerFixtures.Provider(0, new PlannerFixtures.Pattern(stack(stick, 1), stack(stone, 1))));
        var player = new ServerPlayer(PlannerFixtures.LEVEL, "orderer");
        CraftAmountMenu.open(player, terminal, stick, 1);
        var amountMenu = player.containerMenu;
        var exact = BigInteger.valueOf(5_000_000_000L);

        Config.MAX_CRAFTING_ORDER_AMOUNT.set(CraftingOrderMode.DISABLED);
        ((ExactCraftingMenuBridge) amountMenu).valdedex$confirmExact(exact, true, false);
        assertSame(amountMenu, player.containerMenu, "refused above int range");

        Config.MAX_CRAFTING_ORDER_AMOUNT.set(CraftingOrderMode.BIG_INTEGER);
        ((ExactCraftingMenuBridge) amountMenu).valdedex$confirmExact(exact, true, false);
        var confirm = (CraftConfirmMenu) player.containerMenu;
        confirm.broadcastChanges();
        // 5,000,000,000 less the 1,000,000,000 stored are planned exactly: the stock, then crafts from missing stone.
        assertEquals(new CraftingPlanSummaryEntry(stick, 0, 1_000_000_000L, 3_000_000_000L), confirm.getPlan().getEntries().get(0));
        assertEquals(new CraftingPlanSummaryEntry(stone, 3_000_000_000L, 0, 0), confirm.getPlan().getEntries().get(1));

        // Going back to the amount menu shows the client the exact amount of the submitted request.
        Minecraft.getInstance().connect(player);
        MenuTypeBuilder.createClientCopy(confirm, Minecraft.getInstance().player);
        var request = new AelisCraftingRequest(stick, exact, CalculationStrategy.REPORT_MISSING_ITEMS);
        try (var scope = CraftingSubmissionScope.withRequest(request)) {
            CraftAmountMenu.open(player, terminal, stick, Integer.MAX_VALUE);
            // As in the game, the client has opened the menu before the amount arrives.
            var client = MenuTypeBuilder.createClientCopy((CraftAmountMenu) player.containerMenu, Minecraft.getInstance().player);
            ((CraftAmountMenu) player.containerMenu).setWhatToCraft(stick, Integer.MAX_VALUE);
            assertEquals(exact, ((ExactCraftingMenuBridge) client).valdedex$getInitialExactAmount());
        }
    }
}
