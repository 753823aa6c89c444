/*
 * BungeeCord event carrying a single Punish, set once in the constructor and read back through
 * getPunish.
 */
package com.lorririx.punish.bungee.events;

import com.lorririx.punish.common.objects.Punish;

import net.md_5.bungee.api.plugin.Event;

public class PunishBungeeEvent extends Event {

    private final Punish punish;

    public PunishBungeeEvent(Punish punish) {
        this.punish = punish;
    }

    public Punish getPunish() {
        return punish;
    }
}
