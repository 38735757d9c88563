/*
 * Shared setup for the planner tests, built on one server and level that the static block creates
 * after starting the launcher, on first use of the class. node creates a managed node on that
 * level and inserts each given stack into its grid's storage; grid returns that node's grid.
 * Pattern turns each given stack into its own single-option input with multiplier 1 and makes one
 * output, and Provider serves a fixed list of patterns at a priority while accepting no pushes.
 * Terminal is a record usable as a menu host for crafting menus.
 */
package com.valdedex;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.menu.ISubMenu;
import appeng.menu.ISubMenuHost;
import appeng.menu.locator.MenuHostLocator;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import java.util.List;

import host.Launcher;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** A started mod, a server level and ME grids with stock and patterns, for the planner tests. */
public final class PlannerFixtures {
    /**
     * Created once in the static block, so every test that uses this class shares the same server
     * and level.
     */
    public static final MinecraftServer SERVER;
    public static final ServerLevel LEVEL;

    static {
        // The launcher has to start before the server and level are built.
        Launcher.start();
        SERVER = new MinecraftServer();
        LEVEL = new ServerLevel(SERVER);
    }

    private PlannerFixtures() {}

    public static AEItemKey key(ItemLike item) {
        return AEItemKey.of(item);
    }

    /** A fresh grid of one node holding the given stock. */
    public static IGrid grid(GenericStack... stock) {
        return node(stock).getGrid();
    }

    /** The node of a fresh grid holding the given stock. */
    public static IGridNode node(GenericStack... stock) {
        // A plain Object is the node's owner and the node listener does nothing.
        var managed = GridHelper.createManagedNode(new Object(), (owner, gridNode) -> {});
        managed.create(LEVEL, null);
        var grid = managed.getGrid();
        // Each stack is inserted for real with MODULATE; with no arguments the grid holds nothing.
        for (var stack : stock)
            grid.getStorageService().getInventory().insert(stack.what(), stack.amount(), Actionable.MODULATE,
                    IActionSource.empty());
        return managed.getNode();
    }

    /** A machine on a grid that crafting menus open on, as a terminal would be. */
    public record Terminal(IGridNode node) implements ISubMenuHost, IActionHost, MenuHostLocator {
        @Override public IGridNode getActionableNode() { return node; }
        @Override public void returnToMainMenu(Player player, ISubMenu subMenu) {}
        @Override public ItemStack getMainMenuIcon() { return ItemStack.EMPTY; }
        /**
         * Returns the record itself for any host interface it implements, otherwise null.
         */
        @Override public <T> T locate(Player player, Class<T> hostInterface) {
            return hostInterface.isInstance(this) ? hostInterface.cast(this) : null;
        }
    }

    public static GenericStack stack(AEKey key, long amount) {
        return new GenericStack(key, amount);
    }

    /**
     * One possible input with multiplier 1, so each craft consumes exactly the stack's amount.
     */
    public record Input(GenericStack stack) implements IPatternDetails.IInput {
        @Override public GenericStack[] getPossibleInputs() { return new GenericStack[] {stack}; }
        @Override public long getMultiplier() { return 1; }
    }

    /** A processing pattern: the inputs give the output. */
    public static class Pattern implements IPatternDetails {
        private final GenericStack output;
        private final IInput[] inputs;

        /**
         * Each stack becomes a separate input, so passing the same key twice gives two inputs of
         * it rather than one of the summed amount.
         */
        public Pattern(GenericStack output, GenericStack... inputs) {
            this.output = output;
            this.inputs = new IInput[inputs.length];
            for (int i = 0; i < inputs.length; i++) this.inputs[i] = new Input(inputs[i]);
        }

        /**
         * The output key is cast to AEItemKey, so fixtures must use item outputs.
         */
        @Override public AEItemKey getDefinition() { return (AEItemKey) output.what(); }
        @Override public IInput[] getInputs() { return inputs; }
        @Override public List<GenericStack> getOutputs() { return List.of(output); }
    }

    public static class Provider implements ICraftingProvider {
        private final List<IPatternDetails> patterns;
        public int priority;

        public Provider(int priority, IPatternDetails... patterns) {
            this.priority = priority;
            this.patterns = List.of(patterns);
        }

        @Override public List<IPatternDetails> getAvailablePatterns() { return patterns; }
        @Override public int getPatternPriority() { return priority; }
        /**
         * Every push is refused and the provider is never busy.
         */
        @Override public boolean pushPattern(IPatternDetails details, KeyCounter[] inputs) { return false; }
        @Override public boolean isBusy() { return false; }
    }
}
