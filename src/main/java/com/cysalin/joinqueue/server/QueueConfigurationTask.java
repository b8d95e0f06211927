package com.cysalin.joinqueue.server;

import com.cysalin.joinqueue.network.QueueDonePayload;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.neoforged.neoforge.network.configuration.ICustomConfigurationTask;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * A NeoForge ICustomConfigurationTask that runs during the configuration phase of
 * a connecting player and hands the player over to ServerQueueManager.
 */
public record QueueConfigurationTask(
    ServerConfigurationPacketListenerImpl listener
) implements ICustomConfigurationTask {

    public static final ConfigurationTask.Type TYPE =
        new ConfigurationTask.Type(ResourceLocation.fromNamespaceAndPath("joinqueue", "queue_task"));

    @Override
    public void run(Consumer<CustomPacketPayload> sender) {
        // Only dedicated servers queue; otherwise the player is admitted at once.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Integrated or single-player servers never hold a player: done is sent and the task
        // finishes at once.
        if (!(server instanceof DedicatedServer)) {
            sender.accept(new QueueDonePayload());
            // The task has to be finished, or the configuration phase stalls and the player never
            // joins.
            listener.finishCurrentTask(QueueConfigurationTask.TYPE);
            return;
        }
        // From here the manager owns the listener and sender and must finish the task itself
        // later.
        ServerQueueManager.enqueuePlayer(listener, sender);
    }

    @Override
    public ConfigurationTask.Type type() {
        return TYPE;
    }
}
