// Stand-in for Minecraft's ServerConfigurationPacketListenerImpl: runs the configuration tasks one after the other, then lets the player join.
package net.minecraft.server.network;

import com.mojang.authlib.GameProfile;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.configuration.ICustomConfigurationTask;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;

public class ServerConfigurationPacketListenerImpl extends ServerCommonPacketListenerImpl
        implements ServerConfigurationPacketListener {
    private final GameProfile owner;
    private final Queue<ConfigurationTask> tasks = new ArrayDeque<>();
    private ConfigurationTask currentTask;

    public ServerConfigurationPacketListenerImpl(Connection connection, GameProfile owner) {
        super(connection);
        this.owner = owner;
    }

    public GameProfile getOwner() {
        return owner;
    }

    /** Asks the mods for their tasks and starts the first. */
    public void startConfiguration() {
        // Only mod tasks are queued; the real listener adds vanilla ones too.
        ModLoader.postEvent(new RegisterConfigurationTasksEvent(this, tasks::add));
        startNextTask();
    }

    public void finishCurrentTask(ConfigurationTask.Type type) {
        ConfigurationTask.Type current = currentTask == null ? null : currentTask.type();
        if (!type.equals(current)) {
            throw new IllegalStateException("Unexpected request for task finish, current task: " + current + ", requested: " + type);
        }
        startNextTask();
    }

    private void startNextTask() {
        currentTask = tasks.poll();
        // An empty queue joins the player at once; the real listener first awaits the client's
        // finish-configuration answer.
        if (currentTask == null) connection.joinGame();
        else if (currentTask instanceof ICustomConfigurationTask custom) custom.run(connection::send);
    }
}
