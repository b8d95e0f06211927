// Stand-in for Minecraft's ChunkResult: a chunk, or none when it could not be had.
package net.minecraft.server.level;

public record ChunkResult<T>(T value) {

    public T orElse(T other) {
        return value != null ? value : other;
    }
}
