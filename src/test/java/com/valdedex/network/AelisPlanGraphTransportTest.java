/*
 * Runs a full server and client pair from `Launcher` to check how the crafting plan graph reaches
 * the client's craft-confirm menu. A graph too large to send in one payload is built from the
 * plan, requested through the client menu's bridge and compared with what arrives, and stale or
 * foreign replies are sent to confirm they are ignored. The same plan is then reopened on the plan
 * screen to check that the large graph is laid out off the render thread. A second test drives
 * `Part` and `Assembly` directly with byte arrays of known sizes.
 */
package com.valdedex.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.CraftingPlan;
import appeng.menu.MenuOpener;
import appeng.menu.me.crafting.CraftConfirmMenu;

import com.valdedex.PlannerFixtures;
import com.valdedex.ae2.AelisPlanGraphMenuBridge;
import com.valdedex.plan.AelisPlanGraph;
import com.valdedex.runtime.AelisPlanGraphBuilder;
import com.github.valdedex.integration.ae2.AelisCalculationPath;
import com.github.valdedex.integration.ae2.AelisCalculationPathCarrier;

import host.Launcher;
import io.netty.handler.codec.DecoderException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.junit.jupiter.api.Test;

/** S7: the client asks for the plan graph; the server builds it and sends it, in parts above 512 KiB (and S6: large graphs are laid out in the background). */
class AelisPlanGraphTransportTest {
    @Test
    void largeGraphArrivesInPartsForTheOpenMenuOnly() throws InterruptedException {
        var player = Launcher.newWorld().player();
        var mc = Minecraft.getInstance();
        // The window's scaled size is saved so it can be restored after the screen test changes
        // it.
        int width = mc.getWindow().getGuiScaledWidth(), height = mc.getWindow().getGuiScaledHeight();
        mc.connect(player);
        // 8000 items with long ids; 64 patterns, each making one of them from 1000 others.
        var keys = new ArrayList<AEKey>();
        // Each id has a long suffix so that the encoded graph grows past the direct limit.
        for (int i = 0; i < 8000; i++) keys.add(AEItemKey.of(Registry.register(Registry.forKey(Registries.ITEM),
                ResourceLocation.fromNamespaceAndPath("graphtest", "transported_item_with_a_rather_long_name_" + i), new Item(new Item.Properties()))));
        var patterns = new LinkedHashMap<IPatternDetails, Long>();
        for (int j = 0; j < 64; j++) {
            var inputs = new GenericStack[1000];
            // Pattern inputs are drawn from keys 64 to 7999 (7936 keys), each pattern starting 125
            // keys further on and wrapping, so every key appears and inputs never include the 64
            // output keys. For example, pattern 1's first input is key 64 + 125 = 189.
            for (int i = 0; i < inputs.length; i++) inputs[i] = new GenericStack(keys.get(64 + (j * 125 + i) % 7936), 1);
            patterns.put(new PlannerFixtures.Pattern(new GenericStack(keys.get(j), 1), inputs), 1L);
        }
        // The final output is key 0, which is also pattern 0's output.
        var plan = new CraftingPlan(new GenericStack(keys.get(0), 1), 64, false, false,
                new KeyCounter(), new KeyCounter(), new KeyCounter(), patterns);
        MenuOpener.open(CraftConfirmMenu.TYPE, player, new PlannerFixtures.Terminal(PlannerFixtures.node()));
        ((CraftConfirmMenu) player.containerMenu).setJob(CompletableFuture.completedFuture(plan));
        // The client tick opens the client-side menu, and `broadcastChanges` then sends the plan
        // to it before the client menu is read.
        mc.tick();
        player.containerMenu.broadcastChanges();
        var client = mc.player.containerMenu;
        var bridge = (AelisPlanGraphMenuBridge) client;

        var expected = AelisPlanGraphBuilder.build(plan);
        assertEquals(8000, expected.keys().size());
        // 64 patterns × 1000 inputs give the 64,000 edges.
        assertEquals(64_000, expected.edges().size());
        // Encoding the expected graph outside the menu shows it is over `MAX_DIRECT_BYTES`, so the
        // equality check below can only pass if the parts were reassembled.
        assertTrue(new AelisPlanGraphPayload(client.containerId, 1, expected)
                .encodeForTransfer(RegistryAccess.EMPTY, ConnectionType.NEOFORGE).length > AelisPlanGraphPayload.MAX_DIRECT_BYTES);
        bridge.valdedex$requestPlanGraph();
        var received = bridge.valdedex$getPlanGraph();
        assertEquals(expected, received);

        // Another container's graph and an answer to an older request are dropped.
        var other = new AelisPlanGraph(List.of(keys.get(1)), List.of(), 0, true);
        // The container id is off by one, so the client keeps the graph it already has.
        PacketDistributor.sendToPlayer(player, new AelisPlanGraphPayload(client.containerId + 1, 1, other));
        assertSame(received, bridge.valdedex$getPlanGraph());
        // The second request makes a reply numbered 1 an older answer, so `other` sent with that
        // number is dropped.
        bridge.valdedex$requestPlanGraph();
        var again = bridge.valdedex$getPlanGraph();
        PacketDistributor.sendToPlayer(player, new AelisPlanGraphPayload(client.containerId, 1, other));
        assertSame(again, bridge.valdedex$getPlanGraph());
        assertEquals(expected, again);

        // The plan screen lays a graph this large out off the render thread, then shows it.
        ((AelisCalculationPathCarrier) (Object) plan).molecularmanipulator$setCalculationPath(AelisCalculationPath.AELIS);
        MenuOpener.open(CraftConfirmMenu.TYPE, player, new PlannerFixtures.Terminal(PlannerFixtures.node()));
        ((CraftConfirmMenu) player.containerMenu).setJob(CompletableFuture.completedFuture(plan));
        mc.getWindow().setGuiScaledSize(480, 360);
        mc.tick();
        player.containerMenu.broadcastChanges();
        // This first paint builds the screen's widgets, so `children()` has something to search.
        mc.paint(0, 0);
        for (var child : mc.screen.children())
            if (child instanceof AbstractWidget widget && widget.getMessage().getString().equals("Graph")) mc.click(widget.getX() + 2, widget.getY() + 2);
        // On the frame right after the click the layout is not done yet, so the loading text is
        // what is drawn.
        assertTrue(mc.paint(0, 0).drawnText.contains("Loading the graph..."));
        boolean shown = false;
        // Polls for at most 400 frames with 25 ms sleeps, about 10 seconds, until the counter text
        // "01 / 8000" is drawn.
        for (int frame = 0; frame < 400 && !shown; frame++) {
            shown = mc.paint(0, 0).drawnText.contains("01 / 8000");
            Thread.sleep(25);
        }
        // Window size and screen are restored before the final assertion, so a failure does not
        // leave them changed for later tests.
        mc.getWindow().setGuiScaledSize(width, height);
        mc.setScreen(null);
        assertTrue(shown);
    }

