/*
 * Builds the list of servers that the plugin can show. register first adds one fixed entry whose
 * name, address and icon come from a static string table, and then, only in BungeeCord mode, adds
 * one entry per key of a configuration section and logs the total. getServerByKey finds an entry
 * after mapping two alias keys to a third. Both tables are filled in a static initializer before
 * any instance exists, and the integer table must come first because the string table's size, its
 * indices and the decoding helpers all read from it.
 */
package com.lorririx.punish.spigot.managers;

import com.lorririx.punish.common.objects.Server;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;
import com.lorririx.punish.spigot.utils.ItemUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * Lombok generates getters for the three final fields, plus equals, hashCode and toString over
 * them; there are no setters because the fields are final.
 */
@Data
@EqualsAndHashCode
@ToString
public class ServerManager {

    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    /**
     * Insertion order matters: getServerByKey returns the first match, so the fixed entry added by
     * register comes before any configured entry with the same key.
     */
    private final List<Server> servers;

    /**
     * The list starts empty; only register fills it, so lookups made before register always return
     * null.
     */
    private ServerManager(MainSpigot main, ConfigManagerSpigot configManager) {
        this.main = main;
        this.configManager = configManager;
        this.servers = new LinkedList<>();
    }

    public static ServerManager of(MainSpigot mainSpigot, ConfigManagerSpigot configManager) {
        return new ServerManager(mainSpigot, configManager);
    }

