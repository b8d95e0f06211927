// Stand-in for Minecraft's ServerCommonPacketListenerImpl: the server end of a connection, with its keep-alive check.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;

public abstract class ServerCommonPacketListenerImpl {
    protected final Connection connection;
    private long keepAliveTime = System.currentTimeMillis();
    private long lastAnswerTime = keepAliveTime;
    private boolean keepAlivePending;

    protected ServerCommonPacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    /** Runs each tick: sends a keep-alive a second after the last one was answered, and drops the connection once one goes unanswered for 15 s. */
    public void keepConnectionAlive() {
        long now = System.currentTimeMillis();
        if (checkIfClosed(now)) return;
        if (keepAlivePending && now - keepAliveTime >= 15000L) {
            disconnect(Component.literal("Timed out"));
        } else if (!keepAlivePending && now - keepAliveTime >= 1000L) {
            keepAlivePending = true;
            keepAliveTime = now;
            connection.sendKeepAlive(now);
        }
    }

    /** True, with the connection dropped, when the client has not answered for 15 s. */
    public boolean checkIfClosed(long now) {
        if (now - lastAnswerTime < 15000L) return false;
        disconnect(Component.literal("Timed out"));
        return true;
    }

    public void handleKeepAlive(long id) {
        if (keepAlivePending && id == keepAliveTime) {
            keepAlivePending = false;
            lastAnswerTime = System.currentTimeMillis();
        }
    }

    public boolean isAcceptingMessages() {
        return connection.isConnected();
    }

    public void disconnect(Component reason) {
        connection.disconnect(reason);
    }
}
