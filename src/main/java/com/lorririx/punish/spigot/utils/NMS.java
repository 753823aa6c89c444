/*
 * Resolves a handful of server classes by reflection when the class is first loaded, and exposes
 * them as public static fields. The static block builds the integer table, then the string table
 * that is sized and indexed from it, and then looks up five classes by names taken from that
 * string table. If any lookup throws, only Packet is retried through Class.forName.
 */
package com.lorririx.punish.spigot.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class NMS
{
    static {
        // The int table has to be filled first, because the string table's size, its indexes and
        // the cipher mode all come from it.
        initIntTable();
        initStringTable();
        try {
            // Each lookup is separate; when one throws, the fields assigned before it keep their
            // classes and the later ones stay null.
            NMS.Packet = Reflection.getNMSClassException(NMS.encodedStrings[NMS.encodedInts[0]]);
            NMS.PacketPlayOutTitle = Reflection.getNMSClassException(NMS.encodedStrings[NMS.encodedInts[1]]);
            NMS.IChatBaseComponent = Reflection.getNMSClassException(NMS.encodedStrings[NMS.encodedInts[2]]);
            NMS.IChatBaseComponent$ChatSerializer = Reflection.getNMSClassException(NMS.encodedStrings[NMS.encodedInts[3]]);
            NMS.PacketPlayOutTitle$EnumTitleAction = Reflection.getNMSClassException(NMS.encodedStrings[NMS.encodedInts[4]]);
        }
        catch (Exception ex) {
            // fall back to loading only the packet class directly
            try {
                NMS.Packet = Class.forName(NMS.encodedStrings[NMS.encodedInts[5]]);
            }
            catch (Exception ex2) {}
        }
    }
    
    public static Class<?> Packet;
    public static Class<?> PacketPlayOutTitle;
    public static Class<?> IChatBaseComponent;
    public static Class<?> IChatBaseComponent$ChatSerializer;
    public static Class<?> PacketPlayOutTitle$EnumTitleAction;
    private static String[] encodedStrings;
    private static int[] encodedInts;
    
    private static void initStringTable() {
        // Slot 6 is 3 << 1 = 6, which gives six entries for the six assignments below.
        NMS.encodedStrings = new String[NMS.encodedInts[6]];
        NMS.encodedStrings[NMS.encodedInts[0]] = xorDecode("", "");
        NMS.encodedStrings[NMS.encodedInts[1]] = decryptString("", "");
        NMS.encodedStrings[NMS.encodedInts[2]] = decryptString("", "");
        NMS.encodedStrings[NMS.encodedInts[3]] = decryptString("", "");
        NMS.encodedStrings[NMS.encodedInts[4]] = decryptString("", "");
        NMS.encodedStrings[NMS.encodedInts[5]] = xorDecode("", "");
    }
    
    /**
     * Hashes the key with MessageDigest and uses the whole digest as the secret key. It then
     * Base64-decodes the input and decrypts it in the mode held in slot 2, reading the result as
     * UTF-8. Any failure prints the stack trace and returns null, and that null goes into the
     * string table.
     */
    private static String decryptString(final String encoded, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(NMS.encodedInts[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Base64-decodes the input, then XORs each character with a key character. Because k moves in
     * step with i, character i uses key character i modulo the key length; with a three-character
     * key, i = 4 uses key index 1.
     */
    private static String xorDecode(final String encoded, final String key) {
        final String string = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int k = NMS.encodedInts[0];
        final char[] charArray2 = string.toCharArray();
        for (int length = charArray2.length, i = NMS.encodedInts[0]; isLessThan(i, length); ++i) {
            final char c = charArray2[i];
            builder.append((char)(c ^ charArray[k % charArray.length]));
            ++k;
        }
        return String.valueOf(builder);
    }
    
    /**
     * Slots 1 to 6 work out to 1, 2, 3, 4, 5 and 6 (for example, 0xA3 ^ 0xA6 is 5).
     */
    private static void initIntTable() {
        NMS.encodedInts = new int[7];
        NMS.encodedInts[0] = ((0xAE ^ 0xA1) << (" ".length() << (" ".length() << " ".length())) ^ 6 + 158 - 86 + 117) & ((0x94 ^ 0xBF) << (" ".length() << " ".length()) ^ 81 + 156 - 104 + 26 ^ -" ".length());
        NMS.encodedInts[1] = " ".length();
        NMS.encodedInts[2] = " ".length() << " ".length();
        NMS.encodedInts[3] = "   ".length();
        NMS.encodedInts[4] = " ".length() << (" ".length() << " ".length());
        NMS.encodedInts[5] = 0xA3 ^ 0xA6;
        NMS.encodedInts[6] = "   ".length() << " ".length();
    }
    
    private static boolean isLessThan(final int t, final int d) {
        return t < d;
    }
}
