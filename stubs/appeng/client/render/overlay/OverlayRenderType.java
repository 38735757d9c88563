// Stand-in for AE2's OverlayRenderType: the highlight line layers.
package appeng.client.render.overlay;

import net.minecraft.client.renderer.RenderType;

public class OverlayRenderType {
    private static final RenderType LINE = new RenderType("ae2_block_hilight_line");
    private static final RenderType LINE_OCCLUDED = new RenderType("ae2_block_hilight_line_occluded");

    public static RenderType getBlockHilightLine() {
        return LINE;
    }

    public static RenderType getBlockHilightLineOccluded() {
        return LINE_OCCLUDED;
    }
}
