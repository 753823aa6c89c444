/*
 * Bukkit event carrying a lifted punishment; removePunish fires it for that punishment, while
 * removePunishByName fires it once, for the first of its list.
 */
package com.lorririx.punish.spigot.events;

import com.lorririx.punish.common.objects.Punish;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class UnpunishSpigotEvent extends Event {
    private static final HandlerList handlers = new HandlerList();

    private final Punish punish;

    public UnpunishSpigotEvent(Punish punish) {
        this.punish = punish;
    }

    public Punish getPunish() {
        return punish;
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
