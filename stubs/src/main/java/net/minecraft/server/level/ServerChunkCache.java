// Stand-in for Minecraft's ServerChunkCache: tickets kept until removed, and chunk futures that complete as the server loads chunks tick by tick.
package net.minecraft.server.level;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ServerChunkCache {
    private static final int LOADS_PER_TICK = 16;

    public record Ticket(TicketType type, ChunkPos pos, int radius) {}

    private final List<Ticket> tickets = new CopyOnWriteArrayList<>();
    private final Map<ChunkPos, ChunkAccess> loaded = new HashMap<>();
    private final Map<ChunkPos, CompletableFuture<ChunkResult<ChunkAccess>>> loading = new LinkedHashMap<>();

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        // Timeout and persist are ignored here, so every ticket stays until removed; in Minecraft
        // a ticket with a timeout expires.
        tickets.add(new Ticket(type, pos, radius));
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.remove(new Ticket(type, pos, radius));
    }

    public List<Ticket> getTickets() {
        return Collections.unmodifiableList(tickets);
    }

    /** Completes once the chunk is loaded; without create, a chunk not loaded yet gives an empty result. */
    public CompletableFuture<ChunkResult<ChunkAccess>> getChunkFuture(int x, int z, ChunkStatus status, boolean create) {
        ChunkPos pos = new ChunkPos(x, z);
        ChunkAccess chunk = loaded.get(pos);
        if (chunk != null || !create) return CompletableFuture.completedFuture(new ChunkResult<>(chunk));
        return loading.computeIfAbsent(pos, p -> new CompletableFuture<>());
    }

    /** Loads up to LOADS_PER_TICK waiting chunks and completes their futures; the server calls it each tick. */
    public void tick() {
        Iterator<Map.Entry<ChunkPos, CompletableFuture<ChunkResult<ChunkAccess>>>> it = loading.entrySet().iterator();
        for (int n = 0; n < LOADS_PER_TICK && it.hasNext(); n++) {
            Map.Entry<ChunkPos, CompletableFuture<ChunkResult<ChunkAccess>>> entry = it.next();
            it.remove();
            ChunkAccess chunk = new ChunkAccess(entry.getKey());
            loaded.put(entry.getKey(), chunk);
            entry.getValue().complete(new ChunkResult<>(chunk));
        }
    }
}
