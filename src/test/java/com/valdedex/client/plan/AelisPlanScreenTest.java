package com.valdedex.client.plan;

import static com.valdedex.PlannerFixtures.key;
import static com.valdedex.PlannerFixtures.stack;
import static com.valdedex.client.plan.PlanScreenFixture.DIAMOND;
import static com.valdedex.client.plan.PlanScreenFixture.STICK;
import static com.valdedex.client.plan.PlanScreenFixture.STONE;
import static com.valdedex.client.plan.PlanScreenFixture.TORCH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.stacks.GenericStack;
import appeng.client.gui.me.crafting.CraftAmountScreen;
import appeng.client.gui.me.crafting.CraftConfirmScreen;
import appeng.menu.MenuOpener;
import appeng.menu.me.crafting.CraftAmountMenu;
import appeng.menu.me.crafting.CraftConfirmMenu;

import com.valdedex.Config;
import com.valdedex.CraftingOrderMode;
import com.valdedex.PlannerFixtures;
import com.valdedex.api.AelisPlannerControlApi;
import com.valdedex.client.ClientSupport;

import host.Launcher;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import mezz.jei.library.ingredients.TypedIngredient;
import mezz.jei.library.startup.JeiStarter;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The plan screen in place of AE2's craft-confirm screen, opened by ordering from a terminal. */
class AelisPlanScreenTest {
    @AfterEach
    void restore() {
        var mc = net.minecraft.client.Minecraft.getInstance();
        mc.getWindow().setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        mc.setScreen(null);
        mc.getWindow().setGuiScaledSize(PlanScreenFixture.WIDTH, PlanScreenFixture.HEIGHT);
        Config.MAX_CRAFTING_ORDER_AMOUNT.set(CraftingOrderMode.BIG_INTEGER);
        Launcher.reloadConfigs();
    }

    /** S1: a planned request opens the plan screen; "Original", a small window or AE2's own plan keep AE2's screen. */
    @Test
    void planScreenReplacesAe2sConfirmScreen() {
        var f = new PlanScreenFixture(100);
        var menu = f.order(1000);
        assertSame(menu, f.screen().getMenu());

        f.click("Original");
        assertSame(CraftConfirmScreen.class, f.mc.screen.getClass());
        f.frame(0, 0);
        assertSame(CraftConfirmScreen.class, f.mc.screen.getClass(), "not replaced again");

        f.mc.getWindow().setGuiScaledSize(300, 240);
        f.order(1000);
        assertSame(CraftConfirmScreen.class, f.mc.screen.getClass(), "too small");
        // Made large enough, AE2's screen gives way on its next frame.
        f.resize(480, 360);
        assertSame(AelisCraftConfirmScreen.class, f.mc.screen.getClass());

        // AE2 planned alone: its own screen stays.
        AelisPlannerControlApi.setEnabled(false);
        f.order(1000);
        assertSame(CraftConfirmScreen.class, f.mc.screen.getClass(), "AE2's own plan");

        AelisPlannerControlApi.setEnabled(true);
        Config.ENABLE_AELIS_PLAN_SCREEN.set(false);
        f.order(1000);
        assertSame(CraftConfirmScreen.class, f.mc.screen.getClass(), "switched off");
    }

    /** S2: the rows with exact amounts, filters, search by name or id, tooltips and the stack under the mouse. */
    @Test
    void materialTableFiltersSearchesAndShowsAmounts() {
        var f = new PlanScreenFixture(100);
        f.order(1000);
        assertEquals(List.of(DIAMOND, STICK, STONE, TORCH), f.rows());
        ClientSupport.snapshot("plan_screen");

        // The stone row's tooltip: 500 for diamonds and 250 for torches, the 100 stored taken once.
        var tooltip = f.frame(f.screen().getGuiLeft() + 40, f.screen().getGuiTop() + 108 + 2 * 22 + 5).renderedTooltip;
        assertEquals(List.of("block.minecraft.stone", "Demand: 750",
                "Stored: 100", "Craft: 0", "Missing: 650", "Cyclic craft: 0"),
                tooltip.stream().map(Component::getString).toList());

        // A short window shows two rows; the wheel scrolls the rest in.
        f.resize(480, 240);
        assertEquals(List.of(DIAMOND, STICK), f.rows());
        f.screen().mouseScrolled(f.screen().getGuiLeft() + 40, f.screen().getGuiTop() + 120, 0, -1);
        assertEquals(List.of(STONE, TORCH), f.rows());
        f.resize(480, 360);

        f.click("Missing");
        assertEquals(List.of(STONE), f.rows());
        f.click("Craft");
        assertEquals(List.of(DIAMOND, STICK, TORCH), f.rows());

        f.click("All");
        f.click("Search");
        f.mc.type("TORCH");
        assertEquals(List.of(TORCH), f.rows());
        f.mc.keyPress(GLFW.GLFW_KEY_A, 0, GLFW.GLFW_MOD_CONTROL);
        f.mc.type("minecraft:dia");
        f.frame(0, 0);
        assertEquals(List.of(DIAMOND), f.rows());
    }

