/*
 * Shows, clears and resets on-screen titles for a player by building title packets through
 * reflection and sending them over the player's connection. send calls resetTitle first. It then
 * may send a timing packet, turns the title text and colour into a JSON component through a shared
 * map and sends it, and does the same for a subtitle when one is given. addJSON fills the map
 * json_data and toJSON empties it, so each component carries only the pairs added just before it.
 * Member names and messages come from a static string table that is built once, after the int
 * table it reads.
 */
package com.lorririx.punish.spigot.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.json.simple.JSONObject;

public class TitleUtilsLegacy implements TitleInterface
{
    @Override
    public void clearTitle(Player player) {
        try {
            Object handle = Reflection.getHandle(player);
            // The assert only runs with assertions enabled; otherwise a null handle fails on the
            // next line and ends up in the catch block.
            assert handle != null;
            // Reads the player's connection object from a field of the handle, using a field name
            // from the string table.
            Object connection = Reflection.getField(handle.getClass(), strings[0]).get(handle);
            Object[] actions = NMS.PacketPlayOutTitle$EnumTitleAction.getEnumConstants();
            Constructor<?> packetPlayOutTimesConstructor = NMS.PacketPlayOutTitle.getConstructor(NMS.PacketPlayOutTitle$EnumTitleAction, NMS.IChatBaseComponent);
            // Uses the enum constant at index 3 with no text component; the indices follow the
            // enum's declaration order, so they must match it.
            Object packet = packetPlayOutTimesConstructor.newInstance(actions[3], null);

            Method sendPacket = connection.getClass().getMethod(strings[1], NMS.Packet);
            sendPacket.invoke(connection, packet);
        }
        catch (Exception e) {
            // Any failed reflective step is swallowed and only a message from the table is
            // printed, so callers never see an exception.
            System.out.println(strings[2]);
        }
    }

    @Override
    public void resetTitle(Player player) {
        try {
            Object handle = Reflection.getHandle(player);
            Object connection = Reflection.getField(handle.getClass(), strings[3]).get(handle);
            Object[] actions = NMS.PacketPlayOutTitle$EnumTitleAction.getEnumConstants();
            Constructor<?> packetPlayOutTimesConstructor = NMS.PacketPlayOutTitle.getConstructor(NMS.PacketPlayOutTitle$EnumTitleAction, NMS.IChatBaseComponent);
            // Same steps as clearTitle, but with the constant at index 4 and its own table entries
            // for names and the message.
            Object packet = packetPlayOutTimesConstructor.newInstance(actions[4], null);

            Method sendPacket = connection.getClass().getMethod(strings[4], NMS.Packet);
            sendPacket.invoke(connection, packet);
        }
        catch (Exception e) {
            System.out.println(strings[5]);
        }
    }

    @Override
    public void send(Player player, String text, String subText) {
        // Reset runs first so the new title starts from a clean state; because resetTitle swallows
        // its own errors, a failure there does not stop the rest of send.
        resetTitle(player);

        try {
            Object handle = Reflection.getHandle(player);
            Object connection = Reflection.getField(handle.getClass(), strings[6]).get(handle);
            Object[] actions = NMS.PacketPlayOutTitle$EnumTitleAction.getEnumConstants();
            // Times packet; durations are given in seconds unless ticks is set
            Constructor<?> packetPlayOutTimesConstructor = NMS.PacketPlayOutTitle.getConstructor(NMS.PacketPlayOutTitle$EnumTitleAction, NMS.IChatBaseComponent, Integer.TYPE, Integer.TYPE, Integer.TYPE);
            // Durations are multiplied by 20 unless ticks is set; for example fadeIn 1, stay 3 and
            // fadeOut 1 in seconds become 20, 60 and 20.
            Object packet = packetPlayOutTimesConstructor.newInstance(actions[2], null, fadeInTime * (this.ticks ? 1 : 20), stayTime * (this.ticks ? 1 : 20), fadeOutTime * (this.ticks ? 1 : 20));

            // The timing packet is always built, but it is only sent when none of the three
            // durations is -1.
            if (fadeInTime != -1 && fadeOutTime != -1 && stayTime != -1) {
                Method sendPacket = connection.getClass().getMethod(strings[7], NMS.Packet);
                sendPacket.invoke(connection, packet);
            }

            // Colour codes written with & are translated to section-sign codes before the text
            // goes into the JSON.
            addJSON(strings[8], ChatColor.translateAlternateColorCodes('&', text));
            addJSON(strings[9], color.name().toLowerCase());

            Method serializeTitle = NMS.IChatBaseComponent$ChatSerializer.getMethod(strings[10], String.class);
            // toJSON empties the map, so the subtitle below starts from an empty map.
            Object serializedTitle = serializeTitle.invoke(null, toJSON());
            packetPlayOutTimesConstructor = NMS.PacketPlayOutTitle.getConstructor(NMS.PacketPlayOutTitle$EnumTitleAction, NMS.IChatBaseComponent);

            packet = packetPlayOutTimesConstructor.newInstance(actions[0], serializedTitle);

            Method sendPacket = connection.getClass().getMethod(strings[11], NMS.Packet);
            sendPacket.invoke(connection, packet);

            // With a null subText only the title, and the timing packet if allowed, is sent.
            if (subText != null) {
                addJSON(strings[12], ChatColor.translateAlternateColorCodes('&', subText));
                addJSON(strings[13], subcolor.name().toLowerCase());

                Method serializeSubtitle = NMS.IChatBaseComponent$ChatSerializer.getMethod(strings[14], String.class);
                Object serializedSubtitle = serializeSubtitle.invoke(null, toJSON());
                packetPlayOutTimesConstructor = NMS.PacketPlayOutTitle.getConstructor(NMS.PacketPlayOutTitle$EnumTitleAction, NMS.IChatBaseComponent);

                packet = packetPlayOutTimesConstructor.newInstance(actions[1], serializedSubtitle);

                sendPacket = connection.getClass().getMethod(strings[15], NMS.Packet);
                sendPacket.invoke(connection, packet);
            }
        }
        catch (Exception e) {
            // Unlike the other two methods, failures here also print the stack trace.
            e.printStackTrace();
            System.out.println(strings[16]);
        }
    }

