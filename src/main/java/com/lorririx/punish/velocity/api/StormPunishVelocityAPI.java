/*
 * Answers ban, mute and IP-ban queries against the punishment records that PunishManagerVelocity
 * holds in memory, keyed by nickname. An instance is built with of() from the main plugin and the
 * two managers, and register() publishes it as the static instance that getInstance() returns.
 * Each query fetches one PunishPlayer, or scans them all in the address variants. It then tests
 * that player's punish list for an active entry of the right type, an accepted server key and an
 * unexpired time. The server-key constants, the address rewrite patterns and the toString text
 * come from a static table that three decoding helpers fill when the class loads.
 */
package com.lorririx.punish.velocity.api;

import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.velocity.MainVelocity;
import com.lorririx.punish.velocity.managers.PunishManagerVelocity;
import com.lorririx.punish.velocity.managers.ReportManagerVelocity;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Lombok generates getters for the three fields, equals and hashCode over them, and a static
 * of(main, punishManager, reportManager) factory in place of a public constructor.
 */
@Getter
@EqualsAndHashCode
@RequiredArgsConstructor(staticName = "of")
public class StormPunishVelocityAPI {
    private final MainVelocity main;
    private final PunishManagerVelocity punishManager;
    private final ReportManagerVelocity reportManager;

    /**
     * Null until register() runs on some instance, and each later register() call replaces it.
     */
    @Getter
    private static StormPunishVelocityAPI instance;

    // Encrypted string constants, decrypted once when the class is loaded
    private static final String[] strings = new String[22];

