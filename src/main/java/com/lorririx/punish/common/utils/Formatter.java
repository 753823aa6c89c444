/*
 * Formats large numbers as a short figure plus a suffix, and maps suffix text back to the Letter
 * that owns it. The static initializer fills an index table, then decodes every string constant
 * into a shared table through one of three decoders. From those strings it builds a pattern, a
 * DecimalFormat and an empty 34-slot suffix array. setup() must run before format or getLetter
 * touches that array, because it is what puts a Letter in each slot. format(double) divides by
 * 1000 repeatedly to choose a slot, scales the value by that Letter's divisor and appends its
 * suffix.
 */
package com.lorririx.punish.common.utils;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import org.apache.commons.lang.StringUtils;

public class Formatter
{

    /**
     * Every match of this pattern is deleted from the input in getLetter before the suffix
     * comparison.
     */
    private static final Pattern LETTER_PATTERN;
    /**
     * One shared instance serves every formatNumber call; DecimalFormat is not synchronized, so
     * concurrent callers share its state.
     */
    private static final DecimalFormat DECIMAL_FORMAT;
    /**
     * Sized to ints[56] = 34 slots. Each slot stays null until setup() runs.
     */
    private static final Letter[] LETTERS;
    /**
     * Decoded constants, addressed only through ints so that each slot index comes from the table
     * below.
     */
    private static String[] strings;
    private static int[] ints;

    static
    {
        // initInts must come first, because initStrings and the three field initializers index
        // through ints.
        initInts();
        initStrings();
        LETTER_PATTERN = Pattern.compile(strings[ints[25]]);
        DECIMAL_FORMAT = new DecimalFormat(strings[ints[64]]);
        LETTERS = new Letter[ints[56]];
    }

    /**
     * Slot k gets suffix strings[k], so suffix text and slot index share one position. Zero counts
     * run from 3 at slot 0 to 99 at slot 33. Calling it again replaces every slot with a fresh
     * Letter.
     */
    public static void setup()
    {
        // For example, ints[0] = 0 and ints[1] = 3, so slot 0 gets strings[0] with 3 zeros.
        LETTERS[ints[0]] = new Letter(strings[ints[0]], ints[1]);
        LETTERS[ints[2]] = new Letter(strings[ints[2]], ints[3]);
        LETTERS[ints[4]] = new Letter(strings[ints[4]], ints[5]);
        LETTERS[ints[1]] = new Letter(strings[ints[1]], ints[6]);
        LETTERS[ints[7]] = new Letter(strings[ints[7]], ints[8]);
        LETTERS[ints[9]] = new Letter(strings[ints[9]], ints[10]);
        LETTERS[ints[3]] = new Letter(strings[ints[3]], ints[11]);
        LETTERS[ints[12]] = new Letter(strings[ints[12]], ints[13]);
        LETTERS[ints[14]] = new Letter(strings[ints[14]], ints[15]);
        LETTERS[ints[5]] = new Letter(strings[ints[5]], ints[16]);
        LETTERS[ints[17]] = new Letter(strings[ints[17]], ints[18]);
        LETTERS[ints[19]] = new Letter(strings[ints[19]], ints[20]);
        LETTERS[ints[6]] = new Letter(strings[ints[6]], ints[21]);
        LETTERS[ints[22]] = new Letter(strings[ints[22]], ints[23]);
        LETTERS[ints[24]] = new Letter(strings[ints[24]], ints[25]);
        LETTERS[ints[8]] = new Letter(strings[ints[8]], ints[26]);
        LETTERS[ints[27]] = new Letter(strings[ints[27]], ints[28]);
        LETTERS[ints[29]] = new Letter(strings[ints[29]], ints[30]);
        LETTERS[ints[10]] = new Letter(strings[ints[10]], ints[31]);
        LETTERS[ints[32]] = new Letter(strings[ints[32]], ints[33]);
        LETTERS[ints[34]] = new Letter(strings[ints[34]], ints[35]);
        LETTERS[ints[11]] = new Letter(strings[ints[11]], ints[36]);
        LETTERS[ints[37]] = new Letter(strings[ints[37]], ints[38]);
        LETTERS[ints[39]] = new Letter(strings[ints[39]], ints[40]);
        LETTERS[ints[13]] = new Letter(strings[ints[13]], ints[41]);
        LETTERS[ints[42]] = new Letter(strings[ints[42]], ints[43]);
        LETTERS[ints[44]] = new Letter(strings[ints[44]], ints[45]);
        LETTERS[ints[15]] = new Letter(strings[ints[15]], ints[46]);
        LETTERS[ints[47]] = new Letter(strings[ints[47]], ints[48]);
        LETTERS[ints[49]] = new Letter(strings[ints[49]], ints[50]);
        LETTERS[ints[16]] = new Letter(strings[ints[16]], ints[51]);
        LETTERS[ints[52]] = new Letter(strings[ints[52]], ints[51]);
        LETTERS[ints[53]] = new Letter(strings[ints[53]], ints[54]);
        LETTERS[ints[18]] = new Letter(strings[ints[18]], ints[55]);
    }