    private String toJSON() {
        // Copies the map into a JSON object before clearing it, so the returned string keeps the
        // entries.
        JSONObject jsonObject = new JSONObject(this.json_data);
        json_data.clear();
        return jsonObject.toJSONString();
    }

    private void addJSON(String name, String value) { json_data.put(name, value); }

    /**
     * Instance state filled by addJSON and emptied by toJSON within one send call.
     */
    private final HashMap<String, String> json_data = new HashMap<>();
    private final boolean ticks;
    private final int fadeInTime;
    private final int fadeOutTime;
    private final int stayTime;
    private final ChatColor color;
    private final ChatColor subcolor;

    /**
     * Durations are in seconds unless ticks is true; -1 for any of them stops send from sending
     * the timing packet.
     */
    public TitleUtilsLegacy(boolean ticks, int fadeInTime, int fadeOutTime, int stayTime, ChatColor color, ChatColor subcolor) {
        this.ticks = ticks;
        this.fadeInTime = fadeInTime;
        this.fadeOutTime = fadeOutTime;
        this.stayTime = stayTime;
        this.color = color;
        this.subcolor = subcolor;
    }

    private static boolean isLessThan(int left, int right) {
        return left < right;
    }

    private static String[] strings;
    private static int[] ints;

    static {
        // The int table must be filled first, because initStringTable sizes its array from
        // ints[20] and the decrypt helpers read ints[0], ints[1] and ints[10].
        initIntTable();
        initStringTable();
    }

    // Decodes the encrypted string constants used for reflection and messages
    private static void initStringTable()
    {
        // ints[20] is 182 ^ 167 = 17, one slot for each index from 0 to 16 filled below.
        strings = new String[ints[20]];

        strings[0] = decryptAes("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptAes("", "");
        strings[6] = decryptAes("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptAes("", "");
        strings[9] = decryptDes("", "");
        strings[10] = decryptDes("", "");
        strings[11] = decryptXor("", "");
        strings[12] = decryptAes("", "");
        strings[13] = decryptXor("", "");
        strings[14] = decryptDes("", "");
        strings[15] = decryptXor("", "");
        strings[16] = decryptAes("", "");
    }

    private static String decryptAes(String secret, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");

            // ints[1] is 1 << 1 = 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[1], secretKey);

            // The secret is Base64 text. It is decoded to bytes, run through the cipher and read
            // back as UTF-8. Any failure prints the trace and returns null, and that null is then
            // stored in the string table.
            return new String(cipher.doFinal(Base64.getDecoder().decode(secret.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptXor(String secret, String key) {
        // Base64-decodes the secret to text, then XORs each character with the key character at
        // the same position modulo the key length; with a two-character key, the third character
        // uses key character 0 again.
        secret = new String(Base64.getDecoder().decode(secret.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // ints[0] is 12 & ~12 = 0, so both the loop and the key index start at zero.
        int keyIndex = ints[0];
        char[] secretChars = secret.toCharArray();
        for (int c = ints[0]; isLessThan(c, secretChars.length); c++) {
            char char_code = secretChars[c];
            decrypted.append((char) (char_code ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(decrypted);
    }

    private static String decryptDes(String secret, String key) {
        try {
            // The digest is truncated or zero-padded to ints[10] = 1 << 3 = 8 bytes, the key
            // length DES takes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");

            cipher.init(ints[1], secretKey);

            return new String(cipher.doFinal(Base64.getDecoder().decode(secret.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initIntTable()
    {
        // Sized 21, so indices 0 to 20 are all valid; each entry is written as a bit expression
        // that the lines below evaluate at class load.
        ints = new int[21];
        ints[0] = 3 << (1 << 1) & ~(3 << (1 << 1));
        ints[1] = 1 << 1;
        ints[2] = 1;
        ints[3] = 3;
        ints[4] = 1 << (1 << 1);
        ints[5] = 134 ^ 131;
        ints[6] = 3 << 1;
        ints[7] = (19 ^ 22) << (1 << 1);
        ints[8] = -1;
        ints[9] = (166 ^ 177) ^ 1 << (1 << (1 << 1));
        ints[10] = 1 << 3;
        ints[11] = (35 ^ 48) << 1;
        ints[12] = 115 ^ 122;
        ints[13] = (169 ^ 172) << 1;
        ints[14] = 17 ^ 26;
        ints[15] = 3 << (1 << 1);
        ints[16] = (203 ^ 194) ^ 1 << (1 << 1);
        ints[17] = ((167 ^ 170) << 3 ^ (43 ^ 68)) << 1;
        ints[18] = 142 ^ 129;
        ints[19] = 1 << (1 << (1 << 1));
        ints[20] = 182 ^ 167;
    }
}
