// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit;

// Sounds are found by name (valueOf) from the configuration.
public enum Sound {
    ENTITY_PLAYER_LEVELUP
}
