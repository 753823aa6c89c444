/*
 * Shows a chest menu that summarizes one player's punishment history and sends clicks on to the
 * detailed punishment or warning menus. The constructor fills three slots and opens the inventory
 * at once, choosing each button's texts by whether the matching lists are empty. Bukkit clicks on
 * this inventory are cancelled. When they come from the viewer on a real item in the menu itself,
 * they are passed by slot number to the slot-based onClick. Closing the menu or quitting
 * unregisters the instance's handlers, and all shown texts come from a static array filled once
 * when the class loads.
 */
package com.lorririx.punish.spigot.menus;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;
import com.lorririx.punish.spigot.utils.ItemUtils;
import com.lorririx.punish.spigot.utils.Menu;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class HistoricMenu extends Menu {
    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final String name;
    /**
     * The three lists are kept as given and passed unchanged to whichever detail menu is opened,
     * so both submenus receive the full history.
     */
    private final List<Punish> activePunishes;
    private final List<Punish> inactivePunishes;
    private final List<Warn> warns;
    /**
     * Shared by all instances and filled by the static block before any constructor runs, which
     * matters because the super call already reads index 0.
     */
    private static String[] strings;

    static {
        initStrings();
    }

    public HistoricMenu(Player player, MainSpigot main, ConfigManagerSpigot configManager, PunishManagerSpigot punishManager, String name, List<Punish> activePunishes, List<Punish> inactivePunishes, List<Warn> warns) {
        super(player, strings[0] + name, 5);
        this.main = main;
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.name = name;
        this.activePunishes = activePunishes;
        this.inactivePunishes = inactivePunishes;
        this.warns = warns;

        // Slot 13 holds the viewed player's head, built from the name.
        getInventory().setItem(13, ItemUtils.criarCabeca(strings[1] + name, name, false));
        // Punishments count as present when either the active or the inactive list has entries;
        // onClick repeats this test, so clicking the empty-state button does nothing.
        boolean hasPunishes = !activePunishes.isEmpty() || !inactivePunishes.isEmpty();
        boolean hasWarns = !warns.isEmpty();
        // Each button picks one of two texts for its first, second and lore arguments, so index
        // pairs 2/3, 5/6 and 7/8 are the present and absent variants, and index 4 is appended to
        // either title.
        getInventory().setItem(30, ItemUtils.criarCabecaCustom((hasPunishes ? strings[2] : strings[3]) + strings[4], hasPunishes ? strings[5] : strings[6], hasPunishes ? Collections.singletonList(strings[7]) : Collections.singletonList(strings[8]), false));
        // Same scheme for warnings, using indices 9 to 15.
        getInventory().setItem(32, ItemUtils.criarCabecaCustom((hasWarns ? strings[9] : strings[10]) + strings[11], hasWarns ? strings[12] : strings[13], hasWarns ? Collections.singletonList(strings[14]) : Collections.singletonList(strings[15]), false));
        // The menu opens as soon as it is constructed, so creating an instance is enough to show
        // it.
        player.openInventory(getInventory());
    }

    public void onClick(Player player, int slot) {
        // Slot 30 opens the punishment details only when there is something to list, matching the
        // button state set in the constructor.
        if (slot == 30 && (!activePunishes.isEmpty() || !inactivePunishes.isEmpty())) {
            new PunishesHistoricMenu(player, main, configManager, punishManager, name, activePunishes, inactivePunishes, warns);
            return;
        }
        // Slot 32 does the same for warnings; any other slot, including the head at 13, is
        // ignored.
        if (slot == 32 && !warns.isEmpty()) {
            new WarnsHistoricMenu(player, main, configManager, punishManager, name, activePunishes, inactivePunishes, warns);
        }
    }

    @EventHandler
    private void onClick(InventoryClickEvent event) {
        // The event's inventory is the top one, so every click while this menu is open is
        // cancelled, including clicks in the viewer's own inventory, which keeps items from moving
        // in or out.
        if (getInventory().equals(event.getInventory())) {
            event.setCancelled(true);
            // Only non-empty slots clicked by this menu's own player inside this menu reach the
            // handler; the last check drops clicks on the lower inventory, whose slot numbers
            // could equal 30 or 32.
            if (event.getCurrentItem() != null
                    && event.getCurrentItem().getType() != Material.AIR
                    && event.getWhoClicked() instanceof Player
                    && getPlayer() == event.getWhoClicked()
                    && getInventory().equals(event.getClickedInventory())) {
                onClick((Player) event.getWhoClicked(), event.getSlot());
            }
        }
    }

    @EventHandler
    private void onClose(InventoryCloseEvent event) {
        if (getInventory().equals(event.getInventory()) && event.getPlayer() == getPlayer()) {
            // Unregistering stops this instance from receiving further events once its inventory
            // is closed.
            HandlerList.unregisterAll(this);
        }
    }

    @EventHandler
    private void onQuit(PlayerQuitEvent event) {
        if (event.getPlayer() == getPlayer()) {
            // The same release happens when the viewer leaves the server.
            HandlerList.unregisterAll(this);
        }
    }

    /**
     * Item-based clicks are unused; this menu reacts by slot through the other onClick.
     */
    @Override
    public void onClick(Player player, ItemStack item) {}

    /**
     * Decodes the menu texts, which are stored encrypted.
     */
    private static void initStrings() {
        // Sixteen entries, one for each text index the constructor reads.
        strings = new String[16];
        strings[0] = decryptDes("", "");
        strings[1] = decryptCipher("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptXor("", "");
        strings[4] = decryptCipher("", "");
        strings[5] = decryptXor("", "");
        strings[6] = decryptCipher("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptXor("", "");
        strings[9] = decryptXor("", "");
        strings[10] = decryptCipher("", "");
        strings[11] = decryptCipher("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decryptCipher("", "");
        strings[14] = decryptDes("", "");
        strings[15] = decryptDes("", "");
    }

    /**
     * Hashes the key text to build the key, Base64-decodes the input, decrypts it and reads the
     * bytes as UTF-8. Any exception prints its stack trace and returns null, which string
     * concatenation would show as the word null.
     */
    private static String decryptCipher(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, then XORs each character with the key characters in turn, wrapping
     * by modulo: with a three-character key, the fourth character uses key index 0 again.
     */
    private static String decryptXor(String encrypted, String key) {
        encrypted = new String(Base64.getDecoder()
                .decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encrypted.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // DES takes an 8-byte key, so only the first 8 bytes of the digest are kept.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures yield null, as in decryptCipher.
            e.printStackTrace();
            return null;
        }
    }
}
