/*
 * Blocks a player from connecting through the proxy to a backend server while an active ban covers
 * them. On each server pre-connect it stores the player's current address on their punishment
 * record and lets lobby connections through when configured. It then checks IP bans held by any
 * stored player on the same address, and only after that the player's own account bans. Bans whose
 * expiry has passed are switched off in both the manager's list and the player's record. The first
 * ban still running denies the connection and disconnects the player with a filled-in kick
 * message, using literal strings and indices from two static tables built at class load.
 */
package com.lorririx.punish.velocity.listeners;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.velocity.managers.PunishManagerVelocity;
import com.lorririx.punish.velocity.utils.ConfigManagerVelocity;
import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.ServerPreConnectEvent;
import com.velocitypowered.api.proxy.Player;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.kyori.adventure.text.Component;

/**
 * Velocity listener built from the settings passed to its constructor; it keeps no per-connection
 * state, only the shared managers and the two static tables.
 */
public class PlayerLoginEvent {

    /**
     * Supplies kick message templates through getKick, looked up by a key built from table strings
     * plus the ban kind.
     */
    private final ConfigManagerVelocity configManager;

    /**
     * Holds punishments keyed by player UUID string (getPunishes) and as a flat list
     * (getPunishesList); expiry updates are written to both.
     */
    private final PunishManagerVelocity punishManager;

    /**
     * When true, and the target server is listed in lobbies, banned players may connect;
     * connections to any other server are still checked.
     */
    private final boolean canJoinLobbyBanned;

    /**
     * Compared to the target server's name with List.contains, so a name must match exactly,
     * including case.
     */
    private final List<String> lobbies;

    /**
     * Never formats directly: every use clones it first, because SimpleDateFormat keeps mutable
     * state and is not thread-safe when connection events run concurrently.
     */
    private final SimpleDateFormat df = Utils.getDateFormatter();

