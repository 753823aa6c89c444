/*
 * Handles a ban command. It checks the sender's permission and validates the argument count, which
 * depends on whether servers are configured and whether this sender must give evidence. It then
 * resolves the target's UUID and name, joins the trailing arguments into a reason, and records a
 * BAN through PunishManagerSpigot unless an active, unexpired ban already exists on the same
 * server. The literal text and the argument indices come from two static tables built once in the
 * static initializer. With BungeeCord enabled the ban is passed as separate fields; otherwise a
 * Punish with the next id is built here.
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
 * Registered as both executor and tab completer; the server and evidence flags are final, so the
 * argument layout is fixed for the object's lifetime.
 */
public class BanCommand implements CommandExecutor, TabCompleter {
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final ServerManager serverManager;
    /**
     * When true, the argument at intPool[1] is the server key; when false, stringPool[19] is used
     * as the key instead.
     */
    private final boolean hasServers;
    /**
     * When true, senders lacking the relevant bypass permission must pass an evidence argument,
     * which shifts where the reason starts and must begin with stringPool[25] or stringPool[26].
     */
    private final boolean isNeedEvidenceOnCommands;

    public BanCommand(ConfigManagerSpigot configManager, PunishManagerSpigot punishManager,
                      ServerManager serverManager, boolean hasServers, boolean isNeedEvidenceOnCommands) {
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.serverManager = serverManager;
        this.hasServers = hasServers;
        this.isNeedEvidenceOnCommands = isNeedEvidenceOnCommands;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission gate runs before any element of args is read.
        if (!sender.hasPermission(stringPool[0])) {
            sender.sendMessage(configManager.getMessage(stringPool[1]));
            return intPool[1] != 0;
        }

        // Without servers, the count check against intPool[2] runs only when evidence is off or
        // the sender holds stringPool[4]. A sender who owes evidence and lacks stringPool[2] must
        // give at least intPool[3] arguments or gets stringPool[3].
        if (!hasServers) {
            if (!isNeedEvidenceOnCommands || sender.hasPermission(stringPool[2]) || args.length >= intPool[3]) {
                if (!isNeedEvidenceOnCommands || sender.hasPermission(stringPool[4]) ) {
                    if (args.length < intPool[2]) {
                        sender.sendMessage(stringPool[5]);
                        return intPool[1] != 0;
                    }
                }
            } else {
                sender.sendMessage(stringPool[3]);
                return intPool[1] != 0;
            }
        } else {
            // With servers, the first check covers senders who owe no evidence (minimum
            // intPool[3]); the second covers those who do (minimum intPool[4]).
            if ((!isNeedEvidenceOnCommands || sender.hasPermission(stringPool[6])) && args.length < intPool[3]) {
                sender.sendMessage(stringPool[7]);
                return intPool[1] != 0;
            }
            if (isNeedEvidenceOnCommands && !sender.hasPermission(stringPool[8]) && args.length < intPool[4]) {
                sender.sendMessage(stringPool[9]);
                return intPool[1] != 0;
            }
        }

        // The target name is read from args[intPool[0]], so every layout keeps the target first.
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[intPool[0]]);
        // For a name that has never joined and is not online, the UUID comes from
        // Utils.getOfflineUUID and the typed name is kept as is. Otherwise the stored UUID and
        // name are used.
        UUID uuid = !offlinePlayer.hasPlayedBefore() && !offlinePlayer.isOnline()
                ? Utils.getOfflineUUID(args[intPool[0]])
                : offlinePlayer.getUniqueId();

        String name = !offlinePlayer.hasPlayedBefore() && !offlinePlayer.isOnline()
                ? args[intPool[0]] : offlinePlayer.getName();

        // Checked before any ban state is read, so a refused name never reaches the duplicate
        // check or the manager.
        if (configManager.isNickUnavailable(name)) {
            sender.sendMessage(configManager.getMessage(stringPool[10]));
            return intPool[1] != 0;
        }

        StringBuilder reason = new StringBuilder();

        // Places the reason after the target, the optional server key and the optional evidence.
        // It is intPool[2] when exactly one of those extra arguments is present, intPool[1] when
        // neither is, and intPool[3] when both are.
        int startIndex = (!hasServers && isNeedEvidenceOnCommands && !sender.hasPermission(stringPool[11]))
                || (hasServers && (!isNeedEvidenceOnCommands || sender.hasPermission(stringPool[12]))) ? intPool[2]
                : (!hasServers ? intPool[1] : intPool[3]);

