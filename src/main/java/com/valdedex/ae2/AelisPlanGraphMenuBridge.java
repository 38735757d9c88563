package com.valdedex.ae2;

import com.valdedex.network.AelisPlanGraphPayload;
import com.valdedex.plan.AelisPlanGraph;

import net.minecraft.server.level.ServerPlayer;

/**
 * Implemented on AE2's craft-confirm menu: the plan's dependency graph, asked for by the client
 * and built and sent by the server.
 */
public interface AelisPlanGraphMenuBridge {
    /** Client: the graph of the plan now shown, or null while none has arrived. */
    AelisPlanGraph valdedex$getPlanGraph();

    /** Client: asks the server for the graph of the current plan. */
    void valdedex$requestPlanGraph();

    /** Client: a graph answering request; one for an older request is dropped. */
    void valdedex$acceptPlanGraph(int request, AelisPlanGraph graph);

    /** Client: collects the parts of a large graph; returns the whole encoding once complete. */
    byte[] valdedex$acceptPlanGraphPart(AelisPlanGraphPayload.Part part);

    /** Server: builds the graph of the calculated plan and sends it to the player. */
    void valdedex$sendPlanGraph(ServerPlayer player, int request);
}
