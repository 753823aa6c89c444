package com.lorririx.punish.bungee.managers;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.lorririx.punish.bungee.MainBungee;
import com.lorririx.punish.bungee.discord.DiscordManagerBungee;
import com.lorririx.punish.bungee.events.UnpunishBungeeEvent;
import com.lorririx.punish.bungee.utils.ConfigManagerBungee;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.playerdata.Sql;
import com.lorririx.punish.common.utils.Utils;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.storm.punish.jda.api.JDA;
import org.storm.punish.jda.api.MessageBuilder;

/**
 * Applies changes to punishments, keeping the in-memory list, the per-uuid map and storage in
 * step, and relays each change to every backend server as a plugin message.
 */
public class PunishManagerBungee {
	
	private final MainBungee main;
	private final Sql storage;
	private final ConfigManagerBungee configManager;

	private final DiscordManagerBungee discordManager;

	private Map<String, PunishPlayer> punishes;
	private List<Punish> punishesList;

	public void removePunish(Punish punish, String unpunisher) {
		if (isNull(punish)) {
			return;
		}
		// The id must be present in punishesList, or get() throws NoSuchElementException; the
		// cached copy and the passed object are both updated so either one reads the same state.
		punishesList.stream().filter(ac -> ac.getId().equals(punish.getId())).findFirst().get().setActive(intConstants[0] != 0);
		punish.setActive(intConstants[0] != 0);
		// Storage saves the whole player entry looked up by uuid, not the single punishment.
		storage.savePunish(punishes.get(punish.getUuid()), intConstants[0] != 0);

		PunishType type = punish.getType();
		SimpleDateFormat sdf = Utils.getDateFormatter();
		long expire = punish.getExpire();
		String serverName = punish.getServerName();
		String reason = punish.getReason();
		String id = punish.getId();
		String evidence = punish.getEvidence();
		String punishDate = sdf.format(punish.getDate());
		// An expiry not above zero is shown with a fixed configured text instead of being
		// formatted as a date.
		String punishExpire = isNotPositive(compareLongAscending(expire, 0L)) ? decodedStrings[intConstants[45]] : sdf.format(expire);

		HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT,
				new ComponentBuilder(configManager.getMessage(decodedStrings[intConstants[46]])).create());
		ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.OPEN_URL, evidence);

		List<String> broadcastUnban = configManager.getMessageList(decodedStrings[intConstants[47]]).stream()
				.map(line -> ChatColor.translateAlternateColorCodes((char) intConstants[38], line)
						.replace(decodedStrings[intConstants[110]], serverName)
						.replace(decodedStrings[intConstants[111]], reason)
						.replace(decodedStrings[intConstants[112]], unpunisher)
						.replace(decodedStrings[intConstants[113]], id)
						.replace(decodedStrings[intConstants[114]], evidence)
						.replace(decodedStrings[intConstants[115]], punishDate)
						.replace(decodedStrings[intConstants[116]], punishExpire)
						.replace(decodedStrings[intConstants[117]], type.getName())
						.replace(decodedStrings[intConstants[118]], punish.getName()))
				.collect(Collectors.toList());
		if (isNonZero(configManager.isBroadcastUnban() ? 1 : 0)) {
			for (ProxiedPlayer p : main.getProxy().getPlayers()) {
				for (String s : broadcastUnban) {
					TextComponent message = new TextComponent(TextComponent.fromLegacyText(s));
					// Only lines that show the evidence text get the hover and the click that
					// opens it.
					if (isNonZero(s.contains(evidence) ? 1 : 0)) {
						message.setHoverEvent(hoverEvent);
						message.setClickEvent(clickEvent);
					}
					p.sendMessage(message);
				}
			}
		}

		// The payload is built once and the same bytes go to every registered server.
		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF(decodedStrings[intConstants[48]]);
		out.writeUTF(punish.getUuid() + decodedStrings[intConstants[49]] + punish.getId());
		for (ServerInfo server : main.getProxy().getServers().values()) {
			server.sendData(decodedStrings[intConstants[50]], out.toByteArray());
		}

		// The event fires before the Discord step, so it is raised even when no bot is set.
		UnpunishBungeeEvent removeEvent= new UnpunishBungeeEvent(punish);
		main.getProxy().getPluginManager().callEvent(removeEvent);

		JDA jda = discordManager.getBot();
		if (isNull(jda)) {
			return;
		}
		if (isNonZero(configManager.isBroadcastDiscordUnban() ? 1 : 0)) {
			discordManager.getPunishesChannel().sendMessage(new MessageBuilder(
					discordManager.createUnbanEmbed(punish, unpunisher)).build()).queue();
		}
	}

	/**
	 * All entries are taken to belong to one player: only the first entry's uuid is saved, sent
	 * and placed in the event. An empty list returns before any change.
	 */
	public void removePunishByName(List<Punish> punishes, String unpunisher) {
		if (isNonZero(punishes.isEmpty() ? 1 : 0)) {
			return;
		}

		// Each entry must exist in punishesList, or get() throws.
		for (Punish punish : punishes) {
			punishesList.stream().filter(ac -> ac.getId().equals(punish.getId())).findFirst().get().setActive(intConstants[0] != 0);
			punish.setActive(intConstants[0] != 0);
		}
		Punish punish = punishes.stream().findFirst().get();
		storage.savePunish(this.punishes.get(punish.getUuid()), intConstants[0] != 0);

		String serverName = punish.getServerName();

		List<String> broadcastUnban = configManager.getMessageList(decodedStrings[intConstants[51]]).stream()
				.map(line -> ChatColor.translateAlternateColorCodes((char) intConstants[38], line)
						.replace(decodedStrings[intConstants[107]], serverName)
						.replace(decodedStrings[intConstants[108]], unpunisher)
						.replace(decodedStrings[intConstants[109]], punish.getName()))
				.collect(Collectors.toList());
		if (isNonZero(configManager.isBroadcastUnban() ? 1 : 0)) {
			for (ProxiedPlayer p : main.getProxy().getPlayers()) {
				for (String s : broadcastUnban) {
					p.sendMessage(new TextComponent(TextComponent.fromLegacyText(s)));
				}
			}
		}

		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF(decodedStrings[intConstants[52]]);
		// The ids of every entry go out together as one JSON array after the shared uuid.
		out.writeUTF(punish.getUuid() + decodedStrings[intConstants[53]] + Utils.getGson().toJson(punishes.stream().map(Punish::getId).collect(Collectors.toList())));
		for (ServerInfo server : main.getProxy().getServers().values()) {
			server.sendData(decodedStrings[intConstants[54]], out.toByteArray());
		}

		UnpunishBungeeEvent removeEvent= new UnpunishBungeeEvent(punish);
		main.getProxy().getPluginManager().callEvent(removeEvent);
	}

	/**
	 * Only the reason and expiry change here; nothing is broadcast and no event is fired.
	 */
	public void changePunishReason(Punish punish, String reason, long expire) {
		if (isNull(punish)) {
			return;
		}

		// Throws NoSuchElementException when the id is not in punishesList.
		Punish changed = punishesList.stream().filter(ac -> ac.getId().equals(punish.getId())).findFirst().get();
		changed.setReason(reason);
		changed.setExpire(expire);
		punish.setReason(reason);
		punish.setExpire(expire);
		storage.savePunish(punishes.get(punish.getUuid()), intConstants[0] != 0);

		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF(decodedStrings[intConstants[55]]);
		// Backend servers receive uuid, id, reason and expiry joined by fixed separators into a
		// single string.
		out.writeUTF(punish.getUuid() + decodedStrings[intConstants[56]] + punish.getId() + decodedStrings[intConstants[57]] + reason + decodedStrings[intConstants[58]] + expire);
		for (ServerInfo server : main.getProxy().getServers().values()) {
			server.sendData(decodedStrings[intConstants[59]], out.toByteArray());
		}
	}

	public void changePunishEvidence(Punish punish, String evidence) {
		if (isNull(punish)) {
			return;
		}

		// Both the cached copy and the passed object take the new evidence before the player entry
		// is saved.
		punishesList.stream().filter(ac -> ac.getId().equals(punish.getId())).findFirst().get().setEvidence(evidence);
		punish.setEvidence(evidence);
		storage.savePunish(punishes.get(punish.getUuid()), intConstants[0] != 0);

		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF(decodedStrings[intConstants[60]]);
		out.writeUTF(punish.getUuid() + decodedStrings[intConstants[61]] + punish.getId() + decodedStrings[intConstants[62]] + evidence);
		for (ServerInfo server : main.getProxy().getServers().values()) {
			server.sendData(decodedStrings[intConstants[63]], out.toByteArray());
		}
	}

	private static String[] decodedStrings;
	private static int[] intConstants;
}
