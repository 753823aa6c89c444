/*
 * Plays a configured sound to every online player when a punishment is issued, lifted or a warning
 * is given, skipping any event whose sound is null.
 */
package com.lorririx.punish.spigot.listeners;

import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.events.PunishSpigotEvent;
import com.lorririx.punish.spigot.events.UnpunishSpigotEvent;
import com.lorririx.punish.spigot.events.WarnSpigotEvent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class SoundListeners implements Listener {

	/**
	 * Sounds are read through this on each event, not cached here.
	 */
	private final MainSpigot main;
	
	public SoundListeners(MainSpigot main) {
		this.main = main;
	}
	
	@EventHandler
	private void onPunish(PunishSpigotEvent punishEvent) {
		// Only ban and mute types play a sound; any other type reaches default and stays silent.
		switch (punishEvent.getPunish().getType()) {
		case BAN:
		case BAN_IP:
		case TEMP_BAN:
		case TEMP_BAN_IP:
			Sound banSound = main.getConfigManager().SOUND_BAN;
			if (banSound != null) {
				// Playing at each player's own location at volume and pitch 1.0 makes everyone
				// hear it alike.
				for (Player player : Bukkit.getOnlinePlayers())
					player.playSound(player.getLocation(), banSound, 1.0f, 1.0f);
			}
			break;
		case MUTE:
		case TEMP_MUTE:
			Sound muteSound = main.getConfigManager().SOUND_MUTE;
			if (muteSound != null) {
				for (Player player : Bukkit.getOnlinePlayers())
					player.playSound(player.getLocation(), muteSound, 1.0f, 1.0f);
			}
			break;
		default:
			break;
		}
	}
	
	@EventHandler
	private void onUnpunish(UnpunishSpigotEvent unpunishEvent) {
		// Any unpunish uses the unban sound, whatever type was lifted, mutes included.
		Sound unbanSound = main.getConfigManager().SOUND_UNBAN;
		if (unbanSound != null) {
			for (Player player : Bukkit.getOnlinePlayers())
				player.playSound(player.getLocation(), unbanSound, 1.0f, 1.0f);
		}
	}
	
	@EventHandler
	private void onWarn(WarnSpigotEvent warnEvent) {
		Sound warnSound = main.getConfigManager().SOUND_WARN;
		if (warnSound != null) {
			for (Player player : Bukkit.getOnlinePlayers())
				player.playSound(player.getLocation(), warnSound, 1.0f, 1.0f);
		}
	}
	
}
