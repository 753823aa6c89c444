/*
 * Handles the warn command. After checking the sender's permission, that the sender is a player
 * and that exactly one argument was given, it resolves that argument to a target UUID and name,
 * refuses names the config marks unavailable, and opens a WarnMenu for the target. Tab completion
 * offers online player names for that single argument. The replies and the permission node come
 * from a static string table built at class load by XOR, DES or a second cipher routine over
 * Base64 strings, with every index and size read from an int table that must be filled first.
 */
package com.lorririx.punish.spigot.cmds;

import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.managers.ReasonManager;
import com.lorririx.punish.spigot.managers.ServerManager;
import com.lorririx.punish.spigot.menus.WarnMenu;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;
import com.lorririx.punish.spigot.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class WarnCommand implements CommandExecutor, TabCompleter {
    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final ServerManager serverManager;
    private final ReasonManager reasonManager;

    /**
     * Five entries: slot 0 is the permission node; slots 1 and 4 are config keys for the
     * no-permission and unavailable-name replies; slots 2 and 3 are sent verbatim for non-player
     * senders and a wrong argument count.
     */
    private static String[] messages;
    /**
     * Holds 0 through 5 and 8: message indices, the message array size 5 and the DES key length 8.
     */
    private static int[] intConstants;
    static {
        initIntConstants();
        initMessages();
    }

    /**
     * Every path returns true (intConstants[1] != 0), so Bukkit never falls back to the command's
     * usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (isZero(sender.hasPermission(messages[intConstants[0]]) ? 1 : 0)) {
            sender.sendMessage(configManager.getMessage(messages[intConstants[1]]));
            return intConstants[1] != 0;
        }

        if (isZero((sender instanceof Player) ? 1 : 0)) {
            sender.sendMessage(messages[intConstants[2]]);
            return intConstants[1] != 0;
        }

        // Only exactly one argument is accepted; both zero and two arguments get the slot 3 reply.
        if (isNotEqual(args.length, intConstants[1])) {
            sender.sendMessage(messages[intConstants[3]]);
            return intConstants[1] != 0;
        }

        // getOfflinePlayer by name returns an object even for a name the server has never seen, so
        // the next two lines decide which identity to use.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[intConstants[0]]);
        // A name that has never joined and is not online gets its UUID from Utils.getOfflineUUID
        // on the typed name; otherwise the server-known UUID is used.
        UUID uuid = (isZero(target.hasPlayedBefore() ? 1 : 0) && !isNonZero(target.isOnline() ? 1 : 0) ? Utils.getOfflineUUID(args[intConstants[0]]) : target.getUniqueId());
        // Same test as the UUID line: an unknown player keeps the typed name, while a known one
        // uses the name the server returns.
        String name = (isZero(target.hasPlayedBefore() ? 1 : 0) && !isNonZero(target.isOnline() ? 1 : 0) ? args[intConstants[0]] : target.getName());

        // Checked on the resolved name, so for a known player the server's name is tested, not the
        // typed one.
        if (isNonZero(this.configManager.isNickUnavailable(name) ? 1 : 0)) {
            sender.sendMessage(configManager.getMessage(messages[intConstants[4]]));
            return intConstants[1] != 0;
        }

        // The trailing three nulls fill WarnMenu parameters for which this command passes no
        // value.
        new WarnMenu((Player) sender, main, configManager, punishManager, serverManager, reasonManager, target, uuid, name, null, null, null);
        return intConstants[1] != 0;
    }

    /**
     * With exactly one argument it lists every online player's name without filtering by the typed
     * prefix; any other count gets an empty list.
     */
    @Override
    public @NotNull List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return isEqual(args.length, intConstants[1]) ? Bukkit.getOnlinePlayers().stream().map(HumanEntity::getName).collect(Collectors.toList()) : new ArrayList<>();
    }

    public WarnCommand(MainSpigot main, ConfigManagerSpigot configManager, PunishManagerSpigot punishManager, ServerManager serverManager, ReasonManager reasonManager) {
        this.main = main;
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.serverManager = serverManager;
        this.reasonManager = reasonManager;
    }

    private static void initMessages() {
        messages = new String[intConstants[5]];

        messages[intConstants[0]] = decodeXor("", "");
        messages[intConstants[1]] = decryptCipher("", "");
        messages[intConstants[2]] = decryptDes("","");
        messages[intConstants[3]] = decryptDes("", "");
        messages[intConstants[4]] = decryptCipher("", "");
    }

    /**
     * Same flow as decryptDes, but the full digest output becomes the key with no truncation,
     * under the algorithm names written here. Failure prints the stack trace and returns null.
     */
    private static String decryptCipher(String encrypted, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the first 8 bytes (intConstants[6]) of the key's digest as the DES key, then
     * Base64-decodes, decrypts and reads UTF-8. Any exception prints the stack trace and returns
     * null, leaving that message slot null.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[6]),  "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * XORs the Base64-decoded text against the key, cycling from index intConstants[0] = 0; with a
     * three-char key, the fourth char uses key[3 % 3] = key[0].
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
            if (" ".length() >= " ".length() << (" ".length() << " ".length())) {
                return null;
            }
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Worked slot 0: (0x3B ^ 0x36 ^ 2) << 2 = 15 << 2 = 60, and the right operand works out to 60
     * ^ -1 = ~60, so 60 & ~60 = 0. Slot 5 is 0xA7 ^ 0xA2 = 5.
     */
    private static void initIntConstants() {
        intConstants = new int[7];
        intConstants[0] = ((0x3B ^ 0x36 ^ " ".length() << " ".length()) << (" ".length() << " ".length()) & (((0x2C ^ 0x1B) << " ".length() ^ (0x76 ^ 0x17)) << (" ".length() << " ".length()) ^ -" ".length()));
        intConstants[1] = " ".length();
        intConstants[2] = " ".length() << " ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = " ".length() << (" ".length() << " ".length());
        intConstants[5] = 0xA7 ^ 0xA2;
        intConstants[6] = " ".length() << "   ".length();
    }

    private static boolean isNonZero(final int n) {
        return n != 0;
    }

    private static boolean isZero(final int n) {
        return n == 0;
    }

    /**
     * Used for the exactly-one-argument check in onCommand.
     */
    private static boolean isNotEqual(final int n, final int n2) {
        return n != n2;
    }

    private static boolean isEqual(final int n, final int n2) {
        return n == n2;
    }
}
