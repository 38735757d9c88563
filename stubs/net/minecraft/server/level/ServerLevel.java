// Stand-in for Minecraft's ServerLevel: a server world (build height -64..320) that ticks scheduled block ticks, block entity tickers and entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(chunks);

    public ServerLevel() {
        this(new MinecraftServer());
    }

    /** A further level (dimension) of the same server. */
    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
        server.addLevel(this);
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public List<ServerPlayer> players() { return players; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    private net.minecraft.world.level.storage.DimensionDataStorage dataStorage;

    public net.minecraft.world.level.storage.DimensionDataStorage getDataStorage() {
        if (dataStorage == null) dataStorage = new net.minecraft.world.level.storage.DimensionDataStorage(
                server.overworld() == this ? server.dataFolder() : new java.util.HashMap<>(), registryAccess());
        return dataStorage;
    }

    @Override
    public boolean mayInteract(Player player, BlockPos pos) {
        // Only the world border is checked; Minecraft's server level also refuses positions under
        // spawn protection.
        return getWorldBorder().isWithinBounds(pos);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // Nothing is sent and 0 is returned, where Minecraft sends the particles to nearby players
        // and returns how many players it reached.
        return 0;
    }

    public void addNewPlayer(ServerPlayer player) {
        if (!NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this, false)).isCanceled()) players.add(player);
    }

    public void removePlayerImmediately(ServerPlayer player) {
        players.remove(player);
    }

    @SuppressWarnings("unchecked")
    public void tick() {
        gameTime++;
        // Due ticks run in order of due time only, without the priority ordering that Minecraft's
        // tick scheduler applies.
        List<ScheduledTick> due = scheduledTicks.stream().filter(t -> t.due() <= gameTime)
                .sorted(Comparator.comparingLong(ScheduledTick::due)).toList();
        scheduledTicks.removeAll(due);
        for (ScheduledTick t : due) {
            BlockState state = getBlockState(t.pos());
            if (state.is(t.block())) state.tick(this, t.pos(), random);
        }
        List<BlockEntity> blockEntities = new ArrayList<>();
        for (LevelChunk chunk : List.copyOf(chunks.values())) blockEntities.addAll(chunk.getBlockEntities().values());
        for (BlockEntity be : blockEntities) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock block) {
                BlockEntityTicker<BlockEntity> ticker = block.getTicker(this, state, (BlockEntityType<BlockEntity>) be.getType());
                if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
            }
        }
        for (Entity e : List.copyOf(entities)) e.tick();
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Post(this));
    }
}
