// Stand-in for AE2's CraftConfirmMenu: starts a calculation, shows its plan, picks a CPU and submits the job; going back reopens the amount menu (client actions go to the server copy).
package appeng.menu.me.crafting;

import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.menu.AEBaseMenu;
import appeng.menu.ISubMenu;
import appeng.menu.ISubMenuHost;
import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.MenuTypeBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class CraftConfirmMenu extends AEBaseMenu implements ISubMenu {
    private static final String ACTION_BACK = "back", ACTION_CYCLE_CPU = "cycleCpu", ACTION_START_JOB = "startJob";
    public static final MenuType<CraftConfirmMenu> TYPE = MenuTypeBuilder
            .<CraftConfirmMenu, ISubMenuHost>create((type, id, inv, host) -> new CraftConfirmMenu(id, inv, host), ISubMenuHost.class)
            .buildUnregistered(ResourceLocation.fromNamespaceAndPath("ae2", "craftconfirm"));

    private ICraftingCPU selectedCpu;
    private AEKey whatToCraft;
    private long amount;
    private Future<ICraftingPlan> job;
    private ICraftingPlan result;
    private CraftingPlanSummary plan;
    @GuiSync(3) public long cpuBytesAvail;
    @GuiSync(4) public int cpuCoProcessors;
    @GuiSync(6) public boolean noCPU = true;
    @GuiSync(7) public Component cpuName;

    public CraftConfirmMenu(int id, Inventory ip, ISubMenuHost host) {
        super(TYPE, id, ip, host);
        registerClientAction(ACTION_START_JOB, this::startJob);
        registerClientAction(ACTION_BACK, this::goBack);
        registerClientAction(ACTION_CYCLE_CPU, Boolean.class, this::cycleSelectedCPU);
    }

    public IGrid getGrid() {
        var node = getHost() instanceof IActionHost host ? host.getActionableNode() : null;
        return node == null ? null : node.getGrid();
    }

    private List<ICraftingCPU> cpus() {
        var grid = getGrid();
        return grid == null ? List.of() : new ArrayList<>(grid.getCraftingService().getCpus());
    }

    /**
     * Unlike AE2, whose cycler skips busy CPUs and CPUs with less free storage than the plan
     * needs, this stub steps through every CPU the grid reports, busy or not.
     */
    public void cycleSelectedCPU(boolean next) {
        if (isClientSide()) {
            sendClientAction(ACTION_CYCLE_CPU, next);
            return;
        }
        // Cycles through automatic selection (null) and each CPU of the grid.
        var options = new ArrayList<ICraftingCPU>();
        options.add(null);
        options.addAll(cpus());
        int at = options.indexOf(selectedCpu);
        selectedCpu = options.get(Math.floorMod(at + (next ? 1 : -1), options.size()));
    }

    @Override
    public void broadcastChanges() {
        if (isServerSide()) {
            if (job != null && job.isDone()) {
                try {
                    result = job.get();
                } catch (Exception e) {
                    result = null;
                }
                job = null;
                if (result != null) plan = CraftingPlanSummary.fromJob(getGrid(), IActionSource.ofPlayer(getPlayer()), result);
            }
            // AE2 sends the summary in its own plan packet once the calculation ends; it arrives after the menu opened.
            if (peer instanceof CraftConfirmMenu client && client.plan != plan) client.setPlan(plan);
            var cpus = cpus();
            noCPU = cpus.isEmpty();
            var cpu = selectedCpu != null ? selectedCpu : cpus.stream().filter(c -> !c.isBusy()).findFirst().orElse(null);
            cpuBytesAvail = cpu == null ? 0 : cpu.getAvailableStorage();
            cpuCoProcessors = cpu == null ? 0 : cpu.getCoProcessors();
            cpuName = selectedCpu == null ? null : selectedCpu.getName() != null ? selectedCpu.getName() : Component.literal("CPU");
        }
        super.broadcastChanges();
    }

    public void startJob() {
        if (isClientSide()) {
            sendClientAction(ACTION_START_JOB);
            return;
        }
        if (result != null && !result.simulation() && getGrid() != null) {
            var submitted = getGrid().getCraftingService().submitJob(result, null, selectedCpu, true, IActionSource.ofPlayer(getPlayer()));
            if (submitted.successful()) ((ISubMenuHost) getHost()).returnToMainMenu(getPlayer(), this);
        }
    }

    public void goBack() {
        if (isClientSide()) {
            sendClientAction(ACTION_BACK);
            return;
        }
        if (whatToCraft != null) CraftAmountMenu.open((ServerPlayer) getPlayer(), getLocator(), whatToCraft, (int) amount);
        else ((ISubMenuHost) getHost()).returnToMainMenu(getPlayer(), this);
    }

    /** Starts calculating amount of what; going back returns to the amount menu with them. */
    public void planJob(AEKey what, long amount, CalculationStrategy strategy) {
        var grid = getGrid();
        if (grid == null) return;
        if (job != null) job.cancel(true);
        whatToCraft = what;
        this.amount = amount;
        var player = getPlayer();
        setJob(grid.getCraftingService().beginCraftingCalculation(player.level(), () -> IActionSource.ofPlayer(player), what,
                amount, strategy));
    }

    public void setJob(Future<ICraftingPlan> job) {
        this.job = job;
    }

    public CraftingPlanSummary getPlan() {
        return plan;
    }

    public void setPlan(CraftingPlanSummary plan) {
        this.plan = plan;
    }

    public long getCpuAvailableBytes() {
        return cpuBytesAvail;
    }

    public int getCpuCoProcessors() {
        return cpuCoProcessors;
    }

    public boolean hasNoCPU() {
        return noCPU;
    }
}
