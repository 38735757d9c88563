package com.valdedex.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdedex.Config;
import com.valdedex.PlannerFixtures;
import com.valdedex.api.AelisPlannerControlApi;
import com.valdedex.network.ServerConfigSyncState;

import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P1: the planner switch by config file, by API and by the value a server sends. */
class PlannerSwitchTest {
    @BeforeAll
    static void start() {
        Launcher.start();
    }

    @AfterEach
    void restore() {
        PlannerIntegration.applyServerValue(null);
        ServerLifecycleHooks.setCurrentServer(null);
        Config.ENABLE_AELIS_PLANNER.set(true);
        Config.ENABLE_AELIS_PLANNER.save();
        Launcher.reloadConfigs();
    }

    @Test
    void configApiAndReloadDecideTheLocalValue() {
        Config.ENABLE_AELIS_PLANNER.set(false);
        Config.ENABLE_AELIS_PLANNER.save();
        Launcher.reloadConfigs();
        assertFalse(AelisPlannerControlApi.isEnabled());

        AelisPlannerControlApi.setEnabled(true);
        assertTrue(AelisPlannerControlApi.isEnabled());
        // A load keeps the API value; a reload drops it and the file wins again.
        PlannerIntegration.applyConfig(false, false);
        assertTrue(AelisPlannerControlApi.isEnabled());
        Launcher.reloadConfigs();
        assertFalse(AelisPlannerControlApi.isEnabled());
    }

    @Test
    void serverValueWinsUntilThePlayerLeaves() {
        var player = new ServerPlayer(PlannerFixtures.LEVEL, "planner");
        ServerLifecycleHooks.setCurrentServer(PlannerFixtures.SERVER);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertTrue(ServerConfigSyncState.current().plannerEnabled());
        assertTrue(ServerConfigSyncState.isProgressDisplayEnabled(null));

        // The server turns the planner off through the API: its players receive the new value.
        AelisPlannerControlApi.setEnabled(false);
        assertFalse(ServerConfigSyncState.current().plannerEnabled());
        // On the client the local config says on, but the server's value wins.
        PlannerIntegration.applyConfig(true, true);
        assertFalse(AelisPlannerControlApi.isEnabled());
        assertTrue(PlannerIntegration.localEnabled());

        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertNull(ServerConfigSyncState.current());
        assertTrue(AelisPlannerControlApi.isEnabled());
        assertFalse(ServerConfigSyncState.isProgressDisplayEnabled(null));
        PlannerFixtures.SERVER.getPlayerList().remove(player);
    }
}
