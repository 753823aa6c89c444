/*
 * Common contract for clearing, resetting and sending a player's title and subtitle.
 */
package com.lorririx.punish.spigot.utils;

import org.bukkit.entity.Player;

public interface TitleInterface {
	void clearTitle(Player player);
	void resetTitle(Player player);
	void send(Player player, String title, String subtitle);
}
