/*
 * Builds a chest menu that summarises one player's punishment history. It shows a head for the
 * target, one summary head each for active and inactive punishments, and a back arrow. Each
 * summary head's name and lore depend on whether its list is empty. Clicking a non-empty summary
 * opens the matching detail menu, and the arrow opens HistoricMenu, each receiving the same name
 * and lists. All item texts come from the static texts array, built once at class load by three
 * decryption routines, and every slot and index comes from the static numbers array. The click,
 * close and quit handlers are bound to this instance, and a close or quit by the owning player
 * unregisters them.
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
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PunishesHistoricMenu extends Menu {
    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final String name;
    /**
     * Used here only for emptiness checks, then handed unchanged to whichever menu opens next, so
     * moving between menus keeps the same data.
     */
    private final List<Punish> activePunishes;
    private final List<Punish> inactivePunishes;
    private final List<Warn> warns;

    // Decrypted menu texts and the numbers (slots, sizes, indices) used throughout this menu
    private static String[] texts;
    private static int[] numbers;

    static {
        // initNumbers must run first, because initTexts sizes its array with numbers[20] (17) and
        // reads every index and cipher mode from numbers.
        initNumbers();
        initTexts();
    }

    public PunishesHistoricMenu(Player player, MainSpigot main, ConfigManagerSpigot configManager, PunishManagerSpigot punishManager, String name, List<Punish> activePunishes, List<Punish> inactivePunishes, List<Warn> warns) {
        // The title is texts[0] followed by the target name, and the size argument is numbers[1],
        // which is 5.
        super(player, texts[numbers[0]] + name, numbers[1]);
        this.main = main;
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.name = name;
        this.activePunishes = activePunishes;
        this.inactivePunishes = inactivePunishes;
        this.warns = warns;

        // Slot 13 holds a player head named texts[1] plus the name; the trailing flag is
        // numbers[0] != 0, so false, as in every item call here.
        getInventory().setItem(numbers[2], ItemUtils.criarCabeca(texts[numbers[3]] + name, name, numbers[0] != 0));

        // The value is 1 when the list is empty and 0 when it has entries, so the later "!=
        // numbers[0]" tests pick the empty-list texts.
        int activeColor = activePunishes.isEmpty() ? numbers[3] : numbers[0];
        int inactiveColor = inactivePunishes.isEmpty() ? numbers[3] : numbers[0];

        // Slot 21: an empty active list gives name texts[2]+texts[4], texts[5] and lore texts[7];
        // a non-empty one gives texts[3]+texts[4], texts[6] and lore texts[8].
        getInventory().setItem(numbers[4], ItemUtils.criarCabecaCustom((activeColor != numbers[0] ? texts[numbers[5]] : texts[numbers[6]]) + texts[numbers[7]], activeColor != numbers[0] ? texts[numbers[1]] : texts[numbers[8]], activeColor != numbers[0] ? Collections.singletonList(texts[numbers[9]]) : Collections.singletonList(texts[numbers[10]]), numbers[0] != 0));

        // Slot 23: an empty inactive list gives texts[9]+texts[11], texts[12] and lore texts[14];
        // a non-empty one gives texts[10]+texts[11], texts[13] and lore texts[15].
        getInventory().setItem(numbers[11], ItemUtils.criarCabecaCustom((inactiveColor != numbers[0] ? texts[numbers[12]] : texts[numbers[13]]) + texts[numbers[14]], inactiveColor != numbers[0] ? texts[numbers[15]] : texts[numbers[2]], inactiveColor != numbers[0] ? Collections.singletonList(texts[numbers[16]]) : Collections.singletonList(texts[numbers[17]]), numbers[0] != 0));

        // Slot 40 holds an arrow named texts[16] with data value 0.
        getInventory().setItem(numbers[18], ItemUtils.criarItem(texts[numbers[19]], Material.ARROW, (short) numbers[0], numbers[0] != 0));

        player.openInventory(getInventory());
    }

    public void onClick(Player player, int slot) {
        // A summary head reacts only when its list has entries, which matches the texts chosen in
        // the constructor. Each branch builds a new menu, and that menu's constructor opens it for
        // the player.
        if (slot == numbers[4] && isFalse(activePunishes.isEmpty() ? 1 : 0)) {
            new ActivePunishesHistoricMenu(player, main, configManager, punishManager, name, activePunishes, inactivePunishes, warns);
        } else if (slot == numbers[11] && isFalse(inactivePunishes.isEmpty() ? 1 : 0)) {
            new InactivePunishesHistoricMenu(player, main, configManager, punishManager, name, activePunishes, inactivePunishes, warns);
        } else if (slot == numbers[18]) {
            new HistoricMenu(player, main, configManager, punishManager, name, activePunishes, inactivePunishes, warns);
        }
    }

    @Override
    public void onClick(Player player, ItemStack itemStack) {
        // Not used in this menu
    }

    @EventHandler
    private void onClick(InventoryClickEvent event) {
        // event.getInventory() is the top inventory of the view, so clicks in views not showing
        // this menu are ignored.
        if (isFalse(getInventory().equals(event.getInventory()) ? 1 : 0)) {
            return;
        }

        // numbers[3] is 1, so every click in this view is cancelled, including clicks in the
        // player's own lower inventory, so no items can be moved.
        event.setCancelled(numbers[3] != 0);

        // Dispatches only when the owning player (compared by reference) clicks a real, non-air
        // item inside the menu inventory itself; the raw slot then picks the action.
        if (isNotNull(event.getCurrentItem()) && isNotSame(event.getCurrentItem().getType(), Material.AIR) && isTrue(event.getWhoClicked() instanceof Player ? 1 : 0) && isSame(getPlayer(), event.getWhoClicked()) && isTrue(getInventory().equals(event.getClickedInventory()) ? 1 : 0)) {
            onClick((Player) event.getWhoClicked(), event.getSlot());
        }
    }

    @EventHandler
    private void onClose(InventoryCloseEvent event) {
        // Only a close of this menu by its own player counts.
        if (isFalse(getInventory().equals(event.getInventory()) ? 1 : 0) || !isSame(event.getPlayer(), getPlayer())) {
            return;
        }

        // Removes every handler registered for this instance, so a closed menu stops reacting to
        // later clicks.
        HandlerList.unregisterAll(this);
    }

    @EventHandler
    private void onQuit(PlayerQuitEvent event) {
        if (!isSame(event.getPlayer(), getPlayer())) {
            return;
        }

        // Handlers are also removed when the owning player quits.
        HandlerList.unregisterAll(this);
    }

    private static void initTexts() {
        texts = new String[numbers[20]];
        texts[numbers[0]] = decryptWithHashedKey("", "");
        texts[numbers[3]] = decryptXor("", "");
        texts[numbers[5]] = decryptDes("", "");
        texts[numbers[6]] = decryptDes("", "");
        texts[numbers[7]] = decryptDes("", "");
        texts[numbers[1]] = decryptWithHashedKey("", "");
        texts[numbers[8]] = decryptDes("", "");
        texts[numbers[9]] = decryptXor("", "");
        texts[numbers[10]] = decryptWithHashedKey("", "");
        texts[numbers[12]] = decryptXor("", "");
        texts[numbers[13]] = decryptWithHashedKey("", "");
        texts[numbers[14]] = decryptDes("", "");
        texts[numbers[15]] = decryptWithHashedKey("", "");
        texts[numbers[2]] = decryptDes("", "");
        texts[numbers[16]] = decryptDes("", "");
        texts[numbers[17]] = decryptDes("", "");
        texts[numbers[19]] = decryptXor("", "");
    }

    /**
     * Hashes the key, uses the whole digest as the key bytes, and initialises the cipher with mode
     * numbers[5], which is 2, the value of Cipher.DECRYPT_MODE. The input is Base64 and the output
     * is read as UTF-8. Any exception prints a stack trace and returns null, so that texts entry
     * stays null.
     */
    private static String decryptWithHashedKey(String encrypted, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKey secretKey = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(numbers[5], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works the same way, but Arrays.copyOf cuts or zero-pads the digest to numbers[10] (8) bytes,
     * the key length DES takes.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            keyBytes = Arrays.copyOf(keyBytes, numbers[10]);
            SecretKey secretKey = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(numbers[5], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decodes Base64 into a UTF-8 string, then XORs each char with the key cycled through keyIndex
     * % key length; with a 3-char key, the fourth char uses key[0]. Decoding errors are not caught
     * here, so during static initialisation they would surface as an ExceptionInInitializerError.
     */
    private static String decryptXor(String encrypted, String key) {
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = numbers[0];
        char[] chars = encrypted.toCharArray();
        int length = chars.length;

        // " ".length() is 1, so the loop visits each char once.
        for (int index = numbers[0]; isLess(index, length); index += " ".length()) {
            char current = chars[index];
            result.append((char) (current ^ keyChars[keyIndex % keyChars.length]));
            keyIndex += " ".length();
        }

        return String.valueOf(result);
    }

    private static void initNumbers() {
        // There are 21 entries, and some are built from string lengths, for example [7] = 1 << (1
        // << 1) = 4, [10] = 1 << 3 = 8 and [15] = 3 << 2 = 12; the menu slots used are 13, 21, 23
        // and 40.
        numbers = new int[21];
        numbers[0] = 0;
        numbers[1] = 5;
        numbers[2] = 13;
        numbers[3] = " ".length();
        numbers[4] = 21;
        numbers[5] = " ".length() << " ".length();
        numbers[6] = "   ".length();
        numbers[7] = " ".length() << (" ".length() << " ".length());
        numbers[8] = "   ".length() << " ".length();
        numbers[9] = 7;
        numbers[10] = " ".length() << "   ".length();
        numbers[11] = 23;
        numbers[12] = 9;
        numbers[13] = 10;
        numbers[14] = 11;
        numbers[15] = "   ".length() << (" ".length() << " ".length());
        numbers[16] = 14;
        numbers[17] = 15;
        numbers[18] = 40;
        numbers[19] = 16;
        numbers[20] = 17;
    }

    private static boolean isLess(int first, int second) {
        return first < second;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    private static boolean isNotSame(Object first, Object second) {
        return first != second;
    }

    /**
     * Compares references, not equals(), for both Player and Material arguments.
     */
    private static boolean isSame(Object first, Object second) {
        return first == second;
    }

    /**
     * Takes an int flag, so callers convert booleans with "? 1 : 0" and any nonzero value counts
     * as true.
     */
    private static boolean isTrue(int value) {
        return value != 0;
    }

    private static boolean isFalse(int value) {
        return value == 0;
    }
}
