/*
 * Builds a paged menu that lists one player's warnings as player heads, and lets a viewer with the
 * right permission deactivate an active warning by clicking it. When the class loads it fills an
 * integer table, and then a string table that is sized and indexed from the integer table. The
 * constructor and the handlers read both tables. The constructor sorts the warns and turns each
 * one into a head item whose lore describes it. It hands the items and their Warn objects to the
 * paged base class in matching order and opens a page. Clicks in this menu's inventory are
 * cancelled and routed to onClick(Player,int), which pages, switches to HistoricMenu, or removes a
 * warn and rebuilds the menu.
 */
package com.lorririx.punish.spigot.menus;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.common.utils.WarnComparator;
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
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class WarnsHistoricMenu extends MenuPagedWithoutSlots {
    /**
     * Filled once by initDecodedStrings. Its slots are reached only through intConstants entries,
     * so the two tables must stay in step.
     */
    private static String[] decodedStrings;
    /**
     * Must be filled before decodedStrings, because initDecodedStrings sizes its array and picks
     * every slot from these entries.
     */
    private static int[] intConstants;
    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final String playerName;
    /**
     * These three lists are passed unchanged to HistoricMenu and to rebuilt copies of this menu,
     * so every menu in the chain shares the same list objects.
     */
    private final List<Punish> activePunishes;
    private final List<Punish> inactivePunishes;
    private final List<Warn> warns;

    public WarnsHistoricMenu(
            Player player,
            MainSpigot main,
            ConfigManagerSpigot configManager,
            PunishManagerSpigot punishManager,
            String playerName,
            List<Punish> activePunishes,
            List<Punish> inactivePunishes,
            List<Warn> warns) {
        // The title is a fixed prefix from decodedStrings followed by the player name. The size
        // argument comes from intConstants[1].
        super(
                player,
                String.valueOf(new StringBuilder().append(decodedStrings[intConstants[0]]).append(playerName)),
                intConstants[1]);

        this.main = main;
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.playerName = playerName;
        this.activePunishes = activePunishes;
        this.inactivePunishes = inactivePunishes;
        this.warns = warns;

        // The array length and each slot number and value come from pairs of table lookups, so
        // changing one intConstants entry can move several slots at once.
        int[] emptySlots = new int[intConstants[2]];
        emptySlots[intConstants[0]] = intConstants[3];
        emptySlots[intConstants[4]] = intConstants[5];
        emptySlots[intConstants[6]] = intConstants[7];
        emptySlots[intConstants[8]] = intConstants[9];
        emptySlots[intConstants[10]] = intConstants[11];
        emptySlots[intConstants[12]] = intConstants[13];
        emptySlots[intConstants[14]] = intConstants[15];
        emptySlots[intConstants[16]] = intConstants[17];
        emptySlots[intConstants[18]] = intConstants[19];
        emptySlots[intConstants[20]] = intConstants[21];
        emptySlots[intConstants[3]] = intConstants[22];
        emptySlots[intConstants[23]] = intConstants[24];
        emptySlots[intConstants[25]] = intConstants[26];
        emptySlots[intConstants[27]] = intConstants[28];
        emptySlots[intConstants[29]] = intConstants[30];
        emptySlots[intConstants[31]] = intConstants[32];
        emptySlots[intConstants[5]] = intConstants[33];
        emptySlots[intConstants[7]] = intConstants[34];
        emptySlots[intConstants[9]] = intConstants[35];
        emptySlots[intConstants[11]] = intConstants[36];
        emptySlots[intConstants[37]] = intConstants[38];
        emptySlots[intConstants[39]] = intConstants[40];
        emptySlots[intConstants[41]] = intConstants[42];
        emptySlots[intConstants[43]] = intConstants[44];
        emptySlots[intConstants[45]] = intConstants[46];
        emptySlots[intConstants[13]] = intConstants[47];
        emptySlots[intConstants[15]] = intConstants[48];
        emptySlots[intConstants[17]] = intConstants[49];
        emptySlots[intConstants[19]] = intConstants[50];

        // These slots are registered with a null item.
        this.addNoItems(null, emptySlots);

        // items and warnItems grow together, so position i in items always belongs to warn i.
        // onClick later casts the cached object for a slot back to Warn, which relies on this
        // pairing.
        List<ItemStack> items = new ArrayList<>();
        List<Object> warnItems = new LinkedList<>();

        // onClick compares the clicked slot against these same three values, in the order next,
        // previous, go.
        this.setSlotGo(intConstants[46]);
        this.setSlotPrevious(intConstants[9]);
        this.setSlotNext(intConstants[15]);

        // Sorts the caller's list in place. The sorted order is therefore also what HistoricMenu
        // and every rebuilt menu receive.
        warns.sort(new WarnComparator());
        SimpleDateFormat formatter = Utils.getDateFormatter();
        // Read once before the loop and shown in each warn's lore as the number of this warn out
        // of this maximum.
        int maxWarns = configManager.getMaxWarns();

        for (Warn warn : warns) {
            String targetPlayer = warn.getName();
            String warnId = warn.getId();
            String headName = String.valueOf(new StringBuilder()
                    .append(decodedStrings[intConstants[4]]).append(warnId));

            // The lore array is filled by indices taken from intConstants. In order, the lines
            // hold a status line, the id, the server, the first and last warn dates, the author,
            // the reason, the evidence, the count out of maxWarns, and an action line.
            String[] loreLines = new String[intConstants[27]];
            loreLines[intConstants[0]] = decodedStrings[intConstants[6]];

            // The status text is picked by isActive, so one fixed string is shown for active warns
            // and another for inactive ones.
            loreLines[intConstants[4]] = String.valueOf(new StringBuilder()
                    .append(decodedStrings[intConstants[8]])
                    .append(
                            warn.isActive()
                                    ? decodedStrings[intConstants[10]]
                                    : decodedStrings[intConstants[12]]));

            loreLines[intConstants[6]] = String.valueOf(new StringBuilder()
                    .append(decodedStrings[intConstants[14]]).append(warnId));

            loreLines[intConstants[8]] = String.valueOf(new StringBuilder()
                    .append(decodedStrings[intConstants[16]]).append(warn.getServerName()));

            // Both dates go through the shared formatter from Utils.getDateFormatter, so all heads
            // use one date format.
            loreLines[intConstants[10]] = String.valueOf(new StringBuilder()
                    .append(decodedStrings[intConstants[18]])
                    .append(formatter.format(warn.getFirstWarn())));

            loreLines[intConstants[12]] = String.valueOf(new StringBuilder()
                    .append(decodedStrings[intConstants[20]])
                    .append(formatter.format(warn.getLastWarn())));

            loreLines[intConstants[14]] = decodedStrings[intConstants[3]];

            loreLines[intConstants[16]] = String.valueOf(new StringBuilder()
                    .append(decodedStrings[intConstants[23]]).append(warn.getAuthor()));

            loreLines[intConstants[18]] = String.valueOf(new StringBuilder()
                    .append(decodedStrings[intConstants[25]]).append(warn.getReason()));

            loreLines[intConstants[20]] = String.valueOf(new StringBuilder()
                    .append(decodedStrings[intConstants[27]]).append(warn.getEvidence()));

            loreLines[intConstants[3]] = String.valueOf(new StringBuilder()
                    .append(decodedStrings[intConstants[29]]).append(warn.getNumber())
                    .append(decodedStrings[intConstants[31]]).append(maxWarns));

            loreLines[intConstants[23]] = decodedStrings[intConstants[5]];

            // The last line shows one string only when the warn is active and the viewer holds the
            // permission named by decodedStrings[intConstants[7]]. In every other case it shows a
            // second string.
            loreLines[intConstants[25]] = warn.isActive() && player.hasPermission(decodedStrings[intConstants[7]])
                    ? decodedStrings[intConstants[9]]
                    : decodedStrings[intConstants[11]];

            // The head is built with headName as its title and targetPlayer as its owner. The
            // final flag comes from intConstants[0].
            ItemStack warnHead = ItemUtils.criarCabeca(
                    headName, targetPlayer, Arrays.asList(loreLines), intConstants[0] != 0);
            items.add(warnHead);
            warnItems.add(warn);
        }

        // Both parallel lists go to the base class together, along with a flag and two numbers
        // from the table, which then lays them out across pages.
        this.addItems(
                items, warnItems, intConstants[4] != 0, intConstants[3], intConstants[21]);
        // The first page number is intConstants[4], the same step that onClick adds or subtracts
        // when paging.
        this.openPage(player, intConstants[4]);
    }

    /**
     * Checks the clicked slot against next, previous and go in that order. Any other slot is
     * treated as a possible warn item on the current page.
     */
    public void onClick(Player player, int slot) {
        if (intsEqual(slot, this.getSlotNext())) {
            this.openPage(player, currentPage + intConstants[4]);
        } else if (intsEqual(slot, this.getSlotPrevious())) {
            this.openPage(player, currentPage - intConstants[4]);
        } else if (intsEqual(slot, this.getSlotGo())) {
            // Builds a HistoricMenu with the same player, managers and lists.
            new HistoricMenu(
                    player,
                    this.main,
                    this.configManager,
                    this.punishManager,
                    this.playerName,
                    this.activePunishes,
                    this.inactivePunishes,
                    this.warns);
        } else {
            // Looks up the object stored for this slot on the current page. The null check below
            // skips slots that hold nothing.
            Warn warn = (Warn)
                    this.itemsCache.get(currentPage).get(slot);

            // Only an active warn can be removed
            if (isNotNull(warn)
                    && player.hasPermission(decodedStrings[intConstants[37]])
                    && !isZero(warn.isActive() ? 1 : 0)) {
                // The active flag is changed on the shared Warn object before the removal call.
                // That way the menu rebuilt below reads the new state from this.warns.
                warn.setActive(intConstants[0] != 0);
                // In BungeeCord mode the manager is given the warn's UUID and id. Otherwise it is
                // given the Warn object itself.
                if (this.configManager.isBungeeCord()) {
                    this.punishManager.removeWarn(warn.getUuid(), warn.getId());
                } else {
                    this.punishManager.removeWarn(warn);
                }

                // The confirmation message wraps the warn's name between two fixed strings.
                player.sendMessage(String.valueOf(new StringBuilder()
                        .append(decodedStrings[intConstants[39]])
                        .append(warn.getName())
                        .append(decodedStrings[intConstants[41]])));
                // Rebuilds the menu from the same lists so the clicked head's lore shows the
                // changed state.
                new WarnsHistoricMenu(
                        player,
                        this.main,
                        this.configManager,
                        this.punishManager,
                        this.playerName,
                        this.activePunishes,
                        this.inactivePunishes,
                        this.warns);
            }
        }
    }

    /**
     * Clicks in any inventory other than this menu's are ignored. Clicks in this menu are
     * cancelled whether or not they reach onClick, so items cannot be moved out of it.
     */
    @EventHandler
    private void onClick(InventoryClickEvent event) {
        if (isNonZero(inventoryEquals(event.getInventory()) ? 1 : 0)) {
            // The cancellation flag comes from intConstants[4].
            event.setCancelled(intConstants[4] != 0);
            // Forwards the click only if it meets all of these conditions: the item exists, is not
            // AIR, and has a display name; the clicker is a Player and the same object as the menu
            // owner; and the clicked inventory is this menu's own. A click in the player's own
            // inventory area is cancelled but goes no further.
            if (isNotNull(event.getCurrentItem())
                    && isNotSame(event.getCurrentItem().getType(), Material.AIR)
                    && isNonZero(event.getCurrentItem().hasItemMeta() ? 1 : 0)
                    && isNonZero(event.getCurrentItem()
                            .getItemMeta()
                            .hasDisplayName() ? 1 : 0)
                    && isNonZero(event.getWhoClicked() instanceof Player ? 1 : 0)
                    && isSame(getPlayer(), event.getWhoClicked())
                    && isNonZero(inventoryEquals(event.getClickedInventory()) ? 1 : 0)) {
                this.onClick((Player) event.getWhoClicked(), event.getSlot());
            }
        }
    }

    /**
     * When the owner closes this inventory, every handler of this instance is unregistered, so old
     * menus stop receiving events.
     */
    @EventHandler
    private void onClose(InventoryCloseEvent event) {
        if (isNonZero(inventoryEquals(event.getInventory()) ? 1 : 0) && isSame(event.getPlayer(), this.getPlayer())) {
            HandlerList.unregisterAll(this);
        }
    }

    /**
     * Does the same cleanup when the owner leaves the server without closing the menu first.
     */
    @EventHandler
    private void onQuit(PlayerQuitEvent event) {
        if (isSame(event.getPlayer(), this.getPlayer())) {
            HandlerList.unregisterAll(this);
        }
    }

    /**
     * The array size comes from intConstants[43]. Each entry is made by one of three helpers. A
     * failure inside decryptWithDigestKey or decryptDes prints a stack trace and leaves null in
     * that slot, while decodeXor lets its exceptions escape.
     */
    private static void initDecodedStrings() {
        decodedStrings = new String[intConstants[43]];
        decodedStrings[intConstants[0]] = decryptWithDigestKey("", "");
        decodedStrings[intConstants[4]] = decryptWithDigestKey("", "");
        decodedStrings[intConstants[6]] = decryptWithDigestKey("", "");
        decodedStrings[intConstants[8]] = decryptWithDigestKey("", "");
        decodedStrings[intConstants[10]] = decryptDes("", "");
        decodedStrings[intConstants[12]] = decryptDes("", "");
        decodedStrings[intConstants[14]] = decodeXor("", "");
        decodedStrings[intConstants[16]] = decryptDes("", "");
        decodedStrings[intConstants[18]] = decodeXor("", "");
        decodedStrings[intConstants[20]] = decryptDes("", "");
        decodedStrings[intConstants[3]] = decryptWithDigestKey("", "");
        decodedStrings[intConstants[23]] = decryptWithDigestKey("", "");
        decodedStrings[intConstants[25]] = decryptDes("", "");
        decodedStrings[intConstants[27]] = decryptDes("", "");
        decodedStrings[intConstants[29]] = decryptWithDigestKey("", "");
        decodedStrings[intConstants[31]] = decryptDes("", "");
        decodedStrings[intConstants[5]] = decryptWithDigestKey("", "");
        decodedStrings[intConstants[7]] = decodeXor("", "");
        decodedStrings[intConstants[9]] = decodeXor("", "");
        decodedStrings[intConstants[11]] = decryptWithDigestKey("", "");
        decodedStrings[intConstants[37]] = decodeXor("", "");
        decodedStrings[intConstants[39]] = decryptDes("", "");
        decodedStrings[intConstants[41]] = decodeXor("", "");
    }

    // Decrypts Base64 text with a key derived from a digest of the given key string
    private static String decryptWithDigestKey(String encryptedText, String secretKey) {
        // Any exception, including bad Base64 or a wrong key length, is printed and turned into a
        // null return, so the caller never sees the exception.
        try {
            SecretKeySpec keySpec =
                    new SecretKeySpec(MessageDigest.getInstance("")
                            .digest(secretKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // The cipher mode value comes from intConstants[6], the same entry decryptDes uses.
            cipher.init(intConstants[6], keySpec);
            return new String(
                    cipher.doFinal(Base64.getDecoder()
                            .decode(encryptedText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input, then XORs it with the repeating key
    private static String decodeXor(String base64Input, String xorKey) {
        // The Base64 bytes are turned into a UTF-8 string first, so the XOR below works on chars,
        // not on raw bytes. Invalid Base64 throws out of this method, since there is no catch
        // here.
        base64Input = new String(
                Base64.getDecoder().decode(base64Input.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder decodedString = new StringBuilder();
        char[] keyChars = xorKey.toCharArray();
        int keyIndex = intConstants[0];
        char[] inputChars = base64Input.toCharArray();
        int length = inputChars.length;
        int index = intConstants[0];
        // keyIndex and index move forward together, so each input char is XORed with the key char
        // at index modulo key length. For example, with a key of 3 chars and 5 input chars, the
        // key positions used are 0, 1, 2, 0, 1.
        while (isLessThan(index, length)) {
            char inputChar = inputChars[index];
            decodedString.append((char) (inputChar
                    ^ keyChars[(keyIndex) % keyChars.length]));
            keyIndex++;
            index++;
        }
        return String.valueOf(decodedString);
    }

    // Decrypts Base64 text with DES, using the first 8 bytes of a digest of the key string
    private static String decryptDes(String encryptedText, String secretKey) {
        try {
            // Arrays.copyOf cuts the digest to intConstants[18] bytes, and pads it with zero bytes
            // if the digest is shorter.
            SecretKeySpec keySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("")
                            .digest(secretKey.getBytes(StandardCharsets.UTF_8)), intConstants[18]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Uses the same mode value as decryptWithDigestKey. Failures are handled the same way:
            // the trace is printed and null is returned.
            cipher.init(intConstants[6], keySpec);
            return new String(
                    cipher.doFinal(Base64.getDecoder()
                            .decode(encryptedText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills 51 entries, each from a fixed bit expression. The entries serve as array sizes, as
     * array indices, and as slot and page numbers, so editing one changes every lookup that goes
     * through it.
     */
    private static void initIntConstants() {
        intConstants = new int[51];
        intConstants[0] = ((0x75 ^ 0x5E) << 1 ^ (0xB9 ^ 0xAC)) & (0x75 ^ 0x2A ^ (0xAF ^ 0xA8) << (1 << 1) ^ -1);
        intConstants[1] = ((0x43 ^ 0x58) << 3 ^ 26 + 157 - 81 + 93) << 1;
        intConstants[2] = 0x76 ^ 0x6B;
        intConstants[3] = (154 + 80 - 66 + 11 ^ (0x63 ^ 0x38) << 1) << 1;
        intConstants[4] = 1;
        intConstants[5] = 1 << (1 << (1 << 1));
        intConstants[6] = 1 << 1;
        intConstants[7] = 0x53 ^ 0x42;
        intConstants[8] = 3;
        intConstants[9] = ((0x78 ^ 0x43) << 1 ^ 111 + 122 - 216 + 110) << 1;
        intConstants[10] = 1 << (1 << 1);
        intConstants[11] = 0x16 ^ 5;
        intConstants[12] = 0x2A ^ 0x2F;
        intConstants[13] = 0xDE ^ 0xC7;
        intConstants[14] = 3 << 1;
        intConstants[15] = (0x7D ^ 0x70) << 1;
        intConstants[16] = 1 << (0x35 ^ 0x32) ^ 22 + 109 - 109 + 113;
        intConstants[17] = 0x5C ^ 0x29 ^ (0x3F ^ 8) << 1;
        intConstants[18] = 1 << 3;
        intConstants[19] = (0xAF ^ 0xA8) << (1 << 1);
        intConstants[20] = 0xF7 ^ 0xA0 ^ (0x5C ^ 0x73) << 1;
        intConstants[21] = ((0x4A ^ 0x41) << (1 << (1 << 1)) ^ 88 + 124 - 181 + 130) << 1;
        intConstants[22] = 0x46 ^ 0x65;
        intConstants[23] = 0x57 ^ 0x5C;
        intConstants[24] = (124 + 59 - 122 + 102 ^ (0x52 ^ 7) << 1) << (1 << 1);
        intConstants[25] = 3 << (1 << 1);
        intConstants[26] = 29 + 147 - 65 + 44 ^ (0xA ^ 0x55) << 1;
        intConstants[27] = 1 << (3 << 1) ^ (0xFC ^ 0xB1);
        intConstants[28] = (193 + 65 - 119 + 70 ^ (2 ^ 0x63) << 1) << 1;
        intConstants[29] = (0x5A ^ 0x5D) << 1;
        intConstants[30] = 0 ^ 0x27;
        intConstants[31] = 0xAA ^ 0xA5;
        intConstants[32] = (0x2E ^ 0x41 ^ (0x6E ^ 0x5B) << 1) << 3;
        intConstants[33] = 0x38 ^ 0x11;
        intConstants[34] = ((0x14 ^ 0x3D) << 1 ^ (0xC4 ^ 0x83)) << 1;
        intConstants[35] = 0x35 ^ 0x68 ^ (0x2C ^ 0x17) << 1;
        intConstants[36] = (0xBA ^ 0xB1) << (1 << 1);
        intConstants[37] = (0x95 ^ 0x90) << (1 << 1);
        intConstants[38] = 0x9F ^ 0xB2;
        intConstants[39] = 0x17 ^ 2;
        intConstants[40] = (0x21 ^ 0x36) << 1;
        intConstants[41] = (0x8C ^ 0x87) << 1;
        intConstants[42] = 0x7C ^ 0x53;
        intConstants[43] = (0x56 ^ 0x7B) << (1 << 1) ^ 158 + 36 - 42 + 11;
        intConstants[44] = 3 << (1 << (1 << 1));
        intConstants[45] = 3 << 3;
        intConstants[46] = (0x2D ^ 0x66) << 1 ^ 152 + 3 - 126 + 138;
        intConstants[47] = (0xD8 ^ 0xC1) << 1;
        intConstants[48] = 7 ^ 0x34;
        intConstants[49] = (0xC8 ^ 0xC5) << (1 << 1);
        intConstants[50] = 0x7B ^ 0x4E;
    }

    private static boolean intsEqual(int n, int n2) {
        return n == n2;
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    /**
     * Compares references, not equals. It is used for the Material enum and for Player objects, so
     * two different Player objects for the same player count as different.
     */
    private static boolean isNotSame(Object object, Object object2) {
        return object != object2;
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    private static boolean isSame(Object object, Object object2) {
        return object == object2;
    }

    /**
     * Callers turn a boolean into 1 or 0 before calling this, so a non-zero result means the
     * condition held.
     */
    private static boolean isNonZero(int n) {
        return n != 0;
    }

    /**
     * Like isNonZero, this receives a boolean turned into 1 or 0.
     */
    private static boolean isZero(int n) {
        return n == 0;
    }

    static {
        // The integer table must be built first. initDecodedStrings reads intConstants for its
        // size and every index, and would throw a NullPointerException if the order were reversed.
        WarnsHistoricMenu.initIntConstants();
        WarnsHistoricMenu.initDecodedStrings();
    }
}
