package ir.briravik.util;

public final class ByteEncoder {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private ByteEncoder() {
    }

    /**
     * Lower-case hex, two digits per byte, so 16 bytes give 32 characters.
     */
    public static String encode(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            text.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return text.toString();
    }
}
