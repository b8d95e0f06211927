package com.cysalin.joinqueue.server;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

/**
 * Represents a single player waiting in the queue.
 */
public class QueueEntry {

    /**
     * The listener and sender are held so the manager can later send payloads and finish this
     * player's task.
     */
    public final ServerConfigurationPacketListenerImpl listener;
    public final Consumer<CustomPacketPayload> sender;
    public final String playerName;
    public final boolean isVip;

    /** Last position / total sent to the client; -1 until first sent. */
    public volatile int lastSentPosition = -1;
    /**
     * Together with lastSentPosition, this lets the server skip updates that repeat what the
     * client already has.
     */
    public volatile int lastSentTotal    = -1;

    /** System time when this player was enqueued (ms). */
    public volatile long enqueueTimeMs = 0L;

    /** True while spawn-area chunks are being prepared for this player. */
    public volatile boolean isPreparing = false;

    /** System time when this player was released (ms). */
    public volatile long releaseTimeMs = 0L;

    /** Completes when the spawn-area chunks are loaded. Null until preparation starts. */
    public volatile CompletableFuture<Void> chunksFuture = null;

    /** Deadline for the preparation (System.currentTimeMillis()). */
    public volatile long preparationDeadlineMs = 0L;

    /** Set when this player was queued while the server was full. */
    public boolean queuedWhenFull = false;

    /**
     * Timing and preparation fields start at zero, false or null and are filled in later by the
     * manager.
     */
    public QueueEntry(ServerConfigurationPacketListenerImpl listener, Consumer<CustomPacketPayload> sender, String playerName, boolean isVip) {
        this.listener   = listener;
        this.sender     = sender;
        this.playerName = playerName;
        this.isVip      = isVip;
    }
}
