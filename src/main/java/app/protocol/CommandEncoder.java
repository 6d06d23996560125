/*
 * A payload hex string becomes a frame of AA, the byte count, the payload bytes and a checksum of
 * everything before it. "153F" gives AA 02 15 3F and then the checksum, and an odd final digit is
 * ignored.
 */
package app.protocol;

import java.util.Arrays;

/**
 * Frames a command given as the hex string of its payload.
 */
public class CommandEncoder {
    public byte[] encode(String payloadHex) {
        int length = payloadHex.length() / 2;
        byte[] frame = new byte[length + 3];
        frame[0] = (byte) FrameCodec.HEADER;
        frame[1] = (byte) length;
        for (int i = 0; i < length; i++) {
            frame[i + 2] = (byte) Integer.parseInt(payloadHex.substring(2 * i, 2 * i + 2), 16);
        }
        frame[frame.length - 1] = Checksum.calculate(Arrays.copyOf(frame, frame.length - 1));
        return frame;
    }
}
