/*
 * Declares the four configuration-phase payloads the server sends to the client, under the
 * joinqueue namespace and one version string. The dist check picks the handler set: the client
 * wires each payload to a ClientPayloadHandler method, and the other side registers the same types
 * and codecs with empty handlers so they are known there too.
 */
package com.cysalin.joinqueue.network;

import com.cysalin.joinqueue.client.ClientPayloadHandler;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers joinqueue payloads for the configuration phase (server to client).
 *
 * On the client the real handlers are used; on a dedicated server the same payloads
 * are registered with no-op handlers.
 */
public class NetworkRegistry {

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // NeoForge compares this version between client and server when the channel is negotiated,
        // so both sides must register the same string.
        PayloadRegistrar registrar = event.registrar("joinqueue").versioned("1.1.0");

        // The ClientPayloadHandler method references are evaluated only inside this branch, so a
        // dedicated server never has to resolve that class.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            registrar.configurationToClient(
                QueueStatusPayload.TYPE,
                QueueStatusPayload.CODEC,
                ClientPayloadHandler::handleQueueStatus
            );
            registrar.configurationToClient(
                QueuePositionPayload.TYPE,
                QueuePositionPayload.CODEC,
                ClientPayloadHandler::handlePositionUpdate
            );
            registrar.configurationToClient(
                QueueDonePayload.TYPE,
                QueueDonePayload.CODEC,
                ClientPayloadHandler::handleQueueDone
            );
            registrar.configurationToClient(
                QueuePausedPayload.TYPE,
                QueuePausedPayload.CODEC,
                ClientPayloadHandler::handleQueuePaused
            );
        } else {
            // Each stub keeps the type and codec registered on the server side; a payload that
            // arrives here is simply ignored.
            registrar.configurationToClient(
                QueueStatusPayload.TYPE,
                QueueStatusPayload.CODEC,
                (payload, context) -> { /* server stub */ }
            );
            registrar.configurationToClient(
                QueuePositionPayload.TYPE,
                QueuePositionPayload.CODEC,
                (payload, context) -> { /* server stub */ }
            );
            registrar.configurationToClient(
                QueueDonePayload.TYPE,
                QueueDonePayload.CODEC,
                (payload, context) -> { /* server stub */ }
            );
            registrar.configurationToClient(
                QueuePausedPayload.TYPE,
                QueuePausedPayload.CODEC,
                (payload, context) -> { /* server stub */ }
            );
        }
    }
}
