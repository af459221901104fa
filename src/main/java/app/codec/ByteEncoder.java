/*
 * Encodes bytes to Base32 by pushing each byte into an int bit buffer and taking five bits at a
 * time from the top of the unread bits.
 */
package app.codec;

/**
 * Turns bytes into Base32 text (RFC 4648 alphabet, no padding). The text has only upper-case
 * letters and the digits 2 to 7, so it is easy to read out and type; 15 bytes give 24 characters.
 */
public class ByteEncoder {
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();

    public String encode(byte[] data) {
        // Capacity is the output length rounded up.
        StringBuilder b = new StringBuilder((data.length * 8 + 4) / 5);
        int buffer = 0;
        int bits = 0;
        for (byte value : data) {
            // Older bits shift out of the int over time; only the low unread bits (fewer than 13
            // after a byte) are ever read, so that loss does not matter.
            buffer = (buffer << 8) | (value & 0xff);
            bits += 8;
            while (bits >= 5) {
                bits -= 5;
                b.append(ALPHABET[(buffer >> bits) & 0x1f]);
            }
        }
        // The last group is filled up with zero bits.
        if (bits > 0) {
            // Example: the single byte 0xFF gives "7" from the first five bits, then its last
            // three bits padded with two zeros give 28, "4".
            b.append(ALPHABET[(buffer << (5 - bits)) & 0x1f]);
        }
        return b.toString();
    }
}
