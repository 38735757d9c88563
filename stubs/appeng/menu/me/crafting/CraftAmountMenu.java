// Stand-in for AE2's CraftAmountMenu: picks how many of a key to craft, then starts the calculation in the craft-confirm menu.
package appeng.menu.me.crafting;

import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.security.IActionHost;
import appeng.api.stacks.AEKey;
import appeng.menu.AEBaseMenu;
import appeng.menu.ISubMenu;
import appeng.menu.ISubMenuHost;
import appeng.menu.MenuOpener;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuHostLocator;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class CraftAmountMenu extends AEBaseMenu implements ISubMenu {
    private static final String ACTION_CONFIRM = "confirm";
    public static final MenuType<CraftAmountMenu> TYPE = MenuTypeBuilder
            .<CraftAmountMenu, ISubMenuHost>create((type, id, inv, host) -> new CraftAmountMenu(id, inv, host), ISubMenuHost.class)
            .buildUnregistered(ResourceLocation.fromNamespaceAndPath("ae2", "craftamount"));

    private AEKey whatToCraft;
    private int initialAmount;

    record Confirm(int amount, boolean craftMissingAmount, boolean autoStart) {
    }

    public CraftAmountMenu(int id, Inventory ip, ISubMenuHost host) {
        super(TYPE, id, ip, host);
        registerClientAction(ACTION_CONFIRM, Confirm.class, c -> confirm(c.amount(), c.craftMissingAmount(), c.autoStart()));
    }

    public static void open(ServerPlayer player, MenuHostLocator locator, AEKey whatToCraft, int initialAmount) {
        if (MenuOpener.open(TYPE, player, locator) && player.containerMenu instanceof CraftAmountMenu menu) {
            menu.setWhatToCraft(whatToCraft, initialAmount);
        }
    }

    public void setWhatToCraft(AEKey whatToCraft, int initialAmount) {
        this.whatToCraft = whatToCraft;
        this.initialAmount = initialAmount;
        broadcastChanges();
    }

    @Override
    public void broadcastChanges() {
        if (peer instanceof CraftAmountMenu client && isServerSide()) {
            client.whatToCraft = whatToCraft;
            client.initialAmount = initialAmount;
        }
        super.broadcastChanges();
    }

    public AEKey getWhatToCraft() {
        return whatToCraft;
    }

    public int getInitialAmount() {
        return initialAmount;
    }

    /** craftMissingAmount crafts only what the network lacks of the amount. */
    public void confirm(int amount, boolean craftMissingAmount, boolean autoStart) {
        if (isClientSide()) {
            sendClientAction(ACTION_CONFIRM, new Confirm(amount, craftMissingAmount, autoStart));
            return;
        }
        var node = getHost() instanceof IActionHost host ? host.getActionableNode() : null;
        if (node == null || whatToCraft == null) return;
        var grid = node.getGrid();
        long toCraft = amount;
        if (craftMissingAmount) toCraft = Math.max(0, toCraft - grid.getStorageService().getCachedInventory().get(whatToCraft));
        if (toCraft <= 0) return;
        var player = getPlayer();
        // The autoStart flag is not used on the server in this stub, so the job is never submitted
        // on its own; in AE2 the confirm menu is told to start the job as soon as its plan is
        // ready.
        if (MenuOpener.open(CraftConfirmMenu.TYPE, player, getLocator()) && player.containerMenu instanceof CraftConfirmMenu confirm) {
            confirm.planJob(whatToCraft, toCraft, CalculationStrategy.REPORT_MISSING_ITEMS);
        }
    }
}
