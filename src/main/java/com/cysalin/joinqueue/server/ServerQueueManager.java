/*
 * Holds joining players in the login configuration phase and lets them through one at a time from
 * a shared deque. enqueuePlayer either releases a player at once or adds a QueueEntry, with VIPs
 * at the front. Each server tick, onServerTick samples TPS, ends the restart window and drops
 * disconnected entries. It also finishes the head entry's preparation and, when not paused and TPS
 * allows, promotes the next head. Promotion marks the head as preparing and preloads chunks around
 * the overworld spawn. All state is static, and QUEUE_SIZE must be adjusted on every add or remove
 * so it tracks the deque.
 */
package com.cysalin.joinqueue.server;

import com.cysalin.joinqueue.QueueConfig;
import com.cysalin.joinqueue.network.QueueDonePayload;
import com.cysalin.joinqueue.network.QueuePausedPayload;
import com.cysalin.joinqueue.network.QueuePositionPayload;
import com.cysalin.joinqueue.network.QueueStatusPayload;
import com.cysalin.joinqueue.util.ArclightSafetyUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Join queue manager.
 *
 * Players are held in the configuration phase while the queue is active
 * (restart window, low TPS, a minimum queue time, or the player count at the
 * activation threshold) and are released one at a time after the spawn chunks
 * around the overworld spawn have been preloaded. VIPs go to the front of the queue.
 */
@EventBusSubscriber(modid = "joinqueue")
public class ServerQueueManager {

    // TPS sampling: 40 samples ≈ 2 seconds of history at 20 TPS
    private static final int    TPS_SAMPLES            = 40;
    /**
     * Also gates promotion in onServerTick, so a low TPS both activates the queue for new joins
     * and stops releases until TPS rises again.
     */
    private static final double TPS_RELEASE_MIN        = 8.0; // TPS must recover to this before releasing the next player
    /**
     * Not read anywhere in this class; isQueueActive compares against TPS_RELEASE_MIN instead.
     */
    private static final double TPS_ACTIVATE_THRESHOLD = 8.0;

    /**
     * Caps how far nextJoinTargetTime may lag behind now, so a long stall cannot build up a
     * backlog of back-to-back promotions.
     */
    private static final long   MAX_CATCHUP_MS        = 5000L;
    /**
     * Measured from releaseTimeMs; cleanUpDisconnected disconnects an entry whose release is older
     * than this while it is still in the queue.
     */
    private static final long   RELEASE_HANDSHAKE_TIMEOUT_MS = 15000L;
    /**
     * Sent instead of the normal queue message when a non-VIP queues while the player count is at
     * or above the maximum.
     */
    private static final String SERVER_FULL_MSG       = "§cThe server is full!\nWait until a spot is free, or get VIP to skip the queue.";
    // ── TPS tracking ────────────────────────────────────────────────────────
    private static final long[] TICK_NANOS  = new long[TPS_SAMPLES];
    /**
     * nanoHead is the next ring slot to write, and nanoCount is how many slots hold samples (at
     * most TPS_SAMPLES); both are touched only from the tick and start handlers.
     */
    private static int     nanoHead   = 0;
    private static int     nanoCount  = 0;
    /**
     * Volatile because getCurrentTPS and isQueueActive may read it from outside the tick thread;
     * it starts at 20 so a fresh server does not look overloaded.
     */
    private static volatile double currentTPS = 20.0;

    // ── Queue ────────────────────────────────────────────────────────────────
    public static final ConcurrentLinkedDeque<QueueEntry> QUEUE = new ConcurrentLinkedDeque<>();
    /**
     * Counter kept in step with QUEUE so size checks avoid traversing the concurrent deque; every
     * addFirst, addLast, pollFirst and iterator remove is paired with a change here.
     */
    private static final AtomicInteger QUEUE_SIZE              = new AtomicInteger(0);
    /**
     * Zero means no release is scheduled; the tick handler then treats the next eligible tick as
     * due immediately.
     */
    private static long                nextJoinTargetTime      = 0;
    /**
     * Volatile so setPaused from a command thread is seen by the tick handler.
     */
    private static volatile boolean paused                  = false;

