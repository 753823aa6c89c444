/*
 * Tracks per-player cooldowns in one shared static map that holds each player's expiry time in
 * epoch milliseconds; addCooldown sets it, haveCooldown tests it and getCooldown returns what
 * remains.
 */
package com.lorririx.punish.common.utils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class CooldownAPI {
   
	public final static HashMap<OfflinePlayer, Long> cooldown = new HashMap<OfflinePlayer, Long>();

	public static void addCooldown(OfflinePlayer player, int time) {
		// Overwrites any earlier expiry; e.g. time 30 stores now + 30000.
		cooldown.put(player, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(time));
	}
	public static boolean haveCooldown(OfflinePlayer player) {
		// Players never added default to 0 and so have no cooldown; expired entries stay in the
		// map.
		return System.currentTimeMillis() < cooldown.getOrDefault(player, 0l);
	}
	public static long getCooldown(Player player) {
		long ms = System.currentTimeMillis();
		return ms < cooldown.getOrDefault(player, 0l) ? cooldown.get(player) - ms : 0;
	}
}
