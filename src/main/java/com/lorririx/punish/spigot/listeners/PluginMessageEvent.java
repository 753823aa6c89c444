/*
 * Receives plugin messages on one channel and applies them to this server's in-memory punishment,
 * warning and report state, or relays a reply, a notice or a teleport. Each payload holds two UTF
 * strings, a subcommand and a data string; the subcommand selects one branch, which either parses
 * the data as JSON through Utils or splits it into positional fields. The branches then update
 * PunishManagerSpigot's uuid-keyed PunishPlayer map and its flat punish list,
 * ReportManagerSpigot's report list, or the pending-teleport map, and punish or unpunish branches
 * fire a Bukkit event afterwards. Every channel name, subcommand key, separator and text comes
 * from a static string table indexed through an int table, both built once when the class loads.
 */
package com.lorririx.punish.spigot.listeners;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;
import com.google.gson.reflect.TypeToken;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.events.PunishSpigotEvent;
import com.lorririx.punish.spigot.events.UnpunishSpigotEvent;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.managers.ReportManagerSpigot;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * Keeps only four final references and no per-message state, so every branch reads and writes the
 * shared manager collections directly.
 */
public class PluginMessageEvent implements PluginMessageListener {

    /**
     * Used only to reach the plugin manager when firing PunishSpigotEvent and UnpunishSpigotEvent.
     */
    private final MainSpigot main;
    /**
     * Supplies configured message texts through getMessage in the reply and teleport branches.
     */
    private final ConfigManagerSpigot configManager;
    /**
     * Holds the per-player punish map, the flat punish list and the pending-teleport map; punish
     * edits are applied to both the player's entry and the flat list so the two agree.
     */
    private final PunishManagerSpigot punishManager;
    /**
     * Its report list is appended to, updated in place or shrunk by the report branches.
     */
    private final ReportManagerSpigot reportManager;

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        // Any other channel is ignored; the looked-up entry is the same slot getChannel returns,
        // since intTable[0] is 0.
        if (isZero(channel.equals(stringTable[intTable[0]]) ? 1 : 0)) {
            return;
        }

