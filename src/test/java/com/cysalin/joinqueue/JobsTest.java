/*
 * Runs one end-to-end check for each feature of the join queue: registrations at load, the written
 * config file, holding and admitting players, position updates, full-server handling, the longer
 * connection timeout, admin commands and the client queue screen. Each test starts a server
 * through HostTest, types console lines such as "join alice" or "joinqueue pause", and waits for
 * the lines the server prints. Comparing the indexes that waitFor returns checks the order of
 * events.
 */
package com.cysalin.joinqueue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysalin.joinqueue.client.QueueScreen;
import com.cysalin.joinqueue.network.QueueDonePayload;
import com.cysalin.joinqueue.network.QueuePausedPayload;
import com.cysalin.joinqueue.network.QueuePositionPayload;
import com.cysalin.joinqueue.network.QueueStatusPayload;
import com.cysalin.joinqueue.server.QueueTicketTypes;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** One test for each job of the mod, run from the stand-in start. */
class JobsTest extends HostTest {

    @Test
    void loadRegistersTicketTypePayloadsTaskSubscribersAndMixins() throws Exception {
        start(5);
        // The registry must hold the very instance the mod registered, not an equal copy.
        assertSame(QueueTicketTypes.QUEUE_PRELOAD.get(),
                BuiltInRegistries.TICKET_TYPE.get(ResourceLocation.fromNamespaceAndPath("joinqueue", "queue_preload")));
        Set<ResourceLocation> ids = Set.of(QueueStatusPayload.TYPE.id(), QueuePositionPayload.TYPE.id(),
                QueueDonePayload.TYPE.id(), QueuePausedPayload.TYPE.id());
        // Both sides must register exactly the same four payload ids, no more and no fewer.
        assertEquals(ids, ModLoader.SERVER_PAYLOADS.keySet());
        assertEquals(ids, ModLoader.CLIENT_PAYLOADS.keySet());
        // Matching by name suffix lets a prefix added to merged method names still match.
        assertTrue(Arrays.stream(PlayerList.class.getDeclaredMethods()).anyMatch(m -> m.getName().endsWith("interceptServerFull")));
        assertTrue(Arrays.stream(ServerCommonPacketListenerImpl.class.getDeclaredMethods())
                .anyMatch(m -> m.getName().endsWith("extendClosedCheckTimeout")));
        waitFor("[JoinQueue] Started.");
        // A payload sent to a player is printed as "<name> <- <payload id> <record text>".
        line("joinqueue status", "join alice");
        waitFor("=== JoinQueue Status ===");
        waitFor("alice <- joinqueue:queue_status");
    }

    @Test
    void configFileIsWrittenWithHeaderAndExampleStaffThenReadBack() throws Exception {
        launch(false);
        String written = Files.readString(dir.resolve("config/joinqueue.json"));
        // The file opens with a // comment, so the reader must accept comments, as the edited file
        // below also relies on.
        assertTrue(written.startsWith("// JoinQueue Configuration\n"));
        assertTrue(written.contains("\"steve\"") && written.contains("\"notch\"") && written.contains("\"hold_back_ms\""));
        line("joinqueue list staff");
        // The example names in the written file do not count as staff, so the list starts empty.
        waitFor("[JoinQueue] Staff list is empty.");
        writeConfig("// edited\n{\n  \"max_queue_size\": 3,\n  \"staff\": [\"Sam\"]\n}\n");
        line("joinqueue reload");
        waitFor("Config reloaded. Staff: 1 | VIP: 0 | Threshold: 0 | MaxQueue: 3");
        // "Sam" in the file matches "sam", so staff lookups ignore case.
        assertTrue(QueueConfig.isStaff("sam"));
    }

    @Test
    void connectingPlayerIsHeldWhileStaffJoinAtOnce() throws Exception {
        start(5, "staff", "[\"sam\"]");
        line("join alice", "join sam");
        waitFor("alice <- joinqueue:queue_status QueueStatusPayload[inQueue=true, position=1, total=1, "
                + "message=Please wait, you are in the queue., paused=false]");
        // Staff get a status with inQueue=false, then queue_done, then join; the index comparison
        // below checks that order.
        int status = waitFor("sam <- joinqueue:queue_status QueueStatusPayload[inQueue=false, position=0, total=0");
        int done = waitFor("sam <- joinqueue:queue_done");
        assertTrue(status < done && done < waitFor("sam joined the game"));
        // At the moment sam has joined, alice is still held.
        assertFalse(printed("alice joined the game"));
    }

    @Test
    void queuedPlayerIsReleasedAfterPreloadAndHoldBack() throws Exception {
        start(5);
        long joined = System.currentTimeMillis();
        line("join alice");
        // With no spawn set, the preload centres on chunk [0, 0].
        int preload = waitFor("[JoinQueue] Preloading chunks for 'alice' around [0, 0]");
        int done = waitFor("alice <- joinqueue:queue_done");
        assertTrue(preload < done && done < waitFor("alice joined the game"));
        // The 500 ms hold-back from the test defaults sets the lower bound on the time to join.
        assertTrue(System.currentTimeMillis() - joined >= 500);
        assertEquals(1, server.getPlayerCount());
    }

