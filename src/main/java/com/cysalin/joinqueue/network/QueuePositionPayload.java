/*
 * Carries a queue position and total from server to client, using a codec that writes and reads
 * the two ints in the order position, then total.
 */
package com.cysalin.joinqueue.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Sent from server to client with the player's current queue position and
 * the queue total.
 */
public record QueuePositionPayload(int position, int total) implements CustomPacketPayload {

    public static final Type<QueuePositionPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("joinqueue", "queue_position"));

    /**
     * VAR_INT spends fewer bytes on small non-negative values; for example, a position of 3 and a
     * total of 40 take one byte each.
     */
    public static final StreamCodec<ByteBuf, QueuePositionPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, QueuePositionPayload::position,
        ByteBufCodecs.VAR_INT, QueuePositionPayload::total,
        QueuePositionPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
