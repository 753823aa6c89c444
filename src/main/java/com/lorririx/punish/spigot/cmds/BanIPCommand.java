/*
 * Handles a ban-by-IP command on a Spigot server. It checks the sender's permission and argument
 * count, resolves the target's UUID and name from the first argument, and reads the server key,
 * evidence and reason from the arguments that follow. It refuses if the target already has an
 * active, unexpired ban on that server, then records a BAN_IP punishment either through the
 * manager's field-based addPunish (BungeeCord mode) or as a locally built Punish. Every permission
 * node and message text comes from a static table filled once when the class loads, so onCommand
 * relies on that table being in place.
 */
package com.lorririx.punish.spigot.cmds;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Server;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.managers.ServerManager;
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

/**
 * The two flags fixed at construction decide the argument layout: target [server] [evidence]
 * reason..., where server appears only when hasServers is set and evidence only when it is
 * required for this sender.
 */
public class BanIPCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        UUID uuid;
        String nick;
        // Returning true on every early exit keeps Bukkit from also printing the command's usage
        // text.
        if (!sender.hasPermission(strings[0])) {
            sender.sendMessage(configManager.getMessage(strings[1]));
            return true;
        }
        // Minimum argument counts are 2 with no server and no evidence, 3 with no server plus
        // evidence or with a server but no evidence, and 4 with a server plus evidence, since each
        // adds one positional slot before the reason.
        if (!this.hasServers) {
            if (this.isNeedEvidenceOnCommands && !sender.hasPermission(strings[2]) && args.length < 3) {
                sender.sendMessage(strings[3]);
                return true;
            }
            if ((!this.isNeedEvidenceOnCommands || sender.hasPermission(strings[4])) && args.length < 2) {
                sender.sendMessage(strings[5]);
                return true;
            }
        } else {
            if ((!this.isNeedEvidenceOnCommands || sender.hasPermission(strings[6])) && args.length < 3) {
                sender.sendMessage(strings[7]);
                return true;
            }
            if (this.isNeedEvidenceOnCommands && !sender.hasPermission(strings[8]) && args.length < 4) {
                sender.sendMessage(strings[9]);
                return true;
            }
        }
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        // A name the server has never seen and that is not online gets a UUID from
        // Utils.getOfflineUUID and keeps the typed name; known players use their stored UUID and
        // name.
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            uuid = Utils.getOfflineUUID(args[0]);
        } else {
            uuid = target.getUniqueId();
        }
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            nick = args[0];
        } else {
            nick = target.getName();
        }
        // Blocked nicknames are rejected before any punishment lookup.
        if (this.configManager.isNickUnavailable(nick)) {
            sender.sendMessage(this.configManager.getMessage(strings[10]));
            return true;
        }
        StringBuilder argsBuilder = new StringBuilder();
        // The reason starts after the target, optional server and optional evidence arguments
        int start = !this.hasServers && this.isNeedEvidenceOnCommands && !sender.hasPermission(strings[11]) || this.hasServers && (!this.isNeedEvidenceOnCommands || sender.hasPermission(strings[12])) ? 2 : (!this.hasServers ? 1 : 3);
        int i = start;
        while (i < args.length) {
            // Each word is followed by a separator from the table, and the trailing one is removed
            // by trim below.
            argsBuilder.append(args[i]).append(strings[13]);
            ++i;
        }
        // Only an online target has a live connection to read an address from; the text form is
        // cleaned by two regex replacements, and offline targets get a fixed text from the table
        // instead.
        String ip = target.isOnline() ? ((Player) target).getAddress().getAddress().toString().replaceAll(strings[14], strings[15]).replaceAll(strings[16], strings[17]) : strings[18];
        String reason = String.valueOf(argsBuilder).trim();
        String uuidtarget = uuid.toString();
        // Without servers a single fixed key from the table is used, so the server lookup below
        // still applies.
        String serverKey = this.hasServers ? args[1] : strings[19];
        // Evidence sits right after the server key in server mode, otherwise right after the
        // target.
        String evidence = this.isNeedEvidenceOnCommands && !sender.hasPermission(strings[20]) ? (this.hasServers ? args[2] : args[1]) : strings[21];
        // Console senders have no player name, so a staff label is read from the config data.
        String staff = sender instanceof Player ? sender.getName() : (String) this.configManager.getDados().get(strings[22]);
        // Captured once so the existing-ban check and the new punishment's start time use the same
        // instant.
        long now = System.currentTimeMillis();
        Server server = this.serverManager.getServerByKey(serverKey);
        if (server == null) {
            sender.sendMessage(this.configManager.getMessage(strings[23]));
            return true;
        }
        if (this.isNeedEvidenceOnCommands && !sender.hasPermission(strings[24])) {
            // Evidence is accepted only when it begins with one of two prefixes from the table.
            if (!evidence.startsWith(strings[25]) && !evidence.startsWith(strings[26])) {
                sender.sendMessage(this.configManager.getMessage(strings[27]));
                return true;
            }
        }
        PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(uuidtarget, null);
        if (punishPlayer != null && punishPlayer.getPunishes().stream().anyMatch(punish -> {
            // A punishment blocks the new ban only if it is a ban type, on the same server key,
            // active, and either permanent (expire 0 or less) or expiring later than now; for
            // example expire = now - 1 is treated as lapsed and ignored.
            if (!com.lorririx.punish.common.utils.Utils.isBan(punish.getType()) || !punish.getServerKey().equals(server.getServerKey()) || !punish.isActive() || punish.getExpire() > 0L && punish.getExpire() <= now) {
                return false;
            }
            return true;
        })) {
            sender.sendMessage(this.configManager.getMessage(strings[28]));
            return true;
        }
        if (this.configManager.isBungeeCord()) {
            // Expire 0 marks the ban as permanent, matching how the check above treats
            // non-positive expiry.
            this.punishManager.addPunish(uuidtarget, nick, ip, server.getServerKey(), server.getServerName(), reason, staff, evidence, PunishType.BAN_IP, 0L);
        } else {
            if (punishPlayer == null) {
                // A first-time target gets a new record with two empty lists before the punishment
                // is attached.
                punishPlayer = new PunishPlayer(uuidtarget, nick, ip, new ArrayList<>(), new ArrayList<>());
            }
            // The id is a table prefix plus the manager's last id plus one, so a last id of 41
            // gives prefix + "42"; the entry starts at now, never expires and is active.
            this.punishManager.addPunish(punishPlayer, new Punish(strings[29] + (this.punishManager.getLastPunishId() + 1), uuidtarget, nick, server.getServerKey(), server.getServerName(), reason, staff, evidence, PunishType.BAN_IP, now, 0L, true));
        }
        sender.sendMessage(strings[30] + nick + strings[31]);
        return true;
    }

    @Override
    @NotNull
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Only the first argument completes, with every online player's name whatever has been
        // typed so far.
        if (args.length == 1) {
            return Bukkit.getOnlinePlayers().stream().map(HumanEntity::getName).collect(Collectors.toList());
        }
        return new ArrayList<String>();
    }

    /**
     * Digests the key, keeps the first 8 bytes as a DES key and decrypts the Base64-decoded input
     * as UTF-8; any exception prints a stack trace and yields null, so a table entry can end up
     * null.
     */
    private static String decryptDes(String input, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptDes except the whole digest becomes the key and the cipher is named by
     * its transformation argument; failures also yield null.
     */
    private static String decryptBase64Cipher(String input, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, then XORs each character with the key character at the same
     * position modulo the key length, so with a 3-character key the fourth character reuses
     * key[0]; unlike the two cipher helpers it catches nothing, so a decoding error reaches its
     * caller.
     */
    private static String xorDecode(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] keyBytes = key.toCharArray();
        int keyIndex = 0;
        for (char c : input.toCharArray()) {
            char encryptedByte = c;
            char encryptedVal = (char) (encryptedByte ^ keyBytes[keyIndex % keyBytes.length]);
            decoded.append(encryptedVal);
            keyIndex++;
        }
        return String.valueOf(decoded);
    }

    public BanIPCommand(ConfigManagerSpigot configManager, PunishManagerSpigot punishManager, ServerManager serverManager, boolean hasServers, boolean isNeedEvidenceOnCommands) {
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.serverManager = serverManager;
        this.hasServers = hasServers;
        this.isNeedEvidenceOnCommands = isNeedEvidenceOnCommands;
    }

    /**
     * onCommand addresses entries purely by index, so the order of these assignments must match
     * the indices used there; all 32 slots are filled.
     */
    private static void loadStrings() {
        strings = new String[32];
        strings[0] = decryptBase64Cipher("", "");
        strings[1] = decryptDes("", "");
        strings[2] = xorDecode("", "");
        strings[3] = xorDecode("",
                "");
        strings[4] = xorDecode("", "");
        strings[5] = decryptDes("", "");
        strings[6] = decryptBase64Cipher("", "");
        strings[7] = xorDecode("",
                "");
        strings[8] = xorDecode("", "");
        strings[9] = xorDecode("",
                "");
        strings[10] = decryptDes("", "");
        strings[11] = xorDecode("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decryptBase64Cipher("", "");
        strings[14] = xorDecode("", "");
        strings[15] = xorDecode("", "");
        strings[16] = xorDecode("", "");
        strings[17] = decryptBase64Cipher("", "");
        strings[18] = xorDecode("", "");
        strings[19] = xorDecode("", "");
        strings[20] = decryptDes("", "");
        strings[21] = decryptDes("", "");
        strings[22] = xorDecode("", "");
        strings[23] = xorDecode("", "");
        strings[24] = decryptDes("", "");
        strings[25] = decryptBase64Cipher("", "");
        strings[26] = xorDecode("", "");
        strings[27] = decryptBase64Cipher("", "");
        strings[28] = xorDecode("", "");
        strings[29] = decryptDes("", "");
        strings[30] = decryptBase64Cipher("", "");
        strings[31] = xorDecode("", "");
    }

    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final ServerManager serverManager;
    /**
     * When true, args[1] is read as the server key.
     */
    private final boolean hasServers;
    /**
     * When true, senders without the checked permissions must supply an evidence argument.
     */
    private final boolean isNeedEvidenceOnCommands;

    // Encoded texts used by this command, decoded once when the class loads
    private static String[] strings;

    static {
        // Runs before any instance exists, so the table is ready for the first command.
        loadStrings();
    }
}
