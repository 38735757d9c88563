package com.valdedex.mixin;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Slot.y is final in vanilla; @Mutable lets screens move a slot after AE2 has placed it.
 */
@Mixin(value = Slot.class, remap = false)
public interface SlotPositionAccessor {

    @Mutable
    @Accessor("y")
    void valdedex$setSlotY(int y);

}
