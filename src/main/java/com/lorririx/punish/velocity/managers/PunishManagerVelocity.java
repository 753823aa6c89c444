/*
 * Keeps the proxy's in-memory record of punishments and warnings, loaded once from Sql by
 * register, and applies each new, removed or edited entry to it. Each change updates the shared
 * map or lists, saves the player's record through storage and tells every backend server over the
 * plugin channel; adds and removals also fire a Velocity event, and several post to Discord when a
 * bot exists. addPunish and addWarn also kick or message affected online players and broadcast
 * config messages, and addWarn hands over to addPunish once a warning's count reaches the
 * configured maximum. Config keys, placeholders and message tags come from a static table built at
 * class load, and register must run before the other instance methods.
 */
package com.lorririx.punish.velocity.managers;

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
import com.lorririx.punish.velocity.MainVelocity;
import com.lorririx.punish.velocity.discord.DiscordManagerVelocity;
import com.lorririx.punish.velocity.events.PunishVelocityEvent;
import com.lorririx.punish.velocity.events.UnpunishVelocityEvent;
import com.lorririx.punish.velocity.events.UnwarnVelocityEvent;
import com.lorririx.punish.velocity.events.WarnVelocityEvent;
import com.lorririx.punish.velocity.utils.ConfigManagerVelocity;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.storm.punish.jda.api.JDA;
import org.storm.punish.jda.api.MessageBuilder;

public class PunishManagerVelocity {

    /**
     * Table of 153 text values filled once by initStrings; methods pick entries by index as config
     * keys, placeholder tokens, separators and plugin-message tags, so each index used must match
     * the slot initStrings fills.
     */
    private static String[] strings;

    static {
        // Runs when the class is initialized, before any constructor or static method, so the
        // table is ready when register first reads it.
        initStrings();
    }

    private final MainVelocity main;
    private final Sql storage;
    private final ConfigManagerVelocity configManager;
    private final DiscordManagerVelocity discordManager;
    /**
     * When true, the daily report counts every entry dated today; when false, it counts only
     * entries that are still active and not yet expired.
     */
    private final boolean countExpiredPunishes;

    /**
     * Keyed by the player's uuid string; punishments added by addPunish are the same objects held
     * in punishesList, while those loaded by register come from separate storage calls, which is
     * why the change methods update both the listed instance and the caller's object.
     */
    private Map<String, PunishPlayer> punishes;
    private List<Punish> punishesList;
    private List<Warn> warnsList;
    /**
     * Counters of ids handed out; addPunish and addWarn raise them by one per new entry, and
     * addWarn builds a new punishment id from lastPunishId + 1.
     */
    private int lastPunishId = 0;
    private int lastWarnId = 0;

    private PunishManagerVelocity(MainVelocity main, Sql storage, ConfigManagerVelocity configManager,
                                  DiscordManagerVelocity discordManager, boolean countExpiredPunishes) {
        this.main = main;
        this.storage = storage;
        this.configManager = configManager;
        this.discordManager = discordManager;
        this.countExpiredPunishes = countExpiredPunishes;
    }

    /**
     * Static factory for the private constructor; the returned manager holds null collections
     * until register is called.
     */
    public static PunishManagerVelocity of(MainVelocity main, Sql storage, ConfigManagerVelocity configManager,
                                           DiscordManagerVelocity discordManager, boolean countExpiredPunishes) {
        return new PunishManagerVelocity(main, storage, configManager, discordManager, countExpiredPunishes);
    }

    public PunishManagerVelocity register() {
        // Loads the map and both lists from storage; later changes work only on these in-memory
        // collections and write back one player at a time through savePunish.
        punishes = storage.getPunishes();
        punishesList = storage.getPunishesList();
        punishesList.sort(new PunishComparator());
        if (!punishesList.isEmpty()) {
            // The first entry after sorting with PunishComparator becomes the id counter, so the
            // comparator's order decides which id is taken; ids must parse as integers or parseInt
            // throws NumberFormatException. With no stored punishments the counter stays 0.
            lastPunishId = Integer.parseInt(punishesList.get(0).getId());
        }

        warnsList = storage.getWarnsList();
        warnsList.sort(new WarnComparator());
        if (!warnsList.isEmpty()) {
            lastWarnId = Integer.parseInt(warnsList.get(0).getId());
        }

        main.getProxy().getConsoleCommandSource().sendMessage(Component.text(strings[0] + punishes.size() + strings[1]));

        // The config value must be a Double or the cast throws ClassCastException; zero or a
        // negative value disables the periodic report entirely.
        double interval = (Double) configManager.getDados().get(strings[2]);
        if (interval > 0) {
            // First report one minute after registration, then every interval minutes with the
            // fraction dropped by the long cast, so 2.5 repeats every 2 minutes.
            main.getProxy().getScheduler().buildTask(main, this::sendPunishesMessage)
                    .delay(1L, TimeUnit.MINUTES).repeat((long) interval, TimeUnit.MINUTES).schedule();
        }
        return this;
    }

