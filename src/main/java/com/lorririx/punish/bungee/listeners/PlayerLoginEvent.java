/*
 * Enforces IP bans and player bans when a player on the proxy connects to a backend server. On
 * each connect, the handler refreshes the player's stored IP and skips the checks for an allowed
 * lobby. It then searches every stored record with the same IP for an active IP ban, and after
 * that the player's own record for an active ban. The first ban still in force cancels the
 * connection and disconnects the player with a configured kick message. Expired bans found along
 * the way are marked inactive instead. All literal text comes from a static table filled by the
 * decoding helpers when the class loads.
 */
package com.lorririx.punish.bungee.listeners;

import com.lorririx.punish.bungee.managers.PunishManagerBungee;
import com.lorririx.punish.bungee.utils.ConfigManagerBungee;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.utils.Utils;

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

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class PlayerLoginEvent implements Listener {

    private final ConfigManagerBungee configManager;
    private final PunishManagerBungee punishManager;
    /**
     * When true, targets named in lobbies skip every ban check below.
     */
    private final boolean canJoinLobbyBanned;
    private final List<String> lobbies;

    public PlayerLoginEvent(ConfigManagerBungee configManager, PunishManagerBungee punishManager, boolean canJoinLobbyBanned, List<String> lobbies) {
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.canJoinLobbyBanned = canJoinLobbyBanned;
        this.lobbies = lobbies;
    }

    /**
     * Shared by every call; each use formats through a clone, because SimpleDateFormat keeps
     * mutable state and is not thread-safe.
     */
    private final SimpleDateFormat df = Utils.getDateFormatter();

    /**
     * LOWEST priority runs this handler before other listeners of the same event.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onLogin(ServerConnectEvent event) {
        // A connect already cancelled by another listener is left alone, so the stored IP is not
        // updated either.
        if (event.isCancelled()) return;
        ProxiedPlayer player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        String uuidString = uuid.toString();
        // The address text is normalised by two regex replacements, and the result is the value
        // compared against stored IPs.
        String ip = player.getAddress().getAddress().toString().replaceAll(stringTable[0], stringTable[1]).replaceAll(stringTable[2], stringTable[3]);
        String targetServerName = event.getTarget().getName();
        // Yields null when no record exists for this UUID, and that ends the checks at the
        // player-ban stage.
        PunishPlayer punishedPlayer = punishManager.getPunishes().getOrDefault(uuidString, null);
        if (punishedPlayer != null) {
            // The IP is refreshed before the lobby check, so a lobby join still records the
            // player's current address.
            punishedPlayer.setIp(ip);
        }
        if (canJoinLobbyBanned && lobbies.contains(targetServerName)) return;
        // One timestamp is taken for the whole pass, so every expiry test and remaining-time value
        // uses the same instant.
        long time = System.currentTimeMillis();
        // Selects each stored player whose IP matches and who holds at least one active IP ban for
        // the global key or for the target server.
        for (PunishPlayer punishedPlayerByIp : punishManager.getPunishes().values().stream().filter(p -> p.getIp().equals(ip) && p.getPunishes().stream().anyMatch(punish -> punish.isActive() && (punish.getServerKey().equals(stringTable[34]) || punish.getServerKey().equals(targetServerName)) && (punish.getType().equals(PunishType.BAN_IP) || punish.getType().equals(PunishType.TEMP_BAN_IP)))).collect(Collectors.toList())) {
            for (Punish punish : punishedPlayerByIp.getPunishes().stream().filter(p -> p.isActive() && (p.getServerKey().equals(stringTable[33]) || p.getServerKey().equals(targetServerName)) && (p.getType().equals(PunishType.BAN_IP) || p.getType().equals(PunishType.TEMP_BAN_IP))).collect(Collectors.toList())) {
                long end = punish.getExpire();
                // Zero or negative expire means permanent. Example: with expire 1000 and time
                // 1500, time - end is 500, which is at least 0, so the ban counts as expired and
                // is skipped.
                if (end > 0 && (time - end) >= 0) {
                    // The matching entry in the manager's flat list is deactivated along with this
                    // copy. An entry with the same id must exist there, or get() throws
                    // NoSuchElementException.
                    punishManager.getPunishesList().stream().filter(p -> p.getId().equals(punish.getId())).findFirst().get().setActive(false);
                    punish.setActive(false);
                    continue;
                }
                PunishType punishType = punish.getType();
                // Permanent bans show a fixed table text instead of a formatted end date.
                String expire = (end <= 0 ? stringTable[4] : ((SimpleDateFormat) df.clone()).format(end));
                event.setCancelled(true);
                // The config key is a fixed prefix plus a suffix chosen by permanent or temporary
                // type. Each placeholder is then replaced with a ban field, and the remaining time
                // is computed as end minus time.
                player.disconnect(new TextComponent(TextComponent.fromLegacyText(configManager.getKick(stringTable[5] + (punishType.equals(PunishType.BAN_IP) ? stringTable[6] : stringTable[7])).replace(stringTable[8], punish.getServerName()).replace(stringTable[9], punish.getReason()).replace(stringTable[10], punish.getAuthor()).replace(stringTable[11], punish.getId()).replace(stringTable[12], punish.getEvidence()).replace(stringTable[13], ((SimpleDateFormat) df.clone()).format(punish.getDate())).replace(stringTable[14], expire).replace(stringTable[15], (end > 0 ? Utils.getTime(end - time) : stringTable[16])).replace(stringTable[17], punishType.getName()))));
                // Only the first ban still in force is reported.
                return;
            }
        }
        if (punishedPlayer == null) return;
        // Same handling as the IP pass, but limited to this player's own BAN and TEMP_BAN entries.
        for (Punish punish : punishedPlayer.getPunishes().stream().filter(p -> p.isActive() && (p.getServerKey().equals(stringTable[32]) || p.getServerKey().equals(targetServerName)) && (p.getType().equals(PunishType.BAN) || p.getType().equals(PunishType.TEMP_BAN))).collect(Collectors.toList())) {
            long end = punish.getExpire();
            if (end > 0 && (time - end) >= 0) {
                punishManager.getPunishesList().stream().filter(p -> p.getId().equals(punish.getId())).findFirst().get().setActive(false);
                punish.setActive(false);
                continue;
            }
            PunishType punishType = punish.getType();
            String expire = (end <= 0 ? stringTable[18] : ((SimpleDateFormat) df.clone()).format(end));
            event.setCancelled(true);
            player.disconnect(new TextComponent(TextComponent.fromLegacyText(configManager.getKick(stringTable[19] + (punishType.equals(PunishType.BAN) ? stringTable[20] : stringTable[21])).replace(stringTable[22], punish.getServerName()).replace(stringTable[23], punish.getReason()).replace(stringTable[24], punish.getAuthor()).replace(stringTable[25], punish.getId()).replace(stringTable[26], punish.getEvidence()).replace(stringTable[27], ((SimpleDateFormat) df.clone()).format(punish.getDate())).replace(stringTable[28], expire).replace(stringTable[29], (end > 0 ? Utils.getTime(end - time) : stringTable[30])).replace(stringTable[31], punishType.getName()))));
            return;
        }
    }
    /**
     * Filled once in the static block and read only through fixed indices.
     */
    private static String[] stringTable;
    private static int[] constantTable;

    static {
        // The constant table must be built first, because the string helpers read
        // constantTable[0], [2] and [8] while decoding.
        initConstantTable();
        initStringTable();
    }

    private static void initStringTable() {
        stringTable = new String[35];
        stringTable[0] = decryptDes("", "");
        stringTable[1] = xorDecode("", "");
        stringTable[2] = xorDecode("", "");
        stringTable[3] = decryptDes("", "");
        stringTable[4] = decryptWithDigestKey("", "");
        stringTable[5] = decryptWithDigestKey("", "");
        stringTable[6] = decryptWithDigestKey("", "");
        stringTable[7] = xorDecode("", "");
        stringTable[8] = xorDecode("", "");
        stringTable[9] = decryptDes("", "");
        stringTable[10] = decryptDes("", "");
        stringTable[11] = xorDecode("", "");
        stringTable[12] = xorDecode("", "");
        stringTable[13] = decryptWithDigestKey("", "");
        stringTable[14] = xorDecode("", "");
        stringTable[15] = decryptDes("", "");
        stringTable[16] = decryptWithDigestKey("", "");
        stringTable[17] = decryptDes("", "");
        stringTable[18] = decryptDes("", "");
        stringTable[19] = xorDecode("", "");
        stringTable[20] = decryptWithDigestKey("", "");
        stringTable[21] = decryptWithDigestKey("", "");
        stringTable[22] = decryptDes("", "");
        stringTable[23] = xorDecode("", "");
        stringTable[24] = decryptDes("", "");
        stringTable[25] = decryptDes("", "");
        stringTable[26] = decryptDes("", "");
        stringTable[27] = decryptWithDigestKey("", "");
        stringTable[28] = decryptWithDigestKey("", "");
        stringTable[29] = xorDecode("", "");
        stringTable[30] = decryptDes("", "");
        stringTable[31] = xorDecode("", "");
        stringTable[32] = decryptDes("", "");
        stringTable[33] = xorDecode("", "");
        stringTable[34] = decryptDes("", "");
    }

    /**
     * Hashes the key, keeps the first constantTable[8] bytes (8, the DES key size), Base64-decodes
     * the data, decrypts it and reads the result as UTF-8. Any failure prints the stack trace and
     * returns null, which leaves that table entry null.
     */
    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constantTable[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // The mode is constantTable[2], which is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constantTable[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDes, except that the full digest becomes the key and the algorithm names
     * come from the call itself.
     */
    private static String decryptWithDigestKey(String data, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constantTable[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the data, then XORs each character with the key character at the same
     * position, cycling through the key. Example: with a 3-character key, the fifth data character
     * (index 4) uses keyChars[4 % 3], which is keyChars[1].
     */
    private static String xorDecode(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // constantTable[0] evaluates to 0, so the key is applied from its first character.
        int keyIndex = constantTable[0];
        for (char dataChar : data.toCharArray()) {
            stringBuilder.append((char) (dataChar ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(stringBuilder);
    }

    private static void initConstantTable() {
        // Every entry evaluates to its own index; for example, 1 + 17 - 9 + 8 is 17, and 3 << 3 is
        // 24. Only indices 0, 2 and 8 are read in this class.
        constantTable = new int[36];
        constantTable[0] = (3 << (1 << 1)) & ~(3 << (1 << 1));
        constantTable[1] = 1 << 0;
        constantTable[2] = 1 << 1;
        constantTable[3] = 3 << 0;
        constantTable[4] = 1 << (1 << 1);
        constantTable[5] = 5;
        constantTable[6] = 3 << 1;
        constantTable[7] = 7;
        constantTable[8] = 1 << 3;
        constantTable[9] = 9;
        constantTable[10] = 10;
        constantTable[11] = 11;
        constantTable[12] = 3 << (1 << 1);
        constantTable[13] = 13;
        constantTable[14] = 14;
        constantTable[15] = 15;
        constantTable[16] = 1 << (1 << (1 << 1));
        constantTable[17] = 1 + 17 - 9 + 8;
        constantTable[18] = 18;
        constantTable[19] = 19;
        constantTable[20] = 20;
        constantTable[21] = 21;
        constantTable[22] = 22;
        constantTable[23] = 23;
        constantTable[24] = 3 << (3 + 0);
        constantTable[25] = 25;
        constantTable[26] = 26;
        constantTable[27] = 27;
        constantTable[28] = 28;
        constantTable[29] = 29;
        constantTable[30] = 30;
        constantTable[31] = 31;
        constantTable[32] = 32;
        constantTable[33] = 33;
        constantTable[34] = 34;
        constantTable[35] = 0 + 50 - 23 + 8;
    }
}
