// Stand-in for Minecraft's ChunkStatus: the generation stage asked for; the stand-in has only FULL.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();

    private ChunkStatus() {}
}
