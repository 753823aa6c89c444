package com.lorririx.punish.bungee.managers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PunishManagerBungee {
    private static int[] constants;

    // DES with the first 8 bytes of the key's MD5 digest; input is Base64
    private static String decryptDes(final String data, final String key) {
        try {
            // constants[8] evaluates to 1 << 3 = 8. This truncates the 16-byte MD5 digest to the 8
            // bytes a DES key needs.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), PunishManagerBungee.constants[8]), "DES");
            // The bare "DES" transformation takes the provider's default mode and padding. With
            // the standard provider that is ECB with PKCS5 padding, so the data must have been
            // encrypted the same way.
            final Cipher instance = Cipher.getInstance("DES");
            // constants[2] evaluates to 1 << 1 = 2, the value of Cipher.DECRYPT_MODE, so this
            // cipher decrypts. initConstants must have run first. Otherwise the array is null, the
            // NullPointerException is caught below and the method returns null.
            instance.init(PunishManagerBungee.constants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the data, then XORs each char with the repeating key
    private static String decryptXor(String data, final String key) {
        // Nothing here is caught, unlike the DES and Blowfish helpers. Invalid Base64 throws
        // IllegalArgumentException, and null data throws NullPointerException. Reading constants
        // before initConstants also throws instead of returning null.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // constants[0] evaluates to 0. The left operand is (0x7b ^ 0x7e) << 3 = 40 and the right
        // operand is 40 ^ -1 = ~40, so 40 & ~40 = 0. Both the key index and the data index
        // therefore start at the first char.
        int n = PunishManagerBungee.constants[0];
        final char[] dataChars = data.toCharArray();
        final int length = dataChars.length;
        int j = PunishManagerBungee.constants[0];
        // Empty decoded data skips the loop and returns an empty string.
        while (isLess(j, length)) {
            final char c = dataChars[j];
            // The key repeats by index modulo its length. For example, with a 3-char key the 5th
            // data char (index 4) uses key char 1. If the key is empty and the data is not, this
            // throws ArithmeticException. XOR is applied per UTF-16 char after UTF-8 decoding, not
            // per byte.
            sb.append((char)(c ^ keyChars[n % keyChars.length]));
            "".length();
            ++n;
            ++j;
            "".length();
            if (" ".length() << (" ".length() << " ".length()) != " ".length() << (" ".length() << " ".length())) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    // Blowfish with the key's MD5 digest; input is Base64
    private static String decryptBlowfish(final String data, final String key) {
        try {
            // Blowfish accepts the whole 16-byte MD5 digest as its key, so no truncation is needed
            // as it is for DES.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            // The bare "Blowfish" transformation uses the provider's default mode and padding. The
            // ciphertext must match that default.
            final Cipher instance = Cipher.getInstance("Blowfish");
            instance.init(PunishManagerBungee.constants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // Like decryptDes, every failure returns null after printing the trace.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This fills the 154-entry table the helpers index into. It must run before any helper reads
     * constants. The decrypt helpers read entries 0, 2 and 8, which evaluate to 0, 2 and 8. Each
     * call allocates a new array, so calling it again replaces the table rather than changing it
     * in place.
     */
    private static void initConstants() {
        constants = new int[154];
        constants[0] = (0x18 ^ 0x63 ^ (0x72 ^ 0x4d) << " ".length()) << "   ".length()
                & ((" ".length() << "   ".length() ^ (0xc9 ^ 0xc4)) << "   ".length() ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = " ".length() << " ".length();
        constants[3] = "   ".length();
        constants[4] = " ".length() << (" ".length() << " ".length());
        constants[5] = 0xa9 ^ 0xac;
        constants[6] = "   ".length() << " ".length();
        constants[7] = 43 + 16 - -11 + 113 ^ (0xb ^ 0) << (" ".length() << (" ".length() << " ".length()));
        constants[8] = " ".length() << "   ".length();
        constants[9] = 0x19 ^ 0xe ^ (0x68 ^ 0x67) << " ".length();
        constants[10] = (0x6f ^ 0x6a) << " ".length();
        constants[11] = 0xa7 ^ 0xac;
        constants[12] = "   ".length() << (" ".length() << " ".length());
        constants[13] = 0x2b ^ 0x26;
        constants[14] = (0x58 ^ 0x5f) << " ".length();
        constants[15] = 0x3d ^ 0x36 ^ " ".length() << (" ".length() << " ".length());
        constants[16] = " ".length() << (" ".length() << (" ".length() << " ".length()));
        constants[17] = (0x49 ^ 0x44) << (" ".length() << " ".length()) ^ (0x74 ^ 0x51);
        constants[18] = (74 + 70 - 127 + 190 ^ (0xc0 ^ 0xa3) << " ".length()) << " ".length();
        constants[19] = 0x7f ^ 6 ^ (0xaf ^ 0x9a) << " ".length();
        constants[20] = (0x69 ^ 0x6c) << (" ".length() << " ".length());
        constants[21] = (0x74 ^ 0x27) << " ".length() ^ 170 + 7 - 97 + 99;
        constants[22] = (0x90 ^ 0x9b) << " ".length();
        constants[23] = (0x9d ^ 0xaa) << " ".length() ^ (0x1e ^ 0x67);
        constants[24] = "   ".length() << "   ".length();
        constants[25] = 1 ^ 0x5a ^ (0x55 ^ 0x74) << " ".length();
        constants[26] = (0x6e ^ 0x63) << " ".length();
        constants[27] = 0x59 ^ 0x42;
        constants[28] = (8 ^ 0xf) << (" ".length() << " ".length());
        constants[29] = 0x34 ^ 0xb ^ (0x62 ^ 0x73) << " ".length();
        constants[30] = (0x9f ^ 0x90) << " ".length();
        constants[31] = " ".length() << (0xb3 ^ 0xb6) ^ (0x58 ^ 0x67);
        constants[32] = " ".length() << (0x9b ^ 0x9e);
        constants[33] = (0x11 ^ 0x38) << " ".length() ^ (0x23 ^ 0x50);
        constants[34] = (168 + 95 - 256 + 170 ^ (0x7d ^ 0x78) << (0x99 ^ 0x9c)) << " ".length();
        constants[35] = (0xbe ^ 0x99) << " ".length() ^ (0xca ^ 0xa7);
        constants[36] = (0x22 ^ 0x2b) << (" ".length() << " ".length());
        constants[37] = 0x43 ^ 0x66;
        constants[38] = ((0x13 ^ 0x1a) << "   ".length() ^ (0x4e ^ 0x15)) << " ".length();
        constants[39] = (0x50 ^ 0x59) << (" ".length() << " ".length()) ^ "   ".length();
        constants[40] = (0x13 ^ 0x16) << "   ".length();
        constants[41] = 0x15 ^ 0x3c;
        constants[42] = (0x9a ^ 0x8f) << " ".length();
        constants[43] = 0x32 ^ 0x19;
        constants[44] = (0xa8 ^ 0xa3) << (" ".length() << " ".length());
        constants[45] = " ".length() ^ (2 ^ 9) << (" ".length() << " ".length());
        constants[46] = (0x8e ^ 0xa1 ^ (0x5a ^ 0x5d) << "   ".length()) << " ".length();
        constants[47] = 0xc0 ^ 0xc7 ^ (0x16 ^ 0x13) << "   ".length();
        constants[48] = "   ".length() << (" ".length() << (" ".length() << " ".length()));
        constants[49] = 1 ^ 0x30;
        constants[50] = ((3 ^ 0x24) << (" ".length() << " ".length()) ^ 63 + 24 - -19 + 27) << " ".length();
        constants[51] = 0xb6 ^ 0x85;
        constants[52] = (0x23 ^ 0x2e) << (" ".length() << " ".length());
        constants[53] = (0xd5 ^ 0xc6) << "   ".length() ^ 138 + 84 - 188 + 139;
        constants[54] = (0x4b ^ 0x50) << " ".length();
        constants[55] = 0x12 ^ 0x25;
        constants[56] = (6 + 38 - 5 + 158 ^ (0x63 ^ 2) << " ".length()) << "   ".length();
        constants[57] = 57 + 140 - 64 + 30 ^ (0x8d ^ 0xc0) << " ".length();
        constants[58] = ((0x67 ^ 0x76) << "   ".length() ^ 57 + 128 - 128 + 92) << " ".length();
        constants[59] = 0x2d ^ 0x16;
        constants[60] = (0x83 ^ 0x8c) << (" ".length() << " ".length());
        constants[61] = 64 + 10 - 2 + 97 ^ (0x11 ^ 0x34) << (" ".length() << " ".length());
        constants[62] = (0xb2 ^ 0xb9 ^ (0xb ^ 0xe) << (" ".length() << " ".length())) << " ".length();
        constants[63] = (0xbf ^ 0x90) << " ".length() ^ (0xdf ^ 0xbe);
        constants[64] = " ".length() << ("   ".length() << " ".length());
        constants[65] = 0xd7 ^ 0x96;
        constants[66] = (0x4c ^ 0x71 ^ (0x3f ^ 0x38) << (" ".length() << " ".length())) << " ".length();
        constants[67] = 0xd ^ 0x46 ^ " ".length() << "   ".length();
        constants[68] = (0x4d ^ 0x62 ^ (0x6d ^ 0x72) << " ".length()) << (" ".length() << " ".length());
        constants[69] = 0x5e ^ 0x1b;
        constants[70] = (0xb0 ^ 0x93) << " ".length();
        constants[71] = 42 + 34 - -95 + 54 ^ (0x22 ^ 0x71) << " ".length();
        constants[72] = (0x22 ^ 0x2b) << "   ".length();
        constants[73] = 0x1b ^ 0x52;
        constants[74] = ((0x30 ^ 1) << " ".length() ^ (0xfe ^ 0xb9)) << " ".length();
        constants[75] = 0xd3 ^ 0x82 ^ (0xcd ^ 0xc0) << " ".length();
        constants[76] = 0xea ^ 0x97 ^ (0x42 ^ 0x5b) << " ".length();
        constants[77] = (0x17 ^ 0x7e) << " ".length() ^ 1 + 134 - -37 + 7;
        constants[78] = (0x15 ^ 6) << (" ".length() << " ".length());
        constants[79] = 0xec ^ 0xa1;
        constants[80] = (0x80 ^ 0xa7) << " ".length();
        constants[81] = ((1 ^ 0x1e) << (" ".length() << " ".length()) ^ (0x1c ^ 0x65))
                << (" ".length() << (" ".length() << " ".length()));
        constants[82] = 0x91 ^ 0xc0;
        constants[83] = ((0x14 ^ 0x3b) << " ".length() ^ (0x47 ^ 0x30)) << " ".length();
        constants[84] = 0xee ^ 0xbd;
        constants[85] = (0xd5 ^ 0xc0) << (" ".length() << " ".length());
        constants[86] = 0x50 ^ 7 ^ " ".length() << " ".length();
        constants[87] = ((0xf9 ^ 0xac) << " ".length() ^ 90 + 13 - 78 + 104) << " ".length();
        constants[88] = (0x2a ^ 0x2d) << "   ".length() ^ (0x2b ^ 0x44);
        constants[89] = (0x19 ^ 0x12) << "   ".length();
        constants[90] = 0xf9 ^ 0xa0;
        constants[91] = (0x98 ^ 0xb5) << " ".length();
        constants[92] = 110 + 96 - 106 + 27 << " ".length() ^ 21 + 23 - -62 + 59;
        constants[93] = (0x60 ^ 0x77) << (" ".length() << " ".length());
        constants[94] = 0xec ^ 0xb1;
        constants[95] = (0x32 ^ 0x1d) << " ".length();
        constants[96] = (0x68 ^ 0x53) << " ".length() ^ (0x50 ^ 0x79);
        constants[97] = "   ".length() << (0x69 ^ 0x6c);
        constants[98] = (170 + 86 - 122 + 45 ^ (0x55 ^ 0x14) << " ".length()) << " ".length();
        constants[99] = "   ".length() << "   ".length() ^ (0xbe ^ 0xc5);
        constants[100] = ((0xee ^ 0xb5) << " ".length() ^ 93 + 82 - 5 + 5) << (" ".length() << " ".length());
        constants[101] = 21 + 191 - 62 + 63 ^ (0xb7 ^ 0xbc) << (" ".length() << (" ".length() << " ".length()));
        constants[102] = (0xbd ^ 0x8e) << " ".length();
        constants[103] = "   ".length() << (" ".length() << " ".length()) ^ (0xef ^ 0x84);
        constants[104] = ((0x2b ^ 0x7c) << " ".length() ^ 30 + 38 - 14 + 109) << "   ".length();
        constants[105] = 0x37 ^ 0x5e;
        constants[106] = (0xfb ^ 0x96 ^ (0x17 ^ 0x1c) << "   ".length()) << " ".length();
        constants[107] = (0xcd ^ 0xc4) << (" ".length() << " ".length()) ^ (2 ^ 0x4d);
        constants[108] = ((0x68 ^ 0x6d) << (" ".length() << " ".length()) ^ (0x5f ^ 0x50))
                << (" ".length() << " ".length());
        constants[109] = 0x58 ^ 0x35;
        constants[110] = (0x68 ^ 0x5f) << " ".length();
        constants[111] = 0x35 ^ 0x5a;
        constants[112] = ((0x14 ^ 0x33) << (" ".length() << " ".length()) ^ 14 + 62 - -33 + 46)
                << (" ".length() << (" ".length() << " ".length()));
        constants[113] = 81 + 157 - 153 + 134 ^ (0xfe ^ 0xab) << " ".length();
        constants[114] = (0x3a ^ 3) << " ".length();
        constants[115] = 0x4e ^ 0x3d;
        constants[116] = (28 + 53 - 62 + 138 ^ " ".length() << (0x21 ^ 0x26)) << (" ".length() << " ".length());
        constants[117] = (0x11 ^ 0x78) << " ".length() ^ 23 + 49 - -85 + 10;
        constants[118] = (0x42 ^ 0x79) << " ".length();
        constants[119] = 0x63 ^ 0x14;
        constants[120] = (6 ^ 1 ^ " ".length() << "   ".length()) << "   ".length();
        constants[121] = 0x14 ^ 0x6d;
        constants[122] = ((0x8e ^ 0x81) << "   ".length() ^ (0x7e ^ 0x3b)) << " ".length();
        constants[123] = 0xba ^ 0xc1;
        constants[124] = ((0x7f ^ 0x66) << (" ".length() << " ".length()) ^ (0xe ^ 0x75))
                << (" ".length() << " ".length());
        constants[125] = (8 ^ 0x7b) << " ".length() ^ 34 + 4 - -17 + 100;
        constants[126] = (0x8c ^ 0xb3) << " ".length();
        constants[127] = 104 + 1 - 40 + 62;
        constants[128] = " ".length() << (0xb1 ^ 0xb6);
        constants[129] = (0x7f ^ 0x6e) + (0x9c ^ 0xab) - -(0x4e ^ 0x65) + ((9 ^ 0xe) << " ".length());
        constants[130] = (0x78 ^ 0x39) << " ".length();
        constants[131] = 7 + 40 - -44 + 40;
        constants[132] = (2 ^ 0x41 ^ (0x2f ^ 0x1e) << " ".length()) << (" ".length() << " ".length());
        constants[133] = ((0x44 ^ 0x4d) << " ".length())
                + ((0x9e ^ 0x9b) << (" ".length() << (" ".length() << " ".length()))) - (0x37 ^ 0x7c)
                + ((0x34 ^ 3) << " ".length());
        constants[134] = ((0xec ^ 0xaf) << " ".length() ^ 169 + 173 - 269 + 124) << " ".length();
        constants[135] = (0xdb ^ 0x8a) + ((0x1f ^ 0x3e) << " ".length()) - ((6 ^ 0x15) << " ".length())
                + ((0x22 ^ 0x2f) << " ".length());
        constants[136] = ((0xbc ^ 0x89) << (" ".length() << " ".length()) ^ 53 + 180 - 121 + 85) << "   ".length();
        constants[137] = 86 + 29 - 105 + 127;
        constants[138] = (120 + 205 - 172 + 74 ^ (0x4a ^ 0x19) << " ".length()) << " ".length();
        constants[139] = (0x68 ^ 0x5d) + ((0x94 ^ 0x9d) << " ".length()) - -(0x81 ^ 0xc1)
                + (" ".length() << (" ".length() << " ".length()));
        constants[140] = (0xe4 ^ 0xc7) << (" ".length() << " ".length());
        constants[141] = ((0x61 ^ 0x46) << " ".length()) + (0x24 ^ 0x23) - -(0x3d ^ 0x1b)
                + ((0x4b ^ 0x42) << " ".length());
        constants[142] = ((0x89 ^ 0x8e) << " ".length() ^ (0x16 ^ 0x5f)) << " ".length();
        constants[143] = 48 + 66 - 56 + 85;
        constants[144] = (0x3e ^ 0x37) << (" ".length() << (" ".length() << " ".length()));
        constants[145] = 68 + 134 - 134 + 77;
        constants[146] = (0xf4 ^ 0xbf ^ " ".length() << " ".length()) << " ".length();
        constants[147] = ((0x67 ^ 0x52) << " ".length()) + ((0x28 ^ 0x21) << (" ".length() << " ".length()))
                - ("   ".length() << " ".length()) + (0x8e ^ 0x85);
        constants[148] = ((0xa3 ^ 0x90) << " ".length() ^ (0xc7 ^ 0x84)) << (" ".length() << " ".length());
        constants[149] = ((0xdc ^ 0x99) << " ".length()) + ((0xbd ^ 0x92) << " ".length()) - (0xe0 ^ 0xbd)
                + ((0x6b ^ 0x6e) << " ".length());
        constants[150] = (0xd1 ^ 0x9a) << " ".length();
        constants[151] = 146 + 93 - 238 + 150;
        constants[152] = (0xd7 ^ 0xc4) << "   ".length();
        constants[153] = 87 + 26 - 77 + 117;
    }

    private static boolean isGreaterOrEqual(final int n, final int n2) {
        return n >= n2;
    }

    private static boolean isLess(final int n, final int n2) {
        return n < n2;
    }

    private static boolean isNotNull(final Object o) {
        return o != null;
    }

    /**
     * This compares references, not contents. Two equal strings built separately are not the same.
     */
    private static boolean isSame(final Object o, final Object o2) {
        return o == o2;
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }

    private static boolean isNonZero(final int n) {
        return n != 0;
    }

    private static boolean isZero(final int n) {
        return n == 0;
    }

    private static boolean isNotPositive(final int n) {
        return n <= 0;
    }

    private static boolean isPositive(final int n) {
        return n > 0;
    }

    private static boolean isNotEqual(final int n, final int n2) {
        return n != n2;
    }

    /**
     * This returns 1, 0 or -1. If either argument is NaN, both comparisons are false and the
     * result is -1. So compareDoubles(NaN, x) and compareDoubles(x, NaN) both give -1, which is
     * not a consistent ordering.
     */
    private static int compareDoubles(final double n, final double n2) {
        return (n > n2) ? 1 : ((n == n2) ? 0 : -1);
    }

    /**
     * This returns -1, 0 or 1 with the usual ascending order, the same as Long.compare, and it has
     * no overflow since no subtraction is done.
     */
    private static int compareLongs(final long n, final long n2) {
        return (n < n2) ? -1 : ((n == n2) ? 0 : 1);
    }
}
