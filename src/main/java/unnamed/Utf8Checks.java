package unnamed;

public abstract class Utf8Checks {

    /**
     * Returns true if the byte is not a UTF-8 continuation byte.
     */
    public static boolean isNotContinuation(byte b) {
        // Bytes are signed, so (byte) 0xbf is -65; continuation bytes 0x80 to 0xbf are -128 to
        // -65, and any byte above that is not one.
        return b > (byte) 0xbf;
    }
}
