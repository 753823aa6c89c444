/*
 * Handles a Bukkit command that places a timed ban on a player, and tab-completes its first
 * argument. onCommand checks permission and argument count, resolves the target's UUID and name,
 * reads the server key, duration, evidence and reason from positions that shift with the
 * hasServers and isNeedEvidenceOnCommands flags, rejects unknown servers, bad durations, bad
 * evidence and an existing active ban, then records the ban through PunishManagerSpigot. Message
 * keys, permission nodes and text tokens are read from stringTable, which the static initialiser
 * fills once through three decoding helpers, using indexes and sizes taken from intTable.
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
 * Registered as both executor and tab completer. It holds only collaborator references and two
 * flags that are fixed at construction, so changing a flag needs a new instance.
 */
public class TempBanCommand implements CommandExecutor, TabCompleter {
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final ServerManager serverManager;
    /**
     * When true, args[1] is a server key and every later argument moves one place to the right.
     */
    private final boolean hasServers;
    /**
     * When true, a sender without the matching bypass permission must give an evidence argument
     * right after the duration, which pushes the reason one place further right.
     */
    private final boolean isNeedEvidenceOnCommands;

    public TempBanCommand(ConfigManagerSpigot configManagerIn, PunishManagerSpigot punishManagerIn, ServerManager serverManagerIn, boolean hasServersIn, boolean isNeedEvidenceIn) {
        this.configManager = configManagerIn;
        this.punishManager = punishManagerIn;
        this.serverManager = serverManagerIn;
        this.hasServers = hasServersIn;
        this.isNeedEvidenceOnCommands = isNeedEvidenceIn;
    }

