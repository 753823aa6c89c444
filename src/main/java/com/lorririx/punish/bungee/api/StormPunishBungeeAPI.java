/*
 * Answers whether a player name or network address currently has a ban, mute or IP ban, using the
 * PunishPlayer records held in PunishManagerBungee's punish map. Instances come from the static
 * factory `of`, and `register` publishes one through the static getter. Each check takes one
 * timestamp, looks up records, and scans their punish lists for an entry that is active, carries a
 * server key equal to a slot of the static string table (or the caller's key), has a fitting type,
 * and has not expired. The static initializer fills the table before any method can run.
 */
package com.lorririx.punish.bungee.api;

import com.lorririx.punish.bungee.MainBungee;
import com.lorririx.punish.bungee.managers.PunishManagerBungee;
import com.lorririx.punish.bungee.managers.ReportManagerBungee;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.utils.Utils;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import static java.util.Objects.nonNull;

/**
 * Lombok generates getters for the three instance fields, equals and hashCode over them, and a
 * private all-args constructor, so outside code must build instances through `of`.
 */
@Getter
@EqualsAndHashCode
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class StormPunishBungeeAPI {

    private final MainBungee main;

    private final PunishManagerBungee punishManager;
    private final ReportManagerBungee reportManager;

    /**
     * Null until `register` runs; each later call to `register` replaces the previous instance.
     */
    @Getter
    private static StormPunishBungeeAPI instance;

    // Encrypted string table, decoded once when the class is loaded.
    private static String[] STRINGS;

    static {
        // Each method below reads its own fixed slot by index, so moving an assignment changes
        // which value that check or the toString output uses.
        STRINGS = new String[22];
        STRINGS[0] = decryptHashedKey("", "");
        STRINGS[1] = decryptDes("", "");
        STRINGS[2] = decryptDes("", "");
        STRINGS[3] = decryptDes("", "");
        STRINGS[4] = decryptDes("", "");
        STRINGS[5] = decryptDes("", "");
        STRINGS[6] = decryptHashedKey("", "");
        STRINGS[7] = decryptXor("", "");
        STRINGS[8] = decryptHashedKey("", "");
        STRINGS[9] = decryptHashedKey("", "");
        STRINGS[10] = decryptXor("", "");
        STRINGS[11] = decryptHashedKey("", "");
        STRINGS[12] = decryptDes("", "");
        STRINGS[13] = decryptDes("", "");
        STRINGS[14] = decryptXor("", "");
        STRINGS[15] = decryptXor("", "");
        STRINGS[16] = decryptXor("", "");
        STRINGS[17] = decryptHashedKey("", "");
        STRINGS[18] = decryptDes("", "");
        STRINGS[19] = decryptDes("", "");
        STRINGS[20] = decryptHashedKey("", "");
        STRINGS[21] = decryptDes("", "");
    }

    /**
     * Returns this so callers can chain `of(...).register()`.
     */
    public StormPunishBungeeAPI register() {
        instance = this;

        return this;
    }

    /**
     * True only when a record exists under this exact name and some punish is active, has the key
     * in STRINGS[21], counts as a ban per Utils.isBan, and has expire <= 0 (never expires) or
     * expire > now; with now = 1000, expire 0 or 1500 matches but expire 1000 does not.
     */
    public boolean isBanned(final String userName) {
        final PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(userName, null);
        // Captured once so every entry in the stream is compared against the same instant.
        final long now = System.currentTimeMillis();

        return nonNull(punishPlayer) && punishPlayer.getPunishes().stream()
                .anyMatch(punish -> punish.isActive()
                        && punish.getServerKey().equals(STRINGS[21])
                        && Utils.isBan(punish.getType())
                        && (punish.getExpire() <= 0L || (punish.getExpire() > now)));
    }

    /**
     * Same test as the one-argument form, except a punish also matches when its key equals the
     * given serverKey; a null serverKey matches nothing extra, because String.equals(null) is
     * false.
     */
    public boolean isBanned(final String userName, final String serverKey) {
        final PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(userName, null);
        final long now = System.currentTimeMillis();

        return nonNull(punishPlayer) && punishPlayer.getPunishes().stream()
                .anyMatch(punish -> punish.isActive()
                        && (punish.getServerKey().equals(STRINGS[20])
                        || punish.getServerKey().equals(serverKey))
                        && Utils.isBan(punish.getType())
                        && (punish.getExpire() <= 0L || (punish.getExpire() > now)));
    }

    /**
     * Mute counterpart of isBanned, using Utils.isMute for the type test and STRINGS[19] for the
     * key.
     */
    public boolean isMuted(final String userName) {
        final PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(userName, null);
        final long now = System.currentTimeMillis();

        return nonNull(punishPlayer) && punishPlayer.getPunishes().stream()
                .anyMatch(punish -> punish.isActive()
                        && punish.getServerKey().equals(STRINGS[19])
                        && Utils.isMute(punish.getType())
                        && (punish.getExpire() <= 0L || (punish.getExpire() > now)));
    }

    /**
     * A punish matches on either STRINGS[18] or the caller's serverKey.
     */
    public boolean isMuted(final String userName, final String serverKey) {
        final PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(userName, null);
        final long now = System.currentTimeMillis();

        return nonNull(punishPlayer) && punishPlayer.getPunishes().stream()
                .anyMatch(punish -> punish.isActive()
                        && (punish.getServerKey().equals(STRINGS[18])
                        || punish.getServerKey().equals(serverKey))
                        && Utils.isMute(punish.getType())
                        && (punish.getExpire() <= 0L || (punish.getExpire() > now)));
    }

    /**
     * Checks only the named player's own records and accepts exactly the types BAN_IP and
     * TEMP_BAN_IP.
     */
    public boolean isBannedByIP(final String userName) {
        final PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(userName, null);
        final long now = System.currentTimeMillis();

        return nonNull(punishPlayer) && punishPlayer.getPunishes().stream()
                .anyMatch(punish -> punish.isActive()
                        && punish.getServerKey().equals(STRINGS[17])
                        && (punish.getType().equals(PunishType.BAN_IP)
                        || punish.getType().equals(PunishType.TEMP_BAN_IP))
                        && (punish.getExpire() <= 0L || (punish.getExpire() > now)));
    }

    /**
     * As above, with the caller's serverKey accepted alongside STRINGS[16].
     */
    public boolean isBannedByIP(final String userName, final String serverKey) {
        final PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(userName, null);
        final long now = System.currentTimeMillis();

        return nonNull(punishPlayer) && punishPlayer.getPunishes().stream()
                .anyMatch(punish -> punish.isActive()
                        && (punish.getServerKey().equals(STRINGS[16])
                        || punish.getServerKey().equals(serverKey))
                        && (punish.getType().equals(PunishType.BAN_IP)
                        || punish.getType().equals(PunishType.TEMP_BAN_IP))
                        && (punish.getExpire() <= 0L || (punish.getExpire() > now)));
    }

    /**
     * InetAddress.toString yields "hostname/literal" text; the two replaceAll passes rewrite it,
     * reading each first argument as a regular expression and each second argument as a
     * replacement pattern, before it is compared with each record's stored IP.
     */
    public boolean isBannedByIP(final InetAddress inetAddress) {
        final String ip = inetAddress.toString()
                .replaceAll(STRINGS[0], STRINGS[1])
                .replaceAll(STRINGS[2], STRINGS[3]);
        final long now = System.currentTimeMillis();

        // Takes the first record in the map's iteration order whose IP matches and that has a
        // qualifying punish under STRINGS[15]; only that record reaches the final test.
        final PunishPlayer punishPlayer = this.punishManager.getPunishes().values().stream()
                .filter(user -> user.getIp().equals(ip)
                        && user.getPunishes().stream()
                        .anyMatch(punish -> punish.isActive()
                                && punish.getServerKey().equals(STRINGS[15])
                                && (punish.getType().equals(PunishType.BAN_IP)
                                || punish.getType().equals(PunishType.TEMP_BAN_IP))
                                && (punish.getExpire() <= 0L || (punish.getExpire() > now))))
                .findFirst()
                .orElse(null);

        // The chosen record must also have a qualifying punish under STRINGS[14]; if the first
        // match fails here, the result is false even when a later record would pass both tests.
        return nonNull(punishPlayer) && punishPlayer.getPunishes().stream()
                .anyMatch(punish -> punish.isActive()
                        && punish.getServerKey().equals(STRINGS[14])
                        && (punish.getType().equals(PunishType.BAN_IP)
                        || punish.getType().equals(PunishType.TEMP_BAN_IP))
                        && (punish.getExpire() <= 0L || (punish.getExpire() > now)));
    }

    /**
     * Two-stage search like the one-argument form, with the caller's serverKey accepted as a
     * second key in both stages.
     */
    public boolean isBannedByIP(final InetAddress inetAddress, final String serverKey) {
        final String ip = inetAddress.toString()
                .replaceAll(STRINGS[4], STRINGS[5])
                .replaceAll(STRINGS[6], STRINGS[7]);
        final long now = System.currentTimeMillis();

        final PunishPlayer punishPlayer = this.punishManager.getPunishes().values().stream()
                .filter(user -> user.getIp().equals(ip)
                        && user.getPunishes().stream()
                        .anyMatch(punish -> punish.isActive()
                                && (punish.getServerKey().equals(STRINGS[13])
                                || punish.getServerKey().equals(serverKey))
                                && (punish.getType().equals(PunishType.BAN_IP)
                                || punish.getType().equals(PunishType.TEMP_BAN_IP))
                                && (punish.getExpire() <= 0L || (punish.getExpire() > now))))
                .findFirst()
                .orElse(null);

        return nonNull(punishPlayer) && punishPlayer.getPunishes().stream()
                .anyMatch(punish -> punish.isActive()
                        && (punish.getServerKey().equals(STRINGS[12])
                        || punish.getServerKey().equals(serverKey))
                        && (punish.getType().equals(PunishType.BAN_IP)
                        || punish.getType().equals(PunishType.TEMP_BAN_IP))
                        && (punish.getExpire() <= 0L || (punish.getExpire() > now)));
    }

    /**
     * Only builds the instance; the static getter keeps returning null or the previous instance
     * until `register` is called.
     */
    public static StormPunishBungeeAPI of(final MainBungee main,
                                          final PunishManagerBungee punishManager,
                                          final ReportManagerBungee reportManager) {
        return new StormPunishBungeeAPI(main, punishManager, reportManager);
    }

    /**
     * Joins four table slots with the three field values in a fixed order.
     */
    @Override
    public String toString() {
        return STRINGS[8] + getMain()
                + STRINGS[9] + getPunishManager()
                + STRINGS[10] + getReportManager()
                + STRINGS[11];
    }

    /**
     * Hashes the UTF-8 key bytes, keeps or zero-pads the digest to 8 bytes with Arrays.copyOf
     * because DES needs an 8-byte key, Base64-decodes the input, decrypts it, and reads the result
     * as UTF-8.
     */
    private static String decryptDes(final String encoded, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to a UTF-8 string, then XORs each character with the key characters
     * in a repeating cycle; with a 3-character key, the fifth character (index 4) uses
     * keyChars[1].
     */
    private static String decryptXor(String encoded, final String key) {
        // Unlike the other two decoders this one has no catch, so malformed Base64 throws to its
        // caller.
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = 0;

        for (final char character : encoded.toCharArray()) {
            builder.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }

        return builder.toString();
    }

    /**
     * Uses the full digest of the UTF-8 key as the key bytes, with the algorithm and
     * transformation named by the arguments to getInstance.
     */
    private static String decryptHashedKey(final String encoded, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