        // All branches run inside this try, so a short payload, a missing split field, a malformed
        // UUID, an unknown player key or an empty Optional ends in a printed stack trace, keeping
        // whatever writes already happened.
        try {
            // The payload must carry two modified-UTF strings in this order; readUTF throws once
            // the bytes run out.
            final ByteArrayDataInput input = ByteStreams.newDataInput(message);
            final String sub = input.readUTF();
            final String data = input.readUTF();

            // Reply branch: the split must give at least six fields, because the type is read from
            // args[5] (intTable[3] holds 5) and the sender name from args[1].
            if (isNonZero(sub.equals(stringTable[intTable[1]]) ? 1 : 0)) {
                final String[] args = data.split(stringTable[intTable[2]]);
                final String type = args[intTable[3]];
                final String nameSender = args[intTable[1]];

                // A name matching the console constant targets the console; otherwise only an
                // exact online player name resolves, and an offline name yields null and drops the
                // message.
                final CommandSender sender = nameSender.equals(stringTable[intTable[4]]) ? Bukkit.getConsoleSender() : Bukkit.getPlayerExact(nameSender);
                if (isNull(sender)) {
                    return;
                }

                // A matching type sends the configured message keyed by slot 5; anything else
                // wraps args[4] (intTable[5] holds 4) between two fixed texts.
                if (isNonZero(type.equals(stringTable[intTable[5]]) ? 1 : 0)) {
                    sender.sendMessage(this.configManager.getMessage(stringTable[intTable[3]]));
                } else {
                    sender.sendMessage(stringTable[intTable[6]] + args[intTable[5]] + stringTable[intTable[7]]);
                }
                return;
            }

            // Replaces the whole map entry for that uuid with the deserialized player; the flat
            // punish list is not touched here.
            if (isNonZero(sub.equals(stringTable[intTable[8]]) ? 1 : 0)) {
                final PunishPlayer punishPlayer = Utils.punishPlayerFromJson(data);
                this.punishManager.getPunishes().put(punishPlayer.getUuid(), punishPlayer);
                return;
            }

            if (isNonZero(sub.equals(stringTable[intTable[9]]) ? 1 : 0)) {
                final Punish punish = Utils.punishFromJson(data);
                // A player not yet known locally gets a fresh PunishPlayer with empty punish and
                // warn lists.
                PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(punish.getUuid(), null);
                if (isNull(punishPlayer)) {
                    // UUID.fromString throws on a malformed uuid, which aborts the branch before
                    // anything is stored.
                    final Player onlinePlayer = Bukkit.getPlayer(UUID.fromString(punish.getUuid()));
                    final String uuid = punish.getUuid();
                    final String playerName = punish.getName();

                    // For an online player the address string is cleaned by two regex replaceAll
                    // calls; an offline player gets a fixed placeholder instead.
                    final String playerIP = isNonNull(onlinePlayer) ? onlinePlayer.getAddress().getAddress().toString()
                            .replaceAll(stringTable[intTable[10]], stringTable[intTable[11]])
                            .replaceAll(stringTable[intTable[12]], stringTable[intTable[13]]) : stringTable[intTable[14]];

                    punishPlayer = new PunishPlayer(uuid, playerName, playerIP, new ArrayList<>(), new ArrayList<>());
                }

                // Deduplicates by punish id, so a repeated message adds no second copy to either
                // list; the same object goes into both lists.
                if (isNonZero(punishPlayer.getPunishes().stream().noneMatch(es -> es.getId().equals(punish.getId())) ? 1 : 0)) {
                    punishPlayer.getPunishes().add(punish);
                    this.punishManager.getPunishesList().add(punish);
                }
                // Stores the fresh player only when none existed; an existing entry was already
                // changed in place above.
                this.punishManager.getPunishes().putIfAbsent(punish.getUuid(), punishPlayer);

                // Fires even when the punish was a duplicate and nothing was added.
                final PunishSpigotEvent event = new PunishSpigotEvent(punish);
                this.main.getServer().getPluginManager().callEvent(event);
                return;
            }

            // Single unpunish: data is the player uuid then the punish id.
            if (isNonZero(sub.equals(stringTable[intTable[15]]) ? 1 : 0)) {
                final String[] args = data.split(stringTable[intTable[16]]);
                final String uuidPlayer = args[intTable[0]];
                final String punishId = args[intTable[1]];
                // An unknown uuid makes get return null and the chained call throw; an unknown id
                // makes the Optional's get throw NoSuchElementException.
                final Punish punish = this.punishManager.getPunishes().get(uuidPlayer).getPunishes().stream()
                        .filter(es -> es.getId().equals(punishId))
                        .findFirst()
                        .get();

                // intTable[0] holds 0, so this always sets the punish inactive.
                punish.setActive(intTable[0] != 0);

                // The flat list is searched on its own, because its entry need not be the object
                // held in the player's list, for example after a whole-player replacement.
                final Punish listed = this.punishManager.getPunishesList().stream()
                        .filter(es -> es.getId().equals(punishId))
                        .findFirst()
                        .get();
                listed.setActive(intTable[0] != 0);

                final UnpunishSpigotEvent event = new UnpunishSpigotEvent(punish);
                this.main.getServer().getPluginManager().callEvent(event);
                return;
            }

            // Bulk unpunish: args[0] is the player uuid and args[1] a JSON array of punish ids.
            if (isNonZero(sub.equals(stringTable[intTable[17]]) ? 1 : 0)) {
                final String[] args = data.split(stringTable[intTable[18]]);
                final String uuidPlayer = args[intTable[0]];
                // The TypeToken subclass keeps the List<String> generic type so Gson builds a list
                // of strings.
                final List<String> punishIds = Utils.getGson().fromJson(args[intTable[1]], new TypeToken<List<String>>() {
                }.getType());

                // Each id is deactivated in the player's list and in the flat list; an id missing
                // from either throws and stops the loop part-way.
                for (final String punishId : punishIds) {
                    final Punish punish = this.punishManager.getPunishes().get(uuidPlayer).getPunishes().stream()
                            .filter(es -> es.getId().equals(punishId))
                            .findFirst()
                            .get();
                    punish.setActive(intTable[0] != 0);

                    final Punish listed = this.punishManager.getPunishesList().stream()
                            .filter(es -> es.getId().equals(punishId))
                            .findFirst()
                            .get();
                    listed.setActive(intTable[0] != 0);
                }

                // One event is fired for the first id only, since intTable[0] is 0; an empty id
                // array makes get(0) throw after a loop that changed nothing.
                final UnpunishSpigotEvent event = new UnpunishSpigotEvent(this.punishManager.getPunishes().get(uuidPlayer).getPunishes().stream()
                        .filter(es -> es.getId().equals(punishIds.get(intTable[0])))
                        .findFirst()
                        .get());
                this.main.getServer().getPluginManager().callEvent(event);
                return;
            }

            // Edit branch: fields are uuid, id, reason and expire, the last read from args[3]
            // because intTable[4] holds 3.
            if (isNonZero(sub.equals(stringTable[intTable[19]]) ? 1 : 0)) {
                final String[] args = data.split(stringTable[intTable[20]]);
                final String uuidPlayer = args[intTable[0]];
                final String punishId = args[intTable[1]];
                final String reason = args[intTable[2]];
                // Parsing happens before any lookup, so a non-numeric expire throws
                // NumberFormatException and nothing is changed.
                final long expire = Long.parseLong(args[intTable[4]]);
                final Punish punish = this.punishManager.getPunishes().get(uuidPlayer).getPunishes().stream()
                        .filter(es -> es.getId().equals(punishId))
                        .findFirst()
                        .get();
                // Reason and expire are set on both copies; this branch fires no event.
                punish.setReason(reason);
                punish.setExpire(expire);

                final Punish listed = this.punishManager.getPunishesList().stream()
                        .filter(es -> es.getId().equals(punishId))
                        .findFirst()
                        .get();
                listed.setReason(reason);
                listed.setExpire(expire);
                return;
            }

            // Evidence branch: fields are uuid, id and the evidence text, written to both copies
            // with no event.
            if (isNonZero(sub.equals(stringTable[intTable[21]]) ? 1 : 0)) {
                final String[] args = data.split(stringTable[intTable[22]]);
                final String uuidPlayer = args[intTable[0]];
                final String punishId = args[intTable[1]];
                final String evidence = args[intTable[2]];
                final Punish punish = this.punishManager.getPunishes().get(uuidPlayer).getPunishes().stream()
                        .filter(es -> es.getId().equals(punishId))
                        .findFirst()
                        .get();
                punish.setEvidence(evidence);

                final Punish listed = this.punishManager.getPunishesList().stream()
                        .filter(es -> es.getId().equals(punishId))
                        .findFirst()
                        .get();
                listed.setEvidence(evidence);
                return;
            }

            // Warn branch: creates the player entry the same way as the punish branch when it is
            // missing.
            if (isNonZero(sub.equals(stringTable[intTable[23]]) ? 1 : 0)) {
                final Warn warn = Utils.warnFromJson(data);
                PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(warn.getUuid(), null);
                if (isNull(punishPlayer)) {
                    final Player onlinePlayer = Bukkit.getPlayer(UUID.fromString(warn.getUuid()));
                    final String uuid = warn.getUuid();
                    final String playerName = warn.getName();

                    final String playerIP = isNonNull(onlinePlayer) ? onlinePlayer.getAddress().getAddress().toString()
                            .replaceAll(stringTable[intTable[24]], stringTable[intTable[25]])
                            .replaceAll(stringTable[intTable[26]], stringTable[intTable[27]]) : stringTable[intTable[28]];

                    punishPlayer = new PunishPlayer(uuid, playerName, playerIP, new ArrayList<>(), new ArrayList<>());
                }

                final PunishType type = warn.getType();
                final String reason = warn.getReason();
                final String serverKey = warn.getServerKey();
                // Looks for an active warn of the same type, reason and server key; inactive warns
                // never match.
                final Warn warnObject = punishPlayer.getWarns().stream()
                        .filter(es -> (isNonZero(es.isActive() ? 1 : 0) && isNonZero(es.getType().equals(type) ? 1 : 0) && isNonZero(es.getReason().equals(reason) ? 1 : 0) && isNonZero(es.getServerKey().equals(serverKey) ? 1 : 0)))
                        .findFirst()
                        .orElse(null);

                // With no match the incoming warn is appended. Otherwise the existing one gets the
                // local time as last warn and its count grows by intTable[1], which is 1, so a
                // second identical warn turns a count of 1 into 2 and the incoming object is
                // dropped.
                if (isNull(warnObject)) {
                    punishPlayer.getWarns().add(warn);
                } else {
                    warnObject.setLastWarn(System.currentTimeMillis());
                    warnObject.setNumber(warnObject.getNumber() + intTable[1]);
                }
                this.punishManager.getPunishes().putIfAbsent(warn.getUuid(), punishPlayer);
                return;
            }

            // Unwarn: finds the warn by id in the player's list and sets it inactive, since
            // intTable[0] is 0; warns have no flat list.
            if (isNonZero(sub.equals(stringTable[intTable[29]]) ? 1 : 0)) {
                final String[] args = data.split(stringTable[intTable[30]]);
                final String uuidPlayer = args[intTable[0]];
                final String warnId = args[intTable[1]];
                final Warn warn = this.punishManager.getPunishes().get(uuidPlayer).getWarns().stream()
                        .filter(es -> es.getId().equals(warnId))
                        .findFirst()
                        .get();
                warn.setActive(intTable[0] != 0);
                return;
            }

            // Report branch: a report with the same reported uuid, reason and server key counts as
            // the same report.
            if (isNonZero(sub.equals(stringTable[intTable[31]]) ? 1 : 0)) {
                final Report report = Utils.reportFromJson(data);
                final String uuidReported = report.getUuid();
                final String reason = report.getReason();
                final String serverReported = report.getServerKey();
                final long now = System.currentTimeMillis();
                final Report existing = this.reportManager.getReports().stream()
                        .filter(es -> (isNonZero(es.getUuid().equals(uuidReported) ? 1 : 0) && isNonZero(es.getReason().equals(reason) ? 1 : 0) && isNonZero(es.getServerKey().equals(serverReported) ? 1 : 0)))
                        .findFirst()
                        .orElse(null);

                // A match keeps the stored report and only stamps it with this server's current
                // time; the incoming report is discarded.
                if (isNull(existing)) {
                    this.reportManager.getReports().add(report);
                } else {
                    existing.setLastUpdate(now);
                }
                return;
            }

            // The whole data string is the report id; an id not in the list is ignored without
            // error.
            if (isNonZero(sub.equals(stringTable[intTable[32]]) ? 1 : 0)) {
                final Report report = this.reportManager.getReports().stream()
                        .filter(es -> es.getId().equals(data))
                        .findFirst()
                        .orElse(null);
                if (isNull(report)) {
                    return;
                }
                this.reportManager.getReports().remove(report);
                return;
            }

            // Teleport branch: target uuid in datas[0], moving player in datas[1], display text in
            // datas[3] and key in datas[4], per the permuted slots 4 and 5 of intTable.
            if (isNonZero(sub.equals(stringTable[intTable[33]]) ? 1 : 0)) {
                final String[] datas = data.split(stringTable[intTable[34]]);
                final String teleportKey = datas[intTable[5]];
                final UUID uuidFrom = UUID.fromString(datas[intTable[1]]);
                final UUID uuidTeleport = UUID.fromString(datas[intTable[0]]);

                final Player playerFrom = Bukkit.getPlayer(uuidFrom);
                // A matching key only sends the configured message, and only when the moving
                // player is here; when they are absent the flow falls through to the pending map.
                if (isNonZero(teleportKey.equals(stringTable[intTable[35]]) ? 1 : 0) && isNonNull(playerFrom)) {
                    playerFrom.sendMessage(this.configManager.getMessage(stringTable[intTable[36]]));
                    return;
                }

                // Player is not on this server yet: teleport once they join
                if (isNull(playerFrom)) {
                    // put replaces any earlier pending target for the same player, so only the
                    // latest request is kept.
                    this.punishManager.getPendingTeleport().put(uuidFrom, uuidTeleport);
                    return;
                }

                final Player playerTeleport = Bukkit.getPlayer(uuidTeleport);
                // An absent target ends the branch silently, with no message to the moving player.
                if (isNull(playerTeleport)) {
                    return;
                }

                // Teleports first, then tells the player using the display text from datas[3].
                playerFrom.teleport(playerTeleport);
                playerFrom.sendMessage(stringTable[intTable[37]] + datas[intTable[4]] + stringTable[intTable[38]]);
                return;
            }

            // Notice branch: fields are a verification value, the sender name and the message
            // text.
            if (isNonZero(sub.equals(stringTable[intTable[39]]) ? 1 : 0)) {
                final String[] args = data.split(stringTable[intTable[40]]);
                final String verification = args[intTable[0]];
                final String nameSender = args[intTable[1]];
                final String msg = args[intTable[2]];

                final CommandSender sender = nameSender.equals(stringTable[intTable[41]]) ? Bukkit.getConsoleSender() : Bukkit.getPlayerExact(nameSender);
                // A matching verification sends one fixed text; otherwise the message is wrapped
                // between two fixed texts.
                if (isNonZero(verification.equals(stringTable[intTable[42]]) ? 1 : 0) && isNonNull(sender)) {
                    sender.sendMessage(stringTable[intTable[43]]);
                    return;
                }

                // An unresolved sender gets neither text and the method returns without output.
                if (isNonNull(sender)) {
                    sender.sendMessage(stringTable[intTable[44]] + msg + stringTable[intTable[45]]);
                    return;
                }
            }
        } catch (final Exception ex) {
            // Failures are only printed; the listener keeps running and the next message is
            // handled normally.
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the given references as they are; all state it changes lives in these managers.
     */
    public PluginMessageEvent(final MainSpigot main, final ConfigManagerSpigot configManager,
                              final PunishManagerSpigot punishManager, final ReportManagerSpigot reportManager) {
        this.main = main;
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.reportManager = reportManager;
    }

    /**
     * Static, so callable without an instance; it reads slot 0 of the string table, filled when
     * the class loads, which is the only channel the listener accepts.
     */
    public static String getChannel() {
        return stringTable[intTable[0]];
    }
    /**
     * Looked up only through intTable indices; a decrypt helper that fails leaves null in its
     * slot.
     */
    private static String[] stringTable;
    /**
     * Index map: most slots hold their own index, but slots 3, 4 and 5 hold 5, 3 and 4.
     */
    private static int[] intTable;
    
    
    // Index table first, then the decoded string constants that use it
    static {
        PluginMessageEvent.initIntTable();
        PluginMessageEvent.initStringTable();
    }
    
    private static void initStringTable() {
        // Sized by intTable[46], which is 46, covering slots 0 to 45. Writes go through intTable,
        // so the line indexed by intTable[4] fills slot 3 and the one by intTable[3] fills slot 5.
        stringTable = new String[intTable[46]];
        PluginMessageEvent.stringTable[intTable["".length()]] = PluginMessageEvent.decryptDes("", "");
        PluginMessageEvent.stringTable[intTable[" ".length()]] = PluginMessageEvent.decryptDes("", "");
        PluginMessageEvent.stringTable[intTable["  ".length()]] = PluginMessageEvent.decryptDes("", "");
        PluginMessageEvent.stringTable[intTable[4]] = PluginMessageEvent.decryptDes("", "");
        PluginMessageEvent.stringTable[intTable[5]] = PluginMessageEvent.decryptXor("", "");
        PluginMessageEvent.stringTable[intTable[3]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[6]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[7]] = PluginMessageEvent.decryptXor("", "");
        PluginMessageEvent.stringTable[intTable[8]] = PluginMessageEvent.decryptXor("", "");
        PluginMessageEvent.stringTable[intTable[9]] = PluginMessageEvent.decryptXor("", "");
        PluginMessageEvent.stringTable[intTable[10]] = PluginMessageEvent.decryptDes("", "");
        PluginMessageEvent.stringTable[intTable[11]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[12]] = PluginMessageEvent.decryptXor("", "");
        PluginMessageEvent.stringTable[intTable[13]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[14]] = PluginMessageEvent.decryptDes("", "");
        PluginMessageEvent.stringTable[intTable[15]] = PluginMessageEvent.decryptXor("", "");
        PluginMessageEvent.stringTable[intTable[16]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[17]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[18]] = PluginMessageEvent.decryptXor("", "");
        PluginMessageEvent.stringTable[intTable[19]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[20]] = PluginMessageEvent.decryptXor("", "");
        PluginMessageEvent.stringTable[intTable[21]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[22]] = PluginMessageEvent.decryptDes("", "");
        PluginMessageEvent.stringTable[intTable[23]] = PluginMessageEvent.decryptXor("", "");
        PluginMessageEvent.stringTable[intTable[24]] = PluginMessageEvent.decryptXor("", "");
        PluginMessageEvent.stringTable[intTable[25]] = PluginMessageEvent.decryptXor("", "");
        PluginMessageEvent.stringTable[intTable[26]] = PluginMessageEvent.decryptXor("", "");
        PluginMessageEvent.stringTable[intTable[27]] = PluginMessageEvent.decryptXor("", "");
        PluginMessageEvent.stringTable[intTable[28]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[29]] = PluginMessageEvent.decryptDes("", "");
        PluginMessageEvent.stringTable[intTable[30]] = PluginMessageEvent.decryptDes("", "");
        PluginMessageEvent.stringTable[intTable[31]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[32]] = PluginMessageEvent.decryptDes("", "");
        PluginMessageEvent.stringTable[intTable[33]] = PluginMessageEvent.decryptXor("", "");
        PluginMessageEvent.stringTable[intTable[34]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[35]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[36]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[37]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[38]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[39]] = PluginMessageEvent.decryptDes("", "");
        PluginMessageEvent.stringTable[intTable[40]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[41]] = PluginMessageEvent.decryptXor("", "");
        PluginMessageEvent.stringTable[intTable[42]] = PluginMessageEvent.decryptCipher("", "");
        PluginMessageEvent.stringTable[intTable[43]] = PluginMessageEvent.decryptDes("", "");
        PluginMessageEvent.stringTable[intTable[44]] = PluginMessageEvent.decryptXor("", "");
        PluginMessageEvent.stringTable[intTable[45]] = PluginMessageEvent.decryptXor("", "");
    }
    
    /**
     * Base64-decodes the input and decrypts it with DES, using the first eight bytes of the
     * password digest as key (intTable[8] is 8). Mode intTable[2] is 2, the value of
     * Cipher.DECRYPT_MODE. Any failure prints a trace and returns null.
     */
    private static String decryptDes(String encoded, final String password) {
        try {
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), PluginMessageEvent.intTable[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(PluginMessageEvent.intTable[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Base64-decodes the input as UTF-8, then XORs each char with the key char at the same
     * position modulo the key length.
     */
    private static String decryptXor(final String encoded, final String password) {
        final String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder decrypted = new StringBuilder();
        final char[] keyChars = password.toCharArray();
        // j and j2 both start at 0 and rise together, so with a three-char key the fourth char
        // (index 3) reuses key char 0.
        int j = PluginMessageEvent.intTable["".length()];
        final char[] charArray = decoded.toCharArray();
        final int length = charArray.length;
        int j2 = PluginMessageEvent.intTable["".length()];
        while (PluginMessageEvent.isLessThan(j2, length)) {
            final char c = charArray[j2];
            decrypted.append((char)(c ^ keyChars[j % keyChars.length]));
            ++j;
            ++j2;
        }
        return String.valueOf(decrypted);
    }
    
    /**
     * Like decryptDes, except that the whole digest is the key rather than its first eight bytes;
     * failures also print a trace and return null.
     */
    private static String decryptCipher(final String encoded, final String password) {
        try {
            final SecretKeySpec k = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher c = Cipher.getInstance("");
            c.init(PluginMessageEvent.intTable[2], k);
            return new String(c.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Must run before initStringTable, which takes both its size and its slot positions from this
     * table.
     */
    private static void initIntTable() {
        intTable = new int[47];
        intTable["".length()] = 0;
        intTable[" ".length()] = 1;
        intTable["  ".length()] = 2;
        intTable["   ".length()] = 5;
        intTable[4] = 3;
        intTable[5] = 4;
        intTable[6] = 6;
        intTable[7] = 7;
        intTable[8] = 8;
        intTable[9] = 9;
        intTable[10] = 10;
        intTable[11] = 11;
        intTable[12] = 12;
        intTable[13] = 13;
        intTable[14] = 14;
        intTable[15] = 15;
        intTable[16] = 16;
        intTable[17] = 17;
        intTable[18] = 18;
        intTable[19] = 19;
        intTable[20] = 20;
        intTable[21] = 21;
        intTable[22] = 22;
        intTable[23] = 23;
        intTable[24] = 24;
        intTable[25] = 25;
        intTable[26] = 26;
        intTable[27] = 27;
        intTable[28] = 28;
        intTable[29] = 29;
        intTable[30] = 30;
        intTable[31] = 31;
        intTable[32] = 32;
        intTable[33] = 33;
        intTable[34] = 34;
        intTable[35] = 35;
        intTable[36] = 36;
        intTable[37] = 37;
        intTable[38] = 38;
        intTable[39] = 39;
        intTable[40] = 40;
        intTable[41] = 41;
        intTable[42] = 42;
        intTable[43] = 43;
        intTable[44] = 44;
        intTable[45] = 45;
        intTable[46] = 46;
    }
    
    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }
    
    private static boolean isNonNull(final Object o) {
        return o != null;
    }
    
    private static boolean isNull(final Object o) {
        return o == null;
    }
    
    /**
     * Callers turn a boolean into 1 or 0 first, so isNonZero(1) is true and each check reads the
     * same as the boolean itself.
     */
    private static boolean isNonZero(final int n) {
        return n != 0;
    }
    
    private static boolean isZero(final int n) {
        return n == 0;
    }
}
