/*
 * Renders the queue screen of queued players to image files and checks both the text the screen
 * reports and the border colour read back from the image, for the normal, paused and full-server
 * states.
 */
package com.cysalin.joinqueue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** What the queue screen shows for each position and state. */
class ScreenRulesTest extends HostTest {

    @Test
    void screenCountsPlayersAheadAndColoursPausedAndFullStates() throws Exception {
        start(5, "min_queue_seconds", "30");
        line("join alice", "join bob", "join carol");
        waitFor("alice <- joinqueue:queue_position QueuePositionPayload[position=1, total=3]");
        line(screen("alice", "a.png"), screen("bob", "b.png"), screen("carol", "c.png"));
        // Position 1 reads "You are next!", 2 reads "1 player" and 3 reads "2 players", so the
        // count is the position minus one, with a singular form.
        waitFor("| You are next! | Position: 1 / 3");
        waitFor("| 1 player ahead of you | Position: 2 / 3");
        waitFor("| 2 players ahead of you | Position: 3 / 3");
        // Each state has its own border colour, read as ARGB, so the alpha byte is FF.
        assertEquals(0xFF4444CC, border("a.png"));
        line("joinqueue pause", screen("alice", "p.png"));
        waitFor("Server Queue  [PAUSED] | The queue is currently paused. Please wait. | You are next!");
        assertEquals(0xFFCC6600, border("p.png"));

        start(1, "staff", "[\"sam\"]");
        line("join sam", "join bob", screen("bob", "f.png"));
        // When the server is full, the screen shows that reason and the VIP hint instead of the
        // normal message.
        waitFor("Server Queue | The server is full! | Wait until a spot is free, or get VIP to skip the queue. | You are next!");
        assertEquals(0xFFCC2222, border("f.png"));
    }

    private String screen(String player, String file) {
        return "screen " + player + " " + dir.resolve(file);
    }

    /** The colour of the panel's top left corner, at (73, 35) of the GUI, saved at twice that size. */
    private int border(String file) throws Exception {
        return ImageIO.read(dir.resolve(file).toFile()).getRGB(146, 70);
    }
}