    // Broadcasts today's punishment statistics to every online player.
    private void sendPunishesMessage() {
        long now = System.currentTimeMillis();
        // Epoch-day number in UTC, since toDays divides epoch milliseconds by a whole day; an
        // entry counts as today when its own epoch day equals this one, so the day rolls over at
        // UTC midnight rather than local midnight.
        long nowDays = TimeUnit.MILLISECONDS.toDays(now);

        int punishBans;
        int punishMutes;
        int listBans;
        int listMutes;
        int warnedPlayers;
        int listWarns;
        if (!countExpiredPunishes) {
            // Counts players with at least one matching ban, while listBans counts the ban entries
            // themselves: one player banned twice today gives punishBans 1 and listBans 2.
            punishBans = (int) punishes.values().stream().filter(player -> player.getPunishes().stream()
                    .anyMatch(punish -> isActiveToday(punish, now, nowDays) && Utils.isBan(punish.getType()))).count();
            punishMutes = (int) punishes.values().stream().filter(player -> player.getPunishes().stream()
                    .anyMatch(punish -> isActiveToday(punish, now, nowDays) && Utils.isMute(punish.getType()))).count();
            listBans = (int) punishesList.stream()
                    .filter(punish -> isActiveToday(punish, now, nowDays) && Utils.isBan(punish.getType())).count();
            listMutes = (int) punishesList.stream()
                    .filter(punish -> isActiveToday(punish, now, nowDays) && Utils.isMute(punish.getType())).count();
            // Warnings are dated by their last warn time, so a warning first given days ago but
            // repeated today is counted.
            warnedPlayers = (int) punishes.values().stream().filter(player -> player.getWarns().stream()
                    .anyMatch(warn -> warn.isActive() && TimeUnit.MILLISECONDS.toDays(warn.getLastWarn()) == nowDays)).count();
            listWarns = (int) warnsList.stream()
                    .filter(warn -> warn.isActive() && TimeUnit.MILLISECONDS.toDays(warn.getLastWarn()) == nowDays).count();
        } else {
            // Same counts with the active flag and expiry ignored, so a ban given and lifted
            // earlier today still counts.
            punishBans = (int) punishes.values().stream().filter(player -> player.getPunishes().stream()
                    .anyMatch(punish -> isToday(punish, nowDays) && Utils.isBan(punish.getType()))).count();
            punishMutes = (int) punishes.values().stream().filter(player -> player.getPunishes().stream()
                    .anyMatch(punish -> isToday(punish, nowDays) && Utils.isMute(punish.getType()))).count();
            listBans = (int) punishesList.stream()
                    .filter(punish -> isToday(punish, nowDays) && Utils.isBan(punish.getType())).count();
            listMutes = (int) punishesList.stream()
                    .filter(punish -> isToday(punish, nowDays) && Utils.isMute(punish.getType())).count();
            warnedPlayers = (int) punishes.values().stream().filter(player -> player.getWarns().stream()
                    .anyMatch(warn -> TimeUnit.MILLISECONDS.toDays(warn.getLastWarn()) == nowDays)).count();
            listWarns = (int) warnsList.stream()
                    .filter(warn -> TimeUnit.MILLISECONDS.toDays(warn.getLastWarn()) == nowDays).count();
        }

        // Each placeholder gets its formatted count; the two sums add bans and mutes, once counted
        // by player and once by entry.
        List<String> messages = configManager.getMessageList(strings[3]).stream()
                .map(line -> line
                        .replace(strings[145], Formatter.format(punishBans))
                        .replace(strings[146], Formatter.format(punishMutes))
                        .replace(strings[147], Formatter.format(warnedPlayers))
                        .replace(strings[148], Formatter.format(listBans))
                        .replace(strings[149], Formatter.format(listMutes))
                        .replace(strings[150], Formatter.format(punishBans + punishMutes))
                        .replace(strings[151], Formatter.format(listBans + listMutes))
                        .replace(strings[152], Formatter.format(listWarns)))
                .collect(Collectors.toList());

        // Sent as plain text to every online player, without the hover or click events used by
        // sendLines.
        for (Player player : main.getProxy().getAllPlayers()) {
            for (String line : messages) {
                player.sendMessage(Component.text(line));
            }
        }
    }

