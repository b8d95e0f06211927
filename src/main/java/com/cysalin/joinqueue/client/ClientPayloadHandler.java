/*
 * Client handlers for the four queue payloads. Each one hands its screen work to the client main
 * thread through enqueueWork. A status payload opens a QueueScreen bound to the connection it
 * arrived on. The position, paused and done payloads only touch a QueueScreen that is already
 * showing, so they do nothing when another screen is open.
 */
package com.cysalin.joinqueue.client;

import com.cysalin.joinqueue.network.QueueDonePayload;
import com.cysalin.joinqueue.network.QueuePausedPayload;
import com.cysalin.joinqueue.network.QueuePositionPayload;
import com.cysalin.joinqueue.network.QueueStatusPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@SuppressWarnings("unused")
public class ClientPayloadHandler {

    public static void handleQueueStatus(final QueueStatusPayload payload, final IPayloadContext ctx) {
        // A status saying the player is not queued is ignored here, so it never closes an open
        // queue screen; only the done payload closes it.
        if (!payload.inQueue()) return;
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // Skipping when a queue screen is already open stops a repeated status from replacing
            // it, which would reset both of its messages to the single status message.
            if (!(mc.screen instanceof QueueScreen)) {
                mc.setScreen(new QueueScreen(payload.position(), payload.total(), payload.message(), payload.paused(), ctx.connection()));
            }
        });
    }

    public static void handlePositionUpdate(final QueuePositionPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen instanceof QueueScreen s) {
                s.updateData(payload.position(), payload.total());
            }
        });
    }

    public static void handleQueueDone(final QueueDonePayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen instanceof QueueScreen) {
                mc.setScreen(null);
            }
        });
    }

    public static void handleQueuePaused(final QueuePausedPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen instanceof QueueScreen s) {
                s.setPaused(payload.paused(), payload.normalMessage(), payload.pausedMessage());
            }
        });
    }
}
