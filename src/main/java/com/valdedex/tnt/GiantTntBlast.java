package com.valdedex.tnt;

import java.util.ArrayList;
import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GameMasterBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * The detonation: clears the bomb's blast box in budgeted passes, without drops.
 */
final class GiantTntBlast {
    /** Most positions scanned in one pass. */
    private static final int SCAN_BUDGET = 1 << 15;
    /** Most candidates collected for permission checks in one pass. */
    private static final int PERMISSION_CHECK_BUDGET = 1 << 12;
    /**
     * The level whose drops are cancelled on this thread; set only around the setBlock call.
     */
    private static final ThreadLocal<ServerLevel> CLEARING = new ThreadLocal<>();
    /** Update neighbors and clients, but suppress drops. */
    private static final int BREAK_FLAGS = Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS;

    private GiantTntBlast() {
    }

    /** What a detonation looks and sounds like. */
    private static void playEffect(ServerLevel level, BlockPos center) {
        level.playSound(null, center, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4.0F, 0.7F);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                center.getX() + 0.5, center.getY() + 1.0, center.getZ() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);
    }

    /**
     * Asks every layer of protection whether {@code player} may break {@code state}.
     * The NeoForge BreakEvent is posted last, after the cheaper checks.
     */
    static boolean mayBreak(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer player) {
        if (player.serverLevel() != level
                || !player.isAlive()
                || player.isSpectator()
                || !level.mayInteract(player, pos)
                || player.blockActionRestricted(level, pos, player.gameMode.getGameModeForPlayer())
                || state.getBlock() instanceof GameMasterBlock && !player.canUseGameMasterBlocks()) {
            return false;
        }
        // Posted last because listeners may do costly work. A cancel means no permission.
        return !NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(
                level, pos.immutable(), state, player)).isCanceled();
    }

    /**
     * Clears as much of the blast as one pass allows. The explosion events are fired before any
     * removal, and the bomb itself is removed in the last pass.
     *
     * @return the cursor to resume later, or {@code -1} when the blast ended (finished or not allowed).
     */
    static int clear(ServerLevel level, BlockPos center, GiantTntBlockEntity bomb, int cursor, ServerPlayer actor) {
        int sizeX = bomb.sizeX();
        int sizeY = bomb.sizeY();
        int sizeZ = bomb.sizeZ();
        double x = center.getX() + 0.5;
        double y = center.getY() + 0.5;
        double z = center.getZ() + 0.5;
        // Half the largest dimension, e.g. 9x5x7 gives 4.5.
        float radius = Math.max(sizeX, Math.max(sizeY, sizeZ)) / 2.0F;
        // Used only as the explosion's source here, so listeners see the actor behind it. It is
        // never added to the level.
        var source = new PrimedTnt(level, x, y, z, actor);
        var explosion = new Explosion(level, source, x, y, z, radius, false,
                Explosion.BlockInteraction.DESTROY);
        // Stop when the explosion was cancelled or the bomb is gone.
        if (EventHooks.onExplosionStart(level, explosion) || bomb.isRemoved()) {
            return -1;
        }
        if (cursor == 0) {
            // Only the first pass plays the effect.
            playEffect(level, center);
        }
        var bounds = GiantTnt.blastBounds(level, center, sizeX, sizeY, sizeZ);
        int minX = bounds.minX();
        int minY = bounds.minY();
        int minZ = bounds.minZ();
        int spanY = bounds.getYSpan();
        // The cursor is a flat index: y = cursor % spanY, column = cursor / spanY, x = column %
        // sizeX, z = column / sizeX. With spanY 4 and sizeX 3, cursor 13 maps to offsets x 0, y 1,
        // z 1.
        int total = sizeX * spanY * sizeZ;
        // The Math.max keeps limit at least cursor if the cursor already passed total. The
        // candidate cap below can end the pass earlier still.
        int limit = cursor + Math.min(SCAN_BUDGET, Math.max(0, total - cursor));
        var candidates = new ArrayList<BlockPos>();
        int previousColumn = -1;
        LevelChunk chunk = null;
        var scratch = new BlockPos.MutableBlockPos();
        while (cursor < limit && candidates.size() < PERMISSION_CHECK_BUDGET) {
            // Y varies fastest, so each column needs one chunk lookup.
            int column = cursor / spanY;
            scratch.set(minX + column % sizeX, minY + cursor % spanY, minZ + column / sizeX);
            if (column != previousColumn) {
                previousColumn = column;
                // Positions outside the world border or in unloaded chunks are skipped, not
                // loaded, and the cursor still moves past them.
                chunk = level.getWorldBorder().isWithinBounds(scratch)
                        ? level.getChunkSource().getChunkNow(scratch.getX() >> 4, scratch.getZ() >> 4) : null;
            }
            // The center is never scanned. It is added only once the scan has finished, so the
            // bomb and its block entity survive until the last pass.
            if (chunk != null && !scratch.equals(center)) {
                BlockState state = chunk.getBlockState(scratch);
                // Air, part blocks and unbreakable blocks (negative destroy speed) never become
                // candidates.
                if (!state.isAir()
                        && !state.is(GiantTnt.PART.get())
                        && state.getDestroySpeed(level, scratch) >= 0.0F) {
                    // Copied, since scratch is reused for the next position.
                    candidates.add(scratch.immutable());
                }
            }
            cursor++;
        }
        var finished = cursor >= total;
        if (finished) {
            candidates.add(center);
        }
        // Let explosion listeners filter the candidates before anything is removed.
        if (!candidates.isEmpty()) {
            explosion.clearToBlow();
            explosion.getToBlow().addAll(candidates);
            // Listeners may remove positions from getToBlow. The entity list is empty, so no
            // entities are handed to them.
            EventHooks.onExplosionDetonate(level, explosion, new ArrayList<>(), radius * 2.0);
            // Use a set, not List.contains, so a few thousand surviving candidates stay linear.
            var allowed = new HashSet<BlockPos>(explosion.getToBlow());
            for (BlockPos pos : candidates) {
                // Anything that removes the bomb mid-pass ends the blast at once.
                if (bomb.isRemoved()) {
                    return -1;
                }
                // Checked again because the center skipped the scan's border check.
                if (!allowed.contains(pos) || !level.getWorldBorder().isWithinBounds(pos)) {
                    continue;
                }
                // The chunk may have unloaded since the scan.
                chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
                if (chunk == null) {
                    continue;
                }
                BlockState state = chunk.getBlockState(pos);
                // Another actor may have changed it after the scan.
                if (state.isAir() || state.getDestroySpeed(level, pos) < 0.0F
                        || !mayBreak(level, pos, state, actor) || bomb.isRemoved()
                        || chunk.getBlockState(pos) != state) {
                    continue;
                }
                removeWithoutDrops(level, pos);
            }
        }
        return finished ? -1 : cursor;
    }

    /** Sets the block to air while drops spawned in this level are suppressed. */
    private static void removeWithoutDrops(ServerLevel level, BlockPos pos) {
        // The outer value is restored afterwards, so a nested clear set off by setBlock does not
        // drop the outer level's suppression.
        var previous = CLEARING.get();
        CLEARING.set(level);
        try {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), BREAK_FLAGS);
        } finally {
            if (previous == null) {
                CLEARING.remove();
            } else {
                CLEARING.set(previous);
            }
        }
    }

    /** Cancels item and experience entities spawned while a block is being cleared. */
    static void suppressDrop(EntityJoinLevelEvent event) {
        // Entities loaded from disk are left alone. Only fresh item and orb spawns in the level
        // being cleared are cancelled.
        if (!event.loadedFromDisk()
                && (event.getEntity() instanceof ItemEntity || event.getEntity() instanceof ExperienceOrb)
                && event.getLevel() == CLEARING.get()) {
            event.setCanceled(true);
        }
    }
}