    /**
     * Runs before other listeners of this event; the handler only ever changes the result to
     * denied, never back to allowed.
     */
    @Subscribe(order = PostOrder.FIRST)
    public void onLogin(ServerPreConnectEvent e) {
        // A connection already denied by an earlier handler needs no ban check and no kick
        // message.
        if (!e.getResult().isAllowed()) {
            return;
        }
        Player player = e.getPlayer();
        UUID uuid = player.getUniqueId();
        final String uuidString = uuid.toString();
        // The text of InetAddress.toString is rewritten by two regex replacements from the string
        // table; the result must match the form stored on records, since IP bans are found by
        // string equality.
        final String ip = player.getRemoteAddress().getAddress().toString()
                .replaceAll(strings[ints[0]], strings[ints[1]])
                .replaceAll(strings[ints[2]], strings[ints[3]]);
        final String serverName = e.getOriginalServer().getServerInfo().getName();

        // A player with no stored record gives null; the IP update and account-ban check are then
        // skipped, but IP bans held by other players on the same address still apply.
        PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(uuidString, null);
        if (isNotNull(punishPlayer)) {
            // Stored before the lobby exit, so the latest address is kept even for connections let
            // through; it also lets this player's own IP bans match in the loop below.
            punishPlayer.setIp(ip);
        }
        // isTrue(x ? 1 : 0) throughout is simply x; here both the setting and lobby membership
        // must hold.
        if (isTrue(canJoinLobbyBanned ? 1 : 0) && isTrue(lobbies.contains(serverName) ? 1 : 0)) {
            return;
        }

        // One timestamp serves every expiry test and remaining-time value in this call.
        final long now = System.currentTimeMillis();
        // every player sharing this IP that holds an active IP ban for this server or the global key
        for (PunishPlayer sameIpPlayer : punishManager.getPunishes().values().stream()
                .filter(pl -> isTrue(pl.getIp().equals(ip) ? 1 : 0)
                        && isTrue(pl.getPunishes().stream()
                        .anyMatch(p -> isTrue(p.isActive() ? 1 : 0)
                                && (isTrue(p.getServerKey().equals(strings[ints[34]]) ? 1 : 0)
                                        || isTrue(p.getServerKey().equals(serverName) ? 1 : 0))
                                && (isTrue(p.getType().equals(PunishType.BAN_IP) ? 1 : 0)
                                        || isTrue(p.getType().equals(PunishType.TEMP_BAN_IP) ? 1 : 0))) ? 1 : 0))
                .collect(Collectors.toList())) {
            // Walks this player's matching active IP bans in list order, so a player holding
            // several can still be blocked by a later one after an earlier one expires.
            List<Punish> punishes = sameIpPlayer.getPunishes().stream()
                    .filter(p -> isTrue(p.isActive() ? 1 : 0)
                            && (isTrue(p.getServerKey().equals(strings[ints[33]]) ? 1 : 0)
                                    || isTrue(p.getServerKey().equals(serverName) ? 1 : 0))
                            && (isTrue(p.getType().equals(PunishType.BAN_IP) ? 1 : 0)
                                    || isTrue(p.getType().equals(PunishType.TEMP_BAN_IP) ? 1 : 0)))
                    .collect(Collectors.toList());
            for (Punish p : punishes) {
                long expire = p.getExpire();
                // Expired means a positive expiry that now has reached; expire <= 0 is treated as
                // permanent. Example: expire 1000 with now 1500 expires the ban, while now 400
                // leaves 600 ms remaining.
                if (isPositive(compareLong(expire, 0L)) && isNonNegative(compareLong(now, expire))) {
                    // Finds the manager's entry by id so the flat list changes too; get() requires
                    // an entry with that id, otherwise it throws NoSuchElementException.
                    punishManager.getPunishesList().stream()
                            .filter(pp -> pp.getId().equals(p.getId()))
                            .findFirst().get().setActive(ints[0] != 0);

                    p.setActive(ints[0] != 0);
                    // An expired ban is skipped so a later ban in the list can still deny the
                    // connection.
                    continue;
                }
                PunishType type = p.getType();
                // Permanent bans show a fixed table string instead of a formatted expiry date.
                String date = isNonPositive(compareLong(expire, 0L))
                        ? strings[ints[4]]
                :
                ((SimpleDateFormat) df.clone()).format(expire);
                // Denying the result stops the proxy from connecting to the target; disconnect
                // then drops the player with the message.
                e.setResult(ServerPreConnectEvent.ServerResult.denied());
                // The template key is strings[ints[5]] followed by one of two strings chosen by
                // BAN_IP versus TEMP_BAN_IP; each replace swaps one table string in the template
                // for a punishment field, and the remaining-time slot gets Utils.getTime of the
                // milliseconds left, or a fixed string for permanent bans.
                player.disconnect(Component.text(configManager
                        .getKick(strings[ints[5]] +
                                (isTrue(type.equals(PunishType.BAN_IP) ? 1 : 0) ?
                                        strings[ints[6]]
                                        : strings[ints[7]]))
                        .replace(strings[ints[8]], p.getServerName())
                        .replace(strings[ints[9]], p.getReason())
                        .replace(strings[ints[10]], p.getAuthor())
                        .replace(strings[ints[11]], p.getId())
                        .replace(strings[ints[12]], p.getEvidence())
                        .replace(strings[ints[13]], ((SimpleDateFormat) df.clone()).format(p.getDate()))
                        .replace(strings[ints[14]], date)
                        .replace(strings[ints[15]], isPositive(compareLong(expire, 0L))
                                ? Utils.getTime(expire - now)
                                : strings[ints[16]])
                        .replace(strings[ints[17]], type.getName())));
                // The first running IP ban ends the handler; account bans are not examined.
                return;
            }
        }

        // Without a stored record there are no account bans to check.
        if (isNull(punishPlayer)) {
            return;
        }
        // Same selection as the IP loop, but for BAN and TEMP_BAN and only from this player's own
        // record.
        List<Punish> punishes = punishPlayer.getPunishes().stream()
                .filter(p -> isTrue(p.isActive() ? 1 : 0)
                        && (isTrue(p.getServerKey().equals(strings[ints[32]]) ? 1 : 0)
                                || isTrue(p.getServerKey().equals(serverName) ? 1 : 0))
                        && (isTrue(p.getType().equals(PunishType.BAN) ? 1 : 0)
                                || isTrue(p.getType().equals(PunishType.TEMP_BAN) ? 1 : 0)))
                .collect(Collectors.toList());
        for (Punish p : punishes) {
            long expire = p.getExpire();
            // Same expiry rule as above: positive expire and now >= expire.
            if (isPositive(compareLong(expire, 0L)) && isNonNegative(compareLong(now, expire))) {
                punishManager.getPunishesList().stream()
                        .filter(pp -> pp.getId().equals(p.getId()))
                        .findFirst().get().setActive(ints[0] != 0);

                p.setActive(ints[0] != 0);
                continue;
            }
            PunishType type = p.getType();
            // Permanent account bans get their own fixed table string in the date slot.
            String date = isNonPositive(compareLong(expire, 0L)) ? strings[ints[18]]
                    :
                    ((SimpleDateFormat) df.clone()).format(expire);
            e.setResult(ServerPreConnectEvent.ServerResult.denied());
            // Fills the account-ban template the same way, with the key suffix chosen by BAN
            // versus TEMP_BAN.
            player.disconnect(Component.text(configManager
                    .getKick(strings[ints[19]] +
                            (isTrue(type.equals(PunishType.BAN) ? 1 : 0) ?
                                    strings[ints[20]]
                                    : strings[ints[21]]))
                    .replace(strings[ints[22]], p.getServerName())
                    .replace(strings[ints[23]], p.getReason())
                    .replace(strings[ints[24]], p.getAuthor())
                    .replace(strings[ints[25]], p.getId())
                    .replace(strings[ints[26]], p.getEvidence())
                    .replace(strings[ints[27]], ((SimpleDateFormat) df.clone()).format(p.getDate()))
                    .replace(strings[ints[28]], date)
                    .replace(strings[ints[29]], isPositive(compareLong(expire, 0L))
                            ? Utils.getTime(expire - now) : strings[ints[30]])
                    .replace(strings[ints[31]], type.getName())));
            // The first running account ban ends the handler; when every matching ban has expired,
            // the connection stays allowed.
            return;
        }
    }
    /**
     * Stores the given references as they are; the lobbies list is kept, not copied.
     */
    public PlayerLoginEvent(ConfigManagerVelocity configManager,
                            PunishManagerVelocity punishManager,
                            boolean canJoinLobbyBanned,
                            List<String> lobbies){
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.canJoinLobbyBanned = canJoinLobbyBanned;
        this.lobbies = lobbies;
    }
    /**
     * Filled once at class load; every index into it comes from ints.
     */
    private static String[] strings;
    /**
     * Index table that also supplies the key length and cipher mode used by the decrypt helpers.
     */
    private static int[] ints;

