/*
 * Shared base for the tests: it writes a config file and server.properties into a temporary folder
 * for each test, starts a server there with Launcher, and lets tests type console lines and wait
 * for printed output. Every println(String) to System.out is captured in OUT, and mark records
 * where the current server's output begins so that searches skip earlier servers in the same JVM.
 * stop runs after each test and launch calls it first, so a test may start several servers in
 * turn.
 */
package com.cysalin.joinqueue;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/**
 * Starts the stand-in server as the start does, in a temporary folder, and reads what it prints.
 */
abstract class HostTest {
    /**
     * Static, so it spans every test in the JVM; a copy-on-write list lets the test thread scan it
     * while server threads append.
     */
    static final List<String> OUT = new CopyOnWriteArrayList<>();

    static {
        // Only println(String) is recorded; output still reaches the real console through super.
        System.setOut(new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                OUT.add(line);
                super.println(line);
            }
        });
    }

    /** Config values for quick tests: no restart window, short intervals, the smallest hold-back. */
    private static final String[] DEFAULTS = {
        "master_switch", "true", "ticks_between_joins", "2", "ticks_between_joins_vip", "1",
        "restart_queue_duration_seconds", "0", "queue_activation_threshold", "0", "max_queue_size", "0",
        "chunk_preload_radius", "1", "hold_back_ms", "500", "min_queue_seconds", "0",
        "staff", "[]", "fast_queue", "[]"
    };

    @TempDir
    Path dir;
    MinecraftServer server;
    /**
     * Index into OUT at the last launch; indexOf starts here.
     */
    private int mark;

    /** Writes the config (test defaults, then the given key-value pairs) and server.properties, then starts. */
    MinecraftServer start(int maxPlayers, String... config) throws Exception {
        Map<String, String> values = new LinkedHashMap<>();
        // Later pairs replace defaults but keep the default's place in the map, so start(5,
        // "max_queue_size", "-5") writes -5 in that slot; values are raw JSON, so strings need
        // their own quotes.
        for (String[] pairs : new String[][] {DEFAULTS, config}) {
            for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        }
        // Produces "{\n", then lines such as "\"max_players\": 2" joined by ",\n", then "\n}\n".
        writeConfig(values.entrySet().stream().map(e -> "\"" + e.getKey() + "\": " + e.getValue())
                .collect(Collectors.joining(",\n", "{\n", "\n}\n")));
        Files.writeString(dir.resolve("server.properties"), "max-players=" + maxPlayers + "\n");
        return launch(false);
    }

    MinecraftServer launch(boolean integrated) throws Exception {
        // Halts any running server first, so a second start within one test replaces the first.
        stop();
        mark = OUT.size();
        server = Launcher.start(dir, integrated);
        return server;
    }

    void writeConfig(String text) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/joinqueue.json"), text);
    }

    @AfterEach
    void stop() throws Exception {
        if (server != null) server.halt();
        // Clearing the field makes a repeated stop do nothing.
        server = null;
    }

    void line(String... lines) throws Exception {
        for (String line : lines) Launcher.command(server, line);
    }

    /** Index of the first line since the start that holds the text, waiting up to 10 s for it. */
    int waitFor(String text) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            int found = indexOf(text);
            if (found >= 0) return found;
            Thread.sleep(10);
        }
        // fail throws, so this return never completes; its generic type only lets it stand as an
        // int.
        return fail("never printed: " + text);
    }

    boolean printed(String text) {
        return indexOf(text) >= 0;
    }

    private int indexOf(String text) {
        for (int i = mark; i < OUT.size(); i++) if (OUT.get(i).contains(text)) return i;
        return -1;
    }

    <T> T onServer(Supplier<T> task) throws Exception {
        // server::execute serves as the executor, so the task runs on the server thread; the wait
        // ends in a TimeoutException after 5 s.
        return CompletableFuture.supplyAsync(task, server::execute).get(5, TimeUnit.SECONDS);
    }
}