    /** Parts sit on 256 KiB boundaries of a graph over 512 KiB, and are put back together in order only. */
    @Test
    void partsAreBoundedAndReassembledInOrder() {
        // With 256 KiB parts (262,144 bytes), 600,000 bytes split into two full parts and a last
        // part of 600,000 - 524,288 = 75,712 bytes.
        int total = 600_000, part = AelisPlanGraphPayload.PART_BYTES;
        // 500,000 is under 512 KiB (524,288 bytes), so a graph of that total may not be split.
        assertThrows(IllegalArgumentException.class, () -> new AelisPlanGraphPayload.Part(0, 1, 500_000, 0, new byte[part]));
        // Offset 100 is not on a part boundary.
        assertThrows(IllegalArgumentException.class, () -> new AelisPlanGraphPayload.Part(0, 1, total, 100, new byte[part]));
        // A full part at offset 524,288 would run to 786,432, past the 600,000 total.
        assertThrows(IllegalArgumentException.class, () -> new AelisPlanGraphPayload.Part(0, 1, total, 2 * part, new byte[part]));
        var first = new AelisPlanGraphPayload.Part(0, 1, total, 0, new byte[part]);
        var second = new AelisPlanGraphPayload.Part(0, 1, total, part, new byte[part]);
        var last = new AelisPlanGraphPayload.Part(0, 1, total, 2 * part, new byte[total - 2 * part]);
        // An assembly can only begin with the part at offset 0.
        assertThrows(DecoderException.class, () -> new AelisPlanGraphPayload.Assembly(second));
        var assembly = new AelisPlanGraphPayload.Assembly(first);
        // Sending the first part again neither completes nor breaks the assembly, since `second`
        // is still what it accepts next.
        assertNull(assembly.append(first));
        // `last` skips over `second`, so it is rejected as out of order.
        assertThrows(DecoderException.class, () -> assembly.append(last));
        assertNull(assembly.append(second));
        // Only the final part returns the whole byte array, with length equal to the declared
        // total.
        assertEquals(total, assembly.append(last).length);
    }
}
