// Stand-in for Minecraft's MinecraftServer: its levels and player list, ticked together.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final List<ServerLevel> levels = new ArrayList<>();
    private int tickCount;
    private final java.util.Map<String, net.minecraft.nbt.CompoundTag> dataFolder;

    public MinecraftServer() { this(new java.util.HashMap<>()); }
    /** A server over the overworld data files (name to contents) that an earlier server saved. */
    public MinecraftServer(java.util.Map<String, net.minecraft.nbt.CompoundTag> dataFolder) { this.dataFolder = dataFolder; }
    public java.util.Map<String, net.minecraft.nbt.CompoundTag> dataFolder() { return dataFolder; }

    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean forced) {
        // Only each level's saved data is written here, and all three flags are ignored;
        // Minecraft's server also saves players and chunks.
        levels.forEach(level -> level.getDataStorage().save());
        return true;
    }

    public PlayerList getPlayerList() { return playerList; }
    public Iterable<ServerLevel> getAllLevels() { return levels; }
    public ServerLevel overworld() { return levels.get(0); }
    /**
     * This is empty, unlike Minecraft's server, which holds all of its loaded registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public int getTickCount() { return tickCount; }
    public boolean isSameThread() { return true; }

    public void addLevel(ServerLevel level) {
        levels.add(level);
    }

    public void tickServer() {
        tickCount++;
        List.copyOf(levels).forEach(ServerLevel::tick);
    }
}