    static {
        // Order matters: initStringTable sizes and indexes its array through ints, so the int
        // table must be built first.
        initIntTable();
        initStringTable();
    }

    private static void initStringTable() {
        // Array length is ints[35]; each entry is produced by one of three decoders.
        strings = new String[ints[35]];
        strings[ints[0]] = decodeBase64Xor("", "");
        strings[ints[1]] = decryptWithDigestKey("", "");
        strings[ints[2]] = decodeBase64Xor("", "");
        strings[ints[3]] = decryptDesWithDigestKey("", "");
        strings[ints[4]] = decryptWithDigestKey("", "");
        strings[ints[5]] = decryptDesWithDigestKey("", "");
        strings[ints[6]] = decryptDesWithDigestKey("", "");
        strings[ints[7]] = decryptWithDigestKey("", "");
        strings[ints[8]] = decryptWithDigestKey("", "");
        strings[ints[9]] = decryptWithDigestKey("", "");
        strings[ints[10]] = decryptWithDigestKey("", "");
        strings[ints[11]] = decodeBase64Xor("", "");
        strings[ints[12]] = decryptWithDigestKey("", "");
        strings[ints[13]] = decryptDesWithDigestKey("", "");
        strings[ints[14]] = decryptDesWithDigestKey("", "");
        strings[ints[15]] = decryptWithDigestKey("", "");
        strings[ints[16]] = decryptDesWithDigestKey("", "");
        strings[ints[17]] = decodeBase64Xor("", "");
        strings[ints[18]] = decryptDesWithDigestKey("", "");
        strings[ints[19]] = decryptDesWithDigestKey("", "");
        strings[ints[20]] = decryptWithDigestKey("", "");
        strings[ints[21]] = decodeBase64Xor("", "");
        strings[ints[22]] = decryptWithDigestKey("", "");
        strings[ints[23]] = decryptDesWithDigestKey("", "");
        strings[ints[24]] = decryptWithDigestKey("", "");
        strings[ints[25]] = decryptWithDigestKey("", "");
        strings[ints[26]] = decryptDesWithDigestKey("", "");
        strings[ints[27]] = decryptDesWithDigestKey("", "");
        strings[ints[28]] = decryptDesWithDigestKey("", "");
        strings[ints[29]] = decodeBase64Xor("", "");
        strings[ints[30]] = decodeBase64Xor("", "");
        strings[ints[31]] = decryptWithDigestKey("", "");
        strings[ints[32]] = decryptWithDigestKey("", "");
        strings[ints[33]] = decodeBase64Xor("", "");
        strings[ints[34]] = decryptWithDigestKey("", "");
    }

