/*
 * Applies punishments, unpunishments, edits and warns to in-memory records loaded from storage at
 * register. After each change it saves the affected player's record and, where the action calls
 * for it, kicks or messages the punished player if online here, broadcasts to everyone online,
 * fires a Bukkit event and posts to Discord when a bot exists. The map punishes keys each
 * PunishPlayer by uuid, while punishesList and warnsList hold the entries flat and are searched by
 * id, so every change is made in both places. Text keys, placeholders and separators come from the
 * static strings table.
 */
package com.lorririx.punish.spigot.managers;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.playerdata.Sql;
import com.lorririx.punish.common.utils.Formatter;
import com.lorririx.punish.common.utils.PunishComparator;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.common.utils.WarnComparator;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.discord.DiscordManagerSpigot;
import com.lorririx.punish.spigot.events.PunishSpigotEvent;
import com.lorririx.punish.spigot.events.UnpunishSpigotEvent;
import com.lorririx.punish.spigot.events.WarnSpigotEvent;
import com.lorririx.punish.spigot.listeners.PluginMessageEvent;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.storm.punish.jda.api.MessageBuilder;

/**
 * The Spigot side of PunishManagerBungee. Each action comes in two forms: the one with objects acts
 * on this server (no proxy), the one with plain values hands the action to the proxy as a plugin
 * message, which the proxy sends back to every server. The string table keeps the indices and the
 * decoder of PunishManagerBungee's table for the same places; entries from 154 on are the messages
 * to the proxy, each decoded as the proxy's PluginMessageEvent decodes its own. They go on the
 * channel that the plugin registers, the one PluginMessageEvent listens on.
 */
public class PunishManagerSpigot {
    /**
     * Filled once by initStrings from the static initializer, before any instance exists, and
     * shared by all instances; every config key, placeholder and separator below is read from it
     * by index.
     */
    private static String[] strings;

    private final MainSpigot main;
    private final Sql storage;
    private final ConfigManagerSpigot configManager;
    private final DiscordManagerSpigot discordManager;

    /**
     * Null until register runs; maps a player's uuid string to the record that storage saves.
     */
    private Map<String, PunishPlayer> punishes;
    /**
     * Sorted once at register; later punishments are appended at the end rather than sorted in.
     */
    private List<Punish> punishesList;
    /**
     * Same rule as punishesList; an active entry here can be counted up by addWarn.
     */
    private List<Warn> warnsList;
    private final Map<Player, List<Object>> editingEvidence = new HashMap<>();
    /**
     * Maps the uuid of a player expected to join to the uuid of the player to teleport them to;
     * filled through getPendingTeleport and consumed by onJoin.
     */
    private final Map<UUID, UUID> pendingTeleport = new HashMap<>();
    /**
     * Encoded proxy messages waiting for an online player to carry them; flushed by onJoin.
     */
    private final List<ByteArrayDataOutput> pending = new ArrayList<>();
    /**
     * The id of the first punishment after sorting at load, or 0 when there is none, plus one for
     * each addPunish since.
     */
    private int lastPunishId;
    /**
     * Same rule for warns, raised by each new warn that addWarn stores.
     */
    private int lastWarnId;

    static {
        initStrings();
    }

    public PunishManagerSpigot(MainSpigot main, Sql storage, ConfigManagerSpigot configManager, DiscordManagerSpigot discordManager) {
        this.main = main;
        this.storage = storage;
        this.configManager = configManager;
        this.discordManager = discordManager;
    }

    /**
     * Must run before any other method, since the map and lists stay null until here. Example: if
     * the sorted list starts with id "57", lastPunishId is 57; with no punishments it stays 0.
     * That first id must parse as an int, or NumberFormatException ends the setup.
     */
    public PunishManagerSpigot register() {
        this.punishes = this.storage.getPunishes();
        this.punishesList = this.storage.getPunishesList();
        // The newest punishment comes first and holds the last id
        this.punishesList.sort(new PunishComparator());
        if (!this.punishesList.isEmpty()) {
            this.lastPunishId = Integer.parseInt(this.punishesList.get(0).getId());
        }

        this.warnsList = this.storage.getWarnsList();
        this.warnsList.sort(new WarnComparator());
        if (!this.warnsList.isEmpty()) {
            this.lastWarnId = Integer.parseInt(this.warnsList.get(0).getId());
        }

        // The count printed is the number of players in the map, not the number of punishments.
        Bukkit.getConsoleSender().sendMessage(strings[0] + this.punishes.size() + strings[1]);
        return this;
    }

