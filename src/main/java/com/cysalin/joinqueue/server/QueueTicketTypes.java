package com.cysalin.joinqueue.server;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.TicketType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Custom ticket type used to pre-load spawn-area chunks for queued players,
 * registered via DeferredRegister.
 */
public class QueueTicketTypes {

    /**
     * The register has to be attached to the mod event bus, or the ticket type never registers and
     * reading the holder fails.
     */
    public static final DeferredRegister<TicketType> TICKET_TYPES =
        DeferredRegister.create(BuiltInRegistries.TICKET_TYPE, "joinqueue");

    /**
     * Timeout 0, not persisted, used for loading and simulation.
     */
    public static final DeferredHolder<TicketType, TicketType> QUEUE_PRELOAD =
        TICKET_TYPES.register("queue_preload", () -> new TicketType(
            0L,
            false,
            TicketType.TicketUse.LOADING_AND_SIMULATION
        ));
}
