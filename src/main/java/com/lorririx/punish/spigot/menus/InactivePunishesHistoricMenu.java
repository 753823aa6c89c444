/*
 * Builds a six-row paged inventory that lists one player's inactive punishments as head items,
 * newest order decided by PunishComparator, and lets the viewer page through them or return to the
 * main punishment history menu. The constructor sorts the list, turns each punishment into a head
 * whose lore lines pair fixed texts with the punishment's fields, hands the heads to the paged
 * base class and opens page one. Click events are cancelled and routed to slot-based navigation,
 * and closing the menu or leaving the server unregisters this object's handlers. Every fixed text
 * comes from a static table filled once when the class is initialised.
 */
package com.lorririx.punish.spigot.menus;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.utils.PunishComparator;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;
import com.lorririx.punish.spigot.utils.ItemUtils;
import com.lorririx.punish.spigot.utils.MenuPagedWithoutSlots;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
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

/**
 * Keeps all three punishment lists, not only the inactive ones, so the return button can rebuild
 * the parent menu with the same data.
 */
public class InactivePunishesHistoricMenu extends MenuPagedWithoutSlots {

    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final String playerName;
    private final List<Punish> activePunishes;
    private final List<Punish> inactivePunishes;
    private final List<Warn> warns;

    public InactivePunishesHistoricMenu(Player player, MainSpigot main, ConfigManagerSpigot configManager, PunishManagerSpigot punishManager, String playerName, List<Punish> activePunishes, List<Punish> inactivePunishes, List<Warn> warns) {
        // The title is the first fixed text followed by the viewed player's name, and 54 is the
        // slot count of a six-row chest; the static table is already filled here because class
        // initialisation runs before any constructor.
        super(player, decodedStrings[0] + playerName, 54);
        this.main = main;
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.playerName = playerName;
        this.activePunishes = activePunishes;
        this.inactivePunishes = inactivePunishes;
        this.warns = warns;

        // border slots around the item area
        addNoItems(
                null,
                new int[]
                {
                    10,
                    16,
                    17,
                    18,
                    19,
                    25,
                    26,
                    27,
                    28,
                    34,
                    35,
                    36,
                    37,
                    38,
                    39,
                    40,
                    41,
                    42,
                    43,
                    44,
                    45,
                    46,
                    47,
                    48,
                    49,
                    50,
                    51,
                    52,
                    53
                });

        List<ItemStack> items = new ArrayList<>();

        // Slot 49 returns to the parent menu, 18 goes back a page and 26 goes forward; onClick
        // compares the clicked slot against these same values.
        setSlotGo(49);
        setSlotPrevious(18);
        setSlotNext(26);

        // Sorts in place, so the caller's list object is reordered too, and that same reordered
        // list is later passed back to PunishesHistoricMenu.
        inactivePunishes.sort(new PunishComparator());
        // One formatter is fetched once and reused for both the issue date and the expiry date of
        // every entry.
        SimpleDateFormat dateFormatter = Utils.getDateFormatter();

        for (Punish punish : inactivePunishes) {
            String punishName = punish.getName();
            // Each head's lore is built in a fixed order: two fixed lines, then id, type name,
            // server, issue date, expiry, a fixed line, author, reason, evidence and two closing
            // fixed lines; an expiry of zero or less shows fixed text index 9 instead of a
            // formatted date.
            ItemStack item = ItemUtils.criarCabeca(
                    decodedStrings[1] + punishName, punishName, Arrays.asList(new String[]
            {
                decodedStrings[2], decodedStrings[3], decodedStrings[4] + punish.getId(), decodedStrings[5] + punish.getType().getName(), decodedStrings[6] + punish.getServerName(), decodedStrings[7] + dateFormatter.format(punish.getDate()),
                        decodedStrings[8] + (punish.getExpire() <= 0
                        ? decodedStrings[9]
                        : dateFormatter.format(punish.getExpire())), decodedStrings[10], decodedStrings[11] + punish.getAuthor(), decodedStrings[12]
                        + punish.getReason(), decodedStrings[13] + punish.getEvidence(), decodedStrings[14], decodedStrings[15]
            }),
                    false);
            items.add(item);
        }

        // Passes all heads to the base class with 10 and 34 as the slot bounds; the base class
        // decides which heads belong on which page.
        addItems(items, null, true, 10, 34);
        // Shows the first page immediately, so creating the menu is enough to open it for the
        // player.
        openPage(player, 1);
    }

