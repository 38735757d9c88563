// Stand-in for Minecraft's HolderLookup: only the Provider shell that save/load methods pass along.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
