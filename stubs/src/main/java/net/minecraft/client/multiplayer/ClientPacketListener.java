// Stand-in for Minecraft's ClientPacketListener: the client's end of its connection.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;

public class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public void disconnect(Component reason) {
        connection.disconnect(reason);
    }
}
