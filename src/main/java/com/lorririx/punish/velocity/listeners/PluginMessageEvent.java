/*
 * Receives plugin messages that backend servers send on the plugin's own channel and turns each
 * one into a change to the proxy's punishment, warn or report records, or into a kick or server
 * move. The handler reads a sub-channel name first, compares it against entries of the static
 * strings table to pick a branch, then reads one UTF payload that most branches split into
 * positional fields. Every field position goes through the static ints table, so sections[ints[2]]
 * is really sections[3]. Both tables are filled once in the static initializer, ints before
 * strings, and are shared by every instance.
 */
package com.lorririx.punish.velocity.listeners;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.velocity.MainVelocity;
import com.lorririx.punish.velocity.managers.PunishManagerVelocity;
import com.lorririx.punish.velocity.managers.ReportManagerVelocity;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;
import net.kyori.adventure.text.Component;

/**
 * Lombok generates a constructor taking main, punishManager and reportManager in field declaration
 * order.
 */
@AllArgsConstructor
public class PluginMessageEvent {

    /**
     * Supplies the channel identifier compared against incoming messages and the ProxyServer used
     * to look up players and servers.
     */
    private final MainVelocity main;
    private final PunishManagerVelocity punishManager;
    private final ReportManagerVelocity reportManager;

    /**
     * Holds the sub-channel names, field delimiters, id prefixes and log fragments; slots are
     * filled by initStrings and only read afterwards.
     */
    private static String[] strings;
    /**
     * Index table: most entries equal their own position, but entries 2 to 8 hold 3, 8, 2, 4, 5,
     * 6, 7, so reading it is needed to know which payload field is meant.
     */
    private static int[] ints;
    static {
        // Must run first, because initStrings sizes its array with ints[42] and uses ints entries
        // as slot indices.
        initInts();
        initStrings();
    }