    /**
     * Checks next, previous and return in that order and ignores any other slot, so clicking a
     * punishment head does nothing.
     */
    public void onClick(Player player, int slot) {
        if (slot == getSlotNext()) {
            openPage(player, currentPage + 1);
            return;
        }
        if (slot == getSlotPrevious()) {
            openPage(player, currentPage - 1);
            return;
        }
        if (slot == getSlotGo()) {
            // Opens the parent menu with the same lists instead of reloading them, so it shows
            // exactly what this menu was built from.
            new PunishesHistoricMenu(player, main, configManager, punishManager, playerName, activePunishes, inactivePunishes, warns);
            return;
        }

    }

    /**
     * Cancels every click on this menu's inventory so no item can be moved, then forwards only
     * clicks by this menu's own player on a named, non-air item inside the menu itself, not in the
     * player's own inventory below it.
     */
    @EventHandler
    private void onClick(InventoryClickEvent event) {
        if (inventoryEquals(event.getInventory())) {
            event.setCancelled(true);
            if (event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR && event.getCurrentItem().hasItemMeta() && event.getCurrentItem().getItemMeta().hasDisplayName() && event.getWhoClicked() instanceof Player
                    && getPlayer() == event.getWhoClicked() && inventoryEquals(event.getClickedInventory())) {
                onClick((Player) event.getWhoClicked(), event.getSlot());
            }
        }
    }

    /**
     * Stops listening once this menu's player closes it, so a closed menu no longer reacts to
     * later inventory events.
     */
    @EventHandler
    private void onClose(InventoryCloseEvent event)
    {
        if (inventoryEquals(event.getInventory()) && event.getPlayer() == getPlayer())
        {
            HandlerList.unregisterAll(this);
        }
    }

    /**
     * Also unregisters on quit, because a player who disconnects with the menu open may not
     * produce a close event this handler would see.
     */
    @EventHandler
    private void onQuit(PlayerQuitEvent event)
    {
        if (event.getPlayer() == getPlayer())
        {
            HandlerList.unregisterAll(this);
        }
    }

    /**
     * Holds the sixteen fixed texts used by the title and lore, indexed 0 to 15 as referenced in
     * the constructor.
     */
    private static String[] decodedStrings;

    static
    {
        initDecodedStrings();
    }

    // Decodes the menu's texts once when the class loads
    private static void initDecodedStrings()
    {
        // Sized to 16 so that every index read in the constructor, up to 15, has an entry.
        decodedStrings = new String[16];
        decodedStrings
        [    0] = decryptDesWithDigestKey("", "");
        decodedStrings
        [    1] = decryptWithDigestKey("", "");
        decodedStrings
        [    2] = decryptDesWithDigestKey("", "");
        decodedStrings
        [    3] = decodeXorBase64("", "");
        decodedStrings
        [    4] = decryptWithDigestKey("", "");
        decodedStrings
        [    5] = decryptDesWithDigestKey("", "");
        decodedStrings
        [    6] = decodeXorBase64("", "");
        decodedStrings
        [    7] = decodeXorBase64("", "");
        decodedStrings
        [    8] = decodeXorBase64("", "");
        decodedStrings
        [    9] = decryptWithDigestKey("", "");
        decodedStrings
        [   10] = decodeXorBase64("", "");
        decodedStrings
        [   11] = decodeXorBase64("", "");
        decodedStrings
        [   12] = decryptDesWithDigestKey("", "");
        decodedStrings
        [   13] = decodeXorBase64("", "");
        decodedStrings
        [   14] = decodeXorBase64("", "");
        decodedStrings
        [   15] = decryptWithDigestKey("", 
                "");

    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length; with a three-character key, the fifth character
     * uses the second key character.
     */
    private static String decodeXorBase64(String encoded, String key)
    {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        char[] encodedChars = encoded.toCharArray();
        for (int length = encodedChars.length, index = 0; index < length; index++) {
            char c = encodedChars[index];
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Hashes the key, keeps the first 8 bytes as a DES key, Base64-decodes the input and decrypts
     * it to UTF-8 text; any failure prints the stack trace and returns null, which then appears as
     * the word null wherever that entry is joined to other text.
     */
    private static String decryptDesWithDigestKey(String encoded, String key)
    {
        try
        {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Works like the DES variant but uses the whole digest as the key, with the algorithm names
     * given in the calls; it too prints the stack trace and returns null on any failure.
     */
    private static String decryptWithDigestKey(String encoded, String key)
    {
        try
        {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
    }
}