    // Sends what was queued while nobody was online through the player who joins, and takes them
    // to the player a staff member asked to be teleported to from another server.
    public void onJoin(Player player) {
        // Queued messages go out in the order they were queued, all carried by the joining player.
        for (ByteArrayDataOutput out : this.pending) {
            player.sendPluginMessage(this.main, PluginMessageEvent.getChannel(), out.toByteArray());
        }
        // Clearing after the loop means each queued message is sent once, so a second join has
        // nothing to repeat.
        this.pending.clear();

        // remove makes the teleport happen at most once; if the target is not online on this
        // server, the entry is dropped without teleporting.
        UUID targetId = this.pendingTeleport.remove(player.getUniqueId());
        Player target = targetId == null ? null : Bukkit.getPlayer(targetId);
        if (target != null) {
            player.teleport(target);
        }
    }

    // A plugin message needs an online player to be carried to the proxy; with nobody online it
    // waits in the pending queue.
    private void sendToProxy(String subChannel, String data) {
        // The payload is the sub-channel, then the data, each written with writeUTF as a two-byte
        // length plus modified UTF-8, so each part must stay under 65,536 encoded bytes.
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF(subChannel);
        out.writeUTF(data);
        Collection<? extends Player> players = Bukkit.getOnlinePlayers();
        if (players.isEmpty()) {
            this.pending.add(out);
            return;
        }
        // Any one online player's connection reaches the proxy, so the first one the iterator
        // returns is used.
        players.iterator().next().sendPluginMessage(this.main, PluginMessageEvent.getChannel(), out.toByteArray());
    }

    public void addPunish(String uuid, String name, String ip, String serverKey, String serverName, String reason, String author, String evidence, PunishType type, long expire) {
        // Twelve values go in a fixed order joined by strings[155]: uuid, name, ip, server key,
        // server name, reason, author, evidence, type name, creation time (now), expire, and true
        // for active. The receiver must read them in this order.
        String separator = strings[155];
        sendToProxy(strings[154], uuid + separator + name + separator + ip + separator + serverKey + separator + serverName + separator + reason + separator + author + separator + evidence + separator + type.name() + separator + System.currentTimeMillis() + separator + expire + separator + true);
    }

