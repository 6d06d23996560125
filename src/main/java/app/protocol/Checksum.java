package app.protocol;

/**
 * Frame checksum: the low byte of the sum of the given bytes.
 */
public final class Checksum {
    public static byte calculate(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            // Masked so bytes above 127 add as 128..255; the cast keeps the low byte, e.g. sum
            // 0x1C2 gives 0xC2.
            sum += b & 0xFF;
        }
        return (byte) sum;
    }
}
