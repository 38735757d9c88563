/*
 * Holds the state behind one giant TNT bomb: its three blast sizes, the players previewing it, the
 * configuring player, the acting player, and the fuse and blast cursor. Once the block is primed,
 * the server tick counts the fuse down while the acting player is online, alive, not spectating
 * and in this level. It then calls GiantTntBlast.clear each tick, carrying a cursor between calls
 * until clear returns a negative value and the block unprimes. Sizes and previewers are sent to
 * clients through the update tag. The fuse, actor and cursor are only saved.
 */
package com.valdedex.tnt;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class GiantTntBlockEntity extends BlockEntity {
    /**
     * 80 ticks is four seconds at the standard 20 ticks per second; it also caps the fuse value
     * read from saved data.
     */
    private static final int FUSE_TICKS = 80;

    private int sizeX = 16;
    private int sizeY = 16;
    private int sizeZ = 16;
    /**
     * UUIDs of players with the preview turned on; the set is part of the data sent to clients.
     */
    private final Set<UUID> previewPlayers = new CopyOnWriteArraySet<>();
    private @Nullable UUID configurator;
    private @Nullable UUID actor;
    /**
     * -1 means unlit; a lit fuse counts down to 0 and stays there while the blast runs.
     */
    private int fuse = -1;
    /**
     * Position handed back by GiantTntBlast.clear so each tick resumes where the previous one
     * stopped.
     */
    private int cursor;

    GiantTntBlockEntity(BlockPos pos, BlockState state) {
        super(GiantTnt.BLOCK_ENTITY.get(), pos, state);
    }

    public int sizeX() {
        return sizeX;
    }

    public int sizeY() {
        return sizeY;
    }

    public int sizeZ() {
        return sizeZ;
    }

    public boolean isPreviewing(UUID player) {
        return previewPlayers.contains(player);
    }

    void setPreview(UUID player, boolean enabled) {
        // add and remove report whether the set changed, so saving and the client sync happen only
        // on a real change.
        if (enabled ? previewPlayers.add(player) : previewPlayers.remove(player)) {
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Nullable UUID configurator() {
        return configurator;
    }

    public boolean isPrimed() {
        return getBlockState().getValue(GiantTntBlock.PRIMED);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel server) {
            // A one-tick scheduled block tick runs GiantTntBlock.tick after loading, which
            // reinstalls the parts and rechecks power.
            server.scheduleTick(worldPosition, getBlockState().getBlock(), 1);
        }
    }

    static void animateFuse(Level level, BlockPos pos, BlockState state, GiantTntBlockEntity bomb) {
        // Particles spawn only on even game ticks, halving the rate.
        if (level.getGameTime() % 2L != 0L) {
            return;
        }
        double x = pos.getX() + 0.5;
        // The emitter sits 2.05 blocks above the base block, centred on its column.
        double y = pos.getY() + 2.05;
        double z = pos.getZ() + 0.5;
        level.addParticle(ParticleTypes.SMOKE, x, y, z, 0.0, 0.035, 0.0);
        level.addParticle(ParticleTypes.SMALL_FLAME, x,
                y, z, (level.random.nextDouble() - 0.5) * 0.08, 0.045,
                (level.random.nextDouble() - 0.5) * 0.08);
    }

    void configure(int sizeX, int sizeY, int sizeZ, UUID configurator) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.configurator = configurator;
        setChanged();
        // Clients need a fresh copy of the sizes only while someone is previewing them.
        if (!previewPlayers.isEmpty()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    void lightFuse(UUID actor) {
        this.actor = actor;
        fuse = FUSE_TICKS;
        cursor = 0;
        setChanged();
    }

    static void tick(Level level, BlockPos pos, BlockState state, GiantTntBlockEntity bomb) {
        ServerLevel server = (ServerLevel) level;
        // A primed state without a configurator, an actor or a lit fuse is inconsistent, so the
        // block is unprimed.
        if (bomb.configurator == null || bomb.actor == null || bomb.fuse < 0) {
            level.setBlock(pos, state.setValue(GiantTntBlock.PRIMED, false), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            return;
        }
        ServerPlayer player = server.getServer().getPlayerList().getPlayer(bomb.actor);
        // The countdown pauses without resetting while the actor is offline, in another level,
        // dead or spectating, and resumes when they return.
        if (player == null || player.serverLevel() != server || !player.isAlive() || player.isSpectator()) {
            return;
        }

        if (bomb.fuse > 0) {
            bomb.fuse--;
        }
        // A fuse of 1 drops to 0 and the first clear runs in that same tick, so the blast starts
        // on the 80th counted tick.
        if (bomb.fuse == 0) {
            int next = GiantTntBlast.mayBreak(server, pos, state, player) && !bomb.isRemoved()
                    ? GiantTntBlast.clear(server, pos, bomb, bomb.cursor, player)
                    : -1;
            // A negative result means the blast finished or was refused, so the state resets and
            // the block unprimes unless clear removed the block entity.
            if (next < 0 && !bomb.isRemoved()) {
                bomb.actor = null;
                bomb.fuse = -1;
                bomb.cursor = 0;
                level.setBlock(pos, bomb.getBlockState().setValue(GiantTntBlock.PRIMED, false),
                        Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            } else if (next >= 0) {
                bomb.cursor = next;
            }
        }
        if (!bomb.isRemoved()) {
            bomb.setChanged();
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        writePreviewData(tag);
        if (configurator != null) {
            tag.putUUID("Configurator", configurator);
        }
        if (actor != null) {
            tag.putUUID("Actor", actor);
        }
        tag.putInt("Fuse", fuse);
        tag.putInt("Cursor", cursor);
    }

    private void writePreviewData(CompoundTag tag) {
        tag.putInt("SizeX", sizeX);
        tag.putInt("SizeY", sizeY);
        tag.putInt("SizeZ", sizeZ);
        if (!previewPlayers.isEmpty()) {
            ListTag viewers = new ListTag();
            for (UUID player : previewPlayers) {
                viewers.add(NbtUtils.createUUID(player));
            }
            tag.put("PreviewPlayers", viewers);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only sizes and previewers are synced; the configurator, actor, fuse and cursor stay on
        // the server.
        CompoundTag tag = new CompoundTag();
        writePreviewData(tag);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0 and is clamped up to MIN_SIZE, 16.
        sizeX = clampSize(tag.getInt("SizeX"));
        sizeY = clampSize(tag.getInt("SizeY"));
        sizeZ = clampSize(tag.getInt("SizeZ"));
        previewPlayers.clear();
        ListTag viewers = tag.getList("PreviewPlayers", Tag.TAG_INT_ARRAY);
        for (int i = 0; i < viewers.size(); i++) {
            // Only entries of four ints, the NBT shape of a UUID, are accepted.
            if (viewers.getIntArray(i).length == 4) {
                previewPlayers.add(NbtUtils.loadUUID(viewers.get(i)));
            }
        }
        // On the client, the block update makes the renderer redraw with the new preview data.
        if (level != null && level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
        configurator = tag.hasUUID("Configurator") ? tag.getUUID("Configurator") : null;
        actor = tag.hasUUID("Actor") ? tag.getUUID("Actor") : null;
        // A missing Fuse key means unlit; values outside -1 to FUSE_TICKS are clamped.
        fuse = tag.contains("Fuse") ? Mth.clamp(tag.getInt("Fuse"), -1, FUSE_TICKS) : -1;
        cursor = Math.max(0, tag.getInt("Cursor"));
    }

    private static int clampSize(int size) {
        return Mth.clamp(size, GiantTntMenu.MIN_SIZE, GiantTntMenu.MAX_SIZE);
    }
}
