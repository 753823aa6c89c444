package com.lorririx.punish.bungee.managers;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.lorririx.punish.bungee.MainBungee;
import com.lorririx.punish.bungee.discord.DiscordManagerBungee;
import com.lorririx.punish.bungee.events.UnwarnBungeeEvent;
import com.lorririx.punish.bungee.events.WarnBungeeEvent;
import com.lorririx.punish.bungee.utils.ConfigManagerBungee;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.playerdata.Sql;
import com.lorririx.punish.common.utils.Formatter;
import com.lorririx.punish.common.utils.Utils;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.storm.punish.jda.api.JDA;
import org.storm.punish.jda.api.MessageBuilder;

public class PunishManagerBungee {
    private final MainBungee main;

    private final Sql storage;
    private final ConfigManagerBungee configManager;
    private final DiscordManagerBungee discordManager;

    private Map<String, PunishPlayer> punishes;
    private List<Warn> warnsList;

    private int lastPunishId = PunishManagerBungee.intConstants[0];
    private int lastWarnId = PunishManagerBungee.intConstants[0];

    private final boolean countExpiredPunishes;

    public void addWarn(final PunishPlayer punishPlayer, Warn warn) {
        if (isNull(warn)) return; // check performed if warn is null

        final String uuid = warn.getUuid();
        final String reason = warn.getReason();
        final String evidence = warn.getEvidence();
        final String serverKey = warn.getServerKey();
        final PunishType type = warn.getType();
        final long now = System.currentTimeMillis();

        // Filter and get the first active warn that matches the search criteria.
        final Warn existingWarn = warnsList.stream()
                .filter(w -> w.isActive() && w.getUuid().equals(uuid)
                        && w.getType().equals(type)
                        && w.getReason().equals(reason)
                        && w.getServerKey().equals(serverKey))
                .findFirst()
                .orElse(null);

        // Check if a warn was found that matches the search criteria
        if (isNull(existingWarn)) {
            // Not found - adds new warn
            punishPlayer.getWarns().add(warn);
            warnsList.add(warn);
            // The warn id counter advances only when a new warn is appended, never when an
            // existing warn is merged.
            lastWarnId += intConstants[1];
        } else {
            // Found - updates an existing warn
            warn = existingWarn; // for further use
            // Reason, type, server key and uuid already match because of the filter. Only the
            // time, count and evidence change, and the evidence from the newer warn replaces the
            // old one.
            existingWarn.setLastWarn(now);
            existingWarn.setNumber(existingWarn.getNumber() + intConstants[1]);
            existingWarn.setEvidence(evidence);
        }

        // Check if the player is not cached yet
        if (isZero(punishes.containsKey(uuid) ? 1 : 0)) {
            // A player not cached yet is sent to every server as a whole JSON object, which
            // already includes the new warn. Cached players only receive the single warn below.
            punishes.put(uuid, punishPlayer);

            // Converts the punish player into json and sends it to the spigots.
            final ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF(decodedStrings[intConstants[64]]);
            out.writeUTF(Utils.punishPlayerToJson(punishPlayer));
            // Sends data to all servers.
            for (ServerInfo server : main.getProxy().getServers().values()) {
                // The byte array is built once and the same payload goes to every registered
                // server, whether or not anyone is online there.
                server.sendData(decodedStrings[intConstants[65]], out.toByteArray());
            }
        } else {
            // Convert the warn to json and send it to spigots.
            final String json = Utils.warnToJson(warn);
            final ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF(decodedStrings[intConstants[66]]);
            out.writeUTF(json);
            // Send data to all servers.
            for (ServerInfo server : main.getProxy().getServers().values()) {
                server.sendData(decodedStrings[intConstants[67]], out.toByteArray());
            }
        }

        // Gets the warn information to run the next actions
        final int number = warn.getNumber();
        final int maxWarns = configManager.getMaxWarns();
        final int durationInSeconds = warn.getDurationInSeconds();
        final SimpleDateFormat dateFormatter = Utils.getDateFormatter();
        final long firstWarn = warn.getFirstWarn();
        final long lastWarn = warn.getLastWarn();
        // When the warn was merged, these fields come from the existing warn, so its id, author
        // and first-warn time are kept.
        final String name = warn.getName();
        final String serverName = warn.getServerName();
        final String author = warn.getAuthor();
        final String id = warn.getId();
        final String warnEvidence = warn.getEvidence();
        final String firstWarnText = dateFormatter.format(firstWarn);
        final String lastWarnText = dateFormatter.format(lastWarn);

        // Call a warn event.
        final WarnBungeeEvent event = new WarnBungeeEvent(warn);
        // The event fires before the threshold check, so listeners see the warn while it is still
        // active and its count includes this warn.
        main.getProxy().getPluginManager().callEvent(event);

        // Checks if the number of warns reaches the value of max warns to punish.
        if (isGreaterOrEqual(number, maxWarns)) {
            // Removing the warn at the threshold marks it inactive, so the next matching warn
            // starts a fresh entry instead of adding to this count. removeWarn also saves the
            // player and notifies the servers, so this branch does not save again.
            removeWarn(warn); // Remove the warn.

            // The punish id is the prefix string followed by the next number after lastPunishId.
            // lastPunishId itself is not advanced here.
            final String punishId = String.valueOf(decodedStrings[intConstants[68]] + (lastPunishId + intConstants[1]));
            // Ban, IP ban and mute get no expiry; other types expire after the warn's duration.
            final long duration = isZero(type.equals(PunishType.BAN) ? 1 : 0)
                    && isZero(type.equals(PunishType.BAN_IP) ? 1 : 0)
                    && !isNonZero(type.equals(PunishType.MUTE) ? 1 : 0)
                    ? now + TimeUnit.SECONDS.toMillis(durationInSeconds) : 0L;
            // For other types, a warn duration of 3600 seconds gives an expiry of now + 3,600,000
            // ms. The value 0 marks a punish that never expires.
            final Punish punish = new Punish(punishId, uuid, name, serverKey,
                    serverName, reason, author, warnEvidence, type, now, duration,
                    intConstants[1] != 0);

            addPunish(punishPlayer, punish);
        } else {
            // Create hover events and click events
            final HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    new ComponentBuilder(configManager.getMessage(decodedStrings[intConstants[69]])).create());
            final ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.OPEN_URL, warnEvidence);

