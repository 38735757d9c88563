package com.valdedex.network;

import static com.valdedex.PlannerFixtures.key;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.menu.me.crafting.CraftAmountMenu;

import com.valdedex.PlannerFixtures;
import com.valdedex.ae2.GridPlanningMenu;
import com.valdedex.api.AelisPlannerControlApi;

import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** P2: the server tells an open crafting menu's client whether its grid may plan. */
class GridPlanningSyncTest {
    @AfterEach
    void restore() {
        Launcher.reloadConfigs();
    }

    @Test
    void clientMenuFollowsTheServersGridEligibility() {
        var terminal = new PlannerFixtures.Terminal(PlannerFixtures.node());
        var player = new ServerPlayer(PlannerFixtures.LEVEL, "planner-menu");
        Minecraft.getInstance().connect(player);
        CraftAmountMenu.open(player, terminal, key(Items.STICK), 1);
        var server = player.containerMenu;
        Minecraft.getInstance().tick();
        var client = Minecraft.getInstance().player.containerMenu;

        AelisPlannerControlApi.setEnabled(true);
        server.broadcastChanges();
        // The client keeps what the server sent, not its own switch.
        AelisPlannerControlApi.setEnabled(false);
        assertTrue(GridPlanningMenu.enabled(client));
        assertFalse(GridPlanningMenu.enabled(server));

        // The server checks again every 5 game ticks and sends the change.
        server.broadcastChanges();
        assertTrue(GridPlanningMenu.enabled(client));
        for (int tick = 0; tick < 5; tick++) PlannerFixtures.LEVEL.tick();
        server.broadcastChanges();
        assertFalse(GridPlanningMenu.enabled(client));
    }
}
