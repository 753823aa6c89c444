/*
 * BungeeCord event wrapping one Punish, fixed at construction, that listeners read through
 * getPunish; it holds no other state.
 */
package com.lorririx.punish.bungee.events;

import com.lorririx.punish.common.objects.Punish;

import net.md_5.bungee.api.plugin.Event;

public class UnpunishBungeeEvent extends Event {

    private final Punish punish;

    public UnpunishBungeeEvent(Punish punish) {
        this.punish = punish;
    }

    public Punish getPunish() {
        return punish;
    }
}
