package com.cysalin.joinqueue.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Sent from server to client during the configuration phase with the player's
 * queue status.
 *
 * Fields:
 *   inQueue  — whether the player is being held in the queue.
 *   position — player's current position in queue.
 *   total    — total players currently waiting.
 *   message  — message to show on the queue screen.
 *   paused   — whether the queue is paused.
 */
public record QueueStatusPayload(
    boolean inQueue,
    int position,
    int total,
    String message,
    boolean paused
) implements CustomPacketPayload {

    /**
     * The id must stay the same on server and client.
     */
    public static final Type<QueueStatusPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("joinqueue", "queue_status"));

    /**
     * The wire order is the order of the entries here, not the order of the record components. Any
     * change needs the version string bumped.
     */
    public static final StreamCodec<ByteBuf, QueueStatusPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL,        QueueStatusPayload::inQueue,
        ByteBufCodecs.VAR_INT,     QueueStatusPayload::position,
        ByteBufCodecs.VAR_INT,     QueueStatusPayload::total,
        ByteBufCodecs.STRING_UTF8, QueueStatusPayload::message,
        ByteBufCodecs.BOOL,        QueueStatusPayload::paused,
        QueueStatusPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
