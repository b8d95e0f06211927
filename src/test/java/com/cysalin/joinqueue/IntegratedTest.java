package com.cysalin.joinqueue;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The integrated server's job, in a JVM of its own, since the mods load there as the client side. */
class IntegratedTest extends HostTest {

    @Test
    void integratedServerAdmitsAtOnce() throws Exception {
        launch(true);
        line("join carol");
        // Here the player gets queue_done before joining and never a queue status.
        int done = waitFor("carol <- joinqueue:queue_done");
        assertTrue(done < waitFor("carol joined the game"));
        assertFalse(printed("carol <- joinqueue:queue_status"));
    }
}
