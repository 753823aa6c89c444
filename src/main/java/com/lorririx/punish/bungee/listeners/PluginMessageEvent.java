/*
 * Handles plugin messages that backend servers send to the proxy on a single channel, and applies
 * them to the proxy's punishment, warning and report state. Each message starts with a UTF
 * subcommand that is compared against entries of a static string table. Most subcommands then
 * carry one UTF string, which is split by a per-command separator into positional fields. New
 * punishments, warnings and reports take their id from the manager's last id plus one. Changes and
 * removals look the player up by UUID and then the record by id. Kick and redirect commands act on
 * connected players and send a broadcast message back to a backend server.
 */
package com.lorririx.punish.bungee.listeners;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.lorririx.punish.bungee.MainBungee;
import com.lorririx.punish.bungee.managers.PunishManagerBungee;
import com.lorririx.punish.bungee.managers.ReportManagerBungee;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.objects.Warn;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

@AllArgsConstructor
public class PluginMessageEvent implements Listener {
    /**
     * Supplied through the Lombok all-args constructor, together with the two managers; the proxy
     * handle is used for player and server lookups.
     */
    private final MainBungee main;
    private final PunishManagerBungee punishManager;
    private final ReportManagerBungee reportManager;
    /**
     * Shared table of the channel name (index 0), subcommand names, split separators, id prefixes
     * and text pieces; it is static and is filled once when the class loads.
     */
    private static String[] strings;

    static {
        // Runs on class load, so the table is ready before getChannel or any event handler reads
        // it.
        loadStrings();
    }

    /**
     * Returns the same tag that onPluginMessage compares event tags against.
     */
    public static String getChannel() {
        return strings[0];
    }