    private static boolean isToday(Punish punish, long nowDays) {
        // Compares the UTC epoch day of the punishment's creation date with nowDays.
        return TimeUnit.MILLISECONDS.toDays(punish.getDate()) == nowDays;
    }

    private static boolean isActiveToday(Punish punish, long now, long nowDays) {
        // A non-positive expire means permanent; otherwise the end must lie after now, so an
        // active punishment dated today with expire = now - 1 is excluded.
        return punish.isActive() && isToday(punish, nowDays) && (punish.getExpire() <= 0L || punish.getExpire() > now);
    }

    /**
     * Does nothing for a null punishment. punishPlayer must be the record for the punished uuid;
     * it is stored under that uuid only when no entry exists, so an existing record is never
     * replaced here.
     */
    public void addPunish(PunishPlayer punishPlayer, Punish addedPunish) {
        if (addedPunish == null) {
            return;
        }
        punishPlayer.getPunishes().add(addedPunish);
        punishesList.add(addedPunish);
        // The counter is raised rather than read from the punishment's id, keeping it in step with
        // the id addWarn builds as lastPunishId + 1.
        lastPunishId++;
        String uuid = addedPunish.getUuid();

        if (!punishes.containsKey(uuid)) {
            punishes.put(uuid, punishPlayer);
            // A new player is sent whole here, and the punishment itself is sent further down, so
            // servers receive the two messages in that order.
            sendToServers(strings[4], Utils.punishPlayerToJson(punishPlayer));
        }

        PunishType type = addedPunish.getType();
        boolean isBan = Utils.isBan(type);
        boolean isMute = Utils.isMute(type);
        SimpleDateFormat formatter = Utils.getDateFormatter();
        long expire = addedPunish.getExpire();
        long now = System.currentTimeMillis();
        String serverKey = addedPunish.getServerKey();
        String serverName = addedPunish.getServerName();
        String reason = addedPunish.getReason();
        String author = addedPunish.getAuthor();
        String id = addedPunish.getId();
        String evidence = addedPunish.getEvidence();
        String created = formatter.format(addedPunish.getDate());
        // Permanent punishments (expire 0 or below) show a fixed text instead of a date; the same
        // test picks a fixed text over a remaining-time string in each placeholder set below.
        String finalExpire = expire <= 0L ? strings[6] : formatter.format(expire);
        HoverEvent<Component> hoverEvent = HoverEvent.showText(Component.text(configManager.getMessage(strings[7])));
        // Built from the evidence string; sendLines attaches it, with the hover, only to lines
        // that contain the evidence.
        ClickEvent clickEvent = ClickEvent.openUrl(evidence);

        // The uuid string must be valid or fromString throws IllegalArgumentException; an offline
        // player skips the kick and private message but still triggers the IP scan, broadcast,
        // sync and save.
        Player player = main.getProxy().getPlayer(UUID.fromString(uuid)).orElse(null);
        if (player != null) {
            // getCurrentServer() is unwrapped with get(), so an online player not yet connected to
            // a backend server makes this throw NoSuchElementException.
            String currentServer = player.getCurrentServer().get().getServerInfo().getName();
            // The punishment applies when its server key equals the fixed key in strings[8] or
            // matches the player's current server name.
            if (serverKey.equals(strings[8]) || currentServer.equals(serverKey)) {
                if (isBan) {
                    // The kick text key is a prefix plus one of two suffixes, one for BAN and
                    // BAN_IP and one for the other ban types; placeholders then receive server,
                    // reason, author, id, evidence, dates, remaining time and type name.
                    String line = configManager.getKick(strings[9] + (type.equals(PunishType.BAN) || type.equals(PunishType.BAN_IP) ? strings[10] : strings[11]))
                            .replace(strings[12], serverName).replace(strings[13], reason).replace(strings[14], author)
                            .replace(strings[15], id).replace(strings[16], evidence).replace(strings[17], created)
                            .replace(strings[18], finalExpire)
                            .replace(strings[19], expire > 0L ? Utils.getTime(expire - now) : strings[20])
                            .replace(strings[21], type.getName());
                    player.disconnect(Component.text(line));
                } else if (isMute) {
                    // Mutes are told by message instead of a kick; MUTE reads one message list and
                    // the other mute types another.
                    List<String> lines = configManager.getMessageList(strings[22] + (type.equals(PunishType.MUTE) ? strings[23] : strings[24])).stream()
                            .map(line -> line.replace(strings[135], serverName).replace(strings[136], reason)
                                    .replace(strings[137], author).replace(strings[138], id).replace(strings[139], evidence)
                                    .replace(strings[140], created).replace(strings[141], finalExpire)
                                    .replace(strings[142], expire > 0L ? Utils.getTime(expire - now) : strings[143])
                                    .replace(strings[144], type.getName()))
                            .collect(Collectors.toList());
                    sendLines(player, lines, evidence, hoverEvent, clickEvent);
                }
            }
        }

        // IP bans also disconnect every online player whose address string, after two regex
        // replacements, equals the stored IP, limited to the punishment's server unless its key
        // equals strings[130].
        if (type.equals(PunishType.BAN_IP) || type.equals(PunishType.TEMP_BAN_IP)) {
            List<Player> sameIp = main.getProxy().getAllPlayers().stream()
                    .filter(candidate -> (serverKey.equals(strings[130])
                            || candidate.getCurrentServer().get().getServerInfo().getName().equals(serverKey))
                            && candidate.getRemoteAddress().getAddress().toString()
                            .replaceAll(strings[131], strings[132]).replaceAll(strings[133], strings[134])
                            .equals(punishPlayer.getIp()))
                    .collect(Collectors.toList());
            for (Player candidate : sameIp) {
                String line = configManager.getKick(strings[25] + (type.equals(PunishType.BAN_IP) ? strings[26] : strings[27]))
                        .replace(strings[28], serverName).replace(strings[29], reason).replace(strings[30], author)
                        .replace(strings[31], id).replace(strings[32], evidence).replace(strings[33], created)
                        .replace(strings[34], finalExpire)
                        .replace(strings[35], expire > 0L ? Utils.getTime(expire - now) : strings[36])
                        .replace(strings[37], type.getName());
                candidate.disconnect(Component.text(line));
            }
        }

        // Picks the broadcast list by ban or mute and by fixed term versus temporary; the list is
        // built even when broadcasting turns out to be off.
        boolean fixedTerm = type.equals(PunishType.BAN) || type.equals(PunishType.BAN_IP) || type.equals(PunishType.MUTE);
        List<String> messages = configManager.getMessageList(strings[38] + (isBan ? strings[39] : strings[40]) + (fixedTerm ? strings[41] : strings[42])).stream()
                .map(line -> line.replace(strings[119], serverName).replace(strings[120], reason)
                        .replace(strings[121], author).replace(strings[122], id).replace(strings[123], evidence)
                        .replace(strings[124], created).replace(strings[125], finalExpire)
                        .replace(strings[126], expire > 0L ? Utils.getTime(expire - now) : strings[127])
                        .replace(strings[128], type.getName()).replace(strings[129], addedPunish.getName()))
                .collect(Collectors.toList());
        // && binds tighter than ||, so this reads (ban and ban broadcast on) or (mute and mute
        // broadcast on); a type that is neither broadcasts nothing.
        if (isBan && configManager.isBroadcastBan() || isMute && configManager.isBroadcastMute()) {
            for (Player online : main.getProxy().getAllPlayers()) {
                sendLines(online, messages, evidence, hoverEvent, clickEvent);
            }
        }

        // Sent after any kicks and broadcasts, and before the save and event.
        sendToServers(strings[43], Utils.punishToJson(addedPunish));

        // Reads the player back from the map, which the put above guarantees holds this uuid;
        // every call in this class passes false as the second argument.
        storage.savePunish(punishes.get(uuid), false);
        main.getProxy().getEventManager().fire(new PunishVelocityEvent(addedPunish));

        // Without a bot nothing more happens; otherwise the post is handed to JDA's queue(), which
        // sends it asynchronously.
        JDA bot = discordManager.getBot();
        if (bot == null) {
            return;
        }
        if (isBan && configManager.isBroadcastDiscordBan() || isMute && configManager.isBroadcastDiscordMute()) {
            discordManager.getPunishesChannel().sendMessage(new MessageBuilder(discordManager.createPunishEmbed(addedPunish)).build()).queue();
        }
    }

