/*
 * Handles the command that opens a menu of player reports. It checks the sender's permission,
 * requires a player sender, fetches the report list from the report manager and hands it to a new
 * ReportsMenu, replying with a message at each failed step. Its permission node and message texts
 * sit in a static string table built at class load from DES- or XOR-decoded Base64 strings and
 * indexed through a small table of int constants. The int table must be filled before the string
 * table, because every index, the array size and the key length are read from it.
 */
package com.lorririx.punish.spigot.cmds;

import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.managers.ReportManagerSpigot;
import com.lorririx.punish.spigot.menus.ReportsMenu;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReportsCommand implements CommandExecutor {
    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final ReportManagerSpigot reportManager;

    /**
     * Four entries: slot 0 is the permission node, slots 1 and 3 are config message keys for the
     * no-permission and no-reports replies, and slot 2 is sent verbatim to non-player senders.
     */
    private static String[] messages;
    /**
     * Holds 0, 1, 2, 3, 4 and 8, used as message indices, the message array size and the DES key
     * length.
     */
    private static int[] intConstants;
    static {
        initIntConstants();
        initMessages();
    }

    /**
     * Each branch returns intConstants[1] != 0, which is true, so Bukkit never prints the
     * command's usage text; args are not read.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (isZero(sender.hasPermission(messages[intConstants[0]]) ? 1 : 0)) {
            sender.sendMessage(configManager.getMessage(messages[intConstants[1]]));
            return intConstants[1] != 0;
        }

        // The cast to Player further down depends on this check.
        if (isZero((sender instanceof Player) ? 1 : 0)) {
            sender.sendMessage(messages[intConstants[2]]);
            return intConstants[1] != 0;
        }

        // An empty list ends here with a message instead of opening an empty menu.
        List<Report> reports = reportManager.getReports();
        if (isNonZero(reports.isEmpty() ? 1 : 0)) {
            sender.sendMessage(configManager.getMessage(messages[intConstants[3]]));
            return intConstants[1] != 0;
        }

        // The menu object is not kept here; its constructor receives the sender, managers and the
        // fetched list.
        new ReportsMenu((Player) sender, main, configManager, reportManager, reports);
        return intConstants[1] != 0;
    }

    public ReportsCommand(MainSpigot main, ConfigManagerSpigot configManager, ReportManagerSpigot reportManager) {
        this.main = main;
        this.configManager = configManager;
        this.reportManager = reportManager;
    }

    private static void initMessages() {
        messages = new String[intConstants[4]];

        messages[intConstants[0]] = decryptDes("", "");
        messages[intConstants[1]] = decryptDes("","");
        messages[intConstants[2]] = decryptDes("","");
        messages[intConstants[3]] = decodeXor("", "");
    }

    /**
     * Hashes the UTF-8 key with the named digest and keeps its first 8 bytes (intConstants[5]) as
     * the DES key. It then Base64-decodes the input, decrypts it and reads the result as UTF-8.
     * Any failure prints the stack trace and returns null, which leaves that message slot null.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[5]),  "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the secret to text, then XORs each char with the key char at the same
     * position modulo the key length, starting from index intConstants[0] = 0; with a two-char
     * key, the third char reuses key[0].
     */
    private static String decodeXor(final String secret, final String key) {
        String modifiedSecret = new String(Base64.getDecoder().decode(secret.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder stringBuilder = new StringBuilder();
        final char[] keys = key.toCharArray();
        int j = intConstants[0];
        for (final char c : modifiedSecret.toCharArray()) {
            stringBuilder.append((char) (c ^ keys[j % keys.length]));
            "".length();
            ++j;
            "".length();
            if (((0xd4 ^ 0xc5) & ~(0xb7 ^ 0xa6)) < 0) {
                return null;
            }
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Worked values: slot 0 is (3 << 4) & ~(3 << 4) = 48 & ~48 = 0, slot 4 is 1 << (1 << 1) = 4,
     * and slot 5 is 1 << 3 = 8.
     */
    private static void initIntConstants() {
        intConstants = new int[6];
        intConstants[0] = "   ".length() << (" ".length() << (" ".length() << " ".length())) & ~("   ".length() << (" ".length() << (" ".length() << " ".length())));
        intConstants[1] = " ".length();
        intConstants[2] = " ".length() << " ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = " ".length() << (" ".length() << " ".length());
        intConstants[5] = " ".length() << "   ".length();
    }

    private static boolean isNonZero(final int n) {
        return n != 0;
    }

    private static boolean isZero(final int n) {
        return n == 0;
    }
}