    @EventHandler
    public void onPluginMessage(net.md_5.bungee.api.event.PluginMessageEvent event) {
        // Messages on any other tag are left untouched for other listeners.
        if(event.getTag().equals(strings[0])) {
            // On this channel, messages coming from a player connection are cancelled and dropped,
            // so only backend server connections can drive these commands.
            if(!(event.getSender() instanceof Server)) {
                event.setCancelled(true);
                return;
            }
            // Any missing field, bad number, unknown enum name or failed lookup throws and ends up
            // in the catch below, so the whole message is skipped.
            try {
                final ByteArrayDataInput in = ByteStreams.newDataInput(event.getData());
                String sub = in.readUTF();
                if(sub.equals(strings[1])) {
                    final String data = in.readUTF();
                    // String.split treats the separator as a regex and drops trailing empty
                    // strings, so a message whose last fields are empty yields fewer than the 12
                    // fields read here and fails on indexing.
                    final String[] punishData = data.split(strings[2]);
                    final String uuid = punishData[0];
                    final String name = punishData[1];
                    final String address = punishData[2];
                    final String serverKey = punishData[3];
                    PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(uuid, null);
                    // Parsed before anything is created, so an unknown type name aborts the
                    // message with no state change.
                    final PunishType punishType = PunishType.valueOf(punishData[8]);
                    if (punishPlayer == null) {
                        // A player not yet known to the manager gets a fresh record with empty
                        // punishment and warning lists.
                        punishPlayer = new PunishPlayer(uuid, name, address, new ArrayList<>(), new ArrayList<>());
                    }
                    // The id is a prefix followed by the next number; for example, a last id of 41
                    // gives the prefix followed by 42.
                    Punish punish = new Punish(strings[3] + (punishManager.getLastPunishId() + 1),
                            uuid, name, serverKey, punishData[4], punishData[5], punishData[6], punishData[7],
                            punishType, Long.parseLong(punishData[9]), Long.parseLong(punishData[10]),
                            Boolean.parseBoolean(punishData[11]));
                    punishManager.addPunish(punishPlayer, punish);
                } else if(sub.equals(strings[4])) {
                    final String data = in.readUTF();
                    // Field 0 is the player UUID, field 1 is a punishment id or a server key
                    // depending on field 3, field 2 is passed on to the removal call, and field 3
                    // is the by-server flag.
                    final String[] unPunishData = data.split(strings[5]);
                    PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(unPunishData[0], null);
                    if (punishPlayer == null) {
                        return;
                    }
                    final boolean byServer = Boolean.parseBoolean(unPunishData[3]);
                    if(!byServer) {
                        // Removes the single punishment whose id matches field 1.
                        final Punish punish = punishPlayer.getPunishes().stream().filter(p -> p.getId().equals(unPunishData[1])).findFirst().orElse(null);
                        this.punishManager.removePunish(punish, unPunishData[2]);
                    } else {
                        // Read once, so every punishment in the filter is compared against the
                        // same instant.
                        long currentTime = System.currentTimeMillis();
                        final String serverKey = unPunishData[1];
                        // Keeps active punishments that are permanent or not yet expired,
                        // limited to the given server key unless it is the special key
                        final List<Punish> punishes = punishPlayer.getPunishes().stream().filter(p -> {
                            if(!serverKey.equals(strings[42])) {
                                if(!p.getServerKey().equals(serverKey) || !p.isActive()) {
                                    return false;
                                }
                            } else if(!p.isActive()) {
                                return false;
                            }
                            // An expiry of zero or less means permanent; with currentTime 1000, an
                            // expiry of 500 is dropped and an expiry of 2000 is kept.
                            return p.getExpire() <= 0L || p.getExpire() > currentTime;
                        }).collect(Collectors.toList());
                        this.punishManager.removePunishByName(punishes, unPunishData[2]);
                    }
                } else if(sub.equals(strings[6])) {
                    // This payload is the bare punishment id, with no split.
                    final String punishId = in.readUTF();
                    // Searches the manager's flat punishment list rather than one player's list;
                    // if no id matches, get() throws and the outer catch logs it.
                    this.punishManager.getPunishesList().stream().filter(p -> p.getId().equals(punishId)).findFirst().get().setActive(false);
                } else if(sub.equals(strings[7])) {
                    final String data = in.readUTF();
                    // Fields are player UUID, punishment id, new reason and a long value, in that
                    // order.
                    final String[] punishData = data.split(strings[8]);
                    PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(punishData[0], null);
                    if (punishPlayer == null) {
                        return;
                    }
                    final Punish punish = punishPlayer.getPunishes().stream().filter(p -> p.getId().equals(punishData[1])).findFirst().orElse(null);
                    this.punishManager.changePunishReason(punish, punishData[2], Long.parseLong(punishData[3]));
                } else if(sub.equals(strings[9])) {
                    final String data = in.readUTF();
                    // Fields are player UUID, punishment id and the new evidence text.
                    final String[] punishData = data.split(strings[10]);
                    PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(punishData[0], null);
                    if (punishPlayer == null) {
                        return;
                    }
                    final Punish punish = punishPlayer.getPunishes().stream().filter(p -> p.getId().equals(punishData[1])).findFirst().orElse(null);
                    this.punishManager.changePunishEvidence(punish, punishData[2]);
                } else if(sub.equals(strings[11])) {
                    final String data = in.readUTF();
                    // Field 0 is looked up as a player name, field 2 is the disconnect text and
                    // field 3 names the server that receives the broadcast.
                    final String[] kickData = data.split(strings[12]);
                    final ProxiedPlayer player = this.main.getProxy().getPlayer(kickData[0]);
                    final String name = player != null ? player.getName() : strings[14];
                    // The broadcast is the raw payload followed by the player's name, or a
                    // fallback text, and then one of two markers chosen by whether the player was
                    // found.
                    final String broadcastText = data + strings[13] + name
                            + strings[15] + (player == null ? strings[16] : strings[17]);
                    final ByteArrayDataOutput out = ByteStreams.newDataOutput();
                    out.writeUTF(strings[18]);
                    out.writeUTF(broadcastText);
                    // The broadcast is sent before the disconnect; if the server name in field 3
                    // is unknown, the null server info throws here and the player is not kicked.
                    this.main.getProxy().getServerInfo(kickData[3]).sendData(strings[19], out.toByteArray());
                    // An offline target still gets its broadcast, but there is no one to
                    // disconnect.
                    if(player == null)return;
                    // Legacy formatting codes in field 2 are parsed into components and wrapped in
                    // one TextComponent.
                    player.disconnect(new TextComponent(TextComponent.fromLegacyText(kickData[2])));
                } else if(sub.equals(strings[20])) {
                    final String data = in.readUTF();
                    // Fourteen fields are read: 0 to 3 as for a punishment, then 4 and 5 strings,
                    // 6 and 7 strings, 8 the type name, 9 and 10 longs, 11 and 12 ints and 13 a
                    // boolean; field 12 is passed to the constructor ahead of fields 6 and 7.
                    final String[] warnData = data.split(strings[21]);
                    final String uuid = warnData[0];
                    final String name = warnData[1];
                    final String address = warnData[2];
                    final String serverKey = warnData[3];
                    PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(uuid, null);
                    final PunishType punishType = PunishType.valueOf(warnData[8]);
                    if (punishPlayer == null) {
                        punishPlayer = new PunishPlayer(uuid, name, address, new ArrayList<>(), new ArrayList<>());
                    }
                    // Warn ids use their own prefix and counter, separate from punishment ids.
                    final Warn warn = new Warn(strings[22] + (punishManager.getLastWarnId() + 1),
                            uuid, name, serverKey, warnData[4], warnData[5], Integer.parseInt(warnData[12]),
                            warnData[6], warnData[7], punishType, Long.parseLong(warnData[9]), Long.parseLong(warnData[10]),
                            Integer.parseInt(warnData[11]), Boolean.parseBoolean(warnData[13]));
                    punishManager.addWarn(punishPlayer, warn);
                } else if(sub.equals(strings[23])) {
                    final String data = in.readUTF();
                    // Fields are player UUID and warning id; an unknown player leaves state
                    // unchanged.
                    final String[] unWarnData = data.split(strings[24]);
                    final PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(unWarnData[0], null);
                    if (punishPlayer == null) {
                        return;
                    }
                    final Warn warn = punishPlayer.getWarns().stream().filter(p -> p.getId().equals(unWarnData[1])).findFirst().orElse(null);
                    this.punishManager.removeWarn(warn);
                } else if(sub.equals(strings[25])) {
                    final String data = in.readUTF();
                    // A report needs no player lookup: fields are UUID, name, server key, three
                    // strings and two longs.
                    final String[] reportData = data.split(strings[26]);
                    final String uuid = reportData[0];
                    final String name = reportData[1];
                    final String serverKey = reportData[2];
                    this.reportManager.addReport(new Report(strings[27] + (this.reportManager.getLastReportId() + 1), uuid,
                            name, serverKey, reportData[3], reportData[4], reportData[5], Long.parseLong(reportData[6]), Long.parseLong(reportData[7])));
                } else if(sub.equals(strings[28])) {
                    // This payload is the bare report id, matched against the manager's report
                    // list.
                    final String reportId = in.readUTF();
                    final Report report = this.reportManager.getReports().stream().filter(p -> p.getId().equals(reportId)).findFirst().orElse(null);
                    this.reportManager.removeReport(report);
                } else if(sub.equals(strings[29])) {
                    final String redirectData = in.readUTF();
                    // Field 0 is the UUID of the player whose current server is checked, field 1
                    // is the UUID of the player to move, and field 2 is a server name.
                    final String[] redirectParts = redirectData.split(strings[30]);
                    // UUID.fromString throws on malformed text, which aborts the message.
                    final ProxiedPlayer player = this.main.getProxy().getPlayer(UUID.fromString(redirectParts[0]));
                    final String currentServer = player != null ? player.getServer().getInfo().getName() : strings[31];
                    final String broadcastText = redirectData + strings[32] + (player != null ? player.getName() : strings[33])
                            + strings[34] + (player == null ? strings[35] : strings[36]);
                    final ProxyServer proxy = this.main.getProxy();
                    // If the first player is online and on a server other than field 2, the target
                    // is that player's current server; otherwise it is field 2. For example, a
                    // player on server a with field 2 set to b gives target a, while a player
                    // already on b gives target b.
                    final ServerInfo redirectServer = proxy.getServerInfo(player != null && !(redirectParts[2].equals(currentServer)) ?
                                    currentServer : redirectParts[2]);
                    final ByteArrayDataOutput redirectOut = ByteStreams.newDataOutput();
                    redirectOut.writeUTF(strings[37]);
                    redirectOut.writeUTF(strings[38]);
                    redirectOut.writeUTF(redirectParts[1]);
                    redirectOut.writeUTF(redirectServer.getName());
                    // Only in the first case of the choice above is the message sent to the target
                    // server and the field 1 player connected to it.
                    if(player != null && !(redirectParts[2].equals(currentServer))) {
                        redirectServer.sendData(strings[39], redirectOut.toByteArray());
                        this.main.getProxy().getPlayer(UUID.fromString(redirectParts[1])).connect(redirectServer);
                    }
                    // The broadcast goes to the target server in both cases.
                    final ByteArrayDataOutput broadcastOut = ByteStreams.newDataOutput();
                    broadcastOut.writeUTF(strings[40]);
                    broadcastOut.writeUTF(broadcastText);
                    redirectServer.sendData(strings[41], broadcastOut.toByteArray());
                }
            } catch (final Exception ex) {
                // Errors are only printed; the sending server gets no reply.
                ex.printStackTrace();
            }
        }
    }

