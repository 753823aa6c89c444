/*
 * Handles a player-only report command. It checks the target and a per-player cooldown, then shows
 * a reason book, files a report for a chosen reason key, or files free text. The number of
 * arguments picks the path: one argument leads to the book, and two or more lead to a reason key
 * when the book is enabled and to joined free text when it is not. A report goes to the report
 * manager as bare fields when the config is in BungeeCord mode, and otherwise as a Report built
 * here with the next id. Messages and lookup keys come from static tables that are filled when the
 * class loads.
 */
package com.lorririx.punish.spigot.cmds;

import com.lorririx.punish.common.objects.Reason;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.objects.Server;
import com.lorririx.punish.common.utils.CooldownAPI;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.managers.ReasonManager;
import com.lorririx.punish.spigot.managers.ReportManagerSpigot;
import com.lorririx.punish.spigot.managers.ServerManager;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;
import com.lorririx.punish.spigot.utils.Reflection;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Serves as both executor and tab completer, so one instance can be registered for both roles of
 * the same command.
 */
public class ReportCommand implements CommandExecutor, TabCompleter {

    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final ReportManagerSpigot reportManager;
    private final ReasonManager reasonManager;
    private final ServerManager serverManager;
    /**
     * When false, the server key is not read from the plugin and a fixed key from the string table
     * is used instead.
     */
    private final boolean hasServers;
    /**
     * Chooses between the reason-key flow and the free-text flow, and allows the book when only a
     * target is given.
     */
    private final boolean reportsBookEnabled;

