/*
 * Handles a player-only command that takes exactly one player name and opens a menu with that
 * player's punishment history. The name is turned into a UUID, which looks up a PunishPlayer in
 * the punish manager's map. Its punishments are split into current and past lists at a single
 * instant, then passed with the unfiltered warns to HistoricMenu. Permission and message text come
 * from a static string table built at class load from a static int table. The int table must be
 * filled first, because the string table's size and indexes come from it.
 */
package com.lorririx.punish.spigot.cmds;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.menus.HistoricMenu;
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

public class HistoricCommand implements CommandExecutor, TabCompleter {

    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;

    public HistoricCommand(MainSpigot main, ConfigManagerSpigot configManager, PunishManagerSpigot punishManager) {
        this.main = main;
        this.configManager = configManager;
        this.punishManager = punishManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check runs before the player check, so a console without the permission
        // gets the configured message; strings[1] is a message key resolved through the config
        // manager.
        if (!sender.hasPermission(strings[constants[0]])) {
            sender.sendMessage(this.configManager.getMessage(strings[constants[1]]));
            return true;
        }

        // The menu needs a Player, so any other sender gets the fixed text in strings[2].
        if (!(sender instanceof Player)) {
            sender.sendMessage(strings[constants[2]]);
            return true;
        }

        // constants[1] is 1, so any argument count other than one gets the text in strings[3].
        if (args.length != constants[1]) {
            sender.sendMessage(strings[constants[3]]);
            return true;
        }

        String name;
        UUID uuid;
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[constants[0]]);
        // When the server has no record of the name (never played and not online), the UUID comes
        // from Utils.getOfflineUUID and the typed name is shown as entered; otherwise both come
        // from the stored player.
        if (!offlinePlayer.hasPlayedBefore() && !offlinePlayer.isOnline())
            uuid = Utils.getOfflineUUID(args[constants[0]]);
        else
            uuid = offlinePlayer.getUniqueId();

        if (!offlinePlayer.hasPlayedBefore() && !offlinePlayer.isOnline())
            name = args[constants[0]];
        else {
            name = offlinePlayer.getName();
        }

        String uuidString = uuid.toString();
        // The map is keyed by the UUID's string form; a name with no entry gets the strings[4]
        // message and no menu opens.
        PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(uuidString, null);

        if (punishPlayer == null) {
            sender.sendMessage(this.configManager.getMessage(strings[constants[4]]));
            return true;
        }

        List<Punish> punishes = punishPlayer.getPunishes();
        List<Warn> warns = punishPlayer.getWarns();

        // Both filters read this one timestamp, so they are exact complements and each punishment
        // lands in exactly one list.
        long currentTime = System.currentTimeMillis();

        new HistoricMenu(
                (Player) sender,
                this.main,
                this.configManager,
                this.punishManager,
                name,
                punishes.stream()
                        .filter(punish -> {
                            if (!punish.isActive()) {
                                return false;
                            }
                            // An expire of zero or less means no expiry; with expire 1000 and
                            // currentTime 1000 the punishment counts as expired and is left out.
                            if (punish.getExpire() > constants[0] && punish.getExpire() <= currentTime) {
                                return false;
                            }
                            return true;
                        })
                        .collect(Collectors.toList()),
                punishes.stream()
                        .filter(punish -> {
                            // Inactive punishments, and active ones whose positive expiry has been
                            // reached, form the history list.
                            if (!punish.isActive()) {
                                return true;
                            }
                            if (punish.getExpire() > constants[0] && currentTime >= punish.getExpire()) {
                                return true;
                            }
                            return false;
                        })
                        .collect(Collectors.toList()),
                warns
        );
        return true;
    }

    @NotNull
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // For the first argument, every online player's name is offered without filtering by the
        // typed prefix; other positions get an empty list.
        if (args.length == constants[1]) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(HumanEntity::getName)
                    .collect(Collectors.toList());
        }

        return new ArrayList<>();
    }

    private static String[] strings;
    private static int[] constants;

    static {
        // initStringConstants reads constants for its array size and indexes, so reversing these
        // calls would fail class initialisation on a null array.
        initIntConstants();
        initStringConstants();
    }

    private static void initStringConstants() {
        // constants[5] is 5, giving slots 0 to 4, the indexes onCommand reads.
        strings = new String[constants[5]];
        // Each entry uses one of three decoders; a decoder that throws leaves null in its slot.
        strings[constants[0]] = decryptDes(
            /* encoded */ "",
            /* key     */ ""
        );
        strings[constants[1]] = xorDecode(
            /* encoded */ "",
            /* key     */ ""
        );
        strings[constants[2]] = decryptDes(
            /* encoded */ "",
            /* key     */ ""
        );
        strings[constants[3]] = xorDecode(
            /* encoded */ "",
            /* key     */ ""
        );
        strings[constants[4]] = decryptWithHashedKey(
            /* encoded */ "",
            /* key     */ ""
        );
    }

    /**
     * The key text's UTF-8 digest is used whole as the cipher key, and the Base64-decoded input is
     * decrypted. constants[2] is 2, the value of Cipher.DECRYPT_MODE. Any exception is printed and
     * null is returned.
     */
    private static String decryptWithHashedKey(String encoded, String key) {
        String decoded;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("")
                                                                         .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKeySpec);
            decoded = new String(cipher.doFinal(Base64.getDecoder()
                                                      .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exc) {
            exc.printStackTrace();
            decoded = null;
        }
        return decoded;
    }

    /**
     * Base64-decodes the input, then XORs each char with a key char, cycling through the key; with
     * a two-char key, positions 0, 2 and 4 use key[0].
     */
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded
                .getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keys = key.toCharArray();
        char[] cryptedArr = encoded.toCharArray();
        int length = cryptedArr.length;
        // keyIndex starts at zero and rises with index, so the two stay equal.
        int keyIndex = constants[0];
        for (int index = constants[0]; isLessThan(index, length); index++) {
            char crypted = cryptedArr[index];
            sb.append((char)(crypted ^ keys[keyIndex % keys.length]));
            ++keyIndex;
        }
        return String.valueOf(sb);
    }

    private static String decryptDes(String encoded, String key) {
        String decoded;
        try {
                // Arrays.copyOf cuts or zero-pads the digest to constants[6], which is 8 bytes,
                // the length a DES key spec takes.
                SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(
                                    MessageDigest.getInstance("")
                                                 .digest(key.getBytes(StandardCharsets.UTF_8)),
                                    constants[6]), "DES");
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(constants[2], secretKeySpec);
                decoded = new String(cipher.doFinal(Base64.getDecoder()
                                                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exc) {
            exc.printStackTrace();
            decoded = null;
        }
        return decoded;
    }

    /**
     * Slots 0 to 5 hold their own index; slot 6 holds 8, the DES key length.
     */
    private static void initIntConstants() {
        constants = new int[7];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 8;
    }


    /**
     * A plain less-than test that bounds the XOR loop.
     */
    private static boolean isLessThan(int currentIndex, int arrLength) {
        return currentIndex < arrLength;
    }

}
