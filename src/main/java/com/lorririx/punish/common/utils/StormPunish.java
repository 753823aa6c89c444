/*
 * Adapts the plugin to the StormPlugin interface so an outside manager can reload, enable or
 * disable it; reloading goes through Utils.reloadSpigotPlugin, and enabling or disabling goes
 * through Bukkit's plugin manager with the MainSpigot instance.
 */
package com.lorririx.punish.common.utils;

import com.lorririx.punish.spigot.MainSpigot;
import com.stormplugins.manager.object.StormPlugin;

import org.bukkit.Bukkit;

public class StormPunish implements StormPlugin {

    @Override
    public void reloadPlugin() {
        Utils.reloadSpigotPlugin();
    }

    @Override
    public void enablePlugin() {
        Bukkit.getPluginManager().enablePlugin(MainSpigot.getInstance());
    }

    @Override
    public void disablePlugin() {
        Bukkit.getPluginManager().disablePlugin(MainSpigot.getInstance());
    }
}
