/*
 * Mod entry point, run on load with the mod event bus. It attaches the queue ticket-type registry
 * to the bus and adds listeners that register network payloads and configuration tasks during mod
 * loading.
 */
package com.cysalin.joinqueue;

import com.cysalin.joinqueue.network.NetworkRegistry;
import com.cysalin.joinqueue.server.ConfigTaskRegistry;
import com.cysalin.joinqueue.server.QueueTicketTypes;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(JoinQueueMod.MODID)
public class JoinQueueMod {
    public static final String MODID = "joinqueue";

    public JoinQueueMod(IEventBus modEventBus) {
        QueueTicketTypes.TICKET_TYPES.register(modEventBus);
        modEventBus.addListener(NetworkRegistry::registerPayloads);
        modEventBus.addListener(ConfigTaskRegistry::onRegisterConfigurationTasks);
    }
}
