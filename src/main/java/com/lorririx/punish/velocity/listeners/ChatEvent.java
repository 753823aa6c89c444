/*
 * Enforces active mutes on a Velocity proxy by refusing certain commands from muted players.
 * onChat lowercases one piece of the typed command and checks it against blockedCommands. It then
 * looks up the player's PunishPlayer by UUID string in the punish manager's map and walks the
 * active MUTE and TEMP_MUTE punishes whose server key matches the player's current server or a
 * fixed key. Punishes past their expiry are deactivated in both the manager's list and the
 * player's copy. The first punish still running denies the command and sends configured message
 * lines with placeholders filled in. The static initializer fills intTable before stringTable,
 * because every table lookup and xorDecode index through intTable.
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
import com.velocitypowered.api.event.command.CommandExecuteEvent;
import com.velocitypowered.api.proxy.Player;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

public class ChatEvent {

    private final ConfigManagerVelocity configManager;
    private final PunishManagerVelocity punishManager;
    private final List<String> blockedCommands;

    /**
     * Shared by every event, so each use below formats with a clone, since SimpleDateFormat keeps
     * mutable state and events may be handled on several threads.
     */
    private final SimpleDateFormat df = Utils.getDateFormatter();

    public ChatEvent(ConfigManagerVelocity configManager, PunishManagerVelocity punishManager, List<String> blockedCommands) {
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.blockedCommands = blockedCommands;
    }

    /**
     * PostOrder.FIRST runs this ahead of later-ordered listeners, but the result check still skips
     * commands that are already denied.
     */
    @Subscribe(order = PostOrder.FIRST)
    public void onChat(CommandExecuteEvent event) {

        // Only players are checked, so console and other non-player sources are never blocked
        // here.
        if (!event.getResult().isAllowed() || !(event.getCommandSource() instanceof Player)) return;

        final String cmd = event.getCommand();

        // The command is split on a string-table separator and one piece is lowercased, so
        // blockedCommands entries only match if they are stored in lower case.
        if (!this.blockedCommands.contains(cmd.split(stringTable[intTable[0]])[intTable[0]].toLowerCase()))
            return;

        if (isNull(this.punishManager.getPunishes())) return;

        final Player player = (Player) event.getCommandSource();
        // The map is keyed by the UUID in string form, and getOrDefault with null behaves like a
        // plain get.
        final PunishPlayer punishPlayer = this.punishManager.getPunishes().
                getOrDefault(player.getUniqueId().toString(),null);

        if (isNull(punishPlayer)) {
            return;
        }

        final long now = System.currentTimeMillis();
        // A player who is not yet on a backend server gets a fixed key from the string table
        // instead of a server name.
        final String serverKey = player.getCurrentServer().isPresent() ?
                player.getCurrentServer().get().getServerInfo().getName()
                : stringTable[intTable[1]];

        // The filter is evaluated once into a new list, so flipping active flags inside the loop
        // does not change which punishes are visited.
        for (final Punish punish : punishPlayer.getPunishes().stream()
                .filter(punish -> punish.isActive()
                        && (punish.getServerKey().equals(stringTable[intTable[17]])
                        || punish.getServerKey().equals(serverKey))
                        && (punish.getType().equals(PunishType.MUTE)
                        || punish.getType().equals(PunishType.TEMP_MUTE)))
                .collect(Collectors.toList())) {
            final long expire = punish.getExpire();
            // Mute has expired: deactivate it and check the next one
            if (expire > 0 && now >= expire) {
                // This assumes a punish with the same id is in the manager's list; otherwise get()
                // throws NoSuchElementException.
                this.punishManager.getPunishesList().stream()
                        .filter(p -> p.getId().equals(punish.getId()))
                        .findFirst().get().setActive(false);
                // The player's copy is also cleared so a later lookup through punishPlayer sees it
                // inactive. With continue, the command goes through if every matching mute has
                // expired.
                punish.setActive(false);
                continue;
            }

            final PunishType punishType = punish.getType();

            // Permanent mutes show a fixed string-table text instead of a formatted expiry date.
            final String date = expire <= 0 ? stringTable[intTable[2]] : ((SimpleDateFormat) this.df.clone()).format(expire);
            final String uri = punish.getEvidence();
            final HoverEvent<Component> display = HoverEvent.showText(Component.text(
                    this.configManager.getMessage(stringTable[intTable[3]])));
            final ClickEvent evidenceClick = ClickEvent.openUrl(uri);

            // Denial is set before messages go out; only the first unexpired mute in list order
            // reaches here.
            event.setResult(CommandExecuteEvent.CommandResult.denied());
            this.configManager.
                    getMessageList(stringTable[intTable[4]] + (punishType.equals(PunishType.MUTE)
                            ? stringTable[intTable[5]] : stringTable[intTable[6]]))
                    .stream()
                    .map(msg -> msg
                            .replace(stringTable[intTable[7]], punish.getServerName())
                            .replace(stringTable[intTable[8]], punish.getReason())
                            .replace(stringTable[intTable[9]], punish.getAuthor())
                            .replace(stringTable[intTable[10]], punish.getId())
                            .replace(stringTable[intTable[11]], uri)
                            .replace(stringTable[intTable[12]],
                                    ((SimpleDateFormat) this.df.clone()).format(punish.getDate()))
                            .replace(stringTable[intTable[13]], date)
                            .replace(stringTable[intTable[14]],
                                    expire > 0 ? Utils.getTime(expire - now)
                                            : stringTable[intTable[15]])
                            .replace(stringTable[intTable[16]], punishType.getName()))
                    .collect(Collectors.toList())
                    .forEach(msg -> {
                        // Only lines that contain the evidence URI get the click-to-open and hover
                        // text attached; the rest are sent as plain text.
                        if (msg.contains(uri)) {
                            player.sendMessage(Component.text(msg)
                                    .clickEvent(evidenceClick).hoverEvent(display));
                        } else {
                            player.sendMessage(Component.text(msg));
                        }
                    });

            // Returning here means a player is told about at most one mute per command.
            return;
        }
    }
    private static String[] stringTable;

    private static int[] intTable;

    static {
        // Must run first: initStringTable and xorDecode read intTable for indexes and the table
        // size.
        initIntTable();
        initStringTable();
    }

    /**
     * Base64-decodes the input to a UTF-8 string, then XORs each char with the key char at the
     * running counter modulo the key length. With a three-char key, counters c and c+3 both use
     * the same key char.
     */
    private static String xorDecode(final String string, final String key) {
            final String decoded = new String(Base64.getDecoder().
                    decode(string.getBytes(StandardCharsets.UTF_8)), 
                    StandardCharsets.UTF_8);
            final StringBuilder result = new StringBuilder();
            final char[] keyChars = key.toCharArray();

            int c = intTable[0];

            for (final char charToEncrypt : decoded.toCharArray()) {
                result.append((char) (charToEncrypt ^ keyChars[c % keyChars.length]));
                c++;
            }

            return String.valueOf(result);
        }

    /**
     * Hashes the key with MessageDigest, wraps the digest as a SecretKeySpec, initializes the
     * cipher with mode intTable[2], and runs doFinal over the Base64-decoded input. Any exception
     * is printed and yields null.
     */
    private static String decryptCipher(final String string, final String key) {
        try {
            final byte[] keyBytes = MessageDigest.
                    getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));

            final SecretKeySpec aesKey = new SecretKeySpec(keyBytes, "");
            final Cipher cipher = Cipher.getInstance("");

            cipher.init(intTable[2], aesKey);

            final byte[] decodedBytes = Base64.getDecoder().
                    decode(string.getBytes(StandardCharsets.UTF_8));
            final byte[] decryptBytes = cipher.doFinal(decodedBytes);

            return new String(decryptBytes, StandardCharsets.UTF_8);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    private static String decryptDes(final String string, final String key) {
        try {
            // Arrays.copyOf keeps only the first intTable[8] bytes of the digest, padding with
            // zeros if the digest were shorter.
            final byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("")
                            .digest(key.getBytes(StandardCharsets.UTF_8)),
                    intTable[8]);

            // Aside from the key trimming, this follows the same steps as decryptCipher: a printed
            // exception yields null.
            final SecretKeySpec desKey = new SecretKeySpec(keyBytes, "DES");
            final Cipher cipher = Cipher.getInstance("DES");

            cipher.init(intTable[2], desKey);

            final byte[] decodedBytes = Base64.getDecoder().
                    decode(string.getBytes(StandardCharsets.UTF_8));
            final byte[] decryptBytes = cipher.doFinal(decodedBytes);
            return new String(decryptBytes, StandardCharsets.UTF_8);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    // Decodes the encoded string constants used by this listener
    private static void initStringTable() {
        // The array has intTable[18] slots, and each slot gets the result of one of the three
        // decoders. A decoder that fails stores null in its slot.
        stringTable = new String[intTable[18]];
        stringTable[intTable[0]] = decryptDes("", "");
        stringTable[intTable[1]] = decryptDes("", "");
        stringTable[intTable[2]] = decryptCipher("", "");
        stringTable[intTable[3]] = xorDecode("", "");
        stringTable[intTable[4]] = decryptCipher("", "");
        stringTable[intTable[5]] = decryptCipher("", "");
        stringTable[intTable[6]] = decryptDes("", "");
        stringTable[intTable[7]] = decryptDes("", "");
        stringTable[intTable[8]] = decryptDes("", "");
        stringTable[intTable[9]] = decryptCipher("", "");
        stringTable[intTable[10]] = xorDecode("", "");
        stringTable[intTable[11]] = decryptDes("", "");
        stringTable[intTable[12]] = decryptDes("", "");
        stringTable[intTable[13]] = decryptCipher("", "");
        stringTable[intTable[14]] = decryptDes("", "");
        stringTable[intTable[15]] = decryptCipher("", "");
        stringTable[intTable[16]] = decryptCipher("", "");
        stringTable[intTable[17]] = decryptDes("", "");
    }

    // Index table holding the values 0..18
    private static void initIntTable() {
        intTable = new int[19];
        intTable[0] = 0x8F ^ 0xEC ^ 0x75 ^ 0x16;
        intTable[1] = 1 << 1 >> 1;
        intTable[2] = 1 << 1;
        intTable[3] = 3 ^ 0;
        intTable[4] = 1 << (1 << 1);
        intTable[5] = 0xA7 ^ 0xA2;
        intTable[6] = 3 << 1;
        intTable[7] = 0x8E ^ 0x89;
        intTable[8] = 1 << 3;
        intTable[9] = 4 ^ 1 ^ 3 << (1 << 1);
        intTable[10] = ((0xA0 ^ 0x8B) << (1 << 1) ^ 23 + 66 - -42 + 38) << 1;
        intTable[11] = (82 + 145 - 199 + 125) ^ (0x31 ^ 0x78) << 1;
        intTable[12] = 3 << (1 << 1);
        intTable[13] = 0xA4 ^ 0xA9;
        intTable[14] = ((0x9F ^ 0xB8) << 1 ^ (0xC2 ^ 0x8B)) << 1;
        intTable[15] = 0x95 ^ 0x9A;
        intTable[16] = 1 << ((1 << 1) << 1);
        intTable[17] = 0x8F ^ 0x9E;
        intTable[18] = (0x77 ^ 0x7E) << 1;
    }

    /**
     * Only a reference check; used for the map lookups in onChat.
     */
    private static boolean isNull(Object value) {
        return value == null;
    }
}
