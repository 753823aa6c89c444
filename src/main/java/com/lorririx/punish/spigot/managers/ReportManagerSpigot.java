/*
 * Keeps an in-memory list of player reports loaded from SQL storage and relays report changes
 * across servers. The String-argument addReport and removeReport change no local state: each
 * writes a command into a ByteArrayDataOutput and sends it as a plugin message through one online
 * player, or queues it in the punish manager's pending list when nobody is online. The
 * Report-argument overloads apply a report locally. They merge repeats, notify staff, persist and
 * optionally post to Discord. All message keys, separators, channels, placeholders and the
 * permission come from a static string table that is filled when the class loads.
 */
package com.lorririx.punish.spigot.managers;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.playerdata.Sql;
import com.lorririx.punish.common.utils.ReportComparator;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.discord.DiscordManagerSpigot;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.storm.punish.jda.api.JDA;
import org.storm.punish.jda.api.MessageBuilder;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@RequiredArgsConstructor(staticName = "of")
public class ReportManagerSpigot {

	/**
	 * Thirty entries, filled once by the static initializer; every method indexes into it, so it
	 * must be filled before any instance method runs.
	 */
	private static String[] strings;

	@Getter
	private final MainSpigot main;

	@Getter
	private final Sql storage;

	@Getter
	private final ConfigManagerSpigot configManager;

	@Getter
	private final PunishManagerSpigot punishManager;

	@Getter
	private final DiscordManagerSpigot discordManager;

	@Getter
	private List<Report> reports = new LinkedList<>();

	@Getter
	private int lastReportId = 0;

	/**
	 * Call once after construction; when reports are disabled the list stays empty and
	 * lastReportId stays 0.
	 */
	public ReportManagerSpigot register() {
		if (!configManager.isReportsEnabled())
			return this;

		// Replaces the initial empty list with storage's list and sorts it in place with
		// ReportComparator.
		this.reports = storage.getReports();
		this.reports.sort(new ReportComparator());

		// The empty check avoids get(0) throwing; lastReportId becomes the parsed id of whichever
		// report the comparator puts first, and a non-numeric id throws NumberFormatException.
		if (!reports.isEmpty())
			this.lastReportId = Integer.parseInt(reports.get(0).getId());

		Bukkit.getConsoleSender().sendMessage(strings[0] + this.reports.size() + strings[1]);

		return this;
	}

	public void addReport(String uuid, String name, String serverKey, String serverName, String reason, String author) {
		long currentDate = System.currentTimeMillis();
		ByteArrayDataOutput dataOutput = ByteStreams.newDataOutput();

		dataOutput.writeUTF(strings[2]);
		// Packs all fields into one UTF string joined by separator entries; the current time is
		// appended twice.
		dataOutput.writeUTF(uuid + strings[3] + name + strings[4] + serverKey + strings[5] + serverName + strings[6] + reason + strings[7] + author + strings[8] + currentDate + strings[9] + currentDate);
		Collection<? extends Player> players = Bukkit.getOnlinePlayers();

		// Bukkit plugin messages travel over a player connection, so with nobody online the
		// payload is kept in the punish manager's pending list instead of being sent.
		if (players.isEmpty()) {
			this.punishManager.getPending().add(dataOutput);
			return;
		}

		// The stream cannot be empty here because the empty case returned above.
		Player player = players.stream().findFirst().get();
		player.sendPluginMessage(main, strings[10], dataOutput.toByteArray());
	}

	/**
	 * Same relay path as the other String-argument method, but the payload carries only the report
	 * id after its command string.
	 */
	public void removeReport(String id) {
		ByteArrayDataOutput dataOutput = ByteStreams.newDataOutput();

		dataOutput.writeUTF(strings[11]);
		dataOutput.writeUTF(id);

		Collection<? extends Player> players = Bukkit.getOnlinePlayers();

		if (players.isEmpty()) {
			this.punishManager.getPending().add(dataOutput);
			return;
		}

		Player player = players.stream().findFirst().get();
		player.sendPluginMessage(main, strings[12], dataOutput.toByteArray());
	}