    /**
     * Deactivates rather than deletes: the entry stays in both collections with its active flag
     * cleared, so reports with countExpiredPunishes false stop counting it.
     */
    public void removePunish(Punish punish, String unpunisher) {
        if (punish == null) {
            return;
        }
        // The id must exist in punishesList or get() throws NoSuchElementException; both the
        // listed instance and the caller's object are cleared because they may be different
        // objects for one id.
        punishesList.stream().filter(listed -> listed.getId().equals(punish.getId())).findFirst().get().setActive(false);
        punish.setActive(false);
        storage.savePunish(punishes.get(punish.getUuid()), false);

        PunishType type = punish.getType();
        SimpleDateFormat formatter = Utils.getDateFormatter();
        long expire = punish.getExpire();
        String evidence = punish.getEvidence();
        String punishDate = formatter.format(punish.getDate());
        String punishExpire = expire <= 0L ? strings[45] : formatter.format(expire);
        HoverEvent<Component> hoverEvent = HoverEvent.showText(Component.text(configManager.getMessage(strings[46])));
        ClickEvent clickEvent = ClickEvent.openUrl(evidence);

        // The author placeholder receives the unpunisher, not the original author.
        List<String> messages = configManager.getMessageList(strings[47]).stream()
                .map(line -> line.replace(strings[110], punish.getServerName()).replace(strings[111], punish.getReason())
                        .replace(strings[112], unpunisher).replace(strings[113], punish.getId())
                        .replace(strings[114], evidence).replace(strings[115], punishDate)
                        .replace(strings[116], punishExpire).replace(strings[117], type.getName())
                        .replace(strings[118], punish.getName()))
                .collect(Collectors.toList());
        // The unban broadcast setting governs every punishment type, mutes included.
        if (configManager.isBroadcastUnban()) {
            for (Player online : main.getProxy().getAllPlayers()) {
                sendLines(online, messages, evidence, hoverEvent, clickEvent);
            }
        }

        // Servers receive only the uuid and id joined by a separator, not the whole punishment.
        sendToServers(strings[48], punish.getUuid() + strings[49] + punish.getId());
        main.getProxy().getEventManager().fire(new UnpunishVelocityEvent(punish));

        JDA bot = discordManager.getBot();
        if (bot == null) {
            return;
        }
        if (configManager.isBroadcastDiscordUnban()) {
            discordManager.getPunishesChannel().sendMessage(new MessageBuilder(discordManager.createUnbanEmbed(punish, unpunisher)).build()).queue();
        }
    }