    /**
     * Starts the search at slot 0, with the value itself as the running limit.
     */
    public static String format(double value)
    {
        return format(value, value, ints[0]);
    }

    /**
     * Each call divides limit by 1000 once more and advances letterPos. For example, 2,500,000
     * gives d = 2500 and recurses to slot 1, then d = 2.5 stops there, so the Letter with 6 zeros
     * is used. Infinite input keeps dividing to Infinity, so it walks past slot 33 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String format(double value_, double limit, int letterPos)
    {
        // The test uses value_, which never changes, so negative values and anything under 1000
        // skip the suffix path entirely.
        if (isNegative(compareDoubles(value_, 1000D)))
        {
            return formatNumber(value_);
        } else
        {
            // limit is the original value divided by 1000 once per step taken so far, plus this
            // one.
            double d = limit / 1000D;
            if (isNegative(compareDoubles(d, 1000D)))
            {
                //we're over 999, but it is the end...
                Letter letter = LETTERS[letterPos];
                return format(value_, letter) + letter.getSuffix();
            } else
            {
                //there is space, let's check the next one...
                return format(value_, d, ++letterPos);
            }
        }
    }

    /**
     * Takes a boxed Double, so the value is unboxed at each comparison.
     */
    private static String format(Double value, Letter letter)
    {
        // Positive and negative zero both compare equal to 0.0, so either one returns strings[34]
        // without dividing.
        if (isZero(compareDoublesReversed(value, 0.0D)))
        {
            return strings[ints[56]];
        }
        // A negative value is printed as strings[35] followed by the formatting of its magnitude.
        if (isNegative(compareDoublesSigned(value, 0.0D)))
        {
            return strings[ints[57]] + format(-value, letter);
        }
        double val = value / letter.getNumber();
        // new BigDecimal(double) expands the exact binary value, so a quotient such as 0.1 yields
        // a long digit string rather than the short decimal.
        String beforeFormat = new BigDecimal(val).toString();
        // The ternary just converts the contains test to 1 or 0, which isNonZero turns back into a
        // boolean.
        boolean exp = isNonZero(beforeFormat.contains(strings[ints[20]]) ? ints[2] : ints[0]);
        if (exp)
        {
            // When the marker is present, the text is cut back to the index of strings[41] plus at
            // most 3 characters. The cap is the smaller of 3 and the length of the rebuilt
            // decimals string.
            String v = beforeFormat.substring(ints[0],
                    beforeFormat.indexOf(strings[ints[58]]));
            String decimals = beforeFormat.replace(v + strings[ints[59]], strings[ints[21]]);
            decimals = strings[ints[60]] + decimals;
            int idx = Math.min(decimals.length(), ints[1]);
            beforeFormat = beforeFormat.substring(ints[0],
                    beforeFormat.indexOf(strings[ints[61]])
                            + idx);
        }
        return beforeFormat;
    }

    /**
     * Returns null when the input contains strings[42] or when no suffix matches. Any null slot,
     * such as before setup(), makes the stream throw NullPointerException.
     */
    public static Letter getLetter(String value)
    {
        boolean plus = isNonZero(value.contains(strings[ints[23]]) ? ints[2] : ints[0]);
        if (plus)
        {
            return null;
        }
        // The cleaned text must equal a whole suffix, ignoring case, and the lowest-indexed match
        // wins.
        String finalText = LETTER_PATTERN.matcher(value).replaceAll(strings[ints[62]]);
        Optional<Letter> letter = Arrays.stream(LETTERS).filter((f) -> f.getSuffix().equalsIgnoreCase(finalText)).findFirst();
        return letter.orElse(null);
    }

    /**
     * Delegates to the shared DECIMAL_FORMAT; format() uses it for values under 1000.
     */
    public static String formatNumber(double value)
    {
        return DECIMAL_FORMAT.format(value);
    }

    /**
     * Concatenates zeros copies of strings[44]. Letter uses the result to build its divisor text.
     */
    public static String getZeros(int zeros)
    {
        return StringUtils.repeat(strings[ints[63]], zeros);
    }

