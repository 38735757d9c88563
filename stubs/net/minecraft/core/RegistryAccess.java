// Stand-in for Minecraft's RegistryAccess: a shell handed to buffers and save/load calls.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
