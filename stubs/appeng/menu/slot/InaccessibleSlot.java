// Stand-in for AE2's InaccessibleSlot: shows a stack the player cannot take or change.
package appeng.menu.slot;

import appeng.api.inventories.InternalInventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InaccessibleSlot extends AppEngSlot {
    public InaccessibleSlot(InternalInventory inv, int invSlot) {
        super(inv, invSlot);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public boolean mayPickup(Player player) {
        return false;
    }
}
