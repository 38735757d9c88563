// Stand-in for EMI's EmiStack: an item or fluid with an amount, equal by what it holds.
package dev.emi.emi.api.stack;

import java.util.Objects;
import net.minecraft.world.item.ItemStack;

public class EmiStack implements EmiIngredient {
    public static final EmiStack EMPTY = new EmiStack(null, 0);
    private final Object key;
    private final long amount;

    protected EmiStack(Object key, long amount) {
        this.key = key;
        this.amount = amount;
    }

    public static EmiStack of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new EmiStack(stack.getItem(), stack.getCount());
    }

    public Object getKey() {
        return key;
    }

    public long getAmount() {
        return amount;
    }

    @Override
    public boolean isEmpty() {
        return key == null || amount <= 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equal by item or fluid alone here; EMI also compares component data.
        return o instanceof EmiStack other && Objects.equals(key, other.key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }
}