    /**
     * Velocity calls this for every plugin message; messages on other channels fall through
     * untouched.
     */
    @Subscribe
    public void onPluginMessage(com.velocitypowered.api.event.connection.PluginMessageEvent event) {

        // Make sure this is one of ours
        if (event.getIdentifier().equals(this.main.getModernChannel())) {

            // Only backend servers may send on this channel
            if (!(event.getSource() instanceof ServerConnection)) {
                // Marking the message handled stops it being forwarded, so a client cannot push
                // commands through this channel.
                event.setResult(com.velocitypowered.api.event.connection.PluginMessageEvent.ForwardResult.handled());
                return;
            }

            // Let the message through to the destination
            event.setResult(com.velocitypowered.api.event.connection.PluginMessageEvent.ForwardResult.forward());

            // Any parse failure in the branches below, such as a missing field, a bad number, an
            // unknown enum name or a malformed UUID, lands in the catch and is only printed.
            try {

                // Read the sub-channel
                final ByteArrayDataInput input = event.dataAsDataStream();
                // The first UTF string picks the operation; each branch then reads its own payload
                // from the same stream.
                final String subChannel = input.readUTF();

                // Add punishment
                if (subChannel.equals(strings[0])) {

                    final String read = input.readUTF();
                    // Add-punishment payload needs at least 12 fields: 0 uuid, 1 username, 2
                    // passed to a new PunishPlayer, 3 server key, 4 to 7 text fields, 8 type name,
                    // 9 and 10 longs, 11 a boolean.
                    final String[] sections = read.split(strings[1]);

                    final String uuid = sections[ints[0]];
                    final String username = sections[ints[1]];
                    final String serverKey = sections[ints[2]];

                    // PunishType.valueOf throws IllegalArgumentException when field 8 is not an
                    // exact constant name.
                    final PunishType type = PunishType.valueOf(sections[ints[3]]);

                    // Players are keyed by the uuid string; an unknown uuid gets a fresh
                    // PunishPlayer with empty lists, handed to addPunish.
                    PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(uuid, null);

                    if (punishPlayer == null) {
                        punishPlayer = new PunishPlayer(uuid, username, sections[ints[4]], new ArrayList<>(), new ArrayList<>());
                    }

                    // The parentheses force numeric addition before concatenation, so with
                    // getLastPunishId() at 41 the id becomes the prefix followed by 42.
                    Punish punish = new Punish(strings[2] + (this.punishManager.getLastPunishId() + ints[1]), uuid, username, serverKey, sections[ints[5]], sections[ints[6]], sections[ints[7]], sections[ints[8]], type,Long.parseLong(sections[ints[9]]), Long.parseLong(sections[ints[10]]), Boolean.parseBoolean(sections[ints[11]]));

                    this.punishManager.addPunish(punishPlayer, punish);
                }

                // Remove punishment(s)
                else if (subChannel.equals(strings[3])) {

                    final String read = input.readUTF();
                    // Remove payload: field 0 uuid, field 1 punishment id or server key, field 2
                    // text passed to the manager, field 3 the by-server flag.
                    final String[] sections = read.split(strings[4]);

                    final PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(sections[ints[0]], null);

                    // Unknown player means nothing to remove, so the message is ignored.
                    if (punishPlayer == null) return;

                    // Boolean.parseBoolean gives false for anything other than a case-insensitive
                    // true, so a garbled flag takes the single-removal path.
                    final boolean byServer = Boolean.parseBoolean(sections[ints[2]]);

                    // Remove an individual punishment
                    if (byServer == false) {

                        // Finds the punishment whose id equals field 1; with no match null is
                        // passed to removePunish.
                        final Punish punish = punishPlayer.getPunishes().stream().filter(all -> all.getId().equals(sections[ints[1]])).findFirst().orElse(null);

                        this.punishManager.removePunish(punish, sections[ints[4]]);
                        return;
                    }

                    // Remove all punishments
                    final long now = System.currentTimeMillis();
                    // In bulk mode field 1 is a server key, or the value held in strings[41],
                    // which matches every server.
                    final String server = sections[ints[1]];

                    this.punishManager.removePunishByName(punishPlayer.getPunishes().stream().filter(punish -> {
                        // With a specific server, a punishment must have that server key and be
                        // active; with the strings[41] value only being active is checked.
                        if (!server.equals(strings[41])) {
                            if (!punish.getServerKey().equals(server) || !punish.isActive()) return false;
                        } else {
                            if (!punish.isActive()) return false;
                        }

                        // An expire of zero or below is treated as never expiring; otherwise a
                        // punishment is kept only if it has not yet expired, e.g. expire 1000 with
                        // now 2000 is excluded.
                        return !(punish.getExpire() > 0L && punish.getExpire() <= now);
                    }).collect(Collectors.toList()), sections[ints[4]]);
                }

                // Deactivate punishment
                else if (subChannel.equals(strings[5])) {

                    // The payload is the bare punishment id, with no delimiter split.
                    final String id = input.readUTF();

                    // Searches the manager's flat list rather than a player's list; get() throws
                    // NoSuchElementException when no id matches, which the outer catch prints.
                    this.punishManager.getPunishesList().stream().filter(punish -> punish.getId().equals(id)).findFirst().get().setActive(false);
                }

                // Change reason
                else if (subChannel.equals(strings[6])) {

                    final String read = input.readUTF();
                    // Change-reason payload: field 0 uuid, field 1 punishment id, field 2 new
                    // text, field 3 a long passed to changePunishReason.
                    final String[] sections = read.split(strings[7]);

                    final PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(sections[ints[0]], null);

                    if (punishPlayer == null) return;

                    final Punish punish = punishPlayer.getPunishes().stream().filter(all -> all.getId().equals(sections[ints[1]])).findFirst().orElse(null);

                    // A missing id leaves punish null when it reaches changePunishReason.
                    this.punishManager.changePunishReason(punish, sections[ints[4]], Long.parseLong(sections[ints[2]]));
                }

                // Change evidence
                else if (subChannel.equals(strings[8])) {

                    final String read = input.readUTF();
                    // Change-evidence payload: field 0 uuid, field 1 punishment id, field 2 new
                    // evidence.
                    final String[] sections = read.split(strings[9]);

                    final PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(sections[ints[0]], null);

                    if (punishPlayer == null) return;

                    final Punish punish = punishPlayer.getPunishes().stream().filter(all -> all.getId().equals(sections[ints[1]])).findFirst().orElse(null);

                    this.punishManager.changePunishEvidence(punish, sections[ints[4]]);
                }

                // Kick Player
                else if (subChannel.equals(strings[10])) {

                    final String read = input.readUTF();
                    // Kick payload: field 0 username to look up, field 2 disconnect message, field
                    // 3 the server that receives the log.
                    final String[] parts = read.split(strings[11]);

                    // getPlayer with a String looks players up by username, not by UUID.
                    final Player player = this.main.getProxy().getPlayer(parts[ints[0]]).orElse(null);

                    // Log text is the raw payload plus the resolved username and a found or
                    // not-found fragment, picked from strings 13 to 16.
                    final String log = read + strings[12] + (player != null ? player.getUsername() : strings[13]) + strings[14] + (player == null ? strings[15] : strings[16]);

                    final ByteArrayDataOutput output = ByteStreams.newDataOutput();

                    // The reply uses its own sub-channel name followed by the log string,
                    // mirroring the layout this handler reads.
                    output.writeUTF(strings[17]);
                    output.writeUTF(log);

                    // Make sure server exists
                    this.main.getProxy().getServer(parts[ints[2]]).ifPresent(target -> target.sendPluginMessage(event.getIdentifier(), output.toByteArray()));

                    // The disconnect happens only after the log is queued, so a missing player
                    // still produces a report.
                    if (player == null) return;

                    player.disconnect(Component.text(parts[ints[4]]));
                }

                // Warn a Player
                else if (subChannel.equals(strings[18])) {

                    final String read = input.readUTF();
                    // Warn payload needs 14 fields: 0 uuid, 1 username, 2 for a new PunishPlayer,
                    // 3 server key, 4 to 7 text, 8 type, 9 and 10 longs, 11 and 12 ints, 13 a
                    // boolean.
                    final String[] parts = read.split(strings[19]);

                    final String uuid = parts[ints[0]];
                    final String username = parts[ints[1]];
                    final String serverKey = parts[ints[2]];

                    final PunishType type = PunishType.valueOf(parts[ints[3]]);

                    PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(uuid, null);

                    if (punishPlayer == null) {
                        punishPlayer = new PunishPlayer(uuid, username, parts[ints[4]], new ArrayList<>(), new ArrayList<>());
                    }

                    // Field 12 is parsed into the seventh constructor argument and field 11 into
                    // the thirteenth, so argument order does not follow field order; the id takes
                    // getLastWarnId() plus one, as with punishments.
                    Warn warn = new Warn(strings[20] + (this.punishManager.getLastWarnId() + ints[1]), uuid, username, serverKey, parts[ints[5]], parts[ints[6]], Integer.parseInt(parts[ints[12]]), parts[ints[7]], parts[ints[8]], type,Long.parseLong(parts[ints[9]]), Long.parseLong(parts[ints[10]]), Integer.parseInt(parts[ints[11]]), Boolean.parseBoolean(parts[ints[13]]));

                    this.punishManager.addWarn(punishPlayer, warn);
                }

                // Remove warn
                else if (subChannel.equals(strings[21])) {

                    final String read = input.readUTF();
                    // Remove-warn payload: field 0 uuid, field 1 warn id; a missing id passes null
                    // to removeWarn.
                    final String[] sections = read.split(strings[22]);

                    final PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(sections[ints[0]], null);

                    if (punishPlayer == null) return;

                    final Warn warn = punishPlayer.getWarns().stream().filter(all -> all.getId().equals(sections[ints[1]])).findFirst().orElse(null);

                    this.punishManager.removeWarn(warn);
                }

                // Report Player
                else if (subChannel.equals(strings[23])) {

                    final String read = input.readUTF();
                    // Report payload has 8 fields: 0 uuid, 1 username, 2 server key, 3 to 5 text,
                    // 6 and 7 longs.
                    final String[] sections = read.split(strings[24]);

                    final String uuid = sections[ints[0]];
                    final String username = sections[ints[1]];
                    final String serverKey = sections[ints[4]];

                    // Report ids follow the same prefix plus last id plus one pattern as
                    // punishments and warns.
                    this.reportManager.addReport(new Report(strings[25] + (this.reportManager.getLastReportId() + ints[1]), uuid, username, serverKey, sections[ints[2]], sections[ints[5]], sections[ints[6]], Long.parseLong(sections[ints[7]]), Long.parseLong(sections[ints[8]])));
                }

                // Close Report
                else if (subChannel.equals(strings[26])) {

                    // The payload is the bare report id; no match passes null to removeReport.
                    final String id = input.readUTF();

                    final Report report = this.reportManager.getReports().stream().filter(all -> all.getId().equals(id)).findFirst().orElse(null);

                    this.reportManager.removeReport(report);
                }

                // Switch server
                else if (subChannel.equals(strings[27])) {

                    final String read = input.readUTF();
                    // Switch payload: field 0 UUID of the reference player, field 1 UUID of the
                    // player to move, field 2 a server name.
                    final String[] sections = read.split(strings[28]);

                    final Player player = this.main.getProxy().getPlayer(UUID.fromString(sections[ints[0]])).orElse(null);
                    // Falls back to strings[29] when the reference player is offline or not yet on
                    // a server.
                    final String source = player != null && player.getCurrentServer().isPresent() ? player.getCurrentServer().get().getServerInfo().getName() : strings[29];

                    final String log = read + strings[30] + (player != null ? player.getUsername() : strings[31]) + strings[32] + (player == null ? strings[33] : strings[34]);
                    final ProxyServer proxy = this.main.getProxy();

                    // If the reference player is online on a server other than field 2, the target
                    // is that player's current server; otherwise it is the server named in field
                    // 2. With field 2 lobby and the player on survival, the target is survival.
                    final RegisteredServer target = proxy.getServer(player != null && !sections[ints[4]].equals(source) ? source : sections[ints[4]]).orElse(null);

                    final ByteArrayDataOutput forward = ByteStreams.newDataOutput();
                    forward.writeUTF(strings[35]);
                    forward.writeUTF(strings[36]);
                    forward.writeUTF(sections[ints[1]]);
                    // The forwarded payload ends with the target's name, or strings[37] when no
                    // server was resolved.
                    forward.writeUTF(target == null ? strings[37] : target.getServerInfo().getName());

                    // The move happens only when the reference player is online and its server
                    // differs from field 2; otherwise only the log below is sent.
                    if (target != null && player != null && !sections[ints[4]].equals(source)) {
                        target.sendPluginMessage(MinecraftChannelIdentifier.create(strings[38], strings[39]), forward.toByteArray());

                        // fireAndForget starts the connection without waiting for or checking its
                        // result.
                        this.main.getProxy().getPlayer(UUID.fromString(sections[ints[1]])).ifPresent(movedPlayer -> movedPlayer.createConnectionRequest(target).fireAndForget());
                    }

                    final ByteArrayDataOutput output = ByteStreams.newDataOutput();

                    output.writeUTF(strings[40]);
                    output.writeUTF(log);

                    // The log reaches the target even when no move happened, but is dropped if no
                    // server resolved.
                    if (target != null) target.sendPluginMessage(event.getIdentifier(), output.toByteArray());
                }

            } catch (Exception ex) {
                // Exceptions are only printed; the message was already set to forward before
                // parsing started.
                ex.printStackTrace();
            }
        }
    }

