// Stand-in for Minecraft's DedicatedServer: a server whose max players come from server.properties (max-players, default 20).
package net.minecraft.server.dedicated;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.server.MinecraftServer;

public class DedicatedServer extends MinecraftServer {

    public DedicatedServer(Path directory) throws IOException {
        super(directory, readMaxPlayers(directory.resolve("server.properties")));
    }

    private static int readMaxPlayers(Path file) throws IOException {
        Properties properties = new Properties();
        // A missing file gives 20; unlike the real server, this stub writes no server.properties
        // back.
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            }
        }
        return Integer.parseInt(properties.getProperty("max-players", "20").trim());
    }
}
