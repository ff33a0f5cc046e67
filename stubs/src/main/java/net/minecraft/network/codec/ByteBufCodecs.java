// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs: basic wire codecs.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buffer, text) -> new FriendlyByteBuf(buffer).writeUtf(text),
            buffer -> new FriendlyByteBuf(buffer).readUtf());
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buffer, value) -> new FriendlyByteBuf(buffer).writeVarInt(value),
            buffer -> new FriendlyByteBuf(buffer).readVarInt());
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(
            (buffer, value) -> new FriendlyByteBuf(buffer).writeVarLong(value),
            buffer -> new FriendlyByteBuf(buffer).readVarLong());
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
}
