package app.protocol;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

/**
 * Frame layout, both directions: [0xAA][payload length][payload][checksum of every byte before it].
 * The payload starts with the command code.
 */
public final class FrameCodec {
    public static final int HEADER = 0xAA;

    /**
     * Returns the payload of a well-formed frame; a wrong header or length throws.
     */
    public static byte[] decodeFrame(byte[] frame) {
        // Header and declared length are checked; the checksum byte is not compared here.
        if (frame.length < 3 || (frame[0] & 0xFF) != HEADER || (frame[1] & 0xFF) != frame.length - 3) {
            throw new IllegalArgumentException("Malformed frame");
        }
        return extractPayload(frame);
    }

    public static byte[] extractPayload(byte[] frame) {
        // No checks: drops the two leading bytes and the trailing checksum; a 3-byte frame gives
        // an empty payload.
        return Arrays.copyOfRange(frame, 2, frame.length - 1);
    }

    public static int readUnsignedShort(byte[] bytes, int offset, boolean littleEndian) {
        int first = bytes[offset] & 0xFF;
        int second = bytes[offset + 1] & 0xFF;
        // Bytes 01 2C give 300 big-endian, 11265 little-endian.
        return littleEndian ? (second << 8) | first : (first << 8) | second;
    }

    public static String toJsonString(Map map) {
        return new JSONObject(map).toString();
    }
}
