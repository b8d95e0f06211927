package com.cysalin.joinqueue.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Sent from server to client during the configuration phase when the player has been
 * admitted.
 *
 * Zero fields — codec is a pure signal.
 */
public record QueueDonePayload() implements CustomPacketPayload {

    /**
     * The id is the wire identity; renaming it breaks compatibility with clients that use the old
     * id.
     */
    public static final Type<QueueDonePayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("joinqueue", "queue_done"));

    /**
     * A unit codec writes no bytes and always decodes to this single shared instance.
     */
    public static final StreamCodec<ByteBuf, QueueDonePayload> CODEC =
        StreamCodec.unit(new QueueDonePayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