    static {
        // Slots 0 to 7 are the address rewrite patterns, 8 to 11 the toString text and 12 to 21
        // the fixed server keys; decryptCipher and decryptDes leave a slot null if decoding
        // throws.
        strings[0] = decryptXor("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptCipher("", "");
        strings[5] = decryptCipher("", "");
        strings[6] = decryptCipher("", "");
        strings[7] = decryptXor("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptXor("", "");
        strings[10] = decryptCipher("", "");
        strings[11] = decryptCipher("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decryptCipher("", "");
        strings[14] = decryptCipher("", "");
        strings[15] = decryptCipher("", "");
        strings[16] = decryptXor("", "");
        strings[17] = decryptDes("", "");
        strings[18] = decryptXor("", "");
        strings[19] = decryptXor("", "");
        strings[20] = decryptCipher("", "");
        strings[21] = decryptCipher("", "");
    }

    /**
     * Returns this so it can be chained, as in StormPunishVelocityAPI.of(main, pm, rm).register().
     */
    public StormPunishVelocityAPI register() {
        instance = this;
        return this;
    }

    /**
     * getOrDefault with null acts as a plain get, so an unknown nickname gives false. The time is
     * read once, so every entry is judged against the same instant. An entry counts when it is
     * active, its server key equals slot 21, Utils.isBan accepts its type, and its expiry is zero
     * or negative (permanent) or strictly later than now. With now=1000, expire 0 or 1001 passes,
     * but expire 1000 does not.
     */
    public boolean isBanned(final String nickname) {
        PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(
                nickname, null);
        long current = System.currentTimeMillis();

        return punishPlayer != null && punishPlayer.getPunishes().stream()
                .anyMatch(proxyPunish -> proxyPunish.isActive()
                        && proxyPunish.getServerKey().equals(strings[21])
                        && Utils.isBan(proxyPunish.getType())
                        && (proxyPunish.getExpire() <= 0L || proxyPunish.getExpire() > current)
                );
    }

    /**
     * Same test as the one-argument form, except the server key may equal either slot 20 or the
     * given serverKey, so entries under both keys count.
     */
    public boolean isBanned(final String nickname, final String serverKey) {
        PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(
                nickname, null);
        long current = System.currentTimeMillis();

        return punishPlayer != null && punishPlayer.getPunishes().stream()
                .anyMatch(proxyPunish -> proxyPunish.isActive()
                        && (proxyPunish.getServerKey().equals(strings[20]) || proxyPunish.getServerKey().equals(serverKey))
                        && Utils.isBan(proxyPunish.getType())
                        && (proxyPunish.getExpire() <= 0L || proxyPunish.getExpire() > current)
                );
    }

    /**
     * Mirrors isBanned, with Utils.isMute in place of Utils.isBan and slot 19 as the fixed server
     * key.
     */
    public boolean isMuted(final String nickname) {
        PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(
                nickname, null);
        long current = System.currentTimeMillis();

        return punishPlayer != null && punishPlayer.getPunishes().stream()
                .anyMatch(proxyPunish -> proxyPunish.isActive()
                        && proxyPunish.getServerKey().equals(strings[19])
                        && Utils.isMute(proxyPunish.getType())
                        && (proxyPunish.getExpire() <= 0L || proxyPunish.getExpire() > current)
                );
    }

    /**
     * Accepts a server key equal to either slot 18 or the caller's serverKey.
     */
    public boolean isMuted(final String nickname, final String serverKey) {
        PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(
                nickname, null);
        long current = System.currentTimeMillis();

        return punishPlayer != null && punishPlayer.getPunishes().stream()
                .anyMatch(proxyPunish -> proxyPunish.isActive()
                        && (proxyPunish.getServerKey().equals(strings[18]) || proxyPunish.getServerKey().equals(serverKey))
                        && Utils.isMute(proxyPunish.getType())
                        && (proxyPunish.getExpire() <= 0L || proxyPunish.getExpire() > current)
                );
    }

    /**
     * Looks the player up by nickname, not by address. The type must equal BAN_IP or TEMP_BAN_IP,
     * so other types are ignored here even if Utils.isBan accepts them.
     */
    public boolean isBannedByIP(final String nickname) {
        PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(
                nickname, null);
        long current = System.currentTimeMillis();

        return punishPlayer != null && punishPlayer.getPunishes().stream()
                .anyMatch(proxyPunish -> proxyPunish.isActive()
                        && proxyPunish.getServerKey().equals(strings[17])
                        && (proxyPunish.getType().equals(PunishType.BAN_IP) || proxyPunish.getType().equals(PunishType.TEMP_BAN_IP))
                        && (proxyPunish.getExpire() <= 0L || proxyPunish.getExpire() > current)
                );
    }

    /**
     * Accepts a server key equal to either slot 16 or the caller's serverKey.
     */
    public boolean isBannedByIP(final String nickname, final String serverKey) {
        PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(
                nickname, null);
        long current = System.currentTimeMillis();

        return punishPlayer != null && punishPlayer.getPunishes().stream()
                .anyMatch(proxyPunish -> proxyPunish.isActive()
                        && (proxyPunish.getServerKey().equals(strings[16]) || proxyPunish.getServerKey().equals(serverKey))
                        && (proxyPunish.getType().equals(PunishType.BAN_IP) || proxyPunish.getType().equals(PunishType.TEMP_BAN_IP))
                        && (proxyPunish.getExpire() <= 0L || proxyPunish.getExpire() > current)
                );
    }

    /**
     * InetAddress.toString() yields a "hostname/literal" form, and each replaceAll treats its
     * first argument as a regex. The rewritten text is compared by exact equality with every
     * PunishPlayer.getIp().
     */
    public boolean isBannedByIP(final InetAddress inetAddress) {
        String ip = inetAddress.toString().replaceAll(strings[0], strings[1]).replaceAll(strings[2],
                strings[3]);
        long current = System.currentTimeMillis();

        // A linear scan over every stored player keeps the first one, in map iteration order, that
        // has the same IP and a qualifying IP ban under slot 15.
        PunishPlayer punishPlayer = punishManager.getPunishes().values().stream()
                .filter(player -> player.getIp().equals(ip) && player.getPunishes().stream()
                        .anyMatch(proxyPunish -> proxyPunish.isActive()
                                && proxyPunish.getServerKey().equals(strings[15])
                                && (proxyPunish.getType().equals(PunishType.BAN_IP) || proxyPunish.getType().equals(PunishType.TEMP_BAN_IP))
                                && (proxyPunish.getExpire() <= 0L || proxyPunish.getExpire() > current)))
                .findFirst()
                .orElse(null);

        // The chosen player's list is tested again, this time with slot 14 as the fixed key, and
        // the method returns true only when this second test also finds an entry.
        return punishPlayer != null && punishPlayer.getPunishes().stream()
                .anyMatch(proxyPunish -> proxyPunish.isActive()
                        && proxyPunish.getServerKey().equals(strings[14])
                        && (proxyPunish.getType().equals(PunishType.BAN_IP) || proxyPunish.getType().equals(PunishType.TEMP_BAN_IP))
                        && (proxyPunish.getExpire() <= 0L || proxyPunish.getExpire() > current)
                );
    }

    /**
     * Runs the same two-stage search as the one-argument version, with slots 4 to 7 rewriting the
     * address and the caller's serverKey accepted alongside slots 13 and 12.
     */
    public boolean isBannedByIP(final InetAddress inetAddress, final String serverKey) {
        String ip = inetAddress.toString().replaceAll(strings[4], strings[5]).replaceAll(strings[6],
                strings[7]);
        long current = System.currentTimeMillis();

        PunishPlayer punishPlayer = punishManager.getPunishes().values().stream()
                .filter(player -> player.getIp().equals(ip) && player.getPunishes().stream()
                        .anyMatch(proxyPunish -> proxyPunish.isActive()
                                && (proxyPunish.getServerKey().equals(strings[13]) || proxyPunish.getServerKey().equals(serverKey))
                                && (proxyPunish.getType().equals(PunishType.BAN_IP) || proxyPunish.getType().equals(PunishType.TEMP_BAN_IP))
                                && (proxyPunish.getExpire() <= 0L || proxyPunish.getExpire() > current)))
                .findFirst()
                .orElse(null);

        return punishPlayer != null && punishPlayer.getPunishes().stream()
                .anyMatch(proxyPunish -> proxyPunish.isActive()
                        && (proxyPunish.getServerKey().equals(strings[12]) || proxyPunish.getServerKey().equals(serverKey))
                        && (proxyPunish.getType().equals(PunishType.BAN_IP) || proxyPunish.getType().equals(PunishType.TEMP_BAN_IP))
                        && (proxyPunish.getExpire() <= 0L || proxyPunish.getExpire() > current)
                );
    }

    /**
     * Interleaves slots 8 to 11 with the toString output of the three components.
     */
    @Override
    public String toString() {
        return strings[8] + getMain() + strings[9] + getPunishManager() + strings[10]
                + getReportManager() + strings[11];
    }

    /**
     * Hashes the UTF-8 bytes of key with the named MessageDigest to get the key material, and
     * builds the spec and Cipher from named algorithms. It then Base64-decodes encoded and
     * decrypts it to a UTF-8 string. Any exception is printed and null is returned, so a failed
     * slot stays null rather than stopping class loading.
     */
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes encoded, then XORs each char with the key char at position i modulo the key
     * length, cycling the key. With a two-char key, the third char uses key char 0 again. There is
     * no try/catch here, so an exception is not turned into null as in the other helpers.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return builder.toString();
    }

    /**
     * Follows the same flow as decryptCipher but is fixed to DES. Arrays.copyOf keeps only the
     * first 8 digest bytes because a DES key is 8 bytes long. Any exception is printed and null is
     * returned.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
