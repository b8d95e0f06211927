package com.cysalin.joinqueue.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Sent from server to client to report whether the release is paused, together with
 * the message to show in the normal and in the paused state.
 */
public record QueuePausedPayload(
    boolean paused,
    String normalMessage,
    String pausedMessage
) implements CustomPacketPayload {

    /**
     * This id has to stay in step with the client registration, or the payload is dropped as
     * unknown.
     */
    public static final Type<QueuePausedPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("joinqueue", "queue_paused"));

    /**
     * The field order here is the wire order; reordering or inserting fields breaks older clients
     * even when the types still match.
     */
    public static final StreamCodec<ByteBuf, QueuePausedPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL,        QueuePausedPayload::paused,
        ByteBufCodecs.STRING_UTF8, QueuePausedPayload::normalMessage,
        ByteBufCodecs.STRING_UTF8, QueuePausedPayload::pausedMessage,
        QueuePausedPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
