/*
 * Stops chat and selected commands from players under an active mute that applies to their current
 * server or to the server key in strings[16], and shows them the configured mute notice instead.
 * onChat filters the event, finds the sender's PunishPlayer by UUID string in the manager's map,
 * and walks their matching mutes. It switches off any mute whose time has passed, in both the
 * player's list and the manager's flat list. On the first mute still in force it cancels the
 * event, sends the notice and stops. The static initializer fills the strings table before any
 * instance exists, using the three decode helpers.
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
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class ChatEvent implements Listener {

    private final ConfigManagerBungee configManager;
    private final PunishManagerBungee punishManager;
    /**
     * Compared with the lowercased first token of a command message, so entries must be lowercase
     * and in that same token form.
     */
    private final List<String> blockedCommands;
    /**
     * SimpleDateFormat is not thread-safe, so each use below formats with a clone of this
     * instance.
     */
    private final SimpleDateFormat df = Utils.getDateFormatter();
    // Encoded string constants, decoded once when the class loads
    private static String[] strings;

    static {
        initStrings();
    }

    /**
     * LOWEST priority runs this handler before other listeners, so a muted message is cancelled
     * before they see it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(net.md_5.bungee.api.event.ChatEvent e) {

        // Non-player senders are skipped because the cast further down needs a ProxiedPlayer.
        if (e.isCancelled() || !(e.getSender() instanceof ProxiedPlayer)) return;

        String message = e.getMessage();

        // Plain chat always goes on to the mute check, but a command only does when its first
        // token, split on strings[0], is in blockedCommands; any other command passes untouched.
        if (e.isCommand()) {
            final String cmd = message.split(strings[0])[0].toLowerCase();

            if (!this.blockedCommands.contains(cmd)) return;
        }

        // Until the manager holds a punishment map, nobody is treated as muted.
        if (punishManager.getPunishes() == null) return;

        ProxiedPlayer player = (ProxiedPlayer) e.getSender();

        PunishPlayer punishPlayer = punishManager.getPunishes()
                .getOrDefault(player.getUniqueId().toString(), null);

        if (punishPlayer == null) return;

        long currentTimestamp = System.currentTimeMillis();
        String server = player.getServer().getInfo().getName();

        // Keeps active MUTE or TEMP_MUTE entries whose server key is strings[16] or the sender's
        // current server name, collected into a new list before the loop.
        for (Punish punish : punishPlayer.getPunishes().stream()
                .filter(p -> p.isActive() && (
                        p.getServerKey().equals(strings[16]) || p.getServerKey().equals(server))
                        && (p.getType().equals(PunishType.MUTE) || p.getType().equals(PunishType.TEMP_MUTE)))
                .collect(Collectors.toList())) {

            long expire = punish.getExpire();

            // An expire of zero or less means the mute never ends; otherwise, with expire 1000 and
            // now 1500, the mute has lapsed. The manager's list must hold an entry with the same
            // id, or get() throws.
            if (expire > 0L && currentTimestamp >= expire) {

                punishManager.getPunishesList().stream()
                        .filter(punishInList -> punishInList.getId().equals(punish.getId()))
                        .findFirst().get().setActive(false);

                // Marks this copy inactive too, then moves on so a later matching mute can still
                // block the message.
                punish.setActive(false);
                continue;
            }

            PunishType type = punish.getType();
            // Permanent mutes show strings[1] in place of an end date.
            String expireString = expire <= 0L ? strings[1] : ((SimpleDateFormat) df.clone()).format(expire);
            String evidence = punish.getEvidence();

            // Hover and click are built once per mute and shared by every line that gets them; the
            // click opens the evidence value as a URL.
            HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    new ComponentBuilder(configManager.getMessage(strings[2])).create());
            ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.OPEN_URL, evidence);

            e.setCancelled(true);

            // The key is strings[3] plus strings[4] for MUTE or strings[5] for TEMP_MUTE. Colour
            // codes are translated before the placeholders are filled, so '&' in a reason or
            // author stays literal. Each inserted value must be non-null, since String.replace
            // throws on null. Remaining time is expire minus now; a mute ending 60000 ms from now
            // passes 60000 to Utils.getTime, and a permanent one shows strings[14].
            for (String messageLine : configManager
                    .getMessageList(strings[3] + (type.equals(PunishType.MUTE) ? strings[4] : strings[5]))
                    .stream().map(line -> ChatColor.translateAlternateColorCodes('&', line)
                            .replace(strings[6], punish.getServerName())
                            .replace(strings[7], punish.getReason())
                            .replace(strings[8], punish.getAuthor())
                            .replace(strings[9], punish.getId())
                            .replace(strings[10], evidence)
                            .replace(strings[11], ((SimpleDateFormat) df.clone()).format(punish.getDate()))
                            .replace(strings[12], expireString)
                            .replace(strings[13], expire > 0 ?
                                    (Utils.getTime(expire - currentTimestamp)) : strings[14])
                            .replace(strings[15], type.getName()))
                    .collect(Collectors.toList())) {

                TextComponent doneMessage = new TextComponent(
                        TextComponent.fromLegacyText(messageLine)
                );

                // Only lines that contain the evidence text get the hover and the link.
                if (messageLine.contains(evidence)) {
                    doneMessage.setHoverEvent(hoverEvent);
                    doneMessage.setClickEvent(clickEvent);
                }

                player.sendMessage(doneMessage);
            }
            // Stops after the first mute in force, so the player gets one notice even when several
            // mutes match.
            return;
        }
    }

    public ChatEvent(ConfigManagerBungee configManagerBungee,
                     PunishManagerBungee punishManagerBungee, List<String> blockedCommands) {
        this.configManager = configManagerBungee;
        this.punishManager = punishManagerBungee;
        this.blockedCommands = blockedCommands;
    }

    private static void initStrings() {
        // Seventeen slots, indexes 0 to 16, all read by onChat.
        strings = new String[17];
        strings[0] = decodeXor("", "");
        strings[1] = decodeDes("", "");
        strings[2] = decodeBlockCipher("", "");
        strings[3] = decodeDes("", "");
        strings[4] = decodeDes("", "");
        strings[5] = decodeDes("", "");
        strings[6] = decodeXor("", "");
        strings[7] = decodeBlockCipher("", "");
        strings[8] = decodeBlockCipher("", "");
        strings[9] = decodeXor("", "");
        strings[10] = decodeBlockCipher("", "");
        strings[11] = decodeBlockCipher("", "");
        strings[12] = decodeDes("", "");
        strings[13] = decodeDes("", "");
        strings[14] = decodeBlockCipher("", "");
        strings[15] = decodeDes("", "");
        strings[16] = decodeXor("", "");
    }

    /**
     * Hashes the key with MessageDigest and keeps the first 8 bytes as the DES key, Base64-decodes
     * the input, then decrypts it as UTF-8. Any failure is printed and returns null, leaving that
     * slot null.
     */
    private static String decodeDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, then XORs each char with the key char at index modulo key length.
     * With a 3-char key, the fifth char (index 4) uses key char 1. Unlike the other two helpers it
     * catches nothing, so a bad input throws out of initStrings.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    /**
     * Uses the whole digest of the key as the key bytes, Base64-decodes the input and decrypts it;
     * on any exception it prints the trace and returns null.
     */
    private static String decodeBlockCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