    /**
     * Hashes the key with MessageDigest, uses the whole digest as the key bytes, and initialises
     * the cipher in mode intTable[2], which is 2 (Cipher.DECRYPT_MODE). It then Base64-decodes the
     * input and decrypts it into a UTF-8 string. On any exception it prints the stack trace and
     * returns null, so the stringTable slot it fills ends up null.
     */
    private static String decryptCipherString(final String inputCipherStr, final String inputSecretKey) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(inputSecretKey.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[2], keySpec);
            final byte[] decodedBytes = Base64.getDecoder().decode(inputCipherStr.getBytes(StandardCharsets.UTF_8));
            final byte[] resultBytes = cipher.doFinal(decodedBytes);
            return new String(resultBytes, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Does no cryptography. It Base64-decodes the input, then XORs each char with the key char at
     * counter mod key length, with the counter starting at intTable[0]. The key therefore repeats:
     * with a three-character key, counters k and k+3 use the same key character.
     */
    private static String decodeXorString(final String encodedInput, final String xorKey) {
        final byte[] decodedBytes = Base64.getDecoder().decode(encodedInput.getBytes(StandardCharsets.UTF_8));
        final String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyCharacters = xorKey.toCharArray();
        int xorIndex = intTable[0];
        for (char character : decodedString.toCharArray()) {
            builder.append((char) (character ^ keyCharacters[xorIndex % keyCharacters.length]));
            xorIndex++;
        }
        return builder.toString();
    }

    /**
     * Works like decryptCipherString, but trims the digest to intTable[8] bytes (1 << 3 = 8), the
     * key length DES takes. Arrays.copyOf would pad a shorter digest with zeros. It returns null
     * on failure in the same way.
     */
    private static String decryptDesString(final String inputCipherStr, final String inputSecretKey) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(inputSecretKey.getBytes(StandardCharsets.UTF_8)), intTable[8]), "DES");
            final Cipher desCipher = Cipher.getInstance("DES");
            desCipher.init(intTable[2], keySpec);
            final byte[] decodedBytes = Base64.getDecoder().decode(inputCipherStr.getBytes(StandardCharsets.UTF_8));
            final byte[] resultBytes = desCipher.doFinal(decodedBytes);
            return new String(resultBytes, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (isZero(sender.hasPermission(stringTable[intTable[0]]) ? 1 : 0)) {
            sender.sendMessage(configManager.getMessage(stringTable[intTable[1]]));
            return intTable[1] != 0;
        }
        // Layout without servers is target, duration, [evidence], reason. With evidence required
        // and no bypass, fewer than intTable[3] (4) arguments is rejected. In the other case,
        // fewer than intTable[4] (3) is rejected. The two checks read their permission nodes from
        // different stringTable slots.
        if (isZero(hasServers ? 1 : 0)) {
            if (isNonZero(isNeedEvidenceOnCommands ? 1 : 0)
                    && isZero(sender.hasPermission(stringTable[intTable[2]]) ? 1 : 0)
                    && isIntLess(args.length, intTable[3])) {
                sender.sendMessage(stringTable[intTable[4]]);
                return intTable[1] != 0;
            }
            if ((!isNonZero(isNeedEvidenceOnCommands ? 1 : 0)
                    || isNonZero(sender.hasPermission(stringTable[intTable[3]]) ? 1 : 0))
                    && isIntLess(args.length, intTable[4])) {
                sender.sendMessage(stringTable[intTable[5]]);
                return intTable[1] != 0;
            }
        } else {
            // Layout with servers is target, server, duration, [evidence], reason. Without an
            // evidence requirement, or with the bypass, at least 4 arguments are needed. Otherwise
            // at least intTable[5] (5) are needed.
            if ((!isNonZero(isNeedEvidenceOnCommands ? 1 : 0)
                    || isNonZero(sender.hasPermission(stringTable[intTable[6]]) ? 1 : 0))
                    && isIntLess(args.length, intTable[3])) {
                sender.sendMessage(stringTable[intTable[7]]);
                return intTable[1] != 0;
            }
            if (isNonZero(isNeedEvidenceOnCommands ? 1 : 0)
                    && isZero(sender.hasPermission(stringTable[intTable[8]]) ? 1 : 0)
                    && isIntLess(args.length, intTable[5])) {
                sender.sendMessage(stringTable[intTable[9]]);
                return intTable[1] != 0;
            }
        }
        // Bukkit.getOfflinePlayer(String) returns an object even for a name the server has never
        // seen, so it is checked with hasPlayedBefore/isOnline instead of a null test.
        final OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[intTable[0]]);
        final UUID uuid;
        // A target that has never joined and is not online gets a UUID derived from the typed name
        // by Utils.getOfflineUUID. Any other target uses the server's recorded UUID.
        if (isZero(offlinePlayer.hasPlayedBefore() ? 1 : 0) && !isNonZero(offlinePlayer.isOnline() ? 1 : 0)) {
            uuid = Utils.getOfflineUUID(args[intTable[0]]);
        } else {
            uuid = offlinePlayer.getUniqueId();
            if (((0x78 ^ 0x1d ^ " ".length() << (" ".length() << " ".length()))
                    & ((0x55 ^ 0x5c) << (" ".length() << " ".length()) ^ (0x7c ^ 0x39) ^ -" ".length())) != 0) {
                return (((0x46 ^ 0x4d) << (" ".length() << " ".length()) ^ (9 ^ 0x2a)) << " ".length()
                        & (((0x37 ^ 0x3a) << " ".length() ^ (0x64 ^ 0x71)) << " ".length() ^ -" ".length()) & 1) != 0;
            }
        }
        final String name;
        // The same test picks the typed name for unknown targets and the server's stored name for
        // known ones, so the stored casing wins for known players.
        if (isZero(offlinePlayer.hasPlayedBefore() ? 1 : 0) && !isNonZero(offlinePlayer.isOnline() ? 1 : 0)) {
            name = args[intTable[0]];
        } else {
            name = offlinePlayer.getName();
            if (" ".length() >= " ".length() << (" ".length() << " ".length())) {
                return (" ".length() << (" ".length() << " ".length())
                        & ~(" ".length() << (" ".length() << " ".length())) & 1) != 0;
            }
        }
        // Rejected names stop the command before the reason, duration or server are read.
        if (isNonZero(configManager.isNickUnavailable(name) ? 1 : 0)) {
            sender.sendMessage(configManager.getMessage(stringTable[intTable[10]]));
            return intTable[1] != 0;
        }
        final StringBuilder reasonBuilder = new StringBuilder();
        // Index of the first reason word depends on the server and evidence arguments
        final int currentIndex;
        // Worked cases: no servers with evidence gives 3 (target, duration, evidence); servers
        // without evidence, or with the bypass, gives 3 (target, server, duration); no servers
        // without evidence gives 2; servers with evidence gives 4.
        if (isZero(hasServers ? 1 : 0) && isNonZero(isNeedEvidenceOnCommands ? 1 : 0)
                && !isNonZero(sender.hasPermission(stringTable[intTable[11]]) ? 1 : 0)
                || isNonZero(hasServers ? 1 : 0) && (!isNonZero(isNeedEvidenceOnCommands ? 1 : 0)
                || isNonZero(sender.hasPermission(stringTable[intTable[12]]) ? 1 : 0))) {
            currentIndex = intTable[4];
            if (" ".length() << " ".length() == 0) {
                return ((0x21 ^ 0x18) & ~(0xb0 ^ 0x89) & 1) != 0;
            }
        } else if (isZero(hasServers ? 1 : 0)) {
            currentIndex = intTable[2];
            if (-(0x90 ^ 0x95) >= 0) {
                return ((0x5f ^ 0x62) & ~(3 ^ 0x3e) & 1) != 0;
            }
        } else {
            currentIndex = intTable[3];
        }
        int counter = currentIndex;
        // Appends each remaining argument followed by the stringTable[13] separator. The trim()
        // below strips leading and trailing whitespace from the joined text.
        while (isIntLess(counter, args.length)) {
            reasonBuilder.append(args[counter]).append(stringTable[intTable[13]]);
            ++counter;
            if ((" ".length() << (" ".length() << " ".length())
                    & (" ".length() << (" ".length() << " ".length()) ^ -" ".length())) < -" ".length()) {
                return (((0x82 ^ 0x85) << (" ".length() << " ".length()) ^ (0x75 ^ 0x5a))
                        & (61 + 32 - 35 + 107 ^ (0xef ^ 0xa4) << " ".length() ^ -" ".length()) & 1) != 0;
            }
        }
        final String ipStr;
        // For an online target, InetAddress.toString() gives the "hostname/address" form, and the
        // two regex replaceAll calls reshape it. An offline target gets the fixed string
        // stringTable[18] instead of an address.
        if (isNonZero(offlinePlayer.isOnline() ? 1 : 0)) {
            ipStr = ((Player) offlinePlayer).getAddress().getAddress().toString()
                    .replaceAll(stringTable[intTable[14]], stringTable[intTable[15]])
                    .replaceAll(stringTable[intTable[16]], stringTable[intTable[17]]);
            if ("   ".length() < 0) {
                return ((0xbb ^ 0xc6 ^ (0x2d ^ 0x36) << (" ".length() << " ".length())) << " ".length()
                        & ((0x60 ^ 0x51 ^ " ".length() << (0x97 ^ 0x92)) << " ".length() ^ -" ".length()) & 1) != 0;
            }
        } else {
            ipStr = stringTable[intTable[18]];
        }
        final String reason = String.valueOf(reasonBuilder).trim();
        final String uuidString = uuid.toString();
        final String serverKey;
        // Without servers, every ban goes under the default key stringTable[19], which still has
        // to resolve through serverManager below.
        if (isNonZero(hasServers ? 1 : 0)) {
            serverKey = args[intTable[1]];
            if (null != null) {
                return ((63 + 64 - 122 + 132 ^ (0xaa ^ 0x8d) << (" ".length() << " ".length()))
                        << (" ".length() << " ".length()) & ((137 + 146 - 182 + 74 ^ (0x16 ^ 0x4b) << " ".length())
                        << (" ".length() << " ".length()) ^ -" ".length()) & 1) != 0;
            }
        } else {
            serverKey = stringTable[intTable[19]];
        }
        final String evidence;
        // The evidence sits directly after the duration: args[3] with servers, args[2] without. A
        // sender who is exempt gets the default string stringTable[21].
        if (isNonZero(isNeedEvidenceOnCommands ? 1 : 0)
                && isZero(sender.hasPermission(stringTable[intTable[20]]) ? 1 : 0)) {
            int evidenceIndex;
            if (isNonZero(hasServers ? 1 : 0)) {
                evidenceIndex = intTable[4];
                if (-" ".length() >= 0) {
                    return ((0x64 ^ 0x35) & ~(0x6e ^ 0x3f) & 1) != 0;
                }
            } else {
                evidenceIndex = intTable[2];
            }
            evidence = args[evidenceIndex];
            if (-"  ".length() > 0) {
                return ((" ".length() ^ "   ".length() << (" ".length() << (" ".length() << " ".length())))
                        << " ".length()
                        & ((113 + 91 - 50 + 1 ^ (0x10 ^ 0x45) << " ".length()) << " ".length() ^ -" ".length()) & 1)
                        != 0;
            }
        } else {
            evidence = stringTable[intTable[21]];
        }
        final int argsUsed;
        // The duration is args[1] without servers and args[2] with them. It is lowercased before
        // the unit markers are searched.
        if (isZero(hasServers ? 1 : 0)) {
            argsUsed = intTable[1];
            if (" ".length() == "   ".length()) {
                return ((99 + 121 - 167 + 98 ^ (1 ^ 0x26) << (" ".length() << " ".length()))
                        << (" ".length() << " ".length()) & (((0x3c ^ 0x11) << " ".length() ^ (0xf0 ^ 0xa1))
                        << (" ".length() << " ".length()) ^ -" ".length()) & 1) != 0;
            }
        } else {
            argsUsed = intTable[2];
        }
        final String timeRaw = args[argsUsed].toLowerCase();
        final String admin;
        // For a console sender, the admin name comes from configManager.getDados() under
        // stringTable[22]. The cast throws ClassCastException if that value is not a String.
        if (isNonZero(sender instanceof Player ? 1 : 0)) {
            admin = sender.getName();
            if (null != null) {
                return ((89 + 95 - 142 + 85 ^ (0x9d ^ 0xbe) << " ".length())
                        & ((0xee ^ 0xa9) << " ".length() ^ 84 + 28 - -41 + 30 ^ -" ".length()) & 1) != 0;
            }
        } else {
            admin = (String) configManager.getDados().get(stringTable[intTable[22]]);
        }
        // Captured once, so the duplicate check, the start time and the expiry all use the same
        // instant.
        final long now = System.currentTimeMillis();
        final Server server = serverManager.getServerByKey(serverKey);
        // An unknown server key ends the command before the duration is parsed.
        if (isNull(server)) {
            sender.sendMessage(configManager.getMessage(stringTable[intTable[23]]));
            return intTable[1] != 0;
        }
        int seconds = intTable[0];
        try {
            // The markers are tried in order, and the first one contained in the text wins. That
            // marker is removed and the rest is parsed as an int. The factors are 60, 60*60 = 3600
            // and 24*60*60 = 86400. Example: a count of 2 in the third form gives 172800 seconds,
            // so the expiry is now + 172,800,000 ms. If no marker matches, seconds keeps its start
            // value intTable[0].
            if (isNonZero(timeRaw.contains(stringTable[intTable[24]]) ? 1 : 0)) {
                seconds = Integer.parseInt(timeRaw.replace(stringTable[intTable[25]],
                        stringTable[intTable[26]])) * intTable[27];
                if ("   ".length() <= " ".length() << " ".length()) {
                    return ((0xc8 ^ 0x93) & ~(0x72 ^ 0x29) & 1) != 0;
                }
            } else if (isNonZero(timeRaw.contains(stringTable[intTable[28]]) ? 1 : 0)) {
                seconds = Integer.parseInt(timeRaw.replace(stringTable[intTable[29]],
                        stringTable[intTable[30]])) * intTable[27] * intTable[27];
                if ("   ".length() < 0) {
                    return (" ".length() << "   ".length() & ~(" ".length() << "   ".length()) & 1) != 0;
                }
            } else if (isNonZero(timeRaw.contains(stringTable[intTable[31]]) ? 1 : 0)) {
                seconds = Integer.parseInt(timeRaw.replace(stringTable[intTable[32]],
                        stringTable[intTable[33]])) * intTable[24] * intTable[27] * intTable[27];
            }
            // The products use int arithmetic, so an oversized count wraps instead of throwing.
            // Only a result of zero or less is turned away here.
            if (isNonPositive(seconds)) {
                sender.sendMessage(stringTable[intTable[34]]);
                return intTable[1] != 0;
            }
        } catch (Exception exception) {
            sender.sendMessage(stringTable[intTable[35]]);
            return intTable[1] != 0;
        }
        if (null != null) {
            return (((0x3e ^ 7) << " ".length() ^ (0x6c ^ 0x17))
                    & (54 + 5 - -93 + 21 ^ (0x70 ^ 0x59) << (" ".length() << " ".length()) ^ -" ".length()) & 1) != 0;
        }
        // A sender who is not exempt must give evidence that starts with one of the two prefixes
        // stringTable[37] or stringTable[38].
        if (isNonZero(isNeedEvidenceOnCommands ? 1 : 0)
                && isZero(sender.hasPermission(stringTable[intTable[36]]) ? 1 : 0)
                && isZero(evidence.startsWith(stringTable[intTable[37]]) ? 1 : 0)
                && isZero(evidence.startsWith(stringTable[intTable[38]]) ? 1 : 0)) {
            sender.sendMessage(configManager.getMessage(stringTable[intTable[39]]));
            return intTable[1] != 0;
        }
        // Looked up by the UUID string. It is null when the target has no record, and is then
        // created in local mode below.
        PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(uuidString, null);
        // Blocks the ban if any ban-type punishment on the same server key is flagged active and
        // either has an expiry of 0 or less (treated as no expiry) or expires after now. Example:
        // expire 0 blocks. expire now - 1 does not block, even with the active flag set.
        if (isNotNull(punishPlayer) && isNonZero(punishPlayer.getPunishes().stream().anyMatch(punish -> {
            int matches;
            if (isNonZero(com.lorririx.punish.common.utils.Utils.isBan(punish.getType()) ? 1 : 0)
                    && isNonZero(punish.getServerKey().equals(server.getServerKey()) ? 1 : 0)
                    && isNonZero(punish.isActive() ? 1 : 0)
                    && (!isPositive(compareLongs(punish.getExpire(), 0L))
                    || isPositive(compareLongs(punish.getExpire(), now)))) {
                matches = intTable[1];
                if (((62 + 235 - 147 + 105 ^ (0x62 ^ 0x4d) << (" ".length() << " ".length()))
                        & (0xde ^ 0x95 ^ " ".length() << "   ".length() ^ -" ".length())) == " ".length()) {
                    return ((5 ^ 0x4e ^ (0xa2 ^ 0xbd) << (" ".length() << " ".length()))
                            & ((0xc8 ^ 0xc5) << (" ".length() << " ".length()) ^ "   ".length() ^ -" ".length()) & 1)
                            != 0;
                }
            } else {
                matches = intTable[0];
            }
            return (matches & 1) != 0;
        }) ? 1 : 0)) {
            sender.sendMessage(configManager.getMessage(stringTable[intTable[40]]));
            return intTable[1] != 0;
        }
        // In BungeeCord mode, the raw fields go to the other addPunish overload with expiry now +
        // seconds * 1000. No Punish object or id is built here.
        if (isNonZero(configManager.isBungeeCord() ? 1 : 0)) {
            punishManager.addPunish(uuidString, name, ipStr, server.getServerKey(), server.getServerName(), reason, admin, evidence, PunishType.TEMP_BAN, now + TimeUnit.SECONDS.toMillis(seconds));
            if (" ".length() << (" ".length() << " ".length()) == 0) {
                return ((183 + 173 - 281 + 140 ^ (0x23 ^ 0x32) << "   ".length()) & ("   ".length()
                        << (" ".length() << (" ".length() << " ".length())) ^ (0xe4 ^ 0x8b) ^ -" ".length()) & 1) != 0;
            }
        } else {
            // In local mode, a target with no record gets a new PunishPlayer with two empty lists
            // before the punishment is attached.
            if (isNull(punishPlayer)) {
                punishPlayer = new PunishPlayer(uuidString, name, ipStr, new ArrayList<>(), new ArrayList<>());
            }
            // The id is the stringTable[41] prefix followed by getLastPunishId() + 1. For example,
            // a last id of 41 gives the prefix followed by "42". The start time is now and the
            // active flag is true (intTable[1] is 1).
            punishManager.addPunish(punishPlayer, new Punish(String.valueOf(new StringBuilder().append(stringTable[intTable[41]]).append(punishManager.getLastPunishId() + intTable[1])), uuidString, name, server.getServerKey(), server.getServerName(), reason, admin, evidence, PunishType.TEMP_BAN, now, now + TimeUnit.SECONDS.toMillis(seconds), intTable[1] != 0));
        }
        // The confirmation is built from raw stringTable pieces around the name, not through
        // configManager.getMessage.
        sender.sendMessage(String.valueOf(new StringBuilder().append(stringTable[intTable[42]]).append(name).append(stringTable[intTable[43]])));
        return intTable[1] != 0;
    }

    @NotNull
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only while the first argument is typed, it offers every online player's name without
        // filtering by what has been typed so far. Any other position gets a new empty mutable
        // list, which satisfies @NotNull.
        if (isIntEqual(args.length, intTable[1])) {
            return Bukkit.getOnlinePlayers().stream().map(HumanEntity::getName).collect(Collectors.toList());
        }
        return new ArrayList<String>();
    }

    /**
     * Filled once by the static initialiser. Slots that a decoding helper failed on hold null.
     */
    private static String[] stringTable;
    private static int[] intTable;
    
    static {
        // initIntTable must run first, because initStringTable sizes stringTable from intTable[44]
        // and reaches every slot through intTable.
        initIntTable();
        initStringTable();
    }
    
    /**
     * Each slot is decoded once, at class load. An exception inside a helper is printed and leaves
     * null in that slot instead of stopping class initialisation.
     */
    private static void initStringTable() {
        stringTable = new String[intTable[44]];
        stringTable[intTable[0]] = decryptDesString("", "");
        stringTable[intTable[1]] = decryptDesString("", "");
        stringTable[intTable[2]] = decryptDesString("", "");
        stringTable[intTable[4]] = decryptDesString("",
                "");
        stringTable[intTable[3]] = decryptCipherString("", "");
        stringTable[intTable[5]] = decodeXorString("",
                "");
        stringTable[intTable[6]] = decodeXorString("", "");
        stringTable[intTable[7]] = decryptCipherString("",
                "");
        stringTable[intTable[8]] = decodeXorString("", "");
        stringTable[intTable[9]] = decodeXorString("",
                "");
        stringTable[intTable[10]] = decodeXorString("", "");
        stringTable[intTable[11]] = decryptCipherString("", "");
        stringTable[intTable[12]] = decryptCipherString("", "");
        stringTable[intTable[13]] = decryptCipherString("", "");
        stringTable[intTable[14]] = decryptCipherString("", "");
        stringTable[intTable[15]] = decryptCipherString("", "");
        stringTable[intTable[16]] = decryptCipherString("", "");
        stringTable[intTable[17]] = decodeXorString("", "");
        stringTable[intTable[18]] = decodeXorString("", "");
        stringTable[intTable[19]] = decryptCipherString("", "");
        stringTable[intTable[20]] = decryptCipherString("", "");
        stringTable[intTable[21]] = decryptCipherString("", "");
        stringTable[intTable[22]] = decodeXorString("", "");
        stringTable[intTable[23]] = decryptDesString("", "");
        stringTable[intTable[24]] = decryptCipherString("", "");
        stringTable[intTable[25]] = decodeXorString("", "");
        stringTable[intTable[26]] = decodeXorString("", "");
        stringTable[intTable[28]] = decryptCipherString("", "");
        stringTable[intTable[29]] = decodeXorString("", "");
        stringTable[intTable[30]] = decryptDesString("", "");
        stringTable[intTable[31]] = decryptCipherString("", "");
        stringTable[intTable[32]] = decryptCipherString("", "");
        stringTable[intTable[33]] = decryptCipherString("", "");
        stringTable[intTable[34]] = decodeXorString("",
                "");
        stringTable[intTable[35]] = decryptDesString("",
                "");
        stringTable[intTable[36]] = decodeXorString("", "");
        stringTable[intTable[37]] = decryptDesString("", "");
        stringTable[intTable[38]] = decryptDesString("", "");
        stringTable[intTable[39]] = decodeXorString("", "");
        stringTable[intTable[40]] = decodeXorString("", "");
        stringTable[intTable[41]] = decryptDesString("", "");
        stringTable[intTable[42]] = decryptDesString("", "");
        stringTable[intTable[43]] = decryptDesString("", "");
    }
    
    /**
     * Builds 45 ints from constant expressions. " ".length() is 1 and "   ".length() is 3, so for
     * example intTable[1] = 1, intTable[2] = 1 << 1 = 2, intTable[3] = 1 << 2 = 4 and intTable[4]
     * = 3. The values serve as array indexes, argument positions, sizes and duration factors.
     */
    private static void initIntTable() {
        intTable = new int[45];
        intTable[0] = "   ".length() << ((0xb5 ^ 0xb0) << (" ".length() << " ".length()) ^ (0xd5 ^ 0xc4))
                & ("   ".length() << (0x54 ^ 0x19 ^ (0x23 ^ 0x2a) << "   ".length()) ^ -" ".length());
        intTable[1] = " ".length();
        intTable[2] = " ".length() << " ".length();
        intTable[3] = " ".length() << (" ".length() << " ".length());
        intTable[4] = "   ".length();
        intTable[5] = 2 ^ 0x33 ^ (0x31 ^ 0x3c) << (" ".length() << " ".length());
        intTable[6] = "   ".length() << " ".length();
        intTable[7] = (0xf ^ 0x1e) << "   ".length() ^ 31 + 119 - 65 + 58;
        // 1 << 3 = 8, the number of digest bytes decryptDesString keeps.
        intTable[8] = " ".length() << "   ".length();
        intTable[9] = 78 + 63 - 22 + 8 ^ (0x30 ^ 0xb) << " ".length();
        intTable[10] = ((0xf1 ^ 0xc4) << " ".length() ^ (0x1c ^ 0x73)) << " ".length();
        intTable[11] = (0x74 ^ 0x5f) << " ".length() ^ (0x49 ^ 0x14);
        intTable[12] = "   ".length() << (" ".length() << " ".length());
        intTable[13] = 0xb7 ^ 0xc2 ^ (0x78 ^ 0x77) << "   ".length();
        intTable[14] = ((0x2e ^ 0x65) << " ".length() ^ 127 + 28 - 76 + 66) << " ".length();
        intTable[15] = 0x1e ^ 0x23 ^ (0xb6 ^ 0xaf) << " ".length();
        intTable[16] = " ".length() << (" ".length() << (" ".length() << " ".length()));
        intTable[17] = (0x4f ^ 0x70) << " ".length() ^ (0x1d ^ 0x72);
        intTable[18] = (" ".length() ^ " ".length() << "   ".length()) << " ".length();
        intTable[19] = (0x51 ^ 0x7c) << " ".length() ^ (0xf0 ^ 0xb9);
        intTable[20] = ((0x53 ^ 0x58) << (" ".length() << " ".length()) ^ (0x46 ^ 0x6f))
                << (" ".length() << " ".length());
        intTable[21] = (0x72 ^ 0x5b) << " ".length() ^ (0x80 ^ 0xc7);
        intTable[22] = (66 + 72 - 118 + 135 ^ (0x54 ^ 0x5d) << (" ".length() << (" ".length() << " ".length())))
                << " ".length();
        intTable[23] = 0x4a ^ 0x5d;
        // 3 << 3 = 24. It is a stringTable index and also the extra factor in the third duration
        // branch.
        intTable[24] = "   ".length() << "   ".length();
        intTable[25] = 0xdb ^ 0xc2;
        intTable[26] = (0x79 ^ 0x58 ^ (9 ^ 2) << (" ".length() << " ".length())) << " ".length();
        // (0x10 ^ 0x1f) is 15, and 15 << 2 = 60, the factor the duration branches multiply by once
        // or twice.
        intTable[27] = (0x10 ^ 0x1f) << (" ".length() << " ".length());
        intTable[28] = (0x6a ^ 0x6d) << " ".length() ^ (0x52 ^ 0x47);
        intTable[29] = (0x45 ^ 0x42) << (" ".length() << " ".length());
        intTable[30] = (0xe0 ^ 0xbf) << " ".length() ^ 150 + 65 - 199 + 147;
        intTable[31] = (0x57 ^ 0x58) << " ".length();
        intTable[32] = 0x60 ^ 0x7f;
        intTable[33] = " ".length() << (0x40 ^ 0x45);
        intTable[34] = (0x1e ^ 0xf) << (" ".length() << " ".length()) ^ (0xdb ^ 0xbe);
        intTable[35] = ((0x25 ^ 0x2c) << (" ".length() << (" ".length() << " ".length())) ^ 104 + 2 - -7 + 16)
                << " ".length();
        intTable[36] = 0x1f ^ 0x72 ^ (0x62 ^ 0x45) << " ".length();
        intTable[37] = (0xf8 ^ 0x93 ^ (0xb5 ^ 0x84) << " ".length()) << (" ".length() << " ".length());
        intTable[38] = 0xe3 ^ 0xc6;
        intTable[39] = (0x37 ^ 0x30 ^ (0x58 ^ 0x5d) << (" ".length() << " ".length())) << " ".length();
        intTable[40] = 0x40 ^ 0x67;
        intTable[41] = ((0x19 ^ 0xe) << "   ".length() ^ 4 + 144 - 142 + 183) << "   ".length();
        intTable[42] = 0xa6 ^ 0x8f;
        intTable[43] = ((0xd0 ^ 0x93) << " ".length() ^ 17 + 121 - 17 + 26) << " ".length();
        intTable[44] = 0x2d ^ 6;
    }
    
    private static boolean isIntEqual(final int a, final int b) {
        return a == b;
    }
    
    private static boolean isIntLess(final int a, final int b) {
        return a < b;
    }
    
    private static boolean isNotNull(final Object o) {
        return o != null;
    }
    
    private static boolean isNull(final Object o) {
        return o == null;
    }
    
    /**
     * onCommand turns each boolean into 1 or 0 with ?: before calling these, so isNonZero means
     * true and isZero means false.
     */
    private static boolean isNonZero(final int i) {
        return i != 0;
    }
    
    private static boolean isZero(final int i) {
        return i == 0;
    }
    
    private static boolean isNonPositive(final int i) {
        return i <= 0;
    }
    
    private static boolean isPositive(final int i) {
        return i > 0;
    }
    
    /**
     * Returns -1, 0 or 1 in the same way as Long.compare. The duplicate-ban check calls it against
     * 0 and against now.
     */
    private static int compareLongs(final long a, final long b) {
        return (a < b) ? -1 : ((a == b) ? 0 : 1);
    }
}
