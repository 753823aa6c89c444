/*
 * Record for one player: a UUID and name, an IP address that can change, and the player's
 * punishment and warning lists. The lists are kept as the references passed to the constructor and
 * returned unchanged, so callers who edit them change this player's data.
 */
package com.lorririx.punish.common.objects;

import java.util.List;

public class PunishPlayer {
    private final String uuid;
    private final String name;
    /**
     * ip is the only field that can be reassigned after construction, through setIp.
     */
    private String ip;
    private final List<Punish> punishes;
    private final List<Warn> warns;

    public PunishPlayer(String uuid, String name, String ip, List<Punish> punishes, List<Warn> warns) {
        this.uuid = uuid;
        this.name = name;
        this.ip = ip;
        this.punishes = punishes;
        this.warns = warns;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public List<Punish> getPunishes() {
        return punishes;
    }

    public List<Warn> getWarns() {
        return warns;
    }
}