    /**
     * Because the double constructor is used, the result holds the exact binary value, not the
     * shortest decimal form.
     */
    public static BigDecimal getBigDecimal(double value)
    {
        return new BigDecimal(value);
    }

    /**
     * Fills 47 slots (ints[65]). A slot whose cipher decryption fails holds null, because both
     * cipher decoders catch errors and return null.
     */
    private static void initStrings()
    {
        strings = new String[ints[65]];
        strings[ints[0]] = decryptCipher("", "");
        strings[ints[2]] = decodeXor("", "");
        strings[ints[4]] = decodeXor("", "");
        strings[ints[1]] = decryptCipher("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[9]] = decodeXor("", "");
        strings[ints[3]] = decryptCipher("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[14]] = decryptCipher("", "");
        strings[ints[5]] = decodeXor("", "");
        strings[ints[17]] = decodeXor("", "");
        strings[ints[19]] = decryptCipher("", "");
        strings[ints[6]] = decryptCipher("", "");
        strings[ints[22]] = decryptDes("", "");
        strings[ints[24]] = decodeXor("", "");
        strings[ints[8]] = decryptCipher("", "");
        strings[ints[27]] = decryptDes("", "");
        strings[ints[29]] = decryptCipher("", "");
        strings[ints[10]] = decodeXor("", "");
        strings[ints[32]] = decodeXor("", "");
        strings[ints[34]] = decodeXor("", "");
        strings[ints[11]] = decryptCipher("", "");
        strings[ints[37]] = decryptDes("", "");
        strings[ints[39]] = decryptCipher("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[42]] = decryptDes("", "");
        strings[ints[44]] = decryptCipher("", "");
        strings[ints[15]] = decodeXor("", "");
        strings[ints[47]] = decryptDes("", "");
        strings[ints[49]] = decodeXor("", "");
        strings[ints[16]] = decryptCipher("", "");
        strings[ints[52]] = decryptCipher("", "");
        strings[ints[53]] = decodeXor("", "");
        strings[ints[18]] = decryptCipher("", "");
        strings[ints[56]] = decodeXor("", "");
        strings[ints[57]] = decodeXor("", "");
        strings[ints[20]] = decryptDes("", "");
        strings[ints[58]] = decryptCipher("", "");
        strings[ints[59]] = decryptCipher("", "");
        strings[ints[21]] = decodeXor("", "");
        strings[ints[60]] = decryptCipher("", "");
        strings[ints[61]] = decryptDes("", "");
        strings[ints[23]] = decodeXor("", "");
        strings[ints[62]] = decodeXor("", "");
        strings[ints[63]] = decodeXor("", "");
        strings[ints[25]] = decodeXor("", "");
        strings[ints[64]] = decryptDes("", "");
    }

    // Key is the digest of the given key text; input is Base64
    private static String decryptCipher(String incoming, String key)
    {
        try
        {
            // The digest of the UTF-8 key text becomes the raw key bytes.
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[4] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[4], spec);
            byte[] bytes = Base64.getDecoder()
                    .decode(incoming.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input, then XORs each char with the repeating key
    private static String decodeXor(String incoming, String key)
    {
        // There is no try block here, so bad Base64 escapes as IllegalArgumentException and fails
        // class initialization.
        incoming = new String(Base64.getDecoder()
                .decode(incoming.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyCh = key.toCharArray();
        int keyIdx = ints[0];
        for (char ch : incoming.toCharArray())
        {
            // The key index wraps with %: with a 3-char key, the fourth character reuses key char
            // 0. An empty key makes % divide by zero as soon as there is input.
            builder.append((char) (ch ^ keyCh[keyIdx++ % keyCh.length]));
        }
        return builder.toString();
    }

    // DES key is the first 8 bytes of the digest of the given key text
    private static String decryptDes(String incoming, String key)
    {
        try
        {
            // ints[14] is 8, matching the 8-byte key DES requires; the rest of the digest is
            // discarded.
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), ints[14]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[4], spec);
            byte[] bytes = Base64.getDecoder()
                    .decode(incoming.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    private static void initInts()
    {
        // Entries are reused as array indices, array lengths, zero counts, the cipher mode (2) and
        // the DES key length (8).
        ints = new int[66];
        ints[0] = 0;
        ints[1] = 3;
        ints[2] = 1;
        ints[3] = 6;
        ints[4] = 2;
        ints[5] = 9;
        ints[6] = 12;
        ints[7] = 4;
        ints[8] = 15;
        ints[9] = 5;
        ints[10] = 18;
        ints[11] = 21;
        ints[12] = 7;
        ints[13] = 24;
        ints[14] = 8;
        ints[15] = 27;
        ints[16] = 30;
        ints[17] = 10;
        ints[18] = 33;
        ints[19] = 11;
        ints[20] = 36;
        ints[21] = 39;
        ints[22] = 13;
        ints[23] = 42;
        ints[24] = 14;
        ints[25] = 45;
        ints[26] = 48;
        ints[27] = 16;
        ints[28] = 51;
        ints[29] = 17;
        ints[30] = 54;
        ints[31] = 57;
        ints[32] = 19;
        ints[33] = 60;
        ints[34] = 20;
        ints[35] = 63;
        ints[36] = 66;
        ints[37] = 22;
        ints[38] = 69;
        ints[39] = 23;
        ints[40] = 72;
        ints[41] = 75;
        ints[42] = 25;
        ints[43] = 78;
        ints[44] = 26;
        ints[45] = 81;
        ints[46] = 84;
        ints[47] = 28;
        ints[48] = 87;
        ints[49] = 29;
        ints[50] = 90;
        ints[51] = 93;
        ints[52] = 31;
        ints[53] = 32;
        ints[54] = 96;
        ints[55] = 99;
        ints[56] = 34;
        ints[57] = 35;
        ints[58] = 37;
        ints[59] = 38;
        ints[60] = 40;
        ints[61] = 41;
        ints[62] = 43;
        ints[63] = 44;
        ints[64] = 46;
        ints[65] = 47;
    }

    private static boolean isNonZero(int value)
    {
        return value != 0;
    }

    private static boolean isZero(int value)
    {
        return value == 0;
    }

    private static boolean isNegative(int value)
    {
        return value < 0;
    }

    /**
     * A NaN argument fails both tests and returns 1, so isNegative treats NaN as not below the
     * bound.
     */
    private static int compareDoubles(double value, double toValue)
    {
        if (value < toValue)
        {
            return -1;
        } else if (value == toValue)
        {
            return 0;
        } else
        {
            return 1;
        }
    }

    /**
     * Unlike the other two comparisons, NaN falls through to -1 here.
     */
    private static int compareDoublesReversed(double value, double toValue)
    {
        if (value > toValue)
        {
            return 1;
        } else if (value == toValue)
        {
            return 0;
        } else
        {
            return -1;
        }
    }

    private static int compareDoublesSigned(double value, double toValue)
    {
        if (value < toValue)
        {
            return -1;
        } else if (value == toValue)
        {
            return 0;
        } else
        {
            return 1;
        }
    }

    /**
     * Lombok generates any getter that is not written out, so getZeros() is generated while
     * getSuffix and getNumber use the explicit bodies.
     */
    @Getter
    public static class Letter
    {

        /**
         * This array and ints below are separate from Formatter's tables and hide them inside
         * Letter.
         */
        private static String[] strings;

        private final String suffix;
        private final int zeros;
        /**
         * Fixed at construction from the zero count, and used by format as the divisor.
         */
        private final double number;

        public Letter(String suffix, int zeros)
        {
            this.suffix = suffix;
            this.zeros = zeros;
            // The divisor is parsed once here, so it never changes for the life of this Letter.
            this.number = number();
        }

        private double number()
        {
            // Joins Letter.strings[0] with zeros copies of the outer zero string and parses the
            // result as a double.
            return Double.parseDouble(strings[ints[0]] + Formatter.getZeros(zeros));
        }

        public String getSuffix()
        {
            return suffix;
        }

        public double getNumber()
        {
            return number;
        }

        /**
         * Runs on the first use of Letter, usually the first constructor call in setup(). initInts
         * must precede initStrings.
         */
        static
        {
            initInts();
            initStrings();
        }

        private static void initStrings()
        {
            // ints[1] is 1 here, so this table holds one entry.
            strings = new String[ints[1]];
            strings[ints[0]] = decryptDes("", "");
        }

        private static String decryptDes(String incoming, String key)
        {
            try
            {
                // Letter.ints[2] is 8 and ints[3] is 2, giving the same 8-byte DES key and decrypt
                // mode as the outer decryptDes.
                SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                        .digest(key.getBytes(StandardCharsets.UTF_8)), ints[2]), "DES");
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(ints[3], spec);
                byte[] bytes = Base64.getDecoder()
                        .decode(incoming.getBytes(StandardCharsets.UTF_8));
                return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
            } catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }

        private static int[] ints;

        private static void initInts()
        {
            // Four entries: 0, 1, 8 and 2, used as index, table length, key length and cipher
            // mode.
            ints = new int[4];
            ints[0] = 0;
            ints[1] = 1;
            ints[2] = 8;
            ints[3] = 2;
        }
    }
}
