/*
 * Clears per-player editing, teleport and cooldown state when a player quits or is kicked, hands
 * joins to the punishment manager, and takes over chat from players who have an entry in the
 * editing-evidence map. For those players the chat message is cancelled and checked against lookup
 * strings, then it is either dropped with a reply or accepted as evidence. Accepted evidence is
 * passed to a task on the main thread, which rebuilds one of three menus from the list stored for
 * that player. The static block fills the int table before the string table, because the string
 * table's size and indexes come from it.
 */
package com.lorririx.punish.spigot.listeners;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Reason;
import com.lorririx.punish.common.objects.Server;
import com.lorririx.punish.common.utils.CooldownAPI;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.managers.ReasonManager;
import com.lorririx.punish.spigot.managers.ServerManager;
import com.lorririx.punish.spigot.menus.PunishDetailsMenu;
import com.lorririx.punish.spigot.menus.PunishMenu;
import com.lorririx.punish.spigot.menus.WarnMenu;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Both static tables are shared by every listener instance and are filled once, when the class
 * loads.
 */
public class PlayerListeners implements Listener {
    private static String[] lookupStrings;
    private final MainSpigot main;
    private final PunishManagerSpigot punishManager;
    private final ConfigManagerSpigot configManager;
    private final ServerManager serverManager;
    private final ReasonManager reasonManager;
    private static int[] constants;

    @EventHandler
    private void onQuit(PlayerQuitEvent event) {
        final Player player = event.getPlayer();
        // Kick and quit run the same cleanup, so an editing session, a pending teleport or a
        // cooldown left by a kicked player is dropped, not kept for the next login.
        punishManager.getEditingEvidence().remove(player);
        punishManager.getPendingTeleport().remove(player.getUniqueId());
        CooldownAPI.cooldown.remove(player);
    }

    @EventHandler
    private void onKick(PlayerKickEvent event) {
        final Player player = event.getPlayer();
        punishManager.getEditingEvidence().remove(player);
        punishManager.getPendingTeleport().remove(player.getUniqueId());
        CooldownAPI.cooldown.remove(player);
    }

    @EventHandler
    private void onJoin(PlayerJoinEvent event) {
        // All join handling, including any checks on the player's punishments, belongs to the
        // punishment manager.
        punishManager.onJoin(event.getPlayer());
    }

