// Stand-in for Minecraft's GameMasterBlock: marks operator-only blocks.
package net.minecraft.world.level.block;

public interface GameMasterBlock {
}
