/*
 * Handles a mute command on a Spigot server, and suggests online player names while the first
 * argument is typed. onCommand checks the sender's permission and the argument count, resolves the
 * target's UUID and name, and builds the reason, evidence, server key and IP from the arguments.
 * It then rejects unknown servers, evidence that lacks an accepted prefix, and a target already
 * muted on that server, before recording a mute with expiry 0L through the punish manager. Message
 * texts, permission names and fixed values come from STRINGS, and indices and counts come from
 * NUMBERS; the static initializer fills both once, in that order.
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

public class MuteCommand implements CommandExecutor, TabCompleter {

	/**
	 * Each slot holds its own index, 0 through 32. The code uses these values as array indices,
	 * argument counts and the cipher mode, so NUMBERS[1] != 0 is always true.
	 */
	private static int[] NUMBERS;

	// Decoded message and permission strings, looked up by index.
	private static String[] STRINGS;

    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final ServerManager serverManager;
    /**
     * When true, the server key is the second argument, which shifts the evidence and the reason
     * one place to the right.
     */
    private final boolean hasServers;
    /**
     * Together with a per-sender permission check, this decides whether an evidence argument is
     * required.
     */
    private final boolean isNeedEvidenceOnCommands;

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every path returns true, because NUMBERS[1] is 1, so Bukkit never shows the command's
        // usage text.
        if (!sender.hasPermission(STRINGS[NUMBERS[0]])) {
            sender.sendMessage(configManager.getMessage(STRINGS[NUMBERS[1]]));
            return NUMBERS[1] != 0;
        }

        // Without servers the layout is player, [evidence], reason. Three arguments are needed
        // when evidence is demanded and the sender lacks permission STRINGS[2]; otherwise two are
        // needed.
        if (!hasServers) {
            if (isNeedEvidenceOnCommands && !sender.hasPermission(STRINGS[NUMBERS[2]]) && args.length < NUMBERS[3]) {
                sender.sendMessage(STRINGS[NUMBERS[3]]);
                return NUMBERS[1] != 0;
            }
            if ((!(isNeedEvidenceOnCommands) || sender.hasPermission(STRINGS[NUMBERS[4]])) && args.length < NUMBERS[2]) {
                sender.sendMessage(STRINGS[NUMBERS[5]]);
                return NUMBERS[1] != 0;
            }
        } else {
            // With servers the layout is player, server, [evidence], reason. Four arguments are
            // needed when evidence is demanded; otherwise three are needed.
            if ((!(isNeedEvidenceOnCommands) || sender.hasPermission(STRINGS[NUMBERS[6]])) && args.length < NUMBERS[3]) {
                sender.sendMessage(STRINGS[NUMBERS[7]]);
                return NUMBERS[1] != 0;
            }
            if (isNeedEvidenceOnCommands && !sender.hasPermission(STRINGS[NUMBERS[8]]) && args.length < NUMBERS[4]) {
                sender.sendMessage(STRINGS[NUMBERS[9]]);
                return NUMBERS[1] != 0;
            }
        }

        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[NUMBERS[0]]);
		// A name that has never joined and is not online gets its UUID from Utils.getOfflineUUID
		// and keeps the name as typed. Otherwise the server's stored UUID and name are used.
		UUID uuid = !(offlinePlayer.hasPlayedBefore()) && !offlinePlayer.isOnline() ? Utils.getOfflineUUID(args[NUMBERS[0]]) : offlinePlayer.getUniqueId();
        String playerName = !(offlinePlayer.hasPlayedBefore()) && !offlinePlayer.isOnline() ? args[NUMBERS[0]] : offlinePlayer.getName();

        if (configManager.isNickUnavailable(playerName)) {
            sender.sendMessage(configManager.getMessage(STRINGS[NUMBERS[10]]));
            return NUMBERS[1] != 0;
        }

        StringBuilder argsBuilder = new StringBuilder();
        // The reason starts after the fixed arguments. For example, with servers, evidence
        // required and no STRINGS[12] permission, the condition falls through to NUMBERS[3]. So
        // "Steve lobby proof spam" gives i = 3 and reason "spam". Without servers and with
        // evidence required, i is 2.
        for (int i = !(hasServers) && isNeedEvidenceOnCommands && !sender.hasPermission(STRINGS[NUMBERS[11]]) || hasServers && (!(isNeedEvidenceOnCommands) || sender.hasPermission(STRINGS[NUMBERS[12]])) ? NUMBERS[2] : !(hasServers) ? NUMBERS[1] : NUMBERS[3]; i < args.length; i++) {
            argsBuilder.append(args[i]).append(STRINGS[NUMBERS[13]]);
        }

        // Only an online player yields an address, and its text form is passed through two
        // replaceAll calls. Offline targets get the fixed value STRINGS[18].
        String ip = offlinePlayer.isOnline() ? ((Player) offlinePlayer).getAddress().getAddress().toString().replaceAll(STRINGS[NUMBERS[14]], STRINGS[NUMBERS[15]]).replaceAll(STRINGS[NUMBERS[16]], STRINGS[NUMBERS[17]]) : STRINGS[NUMBERS[18]];
        String reason = argsBuilder.toString().trim();
        String uuidString = uuid.toString();
        String serverKey = hasServers ? args[NUMBERS[1]] : STRINGS[NUMBERS[19]];
        // Evidence sits right after the player when there are no servers, and after the server key
        // when there are. When evidence is not required, the fixed value STRINGS[21] is stored
        // instead.
        String evidence = isNeedEvidenceOnCommands && !sender.hasPermission(STRINGS[NUMBERS[20]]) ? args[hasServers ? NUMBERS[2] : NUMBERS[1]] : STRINGS[NUMBERS[21]];
        // Console and other non-player senders are recorded under a name read from the
        // configuration data.
        String senderName = sender instanceof Player ? sender.getName() : (String) configManager.getDados().get(STRINGS[NUMBERS[22]]);
        long now = System.currentTimeMillis();

        Server server = serverManager.getServerByKey(serverKey);
        if (server == null) {
            sender.sendMessage(configManager.getMessage(STRINGS[NUMBERS[23]]));
            return NUMBERS[1] != 0;
        }

        // Required evidence is accepted only if it begins with STRINGS[25] or STRINGS[26].
        if ((isNeedEvidenceOnCommands && !sender.hasPermission(STRINGS[NUMBERS[24]]))
                && !evidence.startsWith(STRINGS[NUMBERS[25]]) && !evidence.startsWith(STRINGS[NUMBERS[26]])) {
            sender.sendMessage(configManager.getMessage(STRINGS[NUMBERS[27]]));
            return NUMBERS[1] != 0;
        }

        PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(uuidString, null);

        // Blocks a second mute when an active mute exists for the same server key. Its expiry must
        // be zero or less, which this check treats as never expiring, or later than now. For
        // example, an active mute with expire 0 always blocks a new one.
        if (punishPlayer != null && punishPlayer.getPunishes().stream()
                .anyMatch(p -> com.lorririx.punish.common.utils.Utils.isMute(p.getType())
                        && p.getServerKey().equals(server.getServerKey())
                        && p.isActive()
                        && (p.getExpire() <= NUMBERS[0] || p.getExpire() > now))) {
            sender.sendMessage(configManager.getMessage(STRINGS[NUMBERS[28]]));
            return NUMBERS[1] != 0;
        }

        // In BungeeCord mode the manager receives the raw fields with expiry 0L. Otherwise a
        // PunishPlayer is created on the player's first punishment, and a Punish is built here.
        if (configManager.isBungeeCord()) {
            punishManager.addPunish(uuidString, playerName, ip, server.getServerKey(),
                    server.getServerName(), reason, senderName, evidence, PunishType.MUTE, 0L);
        } else {
            if (punishPlayer == null) {
                punishPlayer = new PunishPlayer(uuidString, playerName, ip, new ArrayList<>(), new ArrayList<>());
            }

            // The id is STRINGS[29] followed by the last id plus one, so a last id of 41 gives the
            // suffix 42. The start time is now, the expiry is 0L and the active flag is true.
            punishManager.addPunish(punishPlayer, new Punish(STRINGS[NUMBERS[29]] + (punishManager.getLastPunishId() + NUMBERS[1]), uuidString, playerName, server.getServerKey(),
                    server.getServerName(), reason, senderName, evidence, PunishType.MUTE, now, 0L, NUMBERS[1] != 0));
        }

        sender.sendMessage(STRINGS[NUMBERS[30]] + playerName + STRINGS[NUMBERS[31]]);
        return NUMBERS[1] != 0;
    }

    @NotNull
    @Override
    public List<String> onTabComplete(CommandSender commandSender, Command command, String alias, String[] args) {
        // Only the first argument position gets suggestions; every other position gets an empty
        // list.
        if (args.length == NUMBERS[1]) {
            return Bukkit.getOnlinePlayers().stream().map(HumanEntity::getName).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * Stores the shared managers. The two flags are fixed for the instance's lifetime and choose
     * the argument layout in onCommand.
     */
    public MuteCommand(final ConfigManagerSpigot configManager, final PunishManagerSpigot punishManager, final ServerManager serverManager, final boolean hasServers, final boolean isNeedEvidenceOnCommands) {
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.serverManager = serverManager;
        this.hasServers = hasServers;
        this.isNeedEvidenceOnCommands = isNeedEvidenceOnCommands;
    }
    static {
		// initInts must run first, because initStrings sizes STRINGS with NUMBERS[32] (32 slots)
		// and indexes it through NUMBERS.
		initInts();
		initStrings();
	}
    private static void initStrings() {
		STRINGS = new String[NUMBERS[32]];
		STRINGS[NUMBERS[0]] = decodeXor("", "");
		STRINGS[NUMBERS[1]] = decryptDes("", "");
		STRINGS[NUMBERS[2]] = decryptDes("", "");
		STRINGS[NUMBERS[3]] = decryptDefault("", "");
		STRINGS[NUMBERS[4]] = decodeXor("", "");
		STRINGS[NUMBERS[5]] = decodeXor("", "");
		STRINGS[NUMBERS[6]] = decodeXor("", "");
		STRINGS[NUMBERS[7]] = decryptDefault("", "");
		STRINGS[NUMBERS[8]] = decryptDefault("", "");
		STRINGS[NUMBERS[9]] = decryptDefault("", "");
		STRINGS[NUMBERS[10]] = decodeXor("", "");
		STRINGS[NUMBERS[11]] = decryptDes("", "");
		STRINGS[NUMBERS[12]] = decryptDes("", "");
		STRINGS[NUMBERS[13]] = decryptDes("", "");
		STRINGS[NUMBERS[14]] = decodeXor("", "");
		STRINGS[NUMBERS[15]] = decryptDefault("", "");
		STRINGS[NUMBERS[16]] = decodeXor("", "");
		STRINGS[NUMBERS[17]] = decryptDes("", "");
		STRINGS[NUMBERS[18]] = decodeXor("", "");
		STRINGS[NUMBERS[19]] = decodeXor("", "");
		STRINGS[NUMBERS[20]] = decryptDefault("", "");
		STRINGS[NUMBERS[21]] = decryptDes("", "");
		STRINGS[NUMBERS[22]] = decryptDes("", "");
		STRINGS[NUMBERS[23]] = decryptDes("", "");
		STRINGS[NUMBERS[24]] = decryptDefault("", "");
		STRINGS[NUMBERS[25]] = decryptDefault("", "");
		STRINGS[NUMBERS[26]] = decodeXor("", "");
		STRINGS[NUMBERS[27]] = decryptDes("", "");
		STRINGS[NUMBERS[28]] = decryptDefault("", "");
		STRINGS[NUMBERS[29]] = decryptDes("", "");
		STRINGS[NUMBERS[30]] = decodeXor("", "");
		STRINGS[NUMBERS[31]] = decryptDefault("", "");
	}

	/**
	 * Hashes the key text and keeps the first NUMBERS[8] (8) bytes as a DES key, then
	 * Base64-decodes the input and decrypts it. Mode NUMBERS[2] equals Cipher.DECRYPT_MODE (2).
	 * Any exception prints its stack trace and returns null, and that null is what lands in
	 * STRINGS.
	 */
	private static String decryptDes(String decryptStr, String decryptKey) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("").digest(decryptKey.getBytes(StandardCharsets.UTF_8)),
							NUMBERS[8]),
					"DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(NUMBERS[2], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(decryptStr.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Follows the same steps as decryptDes, but uses the whole digest as the key with no
	 * truncation. On any exception it likewise prints the stack trace and returns null.
	 */
	private static String decryptDefault(String decryptStr, String decryptKey) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(
					MessageDigest.getInstance("").digest(decryptKey.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(NUMBERS[2], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(decryptStr.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Base64-decodes the input, then XORs each character with the key character at the same
	 * position modulo the key length, so the key repeats. With a three-character key, the fourth
	 * character uses key character 0 again.
	 */
	private static String decodeXor(String decryptStr, String decryptKey) {
		decryptStr = new String(Base64.getDecoder().decode(decryptStr.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] keyChars = decryptKey.toCharArray();
		int ki = NUMBERS[0];
		for (char c : decryptStr.toCharArray()) {
			sb.append((char) (c ^ keyChars[ki % keyChars.length]));
			ki++;
		}
		return sb.toString();
	}
	/**
	 * Allocates 33 slots and sets slot i to i, so index 32 exists for sizing STRINGS.
	 */
	private static void initInts() {
		NUMBERS = new int[33];
		NUMBERS[0] = 0;
		NUMBERS[1] = 1;
		NUMBERS[2] = 2;
		NUMBERS[3] = 3;
		NUMBERS[4] = 4;
		NUMBERS[5] = 5;
		NUMBERS[6] = 6;
		NUMBERS[7] = 7;
		NUMBERS[8] = 8;
		NUMBERS[9] = 9;
		NUMBERS[10] = 10;
		NUMBERS[11] = 11;
		NUMBERS[12] = 12;
		NUMBERS[13] = 13;
		NUMBERS[14] = 14;
		NUMBERS[15] = 15;
		NUMBERS[16] = 16;
		NUMBERS[17] = 17;
		NUMBERS[18] = 18;
		NUMBERS[19] = 19;
		NUMBERS[20] = 20;
		NUMBERS[21] = 21;
		NUMBERS[22] = 22;
		NUMBERS[23] = 23;
		NUMBERS[24] = 24;
		NUMBERS[25] = 25;
		NUMBERS[26] = 26;
		NUMBERS[27] = 27;
		NUMBERS[28] = 28;
		NUMBERS[29] = 29;
		NUMBERS[30] = 30;
		NUMBERS[31] = 31;
		NUMBERS[32] = 32;
	}
}
