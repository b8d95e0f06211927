// Stand-in for Minecraft's PlayerList: the players in game, and the login check against max players.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;

public class PlayerList {
    private final int maxPlayers;
    private final List<String> players = new CopyOnWriteArrayList<>();

    public PlayerList(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    /** The reason a login is refused, or null when it may go on. */
    public Component canPlayerLogin(SocketAddress address, GameProfile profile) {
        // Only the player cap is checked here; Minecraft also checks bans and the whitelist.
        if (players.size() >= maxPlayers) return Component.translatable("multiplayer.disconnect.server_full");
        return null;
    }

    public void placeNewPlayer(String name) { players.add(name); }
    public void remove(String name) { players.remove(name); }
    public String[] getPlayerNames() { return players.toArray(String[]::new); }
    public int getPlayerCount() { return players.size(); }
    public int getMaxPlayers() { return maxPlayers; }
}
