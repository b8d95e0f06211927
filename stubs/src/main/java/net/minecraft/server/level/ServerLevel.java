// Stand-in for Minecraft's ServerLevel: the overworld's spawn point and its chunk cache.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

public class ServerLevel {
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private volatile BlockPos spawn = new BlockPos(0, 64, 0);

    public BlockPos getSharedSpawnPos() {
        return spawn;
    }

    public void setDefaultSpawnPos(BlockPos pos) {
        spawn = pos;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }
}
