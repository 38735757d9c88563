// Stand-in for Minecraft's SoundEvents: the sounds the mod names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    public static final SoundEvent TNT_PRIMED = new SoundEvent("entity.tnt.primed");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(new SoundEvent("entity.generic.explode"));
    public static final SoundEvent UI_BUTTON_CLICK_EVENT = new SoundEvent("ui.button.click");

    private SoundEvents() {
    }
}
