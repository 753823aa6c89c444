/*
 * Handles the unpunish command: it lifts active punishments either by numeric punishment id or by
 * player name, optionally limited to one server, and offers active punishment ids as tab
 * completions. onCommand checks permission and arguments, looks up matching unexpired punishments
 * in PunishManagerSpigot, and then removes them. In BungeeCord mode it removes them through the
 * uuid-based removePunish; otherwise it passes the Punish objects themselves. Every reply text and
 * the permission string come from the static messages table, which the static initializer fills at
 * class load. Array positions are read through the static constants table.
 */
package com.lorririx.punish.spigot.cmds;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.Server;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.managers.ServerManager;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.math.NumberUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class UnpunishCommand implements CommandExecutor, TabCompleter {

    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final ServerManager serverManager;
    /**
     * When true, the usage text differs and a second argument naming a server is accepted, so up
     * to two arguments are allowed instead of exactly one.
     */
    private final boolean hasServers;

    /**
     * Indexed by the values in constants. Filled once in the static block and only read
     * afterwards.
     */
    private static String[] messages;
    private static int[] constants;

    static {
        // The order matters: initMessages sizes and indexes messages from constants, and the
        // string helpers read constants[0], constants[2] and constants[8], so constants must be
        // filled first.
        initConstants();
        initMessages();
    }

    public UnpunishCommand(ConfigManagerSpigot configManager, PunishManagerSpigot punishManager, ServerManager serverManager, boolean hasServers) {
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.serverManager = serverManager;
        this.hasServers = hasServers;
    }

    @Override
    public boolean onCommand(CommandSender sender,
                             Command command,
                             String label,
                             String[] args) {
        // messages[0] serves as the permission checked here.
        if (isFalse(sender.hasPermission(messages[constants[0]]) ? 1 : 0)) {
            sender.sendMessage(configManager.getMessage(messages[constants[1]]));
            // Each exit path returns true (constants[1] is 1), so Bukkit never falls back to the
            // command's registered usage message.
            return constants[1] != 0;
        }

        // With zero arguments, a usage line is built from three parts. The middle part depends on
        // hasServers.
        if (isFalse(args.length)) {
            String usage = messages[constants[2]] +
                    (isTrue(hasServers ? 1 : 0)
                            ? messages[constants[3]]
                            : messages[constants[4]]) +
                    messages[constants[5]];
            sender.sendMessage(usage);
            return constants[1] != 0;
        }

        String input = args[constants[0]];
        String executor = sender.getName();

        boolean isBungee = configManager.isBungeeCord();
        Collection<? extends Player> onlinePlayers = Bukkit.getOnlinePlayers();
        // In BungeeCord mode, the command refuses to run while no player is online on this server.
        if (isTrue(isBungee ? 1 : 0) && isTrue(onlinePlayers.isEmpty() ? 1 : 0)) {
            sender.sendMessage(messages[constants[6]]);
            return constants[1] != 0;
        }

        final long now = System.currentTimeMillis();

        // A numeric argument is treated as a punishment id
        if (isTrue(NumberUtils.isNumber(input) ? 1 : 0)) {
            // The id form takes exactly one argument, so "unpunish 12 lobby" is rejected here.
            if (intNotEquals(args.length, constants[1])) {
                sender.sendMessage(messages[constants[7]]);
                return constants[1] != 0;
            }

            // Active and either permanent (no expiry) or not yet expired
            PunishPlayer byId = punishManager.getPunishes().values()
                    .stream()
                    .filter(p -> p.getPunishes().stream()
                            .anyMatch(punish -> {
                                // A punishment matches when it is active, its id equals the
                                // argument, and its expiry is either 0 or less or still later than
                                // now. For example, expire 0 counts as permanent, and expire
                                // now+5000 has not lapsed yet.
                                boolean cond = isTrue(punish.isActive() ? 1 : 0) &&
                                        isTrue(punish.getId().equals(input) ? 1 : 0) &&
                                        (!isPositive(compareStamps(punish.getExpire(), 0L)) || isPositive(compareStamps(punish.getExpire(), now)));
                                return (cond ? constants[1] : constants[0]) != 0;
                            })
                    )
                    .findFirst()
                    .orElse(null);

            // byId only identifies the owning player. The same test is applied again to that
            // player's punishments to pick out the Punish itself.
            Punish toRemove = isNotNull(byId)
                    ? byId.getPunishes().stream()
                    .filter(punish -> {
                        boolean cond = isTrue(punish.isActive() ? 1 : 0) &&
                                isTrue(punish.getId().equals(input) ? 1 : 0) &&
                                (!isPositive(compareExpiries(punish.getExpire(), 0L)) || isPositive(compareExpiries(punish.getExpire(), now)));
                        return (cond ? constants[1] : constants[0]) != 0;
                    })
                    .findFirst()
                    .orElse(null)
                    : null;

            if (isNull(toRemove)) {
                sender.sendMessage(messages[constants[8]]);
                return constants[1] != 0;
            }

            if (isTrue(isBungee ? 1 : 0)) {
                // The BungeeCord path identifies the punishment by owner uuid and id, and passes
                // false. The name path further down passes true.
                punishManager.removePunish(toRemove.getUuid(), input, executor, constants[0] != 0);
            } else {
                punishManager.removePunish(toRemove, executor);
            }
            sender.sendMessage(messages[constants[9]] + toRemove.getName() + messages[constants[10]]);
            return constants[1] != 0;
        }

        // Without servers, a name must be the only argument. With servers, one or two arguments
        // are allowed, and more than two are rejected below.
        if (isFalse(hasServers ? 1 : 0) && intNotEquals(args.length, constants[1])) {
            sender.sendMessage(messages[constants[11]]);
            return constants[1] != 0;
        }

        if (isTrue(hasServers ? 1 : 0) && intGreaterThan(args.length, constants[2])) {
            sender.sendMessage(messages[constants[12]]);
            return constants[1] != 0;
        }

        // Name lookup is case-insensitive and takes the first player record found. If several
        // records share a name, which one is found depends on the map's iteration order.
        PunishPlayer punishPlayer = punishManager.getPunishes().values()
                .stream()
                .filter(p -> p.getName().equalsIgnoreCase(input))
                .findFirst()
                .orElse(null);

        if (isNull(punishPlayer)) {
            sender.sendMessage(configManager.getMessage(messages[constants[13]]));
            return constants[1] != 0;
        }

        // The second argument is used as the server key only when servers are enabled and exactly
        // two arguments were given. Otherwise messages[14] is the key.
        String serverKey = isTrue(hasServers ? 1 : 0) && intEquals(args.length, constants[2])
                ? args[constants[1]]
                : messages[constants[14]];
        // Whichever key was chosen, it must resolve to a known server. If it doesn't, the command
        // stops even before the player's punishments are checked.
        Server server = serverManager.getServerByKey(serverKey);

        if (isNull(server)) {
            sender.sendMessage(configManager.getMessage(messages[constants[15]]));
            return constants[1] != 0;
        }

        // Unless the special server key is given, only punishments of the chosen server count
        List<Punish> filtered = punishPlayer.getPunishes().stream()
                .filter(punish -> {
                    if (isFalse(serverKey.equals(messages[constants[19]]) ? 1 : 0)) {
                        // This branch uses the same active and unexpired test as the id path, plus
                        // a match on the punishment's server key.
                        boolean cond = isTrue(punish.getServerKey().equals(server.getServerKey()) ? 1 : 0) &&
                                isTrue(punish.isActive() ? 1 : 0) &&
                                (!isPositive(compareTimes(punish.getExpire(), 0L)) || isPositive(compareTimes(punish.getExpire(), now)));
                        return (cond ? constants[1] : constants[0]) != 0;
                    } else {
                        boolean cond = isTrue(punish.isActive() ? 1 : 0) &&
                                (!isPositive(compareTimes(punish.getExpire(), 0L)) || isPositive(compareTimes(punish.getExpire(), now)));
                        return (cond ? constants[1] : constants[0]) != 0;
                    }
                })
                .collect(Collectors.toList());

        // If the player exists but has no active punishment in scope, an error message is sent and
        // nothing is removed.
        if (isTrue(filtered.isEmpty() ? 1 : 0)) {
            sender.sendMessage(configManager.getMessage(messages[constants[16]]));
            return constants[1] != 0;
        }

        if (isTrue(isBungee ? 1 : 0)) {
            // The BungeeCord mode removes by uuid and server key, not by the filtered list, so the
            // list is only used here to decide whether anything matches.
            punishManager.removePunish(punishPlayer.getUuid(), server.getServerKey(), executor, constants[1] != 0);
        } else {
            punishManager.removePunishByName(filtered, executor);
        }
        sender.sendMessage(messages[constants[17]] + punishPlayer.getName() + messages[constants[18]]);
        return constants[1] != 0;
    }

    @NotNull
    @Override
    public List<String> onTabComplete(CommandSender sender,
                                      Command command,
                                      String alias,
                                      String[] args) {
        // Suggestions are offered only for the first argument. Each id of an active, unexpired
        // punishment is listed, whoever owns it, and no prefix filtering is done on what was typed
        // so far.
        if (intEquals(args.length, constants[1])) {
            long now = System.currentTimeMillis();
            return punishManager.getPunishesList()
                    .stream()
                    .filter(punish -> {
                        boolean cond = isTrue(punish.isActive() ? 1 : 0) &&
                                (!isPositive(compareLongs(punish.getExpire(), 0L)) || isPositive(compareLongs(punish.getExpire(), now)));
                        return (cond ? constants[1] : constants[0]) != 0;
                    })
                    .map(Punish::getId)
                    .collect(Collectors.toList());
        }
        // For any later argument, an empty list is returned, which suggests nothing.
        return new ArrayList<>();
    }

    private static void initConstants() {
        // Holds 21 slots, though index 20 is the highest one set.
        constants = new int[21];
        // 32 & ~32 evaluates to 0.
        constants[0] = 1 << 5 & ~(1 << 5);
        constants[1] = 1;
        constants[2] = 1 << 1;
        constants[3] = 1 << 1 | 1;
        constants[4] = 1 << (1 << 1);
        constants[5] = 1 << 2 | 1 << 0;
        constants[6] = 1 << 1 | 1 << 2;
        constants[7] = 7;
        constants[8] = 8;
        constants[9] = 9;
        constants[10] = 10;
        constants[11] = 11;
        constants[12] = 12;
        // 5 | (2<<1) | (3<<2) = 5 | 4 | 12 = 13.
        constants[13] = 5 | 2 << 1 | 3 << (1 << 1);
        constants[14] = 14;
        constants[15] = 15;
        constants[16] = 16;
        constants[17] = 17;
        constants[18] = 18;
        constants[19] = 19;
        // 5 << 2 = 20, which becomes the length of messages.
        constants[20] = 5 << (1 << 1);
    }

    private static void initMessages() {
        // Twenty entries, one per index 0 to 19. Each is produced by one of the three string
        // helpers below.
        messages = new String[constants[20]];
        messages[constants[0]] = decryptXor("", "");
        messages[constants[1]] = decryptXor("", "");
        messages[constants[2]] = decryptDes("", "");
        messages[constants[3]] = decryptXor("", "");
        messages[constants[4]] = decryptDes("", "");
        messages[constants[5]] = decryptCipher("", "");
        messages[constants[6]] = decryptXor("", "");
        messages[constants[7]] = decryptXor("", "");
        messages[constants[8]] = decryptXor("", "");
        messages[constants[9]] = decryptXor("", "");
        messages[constants[10]] = decryptXor("", "");
        messages[constants[11]] = decryptXor("", "");
        messages[constants[12]] = decryptDes("", "");
        messages[constants[13]] = decryptXor("", "");
        messages[constants[14]] = decryptCipher("", "");
        messages[constants[15]] = decryptXor("", "");
        messages[constants[16]] = decryptDes("", "");
        messages[constants[17]] = decryptCipher("", "");
        messages[constants[18]] = decryptXor("", "");
        messages[constants[19]] = decryptXor("", "");
    }

    private static String decryptXor(String input, String key) {
        // The input is Base64-decoded and read as UTF-8. Each character is then XORed with the key
        // character at the same position, and the key repeats cyclically via j % chars.length.
        final byte[] decodedBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
        final String decodedInput = new String(decodedBytes, StandardCharsets.UTF_8);
        StringBuilder strb = new StringBuilder();
        final char[] chars = key.toCharArray();
        for (int i = constants[0], j = constants[0];
             intLessThan(i, decodedInput.toCharArray().length);
             i++, j++) {
            strb.append((char)
                    (decodedInput.toCharArray()[i] ^ chars[j % chars.length]));
        }
        return String.valueOf(strb);
    }

    private static String decryptDes(String input, String key) {
        try {
            // The key is a digest of the UTF-8 key string, cut or padded to 8 bytes
            // (constants[8]), which is the key size DES requires.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], secretKey);
            final byte[] decodedBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptCipher(String input, String key) {
        try {
            // Unlike decryptDes, the full digest output is used as the key, with no length
            // adjustment.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKey);
            final byte[] decodedBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean intEquals(int a, int b) { return a == b; }
    private static boolean intLessThan(int a, int b) { return a < b; }
    private static boolean intGreaterThan(int a, int b) { return a > b; }
    private static boolean isNotNull(Object a) { return a != null; }
    private static boolean isNull(Object a) { return a == null; }
    private static boolean isTrue(int a) { return a != 0; }
    private static boolean isFalse(int a) { return a == 0; }
    private static boolean isPositive(int a) { return a > 0; }
    private static boolean intNotEquals(int a, int b) { return a != b; }

    /**
     * Each of the four compare helpers returns -1, 0 or 1, in the same way as Long.compare. They
     * are used only through isPositive, so only a greater-than result matters.
     */
    private static int compareLongs(long a, long b) { return a < b ? -1 : (a == b ? 0 : 1); }
    private static int compareTimes(long a, long b) { return a < b ? -1 : (a == b ? 0 : 1); }
    private static int compareExpiries(long a, long b) { return a < b ? -1 : (a == b ? 0 : 1); }
    private static int compareStamps(long a, long b) { return a < b ? -1 : (a == b ? 0 : 1); }
}