    /**
     * Decrypts Base64 data with DES, using a digest of the key string as key material and
     * initialising the cipher with mode ints[2]; any failure prints the stack trace and returns
     * null.
     */
    private static String decryptDesWithDigestKey(String data, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf cuts the digest to ints[8] bytes, or pads it with zero bytes if
            // shorter, to fit the DES key length.
            keyBytes = Arrays.copyOf(keyBytes, ints[8]);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], keySpec);
            byte[] decoded = Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
            byte[] decrypted = cipher.doFinal(decoded);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Like the DES helper, but the whole digest becomes the key and the cipher comes from its own
     * getInstance call; any failure also returns null.
     */
    private static String decryptWithDigestKey(String data, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], keySpec);
            byte[] decoded = Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
            byte[] decrypted = cipher.doFinal(decoded);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes data to a UTF-8 string, then XORs each char with the key char at index i mod
     * key length. Example: with a three-char key, the fifth char (i = 4) uses key char 1.
     */
    private static String decodeBase64Xor(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = key.toCharArray();
        int charsIndex = ints[0];
        char[] source = data.toCharArray();
        int length = source.length;

        for(int i = ints[0]; isLess(i, length); ++i) {
            char c = source[i];
            char decoded = (char)(c ^ chars[charsIndex % chars.length]);
            stringBuilder.append(decoded);
            ++charsIndex;
        }

        return String.valueOf(stringBuilder);
    }

    /**
     * Fills 36 entries with constant expressions; Java precedence applies: + and - bind tighter
     * than <<, which binds tighter than & and ^.
     */
    private static void initIntTable() {
        ints = new int[36];
        ints[0] = (23 + 66 - -84 + 30 ^ (0xe9 ^ 0x8a) << " ".length()) << " ".length()
                & (((0x44 ^ 0x17) << " ".length() ^ 29 + 96 - 56 + 102) << " ".length() ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = " ".length() << " ".length();
        ints[3] = "   ".length();
        ints[4] = " ".length() << (" ".length() << " ".length());
        ints[5] = 0x14 ^ 0x11;
        ints[6] = "   ".length() << " ".length();
        ints[7] = 0xd3 ^ 0xae ^ (0xa5 ^ 0x98) << " ".length();
        ints[8] = " ".length() << "   ".length();
        ints[9] = 40 + 42 - 36 + 127 ^ (6 ^ 0x2f) << (" ".length() << " ".length());
        ints[10] = ((0x62 ^ 0x7b) << " ".length() ^ (0xb3 ^ 0x84)) << " ".length();
        ints[11] = 0x16 ^ 0x1d;
        ints[12] = "   ".length() << (" ".length() << " ".length());
        ints[13] = (0x1e ^ 5) << " ".length() ^ (0x7d ^ 0x46);
        ints[14] = (0xb7 ^ 0xb0) << " ".length();
        ints[15] = 0x2f ^ 0x20;
        ints[16] = " ".length() << (" ".length() << (" ".length() << " ".length()));
        ints[17] = 0x36 ^ 0x27;
        ints[18] = (0xc ^ 5) << " ".length();
        ints[19] = 0x49 ^ 0x5a;
        ints[20] = (0x90 ^ 0x95) << (" ".length() << " ".length());
        ints[21] = " ".length() << (" ".length() << " ".length()) ^ (0x1b ^ 0xa);
        ints[22] = (0x9f ^ 0x94) << " ".length();
        ints[23] = (0x3e ^ 0x2b) << "   ".length() ^ 35 + 30 - -6 + 120;
        ints[24] = "   ".length() << "   ".length();
        ints[25] = 18 + 38 - -23 + 144 ^ (0x3c ^ 0x5f) << " ".length();
        ints[26] = ((0x5f ^ 0x6e) << " ".length() ^ (0xe3 ^ 0x8c)) << " ".length();
        ints[27] = 42 + 33 - 60 + 116 ^ (0x59 ^ 0x4a) << "   ".length();
        ints[28] = ((0x51 ^ 0x4c) << (" ".length() << " ".length()) ^ (0x5b ^ 0x28))
                << (" ".length() << " ".length());
        ints[29] = 0x14 ^ 9;
        ints[30] = (0xc ^ 0xb ^ " ".length() << "   ".length()) << " ".length();
        ints[31] = " ".length() << (0x42 ^ 0x47) ^ (0x26 ^ 0x19);
        ints[32] = " ".length() << (0x24 ^ 0x21);
        ints[33] = 0x45 ^ 0x64;
        ints[34] = (0x86 ^ 0x97) << " ".length();
        ints[35] = (0x43 ^ 0x5a) << " ".length() ^ (0xd ^ 0x1c);
    }

    private static boolean isLess(int first, int second) {
        return first < second;
    }

    private static boolean isNotNull(Object value) {
        return value != null;
    }

    private static boolean isNull(Object value) {
        return value == null;
    }

    private static boolean isTrue(int value) {
        return value != 0;
    }

    private static boolean isFalse(int value) {
        return value == 0;
    }

    private static boolean isNonNegative(int value) {
        return value >= 0;
    }

    private static boolean isNonPositive(int value) {
        return value <= 0;
    }

    private static boolean isPositive(int value) {
        return value > 0;
    }

    /**
     * Returns -1, 0 or 1 like Long.compare; for example compareLong(1500, 1000) is 1, so
     * isNonNegative on it is true.
     */
    private static int compareLong(long first, long second) {
        return first < second ? -1 : (first == second ? 0 : 1);
    }

}