    /** S3: the header of a finished plan, and the progress of a calculation still running (its engine and steps) or failed. */
    @Test
    void headerAndCalculationProgress() {
        var f = new PlanScreenFixture(100);
        f.order(1000);
        assertTrue(f.frame(0, 0).drawnText.containsAll(List.of(
                "Aelis Crafting Plan", "Planned by Aelis", "Missing items", "Storage: 750 bytes", "4 materials", "Showing 4 of 4")));

        // The server's settings allow progress display; paper takes 8 iron, 8 gold each and 8 flint and steel each:
        // 585 nodes, calculated 100 steps a server tick.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(f.player));
        var paper = key(Items.PAPER);
        f.crafting.addGlobalProvider(new PlannerFixtures.Provider(0, new PlannerFixtures.Pattern(stack(paper, 1), eight(Items.IRON_INGOT)),
                new PlannerFixtures.Pattern(stack(key(Items.IRON_INGOT), 1), eight(Items.GOLD_INGOT)),
                new PlannerFixtures.Pattern(stack(key(Items.GOLD_INGOT), 1), eight(Items.FLINT_AND_STEEL))));
        MenuOpener.open(CraftConfirmMenu.TYPE, f.player, f.terminal);
        ((CraftConfirmMenu) f.player.containerMenu).planJob(paper, 1, CalculationStrategy.REPORT_MISSING_ITEMS);
        f.mc.tick();
        f.sync();
        long steps = progressSteps(f, "Aelis");
        f.widget("Calculating..."); // the CPU button shows the status until a plan arrives
        f.player.getServer().tickServer();
        f.sync();
        assertTrue(progressSteps(f, "Aelis") > steps, "the count grows as the calculation runs");

        AelisPlannerControlApi.setEnabled(false);
        ((CraftConfirmMenu) f.player.containerMenu).planJob(paper, 1, CalculationStrategy.REPORT_MISSING_ITEMS);
        f.sync();
        progressSteps(f, "AE2");
        AelisPlannerControlApi.setEnabled(true);

        var job = new CompletableFuture<ICraftingPlan>();
        ((CraftConfirmMenu) f.player.containerMenu).setJob(job);

        job.completeExceptionally(new IllegalStateException("no patterns"));
        f.sync();
        var text = f.frame(0, 0).drawnText;
        assertTrue(text.contains("Calculation failed"));
        assertFalse(text.stream().anyMatch(line -> line.contains("Calculating")));
    }

    private static GenericStack[] eight(Item item) {
        var inputs = new GenericStack[8];
        Arrays.fill(inputs, stack(key(item), 1));
        return inputs;
    }

    /** The amount field of the open craft-amount screen. */
    private static EditBox amountField(PlanScreenFixture f) {
        return f.mc.screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow();
    }

    /** The step count of the progress line, which names the engine. */
    private static long progressSteps(PlanScreenFixture f, String engine) {
        var line = f.frame(0, 0).drawnText.stream().filter(text -> text.startsWith(engine + ": Calculating, ")).findFirst().orElseThrow();
        long steps = Long.parseLong(line.substring(line.indexOf(", ") + 2, line.indexOf(" steps")));
        assertTrue(steps > 0, line);
        return steps;
    }

    /** S4: start on a CPU, CPU cycling, forced start with Shift while items are missing, and cancel. */
    @Test
    void startForcedStartCpuCyclingAndCancel() {
        var f = new PlanScreenFixture(1000, "CPU A", "CPU B");
        f.order(4);
        f.click("Automatic CPU");
        f.widget("CPU A (1,000,000 bytes, 1 co-processors)");
        f.click("Start");
        assertEquals(1, f.terminal.returns);
        assertTrue(f.crafting.getCpus().stream().filter(cpu -> cpu.getName().getString().equals("CPU A")).findFirst().orElseThrow().isBusy());

        var missing = new PlanScreenFixture(0, "CPU");
        missing.order(4);
        assertFalse(missing.widget("Start").active);
        missing.mc.getWindow().setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        missing.frame(0, 0);
        missing.click("Force start");
        assertTrue(missing.crafting.getCpus().iterator().next().isBusy());
        assertEquals(1, missing.terminal.returns);

        missing.mc.getWindow().setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        missing.order(4);
        missing.click("Cancel");
        missing.mc.tick();
        assertSame(CraftAmountScreen.class, missing.mc.screen.getClass(), "back to the amount screen");
    }