	/**
	 * A report is a repeat when uuid, reason and server key all equal those of a listed report.
	 */
	public void addReport(Report report) {
		if (report == null)
			return;

		SimpleDateFormat dateFormat = Utils.getDateFormatter();

		String uuidTarget = report.getUuid();
		String reason = report.getReason();
		String serverKey = report.getServerKey();

		long lastUpdate = System.currentTimeMillis();

		Report exists = this.reports.stream().filter(reported -> reported.getUuid().equals(uuidTarget) && reported.getReason().equals(reason) && reported.getServerKey().equals(serverKey)).findFirst().orElse(null);

		// Only a new report raises lastReportId; the report's own id is left as given.
		if (exists == null) {
			this.reports.add(report);
			this.lastReportId++;
		} else {
			// For a repeat the argument is discarded and the stored instance is used, so the
			// fields read below, including id and date, come from the first report with only
			// lastUpdate refreshed.
			report = exists;
			report.setLastUpdate(lastUpdate);
		}

		String serverName = report.getServerName();
		String name = report.getName();
		String nameAuthor = report.getAuthor();
		String rId = report.getId();
		String date = dateFormat.format(report.getDate());
		String lastDate = dateFormat.format(report.getLastUpdate());

		// Send staffs a message
		List<String> toSend = this.configManager.getMessageList(strings[13]).stream()
				.map(string -> ChatColor.translateAlternateColorCodes('&', string))
				.map(string -> string.replace(strings[23], serverName))
				.map(string -> string.replace(strings[24], reason))
				.map(string -> string.replace(strings[25], nameAuthor))
				.map(string -> string.replace(strings[26], rId))
				.map(string -> string.replace(strings[27], date))
				.map(string -> string.replace(strings[28], lastDate))
				.map(string -> string.replace(strings[29], name)).collect(Collectors.toList());

		// Only online players holding the permission in the string table get the lines, each line
		// in list order.
		List<Player> staffs = Bukkit.getOnlinePlayers().stream().filter(player -> player.hasPermission(strings[22])).collect(Collectors.toList());

		for (Player staff : staffs)
			for (String string : toSend) {
				staff.sendMessage(string);
			}

		// The report is saved whether it was new or a repeat.
		this.storage.saveReport(report, false);

		JDA bot = this.discordManager.getBot();

		// Discord posting needs both a running bot and the broadcast setting; either missing ends
		// the method after the save.
		if (bot == null)
			return;

		if (!this.configManager.isBroadcastDiscordReport())
			return;

		// queue() hands the send to JDA, which carries it out asynchronously, so this method does
		// not wait for it.
		this.discordManager.getReportsChannel().sendMessage(new MessageBuilder(this.discordManager.createReportEmbed(report)).build()).queue();
	}

	/**
	 * The report leaves the in-memory list but stays in storage, saved with its deleted flag set.
	 */
	public void removeReport(Report report) {
		if (report == null)
			return;

		this.reports.remove(report);
		report.setDeleted(true);

		this.storage.saveReport(report, false);
	}

	static {
		initStrings();
	}

	/**
	 * Each entry comes from one of three decoders; any failed entry is null.
	 */
	private static void initStrings() {
		strings = new String[30];
		strings[0] = decryptCipher("", "");
		strings[1] = decodeXor("", "");
		strings[2] = decryptCipher("", "");
		strings[3] = decodeXor("", "");
		strings[4] = decodeXor("", "");
		strings[5] = decryptCipher("", "");
		strings[6] = decryptCipher("", "");
		strings[7] = decodeXor("", "");
		strings[8] = decodeXor("", "");
		strings[9] = decryptCipher("", "");
		strings[10] = decryptCipher("", "");
		strings[11] = decryptCipher("", "");
		strings[12] = decryptDes("", "");
		strings[13] = decodeXor("", "");
		strings[14] = decodeXor("", "");
		strings[15] = decryptDes("", "");
		strings[16] = decodeXor("", "");
		strings[17] = decodeXor("", "");
		strings[18] = decryptCipher("", "");
		strings[19] = decodeXor("", "");
		strings[20] = decryptCipher("", "");
		strings[21] = decryptDes("", "");
		strings[22] = decodeXor("", "");
		strings[23] = decryptCipher("", "");
		strings[24] = decodeXor("", "");
		strings[25] = decodeXor("", "");
		strings[26] = decodeXor("", "");
		strings[27] = decryptCipher("", "");
		strings[28] = decodeXor("", "");
		strings[29] = decryptCipher("", "");
	}

	/**
	 * Base64-decodes the input, then XORs each char with the key char at index modulo key length,
	 * so the key repeats; for a 3-char key, chars 0, 3 and 6 all use key char 0.
	 */
	private static String decodeXor(String str, String key) {
		str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		char[] chars = key.toCharArray();
		int keyIndex = 0;
		for (char ch : str.toCharArray()) {
			result.append((char) (ch ^ chars[keyIndex % chars.length]));
			keyIndex++;
		}
		return String.valueOf(result);
	}

	private static String decryptDes(String encrypted, String password) {
		try {
			// The password's digest is cut to its first 8 bytes because a DES key is 8 bytes long.
			SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");

			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);

			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception exception) {
			// Any failure is printed and yields null instead of propagating out of the static
			// initializer.
			exception.printStackTrace();
		}

		return null;
	}

	private static String decryptCipher(String encrypted, String password) {
		String empty = "";
		try {
			// Unlike decryptDes, the whole digest is used as the key, with no truncation.
			SecretKeySpec key = new SecretKeySpec((MessageDigest.getInstance(empty).digest(password.getBytes(StandardCharsets.UTF_8))), empty);

			Cipher cipher = Cipher.getInstance(empty);
			cipher.init(Cipher.DECRYPT_MODE, key);

			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