        // Each word gets stringPool[13] appended after it; the trailing copy is removed by the
        // trim when staffReason is built.
        for (int i = startIndex; i < args.length; i++) {
            reason.append(args[i]).append(stringPool[13]);
        }

        // Only an online target has an address; its string form passes through two regex
        // replaceAll passes, and an offline target gets stringPool[18].
        String ip = offlinePlayer.isOnline() ? ((Player) offlinePlayer).getAddress()
                .getAddress().toString().replaceAll(stringPool[14], stringPool[15]).
                replaceAll(stringPool[16], stringPool[17])
                : stringPool[18];

        String staffReason = String.valueOf(reason).trim();
        String uuidString = uuid.toString();
        String serverKey = hasServers ? args[intPool[1]] : stringPool[19];
        // Evidence sits right after the target when there are no servers, or after the server key
        // when there are.
        String evidence = isNeedEvidenceOnCommands && !sender.hasPermission(stringPool[20])
                ? args[!hasServers ? intPool[1] : intPool[2]] : stringPool[21];

        // A console sender has no player name, so one is read from configManager.getDados() under
        // stringPool[22]; the cast expects a String value there.
        String staffName = sender instanceof Player ? sender.getName()
                : (String) configManager.getDados().get(stringPool[22]);

        long currentTime = System.currentTimeMillis();

        // An unknown key yields null and stops the command before the duplicate check dereferences
        // server.
        Server server = serverManager.getServerByKey(serverKey);

        if (isNull(server)) {
            sender.sendMessage(configManager.getMessage(stringPool[23]));
            return intPool[1] != 0;
        }

        // The nested test means evidence passes if it starts with either stringPool[25] or
        // stringPool[26]; senders holding stringPool[24], or when evidence is off, skip it.
        if (isNeedEvidenceOnCommands && !sender.hasPermission(stringPool[24])
                && !evidence.startsWith(stringPool[25])) {
            if (!evidence.startsWith(stringPool[26])) {
                sender.sendMessage(configManager.getMessage(stringPool[27]));
                return intPool[1] != 0;
            }
        }

        // A target with no record gives null here; the duplicate check guards it with isNotNull
        // and the non-BungeeCord branch creates a fresh PunishPlayer.
        PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(uuidString, null);

        // refuse when an active, unexpired ban already exists on the same server
        if (isNotNull(punishPlayer) && punishPlayer.getPunishes().stream().anyMatch(punish ->
                com.lorririx.punish.common.utils.Utils.isBan(punish.getType())
                        && punish.getServerKey().equals(server.getServerKey())
                        && punish.isActive() && (punish.getExpire() <= 0 || punish.getExpire() > currentTime))) {
            // An expire of 0 or less counts as permanent and blocks, while an expire earlier than
            // currentTime does not. So a lapsed ban lets a new one be recorded.
            sender.sendMessage(configManager.getMessage(stringPool[28]));
            return intPool[1] != 0;
        }

        // In BungeeCord mode the fields go to punishManager one by one with expire 0L, and
        // building the record and its id is left to the manager.
        if (configManager.isBungeeCord()) {
            punishManager.addPunish(uuidString, name, ip,
                    server.getServerKey(), server.getServerName(), staffReason,
                    staffName, evidence, PunishType.BAN, 0L);
        } else {
            // A new PunishPlayer starts with two empty lists, so the manager receives a non-null
            // holder on first punishment.
            if (isNull(punishPlayer)) {
                punishPlayer = new PunishPlayer(uuidString, name,
                        ip, new ArrayList<>(), new ArrayList<>());
            }

            // The id is stringPool[29] joined to getLastPunishId() plus intPool[1]. currentTime is
            // the start time and 0L the expiry, which the duplicate check above reads as
            // permanent.
            punishManager.addPunish(punishPlayer, new Punish(stringPool[29] +
                            (punishManager.getLastPunishId() + intPool[1]), uuidString, name,
                    server.getServerKey(), server.getServerName(), staffReason,
                    staffName, evidence, PunishType.BAN, currentTime, 0L, intPool[1] != 0));
        }