            // Get the player and check if he is connected.
            final ProxiedPlayer player = main.getProxy().getPlayer(UUID.fromString(uuid));
            // getPlayer returns null for an offline player, who then gets no direct message but
            // still appears in the broadcast.
            if (isNotNull(player)) {
                // Get the server in which the player is.
                final String currentServerName = player.getServer().getInfo().getName();
                // Check if the warn's server key is the special key or
                // matches the server the player is currently on.
                if (!isZero(serverKey.equals(decodedStrings[intConstants[70]]) ? 1 : 0)
                        || isNonZero(currentServerName.equals(serverKey) ? 1 : 0)) {
                    // Send the warn message to the player
                    for (String line : configManager.getMessageList(decodedStrings[intConstants[71]]).stream()
                            .map(text -> ChatColor.translateAlternateColorCodes((char) intConstants[38], text)
                                    .replace(decodedStrings[intConstants[98]], serverName)
                                    .replace(decodedStrings[intConstants[99]], reason)
                                    .replace(decodedStrings[intConstants[100]], author)
                                    .replace(decodedStrings[intConstants[101]], id)
                                    .replace(decodedStrings[intConstants[102]], warnEvidence)
                                    .replace(decodedStrings[intConstants[103]], firstWarnText)
                                    .replace(decodedStrings[intConstants[104]], lastWarnText)
                                    .replace(decodedStrings[intConstants[105]], Formatter.format(number))
                                    .replace(decodedStrings[intConstants[106]], Formatter.format(maxWarns)))
                            .collect(Collectors.toList())) {
                        final TextComponent component = new TextComponent(TextComponent
                                .fromLegacyText(line));
                        // Only lines that show the evidence text get the hover and the click that
                        // opens the evidence link.
                        if (isNonZero(line.contains(warnEvidence) ? 1 : 0)) {
                            component.setHoverEvent(hoverEvent);
                            component.setClickEvent(clickEvent);
                        }
                        player.sendMessage(component);
                    }
                }
            }