    // Decodes the string table used by the message handler
    private static void loadStrings() {
        // Holds 43 entries, indexes 0 to 42, one per use in the handler.
        strings = new String[43];
        // Each entry comes from one of three decoders; the two cipher decoders put null in a slot
        // when they fail, and a null entry never equals a tag or subcommand.
        strings[0] = decryptDes("", "");
        strings[1] = decryptWithDigestKey("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptWithDigestKey("", "");
        strings[4] = xorDecode("", "");
        strings[5] = decryptDes("", "");
        strings[6] = xorDecode("", "");
        strings[7] = xorDecode("", "");
        strings[8] = xorDecode("", "");
        strings[9] = decryptWithDigestKey("", "");
        strings[10] = xorDecode("", "");
        strings[11] = decryptWithDigestKey("", "");
        strings[12] = xorDecode("", "");
        strings[13] = decryptDes("", "");
        strings[14] = decryptWithDigestKey("", "");
        strings[15] = decryptDes("", "");
        strings[16] = decryptWithDigestKey("", "");
        strings[17] = decryptWithDigestKey("", "");
        strings[18] = xorDecode("", "");
        strings[19] = decryptWithDigestKey("", "");
        strings[20] = decryptWithDigestKey("", "");
        strings[21] = decryptWithDigestKey("", "");
        strings[22] = decryptWithDigestKey("", "");
        strings[23] = xorDecode("", "");
        strings[24] = xorDecode("", "");
        strings[25] = decryptWithDigestKey("", "");
        strings[26] = decryptWithDigestKey("", "");
        strings[27] = decryptDes("", "");
        strings[28] = xorDecode("", "");
        strings[29] = decryptWithDigestKey("", "");
        strings[30] = xorDecode("", "");
        strings[31] = decryptWithDigestKey("", "");
        strings[32] = xorDecode("", "");
        strings[33] = xorDecode("", "");
        strings[34] = decryptWithDigestKey("", "");
        strings[35] = xorDecode("", "");
        strings[36] = decryptDes("", "");
        strings[37] = xorDecode("", "");
        strings[38] = xorDecode("", "");
        strings[39] = decryptWithDigestKey("", "");
        strings[40] = decryptWithDigestKey("", "");
        strings[41] = decryptDes("", "");
        strings[42] = decryptDes("", "");
    }

    // DES with a key made from the first 8 bytes of the key text's digest
    private static String decryptDes(String encoded, String key) {
        try {
            // The digest is cut to its first 8 bytes because a DES key spec takes 8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            // Only the algorithm is named, so the provider's default mode and padding apply, and
            // they must match those used to produce the input.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // The input is Base64 text; the decrypted bytes are read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Returns null instead of throwing, so one failed entry does not stop the table from
            // loading.
            e.printStackTrace();
            return null;
        }
    }

    // Decrypts with the full digest of the key text as the key
    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            // The whole digest is used as the key, so the digest length has to fit a key size the
            // cipher accepts.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Same failure behaviour as decryptDes: the error is printed and null is returned.
            return null;
        }
    }

    // Base64-decodes the text, then XORs it with the repeating key
    private static String xorDecode(String encoded, String key) {
        // The Base64 bytes are turned into UTF-8 characters first, so the XOR works on characters,
        // not raw bytes; invalid Base64 throws here.
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        // Unlike the other two decoders this one has no catch, so any exception escapes the static
        // initializer and the class fails to load.
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The key repeats by index modulo its length; with a 3-character key, the character at
            // index 4 is combined with key character 1.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }
}
