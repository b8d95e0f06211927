// The start: a stand-in dedicated (or integrated) server that loads the mods as NeoForge does, with a console and a stand-in client per player.
package standin;

import com.mojang.authlib.GameProfile;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

public final class Launcher {
    /** Each player's latest connection, open or closed, by name. */
    private static final Map<String, Connection> PLAYERS = new ConcurrentHashMap<>();

    private Launcher() {}

    /** Arguments: the server folder (default run), and the word integrated for a plain, non-dedicated server. */
    public static void main(String[] args) throws Exception {
        List<String> arguments = List.of(args);
        boolean integrated = arguments.contains("integrated");
        Path folder = Path.of(arguments.stream().filter(a -> !a.equals("integrated")).findFirst().orElse("run"));
        MinecraftServer server = start(folder, integrated);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Unlike a real dedicated server, where stop is an ordinary console command handled by the
        // command dispatcher, this loop catches the word stop itself and calls halt, so it never
        // reaches the dispatcher.
        for (String line; (line = console.readLine()) != null && !line.strip().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                command(server, line);
            } catch (ExecutionException e) {
                System.out.println("Error: " + e.getCause().getMessage());
            }
        }
        server.halt();
        System.out.println("Server stopped");
    }

    public static MinecraftServer start(Path folder, boolean integrated) throws Exception {
        Files.createDirectories(folder);
        ModLoader.load(integrated ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        PLAYERS.clear();
        MinecraftServer server = integrated ? new MinecraftServer(folder, 8) : new DedicatedServer(folder);
        server.start();
        System.out.println("Server started in " + folder.toAbsolutePath() + (integrated ? " (integrated)" : "")
                + ", max players " + server.getMaxPlayers());
        return server;
    }

    public static Connection player(String name) {
        Connection connection = PLAYERS.get(name);
        if (connection == null) throw new IllegalArgumentException("No player " + name);
        return connection;
    }

    /** Runs one console line on the server thread and waits until it has run. */
    public static void command(MinecraftServer server, String line) throws Exception {
        CompletableFuture.runAsync(() -> run(server, line), server::execute).get();
    }

    private static void run(MinecraftServer server, String line) {
        CommandSourceStack console = new CommandSourceStack(server, 4,
                message -> System.out.println(message.getString().replaceAll("§.", "")));
        if (line.endsWith("\t")) {
            String typed = line.substring(0, line.length() - 1).stripLeading();
            List<String> completions = server.getCommands().getDispatcher()
                    .getCompletionSuggestions(typed.startsWith("/") ? typed.substring(1) : typed, console);
            System.out.println(completions.isEmpty() ? "(no completions)" : String.join("  ", completions));
            return;
        }
        String[] words = line.strip().split("\\s+");
        int needed = switch (words[0]) {
            case "join", "leave", "silent" -> 2;
            case "screen" -> 3;
            case "click" -> 4;
            default -> 1;
        };
        if (words.length < needed) throw new IllegalArgumentException("Usage: join|leave|silent NAME, screen NAME FILE, click NAME X Y");
        switch (words[0]) {
            case "join" -> join(server, words[1]);
            case "leave" -> player(words[1]).disconnect(Component.literal("Disconnected"));
            case "silent" -> player(words[1]).silent = true;
            case "screen" -> screen(player(words[1]), Path.of(words[2]));
            case "click" -> {
                Minecraft client = player(words[1]).client;
                client.runAs(() -> {
                    if (client.screen != null) client.screen.mouseClicked(Integer.parseInt(words[2]), Integer.parseInt(words[3]), 0);
                });
            }
            default -> server.getCommands().performPrefixedCommand(console, line.strip());
        }
    }

    /** A player connects: the login check, then the configuration phase with the mods' tasks. */
    private static void join(MinecraftServer server, String name) {
        Connection previous = PLAYERS.get(name);
        if (previous != null && previous.isConnected()) throw new IllegalStateException(name + " is already connected");
        GameProfile profile = new GameProfile(name);
        Component refusal = server.getPlayerList()
                .canPlayerLogin(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), profile);
        if (refusal != null) {
            System.out.println(name + " lost connection: " + refusal.getString());
            return;
        }
        Connection connection = new Connection(server, profile);
        PLAYERS.put(name, connection);
        server.connections.add(connection);
        connection.listener.startConfiguration();
    }

    /** Draws the player's client screen into a PNG file at twice the GUI size. */
    private static void screen(Connection player, Path file) {
        Minecraft client = player.client;
        if (client.screen == null) {
            System.out.println(player.name + " has no screen open");
            return;
        }
        BufferedImage image = new BufferedImage(Minecraft.GUI_WIDTH * 2, Minecraft.GUI_HEIGHT * 2, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image, 2);
        client.runAs(() -> client.screen.render(graphics, 0, 0, 0f));
        try {
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("Saved " + file + ": " + String.join(" | ", graphics.texts));
    }
}
