/*
 * BungeeCord event that carries a single final Warn reference to listeners through getWarn.
 */
package com.lorririx.punish.bungee.events;

import com.lorririx.punish.common.objects.Warn;

import net.md_5.bungee.api.plugin.Event;

public class WarnBungeeEvent extends Event {

    private final Warn warn;

    public WarnBungeeEvent(Warn warn) {
        this.warn = warn;
    }

    public Warn getWarn() {
        return warn;
    }
}