    private static void initStrings() {
        // ints[42] is 42, and the slot indices used below, ints[0] to ints[41], cover 0 to 41
        // exactly once each, so every slot is assigned.
        strings = new String[ints[42]];
        // Each slot comes from one of three decoders; a decoder that fails prints the error and
        // leaves that slot null.
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptWithDigestKey("", "");
        strings[ints[4]] = decryptWithDigestKey("", "");
        strings[ints[2]] = decryptWithDigestKey("", "");
        strings[ints[5]] = decodeXor("", "");
        strings[ints[6]] = decryptDes("", "");
        strings[ints[7]] = decodeXor("", "");
        strings[ints[8]] = decryptDes("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[9]] = decryptDes("", "");
        strings[ints[10]] = decryptWithDigestKey("", "");
        strings[ints[11]] = decryptDes("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[13]] = decryptWithDigestKey("", "");
        strings[ints[14]] = decryptWithDigestKey("", "");
        strings[ints[15]] = decryptWithDigestKey("", "");
        strings[ints[16]] = decodeXor("", "");
        strings[ints[17]] = decryptDes("", "");
        strings[ints[18]] = decryptDes("", "");
        strings[ints[19]] = decodeXor("", "");
        strings[ints[20]] = decryptDes("", "");
        strings[ints[21]] = decryptWithDigestKey("", "");
        strings[ints[22]] = decodeXor("", "");
        strings[ints[23]] = decodeXor("", "");
        strings[ints[24]] = decryptWithDigestKey("", "");
        strings[ints[25]] = decodeXor("", "");
        strings[ints[26]] = decryptDes("", "");
        strings[ints[27]] = decryptDes("", "");
        strings[ints[28]] = decodeXor("", "");
        strings[ints[29]] = decodeXor("", "");
        strings[ints[30]] = decryptDes("", "");
        strings[ints[31]] = decryptWithDigestKey("", "");
        strings[ints[32]] = decryptDes("", "");
        strings[ints[33]] = decodeXor("", "");
        strings[ints[34]] = decryptWithDigestKey("", "");
        strings[ints[35]] = decryptDes("", "");
        strings[ints[36]] = decodeXor("", "");
        strings[ints[37]] = decryptDes("", "");
        strings[ints[38]] = decryptDes("", "");
        strings[ints[39]] = decodeXor("", "");
        strings[ints[40]] = decryptDes("", "");
        strings[ints[41]] = decryptDes("", "");
    }

    private static String decodeXor(String encodedData, String key) {
        // The Base64 step yields the XOR-masked text as a UTF-8 string before unmasking.
        encodedData = new String(Base64.getDecoder().decode(encodedData.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder decodedData = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // k walks alongside i and wraps through the key with modulo, so a three-character key
        // repeats every three characters.
        int k = ints[0];

        char[] chars = encodedData.toCharArray();
        int len = chars.length;
        for (int i = ints[0]; isLess(i, len); i++, k++) {
            char xorChar = chars[i];
            // XOR with the same key character restores the original, e.g. 0x03 XOR 0x42 gives
            // 0x41.
            decodedData.append((char) (xorChar ^ keyChars[k % keyChars.length]));
        }

        return String.valueOf(decodedData);
    }

    private static String decryptDes(String encryptedData, String secretKey) {
        try {
            // The key is the digest of secretKey cut to ints[3], 8 bytes, the key length DES
            // expects.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(new StringBuilder().append("").toString()).digest(secretKey.getBytes(StandardCharsets.UTF_8)), ints[3]), new StringBuilder().append("DES").toString());
            @SuppressWarnings("all")
			Cipher cipher = Cipher.getInstance(new StringBuilder().append("DES").toString());
            // ints[4] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[4], secretKeySpec);

            // The ciphertext is Base64-decoded, decrypted in one doFinal call, and read back as
            // UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so callers get null instead of a string.
        return null;
    }    private static String decryptWithDigestKey(String encryptedData, String key) {
        // Unlike decryptDes, the whole digest is used as the key with no truncation; decryption
        // mode and null on failure are the same.
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(new StringBuilder().append("").toString()).digest(key.getBytes(StandardCharsets.UTF_8)), "");
            @SuppressWarnings("all")
			Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[4], secretKeySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initInts() {
        // Sized 43 so that ints[42] can serve as the length of the strings table.
        ints = new int[43];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 3;
        ints[3] = 8;
        ints[4] = 2;
        ints[5] = 4;
        ints[6] = 5;
        ints[7] = 6;
        ints[8] = 7;
        ints[9] = 9;
        ints[10] = 10;
        ints[11] = 11;
        ints[12] = 12;
        ints[13] = 13;
        ints[14] = 14;
        ints[15] = 15;
        ints[16] = 16;
        ints[17] = 17;
        ints[18] = 18;
        ints[19] = 19;
        ints[20] = 20;
        ints[21] = 21;
        ints[22] = 22;
        ints[23] = 23;
        ints[24] = 24;
        ints[25] = 25;
        ints[26] = 26;
        ints[27] = 27;
        ints[28] = 28;
        ints[29] = 29;
        ints[30] = 30;
        ints[31] = 31;
        ints[32] = 32;
        ints[33] = 33;
        ints[34] = 34;
        ints[35] = 35;
        ints[36] = 36;
        ints[37] = 37;
        ints[38] = 38;
        ints[39] = 39;
        ints[40] = 40;
        ints[41] = 41;
        ints[42] = 42;
    }

    private static boolean isLess(int first, int second) {
        // Wrapper for the loop bound in decodeXor, identical to i < len.
        return first < second;
    }
}