    // ── Restart window ───────────────────────────────────────────────────────
    private static long    serverStartMs = 0L;
    /**
     * Stays false until restartQueueDurationSeconds have passed since onServerStarted, and while
     * false the queue is always active.
     */
    private static boolean serverReady   = false;

    // ── Event handlers ───────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Resets all queue and TPS state so entries or samples from a previous server run in the
        // same process do not carry over.
        serverStartMs = System.currentTimeMillis();
        serverReady   = false;
        nextJoinTargetTime = 0;
        nanoHead = 0; nanoCount = 0; currentTPS = 20.0;
        paused = false; QUEUE.clear(); QUEUE_SIZE.set(0);
        System.out.println("[JoinQueue] Started. Arclight: " + ArclightSafetyUtil.isArclightPresent());
    }

    @SubscribeEvent
    public static void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        // Resetting the schedule only matters when players are waiting and promotion is allowed.
        if (!QueueConfig.masterSwitch || paused || QUEUE_SIZE.get() == 0) return;
        // Setting zero makes the next tick set the target to now, so a free slot is offered to the
        // head without waiting out the interval.
        nextJoinTargetTime = 0;
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static boolean isConnected(ServerConfigurationPacketListenerImpl listener) {
        // An entry counts as connected exactly while its configuration listener still accepts
        // messages; everything else here relies on this check.
        return listener.isAcceptingMessages();
    }

    /**
     * The queue is active while the master switch is on and any of these hold:
     *  1. the restartQueueDurationSeconds window after a server start has not passed yet
     *  2. TPS is below the release minimum
     *  3. a minimum queue time is configured
     *  4. queueActivationThreshold is 0 (always active) or the player count has reached it
     */
    private static boolean isQueueActive(MinecraftServer server) {
        // The checks run in order, and the first match decides: a disabled queue beats everything,
        // then the restart window, then low TPS.
        if (!QueueConfig.masterSwitch) return false;
        if (!serverReady) return true;
        if (currentTPS < TPS_RELEASE_MIN) return true;
        // Any configured minimum wait keeps the queue active for everyone, whatever the player
        // count.
        if (QueueConfig.minQueueSeconds > 0) return true;
        int threshold = QueueConfig.queueActivationThreshold;
        if (threshold == 0) return true;
        // Example: with threshold 50, the queue activates at 50 online players; a null server
        // means inactive once the earlier checks passed.
        return server != null && server.getPlayerCount() >= threshold;
    }

    /**
     * Example: minQueueSeconds 30 and enqueued at time T means a non-VIP passes only when now is
     * at least T plus 30000 ms; VIPs always pass.
     */
    private static boolean hasWaitedMinimum(QueueEntry entry, long now) {
        if (entry.isVip) return true;
        int minSeconds = QueueConfig.minQueueSeconds;
        if (minSeconds <= 0) return true;
        // Multiplying by 1000L makes the product a long, so large second counts do not overflow int.
        return (now - entry.enqueueTimeMs) >= minSeconds * 1000L;
    }

    // ── Interval ─────────────────────────────────────────────────────────────

    private static long intervalMsFor(QueueEntry entry) {
        // VIPs use their own join spacing; one tick is 50 ms
        int ticks = entry.isVip ? QueueConfig.ticksBetweenJoinsVip : QueueConfig.ticksBetweenJoins;
        // Example: ticksBetweenJoins 40 gives 2000 ms between releases.
        return ticks * 50L;
    }

    // ── Pause API ────────────────────────────────────────────────────────────

    public static void setPaused(boolean value) {
        // Stored even when the queue is empty, so players who queue later get the paused message
        // from enqueuePlayer.
        paused = value;
        if (QUEUE_SIZE.get() == 0) return;
        QueuePausedPayload pkt = new QueuePausedPayload(paused, QueueConfig.queueMessage, QueueConfig.queuePausedMessage);
        for (QueueEntry entry : QUEUE) {
            // Entries already preparing are mid-release and do not receive queue status updates;
            // disconnected listeners are skipped.
            if (entry.isPreparing || !isConnected(entry.listener)) continue;
            // A send failure for one player is swallowed so the loop still reaches the rest.
            try { entry.sender.accept(pkt); } catch (Exception ignored) {}
        }
    }

    public static boolean isPaused() { return paused; }

    // ── Enqueue ──────────────────────────────────────────────────────────────

    public static void enqueuePlayer(ServerConfigurationPacketListenerImpl listener,
                                     Consumer<CustomPacketPayload> sender) {
        // Staff and VIP status are looked up by this profile name.
        String name = listener.getOwner().getName();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();

        // Bypass for staff or when the queue is currently inactive
        if (!QueueConfig.masterSwitch || QueueConfig.isStaff(name) || !isQueueActive(server)) {
            // Tells the client there is no queue before ending the configuration task.
            try { sender.accept(new QueueStatusPayload(false, 0, 0, "", false)); } catch (Exception ignored) {}
            // A throwaway entry is built only to reuse the release path; it is never added to
            // QUEUE or counted.
            finishAndRelease(new QueueEntry(listener, sender, name, false));
            return;
        }

        // Only players that isFastQueue reports get VIP treatment: front insertion, shorter
        // hold-back, own spacing and no minimum wait.
        boolean isVip = QueueConfig.isFastQueue(name);
        QueueEntry entry = new QueueEntry(listener, sender, name, isVip);
        entry.enqueueTimeMs = System.currentTimeMillis();

        // VIPs are never marked full, so initiateNextPlayer's slot check never holds them back.
        if (!isVip && server != null && server.getPlayerCount() >= server.getMaxPlayers()) {
            entry.queuedWhenFull = true;
        }

        // VIPs jump to the front of the line, everyone else joins at the back
        if (isVip) {
            QUEUE.addFirst(entry);
        } else {
            QUEUE.addLast(entry);
        }

        QUEUE_SIZE.incrementAndGet();
        // The first position sent is the new queue size; broadcastPositions later sends the
        // entry's real index if it differs.
        int pos = QUEUE_SIZE.get();
        entry.lastSentPosition = pos;
        entry.lastSentTotal    = pos;

        try {
            String baseMsg = entry.queuedWhenFull ? SERVER_FULL_MSG
                    : (paused ? QueueConfig.queuePausedMessage : QueueConfig.queueMessage);
            // Total equals position here, and a failed send is ignored because the entry is
            // already queued.
            sender.accept(new QueueStatusPayload(true, pos, pos, baseMsg, paused));
        } catch (Exception ignored) {}
    }

    // ── Tick ─────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Wall-clock ms is used for all queue timing, while TPS uses nanoTime separately.
        long now = System.currentTimeMillis();

        updateTPS();

        // Restart window expires after restartQueueDurationSeconds
        if (!serverReady) {
            // Example: 120 seconds gives a 120000 ms window from serverStartMs.
            long graceMs = QueueConfig.restartQueueDurationSeconds * 1000L;
            if (now - serverStartMs >= graceMs) serverReady = true;
        }

        // With nobody waiting, the schedule is cleared so the first newcomer is considered right
        // away.
        if (QUEUE_SIZE.get() == 0) {
            nextJoinTargetTime = 0;
            return;
        }

        // Dead entries are removed before preparation and promotion so a disconnected head cannot
        // block the queue.
        cleanUpDisconnected();
        handlePreparationPhase(now);

        // Hold promotions while paused or while TPS is critically low (server is overloaded)
        if (paused || currentTPS < TPS_RELEASE_MIN) {
            // Clearing the target restarts the schedule from the first tick that is allowed to
            // promote again.
            nextJoinTargetTime = 0;
        } else {
            // A cleared schedule starts at the current time, making a promotion attempt due on
            // this tick.
            if (nextJoinTargetTime == 0) nextJoinTargetTime = now;
            if (now >= nextJoinTargetTime) {
                if (initiateNextPlayer(now)) {
                    // Spacing depends on whether the promoted entry is a VIP
                    QueueEntry nextEntry = QUEUE.peekFirst();
                    // The promoted entry stays at the head while preparing, so this uses its own
                    // VIP flag; the 2000 ms fallback applies only if the head has gone.
                    long interval = (nextEntry != null) ? intervalMsFor(nextEntry) : 2000L;
                    nextJoinTargetTime += interval;
                    // Example: target T+2000 when now is T+9000 gets clamped to T+4000, so the
                    // target is never more than 5000 ms behind now.
                    if (nextJoinTargetTime < now - MAX_CATCHUP_MS) {
                        nextJoinTargetTime = now - MAX_CATCHUP_MS;
                    }
                } else {
                    // Conditions not met (min wait, server full) — re-check next tick
                    nextJoinTargetTime = now;
                }
            }
        }

        // Runs every tick the queue is non-empty, but only sends to entries whose position or
        // total changed.
        broadcastPositions();
    }

    // ── TPS ──────────────────────────────────────────────────────────────────

    private static void updateTPS() {
        long now = System.nanoTime();
        // The write slot holds the oldest sample once the ring is full, so it is overwritten
        // first.
        TICK_NANOS[nanoHead] = now;
        nanoHead = (nanoHead + 1) % TPS_SAMPLES;
        nanoCount = Math.min(nanoCount + 1, TPS_SAMPLES);
        // At least two timestamps are needed to measure one interval.
        if (nanoCount < 2) return;
        // Index of the oldest stored sample; e.g. nanoCount 3 and nanoHead 3 give slot 0, and a
        // full ring gives nanoHead itself.
        int tail = (nanoHead - nanoCount + TPS_SAMPLES) % TPS_SAMPLES;
        double elapsedSec = (now - TICK_NANOS[tail]) / 1e9;
        // The count of intervals over their span; e.g. 39 intervals over 3.9 s give 10 TPS, and
        // the result is capped at 20.
        currentTPS = Math.min(20.0, (nanoCount - 1) / elapsedSec);
    }

    // ── Promotion ────────────────────────────────────────────────────────────

    private static boolean initiateNextPlayer(long now) {
        QueueEntry next = QUEUE.peekFirst();
        // Only one entry prepares at a time, so a head that is already preparing blocks further
        // promotions.
        if (next == null || next.isPreparing) return false;

        if (!hasWaitedMinimum(next, now)) return false;

        // Overflow guard.
        // Only held for players who queued while the server was full —
        // these get released 1-for-1 as slots free up.
        // Players who queued when the server had room release immediately.
        if (next.queuedWhenFull && !next.isVip) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // Holds a player who joined while full until the online count is below the maximum
            // again.
            if (server != null && server.getPlayerCount() >= server.getMaxPlayers()) return false;
            // Clearing the flag means the check is not repeated for this entry.
            next.queuedWhenFull = false; // slot is free, let this one through
        }

        next.isPreparing        = true;
        next.releaseTimeMs      = 0L;
        // Example: holdBackMs 2000 gives VIPs 500 ms and others 2000 ms; holdBackMs 300 gives both
        // 300 ms.
        long holdMs = next.isVip ? Math.min(500L, QueueConfig.holdBackMs) : QueueConfig.holdBackMs;
        next.preparationDeadlineMs = now + holdMs;

        // When isArclightPresent reports true, no chunks are preloaded and the future is already
        // complete, so release waits only on the hold-back deadline.
        if (ArclightSafetyUtil.isArclightPresent()) {
            next.chunksFuture = CompletableFuture.completedFuture(null);
            System.out.println("[JoinQueue] Preparing '" + next.playerName + "'"
                    + (next.isVip ? " [VIP]" : "") + " (Arclight mode)");
        } else {
            ArclightSafetyUtil.safeRun("initiateNextPlayer", () -> {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server == null) return;
                ServerLevel world = server.overworld();
                ChunkPos center = new ChunkPos(world.getSharedSpawnPos());
                int r = QueueConfig.chunkPreloadRadius;
                ServerChunkCache chunkCache = world.getChunkSource();

                // Square of side 2r+1; e.g. r = 3 gives 49 chunks, each with a preload ticket of
                // radius 2.
                List<CompletableFuture<ChunkAccess>> futures = new ArrayList<>((2*r+1)*(2*r+1));
                for (int dx = -r; dx <= r; dx++)
                    for (int dz = -r; dz <= r; dz++) {
                        ChunkPos pos = new ChunkPos(center.x + dx, center.z + dz);
                        chunkCache.addTicketWithRadius(QueueTicketTypes.QUEUE_PRELOAD.get(), pos, 2);
                        futures.add(chunkCache
                                .getChunkFuture(pos.x, pos.z, ChunkStatus.FULL, true)
                                .thenApply(result -> result.orElse(null)));
                    }

                // Tickets are dropped on the server thread once every chunk has loaded
                next.chunksFuture = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                        .thenRun(() -> server.execute(() -> removePreloadTickets(chunkCache, center, r)));
                System.out.println("[JoinQueue] Preloading chunks for '" + next.playerName + "'"
                        + (next.isVip ? " [VIP]" : "") + " around " + center);
            });
            // If the block above did not assign the future, it is set to an already-completed one
            // so preparation still finishes.
            if (next.chunksFuture == null) next.chunksFuture = CompletableFuture.completedFuture(null);
        }
        return true;
    }

    // ── Preparation ──────────────────────────────────────────────────────────

    private static void handlePreparationPhase(long now) {
        QueueEntry next = QUEUE.peekFirst();
        // Only the head entry is prepared, and only after initiateNextPlayer has given it a chunks
        // future.
        if (next == null || !next.isPreparing || next.chunksFuture == null) return;

        boolean ready           = next.chunksFuture.isDone();
        boolean deadlineReached = now >= next.preparationDeadlineMs;
        // Example: promoted at T with holdBackMs 2000, a non-VIP can release at T+2000 once chunks
        // load, and is forced out at T+4000 if they have not.
        boolean safetyTimeout   = now >= next.preparationDeadlineMs + QueueConfig.holdBackMs;

        // hasWaitedMinimum is checked before release so the minimum wait runs its full duration
        // regardless of chunk loading speed
        if (!hasWaitedMinimum(next, now)) return;

        if ((ready && deadlineReached) || safetyTimeout) {
            // The head is removed and counted down before release, so broadcastPositions no longer
            // counts it.
            QUEUE.pollFirst();
            QUEUE_SIZE.decrementAndGet();
            finishAndRelease(next);
        }
    }

    private static void finishAndRelease(QueueEntry entry) {
        // A disconnected player is dropped without sending anything.
        if (entry.listener == null || !isConnected(entry.listener)) return;
        try {
            entry.releaseTimeMs = System.currentTimeMillis();
            entry.sender.accept(new QueueDonePayload());
            // Ending the queue's configuration task lets the connection move on; the client first
            // gets QueueDonePayload so it stops showing the queue.
            entry.listener.finishCurrentTask(QueueConfigurationTask.TYPE);
        } catch (Exception ignored) {}
    }

    // ── Broadcast ────────────────────────────────────────────────────────────

    private static void broadcastPositions() {
        // Positions count only entries that are not preparing, while the total includes them; e.g.
        // with a preparing head A, then B and C, B is told 1 of 3.
        int pos = 1, total = QUEUE_SIZE.get();
        for (QueueEntry entry : QUEUE) {
            if (entry.isPreparing) continue;
            if (entry.lastSentPosition != pos || entry.lastSentTotal != total) {
                entry.lastSentPosition = pos;
                entry.lastSentTotal    = total;
                if (isConnected(entry.listener)) {
                    try { entry.sender.accept(new QueuePositionPayload(pos, total)); }
                    catch (Exception ignored) {}
                }
            }
            // Advances only for non-preparing entries, so they are numbered 1, 2, 3 in deque
            // order.
            pos++;
        }
    }

    // ── Clean up ─────────────────────────────────────────────────────────────

    private static void cleanUpDisconnected() {
        // Iterating a ConcurrentLinkedDeque is weakly consistent, and entries added during the
        // pass may or may not be seen.
        long now = System.currentTimeMillis();
        Iterator<QueueEntry> it = QUEUE.iterator();
        while (it.hasNext()) {
            QueueEntry entry = it.next();
            boolean dead    = !isConnected(entry.listener);
            // releaseTimeMs is reset to 0 on promotion, so an entry can time out only after that
            // field has been set above zero.
            boolean timeout = entry.releaseTimeMs > 0
                           && (now - entry.releaseTimeMs) > RELEASE_HANDSHAKE_TIMEOUT_MS;
            if (dead || timeout) {
                // Only live connections need an explicit disconnect; dead ones are just removed.
                if (timeout && !dead) {
                    System.out.println("[JoinQueue] Kicking '" + entry.playerName
                            + "' from queue — handshake timed out after release.");
                    try { entry.listener.disconnect(Component.literal("Queue handshake timed out.")); }
                    catch (Exception ignored) {}
                }
                it.remove();
                QUEUE_SIZE.decrementAndGet();
                // A removed entry whose preload is still running has its future cancelled, and its
                // spawn-area tickets are removed.
                if (entry.chunksFuture != null && !entry.chunksFuture.isDone()) {
                    entry.chunksFuture.cancel(false);
                    cancelChunkTickets();
                }
            }
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static void removePreloadTickets(ServerChunkCache cache, ChunkPos center, int radius) {
        // Must use the same ticket type, positions and radius 2 as initiateNextPlayer, or tickets
        // added there would remain.
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                cache.removeTicketWithRadius(QueueTicketTypes.QUEUE_PRELOAD.get(),
                        new ChunkPos(center.x + dx, center.z + dz), 2);
    }

    /**
     * Recomputes the spawn centre and radius from current state rather than from the entry, and
     * skips the work when isArclightPresent reports true, since no tickets are added then.
     */
    private static void cancelChunkTickets() {
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        if (s != null && !ArclightSafetyUtil.isArclightPresent())
            ArclightSafetyUtil.safeRun("cancelChunkTickets", () ->
                removePreloadTickets(s.overworld().getChunkSource(),
                        new ChunkPos(s.overworld().getSharedSpawnPos()),
                        QueueConfig.chunkPreloadRadius));
    }

    // ── Accessors ────────────────────────────────────────────────────────────

    public static int    getQueueSize()  { return QUEUE_SIZE.get(); }
    /**
     * Reads the TPS value last computed by updateTPS.
     */
    public static double getCurrentTPS() { return currentTPS; }
    public static boolean isServerReady() { return serverReady; }
    /**
     * Example: a 60 second window with 45 seconds elapsed gives 15; the result never drops below 0
     * and is 0 once the server is ready.
     */
    public static long getRestartSecondsRemaining() {
        if (serverReady) return 0;
        long elapsed = (System.currentTimeMillis() - serverStartMs) / 1000L;
        return Math.max(0, QueueConfig.restartQueueDurationSeconds - elapsed);
    }
}
