/*
 * Tests code that needs no running server: each network payload is encoded and decoded through its
 * codec, the spawn chunk is predicted from plugin files in a temporary folder, and the safety
 * helpers are driven directly. Unlike the other tests, it does not extend HostTest.
 */
package com.cysalin.joinqueue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cysalin.joinqueue.network.QueueDonePayload;
import com.cysalin.joinqueue.network.QueuePausedPayload;
import com.cysalin.joinqueue.network.QueuePositionPayload;
import com.cysalin.joinqueue.network.QueueStatusPayload;
import com.cysalin.joinqueue.util.ArclightSafetyUtil;
import com.cysalin.joinqueue.util.BukkitSpawnPredictor;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The payload codecs, and the utilities that nothing in the mod calls. */
class UtilTest {
    @TempDir
    Path dir;

    @Test
    void eachPayloadSurvivesItsCodec() {
        // Edge inputs: a negative total, plus a section sign, non-ASCII text and a newline in the
        // message.
        roundTrip(QueueStatusPayload.CODEC, new QueueStatusPayload(true, 300, -1, "§cキュー\nfull", false));
        roundTrip(QueuePositionPayload.CODEC, new QueuePositionPayload(Integer.MAX_VALUE, 128));
        roundTrip(QueuePausedPayload.CODEC, new QueuePausedPayload(true, "", "paused ✓"));
        roundTrip(QueueDonePayload.CODEC, new QueueDonePayload());
    }

    private static <T> void roundTrip(StreamCodec<ByteBuf, T> codec, T payload) {
        ByteBuf wire = Unpooled.buffer();
        codec.encode(wire, payload);
        assertEquals(payload, codec.decode(wire));
        // No bytes may be left over, so decode reads exactly what encode wrote.
        assertEquals(0, wire.readableBytes());
    }

    @Test
    void spawnChunkComesFromEssentialsElseMultiverse() throws Exception {
        MinecraftServer server = new MinecraftServer(dir, 1);
        // With no plugin files, there is no prediction.
        assertNull(BukkitSpawnPredictor.predict(server));
        write("plugins/Multiverse-Core/worlds.yml", "worlds:\n  world:\n    spawnLocation:\n      x: -0.5\n      y: 64\n      z: 31.9\n");
        // x = -0.5 falls in block -1 and chunk -1, and z = 31.9 falls in block 31 and chunk 1.
        assertEquals(new ChunkPos(-1, 1), BukkitSpawnPredictor.predict(server));
        write("plugins/Essentials/spawn.yml", "spawns:\n  default:\n    world: world\n    x: -100.5\n    y: 64\n    z: 40.2\n");
        // Once Essentials' file exists it wins: x = -100.5 is block -101 and chunk -7, and z =
        // 40.2 is block 40 and chunk 2.
        assertEquals(new ChunkPos(-7, 2), BukkitSpawnPredictor.predict(server));
    }

    private void write(String path, String text) throws Exception {
        Files.createDirectories(dir.resolve(path).getParent());
        Files.writeString(dir.resolve(path), text);
    }

    @Test
    void safetyHelpersSwallowFailuresAndGuardTheServerThread() throws Exception {
        assertFalse(ArclightSafetyUtil.isArclightPresent());
        // A supplier that throws yields the default instead.
        assertEquals("default", ArclightSafetyUtil.safeGet("test", "default", () -> { throw new IllegalStateException(); }));
        assertEquals("value", ArclightSafetyUtil.safeGet("test", "default", () -> "value"));
        ArclightSafetyUtil.safeRun("test", () -> { throw new IllegalStateException(); });
        // Without the dev property, a call from a thread other than the server thread passes.
        ArclightSafetyUtil.assertMainThread("test");
        System.setProperty("joinqueue.dev", "true");
        try {
            // With the property set, the same call throws, while a thread named "Server thread"
            // passes; get rethrows any failure from that thread.
            assertThrows(IllegalStateException.class, () -> ArclightSafetyUtil.assertMainThread("test"));
            FutureTask<Void> onServerThread = new FutureTask<>(() -> ArclightSafetyUtil.assertMainThread("test"), null);
            new Thread(onServerThread, "Server thread").start();
            onServerThread.get();
        } finally {
            // The property is cleared so that later tests in the same JVM run without it.
            System.clearProperty("joinqueue.dev");
        }
    }
}
