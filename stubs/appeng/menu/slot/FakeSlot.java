// Stand-in for AE2's FakeSlot: a config slot that holds a copy of what is put in it.
package appeng.menu.slot;

import appeng.api.inventories.InternalInventory;
import net.minecraft.world.entity.player.Player;

public class FakeSlot extends AppEngSlot {
    public FakeSlot(InternalInventory inv, int invSlot) {
        super(inv, invSlot);
    }

    @Override
    public boolean mayPickup(Player player) {
        return false;
    }
}
