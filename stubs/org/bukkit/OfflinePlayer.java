// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();

    boolean isOnline();

    // the online player, or null
    Player getPlayer();

    boolean hasPlayedBefore();
}
