// Stand-in for AE2's GuiText: translation keys under gui.ae2.
package appeng.core.localization;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public enum GuiText {
    NumberGreaterThanMaxValue, NumberLessThanMinValue, NumberNonInteger, Set;

    public String getTranslationKey() {
        return "gui.ae2." + name();
    }

    public MutableComponent text(Object... args) {
        return Component.translatable(getTranslationKey(), args);
    }
}