    public void addPunish(PunishPlayer punishPlayer, Punish punish) {
        // A null punishment is ignored with no state change.
        if (punish == null) {
            return;
        }
        // The entry goes into the player's record and the flat list; its id is not checked against
        // existing ones.
        punishPlayer.getPunishes().add(punish);
        this.punishesList.add(punish);
        // The counter rises once per added punishment, whatever id the punishment carries.
        this.lastPunishId++;
        String uuid = punish.getUuid();
        // putIfAbsent keeps an existing record, so punishPlayer must be the record already mapped
        // for this uuid; otherwise the save below writes the mapped record, not punishPlayer.
        this.punishes.putIfAbsent(uuid, punishPlayer);

        PunishType type = punish.getType();
        boolean isBan = Utils.isBan(type);
        boolean isMute = Utils.isMute(type);
        SimpleDateFormat formatter = Utils.getDateFormatter();
        long expire = punish.getExpire();
        long now = System.currentTimeMillis();
        String serverKey = punish.getServerKey();
        String serverName = punish.getServerName();
        String reason = punish.getReason();
        String author = punish.getAuthor();
        String id = punish.getId();
        String evidence = punish.getEvidence();
        String created = formatter.format(punish.getDate());
        // An expire of zero or less means no expiry and shows strings[6] in place of a date.
        String finalExpire = expire <= 0L ? strings[6] : formatter.format(expire);
        HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(this.configManager.getMessage(strings[7])).create());
        // The click opens the evidence text as a URL; sendWithEvidence attaches it only to lines
        // that show the evidence.
        ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.OPEN_URL, evidence);

        // The punished player is affected when the punishment is for every server or for this one
        Player player = Bukkit.getPlayer(UUID.fromString(uuid));
        // The punished player is affected only when online on this server and the punishment's
        // server key equals strings[8] or this server's key.
        if (player != null && (serverKey.equals(strings[8]) || serverKey.equals(this.main.getServerKey()))) {
            if (isBan) {
                // Permanent bans (BAN, BAN_IP) read the kick text under strings[9] + strings[10],
                // temporary ones under strings[9] + strings[11]. The remaining time is expire
                // minus now: with expire = now + 90000, Utils.getTime receives 90000 ms; with no
                // expiry, strings[20] is used instead.
                String line = this.configManager.getKick(strings[9] + (type.equals(PunishType.BAN) || type.equals(PunishType.BAN_IP) ? strings[10] : strings[11]))
                        .replace(strings[12], serverName)
                        .replace(strings[13], reason)
                        .replace(strings[14], author)
                        .replace(strings[15], id)
                        .replace(strings[16], evidence)
                        .replace(strings[17], created)
                        .replace(strings[18], finalExpire)
                        .replace(strings[19], expire > 0L ? Utils.getTime(expire - now) : strings[20])
                        .replace(strings[21], type.getName());
                player.kickPlayer(line);
            } else if (isMute) {
                // Mutes send each line of a message list, MUTE under strings[22] + strings[23] and
                // TEMP_MUTE under strings[22] + strings[24], with colour codes translated per
                // line.
                for (String line : this.configManager.getMessageList(strings[22] + (type.equals(PunishType.MUTE) ? strings[23] : strings[24]))) {
                    line = ChatColor.translateAlternateColorCodes('&', line)
                            .replace(strings[135], serverName)
                            .replace(strings[136], reason)
                            .replace(strings[137], author)
                            .replace(strings[138], id)
                            .replace(strings[139], evidence)
                            .replace(strings[140], created)
                            .replace(strings[141], finalExpire)
                            .replace(strings[142], expire > 0L ? Utils.getTime(expire - now) : strings[143])
                            .replace(strings[144], type.getName());
                    sendWithEvidence(player, line, evidence, hoverEvent, clickEvent);
                }
            }
        }

        // An IP ban also kicks every online player on the punished player's address
        if (type.equals(PunishType.BAN_IP) || type.equals(PunishType.TEMP_BAN_IP)) {
            // Each online address is turned to text and cleaned by two regex replacements before
            // it is compared with the IP stored on punishPlayer; the server key check matches the
            // one for the punished player.
            List<Player> sameAddress = Bukkit.getOnlinePlayers().stream()
                    .filter(online -> (serverKey.equals(strings[130]) || serverKey.equals(this.main.getServerKey()))
                            && online.getAddress().getAddress().toString().replaceAll(strings[131], strings[132]).replaceAll(strings[133], strings[134]).equals(punishPlayer.getIp()))
                    .collect(Collectors.toList());
            for (Player online : sameAddress) {
                // Everyone on that address is kicked with the IP ban text, permanent under
                // strings[26] or temporary under strings[27].
                String line = this.configManager.getKick(strings[25] + (type.equals(PunishType.BAN_IP) ? strings[26] : strings[27]))
                        .replace(strings[28], serverName)
                        .replace(strings[29], reason)
                        .replace(strings[30], author)
                        .replace(strings[31], id)
                        .replace(strings[32], evidence)
                        .replace(strings[33], created)
                        .replace(strings[34], finalExpire)
                        .replace(strings[35], expire > 0L ? Utils.getTime(expire - now) : strings[36])
                        .replace(strings[37], type.getName());
                online.kickPlayer(line);
            }
        }

        // MUTE counts as permanent here, along with the two permanent bans.
        boolean permanent = type.equals(PunishType.BAN) || type.equals(PunishType.BAN_IP) || type.equals(PunishType.MUTE);
        // The broadcast key has three parts: strings[38]; then strings[39] for bans or strings[40]
        // for mutes; then strings[41] if permanent or strings[42] if not. Example: TEMP_MUTE reads
        // strings[38] + strings[40] + strings[42].
        List<String> messages = this.configManager.getMessageList(strings[38] + (isBan ? strings[39] : strings[40]) + (permanent ? strings[41] : strings[42])).stream()
                .map(line -> ChatColor.translateAlternateColorCodes('&', line)
                        .replace(strings[119], serverName)
                        .replace(strings[120], reason)
                        .replace(strings[121], author)
                        .replace(strings[122], id)
                        .replace(strings[123], evidence)
                        .replace(strings[124], created)
                        .replace(strings[125], finalExpire)
                        .replace(strings[126], expire > 0L ? Utils.getTime(expire - now) : strings[127])
                        .replace(strings[128], type.getName())
                        .replace(strings[129], punish.getName()))
                .collect(Collectors.toList());
        // && binds tighter than ||, so bans broadcast only when ban broadcasts are on, and mutes
        // only when mute broadcasts are on.
        if (isBan && this.configManager.isBroadcastBan() || isMute && this.configManager.isBroadcastMute()) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                for (String line : messages) {
                    sendWithEvidence(online, line, evidence, hoverEvent, clickEvent);
                }
            }
        }

        // Storage is written after the kicks and broadcasts, and the event fires only after the
        // save call.
        this.storage.savePunish(this.punishes.get(uuid), false);
        this.main.getServer().getPluginManager().callEvent(new PunishSpigotEvent(punish));

        // Without a bot the Discord step is skipped; everything before it has already happened.
        if (this.discordManager.getBot() == null) {
            return;
        }
        if (isBan && this.configManager.isBroadcastDiscordBan() || isMute && this.configManager.isBroadcastDiscordMute()) {
            this.discordManager.getPunishesChannel().sendMessage(new MessageBuilder(this.discordManager.createPunishEmbed(punish)).build()).queue();
        }
    }

    // byServer: idOrServerKey is a server key and every active punishment there is lifted;
    // otherwise it is the id of the one punishment to lift.
    public void removePunish(String uuid, String idOrServerKey, String executor, boolean byServer) {
        // Four values are joined by strings[157]: uuid, idOrServerKey, executor, and byServer as
        // "true" or "false".
        String separator = strings[157];
        sendToProxy(strings[156], uuid + separator + idOrServerKey + separator + executor + separator + byServer);
    }

    public void removePunish(Punish punish, String unpunisher) {
        if (punish == null) {
            return;
        }
        // The flat list must hold a punishment with this id, or get throws NoSuchElementException
        // before anything changes. Both that entry and the given object are set inactive, since
        // they need not be the same instance.
        this.punishesList.stream().filter(listed -> listed.getId().equals(punish.getId())).findFirst().get().setActive(false);
        punish.setActive(false);
        // The record is saved by the punishment's uuid, before the broadcast.
        this.storage.savePunish(this.punishes.get(punish.getUuid()), false);

        SimpleDateFormat formatter = Utils.getDateFormatter();
        long expire = punish.getExpire();
        String evidence = punish.getEvidence();
        String created = formatter.format(punish.getDate());
        // No expiry shows strings[45]; this message has no remaining-time placeholder, and the
        // unpunisher fills the author placeholder.
        String finalExpire = expire <= 0L ? strings[45] : formatter.format(expire);
        HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(this.configManager.getMessage(strings[46])).create());
        ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.OPEN_URL, evidence);

        List<String> messages = this.configManager.getMessageList(strings[47]).stream()
                .map(line -> ChatColor.translateAlternateColorCodes('&', line)
                        .replace(strings[110], punish.getServerName())
                        .replace(strings[111], punish.getReason())
                        .replace(strings[112], unpunisher)
                        .replace(strings[113], punish.getId())
                        .replace(strings[114], evidence)
                        .replace(strings[115], created)
                        .replace(strings[116], finalExpire)
                        .replace(strings[117], punish.getType().getName())
                        .replace(strings[118], punish.getName()))
                .collect(Collectors.toList());
        // The unban broadcast flag gates every lifted punishment, mutes included.
        if (this.configManager.isBroadcastUnban()) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                for (String line : messages) {
                    sendWithEvidence(online, line, evidence, hoverEvent, clickEvent);
                }
            }
        }

        this.main.getServer().getPluginManager().callEvent(new UnpunishSpigotEvent(punish));

        if (this.discordManager.getBot() == null) {
            return;
        }
        if (this.configManager.isBroadcastDiscordUnban()) {
            // Discord gets the unban embed under the unban flag, whatever the punishment's type.
            this.discordManager.getPunishesChannel().sendMessage(new MessageBuilder(this.discordManager.createUnbanEmbed(punish, unpunisher)).build()).queue();
        }
    }

    // All the punishments belong to one player, whose first one names them in the broadcast
    public void removePunishByName(List<Punish> punishes, String unpunisher) {
        // An empty list changes nothing and fires no event.
        if (punishes.isEmpty()) {
            return;
        }
        for (Punish punish : punishes) {
            // Each punishment must be in the flat list, as in removePunish.
            this.punishesList.stream().filter(listed -> listed.getId().equals(punish.getId())).findFirst().get().setActive(false);
            punish.setActive(false);
        }
        Punish punish = punishes.get(0);
        // Only the first punishment's uuid is saved, so all entries must belong to that player for
        // their changes to be written.
        this.storage.savePunish(this.punishes.get(punish.getUuid()), false);

        // The message fills only the server, unpunisher and name, all from the first punishment,
        // and is sent as plain text without hover or click.
        List<String> messages = this.configManager.getMessageList(strings[51]).stream()
                .map(line -> ChatColor.translateAlternateColorCodes('&', line)
                        .replace(strings[107], punish.getServerName())
                        .replace(strings[108], unpunisher)
                        .replace(strings[109], punish.getName()))
                .collect(Collectors.toList());
        if (this.configManager.isBroadcastUnban()) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                for (String line : messages) {
                    online.sendMessage(line);
                }
            }
        }

        // One event is fired, for the first punishment only, and nothing goes to Discord.
        this.main.getServer().getPluginManager().callEvent(new UnpunishSpigotEvent(punish));
    }

    // An expired punishment found on this server is set inactive everywhere by the proxy
    public void disablePunish(String id) {
        // The data is the id alone, with no separator.
        sendToProxy(strings[158], id);
    }

    public void changePunishReason(String uuid, String id, String reason, long expire) {
        String separator = strings[160];
        // Four values are joined by strings[160]: uuid, id, new reason and new expire.
        sendToProxy(strings[159], uuid + separator + id + separator + reason + separator + expire);
    }

    public void changePunishReason(Punish punish, String reason, long expire) {
        if (punish == null) {
            return;
        }
        // Same lookup rule as removePunish; reason and expire change on both the listed entry and
        // the given object, with no message or event.
        Punish listed = this.punishesList.stream().filter(other -> other.getId().equals(punish.getId())).findFirst().get();
        listed.setReason(reason);
        listed.setExpire(expire);
        punish.setReason(reason);
        punish.setExpire(expire);
        this.storage.savePunish(this.punishes.get(punish.getUuid()), false);
    }

    public void changePunishEvidence(String uuid, String id, String evidence) {
        // Three values are joined by strings[162]: uuid, id and new evidence.
        String separator = strings[162];
        sendToProxy(strings[161], uuid + separator + id + separator + evidence);
    }

    public void changePunishEvidence(Punish punish, String evidence) {
        if (punish == null) {
            return;
        }
        // Only the evidence changes, on both copies, and then the record is saved.
        this.punishesList.stream().filter(listed -> listed.getId().equals(punish.getId())).findFirst().get().setEvidence(evidence);
        punish.setEvidence(evidence);
        this.storage.savePunish(this.punishes.get(punish.getUuid()), false);
    }

    public void addWarn(String uuid, String name, String ip, String serverKey, String serverName, String reason, String author, String evidence, PunishType type, int durationInSeconds) {
        String separator = strings[164];
        long now = System.currentTimeMillis();
        // Fourteen values are joined by strings[164]: uuid, name, ip, server key, server name,
        // reason, author, evidence, type name, first and last warn (both now), count 1, duration
        // in seconds, and true for active.
        sendToProxy(strings[163], uuid + separator + name + separator + ip + separator + serverKey + separator + serverName + separator + reason + separator + author + separator + evidence + separator + type.name() + separator + now + separator + now + separator + 1 + separator + durationInSeconds + separator + true);
    }

    // A warn like an active one (same type, reason and server) adds to its count; at the maximum of
    // warns it is lifted and turns into a punishment.
    public void addWarn(PunishPlayer punishPlayer, Warn warn) {
        if (warn == null) {
            return;
        }
        String uuid = warn.getUuid();
        String reason = warn.getReason();
        String serverKey = warn.getServerKey();
        PunishType type = warn.getType();
        long now = System.currentTimeMillis();

        // A match is the first active warn in list order with the same uuid, type, reason and
        // server key. Example: a second warn for the same reason on the same server counts up the
        // first one instead of adding an entry.
        Warn existing = this.warnsList.stream()
                .filter(listed -> listed.isActive() && listed.getUuid().equals(uuid) && listed.getType().equals(type)
                        && listed.getReason().equals(reason) && listed.getServerKey().equals(serverKey))
                .findFirst()
                .orElse(null);
        if (existing == null) {
            // A new warn is added to the player's record and the flat list, and it raises
            // lastWarnId.
            punishPlayer.getWarns().add(warn);
            this.warnsList.add(warn);
            this.lastWarnId++;
        } else {
            // A repeated warn updates the stored one: last-warn time set to now, count plus one,
            // evidence replaced.
            existing.setLastWarn(now);
            existing.setNumber(existing.getNumber() + 1);
            existing.setEvidence(warn.getEvidence());
            // From here on, warn is the stored one, so its id, first-warn time, count and duration
            // are used below.
            warn = existing;
        }
        // Same rule as in addPunish: the mapped record must be punishPlayer for the save to hold
        // the new warn.
        this.punishes.putIfAbsent(uuid, punishPlayer);

        int number = warn.getNumber();
        int maxWarns = this.configManager.getMaxWarns();
        SimpleDateFormat formatter = Utils.getDateFormatter();
        String name = warn.getName();
        String serverName = warn.getServerName();
        String author = warn.getAuthor();
        String id = warn.getId();
        String evidence = warn.getEvidence();
        String firstWarn = formatter.format(warn.getFirstWarn());
        String lastWarn = formatter.format(warn.getLastWarn());

        // The event fires before the limit check, so listeners also see the warn that turns into a
        // punishment.
        this.main.getServer().getPluginManager().callEvent(new WarnSpigotEvent(warn));

        // At or above the limit the warn converts. Example: with max-warns 3, a warn whose count
        // goes from 2 to 3 is lifted and becomes a punishment; a limit of zero or less converts
        // every warn.
        if (number >= maxWarns) {
            removeWarn(warn);
            // Ban, IP ban and mute never expire; the others last for the warn's duration
            boolean permanent = type.equals(PunishType.BAN) || type.equals(PunishType.BAN_IP) || type.equals(PunishType.MUTE);
            // The new id is strings[68] followed by lastPunishId + 1, and addPunish then raises
            // lastPunishId to that number; for example, lastPunishId 41 gives the suffix 42. A
            // temporary type lasts the warn's duration, so 600 seconds gives expire = now + 600000
            // ms.
            addPunish(punishPlayer, new Punish(strings[68] + (this.lastPunishId + 1), uuid, name, serverKey, serverName, reason, author, evidence, type, now,
                    permanent ? 0L : now + TimeUnit.SECONDS.toMillis(warn.getDurationInSeconds()), true));
            // Returning skips the warn messages, the save below and the warn embed; removeWarn and
            // addPunish have already saved and announced.
            return;
        }

        HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(this.configManager.getMessage(strings[69])).create());
        ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.OPEN_URL, evidence);

        Player player = Bukkit.getPlayer(UUID.fromString(uuid));
        // The warned player sees the list under strings[71] when online here and the server key
        // equals strings[70] or this server's key.
        if (player != null && (serverKey.equals(strings[70]) || serverKey.equals(this.main.getServerKey()))) {
            for (String line : this.configManager.getMessageList(strings[71])) {
                line = ChatColor.translateAlternateColorCodes('&', line)
                        .replace(strings[98], serverName)
                        .replace(strings[99], reason)
                        .replace(strings[100], author)
                        .replace(strings[101], id)
                        .replace(strings[102], evidence)
                        .replace(strings[103], firstWarn)
                        .replace(strings[104], lastWarn)
                        .replace(strings[105], Formatter.format(number))
                        .replace(strings[106], Formatter.format(maxWarns));
                sendWithEvidence(player, line, evidence, hoverEvent, clickEvent);
            }
        }

        // The broadcast list is built for every warn but sent only when warn broadcasts are on;
        // count and limit are formatted with Formatter.
        List<String> messages = this.configManager.getMessageList(strings[72]).stream()
                .map(line -> ChatColor.translateAlternateColorCodes('&', line)
                        .replace(strings[88], serverName)
                        .replace(strings[89], reason)
                        .replace(strings[90], author)
                        .replace(strings[91], id)
                        .replace(strings[92], evidence)
                        .replace(strings[93], firstWarn)
                        .replace(strings[94], lastWarn)
                        .replace(strings[95], Formatter.format(number))
                        .replace(strings[96], Formatter.format(maxWarns))
                        .replace(strings[97], name))
                .collect(Collectors.toList());
        if (this.configManager.isBroadcastWarn()) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                for (String line : messages) {
                    sendWithEvidence(online, line, evidence, hoverEvent, clickEvent);
                }
            }
        }

        // The record is saved after the messages.
        this.storage.savePunish(this.punishes.get(uuid), false);

        if (this.discordManager.getBot() == null) {
            return;
        }
        if (this.configManager.isBroadcastDiscordWarn()) {
            this.discordManager.getWarnsChannel().sendMessage(new MessageBuilder(this.discordManager.createWarnEmbed(warn)).build()).queue();
        }
    }

    public void removeWarn(String uuid, String id) {
        // The uuid and warn id are joined by strings[166].
        sendToProxy(strings[165], uuid + strings[166] + id);
    }

    public void removeWarn(Warn warn) {
        if (warn == null) {
            return;
        }
        // The warn must be in the flat list or get throws; both copies are set inactive and the
        // record saved, with no message or event.
        this.warnsList.stream().filter(listed -> listed.getId().equals(warn.getId())).findFirst().get().setActive(false);
        warn.setActive(false);
        this.storage.savePunish(this.punishes.get(warn.getUuid()), false);
    }

    // Lines that show the evidence open it when clicked
    private static void sendWithEvidence(Player player, String line, String evidence, HoverEvent hoverEvent, ClickEvent clickEvent) {
        // fromLegacyText turns section-sign colour codes into components; when the line contains
        // the evidence text, hover and click apply to the whole line.
        TextComponent text = new TextComponent(TextComponent.fromLegacyText(line));
        if (line.contains(evidence)) {
            text.setHoverEvent(hoverEvent);
            text.setClickEvent(clickEvent);
        }
        player.spigot().sendMessage(text);
    }

    /**
     * These getters return the live fields, so callers that change them change this manager's
     * state.
     */
    public Map<String, PunishPlayer> getPunishes() {
        return punishes;
    }

    public List<Punish> getPunishesList() {
        return punishesList;
    }

    public int getLastPunishId() {
        return lastPunishId;
    }

    public int getLastWarnId() {
        return lastWarnId;
    }

    public Map<Player, List<Object>> getEditingEvidence() {
        return editingEvidence;
    }

    public Map<UUID, UUID> getPendingTeleport() {
        return pendingTeleport;
    }

    public List<ByteArrayDataOutput> getPending() {
        return pending;
    }

    private static void initStrings() {
        // The array is sized 167; each assigned entry is decrypted by one of the two routines
        // below, and any index not assigned stays null.
        strings = new String[167];
        strings[0] = decryptDes("", "");
        strings[1] = decryptDes("", "");
        strings[6] = decryptCipher("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptCipher("", "");
        strings[10] = decryptDes("", "");
        strings[11] = decryptCipher("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decryptDes("", "");
        strings[14] = decryptDes("", "");
        strings[15] = decryptDes("", "");
        strings[16] = decryptDes("", "");
        strings[17] = decryptDes("", "");
        strings[18] = decryptDes("", "");
        strings[19] = decryptDes("", "");
        strings[20] = decryptCipher("", "");
        strings[21] = decryptDes("", "");
        strings[22] = decryptDes("", "");
        strings[23] = decryptDes("", "");
        strings[24] = decryptDes("", "");
        strings[25] = decryptCipher("", "");
        strings[26] = decryptDes("", "");
        strings[27] = decryptDes("", "");
        strings[28] = decryptCipher("", "");
        strings[29] = decryptDes("", "");
        strings[30] = decryptDes("", "");
        strings[31] = decryptCipher("", "");
        strings[32] = decryptDes("", "");
        strings[33] = decryptCipher("", "");
        strings[34] = decryptDes("", "");
        strings[35] = decryptDes("", "");
        strings[36] = decryptDes("", "");
        strings[37] = decryptDes("", "");
        strings[38] = decryptDes("", "");
        strings[39] = decryptDes("", "");
        strings[40] = decryptDes("", "");
        strings[41] = decryptDes("", "");
        strings[42] = decryptCipher("", "");
        strings[45] = decryptDes("", "");
        strings[46] = decryptDes("", "");
        strings[47] = decryptCipher("", "");
        strings[51] = decryptDes("", "");
        strings[68] = decryptDes("", "");
        strings[69] = decryptCipher("", "");
        strings[70] = decryptDes("", "");
        strings[71] = decryptDes("", "");
        strings[72] = decryptCipher("", "");
        strings[88] = decryptDes("", "");
        strings[89] = decryptDes("", "");
        strings[90] = decryptDes("", "");
        strings[91] = decryptCipher("", "");
        strings[92] = decryptDes("", "");
        strings[93] = decryptDes("", "");
        strings[94] = decryptCipher("", "");
        strings[95] = decryptDes("", "");
        strings[96] = decryptDes("", "");
        strings[97] = decryptCipher("", "");
        strings[98] = decryptDes("", "");
        strings[99] = decryptCipher("", "");
        strings[100] = decryptDes("", "");
        strings[101] = decryptDes("", "");
        strings[102] = decryptDes("", "");
        strings[103] = decryptDes("", "");
        strings[104] = decryptDes("", "");
        strings[105] = decryptDes("", "");
        strings[106] = decryptDes("", "");
        strings[107] = decryptDes("", "");
        strings[108] = decryptCipher("", "");
        strings[109] = decryptDes("", "");
        strings[110] = decryptDes("", "");
        strings[111] = decryptDes("", "");
        strings[112] = decryptDes("", "");
        strings[113] = decryptCipher("", "");
        strings[114] = decryptDes("", "");
        strings[115] = decryptDes("", "");
        strings[116] = decryptCipher("", "");
        strings[117] = decryptDes("", "");
        strings[118] = decryptDes("", "");
        strings[119] = decryptCipher("", "");
        strings[120] = decryptDes("", "");
        strings[121] = decryptCipher("", "");
        strings[122] = decryptDes("", "");
        strings[123] = decryptDes("", "");
        strings[124] = decryptDes("", "");
        strings[125] = decryptDes("", "");
        strings[126] = decryptDes("", "");
        strings[127] = decryptDes("", "");
        strings[128] = decryptDes("", "");
        strings[129] = decryptDes("", "");
        strings[130] = decryptCipher("", "");
        strings[131] = decryptDes("", "");
        strings[132] = decryptDes("", "");
        strings[133] = decryptDes("", "");
        strings[134] = decryptDes("", "");
        strings[135] = decryptCipher("", "");
        strings[136] = decryptDes("", "");
        strings[137] = decryptDes("", "");
        strings[138] = decryptCipher("", "");
        strings[139] = decryptDes("", "");
        strings[140] = decryptDes("", "");
        strings[141] = decryptCipher("", "");
        strings[142] = decryptDes("", "");
        strings[143] = decryptCipher("", "");
        strings[144] = decryptDes("", "");
        strings[154] = decryptCipher("", "");
        strings[155] = decryptDes("", "");
        strings[156] = decryptDes("", "");
        strings[157] = decryptDes("", "");
        strings[158] = decryptDes("", "");
        strings[159] = decryptDes("", "");
        strings[160] = decryptDes("", "");
        strings[161] = decryptCipher("", "");
        strings[162] = decryptDes("", "");
        strings[163] = decryptCipher("", "");
        strings[164] = decryptCipher("", "");
        strings[165] = decryptDes("", "");
        strings[166] = decryptDes("", "");
    }

    private static String decryptDes(final String encoded, final String password) {
        try {
            // Base64-decodes encoded, decrypts it with a DES key made from the first 8 bytes of a
            // digest of the password's UTF-8 bytes, and reads the result as UTF-8.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptCipher(final String encoded, final String password) {
        try {
            // Same steps as decryptDes, except that the whole digest is the key and the algorithm
            // names are those written in the calls.
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