        // The name shown is the resolved one, which may differ in case from what was typed when
        // the player is known.
        sender.sendMessage(stringPool[30] + name + stringPool[31]);
        return intPool[1] != 0;
    }

    @Override
    public @NotNull List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Player names are offered only when args.length equals intPool[1]; any other position
        // gets a new empty list.
        if (intEquals(args.length, intPool[1])) {
            return Bukkit.getOnlinePlayers().stream().map(HumanEntity::getName).collect(Collectors.toList());
        }

        return new ArrayList<>();
    }

    /**
     * Holds the permission nodes, message keys, raw messages, regex patterns and separators read
     * by onCommand; filled once during class initialization.
     */
    private static String[] stringPool;
    /**
     * Serves as argument indices, argument-count limits and the decoders' cipher mode and key
     * length; it must be filled before stringPool.
     */
    private static int[] intPool;

    static {
        // The order matters: initStringPool sizes its array from intPool[32] and the decoders read
        // intPool, so running it first would throw during class initialization.
        initIntPool();
        initStringPool();
    }

    /**
     * Each slot is filled by one of the three decoders below; the two cipher decoders return null
     * on failure, which would leave that slot null.
     */
    private static void initStringPool() {
        stringPool = new String[intPool[32]];
        stringPool[intPool[0]] = xorDecodeBase64("", "");
        stringPool[intPool[1]] = xorDecodeBase64("", "");
        stringPool[intPool[2]] = decryptWithDigestKey("", "");
        stringPool[intPool[3]] = decryptDes("", "");
        stringPool[intPool[4]] = decryptWithDigestKey("", "");
        stringPool[intPool[5]] = decryptWithDigestKey("", "");
        stringPool[intPool[6]] = decryptDes("", "");
        stringPool[intPool[7]] = decryptWithDigestKey("", "");
        stringPool[intPool[8]] = xorDecodeBase64("", "");
        stringPool[intPool[9]] = xorDecodeBase64("", "");
        stringPool[intPool[10]] = xorDecodeBase64("", "");
        stringPool[intPool[11]] = decryptDes("", "");
        stringPool[intPool[12]] = decryptDes("", "");
        stringPool[intPool[13]] = decryptWithDigestKey("", "");
        stringPool[intPool[14]] = decryptWithDigestKey("", "");
        stringPool[intPool[15]] = decryptWithDigestKey("", "");
        stringPool[intPool[16]] = decryptWithDigestKey("", "");
        stringPool[intPool[17]] = decryptWithDigestKey("", "");
        stringPool[intPool[18]] = decryptDes("", "");
        stringPool[intPool[19]] = decryptWithDigestKey("", "");
        stringPool[intPool[20]] = decryptWithDigestKey("", "");
        stringPool[intPool[21]] = decryptDes("", "");
        stringPool[intPool[22]] = xorDecodeBase64("", "");
        stringPool[intPool[23]] = xorDecodeBase64("", "");
        stringPool[intPool[24]] = decryptDes("", "");
        stringPool[intPool[25]] = decryptDes("", "");
        stringPool[intPool[26]] = decryptWithDigestKey("", "");
        stringPool[intPool[27]] = decryptWithDigestKey("", "");
        stringPool[intPool[28]] = xorDecodeBase64("", "");
        stringPool[intPool[29]] = decryptWithDigestKey("", "");
        stringPool[intPool[30]] = decryptDes("", "");
        stringPool[intPool[31]] = xorDecodeBase64("", "");
    }

    /**
     * The key is hashed with MessageDigest and the digest bytes become the secret key. The input
     * is Base64-decoded, run through the cipher in mode intPool[2], and read as UTF-8. Any
     * exception is printed and null is returned.
     */
    private static String decryptWithDigestKey(String strToDecrypt, String key) {
        try {
            SecretKeySpec secretkey = new SecretKeySpec(MessageDigest.
                    getInstance("").
                    digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intPool[2], secretkey);
            return new String(cipher.
                    doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The input is Base64-decoded to UTF-8 text, then character k is XORed with key character
     * (intPool[0] + k) mod key length. The key therefore repeats, for example with a
     * three-character key, every third character.
     */
    private static String xorDecodeBase64(String base64, String key) {
        base64 = new String(Base64.getDecoder().decode(base64.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        char[] keys = key.toCharArray();
        int t = intPool[0];

        for (char c : base64.toCharArray()) {
            out.append((char) (c ^ keys[t % keys.length]));
            t++;
        }

        return String.valueOf(out);
    }

    /**
     * This follows the same flow as decryptWithDigestKey, but uses a DES cipher. Arrays.copyOf
     * cuts the digest to intPool[8] bytes (zero-padding if it were shorter) to form the key.
     */
    private static String decryptDes(String encryptedData, String key) {
        try {
            SecretKeySpec sks = new SecretKeySpec(Arrays.copyOf(MessageDigest.
                    getInstance("").
                    digest(key.getBytes(StandardCharsets.UTF_8)), intPool[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intPool[2], sks);
            return new String(cipher.
                    doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each entry is built from string lengths, shifts and XORs. In these expressions + and - bind
     * tighter than <<, which binds tighter than ^, so a ^ b << c means a ^ (b << c). Changing any
     * entry moves which argument or string a check reads.
     */
    private static void initIntPool() {
        intPool = new int[33];
        intPool[0] = " ".length() & ~" ".length();
        intPool[1] = " ".length();
        intPool[2] = " ".length() << " ".length();
        intPool[3] = "   ".length();
        intPool[4] = " ".length() << (" ".length() << " ".length());
        intPool[5] = 0x30 ^ 0x35;
        intPool[6] = "   ".length() << " ".length();
        intPool[7] = 118 + 35 - 86 + 82 ^ (0x5e ^ 0x17) << " ".length();
        intPool[8] = " ".length() << "   ".length();
        intPool[9] = 0x73 ^ 0x7a;
        intPool[10] = ((0xf ^ 0x2e) << " ".length() ^ (0xcc ^ 0x8b)) << " ".length();
        intPool[11] = 70 + 63 - 60 + 84 ^ (0xd9 ^ 0x92) << " ".length();
        intPool[12] = "   ".length() << (" ".length() << " ".length());
        intPool[13] = (0x21 ^ 0x34) << (" ".length() << " ".length()) ^ (0xea ^ 0xb3);
        intPool[14] = ((0x69 ^ 0x66) << "   ".length() ^ 96 + 32 - 83 + 82) << " ".length();
        intPool[15] = 0x6c ^ 0x63;
        intPool[16] = " ".length() << (" ".length() << (" ".length() << " ".length()));
        intPool[17] = 0xd9 ^ 0x96 ^ (0x17 ^ 0x38) << " ".length();
        intPool[18] = (0x59 ^ 0x50) << " ".length();
        intPool[19] = 0x7c ^ 0x6f;
        intPool[20] = (0x24 ^ 0x21) << (" ".length() << " ".length());
        intPool[21] = " ".length() << (0x4b ^ 0x4e) ^ (0xf4 ^ 0xc1);
        intPool[22] = (0xc ^ 7) << " ".length();
        intPool[23] = 0xe6 ^ 0xa1 ^ (0xf ^ 0xa) << (" ".length() << (" ".length() << " ".length()));
        intPool[24] = "   ".length() << "   ".length();
        intPool[25] = (6 ^ 0x15) << " ".length() ^ (0x30 ^ 0xf);
        intPool[26] = (0x69 ^ 0x64) << " ".length();
        intPool[27] = 0x62 ^ 0x79;
        intPool[28] = (103 + 80 - 118 + 82 ^ (0xab ^ 0x8e) << (" ".length() << " ".length()))
                << (" ".length() << " ".length());
        intPool[29] = 0x35 ^ 0x28;
        intPool[30] = (0x7a ^ 0x75) << " ".length();
        intPool[31] = "   ".length() << " ".length() ^ (0x39 ^ 0x20);
        intPool[32] = " ".length() << ((0x66 ^ 0x6f) << "   ".length() ^ (0x5a ^ 0x17));
    }

    /**
     * A plain primitive comparison, used only by the tab completer.
     */
    private static boolean intEquals(int n, int n2) {
        return n == n2;
    }

    /**
     * Used for the PunishPlayer lookup before the duplicate check.
     */
    private static boolean isNotNull(Object object){return object != null;}

    /**
     * Used for the server lookup and for creating a missing PunishPlayer.
     */
    private static boolean isNull(Object object){return object == null;}
}
