/*
 * Turns bytes, decimal digit strings and text into numeric values and appends each value as one
 * char to a StringBuilder. Bytes go in six-byte groups of five values, digits in groups of up to
 * 44 through BigInteger, and text through four tables whose codes from 0 to 29 are paired into one
 * value. The reverse tables built in the static block serve the text encoder's lookups, and
 * encodeText returns the table it ended in.
 */
package app.codec;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class Base900Codec {

    public final static byte[] alphabetMixed = new byte[0];

    public final static byte[] alphabetPunct = new byte[0];

    /**
     * Inverse lookups indexed by character code: an entry is the character's position in the
     * matching alphabet, or -1 when it has none. Both have 128 entries, so only characters below
     * 128 can be looked up.
     */
    public final static byte[] reverseMixed, reversePunct;
    public final static Charset CHARSET_LATIN1 = StandardCharsets.ISO_8859_1;

    static {
        reverseMixed = new byte[128];
        Arrays.fill(reverseMixed, (byte) -1);

        // Zero or negative alphabet bytes are skipped, so their positions can't be found by
        // character.
        for (int i = 0; i < alphabetMixed.length; i++)
            if (alphabetMixed[i] > 0) reverseMixed[alphabetMixed[i]] = (byte) i;

        reversePunct = new byte[128];
        Arrays.fill(reversePunct, (byte) -1);

        for (int i = 0; i < alphabetPunct.length; i++)
            if (alphabetPunct[i] > 0) reversePunct[alphabetPunct[i]] = (byte) i;
    }


    public static boolean isMixedTableChar(char ch) {
        return reverseMixed[ch] != -1;
    }

    /**
     * Space counts for both letter tables, so a space never forces a table change while in Upper
     * or Lower.
     */
    public static boolean isUpperAlpha(char c) {
        return c == ' ' || (c >= 'A' && c <= 'Z'); // + space char
    }

    public static boolean isLowerAlpha(char c) {
        return c == ' ' || (c >= 'a' && c <= 'z'); // + space char
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Writes one marker value chosen by length and mode, then the bytes. A single byte with mode 0
     * gets the first marker, a length divisible by six the second, any other length the third.
     * Example: 13 bytes give the third marker, two six-byte groups of five values each, then the
     * last byte as its own value, 12 values in all.
     */
    public static void encodeBytes(byte[] value, int offset, int len,
                                   int mode, StringBuilder out) {
        if (len == 1 && mode == 0)
            out.append('\u0391');
        else if (len % 6 == 0) {
            out.append('\u039c');
        } else {
            out.append('\u0385');
        }
        int i = offset;
        if (len >= 6) {
            char[] buf = new char[5];
            // encode in 6 byte chunks, each as 5 base 900 values
            while (offset + len - i >= 6) {
                long l = 0;
                for (int j = 0; j < 6; j++)
                    l = (l << 8) + (((int) value[i + j]) & 0xFF);

                final int m = 900;
                for (int k = 0; k < 5; k++) {
                    buf[k] = (char) (l % m);
                    l = l / m;
                }

                // The digits came out least significant first, so they are written back to front.
                for (int k = 4; k >= 0; k--)
                    out.append(buf[k]);

                i += 6;
            }
        }
        // remaining bytes are appended one value per byte
        while (i < offset + len)
            out.append((char) (((int) value[i++]) & 0xFF));
    }

    /**
     * Example: "007" becomes 1007, which is 1·900+107, so the values 1 and 107 are appended; 100
     * digits split into groups of 44, 44 and 12. A character BigInteger can't parse in the range
     * throws NumberFormatException.
     */
    public static void convertDecimalToBase900(String number, int offset,
                                               int len,
                                               StringBuilder out) {
        StringBuilder b = new StringBuilder(len / 3 + 1);
        int index = 0;
        BigInteger remainder;
        BigInteger x;
        final BigInteger b900 = BigInteger.valueOf(900);
        final BigInteger b0 = BigInteger.valueOf(0L);

        while (index < len) {
            b.setLength(0);

            // groups of up to 44 digits, prefixed with '1' so leading zeros are kept
            final int endIdx = Math.min(44, len - index);
            final String numstr = '1' + number.substring(offset + index,
                    offset + index + endIdx);
            x = new BigInteger(numstr);

            // The leading 1 makes x at least 1, so each group yields at least one value.
            while (!x.equals(b0)) {
                remainder = x.mod(b900);
                b.append((char) remainder.intValue());
                x = x.divide(b900);
            }

            // values come out least significant first, so put them into reverse order
            int i = b.length();
            while (--i >= 0) {
                out.append(b.charAt(i));
            }
            index += endIdx;
        }
    }

    /**
     * Requires len of at least 1, since the first character is read before any length check. Each
     * character costs one or two codes; a latch changes tableNum for the following characters,
     * while a shift codes one character from another table and keeps the current one.
     */
    public static int encodeText(CharSequence value, int offset, int len,
                                 StringBuilder out, int tableNum) {
        int i = 0;
        StringBuilder nibbles = new StringBuilder(len);

        // a latch appends its code and encodes the same character again in the new table
        while (true) {
            char ch = value.charAt(offset + i);
            switch (tableNum) {
                case 0:
                    // table 0 is the Upper table
                    if (isUpperAlpha(ch)) {
                        if (ch == ' ') nibbles.append((char) 26);
                        else
                            nibbles.append((char) (ch - 'A'));
                    } else if (isLowerAlpha(ch)) {
                        nibbles.append((char) 27);
                        tableNum = 1;
                        continue;
                    } else if (isMixedTableChar(ch)) {
                        nibbles.append((char) 28);
                        tableNum = 2;
                        continue;
                    } else {
                        // switch to Punct for 1 character
                        nibbles.append((char) 29);
                        nibbles.append((char) reversePunct[ch]);
                    }
                    break;
                case 1:
                    // table 1 is the Lower table
                    if (isLowerAlpha(ch)) {
                        if (ch == ' ') nibbles.append((char) 26);
                        else
                            nibbles.append((char) (ch - 'a'));
                    } else if (isUpperAlpha(ch)) {
                        // switch to Upper for 1 character
                        nibbles.append((char) 27);
                        nibbles.append((char) (ch - 'A'));
                    } else if (isMixedTableChar(ch)) {
                        nibbles.append((char) 28);
                        tableNum = 2;
                        continue;
                    } else {
                        nibbles.append((char) 29);
                        nibbles.append((char) reversePunct[ch]);
                    }
                    break;
                case 2:
                    // table 2 is the Mixed table
                    if (isMixedTableChar(ch)) {
                        nibbles.append((char) reverseMixed[ch]);
                    } else if (isUpperAlpha(ch)) {
                        nibbles.append((char) 28);
                        tableNum = 0;
                        continue;
                    } else if (isLowerAlpha(ch)) {
                        nibbles.append((char) 27);
                        tableNum = 1;
                        continue;
                    } else {
                        // check for case of double punctuation and latch
                        // to Punct, else switch to Punct for 1 character
                        if (offset + i + 1 < len &&
                                reversePunct[value.charAt(offset + i + 1)] != -1) {
                            nibbles.append((char) 25);
                            tableNum = 3;
                            continue;
                        }
                        nibbles.append((char) 29);
                        nibbles.append((char) reversePunct[ch]);
                    }
                    break;
                default:
                    // table 3 is the Punctuation table
                    if (reversePunct[ch] != -1) {
                        nibbles.append((char) reversePunct[ch]);
                    } else {
                        nibbles.append((char) 29);
                        tableNum = 0;
                        continue;
                    }
                    break;
            }
            // The index moves on only after a character has been coded; latches jump back with
            // continue and skip this step.
            if (++i >= len) break;
        }

        // combine pairs of values into one
        final int nibblesLen = nibbles.length();
        char msg = 0;
        i = 0;
        while (i < nibblesLen) {
            // Odd counts hold the first code of a pair; even counts combine it with the second as
            // first·30+second, at most 29·30+29 = 899. Example: "Ab" from table 0 gives codes 0,
            // 27, 1, so 27 and then the padded 1·30+29 = 59 are written, and table 1 is returned.
            if (++i % 2 != 0) {
                msg = nibbles.charAt(i - 1);
                continue;
            }

            msg = (char) (nibbles.charAt(i - 1) + msg * 30);
            out.append(msg);
        }

        // pad the last value
        if (nibblesLen % 2 != 0) out.append((char) (msg * 30 + 29));
        return tableNum;

    }

}
