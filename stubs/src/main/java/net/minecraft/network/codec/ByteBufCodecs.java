// Stand-in for Minecraft's ByteBufCodecs: the wire codecs for booleans, VarInts and UTF-8 strings.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class ByteBufCodecs {

    public static final StreamCodec<ByteBuf, Boolean> BOOL =
            StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    /** Seven bits a byte, low bits first; the top bit says another byte follows. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT =
            StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);

    /** The UTF-8 byte length as a VarInt, then the bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buffer, text) -> {
        // No length limit; Minecraft's codec rejects strings over 32767 characters.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }, buffer -> buffer.readCharSequence(readVarInt(buffer), StandardCharsets.UTF_8).toString());

    private ByteBufCodecs() {}

    private static void writeVarInt(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
    }

    private static int readVarInt(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buffer.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("VarInt longer than 5 bytes");
    }
}
