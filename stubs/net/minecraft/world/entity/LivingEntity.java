// Stand-in for Minecraft's LivingEntity: health and held items.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;

    protected LivingEntity(Level level) {
        super(level);
        blocksBuilding = true;
    }

    public float getHealth() { return health; }
    /**
     * Clamps only at 0; Minecraft also caps health at the max-health attribute.
     */
    public void setHealth(float health) { this.health = Math.max(0, health); }
    public void kill() { setHealth(0); }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0;
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public abstract ItemStack getItemInHand(InteractionHand hand);

    public abstract void setItemInHand(InteractionHand hand, ItemStack stack);

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    /**
     * Does nothing here; Minecraft sends the break effect.
     */
    public void onEquippedItemBroken(net.minecraft.world.item.Item item, EquipmentSlot slot) {
    }
}
