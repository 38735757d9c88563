// Stand-in for AE2's network storage: an unbounded in-memory key counter.
package appeng.me.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import net.minecraft.network.chat.Component;

public class NetworkStorage implements MEStorage {
    private final KeyCounter stored = new KeyCounter();

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (amount <= 0) return 0;
        // Any positive amount is accepted in full with no storage cells, unlike AE2, which routes
        // inserts to the grid's mounted storage.
        if (mode == Actionable.MODULATE) stored.add(what, amount);
        return amount;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long taken = Math.min(amount, stored.get(what));
        if (taken <= 0) return 0;
        if (mode == Actionable.MODULATE) {
            stored.remove(what, taken);
            stored.removeZeros();
        }
        return taken;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        out.addAll(stored);
    }

    public void absorb(NetworkStorage other) {
        stored.addAll(other.stored);
        other.stored.clear();
    }

    @Override
    public Component getDescription() {
        return Component.literal("ME Network");
    }
}
