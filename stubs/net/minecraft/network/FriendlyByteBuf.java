// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with VarInt length-prefixed
// byte arrays and UTF-8 strings, refusing data over the given maximum as the game does.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] bytes;
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() {
        this.bytes = new byte[256];
    }

    public FriendlyByteBuf(byte[] data) {
        this.bytes = data.clone();
        this.writerIndex = data.length;
    }

    public byte[] array() {
        // A trimmed copy of the written bytes, where Netty's array() returns the whole backing
        // array, unused capacity included.
        return Arrays.copyOf(bytes, writerIndex);
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        write(new byte[]{(byte) (value ? 1 : 0)});
        return this;
    }

    public boolean readBoolean() {
        return read(1)[0] != 0;
    }

    public FriendlyByteBuf writeByteArray(byte[] value) {
        writeVarInt(value.length);
        write(value);
        return this;
    }

    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        if (length > maxLength) {
            // The stub throws IllegalArgumentException where the game throws Netty's
            // DecoderException.
            throw new IllegalArgumentException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        return read(length);
    }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            // The game throws Netty's EncoderException here and also checks the UTF-8 byte count
            // against three times maxLength.
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        return writeByteArray(value.getBytes(StandardCharsets.UTF_8));
    }

    public String readUtf(int maxLength) {
        String value = new String(readByteArray(maxLength * 3), StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    private void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            write(new byte[]{(byte) ((value & 0x7F) | 0x80)});
            value >>>= 7;
        }
        write(new byte[]{(byte) value});
    }

    private int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = read(1)[0];
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    private void write(byte[] data) {
        if (writerIndex + data.length > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + data.length));
        }
        System.arraycopy(data, 0, bytes, writerIndex, data.length);
        writerIndex += data.length;
    }

    private byte[] read(int length) {
        if (length < 0 || readerIndex + length > writerIndex) {
            throw new IndexOutOfBoundsException("Not enough bytes in buffer: " + length + " wanted");
        }
        byte[] out = Arrays.copyOfRange(bytes, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }
}
