/*
 * Cancels chat messages and command lines from players who hold an active mute or temporary mute
 * that applies to this server, and sends them a notice built from configured message lines. Both
 * handlers take the same path: a prefix and blocked-command gate, a lookup of the player's record
 * in the punish manager by UUID, filtering to applicable mutes, switching off lapsed ones, then a
 * notice for the first live one. Config keys, placeholders and the gate prefix come from the
 * static strings table. The static initializer fills that table before any handler runs, first
 * building the constants index table and then decoding each entry.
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
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class ChatEvent implements Listener {

    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final List<String> blockedCommands;
    /**
     * Chooses how a lapsed mute is switched off: through the manager's disablePunish when true, or
     * by flipping the matching entry in the manager's own list when false.
     */
    private final boolean isBungeeCord;
    /**
     * Shared template formatter; every use clones it first, because SimpleDateFormat keeps mutable
     * state and the chat handler can run off the main thread.
     */
    private final SimpleDateFormat df = Utils.getDateFormatter();

    public ChatEvent(MainSpigot main, ConfigManagerSpigot configManager,
                     PunishManagerSpigot punishManager, List<String> blockedCommands, boolean isBungeeCord) {
        this.main = main;
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.blockedCommands = blockedCommands;
        this.isBungeeCord = isBungeeCord;
    }

    /**
     * LOWEST priority makes Bukkit run this before other handlers, so later listeners already see
     * the cancelled flag set for muted players.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    private void onChat(AsyncPlayerChatEvent e) {
        String message = e.getMessage();

        // A message starting with strings[0] is let through unless its first piece, split on
        // strings[1] and lowercased, is in blockedCommands; entries must be lowercase to match. A
        // message without that prefix always goes on to the mute check.
        if (message.startsWith(strings[0]) && !blockedCommands.contains(message.split(strings[1])[0].toLowerCase())) {
            return;
        }

        // Nothing to check until the manager has a punish map loaded.
        if (punishManager.getPunishes() == null) return;

        Player player = e.getPlayer();
        // The map is keyed by the UUID's string form; a player with no record is left alone.
        PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(player.getUniqueId().toString(), null);

        if (punishPlayer == null) return;

        final long now = System.currentTimeMillis();
        final String serverKey = main.getServerKey();
        // Keeps only active MUTE or TEMP_MUTE entries whose server key is either strings[35] or
        // this server's own key.
        List<Punish> punishes = punishPlayer
                .getPunishes()
                .stream()
                .filter(punish ->
                        punish.isActive() &&
                                (punish.getServerKey().equals(strings[35]) || punish.getServerKey().equals(serverKey)) &&
                                (punish.getType().equals(PunishType.MUTE) || punish.getType().equals(PunishType.TEMP_MUTE)))
                .collect(Collectors.toList());

        for (Punish punish : punishes) {
            long expire = punish.getExpire();
            String expireDate;

            // An expire of zero or less means no end date; a positive expire that now has reached
            // counts as lapsed. For example, expire equal to now is lapsed, while expire = now +
            // 60000 is still live.
            if (expire > 0 && now >= expire) {
                if (isBungeeCord) {
                    punishManager.disablePunish(punish.getId());
                } else {
                    // Standalone mode flips the first entry in the manager's list with the same
                    // id, since that list is a separate copy from this player's record.
                    punishManager
                            .getPunishesList()
                            .stream()
                            .filter(listed -> listed.getId().equals(punish.getId()))
                            .findFirst()
                            .get()
                            .setActive(false);
                }

                // Also clears the local copy so the player's own record stops matching; continue
                // then moves to the next mute, so a lapsed mute never blocks the message.
                punish.setActive(false);
                continue;
            }

            PunishType punishType = punish.getType();

            // Mutes without an end date show strings[2] instead of a formatted time.
            expireDate = (expire <= 0 ? strings[2] : ((SimpleDateFormat) df.clone()).format(expire));

            final String evidence = punish.getEvidence();
            // Builds the hover text once per mute; it is attached only to notice lines that show
            // the evidence.
            BaseComponent[] hoverChatLog = new ComponentBuilder(configManager.getMessage(strings[3])).create();

            HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, hoverChatLog);
            // The evidence value is used directly as the URL opened on click.
            ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.OPEN_URL, evidence);

            // Cancelled before the notice is built, so the message is blocked even if building the
            // notice fails later.
            e.setCancelled(true);
            // The message list key is strings[4] joined with strings[5] for a permanent MUTE or
            // strings[6] for TEMP_MUTE. Each line gets its & colour codes translated and each
            // placeholder replaced. The remaining-time placeholder uses Utils.getTime(expire -
            // now), for example 60000 ms left, or strings[33] when there is no end date.
            List<String> deniedChatMessage = configManager.getMessageList(strings[4] + (punish.getType().equals(PunishType.MUTE) ? strings[5] : strings[6]))
                    .stream()
                    .map(line -> ChatColor.translateAlternateColorCodes('&', line)
                            .replace(strings[25], punish.getServerName())
                            .replace(strings[26], punish.getReason())
                            .replace(strings[27], punish.getAuthor())
                            .replace(strings[28], punish.getId())
                            .replace(strings[29], evidence)
                            .replace(strings[30], ((SimpleDateFormat) df.clone()).format(punish.getDate()))
                            .replace(strings[31], expireDate)
                            .replace(strings[32], (expire > 0 ? Utils.getTime(expire - now) : strings[33]))
                            .replace(strings[34], punishType.getName())
                    )
                    .collect(Collectors.toList());

            for (String line : deniedChatMessage) {
                // Each legacy-formatted line is turned back into components so its colours survive
                // being sent as a rich message.
                TextComponent textComponent = new TextComponent(TextComponent.fromLegacyText(line));

                // Only lines that contain the evidence text become clickable.
                if(line.contains(evidence)) {
                    textComponent.setHoverEvent(hoverEvent);
                    textComponent.setClickEvent(clickEvent);
                }

                player.spigot().sendMessage(textComponent);
            }
            // Stops after the first live mute, so a player with several mutes gets one notice.
            break;
        }
    }

    /**
     * Same flow as onChat, applied to command lines before Bukkit dispatches them. It uses its own
     * entries from the strings table: strings[7] and strings[8] for the gate and strings[24] as
     * the shared server key.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    private void onPreprocess(PlayerCommandPreprocessEvent e) {
        String message = e.getMessage();

        // A command line starting with strings[7] runs normally unless its first piece is in
        // blockedCommands. Lines without that prefix go on to the mute check.
        if (message.startsWith(strings[7]) && !blockedCommands.contains(message.split(strings[8])[0].toLowerCase())) {
            return;
        }

        if (punishManager.getPunishes() == null) return;

        Player player = e.getPlayer();
        PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(player.getUniqueId().toString(), null);

        if (punishPlayer == null) return;

        final long now = System.currentTimeMillis();
        final String serverKey = main.getServerKey();

        List<Punish> punishes = punishPlayer
                .getPunishes()
                .stream()
                .filter(punish ->
                        punish.isActive() &&
                                (punish.getServerKey().equals(strings[24]) || punish.getServerKey().equals(serverKey)) &&
                                (punish.getType().equals(PunishType.MUTE) || punish.getType().equals(PunishType.TEMP_MUTE)))
                .collect(Collectors.toList());

        for (Punish punish : punishes) {
            long expire = punish.getExpire();
            String expireDate;

            // A lapsed mute is switched off exactly as in onChat, and the next mute is checked.
            if (expire > 0 && now >= expire) {
                if (isBungeeCord) {
                    punishManager.disablePunish(punish.getId());
                } else {
                    punishManager
                            .getPunishesList()
                            .stream()
                            .filter(listed -> listed.getId().equals(punish.getId()))
                            .findFirst()
                            .get()
                            .setActive(false);
                }

                punish.setActive(false);
                continue;
            }

            PunishType punishType = punish.getType();

            expireDate = (expire <= 0 ? strings[9] : ((SimpleDateFormat) df.clone()).format(expire));

            final String evidence = punish.getEvidence();
            BaseComponent[] hoverChatLog = new ComponentBuilder(configManager.getMessage(strings[10])).create();

            HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, hoverChatLog);
            ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.OPEN_URL, evidence);

            // Cancelling here stops the command from running at all while a mute is live.
            e.setCancelled(true);
            List<String> deniedChatMessage = configManager.getMessageList(strings[11] + (punish.getType().equals(PunishType.MUTE) ? strings[12] : strings[13]))
                    .stream()
                    .map(line -> ChatColor.translateAlternateColorCodes('&', line)
                            .replace(strings[14], punish.getServerName())
                            .replace(strings[15], punish.getReason())
                            .replace(strings[16], punish.getAuthor())
                            .replace(strings[17], punish.getId())
                            .replace(strings[18], evidence)
                            .replace(strings[19], ((SimpleDateFormat) df.clone()).format(punish.getDate()))
                            .replace(strings[20], expireDate)
                            .replace(strings[21], (expire > 0 ? Utils.getTime(expire - now) : strings[22]))
                            .replace(strings[23], punishType.getName())
                    )
                    .collect(Collectors.toList());

            for (String line : deniedChatMessage) {
                TextComponent textComponent = new TextComponent(TextComponent.fromLegacyText(line));

                if(line.contains(evidence)) {
                    textComponent.setHoverEvent(hoverEvent);
                    textComponent.setClickEvent(clickEvent);
                }

                player.spigot().sendMessage(textComponent);
            }
            // One notice per attempt, taken from the first live mute.
            break;
        }
    }


    /**
     * Indexed through constants. Entries 0 to 35 are filled once when the class loads and are then
     * shared by all instances.
     */
    private static String[] strings;
    /**
     * Maps positions to indices into strings, and constants[37] holds the table length.
     */
    private static int[] constants;

    static {
        // initConstants must run first, because initStrings reads both the table length and every
        // index from constants.
        initConstants();
        initStrings();
    }

    private static void initStrings() {
        // constants[37] is 36, so the table holds entries 0 to 35. Positions 0–13 map to
        // themselves and 15–36 map to 14–35, so every entry gets filled.
        strings = new String[constants[37]];
        strings[constants[0]] = decryptWithDigest("", "");
        strings[constants[1]] = decryptWithDigest("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[3]] = decryptWithDigest("", "");
        strings[constants[4]] = decryptWithDigest("", "");
        strings[constants[5]] = decryptWithDigest("", "");
        strings[constants[6]] = decryptWithDigest("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[8]] = decryptWithDigest("", "");
        strings[constants[9]] = decryptDes("", "");
        strings[constants[10]] = decodeXor("", "");
        strings[constants[11]] = decodeXor("", "");
        strings[constants[12]] = decryptWithDigest("", "");
        strings[constants[13]] = decryptWithDigest("", "");
        strings[constants[15]] = decryptWithDigest("", "");
        strings[constants[16]] = decryptWithDigest("", "");
        strings[constants[17]] = decodeXor("", "");
        strings[constants[18]] = decryptDes("", "");
        strings[constants[19]] = decryptDes("", "");
        strings[constants[20]] = decodeXor("", "");
        strings[constants[21]] = decodeXor("", "");
        strings[constants[22]] = decryptWithDigest("", "");
        strings[constants[23]] = decryptDes("", "");
        strings[constants[24]] = decryptWithDigest("", "");
        strings[constants[25]] = decodeXor("", "");
        strings[constants[26]] = decryptDes("", "");
        strings[constants[27]] = decryptDes("", "");
        strings[constants[28]] = decodeXor("", "");
        strings[constants[29]] = decryptWithDigest("", "");
        strings[constants[30]] = decryptWithDigest("", "");
        strings[constants[31]] = decryptDes("", "");
        strings[constants[32]] = decryptDes("", "");
        strings[constants[33]] = decodeXor("", "");
        strings[constants[34]] = decodeXor("", "");
        strings[constants[35]] = decryptWithDigest("", "");
        strings[constants[36]] = decryptDes("", "");
    }

    private static void initConstants() {
        constants = new int[38];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
        constants[8] = 8;
        constants[9] = 9;
        constants[10] = 10;
        constants[11] = 11;
        constants[12] = 12;
        constants[13] = 13;
        constants[14] = 38;
        constants[15] = 14;
        constants[16] = 15;
        constants[17] = 16;
        constants[18] = 17;
        constants[19] = 18;
        constants[20] = 19;
        constants[21] = 20;
        constants[22] = 21;
        constants[23] = 22;
        constants[24] = 23;
        constants[25] = 24;
        constants[26] = 25;
        constants[27] = 26;
        constants[28] = 27;
        constants[29] = 28;
        constants[30] = 29;
        constants[31] = 30;
        constants[32] = 31;
        constants[33] = 32;
        constants[34] = 33;
        constants[35] = 34;
        constants[36] = 35;
        constants[37] = 36;
    }

    /**
     * Derives the key by hashing the key text, keeping the first 8 bytes because DES takes an
     * 8-byte key. It then Base64-decodes the secret and decrypts it to UTF-8 text.
     */
    private static String decryptDes(String secret, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(sha.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode((secret.getBytes(StandardCharsets.UTF_8)))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is only printed, and the method then returns null, so that strings entry
            // stays null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like decryptDes, but it uses the whole digest as the key bytes and takes the algorithm names
     * from its getInstance and SecretKeySpec arguments. A failure also yields null.
     */
    private static String decryptWithDigest(String secret, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            SecretKeySpec secretKey = new SecretKeySpec(sha.digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(secret.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the secret and XORs each character with the key's characters, repeated in a
     * cycle. Unlike the two cipher methods, it catches nothing, so a bad input throws during class
     * loading.
     */
    private static String decodeXor(String secret, String key) {
        secret = new String(Base64.getDecoder().decode(secret.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChar = key.toCharArray();
        int j = 0;

        for (char c : secret.toCharArray()) {
            // j % keyChar.length wraps the key, so with a 3-character key, secret characters 0, 3,
            // 6… all use key character 0.
            sb.append((char) (c ^ keyChar[j % keyChar.length]));
            j++;
        }
        return String.valueOf(sb);
    }

}
