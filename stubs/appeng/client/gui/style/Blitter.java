// Stand-in for AE2's Blitter: a source rectangle of a texture drawn at a destination.
package appeng.client.gui.style;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class Blitter {
    private final ResourceLocation texture;
    private final int referenceWidth;
    private final int referenceHeight;
    private int srcX, srcY, srcWidth, srcHeight;
    private int destX, destY, destWidth = -1, destHeight = -1;

    private Blitter(ResourceLocation texture, int referenceWidth, int referenceHeight) {
        this.texture = texture;
        this.referenceWidth = referenceWidth;
        this.referenceHeight = referenceHeight;
        this.srcWidth = referenceWidth;
        this.srcHeight = referenceHeight;
    }

    public static Blitter texture(String file) {
        return texture(file, 256, 256);
    }

    public static Blitter texture(String file, int width, int height) {
        return new Blitter(ResourceLocation.fromNamespaceAndPath("ae2", "textures/" + file), width, height);
    }

    public Blitter copy() {
        var copy = new Blitter(texture, referenceWidth, referenceHeight);
        copy.src(srcX, srcY, srcWidth, srcHeight);
        copy.destX = destX;
        copy.destY = destY;
        copy.destWidth = destWidth;
        copy.destHeight = destHeight;
        return copy;
    }

    public int getSrcWidth() { return srcWidth; }
    public int getSrcHeight() { return srcHeight; }

    public Blitter src(int x, int y, int width, int height) {
        srcX = x;
        srcY = y;
        srcWidth = width;
        srcHeight = height;
        return this;
    }

    public Blitter dest(int x, int y) {
        destX = x;
        destY = y;
        return this;
    }

    public Blitter dest(int x, int y, int width, int height) {
        dest(x, y);
        destWidth = width;
        destHeight = height;
        return this;
    }

    public void blit(GuiGraphics graphics) {
        graphics.blit(texture, destX, destY, destWidth < 0 ? srcWidth : destWidth, destHeight < 0 ? srcHeight : destHeight,
                srcX, srcY, srcWidth, srcHeight, referenceWidth, referenceHeight);
    }
}