    static {
        // The int table must be filled first, because the string table takes its length and every
        // slot index from it.
        initIntTable();
        initStringTable();
    }
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only players can report, because the code casts to Player, uses the held inventory slot
        // and keys the cooldown by player.
        if (!(sender instanceof Player)) {
            sender.sendMessage(stringTable[intTable[0]]);
            return intTable[1] != 0;
        }
        // intTable[1] is 1, so this rejects an empty argument list; the first argument (index 0)
        // is always the target name.
        if (args.length < intTable[1]) {
            sender.sendMessage(stringTable[intTable[1]]);
            return intTable[1] != 0;
        }
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[intTable[0]]);
        // A name counts as a valid target if it has joined before or is online now, so offline
        // players can still be reported.
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(configManager.getMessage(stringTable[intTable[2]]));
            return intTable[1] != 0;
        }
        Player player = (Player)sender;
        if (player.equals(target)) {
            sender.sendMessage(configManager.getMessage(stringTable[intTable[3]]));
            return intTable[1] != 0;
        }
        // The cooldown is checked before any other work; the remaining time is formatted by
        // Utils.getTime and put into the message placeholder.
        if (CooldownAPI.haveCooldown(player)) {
            sender.sendMessage(configManager.getMessage(stringTable[intTable[4]]).replace(stringTable[intTable[5]], Utils.getTime(CooldownAPI.getCooldown(player))));
            return intTable[1] != 0;
        }
        String targetName = target.getName();
        String currentServerKey = this.hasServers ? this.main.getServerKey() : stringTable[intTable[6]];
        String report = "";
        // Fewer than two arguments means only the target was given, so no reason or text is
        // available and the book path is taken.
        if (!(args.length >= intTable[2])) {
            if (!this.reportsBookEnabled) {
                player.sendMessage(stringTable[intTable[17]]);
                return intTable[1] != 0;
            }
            // The slot and its item are saved first, so the book can be placed in that slot only
            // for the send and the original item put back afterwards.
            int heldSlot = player.getInventory().getHeldItemSlot();
            ItemStack item = player.getInventory().getItemInHand();
            // main.isNew() picks which of two material names from the table is resolved through
            // Material.valueOf.
            Material material = this.main.isNew() ? Material.valueOf(stringTable[intTable[18]]) : Material.valueOf(stringTable[intTable[19]]);
            ItemStack tempBook = new ItemStack(material);
            BookMeta bookMeta = (BookMeta)tempBook.getItemMeta();
            Reflection.buildBookPage(this.configManager, bookMeta, this.reasonManager.getBookPages(), targetName);
            bookMeta.setAuthor(stringTable[intTable[20]]);
            bookMeta.setTitle(stringTable[intTable[21]]);
            tempBook.setItemMeta(bookMeta);
            player.getInventory().setItem(heldSlot, tempBook);
            // The buffer has a capacity of 256 (intTable[22]) but holds a single byte: the byte at
            // index 0 is set to 0, and the writer index is moved to 1 so exactly that byte is
            // readable.
            ByteBuf packet = Unpooled.buffer(intTable[22]);
            packet.setByte(intTable[0], intTable[0]);
            packet.writerIndex(intTable[1]);
            Reflection.sendBytePacket(player, packet);
            // Restoring the saved item right after the send leaves the player's inventory as it
            // was; no report or cooldown is recorded on this path.
            player.getInventory().setItem(heldSlot, item);
            return intTable[1] != 0;
        }
        if (this.reportsBookEnabled) {
            // Matches args[1] against reason keys, ignoring case, and takes the first match; any
            // further arguments are ignored in this mode.
            Reason reason = this.reasonManager.getReasons().stream().filter(candidate -> candidate.getKey().equalsIgnoreCase(args[intTable[1]])).findFirst().orElse(null);
            if (reason == null) {
                sender.sendMessage(configManager.getMessage(stringTable[intTable[7]]));
                return intTable[1] != 0;
            }
            Server server = this.serverManager.getServerByKey(currentServerKey);
            if (server == null) {
                sender.sendMessage(configManager.getMessage(stringTable[intTable[8]]));
                return intTable[1] != 0;
            }
            // The cooldown starts only after the reason and server lookups succeed, so a rejected
            // attempt does not cost the player a cooldown. Its length is read from the config map
            // under a table key.
            CooldownAPI.addCooldown(player, (Integer)this.configManager.getDados().get(stringTable[intTable[9]]));
            if (this.configManager.isBungeeCord()) {
                this.reportManager.addReport(target.getUniqueId().toString(), targetName, server.getServerKey(), server.getServerName(), reason.getName(), player.getName());
            } else {
                long time = System.currentTimeMillis();
                // The id is a table prefix followed by the last report id plus 1; created and
                // updated times share one timestamp.
                this.reportManager.addReport(new Report(stringTable[intTable[10]] + (this.reportManager.getLastReportId() + intTable[1]), target.getUniqueId().toString(), targetName, server.getServerKey(), server.getServerName(), reason.getName(), player.getName(), time, time));
            }
        } else {
            Server server = this.serverManager.getServerByKey(currentServerKey);
            if (server == null) {
                sender.sendMessage(configManager.getMessage(stringTable[intTable[11]]));
                return intTable[1] != 0;
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Joining starts at index 1, so the target name is left out. For example, three
            // arguments give two words, each followed by the table separator.
            int n = intTable[1];
            while (n < args.length) {
                stringBuilder.append(args[n]).append(stringTable[intTable[12]]);
                ++n;
            }
            // trim removes leading and trailing whitespace from the joined text, including a
            // trailing separator if it is whitespace.
            report = stringBuilder.toString().trim();
            CooldownAPI.addCooldown(player, (Integer)this.configManager.getDados().get(stringTable[intTable[13]]));
            if (this.configManager.isBungeeCord()) {
                this.reportManager.addReport(target.getUniqueId().toString(), targetName, server.getServerKey(), server.getServerName(), report, player.getName());
            } else {
                long time = System.currentTimeMillis();
                this.reportManager.addReport(new Report(stringTable[intTable[14]] + (this.reportManager.getLastReportId() + intTable[1]), target.getUniqueId().toString(), targetName, server.getServerKey(), server.getServerName(), report, player.getName(), time, time));
            }
        }
        // A success message with the target's name in place of its placeholder is sent only after
        // a report is stored on one of the two paths.
        sender.sendMessage(configManager.getMessage(stringTable[intTable[15]]).replace(stringTable[intTable[16]], targetName));
        // Every return in this method yields true, since intTable[1] is 1.
        return intTable[1] != 0;
    }

    @Override
    @NotNull
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // Suggestions are given only for the first argument, the target, and list the names of
        // players who are online now.
        if (args.length == intTable[1]) {
            return Bukkit.getOnlinePlayers().stream().map(HumanEntity::getName).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    public ReportCommand(MainSpigot main, ConfigManagerSpigot configManager, ReportManagerSpigot reportManager, ReasonManager reasonManager, ServerManager serverManager, boolean hasServers, boolean reportsBookEnabled) {
        this.main = main;
        this.configManager = configManager;
        this.reportManager = reportManager;
        this.reasonManager = reasonManager;
        this.serverManager = serverManager;
        this.hasServers = hasServers;
        this.reportsBookEnabled = reportsBookEnabled;
    }

    private static int[] intTable;
    private static String[] stringTable;
    private static void initIntTable() {
        // Slots 0 to 21 hold their own index; slot 22 holds the packet buffer capacity 256, and
        // slot 23 holds 22, the length of the string table.
        intTable = new int[24];

        intTable[0] = 0;
        intTable[1] = 1;
        intTable[2] = 2;
        intTable[3] = 3;
        intTable[4] = 4;
        intTable[5] = 5;
        intTable[6] = 6;
        intTable[7] = 7;
        intTable[8] = 8;
        intTable[9] = 9;
        intTable[10] = 10;
        intTable[11] = 11;
        intTable[12] = 12;
        intTable[13] = 13;
        intTable[14] = 14;
        intTable[15] = 15;
        intTable[16] = 16;
        intTable[17] = 17;
        intTable[18] = 18;
        intTable[19] = 19;
        intTable[20] = 20;
        intTable[21] = 21;
        intTable[22] = 256;
        intTable[23] = 22;
    }
    private static void initStringTable() {
        // Each entry is decoded once; an entry whose decoding throws is left null, because both
        // decrypt helpers return null on failure.
        stringTable = new String[intTable[23]];
        stringTable[intTable[0]] = decryptAes("", "");
        stringTable[intTable[1]] = decryptAes("", "");
        stringTable[intTable[2]] = decodeXor("", "");
        stringTable[intTable[3]] = decryptAes("", "");
        stringTable[intTable[4]] = decryptAes("", "");
        stringTable[intTable[5]] = decryptAes("", "");
        stringTable[intTable[6]] = decryptDes("", "");
        stringTable[intTable[7]] = decryptAes("", "");
        stringTable[intTable[8]] = decodeXor("", "");
        stringTable[intTable[9]] = decodeXor("", "");
        stringTable[intTable[10]] = decryptAes("", "");
        stringTable[intTable[11]] = decodeXor("", "");
        stringTable[intTable[12]] = decryptDes("", "");
        stringTable[intTable[13]] = decryptDes("", "");
        stringTable[intTable[14]] = decodeXor("", "");
        stringTable[intTable[15]] = decryptDes("", "");
        stringTable[intTable[16]] = decryptDes("", "");
        stringTable[intTable[17]] = decryptDes("", "");
        stringTable[intTable[18]] = decryptDes("", "");
        stringTable[intTable[19]] = decryptDes("", "");
        stringTable[intTable[20]] = decryptAes("", "");
        stringTable[intTable[21]] = decryptDes("", "");
    }

    // Decrypts a Base64 string with a key derived from the digest of the given key
    private static String decryptAes(String encrypted, String key) {
        try {
            // The key is the digest of the UTF-8 bytes of the key string; the input is decoded
            // from Base64 before decryption, and the result is read as UTF-8.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as bad Base64, a wrong key or bad padding, is printed and turned
            // into a null result, not thrown.
            e.printStackTrace();
            return null;
        }
    }

    // XORs the Base64-decoded string with the repeated key characters
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intTable[0];
        // Each character is XORed with the key character at position index modulo key length; for
        // example, with a 2-character key the third character (index 2) uses key character 0.
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    // Decrypts a Base64 string with DES, using the first 8 digest bytes of the key
    private static String decryptDes(String encrypted, String key) {
        try {
            // The digest is cut to 8 bytes (intTable[8]), the key length DES requires.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
