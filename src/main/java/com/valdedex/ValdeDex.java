/*
 * The constructor registers blocks and devices, the common config and three mod-bus listeners, and
 * registers ServerConfigSyncEvents on the game bus. Config load and reload both pass the planner
 * switch to PlannerIntegration.applyConfig; reload passes true as the second argument and also
 * re-syncs current settings. registerPayloads declares each network payload under one protocol
 * version, with its direction, codec and handler.
 */
package com.valdedex;

import com.valdedex.config.PlannerIntegration;
import com.valdedex.devices.EnhancedDevices;
import com.valdedex.network.AelisPlanGraphPayload;
import com.valdedex.network.AelisPlanGraphRequestPayload;
import com.valdedex.network.ExactCraftingAmountPayload;
import com.valdedex.network.GridPlanningMenuPayload;
import com.valdedex.network.ServerConfigSyncEvents;
import com.valdedex.network.ServerConfigSyncPayload;
import com.valdedex.tnt.GiantTnt;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Common entrypoint: registers the mod's parts, config and payloads on the mod bus. */
@Mod(ValdeDex.MOD_ID)
public final class ValdeDex {
    public static final String MOD_ID = "valdedex";

    public ValdeDex(IEventBus modBus, ModContainer container) {
        GiantTnt.register(modBus);
        EnhancedDevices.register(modBus);
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // The config was registered just above, so these listeners are in place before its load
        // and reload events fire.
        modBus.addListener(ValdeDex::onConfigLoading);
        modBus.addListener(ValdeDex::onConfigReloading);
        modBus.addListener(ValdeDex::registerPayloads);
        NeoForge.EVENT_BUS.register(ServerConfigSyncEvents.class);
    }

    /** The id valdedex:path. */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    private static void onConfigLoading(ModConfigEvent.Loading event) {
        // Reacts only to this mod's common spec; events for any other config are ignored.
        if (event.getConfig().getSpec() == Config.SPEC)
            PlannerIntegration.applyConfig(Config.ENABLE_AELIS_PLANNER.get(), false);
    }

    private static void onConfigReloading(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == Config.SPEC) {
            // Same call as on load, but with true, so PlannerIntegration can tell a reload from
            // the first load.
            PlannerIntegration.applyConfig(Config.ENABLE_AELIS_PLANNER.get(), true);
            // Only on reload: settings changed while players may already be connected, so current
            // values are pushed again.
            ServerConfigSyncEvents.syncCurrentSettings();
        }
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The version string both sides must share; a change to any payload's wire format needs a
        // new value here.
        var registrar = event.registrar("1");
        registrar.playToClient(ServerConfigSyncPayload.TYPE, ServerConfigSyncPayload.STREAM_CODEC,
                ServerConfigSyncPayload::handle);
        // The only payload that travels in both directions, with one handler for either side.
        registrar.playBidirectional(ExactCraftingAmountPayload.TYPE, ExactCraftingAmountPayload.STREAM_CODEC,
                ExactCraftingAmountPayload::handle);
        registrar.playToClient(GridPlanningMenuPayload.TYPE, GridPlanningMenuPayload.STREAM_CODEC,
                GridPlanningMenuPayload::handle);
        registrar.playToClient(AelisPlanGraphPayload.TYPE, AelisPlanGraphPayload.STREAM_CODEC, AelisPlanGraphPayload::handle);
        // Parts carry the pieces of a graph too large for one payload; the client joins them
        // through the menu bridge.
        registrar.playToClient(AelisPlanGraphPayload.Part.TYPE, AelisPlanGraphPayload.Part.STREAM_CODEC,
                AelisPlanGraphPayload.Part::handle);
        // Client to server; the answer comes back through the two to-client graph payloads above.
        registrar.playToServer(AelisPlanGraphRequestPayload.TYPE, AelisPlanGraphRequestPayload.STREAM_CODEC,
                AelisPlanGraphRequestPayload::handle);
    }
}
