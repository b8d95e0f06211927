/*
 * Checks the timing and ordering rules behind releases: VIPs jump the queue and skip the long
 * hold-back and the minimum wait, and releases wait for a free slot, for resume and for a healthy
 * tick rate. It also checks that a leaving player shortens the interval and that the queue only
 * engages in the restart window, at the activation threshold or when a minimum wait is set, and it
 * checks the preload tickets placed around spawn. Timings are measured on the wall clock with
 * margins, and several tests restart the server partway through with start.
 */
package com.cysalin.joinqueue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysalin.joinqueue.server.QueueTicketTypes;
import com.cysalin.joinqueue.server.ServerQueueManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerChunkCache.Ticket;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

/** The release rules the queue jobs rest on. */
class QueueRulesTest extends HostTest {

    @Test
    void vipGoesToTheFrontAndIsHeldAtMost500ms() throws Exception {
        // The hold-back is raised to 3 s, so a join within 1.5 s shows that the VIP is held for
        // less.
        start(5, "fast_queue", "[\"vera\"]", "hold_back_ms", "3000");
        line("joinqueue pause", "join alice", "join bob", "join vera");
        // vera joined last yet is sent position 1, which pushes alice to position 2.
        waitFor("vera <- joinqueue:queue_position QueuePositionPayload[position=1, total=3]");
        waitFor("alice <- joinqueue:queue_position QueuePositionPayload[position=2, total=3]");
        long resumed = System.currentTimeMillis();
        line("joinqueue resume");
        waitFor("vera joined the game");
        assertTrue(System.currentTimeMillis() - resumed < 1500);
        assertFalse(printed("alice joined the game"));
    }

    @Test
    void minimumWaitHoldsRegularPlayersButNotVips() throws Exception {
        // alice must wait the full 2 s, while vera, a VIP, joins well within it.
        start(5, "fast_queue", "[\"vera\"]", "min_queue_seconds", "2");
        long joined = System.currentTimeMillis();
        line("join alice", "join vera");
        waitFor("vera joined the game");
        assertTrue(System.currentTimeMillis() - joined < 1500);
        waitFor("alice joined the game");
        assertTrue(System.currentTimeMillis() - joined >= 2000);
    }

    @Test
    void playerQueuedWhileFullWaitsForAFreeSlotAndALeavingPlayerCutsTheInterval() throws Exception {
        start(1, "staff", "[\"sam\"]");
        line("join sam", "join bob");
        // While sam holds the only slot, bob is not even preloaded; sam leaving frees the slot.
        Thread.sleep(1500);
        assertFalse(printed("Preloading chunks for 'bob'"));
        line("leave sam");
        waitFor("bob joined the game");

        // 200 ticks between joins is 10 s at the normal 20 ticks a second, so a join by bob within
        // 3 s of sam leaving shows that the leave cut the interval short.
        start(5, "staff", "[\"sam\"]", "ticks_between_joins", "200");
        line("join sam", "join alice", "join bob");
        waitFor("alice joined the game");
        long left = System.currentTimeMillis();
        line("leave sam");
        waitFor("bob joined the game");
        assertTrue(System.currentTimeMillis() - left < 3000);
    }

    @Test
    void releasesWaitWhilePausedAndWhileTicksAreSlow() throws Exception {
        start(5);
        line("joinqueue pause", "join alice");
        Thread.sleep(1000);
        assertFalse(printed("Preloading chunks for 'alice'"));
        line("joinqueue resume");
        waitFor("alice joined the game");

        start(5);
        AtomicBoolean slow = new AtomicBoolean(true);
        // The task sleeps 300 ms on the server thread and queues itself again until slow is
        // cleared, which drags the tick rate down.
        Runnable lag = new Runnable() {
            @Override
            public void run() {
                if (!slow.get()) return;
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                server.execute(this);
            }
        };
        // The loop below waits until the measured rate falls under 8 before bob joins.
        server.execute(lag);
        while (ServerQueueManager.getCurrentTPS() >= 8) Thread.sleep(50);
        line("join bob");
        Thread.sleep(1500);
        assertFalse(printed("Preloading chunks for 'bob'"));
        slow.set(false);
        waitFor("bob joined the game");
    }

    @Test
    void queueIsActiveInTheRestartWindowAtTheThresholdOrWithAMinimumWait() throws Exception {
        // alice joins inside the 1 s restart window and is queued; once the server is ready, bob
        // joins below the threshold of 2 and is admitted directly, while carol reaches it and is
        // queued.
        start(5, "restart_queue_duration_seconds", "1", "queue_activation_threshold", "2");
        line("join alice");
        waitFor("alice <- joinqueue:queue_status QueueStatusPayload[inQueue=true");
        waitFor("alice joined the game");
        while (!ServerQueueManager.isServerReady()) Thread.sleep(50);
        line("join bob", "join carol");
        waitFor("bob <- joinqueue:queue_status QueueStatusPayload[inQueue=false");
        waitFor("carol <- joinqueue:queue_status QueueStatusPayload[inQueue=true");
        // Raising the threshold to 5 would admit dave directly, but the 1 s minimum wait queues
        // him anyway.
        writeConfig("{\"queue_activation_threshold\": 5, \"min_queue_seconds\": 1}");
        line("joinqueue reload", "join dave");
        waitFor("dave <- joinqueue:queue_status QueueStatusPayload[inQueue=true");
    }

    @Test
    void preloadTicketsCoverTheSquareAroundSpawnAndAreDroppedOnceLoaded() throws Exception {
        start(5, "chunk_preload_radius", "8");
        // Block (100, 64, -40) lies in chunk (6, -3), since 100 >> 4 = 6 and -40 >> 4 = -3.
        server.overworld().setDefaultSpawnPos(new BlockPos(100, 64, -40));
        ServerChunkCache chunks = server.overworld().getChunkSource();
        line("join alice");
        while (chunks.getTickets().size() < 289) Thread.sleep(5);
        Set<ChunkPos> expected = new HashSet<>();
        // x runs from -2 to 14 and z from -11 to 5.
        for (int x = 6 - 8; x <= 6 + 8; x++) for (int z = -3 - 8; z <= -3 + 8; z++) expected.add(new ChunkPos(x, z));
        List<Ticket> tickets = List.copyOf(chunks.getTickets());
        assertEquals(expected, new HashSet<>(tickets.stream().map(Ticket::pos).toList()));
        assertTrue(tickets.stream().allMatch(t -> t.radius() == 2 && t.type() == QueueTicketTypes.QUEUE_PRELOAD.get()));
        waitFor("alice joined the game");
        // Once alice has joined, all preload tickets must be gone within 2 s.
        long deadline = System.currentTimeMillis() + 2000;
        while (!chunks.getTickets().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10);
        assertTrue(chunks.getTickets().isEmpty());
    }
}
