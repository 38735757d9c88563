// Stand-in for Minecraft's ClientLevel: a client-side view that shows the server level's blocks, block entities, time and border at once.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;

/**
 * Every read here goes straight to the live server level, unlike Minecraft, where the client keeps
 * packet-fed copies.
 */
public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(true, server.getMinBuildHeight(), server.getHeight());
        this.server = server;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return server.getBlockEntity(pos);
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public WorldBorder getWorldBorder() {
        return server.getWorldBorder();
    }

    @Override
    public List<? extends Player> players() {
        return server.players();
    }
}
