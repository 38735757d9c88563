package com.valdedex.client.plan;

import static com.valdedex.PlannerFixtures.key;
import static com.valdedex.PlannerFixtures.stack;

import appeng.api.config.Actionable;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.security.IActionHost;
import appeng.api.stacks.AEKey;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.me.service.CraftingService;
import appeng.menu.ISubMenu;
import appeng.menu.ISubMenuHost;
import appeng.menu.locator.MenuHostLocator;
import appeng.menu.me.crafting.CraftAmountMenu;
import appeng.menu.me.crafting.CraftConfirmMenu;

import com.valdedex.PlannerFixtures;
import com.valdedex.api.AelisPlannerControlApi;

import host.Launcher;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A player at a terminal orders sticks through AE2's craft-amount menu: 4 sticks from a diamond and
 * a torch, a diamond from 2 stone, a torch from 1 stone. The client receives the confirm menu and
 * opens its screen.
 */
final class PlanScreenFixture {
    /** The window's size before any plan test changed it. */
    static final int WIDTH = Minecraft.getInstance().getWindow().getGuiScaledWidth(), HEIGHT = Minecraft.getInstance().getWindow().getGuiScaledHeight();
    static final AEKey STICK = key(Items.STICK), DIAMOND = key(Items.DIAMOND), STONE = key(Items.STONE), TORCH = key(Items.TORCH);

    /** The terminal the menus open on; going back counts the returns. */
    static final class Terminal implements ISubMenuHost, IActionHost, MenuHostLocator {
        final IGridNode node;
        int returns;

        Terminal(IGridNode node) {
            this.node = node;
        }

        @Override public IGridNode getActionableNode() { return node; }
        @Override public void returnToMainMenu(Player player, ISubMenu subMenu) { returns++; }
        @Override public ItemStack getMainMenuIcon() { return ItemStack.EMPTY; }
        @Override public <T> T locate(Player player, Class<T> type) { return type.isInstance(this) ? type.cast(this) : null; }
    }

    final ServerPlayer player = Launcher.newWorld().player();
    final Terminal terminal;
    final CraftingService crafting;
    final Minecraft mc = Minecraft.getInstance();

    PlanScreenFixture(long stone, String... cpus) {
        AelisPlannerControlApi.setEnabled(true);
        // The terminal sits in the world: planned jobs run on CPUs leased at the grid's position.
        var managed = GridHelper.createManagedNode(new Object(), (owner, node) -> {}).setInWorldNode(true);
        managed.create(player.serverLevel(), new BlockPos(4, 64, 4));
        if (stone > 0) managed.getGrid().getStorageService().getInventory().insert(STONE, stone, Actionable.MODULATE, IActionSource.empty());
        terminal = new Terminal(managed.getNode());
        crafting = (CraftingService) terminal.node.getGrid().getCraftingService();
        crafting.addGlobalProvider(new PlannerFixtures.Provider(0,
                new PlannerFixtures.Pattern(stack(STICK, 4), stack(DIAMOND, 1), stack(TORCH, 1)),
                new PlannerFixtures.Pattern(stack(DIAMOND, 1), stack(STONE, 2)),
                new PlannerFixtures.Pattern(stack(TORCH, 1), stack(STONE, 1))));
        for (String cpu : cpus) crafting.addCpu(new CraftingCPUCluster(terminal.node, 1_000_000, 1, Component.literal(cpu)));
        mc.getWindow().setGuiScaledSize(480, 360);
        mc.connect(player);
    }

    /** Orders the sticks; one client tick opens the confirm screen, and the server then sends the plan. */
    CraftConfirmMenu order(int sticks) {
        CraftAmountMenu.open(player, terminal, STICK, 1);
        ((CraftAmountMenu) player.containerMenu).confirm(sticks, false, false);
        mc.tick();
        sync();
        return (CraftConfirmMenu) mc.player.containerMenu;
    }

    void sync() {
        player.containerMenu.broadcastChanges();
        frame(0, 0);
    }

    /** The game window changes size: the screen is laid out again, then a frame is painted. */
    void resize(int width, int height) {
        mc.getWindow().setGuiScaledSize(width, height);
        mc.screen.resize(mc, width, height);
        frame(0, 0);
    }

    AelisCraftConfirmScreen screen() {
        return (AelisCraftConfirmScreen) mc.screen;
    }

    /** Paints a frame with the mouse at x, y; this also runs the screen's per-frame update. */
    GuiGraphics frame(int x, int y) {
        return mc.paint(x, y);
    }

    AbstractWidget widget(String label) {
        for (var child : mc.screen.children())
            if (child instanceof AbstractWidget widget && widget.getMessage().getString().strip().equals(label)) return widget;
        throw new AssertionError("No widget " + label);
    }

    void click(String label) {
        var widget = widget(label);
        mc.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
        sync();
    }

    /** The keys of the table rows shown, top to bottom, read through the stack under the mouse. */
    List<AEKey> rows() {
        var keys = new ArrayList<AEKey>();
        int left = screen().getGuiLeft() + 20, top = screen().getGuiTop() + 108 + 11;
        for (var stack = screen().getStackUnderMouse(left, top); stack != null; stack = screen().getStackUnderMouse(left, top += 22))
            keys.add(stack.stack().what());
        return keys;
    }

    /** Where the graph cards are on screen, found by moving the mouse over the whole canvas. */
    Map<AEKey, Rect2i> cards() {
        var cards = new LinkedHashMap<AEKey, Rect2i>();
        for (int y = 0; y < mc.screen.height; y += 2)
            for (int x = 0; x < mc.screen.width; x += 2) {
                var stack = screen().getStackUnderMouse(x, y);
                if (stack != null) cards.putIfAbsent(stack.stack().what(), stack.bounds());
            }
        return cards;
    }
}
