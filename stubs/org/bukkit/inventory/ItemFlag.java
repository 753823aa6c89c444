// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES, HIDE_DESTROYS, HIDE_POTION_EFFECTS
}
