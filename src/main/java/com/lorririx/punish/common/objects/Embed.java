/*
 * Holds an embed's title, thumbnail, footer, color and field list, storing any text that matches a
 * table of sentinel strings as null. The static initializer builds that table once: initIndexes
 * fills the slot numbers, then initStrings sizes the array and fills each slot through one of
 * three decoders. Each decoder Base64-decodes its input. xorDecode then XORs it with a repeating
 * key, while desDecrypt and digestDecrypt hash a key string into a cipher key and decrypt with
 * javax.crypto.
 */
package com.lorririx.punish.common.objects;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Embed {
    private final String title;
    private final String thumbnail;
    private final String footer;
    private final Color color;
    private final List<Field> fields;

    /**
     * title, thumbnail and footer must be non-null because methods are called on them; color and
     * fields keep the exact references passed in.
     */
    public Embed(String title, String thumbnail, String footer, Color color, List<Field> fields) {
        // Values equal to one of the two sentinel strings are stored as null
        this.title = title.equalsIgnoreCase(strings[indexes[0]]) || title.equals(strings[indexes[1]]) ? null : title;
        this.thumbnail = thumbnail.equalsIgnoreCase(strings[indexes[2]]) || thumbnail.equals(strings[indexes[3]]) ? null : thumbnail;
        this.footer = footer.equalsIgnoreCase(strings[indexes[4]]) || footer.equals(strings[indexes[5]]) ? null : footer;
        this.color = color;
        this.fields = fields;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFooter() {
        return footer;
    }

    public Color getColor() {
        return color;
    }

    public List<Field> getFields() {
        return fields;
    }

    private static String[] strings;
    /**
     * Slot numbers into strings, read by the constructor and all three decoders.
     */
    private static int[] indexes;

    static {
        // initIndexes must run first, because initStrings uses indexes for both the array length
        // and every slot.
        initIndexes();
        initStrings();
    }

    private static void initStrings() {
        // indexes[6] is 6, which gives one slot per sentinel at positions 0 to 5.
        strings = new String[indexes[6]];
        strings[indexes[0]] = xorDecode("", "");
        strings[indexes[1]] = digestDecrypt("", "");
        strings[indexes[2]] = desDecrypt("", "");
        strings[indexes[3]] = digestDecrypt("", "");
        strings[indexes[4]] = desDecrypt("", "");
        strings[indexes[5]] = digestDecrypt("", "");
    }

    /**
     * The result is Base64-decoded text XORed character by character with the key. The counters i
     * and j start at 0 and advance together, so with a 3-character key the character at position 4
     * uses key character 1.
     */
    private static String xorDecode(String encoded, String encoding_key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decodeBuilder = new StringBuilder();
        char[] keyChars = encoding_key.toCharArray();
        int i = indexes[0];
        char[] cs = encoded.toCharArray();
        int length = cs.length;
        for (int j = indexes[0]; isLessThan(j, length); j++) {
            char c = cs[j];
            decodeBuilder.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }
        return String.valueOf(decodeBuilder);
    }

    /**
     * The key string's hash is trimmed or zero-padded by Arrays.copyOf to indexes[7] = 8 bytes to
     * make the DES key. The message is then Base64-decoded and decrypted; on any exception the
     * stack trace is printed and null is returned.
     */
    private static String desDecrypt(String messageToDecrypt, String keyString) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] key = digest.digest(keyString.getBytes(StandardCharsets.UTF_8));
            byte[] shortenedKey = Arrays.copyOf(key, indexes[7]);
            SecretKeySpec keySpec = new SecretKeySpec(shortenedKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] decodedMessageBytes = Base64.getDecoder().decode(messageToDecrypt.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedMessageBytes = cipher.doFinal(decodedMessageBytes);
            return new String(decryptedMessageBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like desDecrypt but uses the full hash as the key without resizing it; a failure also
     * prints the trace and yields null.
     */
    private static String digestDecrypt(String messageToDecrypt, String keyString) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] key = digest.digest(keyString.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(key, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] decodedMessageBytes = Base64.getDecoder().decode(messageToDecrypt.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedMessageBytes = cipher.doFinal(decodedMessageBytes);
            return new String(decryptedMessageBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initIndexes() {
        indexes = new int[8];
        indexes[0] = 0;
        indexes[1] = 1;
        indexes[2] = 2;
        indexes[3] = 3;
        indexes[4] = 4;
        // 125 ^ 120 is 5 (1111101 xor 1111000 = 0000101), so slots 0 to 5 each hold their own
        // index.
        indexes[5] = 125 ^ 120;
        indexes[6] = 6;
        indexes[7] = 8;
    }

    private static boolean isLessThan(int subject, int standard) {
        return subject < standard;
    }
}
