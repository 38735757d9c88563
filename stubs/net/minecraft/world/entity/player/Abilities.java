// Stand-in for Minecraft's Abilities: what the game mode lets a player do.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}