    @Test
    void waitingPlayersAreSentTheirNewPositions() throws Exception {
        start(5);
        // Pausing first lets all three line up before any release; after resume, carol's two
        // updates show her moving up once for each player released ahead of her.
        line("joinqueue pause", "join alice", "join bob", "join carol", "joinqueue resume");
        waitFor("bob <- joinqueue:queue_position QueuePositionPayload[position=1, total=3]");
        waitFor("carol <- joinqueue:queue_position QueuePositionPayload[position=2, total=3]");
        waitFor("carol <- joinqueue:queue_position QueuePositionPayload[position=1, total=2]");
    }

    @Test
    void queuedPlayerWhoLeavesIsDroppedAndOthersMoveUp() throws Exception {
        start(5);
        // alice leaves while the queue is paused, so no release happens and only her removal moves
        // the others up.
        line("joinqueue pause", "join alice", "join bob", "join carol", "leave alice");
        waitFor("bob <- joinqueue:queue_position QueuePositionPayload[position=1, total=2]");
        waitFor("carol <- joinqueue:queue_position QueuePositionPayload[position=2, total=2]");
        line("joinqueue status");
        waitFor("In Queue      : 2");
    }

    @Test
    void fullServerLetsStaffInAndQueuesOthersUpToTheLimit() throws Exception {
        // One slot and a queue limit of 1: sam fills the slot, bob takes the only queue place, ann
        // gets in past the full server as staff, and carol is refused.
        start(1, "staff", "[\"sam\", \"ann\"]", "max_queue_size", "1");
        line("join sam", "join bob", "join ann", "join carol");
        waitFor("bob <- joinqueue:queue_status QueueStatusPayload[inQueue=true, position=1, total=1, message=§cThe server is full!");
        waitFor("ann joined the game");
        waitFor("carol lost connection: The server is full!");
        // With the master switch toggled off, dave is refused as full instead of being queued.
        line("joinqueue toggle", "join dave");
        waitFor("dave lost connection: The server is full!");
    }

    @Test
    void silentConnectionIsKeptUpTo120Seconds() throws Exception {
        start(5, "staff", "[\"sam\"]");
        line("join sam", "silent sam");
        ServerCommonPacketListenerImpl listener = Launcher.player("sam").listener;
        long now = System.currentTimeMillis();
        // Twenty seconds of silence must not close the connection, while 121 seconds must, which
        // places the extended limit between the two.
        assertFalse(onServer(() -> listener.checkIfClosed(now + 20_000)));
        assertTrue(Launcher.player("sam").isConnected());
        assertTrue(onServer(() -> listener.checkIfClosed(now + 121_000)));
        waitFor("sam left the game");
    }

    @Test
    void adminCommandsAnswerAndPauseReachesQueuedPlayers() throws Exception {
        // A 30 s minimum wait keeps alice queued long enough to receive the pause and resume
        // payloads.
        start(5, "min_queue_seconds", "30");
        line("join alice", "joinqueue pause");
        waitFor("[JoinQueue] Queue PAUSED.");
        waitFor("alice <- joinqueue:queue_paused QueuePausedPayload[paused=true, normalMessage=Please wait, you are in the queue., "
                + "pausedMessage=The queue is currently paused. Please wait.]");
        line("joinqueue resume");
        waitFor("alice <- joinqueue:queue_paused QueuePausedPayload[paused=false");
        // The leading slash is accepted, and "Bob" is stored in lower case, as the listing shows.
        line("/joinqueue staff add Bob", "joinqueue vip add vera", "joinqueue list staff", "joinqueue list vip",
                "joinqueue vip remove vera", "joinqueue toggle", "joinqueue reload", "joinqueue status");
        waitFor("[JoinQueue] Bob added to staff list.");
        waitFor("[JoinQueue] Staff list (1): bob");
        waitFor("[JoinQueue] VIP list (1): vera");
        waitFor("[JoinQueue] vera removed from VIP list.");
        waitFor("[JoinQueue] Master switch: OFF");
        // The reload reads the file back, and its counts show that the staff add and the VIP
        // removal were saved.
        waitFor("Config reloaded. Staff: 1 | VIP: 0");
        waitFor("Master Switch : OFF");
    }

    @Test
    void queueScreenFollowsPayloadsAndBackToMainMenuLeavesTheQueue() throws Exception {
        // A 2 s minimum wait keeps both players queued while their screens are captured.
        start(5, "min_queue_seconds", "2");
        line("join alice", "join bob", "screen bob " + dir.resolve("bob.png"));
        // The screen's text is printed with its parts joined by " | ".
        waitFor("Server Queue | Please wait, you are in the queue. | 1 player ahead of you | Position: 2 / 2");
        line("joinqueue pause", "screen bob " + dir.resolve("paused.png"));
        waitFor("Server Queue  [PAUSED] | The queue is currently paused. Please wait. | 1 player ahead of you");
        // The click leaves bob's screen, disconnects him with "Left the queue" and sends him to
        // the title screen.
        line("joinqueue resume", "click bob 213 205");
        waitFor("bob lost connection: Left the queue");
        assertInstanceOf(TitleScreen.class, Launcher.player("bob").client.screen);
        assertInstanceOf(QueueScreen.class, Launcher.player("alice").client.screen);
        // alice's screen closes once she is admitted after the minimum wait.
        waitFor("alice screen: none");
        line("joinqueue status");
        waitFor("In Queue      : 0");
    }
}
