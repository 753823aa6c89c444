/*
 * Bukkit event carrying a warn, fired by addWarn; when an active matching warn was counted up, it
 * carries that stored warn, and it also fires when the warn turns into a punishment.
 */
package com.lorririx.punish.spigot.events;

import com.lorririx.punish.common.objects.Warn;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class WarnSpigotEvent extends Event {
    private static final HandlerList handlers = new HandlerList();

    private final Warn warn;

    public WarnSpigotEvent(Warn warn) {
        this.warn = warn;
    }

    public Warn getWarn() {
        return warn;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit finds listeners through this static method, so each event class keeps its own static
     * HandlerList.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
