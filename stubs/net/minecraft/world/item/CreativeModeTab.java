// Stand-in for Minecraft's CreativeModeTab: a shell named by registry key (contents come from BuildCreativeModeTabContentsEvent).
package net.minecraft.world.item;

public class CreativeModeTab {
}
