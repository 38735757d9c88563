// Stand-in for AE2's Scrollbar: only its handle styles.
package appeng.client.gui.widgets;

import net.minecraft.resources.ResourceLocation;

public class Scrollbar {
    public static final Style BIG = new Style(12, 15, ResourceLocation.fromNamespaceAndPath("ae2", "big_scroller"),
            ResourceLocation.fromNamespaceAndPath("ae2", "big_scroller_disabled"));

    public record Style(int handleWidth, int handleHeight, ResourceLocation enabledSprite, ResourceLocation disabledSprite) {
    }
}