    // All entries are taken to belong to one player: the first one's uuid is saved, sent and fired.
    public void removePunishByName(List<Punish> punishes, String unpunisher) {
        // An empty list returns before touching anything; every listed id must exist in
        // punishesList or get() throws.
        if (punishes.isEmpty()) {
            return;
        }
        for (Punish punish : punishes) {
            punishesList.stream().filter(listed -> listed.getId().equals(punish.getId())).findFirst().get().setActive(false);
            punish.setActive(false);
        }
        Punish punish = punishes.get(0);
        // this.punishes is needed because the parameter of the same name hides the field.
        storage.savePunish(this.punishes.get(punish.getUuid()), false);

        List<String> messages = configManager.getMessageList(strings[51]).stream()
                .map(line -> line.replace(strings[107], punish.getServerName()).replace(strings[108], unpunisher)
                        .replace(strings[109], punish.getName()))
                .collect(Collectors.toList());
        if (configManager.isBroadcastUnban()) {
            for (Player online : main.getProxy().getAllPlayers()) {
                for (String line : messages) {
                    online.sendMessage(Component.text(line));
                }
            }
        }

        // The ids go as a JSON array after the uuid, so one message carries every removed id;
        // unlike removePunish, nothing is posted to Discord.
        sendToServers(strings[52], punish.getUuid() + strings[53]
                + Utils.getGson().toJson(punishes.stream().map(Punish::getId).collect(Collectors.toList())));
        main.getProxy().getEventManager().fire(new UnpunishVelocityEvent(punish));
    }