    /** P8: 5,000,000,000 typed on AE2's amount screen is planned exactly, and Cancel shows it again; not under DISABLED. */
    @Test
    void amountsAboveIntRangeGoFromTheAmountScreenToThePlanAndBack() {
        var f = new PlanScreenFixture(100);
        CraftAmountMenu.open(f.player, f.terminal, STICK, 1);
        f.mc.tick();
        f.frame(0, 0);
        var amount = amountField(f);
        amount.setValue("five");
        f.frame(0, 0);
        assertFalse(f.widget("Next").active);

        Config.MAX_CRAFTING_ORDER_AMOUNT.set(CraftingOrderMode.DISABLED);
        amount.setValue("5000000000");
        f.click("Next");
        f.mc.tick();
        assertSame(CraftAmountScreen.class, f.mc.screen.getClass(), "no plan under DISABLED");

        Config.MAX_CRAFTING_ORDER_AMOUNT.set(CraftingOrderMode.BIG_INTEGER);
        f.click("Next");
        f.mc.tick();
        f.sync();
        assertEquals(5_000_000_000L, f.screen().getMenu().getPlan().getEntries().stream()
                .filter(entry -> entry.getWhat().equals(STICK)).findFirst().orElseThrow().getCraftAmount());
        f.click("Cancel");
        f.mc.tick();
        f.frame(0, 0);
        assertSame(CraftAmountScreen.class, f.mc.screen.getClass());
        assertEquals("5000000000", amountField(f).getValue());
    }

    /** S5: "Bookmark missing" puts the plan's missing items into JEI's bookmarks. */
    @Test
    void bookmarkButtonAddsTheMissingItemsToJei() {
        var runtime = JeiStarter.start();
        var f = new PlanScreenFixture(100);
        f.order(1000);
        f.click("Bookmark missing");
        assertEquals(List.of(Items.STONE), runtime.bookmarks.getElements().stream()
                .map(bookmark -> ((TypedIngredient<?>) bookmark.getIngredient()).uid()).toList());
        assertEquals("Bookmarked 1 missing items", f.mc.player.actionBarMessages.getLast().getString());
    }

    /** S6: the graph view: cards for every key, zoom, pan, node drag, search with Enter, fullscreen. */
    @Test
    void graphViewLaysOutZoomsPansAndSearches() {
        var f = new PlanScreenFixture(100);
        f.order(1000);
        f.click("Graph");
        // The zoom percentage between "-" and "+" fits the whole graph into the canvas.
        var fullscreen = f.widget("Fullscreen");
        f.mc.click(fullscreen.getX() - 4 - 91 + 40, fullscreen.getY() + 8);
        var cards = f.cards();
        assertEquals(java.util.Set.of(DIAMOND, STICK, STONE, TORCH), cards.keySet());
        ClientSupport.snapshot("plan_graph");
        // The output is on top, its inputs below it, and stone below those.
        assertTrue(cards.get(STICK).getY() < cards.get(DIAMOND).getY() && cards.get(DIAMOND).getY() < cards.get(STONE).getY());

        var stick = cards.get(STICK);
        f.screen().mouseScrolled(stick.getX() + 2, stick.getY() + 2, 0, 1);
        assertTrue(f.cards().get(STICK).getWidth() > stick.getWidth(), "zoomed in");

        // Pan from an empty spot of the canvas, then drag a card.
        var before = f.cards();
        int emptyX = f.screen().getGuiLeft() + 20, emptyY = f.screen().getGuiTop() + 126;
        assertNull(f.screen().getStackUnderMouse(emptyX, emptyY));
        f.mc.drag(emptyX, emptyY, emptyX + 10, emptyY + 6);
        var panned = f.cards();
        for (var key : before.keySet()) assertEquals(before.get(key).getX() + 10, panned.get(key).getX(), 1);
        var torch = panned.get(TORCH);
        f.mc.drag(torch.getX() + 3, torch.getY() + 3, torch.getX() + 3, torch.getY() + 23);
        var dragged = f.cards();
        assertEquals(torch.getY() + 20, dragged.get(TORCH).getY(), 1);
        assertEquals(panned.get(STONE).getY(), dragged.get(STONE).getY());

        // Enter in the search field brings the match into the middle of the canvas.
        f.click("Search");
        f.mc.type("stone");
        f.mc.keyPress(GLFW.GLFW_KEY_ENTER, 0, 0);
        var stone = f.cards().get(STONE);
        // The canvas ends left of the inspector: its middle is 115 pixels into the panel.
        assertEquals(f.screen().getGuiLeft() + 115, stone.getX() + stone.getWidth() / 2, 2);

        f.click("Fullscreen");
        assertFalse(f.widget("All").visible);
        f.mc.keyPress(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        f.frame(0, 0);
        assertTrue(f.widget("All").visible);
        assertSame(f.screen(), f.mc.screen);
    }
}
