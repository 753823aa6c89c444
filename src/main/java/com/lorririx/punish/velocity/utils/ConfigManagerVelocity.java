/*
 * Gives typed read access to a configuration already parsed into nested maps. Top-level values
 * such as max-warns and the reports and Discord switches are read straight from the root map. Kick
 * texts, messages, data and the two broadcast groups are first fetched as a nested map by section
 * and then read by key. Nothing is cached, so each call reads the map passed to the constructor as
 * it is at that moment.
 */
package com.lorririx.punish.velocity.utils;

import java.util.List;
import java.util.Map;

public class ConfigManagerVelocity {
    /**
     * Root map held by reference, so every getter sees later changes made to it.
     */
    private final Map<String, Object> configuration;

    public ConfigManagerVelocity(Map<String, Object> configuration) {
        this.configuration = configuration;
    }

    public Map<String, Object> getDados() {
        return section("dados");
    }

    /**
     * An absent kick section makes section return null, and this call then throws
     * NullPointerException; an absent key only returns null.
     */
    public String getKick(String key) {
        return (String) section("kick").get(key);
    }

    public String getMessage(String key) {
        return (String) section("messages").get(key);
    }

    @SuppressWarnings("unchecked")
    public List<String> getMessageList(String key) {
        return (List<String>) section("messages").get(key);
    }

    /**
     * The stored value is unboxed. An absent key throws NullPointerException, and a value stored
     * as another number type, for example a Long, throws ClassCastException.
     */
    public int getMaxWarns() {
        return (Integer) configuration.get("max-warns");
    }

    public boolean isReportsEnabled() {
        return (Boolean) configuration.get("reports-enabled");
    }

    public boolean isBroadcastBan() {
        return (Boolean) section("broadcast").get("ban");
    }

    public boolean isBroadcastMute() {
        return (Boolean) section("broadcast").get("mute");
    }

    public boolean isBroadcastUnban() {
        return (Boolean) section("broadcast").get("unban");
    }

    public boolean isBroadcastWarn() {
        return (Boolean) section("broadcast").get("warn");
    }

    public boolean isDiscordEnabled() {
        return (Boolean) configuration.get("discord-enabled");
    }

    public boolean isBroadcastDiscordBan() {
        return (Boolean) section("broadcast-discord").get("ban");
    }

    public boolean isBroadcastDiscordMute() {
        return (Boolean) section("broadcast-discord").get("mute");
    }

    public boolean isBroadcastDiscordUnban() {
        return (Boolean) section("broadcast-discord").get("unban");
    }

    public boolean isBroadcastDiscordWarn() {
        return (Boolean) section("broadcast-discord").get("warn");
    }

    public boolean isBroadcastDiscordReport() {
        return (Boolean) section("broadcast-discord").get("report");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> section(String name) {
        return (Map<String, Object>) configuration.get(name);
    }
}
