/*
 * Checks each joining player against stored punishments and kicks them if a ban applies to this
 * server. On join the handler stores the player's reshaped IP on their punishment record. It first
 * looks for any record sharing that IP with an active IP ban, and only if that does not kick does
 * it check the player's own active account bans. Expired bans found along the way are switched off
 * both in the per-player record and in the manager's flat list. Kick texts come from config
 * templates whose placeholders are filled from the punishment, using constants decoded once into a
 * static array.
 */
package com.lorririx.punish.spigot.listeners;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerLoginEvent implements Listener
{
    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    /**
     * One formatter instance is shared by every join, for both the punishment date and the expiry
     * date in kick messages.
     */
    private final SimpleDateFormat df = Utils.getDateFormatter();
    /**
     * Runs on PlayerJoinEvent, so the player is removed with kickPlayer after joining; IP bans are
     * checked before account bans, and at most one kick is issued per join.
     */
    @EventHandler
    private void onLogin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        final UUID uuid = player.getUniqueId();
        final String stringUuid = uuid.toString();
        final String ip = player.getAddress().getAddress().toString().replaceAll(strings[0], strings[1]).replaceAll(strings[2], strings[3]);
        // The punishment map is keyed by the UUID in string form; a player with no record gets
        // null, and the IP-ban check below still runs for them.
        final PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(stringUuid, null);
        // Storing the IP first means the IP search below can also match the joining player's own
        // record.
        if (punishPlayer != null) punishPlayer.setIp(ip);

        long now = System.currentTimeMillis();
        String serverKey = main.getServerKey();

        // Picks the first record, in map iteration order, whose IP equals this one and that holds
        // an active BAN_IP or TEMP_BAN_IP punishment keyed to either a fixed constant or this
        // server's key; other banned records on the same IP are not examined.
        PunishPlayer matchedWithIp = punishManager.getPunishes().values()
                .stream()
                .filter(ipPlayer -> ipPlayer.getIp().equals(ip) &&
                        ipPlayer.getPunishes()
                                .stream()
                                .anyMatch(
                                        punish ->
                        punish.isActive() &&
                                (punish.getServerKey().equals(strings[34]) || punish.getServerKey().equals(serverKey)) &&
                                (punish.getType().equals(PunishType.BAN_IP) || punish.getType().equals(PunishType.TEMP_BAN_IP)
                                )))
                .findFirst()
                .orElse(null);

        if (matchedWithIp != null) {
            // The matched record is filtered again into a list, so deactivating punishments inside
            // the loop does not disturb the iteration.
            for (Punish punishIp : matchedWithIp.getPunishes().stream()
                    .filter(punishIp -> punishIp.isActive() &&
                            (punishIp.getServerKey().equals(strings[33]) || punishIp.getServerKey().equals(serverKey)) &&
                            (punishIp.getType().equals(PunishType.BAN_IP) || punishIp.getType().equals(PunishType.TEMP_BAN_IP))).collect(Collectors.toList())) {
                long expire = punishIp.getExpire();
                // An expire of zero or less means no end date; otherwise the ban has lapsed once
                // now reaches expire, e.g. expire 8000 with now 8000 is expired, while now 5000
                // leaves 3000 ms.
                if (expire > 0 && now >= expire) {
                    // The same punishment must also be present in the manager's flat list, matched
                    // by id; if it is absent, get() throws NoSuchElementException and the join
                    // handling stops there.
                    punishManager.getPunishesList()
                            .stream()
                            .filter(listed -> listed.getId().equals(punishIp.getId()))
                            .findFirst().get().setActive(false);
                    punishIp.setActive(false);
                    // A lapsed ban is skipped so that a later active IP ban in the same record can
                    // still kick.
                    continue;
                }

                PunishType type = punishIp.getType();
                // Permanent bans show a fixed constant instead of a formatted date.
                String date = expire <= 0 ? strings[4] : df.format(expire);

                // The config key is a constant prefix plus a suffix chosen by BAN_IP versus
                // TEMP_BAN_IP, and each replace swaps one placeholder for a field of the
                // punishment.
                String message = this.configManager.getKick(strings[5] + (type.equals(PunishType.BAN_IP) ?
                                strings[6] :
                                strings[7]))
                        .replace(strings[8], punishIp.getServerName())
                        .replace(strings[9], punishIp.getReason())
                        .replace(strings[10], punishIp.getAuthor())
                        .replace(strings[11], punishIp.getId())
                        .replace(strings[12], punishIp.getEvidence())
                        .replace(strings[13], df.format(punishIp.getDate()))
                        .replace(strings[14], date)
                        .replace(strings[15], expire > 0 ?
                                Utils.getTime(expire - now) :
                                strings[16]);

                player.kickPlayer(message.replace(strings[17], punishIp.getType().getName()));
                // Returning here means a player kicked for an IP ban is never checked for account
                // bans.
                return;
            }
        }

        // Without a record of their own there are no account bans to check.
        if (punishPlayer == null) return;

        // This loop mirrors the IP-ban loop but covers BAN and TEMP_BAN on the player's own
        // record, with the same expiry handling and placeholder filling.
        for (Punish punish : punishPlayer.getPunishes()
                .stream()
                .filter(punish -> punish.isActive() &&
                        (punish.getServerKey().equals(strings[32]) || punish.getServerKey().equals(serverKey)) &&
                        (punish.getType().equals(PunishType.BAN) || punish.getType().equals(PunishType.TEMP_BAN))).collect(Collectors.toList())) {

            long expire = punish.getExpire();
            // Lapsed timed bans are deactivated in both places and skipped, so only a
            // still-running ban leads to a kick.
            if (expire > 0 && now >= expire) {
                punishManager.getPunishesList()
                        .stream()
                        .filter(listed -> listed.getId().equals(punish.getId()))
                        .findFirst().get().setActive(false);
                punish.setActive(false);
                continue;
            }

            PunishType type = punish.getType();
            String date = expire <= 0 ? strings[18] : df.format(expire);

            // The config key suffix depends on whether the type is BAN or anything else, which
            // here can only be TEMP_BAN because of the filter.
            String message = this.configManager.getKick(strings[19] + (type.equals(PunishType.BAN) ? strings[20] : strings[21]))
                    .replace(strings[22], punish.getServerName())
                    .replace(strings[23], punish.getReason())
                    .replace(strings[24], punish.getAuthor())
                    .replace(strings[25], punish.getId())
                    .replace(strings[26], punish.getEvidence())
                    .replace(strings[27], df.format(punish.getDate()))
                    .replace(strings[28], date)
                    .replace(strings[29], expire > 0 ?
                            Utils.getTime(expire - now) :
                            strings[30]);

            player.kickPlayer(message.replace(strings[31], type.getName()));
            // Stops after the first kick, so at most one message is sent.
            break;
        }
    }

    /**
     * Constructor of the {@link PlayerLoginEvent} class
     * @param plugin Instance of the main class
     * @param configManagerSpigot Instance of the {@link ConfigManagerSpigot} class
     */
    public PlayerLoginEvent(MainSpigot plugin, ConfigManagerSpigot configManagerSpigot,
                            PunishManagerSpigot punishManagerSpigot) {
        this.main = plugin;
        this.configManager = configManagerSpigot;
        this.punishManager = punishManagerSpigot;
    }

    // Text constants, decoded once when the class is loaded
    private static String[] strings;

    static {
        loadStrings();
    }

    private static void loadStrings() {
        // Index 0 through 34 are each filled once, by one of the three decoders below.
        strings = new String[35];
        strings[0] = decryptWithDigestKey("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptWithDigestKey("", "");
        strings[3] = decodeXor("", "");
        strings[4] = decodeXor("", "");
        strings[5] = decodeXor("", "");
        strings[6] = decryptWithDigestKey("", "");
        strings[7] = decryptWithDigestKey("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptWithDigestKey("", "");
        strings[10] = decodeXor("", "");
        strings[11] = decryptWithDigestKey("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decryptDes("", "");
        strings[14] = decryptWithDigestKey("", "");
        strings[15] = decryptWithDigestKey("", "");
        strings[16] = decryptWithDigestKey("", "");
        strings[17] = decryptWithDigestKey("", "");
        strings[18] = decryptWithDigestKey("", "");
        strings[19] = decryptWithDigestKey("", "");
        strings[20] = decodeXor("", "");
        strings[21] = decryptDes("", "");
        strings[22] = decryptDes("", "");
        strings[23] = decryptWithDigestKey("", "");
        strings[24] = decryptWithDigestKey("", "");
        strings[25] = decodeXor("", "");
        strings[26] = decryptDes("", "");
        strings[27] = decryptDes("", "");
        strings[28] = decryptWithDigestKey("", "");
        strings[29] = decryptDes("", "");
        strings[30] = decodeXor("", "");
        strings[31] = decodeXor("", "");
        strings[32] = decryptDes("", "");
        strings[33] = decryptDes("", "");
        strings[34] = decodeXor("", "");
    }

    private static String decodeXor(String encoded, String key) {
        // The input is Base64 text whose decoded bytes are read as UTF-8 before the XOR step.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            char c = chars[i];
            // Each character is XORed with the key character at the same position, cycling through
            // the key, e.g. with a key of length 3 the fourth character uses key index 0 again.
            stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            // The key bytes are hashed and the digest becomes the secret key; the algorithm names
            // are passed in as strings.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // Any failure prints the stack trace and returns null, and that null is stored in the
            // constants array.
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // DES takes an 8-byte key, so the digest is cut to its first 8 bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            // With the standard providers, the bare name "DES" selects DES in ECB mode with PKCS5
            // padding.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // As with the other decoder, any failure yields null after printing the stack trace.
            exception.printStackTrace();
            return null;
        }
    }
}
