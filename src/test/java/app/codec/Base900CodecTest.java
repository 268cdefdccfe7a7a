/*
 * Checks Base900Codec's byte and numeric compaction by comparing the written characters as
 * space-separated code numbers.
 */
package app.codec;

import static org.junit.Assert.assertEquals;

import org.junit.*;

public class Base900CodecTest {
    /**
     * Each char of the output is one codeword, printed here as its integer value.
     */
    private static String codewords(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) out.append((int) c).append(' ');
        return out.toString().trim();
    }

    @Test
    public void bytesAreCompactedSixToFiveCodewords() {
        StringBuilder out = new StringBuilder();
        Base900Codec.encodeBytes(new byte[] {1, 2, 3, 4, 5, 6}, 0, 6, 1, out);
        // A full group of six bytes becomes five codewords after a leading 924.
        assertEquals("924 1 620 89 74 846", codewords(out.toString()));

        out.setLength(0);
        Base900Codec.encodeBytes(new byte[] {9, 1, 2, 3, 4, 5, 6, (byte) 0xff}, 1, 7, 1, out);
        // From offset 1, seven bytes give one six-byte group of five codewords, and the leftover
        // 0xff is written alone as 255, with 901 leading.
        assertEquals("901 1 620 89 74 846 255", codewords(out.toString()));

        out.setLength(0);
        Base900Codec.encodeBytes(new byte[] {65}, 0, 1, 0, out);
        // A single byte written with a last argument of 0 is led by 913.
        assertEquals("913 65", codewords(out.toString()));
    }

    @Test
    public void digitsAreWrittenInBase900WithALeadingOne() {
        StringBuilder out = new StringBuilder();
        Base900Codec.convertDecimalToBase900("000213298174000", 0, 15, out);
        // 1000213298174000 in base 900
        assertEquals("1 624 434 632 282 200", codewords(out.toString()));
    }
}
