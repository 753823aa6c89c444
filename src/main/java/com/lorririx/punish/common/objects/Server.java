/*
 * Fixed description of a server: its key, display name and the Bukkit ItemStack shown as its icon.
 */
package com.lorririx.punish.common.objects;

import org.bukkit.inventory.ItemStack;

public class Server {
    private final String serverKey;
    private final String serverName;
    private final ItemStack icon;

    public Server(String serverKey, String serverName, ItemStack icon) {
        this.serverKey = serverKey;
        this.serverName = serverName;
        // The same ItemStack reference is stored, so later changes to it show through getIcon.
        this.icon = icon;
    }

    public String getServerKey() {
        return serverKey;
    }

    public String getServerName() {
        return serverName;
    }

    public ItemStack getIcon() {
        return icon;
    }
}