    /**
     * Sets reason and expire on the listed instance and the caller's object, saves, and sends
     * uuid, id, reason and expire joined by separators; no event is fired and no message is shown.
     * A non-positive expire is treated elsewhere as permanent.
     */
    public void changePunishReason(Punish punish, String reason, long expire) {
        if (punish == null) {
            return;
        }
        Punish listed = punishesList.stream().filter(all -> all.getId().equals(punish.getId())).findFirst().get();
        listed.setReason(reason);
        listed.setExpire(expire);
        punish.setReason(reason);
        punish.setExpire(expire);
        storage.savePunish(punishes.get(punish.getUuid()), false);

        sendToServers(strings[55], punish.getUuid() + strings[56] + punish.getId() + strings[57] + reason + strings[58] + expire);
    }

    public void changePunishEvidence(Punish punish, String evidence) {
        if (punish == null) {
            return;
        }
        // Same pattern for evidence: the id must be in punishesList, both objects are updated,
        // then saved and sent as uuid, id and evidence.
        punishesList.stream().filter(all -> all.getId().equals(punish.getId())).findFirst().get().setEvidence(evidence);
        punish.setEvidence(evidence);
        storage.savePunish(punishes.get(punish.getUuid()), false);

        sendToServers(strings[60], punish.getUuid() + strings[61] + punish.getId() + strings[62] + evidence);
    }

