// Stand-in for AE2's CraftAmountScreen: the amount to craft (a plain text field) and Next, which confirms it on the craft-amount menu.
package appeng.client.gui.me.crafting;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.ConfirmableTextField;
import appeng.menu.me.crafting.CraftAmountMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CraftAmountScreen extends AEBaseScreen<CraftAmountMenu> {
    private final Button next;
    private final ConfirmableTextField amountToCraft;
    private boolean initialAmountShown;

    public CraftAmountScreen(CraftAmountMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
        next = widgets.addButton("next", Component.literal("Next"), this::confirm);
        amountToCraft = widgets.add("amountToCraft", new ConfirmableTextField(style, Minecraft.getInstance().font, 0, 0, 0, 0));
        amountToCraft.setValue("1");
        amountToCraft.setOnConfirm(this::confirm);
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        if (!initialAmountShown && menu.getWhatToCraft() != null) {
            amountToCraft.setValue(Integer.toString(menu.getInitialAmount()));
            initialAmountShown = true;
        }
        next.active = amount() > 0;
    }

    /** The typed amount; 0 when the text is no positive int. */
    private int amount() {
        try {
            // Only a plain integer is read here, so text such as 2*64 gives 0, whereas AE2's
            // amount entry evaluates such math expressions.
            return Math.max(0, Integer.parseInt(amountToCraft.getValue().trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void confirm() {
        int amount = amount();
        if (amount > 0) menu.confirm(amount, false, hasShiftDown());
    }
}
