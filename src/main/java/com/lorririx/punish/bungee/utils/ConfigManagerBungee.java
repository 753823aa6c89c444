/*
 * Gives the proxy plugin typed access to its main configuration. Messages and kick texts come back
 * with '&' colour codes translated, and flags and numbers are read from the config on every call.
 * The dados section is the exception: the constructor copies it once into a map.
 */
package com.lorririx.punish.bungee.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.config.Configuration;

public class ConfigManagerBungee {

    private final Configuration config;
    /**
     * A snapshot taken at construction; later changes to the configuration are not reflected here.
     */
    private final Map<String, Object> dados = new HashMap<>();

    public ConfigManagerBungee(Configuration config) {
        this.config = config;
        Configuration section = config.getSection("dados");
        // Only the section's direct keys are copied, each mapped to the value get returns for it.
        for (String key : section.getKeys()) {
            dados.put(key, section.get(key));
        }
    }

    public Map<String, Object> getDados() {
        return dados;
    }

    public String getKick(String key) {
        // The key is prefixed with kick., so getKick("ban") reads kick.ban, and '&' colour codes
        // become section-sign codes.
        return ChatColor.translateAlternateColorCodes('&', config.getString("kick." + key));
    }

    public String getMessage(String key) {
        // Same as getKick, but under messages.
        return ChatColor.translateAlternateColorCodes('&', config.getString("messages." + key));
    }

    // Callers translate the colour codes of each line themselves.
    public List<String> getMessageList(String key) {
        return config.getStringList("messages." + key);
    }

    public int getMaxWarns() {
        return config.getInt("max-warns");
    }

    public boolean isDiscordEnabled() {
        return config.getBoolean("discord-enabled");
    }

    public boolean isReportsEnabled() {
        return config.getBoolean("reports-enabled");
    }

    public boolean isBroadcastBan() {
        return config.getBoolean("broadcast.ban");
    }

    public boolean isBroadcastMute() {
        return config.getBoolean("broadcast.mute");
    }

    public boolean isBroadcastUnban() {
        return config.getBoolean("broadcast.unban");
    }

    public boolean isBroadcastWarn() {
        return config.getBoolean("broadcast.warn");
    }

    public boolean isBroadcastDiscordBan() {
        return config.getBoolean("broadcast-discord.ban");
    }

    public boolean isBroadcastDiscordMute() {
        return config.getBoolean("broadcast-discord.mute");
    }

    public boolean isBroadcastDiscordUnban() {
        return config.getBoolean("broadcast-discord.unban");
    }

    public boolean isBroadcastDiscordWarn() {
        return config.getBoolean("broadcast-discord.warn");
    }

    public boolean isBroadcastDiscordReport() {
        return config.getBoolean("broadcast-discord.report");
    }
}