            // Build the broadcast warn message.
            final List<String> messages = configManager.getMessageList(decodedStrings[intConstants[72]]).stream()
                    .map(text -> ChatColor.translateAlternateColorCodes((char) intConstants[38], text)
                            .replace(decodedStrings[intConstants[89]], serverName)
                            .replace(decodedStrings[intConstants[90]], reason)
                            .replace(decodedStrings[intConstants[91]], author)
                            .replace(decodedStrings[intConstants[92]], id)
                            .replace(decodedStrings[intConstants[93]], warnEvidence)
                            .replace(decodedStrings[intConstants[94]], firstWarnText)
                            .replace(decodedStrings[intConstants[95]], lastWarnText)
                            .replace(decodedStrings[intConstants[96]], Formatter.format(number))
                            .replace(decodedStrings[intConstants[97]], Formatter.format(maxWarns))
                            .replace(decodedStrings[intConstants[77]], name))
                    .collect(Collectors.toList());

            if (isNonZero(configManager.isBroadcastWarn() ? 1 : 0)) {
                for (ProxiedPlayer proxiedPlayer : main.getProxy().getPlayers()) {
                    for (String line : messages) {
                        final TextComponent component = new TextComponent(TextComponent.fromLegacyText(line));
                        if (isNonZero(line.contains(warnEvidence) ? 1 : 0)) {
                            component.setHoverEvent(hoverEvent);
                            component.setClickEvent(clickEvent);
                        }
                        proxiedPlayer.sendMessage(component);
                    }
                }
            }

            // Saves the player's punishments to storage.
            storage.savePunish(punishes.get(uuid), intConstants[0] != 0);
            // Get the discord bot and check if null.
            final JDA jda = discordManager.getBot();
            // Without a bot, the Discord step is skipped. Storage has already been saved, so only
            // the Discord message is lost.
            if (isNull(jda)) return;
            // Check if broadcasting warns on discord is enabled.
            if (isNonZero(configManager.isBroadcastDiscordWarn() ? 1 : 0)) {
                // queue sends the message asynchronously, so this method does not wait for
                // Discord.
                discordManager.getWarnsChannel().sendMessage(new MessageBuilder(discordManager
                        .createWarnEmbed(warn)).build()).queue();
            }
        }
    }

    public void removeWarn(Warn warn) {
        if (isNull(warn)) return;

        // The warn must be present in warnsList, because Optional.get throws
        // NoSuchElementException when no entry has this id.
        warnsList.stream()
                .filter(w -> w.getId().equals(warn.getId()))
                .findFirst()
                .get()
                .setActive(intConstants[0] != 0);
        // The passed warn may be a different instance from the listed one with the same id, so
        // both are deactivated.
        warn.setActive(intConstants[0] != 0);

        storage.savePunish(punishes.get(warn.getUuid()), intConstants[0] != 0);

        final ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF(decodedStrings[intConstants[73]]);
        // The payload is the uuid, a separator and the warn id, sent as one UTF string.
        out.writeUTF(String.valueOf(warn.getUuid() + decodedStrings[intConstants[74]] + warn.getId()));
        for (ServerInfo server : main.getProxy().getServers().values()) {
            server.sendData(decodedStrings[intConstants[75]], out.toByteArray());
        }

        final UnwarnBungeeEvent event = new UnwarnBungeeEvent(warn);
        main.getProxy().getPluginManager().callEvent(event);
    }

    /**
     * The constructor is private, so instances come only from inside this class.
     */
    private PunishManagerBungee(final MainBungee main,
                                final Sql storage,
                                final ConfigManagerBungee configManager,
                                final DiscordManagerBungee discordManager,
                                final boolean countExpiredPunishes) {
        this.main = main;
        this.storage = storage;
        this.configManager = configManager;
        this.discordManager = discordManager;
        this.countExpiredPunishes = countExpiredPunishes;
    }

    private static String[] decodedStrings;
    private static int[] intConstants;
}
