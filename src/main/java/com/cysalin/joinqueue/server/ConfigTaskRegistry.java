package com.cysalin.joinqueue.server;

import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;

/**
 * Registers our ICustomConfigurationTask with the NeoForge configuration event system,
 * once per connecting player whose listener is a ServerConfigurationPacketListenerImpl.
 */
public class ConfigTaskRegistry {

    @SubscribeEvent
    public static void onRegisterConfigurationTasks(RegisterConfigurationTasksEvent event) {
        // Only the vanilla implementation is passed to the task, because it exposes
        // finishCurrentTask; other listener types get no queue task.
        if (event.getListener() instanceof ServerConfigurationPacketListenerImpl impl) {
            event.register(
                new QueueConfigurationTask(impl)
            );
        }
    }
}
