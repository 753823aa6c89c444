/*
 * Builds a paged inventory menu that lists one player's active punishments as head items, and
 * routes clicks to page changes, to PunishesHistoricMenu, or to PunishDetailsMenu for one
 * punishment. Text and most integer literals are read from two static lookup tables built once at
 * class load: intTable holds plain numbers, and stringTable holds strings Base64-decoded and then
 * deciphered with DES, a second cipher, or a repeating XOR. The constructor fills and opens page
 * 1. The event handlers turn inventory clicks into onClick(Player, int) and unregister this object
 * when its viewer closes the menu or quits.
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
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class ActivePunishesHistoricMenu extends MenuPagedWithoutSlots {

    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final String playerName;
    /**
     * activePunishes is sorted in place by the constructor, and all three lists are passed on
     * unchanged to the menus opened from here.
     */
    private final List<Punish> activePunishes, inactivePunishes;
    private final List<Warn> warns;
    /**
     * Static and shared by every instance; each slot is written once by initStringTable and may
     * hold null if its decoding failed.
     */
    private static String[] stringTable;
    /**
     * Holds literal integers indexed by position, for example intTable[4] is 1 and intTable[1] is
     * 54.
     */
    private static int[] intTable;

    // Lookup tables for constants and decoded strings
    static {
        // initIntTable must run first, because initStringTable reads intTable for both the table
        // size and every index it writes.
        initIntTable();
        initStringTable();
    }

    public ActivePunishesHistoricMenu(Player player, MainSpigot main, ConfigManagerSpigot configManager,
                                      PunishManagerSpigot punishManager, String playerName, List<Punish> activePunishes,
                                      List<Punish> inactivePunishes, List<Warn> warns) {
        // The title is stringTable[0] followed by the player name, and the second superclass
        // argument is intTable[1], which is 54.
        super(player, String.valueOf(new StringBuilder().append(stringTable[intTable[0]]).append(playerName)),
                intTable[1]);
        this.main = main;
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.playerName = playerName;
        this.activePunishes = activePunishes;
        this.inactivePunishes = inactivePunishes;
        this.warns = warns;

        // The array has intTable[2] = 29 entries holding slot numbers 10, 16 to 19, 25 to 28, and
        // 34 to 53, in that order.
        int[] noItems = new int[intTable[2]];
        noItems[intTable[0]] = intTable[3];
        noItems[intTable[4]] = intTable[5];
        noItems[intTable[6]] = intTable[7];
        noItems[intTable[8]] = intTable[9];
        noItems[intTable[10]] = intTable[11];
        noItems[intTable[12]] = intTable[13];
        noItems[intTable[14]] = intTable[15];
        noItems[intTable[16]] = intTable[17];
        noItems[intTable[18]] = intTable[19];
        noItems[intTable[20]] = intTable[21];
        noItems[intTable[3]] = intTable[22];
        noItems[intTable[23]] = intTable[24];
        noItems[intTable[25]] = intTable[26];
        noItems[intTable[27]] = intTable[28];
        noItems[intTable[29]] = intTable[30];
        noItems[intTable[31]] = intTable[32];
        noItems[intTable[5]] = intTable[33];
        noItems[intTable[7]] = intTable[34];
        noItems[intTable[9]] = intTable[35];
        noItems[intTable[11]] = intTable[36];
        noItems[intTable[37]] = intTable[38];
        noItems[intTable[39]] = intTable[40];
        noItems[intTable[41]] = intTable[42];
        noItems[intTable[43]] = intTable[44];
        noItems[intTable[45]] = intTable[46];
        noItems[intTable[13]] = intTable[47];
        noItems[intTable[15]] = intTable[48];
        noItems[intTable[17]] = intTable[49];
        noItems[intTable[19]] = intTable[50];
        addNoItems(null, noItems);

        // These two lists are parallel: the item at position i is shown for the punishment at
        // position i.
        List<ItemStack> itens = new ArrayList<>();
        List<Object> punishments = new LinkedList<>();

        // Slot roles resolve to 49 for go, 18 for previous and 26 for next, and onClick compares
        // against these.
        setSlotGo(intTable[46]);
        setSlotPrevious(intTable[9]);
        setSlotNext(intTable[15]);

        // Sorts the caller's list itself, so the order chosen by PunishComparator also holds in
        // any menu that later receives this list.
        activePunishes.sort(new PunishComparator());
        SimpleDateFormat sdf = Utils.getDateFormatter();
        // Read once, so every item's remaining time is measured from the same instant.
        long now = System.currentTimeMillis();

        for (Punish banido : activePunishes) {
            String nick = banido.getName();
            String skull = String.valueOf(new StringBuilder().append(stringTable[intTable[4]]).append(nick));

            String[] lore = new String[intTable[27]];
            lore[intTable[0]] = stringTable[intTable[6]];
            lore[intTable[4]] = stringTable[intTable[8]];
            lore[intTable[6]] = String.valueOf(new StringBuilder().append(stringTable[intTable[10]])
                    .append(banido.getId()));
            lore[intTable[8]] = String.valueOf(new StringBuilder().append(stringTable[intTable[12]])
                    .append(banido.getType().getName()));
            lore[intTable[10]] = String.valueOf(new StringBuilder().append(stringTable[intTable[14]])
                    .append(banido.getServerName()));
            lore[intTable[12]] = String.valueOf(new StringBuilder().append(stringTable[intTable[16]])
                    .append(sdf.format(banido.getDate())));

            // An expiry of zero or less selects stringTable[9]. Otherwise the line shows the
            // expiry date and then Utils.getTime of the remaining time between stringTable[10] and
            // stringTable[11]. For example, an expiry 3,600,000 ms after now passes 3,600,000 to
            // getTime.
            lore[intTable[14]] = String.valueOf(new StringBuilder().append(stringTable[intTable[18]])
                    .append(banido.getExpire() <= intTable[0] ? stringTable[intTable[20]] :
                            String.valueOf(new StringBuilder().append(sdf.format(banido.getExpire()))
                                    .append(stringTable[intTable[3]]).append(Utils.getTime(banido.getExpire() - now))
                                    .append(stringTable[intTable[23]]))));
            lore[intTable[16]] = stringTable[intTable[25]];

            lore[intTable[18]] = String.valueOf(new StringBuilder().append(stringTable[intTable[27]])
                    .append(banido.getAuthor()));
            lore[intTable[20]] = String.valueOf(new StringBuilder().append(stringTable[intTable[29]])
                    .append(banido.getReason()));
            lore[intTable[3]] = String.valueOf(new StringBuilder().append(stringTable[intTable[31]])
                    .append(banido.getEvidence()));
            lore[intTable[23]] = stringTable[intTable[5]];
            // stringTable[21] is chosen only when the viewer lacks all three permissions in
            // stringTable[17] to [19]; holding any one of them selects stringTable[20].
            lore[intTable[25]] = (!player.hasPermission(stringTable[intTable[7]]) &&
                    !player.hasPermission(stringTable[intTable[9]]) &&
                    !player.hasPermission(stringTable[intTable[11]])) ?
                    stringTable[intTable[39]] : stringTable[intTable[37]];

            // intTable[0] is 0, so the last argument is false.
            ItemStack item = ItemUtils.criarCabeca(skull, nick, Arrays.asList(lore), intTable[0] != 0);

            itens.add(item);
            punishments.add(banido);
        }

        // The flag is true and the two numbers are 10 and 34.
        addItems(itens, punishments, intTable[4] != 0, intTable[3], intTable[21]);
        // Pages start at 1, and onClick moves currentPage by exactly one in each direction.
        openPage(player, intTable[4]);
    }

    @Override
    public void onClick(Player player, int slot) {
        // The navigation slots are checked before the item lookup, so a click on 26, 18 or 49
        // never opens a punishment.
        if (slot == getSlotNext()) {
            openPage(player, currentPage + intTable[4]);
        } else if (slot == getSlotPrevious()) {
            openPage(player, currentPage - intTable[4]);
        } else if (slot == getSlotGo()) {
            new PunishesHistoricMenu(player, main, configManager, punishManager, playerName,
                    activePunishes, inactivePunishes, warns);
        } else {
            // The entries for the current page are looked up by slot and cast to Punish, because
            // the constructor stored Punish objects as the payload of each item.
            Punish banido = (Punish) (itemsCache.get(currentPage).get(slot));
            // A details menu opens only for a slot that maps to a punishment and a viewer with one
            // of the permissions in stringTable[22] to [24].
            if (banido != null && (player.hasPermission(stringTable[intTable[41]]) ||
                    player.hasPermission(stringTable[intTable[43]]) ||
                    player.hasPermission(stringTable[intTable[45]]))) {
                new PunishDetailsMenu(player, main, configManager, punishManager, playerName, null,
                        activePunishes, inactivePunishes, warns, banido);
            }
        }
    }

    @org.bukkit.event.EventHandler
    private void onClick(InventoryClickEvent event) {
        if (inventoryEquals(event.getInventory())) {
            // Every click inside this menu's inventory is cancelled, whoever clicks, so items
            // cannot be taken out.
            event.setCancelled(intTable[4] != 0);
            // The click is routed only when all of these hold: the item is a named non-air item,
            // the clicker is this menu's player by reference, and the click landed in the menu
            // rather than the clicker's own inventory.
            if (event.getCurrentItem() != null && objectsNotSame(event.getCurrentItem().getType(), Material.AIR) &&
                    event.getCurrentItem().hasItemMeta() &&
                    event.getCurrentItem().getItemMeta().hasDisplayName() &&
                    event.getWhoClicked() instanceof Player &&
                    isSame(getPlayer(), event.getWhoClicked()) &&
                    inventoryEquals(event.getClickedInventory())) {
                onClick((Player) event.getWhoClicked(), event.getSlot());
            }
        }
    }

    @org.bukkit.event.EventHandler
    private void onClose(InventoryCloseEvent event) {
        if (inventoryEquals(event.getInventory()) && isSame(event.getPlayer(), getPlayer())) {
            // Removes every handler this object registered, so a closed menu stops reacting to
            // later inventory events.
            HandlerList.unregisterAll(this);
        }
    }

    @org.bukkit.event.EventHandler
    private void onQuit(PlayerQuitEvent event) {
        if (isSame(event.getPlayer(), getPlayer())) {
            // Quitting unregisters too, because a player who disconnects with the menu open may
            // never cause a matching close for this object.
            HandlerList.unregisterAll(this);
        }
    }

    /**
     * Creates intTable[13] = 25 slots and fills indexes 0 to 24, each exactly once.
     */
    private static void initStringTable() {
        stringTable = new String[intTable[13]];
        stringTable[intTable[0]] = decryptDes("", "");
        stringTable[intTable[4]] = decodeXor("", "");
        stringTable[intTable[6]] = decryptDes("", "");
        stringTable[intTable[8]] = decryptCipher("", "");
        stringTable[intTable[10]] = decodeXor("", "");
        stringTable[intTable[12]] = decryptDes("", "");
        stringTable[intTable[14]] = decodeXor("", "");
        stringTable[intTable[16]] = decryptCipher("", "");
        stringTable[intTable[18]] = decodeXor("", "");
        stringTable[intTable[20]] = decodeXor("", "");
        stringTable[intTable[3]] = decryptCipher("", "");
        stringTable[intTable[23]] = decryptCipher("", "");
        stringTable[intTable[25]] = decryptCipher("", "");
        stringTable[intTable[27]] = decryptDes("", "");
        stringTable[intTable[29]] = decryptDes("", "");
        stringTable[intTable[31]] = decryptDes("", "");
        stringTable[intTable[5]] = decryptDes("", "");
        stringTable[intTable[7]] = decryptDes("", "");
        stringTable[intTable[9]] = decryptDes("", "");
        stringTable[intTable[11]] = decryptDes("", "");
        stringTable[intTable[37]] = decryptDes("", "");
        stringTable[intTable[39]] = decryptDes("","");
        stringTable[intTable[41]] = decodeXor("", "");
        stringTable[intTable[43]] = decodeXor("", "");
        stringTable[intTable[45]] = decodeXor("", "");
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // The digest of the UTF-8 key is cut or zero-padded to intTable[18] = 8 bytes, the key
            // length DES takes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), intTable[18]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intTable[6] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intTable[6], keySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and the method returns null, so the matching stringTable slot
            // holds null.
            e.printStackTrace();
        }

        return null;
    }

    private static String decodeXor(String encoded, String key) {
        // The Base64 payload is turned into a UTF-8 string first, so the XOR works on chars, not
        // raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        int index = intTable[0];
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();

        for (char c : encoded.toCharArray()) {
            // The key repeats: with a three-char key, the fourth char is XORed with the first key
            // char again.
            builder.append(((char) (c ^ keyChars[index % keyChars.length])));
            index += 1;
        }

        return String.valueOf(builder);
    }

    private static String decryptCipher(String encoded, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as key material, without truncation.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets
                    .UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[6], keySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static void initIntTable() {
        // Index and value differ, for example intTable[3] is 10 and intTable[13] is 25, so each
        // lookup must be traced through this table.
        intTable = new int[51];
        intTable[0] = 0;
        intTable[1] = 54;
        intTable[2] = 29;
        intTable[3] = 10;
        intTable[4] = 1;
        intTable[5] = 16;
        intTable[6] = 2;
        intTable[7] = 17;
        intTable[8] = 3;
        intTable[9] = 18;
        intTable[10] = 4;
        intTable[11] = 19;
        intTable[12] = 5;
        intTable[13] = 25;
        intTable[14] = 6;
        intTable[15] = 26;
        intTable[16] = 7;
        intTable[17] = 27;
        intTable[18] = 8;
        intTable[19] = 28;
        intTable[20] = 9;
        intTable[21] = 34;
        intTable[22] = 35;
        intTable[23] = 11;
        intTable[24] = 36;
        intTable[25] = 12;
        intTable[26] = 37;
        intTable[27] = 13;
        intTable[28] = 38;
        intTable[29] = 14;
        intTable[30] = 39;
        intTable[31] = 15;
        intTable[32] = 40;
        intTable[33] = 41;
        intTable[34] = 42;
        intTable[35] = 43;
        intTable[36] = 44;
        intTable[37] = 20;
        intTable[38] = 45;
        intTable[39] = 21;
        intTable[40] = 46;
        intTable[41] = 22;
        intTable[42] = 47;
        intTable[43] = 23;
        intTable[44] = 48;
        intTable[45] = 24;
        intTable[46] = 49;
        intTable[47] = 50;
        intTable[48] = 51;
        intTable[49] = 52;
        intTable[50] = 53;
    }

    private static boolean intsEqual(int i, int j) {
        return (i == j);
    }

    private static boolean intLessThan(int i, int j) {
        return (i < j);
    }

    /**
     * Compares by reference, not equals; this fits the enum constant Material.AIR in the click
     * filter.
     */
    private static boolean objectsNotSame(Object first, Object second) {
        return (first != second);
    }

    private static boolean isNotNull(Object object) {
        return (object != null);
    }

    /**
     * A reference test, used to match the event's player with the menu's player.
     */
    private static boolean isSame(Object first, Object second) {
        return (first == second);
    }

    private static boolean isNonZero(int i) {
        return (i != 0);
    }

    private static boolean isZero(int i) {
        return (i == 0);
    }

    /**
     * True for zero as well as negatives, so isNotPositive(0) is true.
     */
    private static boolean isNotPositive(int i) {
        return (i <= 0);
    }

    /**
     * Returns only -1, 0 or 1, for example compareLongs(5, 9) is -1 and compareLongs(9, 5) is 1.
     */
    private static int compareLongs(long l1, long l2) {
        if (l1 < l2) {
            return -1;
        } else if (l1 == l2) {
            return 0;
        }

        return 1;
    }
}