    /**
     * A repeated warning, matching an active warning's uuid, type, reason and server key, raises
     * that warning's count instead of adding a new one; reaching getMaxWarns turns it into a
     * punishment of the warning's type.
     */
    public void addWarn(PunishPlayer punishPlayer, Warn warn) {
        if (warn == null) {
            return;
        }
        String uuid = warn.getUuid();
        String reason = warn.getReason();
        String evidence = warn.getEvidence();
        String serverKey = warn.getServerKey();
        PunishType type = warn.getType();
        long now = System.currentTimeMillis();

        // Only the first active match is used; inactive warnings never merge, so after a warning
        // escalates a repeat starts a new series.
        Warn existingWarn = warnsList.stream()
                .filter(listed -> listed.isActive() && listed.getUuid().equals(uuid) && listed.getType().equals(type)
                        && listed.getReason().equals(reason) && listed.getServerKey().equals(serverKey))
                .findFirst().orElse(null);
        if (existingWarn == null) {
            punishPlayer.getWarns().add(warn);
            warnsList.add(warn);
            // A new warning keeps the number it was created with; the counter rises even though
            // the warning's id is not built from it here.
            lastWarnId++;
        } else {
            // From here warn refers to the stored warning, so messages, event and threshold check
            // use its raised count and new last-warn time; the new evidence replaces the old one.
            warn = existingWarn;
            existingWarn.setLastWarn(now);
            existingWarn.setNumber(existingWarn.getNumber() + 1);
            existingWarn.setEvidence(evidence);
        }

        if (!punishes.containsKey(uuid)) {
            punishes.put(uuid, punishPlayer);
            sendToServers(strings[64], Utils.punishPlayerToJson(punishPlayer));
        } else {
            // Known players get just the warning; unknown ones are sent whole after being added to
            // the map.
            sendToServers(strings[66], Utils.warnToJson(warn));
        }

        int number = warn.getNumber();
        int maxWarns = configManager.getMaxWarns();
        SimpleDateFormat formatter = Utils.getDateFormatter();
        String name = warn.getName();
        String serverName = warn.getServerName();
        String author = warn.getAuthor();
        String id = warn.getId();
        String warnEvidence = warn.getEvidence();
        String firstWarn = formatter.format(warn.getFirstWarn());
        String lastWarn = formatter.format(warn.getLastWarn());

        // Fired before the threshold check, so it fires even when this warning escalates into a
        // punishment.
        main.getProxy().getEventManager().fire(new WarnVelocityEvent(warn));

        // Example: maxWarns 3 and an existing warning at 2; the repeat raises it to 3, so the
        // warning is deactivated and a punishment replaces the usual warn messages.
        if (number >= maxWarns) {
            removeWarn(warn);
            // Ban, IP ban and mute never expire; the other types last the warn's duration.
            long expire = type.equals(PunishType.BAN) || type.equals(PunishType.BAN_IP) || type.equals(PunishType.MUTE)
                    ? 0L : now + TimeUnit.SECONDS.toMillis(warn.getDurationInSeconds());
            // The id is the prefix plus lastPunishId + 1, and addPunish then raises the counter to
            // that number: a counter of 41 gives id suffix 42 and leaves the counter at 42.
            Punish punish = new Punish(strings[68] + (lastPunishId + 1), uuid, name, serverKey, serverName, reason,
                    author, warnEvidence, type, now, expire, true);
            addPunish(punishPlayer, punish);
            // Returns before the warn messages, broadcast, save and Discord post; addPunish makes
            // its own save and notices, and the player is already in the map so it is not sent
            // whole again.
            return;
        }

        HoverEvent<Component> hoverEvent = HoverEvent.showText(Component.text(configManager.getMessage(strings[69])));
        ClickEvent clickEvent = ClickEvent.openUrl(warnEvidence);

        Player player = main.getProxy().getPlayer(UUID.fromString(uuid)).orElse(null);
        if (player != null) {
            String currentServer = player.getCurrentServer().get().getServerInfo().getName();
            // Same server test as addPunish: the fixed key in strings[70] or the player's current
            // server.
            if (serverKey.equals(strings[70]) || currentServer.equals(serverKey)) {
                List<String> lines = configManager.getMessageList(strings[71]).stream()
                        .map(line -> line.replace(strings[98], serverName).replace(strings[99], reason)
                                .replace(strings[100], author).replace(strings[101], id).replace(strings[102], warnEvidence)
                                .replace(strings[103], firstWarn).replace(strings[104], lastWarn)
                                .replace(strings[105], Formatter.format(number)).replace(strings[106], Formatter.format(maxWarns)))
                        .collect(Collectors.toList());
                sendLines(player, lines, warnEvidence, hoverEvent, clickEvent);
            }
        }

        List<String> messages = configManager.getMessageList(strings[72]).stream()
                .map(line -> line.replace(strings[88], serverName).replace(strings[89], reason)
                        .replace(strings[90], author).replace(strings[91], id).replace(strings[92], warnEvidence)
                        .replace(strings[93], firstWarn).replace(strings[94], lastWarn)
                        .replace(strings[95], Formatter.format(number)).replace(strings[96], Formatter.format(maxWarns))
                        .replace(strings[97], name))
                .collect(Collectors.toList());
        if (configManager.isBroadcastWarn()) {
            for (Player online : main.getProxy().getAllPlayers()) {
                sendLines(online, messages, warnEvidence, hoverEvent, clickEvent);
            }
        }

        // Saved after the messages; the map lookup is non-null because the player was put above
        // when missing.
        storage.savePunish(punishes.get(uuid), false);

        JDA bot = discordManager.getBot();
        if (bot == null) {
            return;
        }
        if (configManager.isBroadcastDiscordWarn()) {
            discordManager.getWarnsChannel().sendMessage(new MessageBuilder(discordManager.createWarnEmbed(warn)).build()).queue();
        }
    }

    /**
     * Mirrors removePunish for warnings: clears the active flag on the listed and given warning,
     * saves, sends uuid and id, and fires UnwarnVelocityEvent, with no broadcast or Discord post.
     */
    public void removeWarn(Warn warn) {
        if (warn == null) {
            return;
        }
        // The id must be in warnsList or get() throws NoSuchElementException.
        warnsList.stream().filter(listed -> listed.getId().equals(warn.getId())).findFirst().get().setActive(false);
        warn.setActive(false);
        storage.savePunish(punishes.get(warn.getUuid()), false);

        sendToServers(strings[73], warn.getUuid() + strings[74] + warn.getId());
        main.getProxy().getEventManager().fire(new UnwarnVelocityEvent(warn));
    }

    // Sends one plugin message, a tag and a text, to every backend server on the plugin's channel.
    private void sendToServers(String tag, String text) {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        // writeUTF writes a two-byte length before each string, which limits tag and text to 65535
        // encoded bytes each.
        out.writeUTF(tag);
        out.writeUTF(text);
        for (RegisteredServer server : main.getProxy().getAllServers()) {
            // The same bytes go to each registered server; the boolean result of sendPluginMessage
            // is ignored.
            server.sendPluginMessage(main.getModernChannel(), out.toByteArray());
        }
    }

