// Stand-in for Minecraft's MinecraftServer: a server folder, players, the overworld and a loop of 20 ticks a second on the "Server thread".
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.commands.Commands;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private static final long TICK_NANOS = 50_000_000L;

    private final Path directory;
    private final PlayerList playerList;
    private final ServerLevel overworld = new ServerLevel();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** Open connections, in configuration or in game. */
    public final List<Connection> connections = new CopyOnWriteArrayList<>();
    private volatile boolean running;
    private Thread thread;

    public MinecraftServer(Path directory, int maxPlayers) {
        this.directory = directory;
        this.playerList = new PlayerList(maxPlayers);
    }

    public Path getServerDirectory() { return directory; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public String[] getPlayerNames() { return playerList.getPlayerNames(); }
    public int getPlayerCount() { return playerList.getPlayerCount(); }
    public int getMaxPlayers() { return playerList.getMaxPlayers(); }
    public ServerLevel overworld() { return overworld; }

    /** Queues a task for the start of the next tick; a task queued while a tick runs waits for the one after. */
    public void execute(Runnable task) {
        // Always queued, even when called on the server thread outside a task, where Minecraft's
        // loop runs the task at once.
        tasks.add(task);
    }

    /** Starts the server thread, fires the start events on it and returns once they have run. */
    public void start() throws InterruptedException {
        CountDownLatch started = new CountDownLatch(1);
        running = true;
        thread = new Thread(() -> {
            try {
                ServerLifecycleHooks.setCurrentServer(this);
                NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
                NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
                NeoForge.EVENT_BUS.post(new ServerStartedEvent());
            } finally {
                started.countDown();
            }
            long next = System.nanoTime();
            while (running) {
                tick();
                next += TICK_NANOS;
                long wait = next - System.nanoTime();
                // When behind, this stub resets the schedule instead of catching up on missed
                // ticks or warning as Minecraft does.
                if (wait > 0) LockSupport.parkNanos(wait);
                else next = System.nanoTime();
            }
        }, "Server thread");
        thread.start();
        started.await();
    }

    public void halt() throws InterruptedException {
        running = false;
        thread.join();
        ServerLifecycleHooks.setCurrentServer(null);
    }

    private void tick() {
        for (int n = tasks.size(); n > 0; n--) {
            try {
                tasks.poll().run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        overworld.getChunkSource().tick();
        for (Connection connection : connections) connection.listener.keepConnectionAlive();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
    }
}
