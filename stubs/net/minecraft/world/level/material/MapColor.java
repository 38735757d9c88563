// Stand-in for Minecraft's MapColor: a shell with the colours used.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0), STONE = new MapColor(0x707070), FIRE = new MapColor(0xFF0000);
    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