    /**
     * LOWEST priority makes this handler run before other chat listeners, so it can cancel
     * evidence text before they act on it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    private void onChat(AsyncPlayerChatEvent event) {
        final Player player = event.getPlayer();
        // Players with no entry in the editing map keep normal chat.
        if (isZero(punishManager.getEditingEvidence().containsKey(player) ? 1 : 0))
            return;
        // constants[0] is 0x97 ^ 0x96 = 1, so this always cancels the message and the evidence is
        // not broadcast.
        event.setCancelled(constants[0] != 0);
        final String message = event.getMessage();
        // A message equal to the first lookup string, ignoring case, ends the session with a reply
        // and reopens no menu.
        if (isNonZero(message.equalsIgnoreCase(lookupStrings[constants[1]]) ? 1 : 0)) {
            player.sendMessage(configManager.getMessage(lookupStrings[constants[0]]));
            punishManager.getEditingEvidence().remove(player);
            return;
        }
        // A message must start with one of two lookup prefixes to be accepted; any other message
        // also ends the session, with a different reply.
        if (isZero(message.startsWith(lookupStrings[constants[2]]) ? 1 : 0)
              && isZero(message.startsWith(lookupStrings[constants[3]]) ? 1 : 0)) {
            player.sendMessage(configManager.getMessage(lookupStrings[constants[4]]));
            punishManager.getEditingEvidence().remove(player);
        } else {
            player.playSound(player.getLocation(), configManager.getSOUND_LEVELUP(), 1F, 1F);
            player.sendMessage(configManager.getMessage(lookupStrings[constants[5]]));
            // The stored list is read before the entry is removed, since removal would discard it.
            final List<Object> evidenceList = punishManager.getEditingEvidence().get(player);
            punishManager.getEditingEvidence().remove(player);
            // The chat event runs off the main thread, so the menus are opened in a task that
            // runTask schedules on the main thread.
            new BukkitRunnable() {

                private static int[] slots;
                
                static {
                    initSlots();
                }
                
                private static void initSlots() {
                    // The table maps to list indexes 6, 0, 1, 2, 3, 4, 5; slots[4] is 0xbc ^ 0xbf
                    // = 3, and slots[0] is the expected list size.
                    slots = new int[7];
                    slots[0] = 6;
                    slots[1] = 0;
                    slots[2] = 1;
                    slots[3] = 2;
                    slots[4] = 0xbc ^ 0xbf;
                    slots[5] = 4;
                    slots[6] = 5;
                }
                
                // Reopens the menu the evidence was requested from, on the main thread
                public void run() {
                    // A six-element list whose first element is an OfflinePlayer rebuilds the
                    // punish menu from elements 0 to 5, with the new evidence added.
                    if (intsEqual(evidenceList.size(), slots[0]) && isNonZero((evidenceList.get(slots[1]) instanceof OfflinePlayer ? 1 : 0))) {
                        new PunishMenu(player, main, configManager, punishManager, serverManager, reasonManager, (OfflinePlayer) evidenceList.get(slots[1]), (UUID) evidenceList.get(slots[2]), (String) evidenceList.get(slots[3]), (Server) evidenceList.get(slots[4]), (PunishType) evidenceList.get(slots[5]), (Reason) evidenceList.get(slots[6]), message);
                    } else if (intsEqual(evidenceList.size(), slots[0]) && (!isNotNull(evidenceList.get(slots[1])) || isNonZero((evidenceList.get(slots[1]) instanceof String ? 1 : 0)))) {
                        final Punish punish = (Punish) evidenceList.get(slots[6]);
                        // Under BungeeCord the evidence change is addressed by the punishment's
                        // UUID and id, otherwise by the Punish object.
                        if (isNonZero(configManager.isBungeeCord() ? 1 : 0))
                            punishManager.changePunishEvidence(punish.getUuid(), punish.getId(), message);
                        else
                            punishManager.changePunishEvidence(punish, message);
                        // The in-memory Punish is updated as well, so the details menu that
                        // follows shows the new evidence.
                        punish.setEvidence(message);
                        new PunishDetailsMenu(player, main, configManager, punishManager, (String) evidenceList.get(slots[1]), (List) evidenceList.get(slots[2]), (List) evidenceList.get(slots[3]), (List) evidenceList.get(slots[4]), (List) evidenceList.get(slots[5]), punish);
                    } else
                        new WarnMenu(player, main, configManager, punishManager, serverManager, reasonManager, (OfflinePlayer) evidenceList.get(slots[1]), (UUID) evidenceList.get(slots[2]), (String) evidenceList.get(slots[3]), (Server) evidenceList.get(slots[4]), (Reason) evidenceList.get(slots[5]), message);
                }
                
                private static boolean intsEqual(int a, int b) {
                    return a == b;
                }

                
                private static boolean isNotNull(Object object) {
                    return object != null;
                }


                private static boolean isNonZero(int value) {
                    return value != 0;
                }
            }.runTask(main);
        }
    }

    public PlayerListeners(MainSpigot main,
    ConfigManagerSpigot configManager, PunishManagerSpigot punishManager,
    ServerManager serverManager, ReasonManager reasonManager) {
        this.main = main;
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.serverManager = serverManager;
        this.reasonManager = reasonManager;
    }
    
    
    private static void initLookupStrings() {
        // constants[6] is 6, so the table has indexes 0 to 5 and each of them is set below.
        lookupStrings = new String[constants[6]];
        lookupStrings[constants[1]] = xorDecode("", "");
        lookupStrings[constants[0]] = decryptDes("", "");
        lookupStrings[constants[2]] = decryptSymmetric("", "");
        lookupStrings[constants[3]] = decryptDes("", "");
        lookupStrings[constants[4]] = decryptDes("", "");
        lookupStrings[constants[5]] = decryptDes("", "");
    }
    

    /**
     * The key string is hashed and the digest is used as the secret key; constants[2] is 2, the
     * value of Cipher.DECRYPT_MODE. The Base64-decoded argument is decrypted and read as UTF-8,
     * and any exception prints a stack trace and returns null.
     */
    private static String decryptSymmetric(String arg, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(
                    StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], keySpec);
            return new String(
                    cipher.doFinal(Base64.getDecoder()
                            .decode(arg.getBytes(
                                    StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Same as decryptSymmetric, but the digest is cut to constants[7] = 8 bytes, the key length
     * DES takes.
     */
    private static String decryptDes(String arg, String key) {
        try {
            SecretKeySpec desKeySpec = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance("").digest(key.getBytes(
                            StandardCharsets.UTF_8)),
                    constants[7]),
                    "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constants[2], desKeySpec);
            return new String(
                    des.doFinal(Base64.getDecoder()
                            .decode(arg.getBytes(
                                    StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * After Base64 decoding, each character is XORed with the key character at the same position
     * modulo the key length, starting at constants[1]; for a two-character key, the third input
     * character uses key index 2 % 2 = 0.
     */
    private static String xorDecode(String arg, String key) {
        arg = new String(Base64.getDecoder()
                .decode(arg.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyArray = key.toCharArray();
        int i = constants[1];
        for (char c : arg.toCharArray()) {
            sb.append((char) (c ^ keyArray[i % keyArray.length]));
            i++;
        }
        return String.valueOf(sb);
    }

    private static void initConstants() {
        constants = new int[8];
        constants[0] = 0x97 ^ 0x96;
        // Operators bind as 207 ^ 205 = 2 and 183 ^ 244 = 67, and 2 & ~67 is 0 because 67 has the
        // bit for 2 set, so constants[1] is 0.
        constants[1] = (166 + 137 - 104 + 8 ^ 169 + 70 - 47 + 13) & ((84 + 101 - 174 + 172^ 110 + 115 - 191 + 210) ^ -1);
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 8;
    }
    
    
    private static boolean isNonZero(int value) {
        return value != 0;
    }
    
    private static boolean isZero(int value) {
        return value == 0;
    }

    static {
        // initLookupStrings reads constants for its size and indexes, so this call order must
        // stay.
        initConstants();
        initLookupStrings();
    }
}