    /**
     * The list is never cleared, so calling register twice adds every entry again; it returns this
     * so it can be chained after of.
     */
    public ServerManager register() {

        // The section is read before the BungeeCord check. Bukkit returns null for a missing
        // section, and getKeys below then throws inside the try, so no configured entries are
        // added.
        final ConfigurationSection config = main.getConfigMain().getConfig().getConfigurationSection(stringTable[intTable[0]]);

        ItemStack icon = ItemUtils.getIcon(stringTable[intTable[1]], stringTable[intTable[2]],
                Collections.singletonList(stringTable[intTable[3]]));

        servers.add(new Server(stringTable[intTable[4]], stringTable[intTable[5]], icon));

        // Outside BungeeCord mode only the fixed entry exists and no count message is sent.
        if (!configManager.isBungeeCord()) return this;

        try {

            // Whether nested keys are included depends on this integer table entry.
            for (String key : config.getKeys(intTable[0] != 0)) {

                // Each value is read by appending a path suffix from the table to the key;
                // Bukkit's getString returns null when a path is missing, and that null is passed
                // into Server unchanged.
                String name = config.getString(key + stringTable[intTable[6]]);
                String address = config.getString(key + stringTable[intTable[7]]);
                // The icon's first argument joins a table prefix with the address; a null address
                // is concatenated as the text "null".
                icon = ItemUtils.getIcon(stringTable[intTable[8]] + address, config.getString(key + stringTable[intTable[9]]),
                        Collections.singletonList(stringTable[intTable[10]]));
                servers.add(new Server(name, address, icon));

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The count includes the fixed entry added at the start of register.
        Bukkit.getConsoleSender().sendMessage(stringTable[intTable[11]] + servers.size() + stringTable[intTable[12]]);
        return this;
    }

    public Server getServerByKey(String key) {
        // A null key throws here. The aliases are compared case-insensitively, but the final match
        // below uses equals and is case-sensitive.
        if (key.equalsIgnoreCase(stringTable[intTable[13]]) || key.equalsIgnoreCase(stringTable[intTable[14]])) key = stringTable[intTable[15]];
        // A copy is needed because the lambda can only capture an effectively final variable.
        String finalKey = key;
        // Returns null when no entry matches.
        return servers.stream().filter(server -> server.getServerKey().equals(finalKey)).findFirst().orElse(null);
    }

    private static String[] stringTable;
    private static int[] intTable;

    // Constant tables used by the methods above, filled once on class load
    static {
        // initStringTable indexes and sizes its array from intTable, so this order must not
        // change.
        initIntTable();
        initStringTable();
    }

    private static void initStringTable() {
        // Slots that receive no assignment stay null.
        stringTable = new String[intTable[22]];
        stringTable[intTable[0]] = decryptDes("", "");
        stringTable[intTable[1]] = decryptDes("", "");
        stringTable[intTable[2]] = decryptWithDigestKey("", "");
        stringTable[intTable[3]] = decryptWithDigestKey("", "");
        stringTable[intTable[4]] = decodeXor("", "");
        stringTable[intTable[5]] = decryptWithDigestKey("", "");
        stringTable[intTable[6]] = decodeXor("", "");
        stringTable[intTable[7]] = decryptDes("", "");
        stringTable[intTable[8]] = decodeXor("", "");
        stringTable[intTable[9]] = decodeXor("", "");
        stringTable[intTable[10]] = decodeXor("", "");
        stringTable[intTable[11]] = decryptDes("", "");
        stringTable[intTable[12]] = decryptDes("", "");
        stringTable[intTable[13]] = decryptWithDigestKey("", "");
        stringTable[intTable[14]] = decryptDes("", "");
        stringTable[intTable[15]] = decryptWithDigestKey("", "");
        stringTable[intTable[18]] = decryptDes("", "");
        stringTable[intTable[19]] = decryptWithDigestKey("", "");
        stringTable[intTable[20]] = decryptWithDigestKey("", "");
        stringTable[intTable[21]] = decryptDes("", "");
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
     * position j modulo the key length, with j starting from an integer table entry.
     */
    private static String decodeXor(String string, String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] chars = string.toCharArray();
        char[] keyChar = key.toCharArray();
        int j = intTable[0];
        for (char aChar : chars) {
            builder.append((char) (aChar ^ keyChar[j % keyChar.length]));
            j++;
        }
        return String.valueOf(builder);
    }

    /**
     * Hashes the key text, resizes the digest to a table-given length with Arrays.copyOf, and uses
     * it as a DES key; the mode passed to init also comes from the table. Any failure prints a
     * stack trace and returns null, which leaves that table slot null.
     */
    private static String decryptDes(String string, String decryptKey) {

        try {

            byte[] myKey = Arrays.copyOf(MessageDigest.getInstance("").digest(decryptKey.getBytes(StandardCharsets.UTF_8)), intTable[8]);
            SecretKeySpec mySecretKey = new SecretKeySpec(myKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[2], mySecretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

        } catch (Exception e) {

            e.printStackTrace();

        }
        return null;

    }

    /**
     * Works like decryptDes except that the whole digest becomes the key; failures likewise print
     * a stack trace and return null.
     */
    private static String decryptWithDigestKey(String string, String decryptionKey) {
        try {
            SecretKeySpec mySecretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(decryptionKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[2], mySecretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills 23 slots by constant arithmetic, all of them before any string is decoded.
     */
    private static void initIntTable() {
        intTable = new int[23];
        intTable[0] = (0x5f ^ 0x56) & ~(0x60 ^ 0x69);
        intTable[1] = " ".length();
        intTable[2] = " ".length() << " ".length();
        intTable[3] = "   ".length();
        intTable[4] = " ".length() << (" ".length() << " ".length());
        intTable[5] = 144 + 108 - 114 + 29 ^ (0x12 ^ 0x43) << " ".length();
        intTable[6] = "   ".length() << " ".length();
        intTable[7] = 0x12 ^ 0x15;
        intTable[8] = " ".length() << "   ".length();
        intTable[9] = 0x8c ^ 0x85;
        intTable[10] = ((0x1b ^ 0x54) << " ".length() ^ 124 + 60 - 120 + 91) << " ".length();
        intTable[11] = 0x8a ^ 0x81;
        intTable[12] = "   ".length() << (" ".length() << " ".length());
        intTable[13] = 0x96 ^ 0x9b;
        intTable[14] = (0x5b ^ 0x5c) << " ".length();
        intTable[15] = 0x5e ^ 0x51;
        intTable[16] = 0x20 ^ 0x71 ^ (0x62 ^ 0x57) << " ".length();
        intTable[17] = (0xa4 ^ 0xb5) << "   ".length() ^ 34 + 93 - 85 + 121;
        intTable[18] = " ".length() << (" ".length() << (" ".length() << " ".length()));
        intTable[19] = 127 + 151 - 144 + 29 ^ (0xd5 ^ 0x8c) << " ".length();
        intTable[20] = (0x4f ^ 0x6a ^ (0x43 ^ 0x48) << (" ".length() << " ".length())) << " ".length();
        intTable[21] = 0x7a ^ 0x69;
        intTable[22] = ((0x77 ^ 0x66) << " ".length() ^ (0xbf ^ 0x98)) << (" ".length() << " ".length());
    }

}
