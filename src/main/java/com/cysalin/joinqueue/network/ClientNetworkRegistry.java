/*
 * Hooks the client into NeoForge payload registration so that four queue messages, sent from
 * server to client during the configuration phase, are decoded by their codecs and passed to
 * matching static handlers in ClientPayloadHandler.
 */
package com.cysalin.joinqueue.network;

import com.cysalin.joinqueue.client.ClientPayloadHandler;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers payload handlers which reference client-only classes.
 * Marked @OnlyIn(Dist.CLIENT) so it is never loaded on a dedicated server.
 */
@OnlyIn(Dist.CLIENT)
public class ClientNetworkRegistry {

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Connecting peers compare this namespace and version string, so changing "1.1.0" here
        // needs the same change wherever the server registers these payloads.
        PayloadRegistrar registrar = event.registrar("joinqueue").versioned("1.1.0");

        // configurationToClient registers these handlers for the configuration phase only, before
        // the player enters the world, and the three registrations below do the same.
        registrar.configurationToClient(
            QueueStatusPayload.TYPE, QueueStatusPayload.CODEC,
            ClientPayloadHandler::handleQueueStatus
        );

        registrar.configurationToClient(
            QueuePositionPayload.TYPE, QueuePositionPayload.CODEC,
            ClientPayloadHandler::handlePositionUpdate
        );

        registrar.configurationToClient(
            QueueDonePayload.TYPE, QueueDonePayload.CODEC,
            ClientPayloadHandler::handleQueueDone
        );

        registrar.configurationToClient(
            QueuePausedPayload.TYPE, QueuePausedPayload.CODEC,
            ClientPayloadHandler::handleQueuePaused
        );
    }
}