    // Lines that show the evidence get the hover text and open the evidence when clicked.
    private static void sendLines(Player player, List<String> lines, String evidence,
                                  HoverEvent<Component> hoverEvent, ClickEvent clickEvent) {
        for (String line : lines) {
            Component text = Component.text(line);
            // The match is a plain substring test, and the whole line, not only the evidence text,
            // carries the hover and click.
            player.sendMessage(line.contains(evidence) ? text.hoverEvent(hoverEvent).clickEvent(clickEvent) : text);
        }
    }

    /**
     * Returns the live map, not a copy, so changes by callers alter this manager's state.
     */
    public Map<String, PunishPlayer> getPunishes() {
        return punishes;
    }

    /**
     * Also the live list; changes by callers are seen by the report and by the id lookups in the
     * change methods.
     */
    public List<Punish> getPunishesList() {
        return punishesList;
    }

    public int getLastPunishId() {
        return lastPunishId;
    }

    public int getLastWarnId() {
        return lastWarnId;
    }

    /**
     * Fills each of the 153 slots through one of two decrypt helpers; a helper that fails leaves
     * null in its slot, and a null later passed to replace throws NullPointerException, while one
     * concatenated into a key becomes the text "null".
     */
    private static void initStrings() {
        strings = new String[153];
        strings[0] = decryptDes("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptCipher("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptDes("", "");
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
        strings[43] = decryptDes("", "");
        strings[44] = decryptDes("", "");
        strings[45] = decryptDes("", "");
        strings[46] = decryptDes("", "");
        strings[47] = decryptCipher("", "");
        strings[48] = decryptDes("", "");
        strings[49] = decryptDes("", "");
        strings[50] = decryptCipher("", "");
        strings[51] = decryptDes("", "");
        strings[52] = decryptDes("", "");
        strings[53] = decryptCipher("", "");
        strings[54] = decryptDes("", "");
        strings[55] = decryptCipher("", "");
        strings[56] = decryptDes("", "");
        strings[57] = decryptDes("", "");
        strings[58] = decryptDes("", "");
        strings[59] = decryptDes("", "");
        strings[60] = decryptDes("", "");
        strings[61] = decryptDes("", "");
        strings[62] = decryptDes("", "");
        strings[63] = decryptDes("", "");
        strings[64] = decryptCipher("", "");
        strings[65] = decryptDes("", "");
        strings[66] = decryptDes("", "");
        strings[67] = decryptDes("", "");
        strings[68] = decryptDes("", "");
        strings[69] = decryptCipher("", "");
        strings[70] = decryptDes("", "");
        strings[71] = decryptDes("", "");
        strings[72] = decryptCipher("", "");
        strings[73] = decryptDes("", "");
        strings[74] = decryptDes("", "");
        strings[75] = decryptCipher("", "");
        strings[76] = decryptDes("", "");
        strings[77] = decryptCipher("", "");
        strings[78] = decryptDes("", "");
        strings[79] = decryptDes("", "");
        strings[80] = decryptDes("", "");
        strings[81] = decryptDes("", "");
        strings[82] = decryptDes("", "");
        strings[83] = decryptDes("", "");
        strings[84] = decryptDes("", "");
        strings[85] = decryptDes("", "");
        strings[86] = decryptCipher("", "");
        strings[87] = decryptDes("", "");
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
        strings[145] = decryptDes("", "");
        strings[146] = decryptDes("", "");
        strings[147] = decryptDes("", "");
        strings[148] = decryptDes("", "");
        strings[149] = decryptDes("", "");
        strings[150] = decryptDes("", "");
        strings[151] = decryptDes("", "");
        strings[152] = decryptCipher("", "");
    }

    /**
     * Hashes the key's UTF-8 bytes with MessageDigest, keeps the first 8 bytes as the DES key,
     * Base64-decodes the data and decrypts it to UTF-8 text; "DES" alone uses the provider's
     * default mode and padding. Any exception is printed and turns into a null result.
     */
    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDes, except that the whole digest becomes the key and the key and
     * cipher algorithms are the ones named in this method; failures likewise print and return
     * null.
     */
    private static String decryptCipher(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
