/*
 * Handles a Bukkit temporary-mute command. It checks permissions and the argument count, resolves
 * the target player, and reads the duration, an optional server key, evidence and the reason from
 * fixed argument positions. It refuses the mute if the target already has a live mute on that
 * server. Argument positions shift with two constructor flags, server support and the evidence
 * requirement, and with whether the sender holds an exempting permission. On success it hands the
 * mute to PunishManagerSpigot, either as separate fields in BungeeCord mode or as a built Punish
 * attached to a new or existing PunishPlayer. Permission nodes, message keys and replies come from
 * static tables filled once at class load.
 */
package com.lorririx.punish.spigot.cmds;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Server;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.managers.ServerManager;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;
import com.lorririx.punish.spigot.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class TempMuteCommand implements CommandExecutor, TabCompleter {

	// Encoded message strings and the index table used to look them up; the index table is built first
	private static String[] stringTable;	 private static int[] intTable; static { initIntTable(); initStringTable(); }
	
	private final ConfigManagerSpigot configManager;
	private final PunishManagerSpigot punishManager;
	private final ServerManager serverManager;
	/**
	 * When true, args[1] is a server key and every later argument moves one position to the right.
	 */
	private final boolean hasServers;
	/**
	 * When true, senders without the exempting permission must give an evidence argument, which
	 * pushes the reason one position further right.
	 */
	private final boolean isNeedEvidenceOnCommands;

	public TempMuteCommand(ConfigManagerSpigot configManager, PunishManagerSpigot punishManager, ServerManager serverManager, boolean hasServers, boolean isNeedEvidenceOnCommands) {
		this.configManager = configManager;
		this.punishManager = punishManager;
		this.serverManager = serverManager;
		this.hasServers = hasServers;
		this.isNeedEvidenceOnCommands = isNeedEvidenceOnCommands;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// intTable[1] is 1, so every return in this method yields true, and Bukkit never falls
		// back to printing the command's usage text.
		if (!sender.hasPermission(stringTable[intTable[0]])) {
			sender.sendMessage(configManager.getMessage(stringTable[intTable[1]]));
			return intTable[1] != 0;
		}
		
		if (!hasServers) {
			// Without servers, senders who must give evidence need at least four arguments
			// (player, time, evidence, one reason word), because intTable[3] is 4.
			if (isNeedEvidenceOnCommands && !sender.hasPermission(stringTable[intTable[2]]) && args.length < intTable[3]) {
				sender.sendMessage(stringTable[intTable[4]]);
				return intTable[1] != 0;
			} else if (!isNeedEvidenceOnCommands || sender.hasPermission(stringTable[intTable[3]])) {
				// Other senders need three arguments: player, time and one reason word, since
				// intTable[4] is 3.
				if (args.length < intTable[4]) {
					sender.sendMessage(stringTable[intTable[5]]);
					return intTable[1] != 0;
				}
			}
		} else {
			// With servers, the server key comes second, so senders without the evidence rule need
			// four arguments and senders under it need five (checked below).
			if (!isNeedEvidenceOnCommands || sender.hasPermission(stringTable[intTable[6]])) {
				if (args.length < intTable[3]) {
					sender.sendMessage(stringTable[intTable[7]]);
					return intTable[1] != 0;
				}
			}
			if (isNeedEvidenceOnCommands && !sender.hasPermission(stringTable[intTable[8]]) && args.length < intTable[5]) {
				sender.sendMessage(stringTable[intTable[9]]);
				return intTable[1] != 0;
			}
		}
		
		OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[intTable[0]]);
		// A name the server has never seen and that is not online gets an offline UUID computed
		// from the typed name, and the typed name is kept. Otherwise the stored UUID and stored
		// name are used.
		UUID uuid = !offlinePlayer.hasPlayedBefore() && !offlinePlayer.isOnline() ? Utils.getOfflineUUID(args[intTable[0]]) : offlinePlayer.getUniqueId();
		String playerName = !offlinePlayer.hasPlayedBefore() && !offlinePlayer.isOnline() ? args[intTable[0]] : offlinePlayer.getName();
		
		if (configManager.isNickUnavailable(playerName)) {
			sender.sendMessage(configManager.getMessage(stringTable[intTable[10]]));
			return intTable[1] != 0;
		}
		
		StringBuilder motiveBuilder = new StringBuilder();
		// The reason starts at index 3 for no-servers with evidence, and for servers without
		// evidence or with the exemption. It starts at 2 for no-servers without evidence, and at 4
		// (intTable[3]) for servers with evidence. Each word gets a table separator appended, and
		// the result is trimmed afterwards.
		int motivePosition = !hasServers && isNeedEvidenceOnCommands && !sender.hasPermission(stringTable[intTable[11]]) ||
				(hasServers && (!isNeedEvidenceOnCommands || sender.hasPermission(stringTable[intTable[12]]))) ?
				intTable[4] : !hasServers ? intTable[2] : intTable[3];
		for (int i = motivePosition; i < args.length; i++) {
			motiveBuilder.append(args[i]).append(stringTable[intTable[13]]);
		}
		// An offline target gets a fixed table string as its address. An online target uses its
		// socket address text after two regex replacements.
		String ip = offlinePlayer.isOnline() ? ((Player) offlinePlayer).getAddress().getAddress().toString().replaceAll(stringTable[intTable[14]], stringTable[intTable[15]]).replaceAll(stringTable[intTable[16]], stringTable[intTable[17]]) : stringTable[intTable[18]];
		String motive = motiveBuilder.toString().trim();
		String uuidString = uuid.toString();
		String serverKey = hasServers ? args[intTable[1]] : stringTable[intTable[19]];
		// Evidence sits at args[3] with servers or args[2] without, matching the counts checked
		// above. Exempt senders get a fixed table string instead.
		String evidence = isNeedEvidenceOnCommands && !sender.hasPermission(stringTable[intTable[20]]) ?
				hasServers ? args[intTable[4]] : args[intTable[2]] : stringTable[intTable[21]];
		// Console senders are recorded under a name read from the config's getDados map.
		String staffName = sender instanceof Player ? sender.getName() : (String) configManager.getDados().get(stringTable[intTable[22]]);
		// The time argument follows the player name, or the server key when servers are on.
		String time = !hasServers ? args[intTable[1]].toLowerCase() : args[intTable[2]].toLowerCase();
		long current = System.currentTimeMillis();
		Server server = serverManager.getServerByKey(serverKey);
		
		// An unknown server key ends the command before any duration parsing.
		if (isNull(server)) {
			sender.sendMessage(configManager.getMessage(stringTable[intTable[23]]));
			return intTable[1] != 0;
		}
		
		// Duration is counted in seconds. The first suffix multiplies the number by 60, the second
		// by 60*60 and the third by 24*60*60; for example, 2 with the third suffix gives 172800.
		// Text matching no suffix leaves 0, which the check below rejects.
		int duration = intTable[0];
		try {
			if (time.contains(stringTable[intTable[24]])) {
				duration = Integer.parseInt(time.replace(stringTable[intTable[25]], stringTable[intTable[26]])) * intTable[27];
			} else if (time.contains(stringTable[intTable[28]])) {
				duration = Integer.parseInt(time.replace(stringTable[intTable[29]], stringTable[intTable[30]])) * intTable[27] * intTable[27];
			} else if (time.contains(stringTable[intTable[31]])) {
				// The product uses int arithmetic, so a very large count can wrap. A result that
				// wraps to zero or below is caught by the next check.
				duration = Integer.parseInt(time.replace(stringTable[intTable[32]], stringTable[intTable[33]])) * intTable[24] * intTable[27] * intTable[27];
			}
			
			if (duration <= intTable[0]) {
				sender.sendMessage(stringTable[intTable[34]]);
				return intTable[1] != 0;
			}
		} catch (Exception e) {
			sender.sendMessage(stringTable[intTable[35]]);
			return intTable[1] != 0;
		}
		
		// Unless exempt, the evidence text must start with one of two table prefixes.
		if (isNeedEvidenceOnCommands && !sender.hasPermission(stringTable[intTable[36]]) &&
			!evidence.startsWith(stringTable[intTable[37]]) && !evidence.startsWith(stringTable[intTable[38]])) {
			sender.sendMessage(configManager.getMessage(stringTable[intTable[39]]));
			return intTable[1] != 0;
		}
		
		PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(uuidString, null);
		// An existing punishment blocks the new one only when it is a mute type, on the same
		// server key, active, and has an expiry of zero or less or one still in the future.
		// Expired or inactive mutes on that server do not block it.
		if (notNull(punishPlayer) && punishPlayer.getPunishes().stream().anyMatch(punish -> (com.lorririx.punish.common.utils.Utils.isMute(punish.getType()) && punish.getServerKey().equals(server.getServerKey()) && punish.isActive()) && (punish.getExpire() <= intTable[0] || punish.getExpire() > System.currentTimeMillis()))) {
			sender.sendMessage(configManager.getMessage(stringTable[intTable[40]]));
			return intTable[1] != 0;
		}
		
		if (configManager.isBungeeCord()) {
			// In BungeeCord mode the manager receives raw fields and an absolute expiry in
			// milliseconds, e.g. current + 172800000 for 172800 seconds.
			punishManager.addPunish(uuidString, playerName, ip, server.getServerKey(), server.getServerName(), motive, staffName, evidence, PunishType.TEMP_MUTE, current + TimeUnit.SECONDS.toMillis(duration));
		} else {
			if (isNull(punishPlayer)) {
				// A target with no record gets a fresh PunishPlayer with two empty lists, so the
				// new Punish has an owner.
				punishPlayer = new PunishPlayer(uuidString, playerName, ip, new ArrayList<>(), new ArrayList<>());
			}
			// The id is a table prefix followed by the manager's last id plus one. The start time
			// is current, the expiry is current plus the duration in milliseconds, and the active
			// flag is true.
			punishManager.addPunish(punishPlayer,
					new Punish(stringTable[intTable[41]] + (punishManager.getLastPunishId() + intTable[1]), uuidString, playerName, server.getServerKey(), server.getServerName(), motive, staffName, evidence, PunishType.TEMP_MUTE, current, current + TimeUnit.SECONDS.toMillis(duration), intTable[1] != 0));
		}
		
		sender.sendMessage(stringTable[intTable[42]] + playerName + stringTable[intTable[43]]);
		return intTable[1] != 0;
	}
	
	@NotNull
	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		// Only the first argument is completed, with the names of online players; later arguments
		// get an empty list.
		return intsEqual(args.length, intTable[1]) ? Bukkit.getOnlinePlayers().stream().map(HumanEntity::getName).collect(Collectors.toList()) : new ArrayList<>();
	}
	
	private static void initIntTable() {
		// Most entries equal their index, but entries 3 and 4 hold 4 and 3. Entry 27 holds the
		// multiplier 60, and from entry 28 on each value is one less than its index. Entry 44 (43)
		// sizes the string table.
		intTable = new int[45];
		intTable[0] = 0;
		intTable[1] = 1;
		intTable[2] = 2;
		intTable[3] = 4;
		intTable[4] = 3;
		intTable[5] = 5;
		intTable[6] = 6;
		intTable[7] = 7;
		intTable[8] = 8;
		intTable[9] = 9;
		intTable[10] = 10;
		intTable[11] = 11;
		intTable[12] = 12;
		intTable[13] = 13;
		intTable[14] = 14;
		intTable[15] = 15;
		intTable[16] = 16;
		intTable[17] = 17;
		intTable[18] = 18;
		intTable[19] = 19;
		intTable[20] = 20;
		intTable[21] = 21;
		intTable[22] = 22;
		intTable[23] = 23;
		intTable[24] = 24;
		intTable[25] = 25;
		intTable[26] = 26;
		intTable[27] = 60;
		intTable[28] = 27;
		intTable[29] = 28;
		intTable[30] = 29;
		intTable[31] = 30;
		intTable[32] = 31;
		intTable[33] = 32;
		intTable[34] = 33;
		intTable[35] = 34;
		intTable[36] = 35;
		intTable[37] = 36;
		intTable[38] = 37;
		intTable[39] = 38;
		intTable[40] = 39;
		intTable[41] = 40;
		intTable[42] = 41;
		intTable[43] = 42;
		intTable[44] = 43;
	}
	
	private static void initStringTable() {
		// The table has 43 slots, indices 0 to 42, and each is filled through the same intTable
		// lookups the command uses.
		stringTable = new String[intTable[44]];
		stringTable[intTable[0]] = decryptCipher("", "");
		stringTable[intTable[1]] = decryptCipher("", "");
		stringTable[intTable[2]] = decodeXor("", "");
		stringTable[intTable[4]] = decodeXor("",
				"");
		stringTable[intTable[3]] = decryptCipher("", "");
		stringTable[intTable[5]] = decryptDes("",
				"");
		stringTable[intTable[6]] = decryptDes("", "");
		stringTable[intTable[7]] = decryptDes("", "");
		stringTable[intTable[8]] = decodeXor("", "");
		stringTable[intTable[9]] = decodeXor("", "");
		stringTable[intTable[10]] = decryptCipher("", "");
		stringTable[intTable[11]] = decodeXor("", "");
		stringTable[intTable[12]] = decryptDes("", "");
		stringTable[intTable[13]] = decodeXor("", "");
		stringTable[intTable[14]] = decryptDes("", "");
		stringTable[intTable[15]] = decodeXor("", "");
		stringTable[intTable[16]] = decryptCipher("", "");
		stringTable[intTable[17]] = decryptDes("", "");
		stringTable[intTable[18]] = decryptDes("", "");
		stringTable[intTable[19]] = decryptDes("", "");
		stringTable[intTable[20]] = decryptDes("", "");
		stringTable[intTable[21]] = decodeXor("", "");
		stringTable[intTable[22]] = decryptCipher("", "");
		stringTable[intTable[23]] = decodeXor("", "");
		stringTable[intTable[24]] = decodeXor("", "");
		stringTable[intTable[25]] = decryptDes("", "");
		stringTable[intTable[26]] = decryptDes("", "");
		stringTable[intTable[28]] = decryptCipher("", "");
		stringTable[intTable[29]] = decodeXor("", "");
		stringTable[intTable[30]] = decryptDes("", "");
		stringTable[intTable[31]] = decodeXor("", "");
		stringTable[intTable[32]] = decryptCipher("", "");
		stringTable[intTable[33]] = decryptDes("", "");
		stringTable[intTable[34]] = decodeXor("",
				"");
		stringTable[intTable[35]] = decodeXor("", "");
		stringTable[intTable[36]] = decryptCipher("", "");
		stringTable[intTable[37]] = decodeXor("", "");
		stringTable[intTable[38]] = decryptDes("", "");
		stringTable[intTable[39]] = decodeXor("",
				"");
		stringTable[intTable[40]] = decodeXor("",
				"");
		stringTable[intTable[41]] = decodeXor("", "");
		stringTable[intTable[42]] = decodeXor("", "");
		stringTable[intTable[43]] = decodeXor("", "");
	}

	// Base64-decodes the text and XORs it with the repeating key
	private static String decodeXor(String base64Text, String keyText) {
        // The XOR runs over chars after the bytes are decoded as UTF-8, not over raw bytes. The
        // key wraps around, so char n uses key char n modulo the key length.
        base64Text = new String(Base64.getDecoder().decode(base64Text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder resultBuilder = new StringBuilder();
        char[] keyArray = keyText.toCharArray();
        int index = intTable[0];

        for (char c : base64Text.toCharArray()) {
			resultBuilder.append((char) (c ^ keyArray[index % keyArray.length]));

            index += intTable[1];
        }

        return String.valueOf(resultBuilder);
    }

    // Decrypts Base64 ciphertext with a key derived from the digest of keyText
    private static String decryptCipher(String encryptedText, String keyText) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(java.security.MessageDigest.getInstance("").digest(keyText.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(intTable[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
			// On any failure the stack trace is printed and the method returns null, so that table
			// slot holds null.
			e.printStackTrace();
		}
        return null;
    }

    // Same as decryptCipher but with DES and the digest cut to 8 bytes
    private static String decryptDes(String encryptedText, String keyText) {
        try {
            // A DES key is 8 bytes, so only the first eight digest bytes are kept.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(keyText.getBytes(StandardCharsets.UTF_8)), 8), "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // As in decryptCipher, a failure leaves null in the table slot.
            e.printStackTrace();
        }

        return null;
    }

	private static boolean intsEqual(int a, int b) {
		return a == b;
	}
	
	private static boolean isNull(Object obj) {
		return obj == null;
	}
	
	private static boolean notNull(Object obj) {
		return obj != null;
	}
	
}
