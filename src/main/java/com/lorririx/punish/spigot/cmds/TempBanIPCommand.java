/*
 * Handles a command that temporarily bans a player and their address, and completes the player
 * name for it. onCommand checks the sender's permission and the argument count, works out the
 * target's UUID, name and address, parses the duration and checks the optional evidence. It also
 * skips players who already have an active ban on the chosen server. It then either passes the
 * punishment to the manager for a proxied network or builds a local Punish record. Every message,
 * permission and marker comes from the static stringTable, which is filled once when the class
 * loads, using indexes held in intConstants.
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
import java.util.concurrent.TimeUnit;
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
 * The flags and managers are fixed at construction, so every invocation uses the same argument
 * layout.
 */
public class TempBanIPCommand implements CommandExecutor, TabCompleter {
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final ServerManager serverManager;
    /**
     * When true, args[1] holds a server key and the later arguments shift right by one.
     */
    private final boolean hasServers;
    /**
     * When true, senders without the exempt permission must supply evidence before the reason.
     */
    private final boolean isNeedEvidenceOnCommands;

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check runs before anything reads args, so unauthorised senders never
        // reach the lookups below.
        if(!sender.hasPermission(stringTable[0])) {
            sender.sendMessage(configManager.getMessage(stringTable[1]));
            return true;
        }

        // Minimum argument counts: without servers, 4 if evidence is required and the sender lacks
        // the exempt permission, otherwise 3. With servers, 5 or 4 under the same rule.
        if (!hasServers) {
            if(isNeedEvidenceOnCommands && !sender.hasPermission(stringTable[2]) && args.length < 4) {
                sender.sendMessage(stringTable[3]);
                return true;
            } else if((!isNeedEvidenceOnCommands || sender.hasPermission(stringTable[4])) && args.length < 3) {
                sender.sendMessage(stringTable[5]);
                return true;
            }
        } else {
            // In this branch the exempt-or-not-required case is tested first and the evidence case
            // second, the reverse of the branch above; the outcome is the same.
            if((!isNeedEvidenceOnCommands || sender.hasPermission(stringTable[6])) && args.length < 4) {
                sender.sendMessage(stringTable[7]);
                return true;
            } else if(isNeedEvidenceOnCommands && !sender.hasPermission(stringTable[8]) && args.length < 5) {
                sender.sendMessage(stringTable[9]);
                return true;
            }
        }

