// Stand-in for AE2's CraftingCalculation: plans a request over the grid's patterns and stock, on a calculator thread that runs a slice of steps per server tick.
package appeng.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingSimulationRequester;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.inv.ChildCraftingSimulationState;
import appeng.crafting.inv.NetworkCraftingSimulationState;
import java.util.LinkedHashMap;
import java.util.concurrent.Semaphore;
import net.minecraft.world.level.Level;

public class CraftingCalculation {
    /** The steps (node requests) a calculation runs per server tick before it pauses. */
    private static final int STEPS_PER_TICK = 100;
    private final Semaphore resumed = new Semaphore(0), paused = new Semaphore(0);
    private volatile boolean done;
    /** Only a started calculation pauses; run() called directly runs to the end. */
    private boolean sliced;
    private int stepsLeft;
    private final Level level;
    private final IGrid grid;
    private final ICraftingSimulationRequester simRequester;
    private final GenericStack output;
    private final CalculationStrategy strategy;
    private final KeyCounter missing = new KeyCounter();
    private boolean simulate;
    private boolean multiplePaths;

    public CraftingCalculation(Level level, IGrid grid, ICraftingSimulationRequester simRequester,
            GenericStack output, CalculationStrategy strategy) {
        this.level = level;
        this.grid = grid;
        this.simRequester = simRequester;
        this.output = output;
        this.strategy = strategy;
    }

    /** First tries a complete plan; when something is missing, plans again as a simulation that reports it. */
    public ICraftingPlan run() {
        try {
            try {
                return computeCraft(false);
            } catch (CraftBranchFailure failure) {
                return computeCraft(true);
            }
        } catch (CraftBranchFailure | InterruptedException failure) {
            throw new IllegalStateException(failure);
        }
    }

    private ICraftingPlan computeCraft(boolean simulate) throws CraftBranchFailure, InterruptedException {
        this.simulate = simulate;
        missing.clear();
        var source = simRequester == null ? null : simRequester.getActionSource();
        var networkInv = new NetworkCraftingSimulationState(grid.getStorageService(),
                source == null ? IActionSource.empty() : source);
        var tree = new CraftingTreeNode(grid.getCraftingService(), this, new GenericStack(output.what(), 1), null, null);
        var child = new ChildCraftingSimulationState(networkInv);
        tree.request(child, output.amount(), null);
        child.applyDiff(networkInv);
        multiplePaths = tree.hasMultiplePaths();
        tree.getNodeCount();
        return new CraftingPlan(output, (long) Math.ceil(networkInv.getBytes()), simulate, multiplePaths,
                copy(networkInv.getRequiredExtract()), copy(networkInv.getEmittedItems()), copy(missing),
                new LinkedHashMap<IPatternDetails, Long>(networkInv.getCrafts()));
    }

    private static KeyCounter copy(KeyCounter counter) {
        var copy = new KeyCounter();
        copy.addAll(counter);
        copy.removeZeros();
        return copy;
    }

    void addMissing(appeng.api.stacks.AEKey what, long amount) {
        missing.add(what, amount);
    }

    public KeyCounter getMissingItems() {
        return missing;
    }

    public boolean isSimulation() {
        return simulate;
    }

    public CalculationStrategy getStrategy() {
        return strategy;
    }

    public Level getLevel() {
        return level;
    }

    public GenericStack getOutput() {
        return output;
    }

    /** Starts task (which runs this calculation) on a calculator thread and lets it run its first slice. */
    public void start(Runnable task) {
        sliced = true;
        var thread = new Thread(() -> {
            resumed.acquireUninterruptibly();
            try {
                task.run();
            } finally {
                done = true;
                paused.release();
            }
        }, "AE2 crafting calculator");
        thread.setDaemon(true);
        thread.start();
        simulateFor();
    }

    /** Lets the calculation run one slice of steps and waits until it pauses or ends; true once it has ended. */
    public boolean simulateFor() {
        if (done) return true;
        stepsLeft = STEPS_PER_TICK;
        resumed.release();
        paused.acquireUninterruptibly();
        return done;
    }

    void handlePausing() throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException();
        if (sliced && stepsLeft == 0) {
            paused.release();
            resumed.acquire();
        }
        stepsLeft--;
    }
}
