// Stand-in for Minecraft's ServerChunkCache: looks up chunks that are already loaded, never loading one.
package net.minecraft.server.level;

import java.util.Map;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final Map<Long, LevelChunk> chunks;

    ServerChunkCache(Map<Long, LevelChunk> chunks) {
        this.chunks = chunks;
    }

    public LevelChunk getChunkNow(int x, int z) {
        return chunks.get(((long) x << 32) | (z & 0xFFFFFFFFL));
    }
}