        // A name the server has never seen and that is not online gets a UUID from
        // Utils.getOfflineUUID and keeps the typed name. Otherwise Bukkit's UUID and stored name
        // are used.
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[0]);
        UUID playerUUID = !offlinePlayer.hasPlayedBefore() && !offlinePlayer.isOnline() ? Utils.getOfflineUUID(args[0]) : offlinePlayer.getUniqueId();
        String nick = !offlinePlayer.hasPlayedBefore() && !offlinePlayer.isOnline() ? args[0] : offlinePlayer.getName();

        // The name check uses the resolved name, which may differ in case from the typed argument
        // for a known player.
        if(configManager.isNickUnavailable(nick)) {
            sender.sendMessage(configManager.getMessage(stringTable[10]));
            return true;
        }

        StringBuilder argBuilder = new StringBuilder();

        int start;

        // The reason follows the player, the optional server, the time and, when required, the evidence
        if((hasServers || !isNeedEvidenceOnCommands || sender.hasPermission(stringTable[11])) && (!hasServers || !isNeedEvidenceOnCommands || sender.hasPermission(stringTable[12]))) {
            // Example: with servers and no evidence needed, args are player, server, time,
            // reason..., so the reason starts at index 3.
            start = hasServers ? 3 : 2;
        } else {
            start = hasServers ? 4 : 3;
        }

        // Each word is followed by a separator; trim below removes the trailing one.
        for (int i = start; i < args.length; i++) {
            argBuilder.append(args[i]).append(stringTable[13]);
        }
        String ip;
        // An address is only available for an online player; the cast to Player is valid only
        // because of this check.
        if (offlinePlayer.isOnline()) {
            // The InetAddress text form is cleaned with two replacements before being stored.
            ip = ((Player) offlinePlayer).getAddress().getAddress().toString().replaceAll(stringTable[14], stringTable[15]).replaceAll(stringTable[16], stringTable[17]);
        } else {
            // Offline targets get a placeholder address from the table.
            ip = stringTable[18];
        }

        String reason = String.valueOf(argBuilder).trim();
        String uuidString = playerUUID.toString();

        // Without servers, a single key from the table is looked up instead of a user argument.
        String serverKey = hasServers ? args[1] : stringTable[19];
        // Evidence sits right after the time argument, at args[3] with servers or args[2] without;
        // when evidence is not required, a table value fills the field.
        String evidence = isNeedEvidenceOnCommands && !sender.hasPermission(stringTable[20]) ? hasServers ? args[3] : args[2] : stringTable[21];
        String timeToParse = hasServers ? args[2] : args[1];
        timeToParse = timeToParse.toLowerCase();
        // Console and other non-player senders are recorded under a name read from the config
        // data.
        String punisher = sender instanceof Player ? sender.getName() : ((String) configManager.getDados().get(stringTable[22]));
        long time = System.currentTimeMillis();
        long timeExpire;


        // An unknown server key yields null and ends the command before any time parsing.
        Server server = serverManager.getServerByKey(serverKey);

        if(isNull(server)) {
            sender.sendMessage(configManager.getMessage(stringTable[23]));
            return true;
        }

        // Parsing non-numeric text throws, so the catch below reports a bad duration instead of
        // failing the command.
        try {
            int seconds = 0;

            // The first unit marker found in the text decides the multiplier: 60, 3600 or 86400
            // seconds. For example, 30 with the second marker gives 30 * 3600 = 108000 seconds.
            if (timeToParse.contains(stringTable[24])) {
                seconds += Integer.parseInt(timeToParse.replace(stringTable[25], stringTable[26])) * 60;
            } else if (timeToParse.contains(stringTable[27])) {
                seconds += Integer.parseInt(timeToParse.replace(stringTable[28], stringTable[29])) * 60 * 60;
            } else if (timeToParse.contains(stringTable[30])) {
                seconds += Integer.parseInt(timeToParse.replace(stringTable[31], stringTable[32])) * 24 * 60 * 60;
            }

            // Text with no known marker leaves seconds at 0 and is rejected here, as are zero and
            // negative values.
            if (seconds <= 0) {
                sender.sendMessage(stringTable[33]);
                return true;
            }

            // Example: 1800 seconds becomes 1800000 ms added to the current time.
            timeExpire = time + TimeUnit.SECONDS.toMillis(seconds);
        } catch (Exception ignored) {
            // Reached for any exception in the parse, not only number format errors.
            sender.sendMessage(stringTable[34]);
            return true;
        }

        // Required evidence must begin with one of two prefixes from the table.
        if(isNeedEvidenceOnCommands && !sender.hasPermission(stringTable[35]) && !evidence.startsWith(stringTable[36]) && !evidence.startsWith(stringTable[37])) {
            sender.sendMessage(configManager.getMessage(stringTable[38]));
            return true;
        }

        boolean hasSamePunishOnServer = false;

        // Keys are UUID strings; a missing player yields null and skips the duplicate check.
        PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(uuidString, null);
        // A matching ban counts only if it is a ban type, is on the same server key and is active.
        // It must also be either permanent (expire of 0 or less) or not yet expired at the time
        // taken above.
        if(isNotNull(punishPlayer))
            hasSamePunishOnServer = punishPlayer.getPunishes().stream().anyMatch(punish -> com.lorririx.punish.common.utils.Utils.isBan(punish.getType()) && punish.getServerKey().equals(server.getServerKey()) && punish.isActive() && (punish.getExpire() <= 0L || punish.getExpire() > time));


        if(hasSamePunishOnServer) {
            sender.sendMessage(configManager.getMessage(stringTable[39]));
            return true;
        }

        // In proxy mode the manager receives the raw fields and no Punish is built here.
        if (configManager.isBungeeCord()) {
            punishManager.addPunish(uuidString, nick, ip, server.getServerKey(), server.getServerName(), reason, punisher, evidence, PunishType.TEMP_BAN_IP, timeExpire);
        } else {
            // The player record is created on first punishment with empty punishment lists.
            if(isNull(punishPlayer)) {
                punishPlayer = new PunishPlayer(uuidString, nick, ip, new ArrayList<>(), new ArrayList<>());
            }
            // The id is a table prefix followed by the last id plus one, e.g. last id 41 gives the
            // prefix followed by 42.
            punishManager.addPunish(punishPlayer, new Punish(stringTable[40] + (punishManager.getLastPunishId() + 1), uuidString, nick, server.getServerKey(), server.getServerName(), reason, punisher, evidence, PunishType.TEMP_BAN_IP, time, timeExpire, true));
        }

        // Success is reported with the resolved name, not necessarily the typed one.
        sender.sendMessage(stringTable[41] + nick + stringTable[42]);
        return true;
    }

    @Override
    public @NotNull List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed, with the names of online players.
        if(args.length == 1) {
            return Bukkit.getOnlinePlayers().stream().map(HumanEntity::getName).collect(Collectors.toList());
        }

        // Later arguments get an empty, mutable list.
        return new ArrayList<>();
    }

    /**
     * All dependencies and flags are fixed here and never reassigned.
     */
    public TempBanIPCommand(ConfigManagerSpigot configManager, PunishManagerSpigot punishManager, ServerManager serverManager, boolean hasServers, boolean isNeedEvidenceOnCommands) {
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.serverManager = serverManager;
        this.hasServers = hasServers;
        this.isNeedEvidenceOnCommands = isNeedEvidenceOnCommands;
    }


    /**
     * Shared by all instances and filled once by the static initialiser.
     */
    private static
    String[] stringTable;
    /**
     * Holds the indexes and sizes used to fill stringTable.
     */
    private static
    int[] intConstants;


    static {
        // intConstants must be filled first, since initStringTable reads both the table size and
        // every slot index from it.
        initIntConstants();
        initStringTable();
    }
    private static void initStringTable() {
        // Each slot receives one decoded value; a failed DES or cipher decode leaves null in that
        // slot.
        stringTable = new String[intConstants[44]];
        stringTable[intConstants[0]] = decryptCipher("", "");
        stringTable[intConstants[1]] = decryptDes("", "");
        stringTable[intConstants[2]] = decryptCipher("", "");
        stringTable[intConstants[4]] = decryptCipher("", "");
        stringTable[intConstants[3]] = decryptCipher("", "");
        stringTable[intConstants[5]] = decryptDes("", "");
        stringTable[intConstants[6]] = decryptXor("", "");
        stringTable[intConstants[7]] = decryptCipher("", "");
        stringTable[intConstants[8]] = decryptCipher("", "");
        stringTable[intConstants[9]] = decryptDes("", "");
        stringTable[intConstants[10]] = decryptDes("", "");
        stringTable[intConstants[11]] = decryptXor("", "");
        stringTable[intConstants[12]] = decryptXor("", "");
        stringTable[intConstants[13]] = decryptXor("", "");
        stringTable[intConstants[14]] = decryptXor("", "");
        stringTable[intConstants[15]] = decryptCipher("", "");
        stringTable[intConstants[16]] = decryptXor("", "");
        stringTable[intConstants[17]] = decryptCipher("", "");
        stringTable[intConstants[18]] = decryptDes("", "");
        stringTable[intConstants[19]] = decryptDes("", "");
        stringTable[intConstants[20]] = decryptXor("", "");
        stringTable[intConstants[21]] = decryptDes("", "");
        stringTable[intConstants[22]] = decryptCipher("", "");
        stringTable[intConstants[23]] = decryptDes("", "");
        stringTable[intConstants[24]] = decryptXor("", "");
        stringTable[intConstants[25]] = decryptXor("", "");
        stringTable[intConstants[26]] = decryptCipher("", "");
        stringTable[intConstants[28]] = decryptCipher("", "");
        stringTable[intConstants[29]] = decryptXor("", "");
        stringTable[intConstants[30]] = decryptDes("", "");
        stringTable[intConstants[31]] = decryptCipher("", "");
        stringTable[intConstants[32]] = decryptCipher("", "");
        stringTable[intConstants[33]] = decryptXor("", "");
        stringTable[intConstants[34]] = decryptDes("", "");
        stringTable[intConstants[35]] = decryptXor("", "");
        stringTable[intConstants[36]] = decryptDes("", "");
        stringTable[intConstants[37]] = decryptXor("", "");
        stringTable[intConstants[38]] = decryptCipher("", "");
        stringTable[intConstants[39]] = decryptCipher("", "");
        stringTable[intConstants[40]] = decryptDes("", "");
        stringTable[intConstants[41]] = decryptCipher("", "");
        stringTable[intConstants[42]] = decryptXor("", "");
        stringTable[intConstants[43]] = decryptXor("", "");
    }

    /**
     * Hashes the key and keeps the first 8 bytes, the length a DES key requires. It then
     * Base64-decodes the input, decrypts it and reads the result as UTF-8.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher ciper = Cipher.getInstance("DES");
            ciper.init(intConstants[2], secretKeySpec);
            return new String(ciper.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    /**
     * Unlike decryptDes, the full digest is used as key material without truncation; it returns
     * null on failure the same way.
     */
    private static String decryptCipher(String encrypted, String key) {
        try {
            SecretKeySpec secreKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher ciper = Cipher.getInstance("");
            ciper.init(intConstants[2], secreKeySpec);
            return new String(ciper.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }


    /**
     * Base64-decodes the input, then XORs each character with the key characters in turn.
     */
    private static String decryptXor(String encoded, String key) {
        String string = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder stringBuilder = new StringBuilder();

        char[] stringCharArray = key.toCharArray();

        // The index advances once per character and wraps by the key length, so with a
        // three-character key the fourth character uses the same key character as the first.
        int i = intConstants[0];
        for (char c1 : string.toCharArray()) {
            stringBuilder.append((char) (c1 ^ stringCharArray[i % (stringCharArray.length)]));
            i++;
        }
        return String.valueOf(stringBuilder);
    }
    /**
     * Each slot is computed from a constant expression, so the array is the same on every load.
     */
    private static void initIntConstants() {
        intConstants = new int[45];
        intConstants[0] = (181 + 59 - 128 + 73 ^ (0x18 ^ 0x47) << 1) << 1 & (((0x73 ^ 0x7C) << 1 ^ (0x31 ^ 0x28)) << 1 ^ -1);
        intConstants[1] = 1;
        intConstants[2] = 1 << 1;
        intConstants[3] = 1 << (1 << 1);
        intConstants[4] = 1 << 1 | 1;
        intConstants[5] = (0x1D ^ 0x1A) << 1 ^ (0x43 ^ 0x48);
        intConstants[6] = 3 << 1;
        intConstants[7] = 0x6D ^ 0x40 ^ (0xB6 ^ 0xA3) << 1;
        intConstants[8] = 1 << 3;
        intConstants[9] = (0x61 ^ 0x78) << 3 ^ 185 + 160 - 275 + 123;
        intConstants[10] = (0xAE ^ 0xAB) << 1;
        intConstants[11] = 0x46 ^ 0x4D;
        intConstants[12] = 3 << (1 << 1);
        intConstants[13] = (0x70 ^ 0x25) << 1 ^ 131 + 118 - 241 + 159;
        intConstants[14] = (0x51 ^ 0x56) << 1;
        intConstants[15] = 17 + 123 - 49 + 70 ^ (0x62 ^ 0x35) << 1;
        intConstants[16] = 1 << (1 << (1 << 1));
        intConstants[17] = 0x8D ^ 0x9C;
        intConstants[18] = (0xA3 ^ 0xAA) << 1;
        intConstants[19] = (0x38 ^ 0x25) << 1 ^ (0x74 ^ 0x5D);
        intConstants[20] = (0x2F ^ 0x2A) << (1 << 1);
        intConstants[21] = 0xAF ^ 0xBA;
        intConstants[22] = (0x5B ^ 0x50) << 1;
        intConstants[23] = 0x3B ^ 0x2C;
        intConstants[24] = 3 << 3;
        intConstants[25] = (0x4B ^ 8) << 1 ^ 108 + 73 - 37 + 15;
        intConstants[26] = ((0xCA ^ 0xC5) ^ 1 << 1) << 1;
        intConstants[27] = (0xEC ^ 0x83 ^ 3 << (0x1A ^ 0x1F)) << (1 << 1);
        intConstants[28] = 0x33 ^ 0x28;
        intConstants[29] = (0x30 ^ 0x7F ^ (0xA1 ^ 0xA8) << 3) << (1 << 1);
        intConstants[30] = 7 + 177 - 51 + 54 ^ (0xEC ^ 0xBF) << 1;
        intConstants[31] = (0xA8 ^ 0xA7) << 1;
        intConstants[32] = 1 ^ 0x1E;
        intConstants[33] = 1 << (0x68 ^ 0x6D);
        intConstants[34] = (0x68 ^ 0x25) << 1 ^ 35 + 0 - -52 + 100;
        intConstants[35] = (0xF ^ 0x1E) << 1;
        intConstants[36] = (0x5B ^ 0x10) << 1 ^ 123 + 174 - 118 + 2;
        intConstants[37] = ((0x3A ^ 0x33) << 1 ^ (0x7B ^ 0x60)) << (1 << 1);
        intConstants[38] = 0x56 ^ 0xF ^ (0xAF ^ 0xB0) << (1 << 1);
        intConstants[39] = (0x8A ^ 0x99) << 1;
        intConstants[40] = 48 + 61 - 25 + 81 ^ (0xFB ^ 0xBA) << 1;
        intConstants[41] = (0x2F ^ 0x2A) << 3;
        intConstants[42] = (0xBE ^ 0x8B) << 1 ^ (0xD1 ^ 0x92);
        intConstants[43] = (0x91 ^ 0x84) << 1;
        intConstants[44] = 0x51 ^ 0x7A;
    }

    /**
     * Each helper below wraps a single comparison and returns its boolean result directly.
     */
    private static boolean intEquals(int first, int second) {
        return (first == second);
    }

    private static boolean intLessThan(int first, int second) {
        return (first < second);
    }


    private static boolean isNotNull(Object object) {
        return (object != null);
    }

    private static boolean isNull(Object object) {
        return (object == null);
    }

    private static boolean isNonZero(int value) {
        return (value != 0);
    }

    private static boolean isZero(int value) {
        return (value == 0);
    }

    private static boolean isNotPositive(int value) {
        return (value <= 0);
    }


    private static boolean isPositive(int value) {
        return (value > 0);
    }


    /**
     * Returns -1, 0 or 1, e.g. compareLongs(5, 9) gives -1 and compareLongs(9, 9) gives 0.
     */
    private static int compareLongs(long first, long second) {
        return (first < second) ? -1 : ((first == second) ? 0 : 1);
    }
}
