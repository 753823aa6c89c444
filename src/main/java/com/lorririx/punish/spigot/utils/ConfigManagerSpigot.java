/*
 * Holds the Spigot plugin's settings, read from the YAML configuration that ConfigMainSpigot
 * supplies, and hands them to the rest of the plugin through getters. register() fills all fields
 * except configMain from fixed paths, so it must run before any getter; until then messages,
 * kicks, unavailableNicks and the sounds are null. Single messages and kick texts are coloured on
 * each lookup, while message lists, the dados map and the sounds are returned as stored.
 */
package com.lorririx.punish.spigot.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManagerSpigot {
    private final ConfigMainSpigot configMain;
    /**
     * Holds the direct children of the "dados" section under their own names; getDados returns
     * this same map, so callers see later reloads.
     */
    private final Map<String, Object> dados = new HashMap<>();
    private ConfigurationSection messages;
    private ConfigurationSection kicks;
    private List<String> unavailableNicks;
    private boolean bungeeCord;
    private boolean reportsEnabled;
    private boolean discordEnabled;
    private boolean broadcastBan;
    private boolean broadcastMute;
    private boolean broadcastUnban;
    private boolean broadcastWarn;
    private boolean broadcastDiscordBan;
    private boolean broadcastDiscordMute;
    private boolean broadcastDiscordUnban;
    private boolean broadcastDiscordWarn;
    private boolean broadcastDiscordReport;
    private int maxWarns;
    /**
     * Each sound is null when its path is empty or missing, and also before register(), so callers
     * must check before playing it.
     */
    private Sound SOUND_LEVELUP;
    public Sound SOUND_BAN;
    public Sound SOUND_MUTE;
    public Sound SOUND_UNBAN;
    public Sound SOUND_WARN;

    public ConfigManagerSpigot(ConfigMainSpigot configMain) {
        this.configMain = configMain;
    }

    // Reads the configuration anew; called at the start and on every reload
    public ConfigManagerSpigot register() {
        YamlConfiguration config = configMain.getConfig();
        bungeeCord = config.getBoolean("bungeecord");
        reportsEnabled = config.getBoolean("reports-enabled");
        discordEnabled = config.getBoolean("discord-enabled");
        broadcastBan = config.getBoolean("broadcast.ban");
        broadcastMute = config.getBoolean("broadcast.mute");
        broadcastUnban = config.getBoolean("broadcast.unban");
        broadcastWarn = config.getBoolean("broadcast.warn");
        broadcastDiscordBan = config.getBoolean("broadcast-discord.ban");
        broadcastDiscordMute = config.getBoolean("broadcast-discord.mute");
        broadcastDiscordUnban = config.getBoolean("broadcast-discord.unban");
        broadcastDiscordWarn = config.getBoolean("broadcast-discord.warn");
        broadcastDiscordReport = config.getBoolean("broadcast-discord.report");
        // Bukkit's getInt gives 0 when "max-warns" is absent.
        maxWarns = config.getInt("max-warns");
        // A missing list comes back empty, so isNickUnavailable then matches no nick.
        unavailableNicks = config.getStringList("unavailable-nicks");
        // The "messages" and "kick" sections must exist: getConfigurationSection gives null
        // otherwise, and getMessage and getKick would then throw.
        messages = config.getConfigurationSection("messages");
        kicks = config.getConfigurationSection("kick");
        // Cleared first so that keys removed from the file vanish on reload instead of keeping
        // their old values.
        dados.clear();
        ConfigurationSection section = config.getConfigurationSection("dados");
        // getKeys(false) yields only top-level keys, so a nested block is stored as a
        // ConfigurationSection value, not flattened; a missing "dados" section makes this line
        // throw.
        for (String key : section.getKeys(false)) {
            dados.put(key, section.get(key));
        }
        // The sounds are read last, so if one name is invalid, valueOf throws after every earlier
        // field has already been updated.
        SOUND_LEVELUP = getSound(config, "sounds.levelup");
        SOUND_BAN = getSound(config, "sounds.ban");
        SOUND_MUTE = getSound(config, "sounds.mute");
        SOUND_UNBAN = getSound(config, "sounds.unban");
        SOUND_WARN = getSound(config, "sounds.warn");
        return this;
    }

    // An empty or missing name plays no sound
    private static Sound getSound(YamlConfiguration config, String path) {
        String name = config.getString(path);
        // The name must match a constant of the running server's Sound enum exactly, including
        // case, or valueOf throws IllegalArgumentException.
        return name == null || name.isEmpty() ? null : Sound.valueOf(name);
    }

    public String getMessage(String key) {
        return translate(messages.getString(key));
    }

    public List<String> getMessageList(String key) {
        // Lines come back uncoloured, and as an empty list when the key is missing.
        return messages.getStringList(key);
    }

    public String getKick(String key) {
        return translate(kicks.getString(key));
    }

    // Callers send single messages as they are, so their & colour codes are turned into colours here;
    // the lines of a message list are coloured by their callers.
    private static String translate(String text) {
        // For example, "&cBanned" becomes the section-sign colour code for red followed by
        // "Banned"; a missing key passes null through.
        return text == null ? null : ChatColor.translateAlternateColorCodes('&', text);
    }

    public Map<String, Object> getDados() {
        return dados;
    }

    public boolean isNickUnavailable(String nick) {
        // Case is ignored: with the list ["Admin"], both "admin" and "ADMIN" match; a null nick
        // matches nothing.
        return unavailableNicks.stream().anyMatch(name -> name.equalsIgnoreCase(nick));
    }

    public boolean isBungeeCord() {
        return bungeeCord;
    }

    public boolean isReportsEnabled() {
        return reportsEnabled;
    }

    public boolean isDiscordEnabled() {
        return discordEnabled;
    }

    public boolean isBroadcastBan() {
        return broadcastBan;
    }

    public boolean isBroadcastMute() {
        return broadcastMute;
    }

    public boolean isBroadcastUnban() {
        return broadcastUnban;
    }

    public boolean isBroadcastWarn() {
        return broadcastWarn;
    }

    public boolean isBroadcastDiscordBan() {
        return broadcastDiscordBan;
    }

    public boolean isBroadcastDiscordMute() {
        return broadcastDiscordMute;
    }

    public boolean isBroadcastDiscordUnban() {
        return broadcastDiscordUnban;
    }

    public boolean isBroadcastDiscordWarn() {
        return broadcastDiscordWarn;
    }

    public boolean isBroadcastDiscordReport() {
        return broadcastDiscordReport;
    }

    public int getMaxWarns() {
        return maxWarns;
    }

    public Sound getSOUND_LEVELUP() {
        return SOUND_LEVELUP;
    }
}
