/*
 * Builds a paged chest menu for one player out of a flat list of items. Callers first reserve
 * slots with fixed items through addNoItems; addItems then places the list items into the slots
 * from FIRST_SLOT up to LAST_SLOT, skipping reserved ones, and starts a new page whenever that
 * range or the page array runs out. Each finished page becomes a Bukkit inventory, and pages next
 * to each other are linked by arrow items at slotPrevious and slotNext, with an optional arrow at
 * slotGo on the first page. Values passed alongside the items are stored in itemsCache by page and
 * slot, so a page and slot can be looked up to recover a value. openPage shows a page by number
 * and records it in currentPage, and the arrow labels come from a static string table built when
 * the class loads.
 */
package com.lorririx.punish.spigot.utils;

import com.lorririx.punish.spigot.MainSpigot;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public abstract class MenuPagedWithoutSlots implements Listener {
    private final Player player;
    private final List<Inventory> inventorys;

    /**
     * currentPage is 1-based. addItems uses it as the number of the page being filled and resets
     * it to 1 on return; openPage sets it to the page shown, and inventoryEquals compares against
     * that page.
     */
    protected int currentPage = 1, inventorySize = 54;
    protected String inventoryTitle;
    /**
     * True only while openPage's openInventory call is running.
     */
    protected boolean openPage = false;

    /**
     * Default arrow slots. Previous and go both default to 12, but the go arrow is only set on the
     * first page and the previous arrow only on later pages, so the two never land on the same
     * page.
     */
    private int slotNext = 50, slotPrevious = 12, slotGo = 12;
    /**
     * Maps each reserved slot to the item shown in it on every page; addItems never places list
     * items there. Keys must be below the rounded page size, because the copy loops index the page
     * array with them directly.
     */
    final Map<Integer, ItemStack> noUse = new HashMap<>();

    /**
     * Maps a page number to a map from slot to value for each placed item. It is filled only when
     * addItems gets a non-null cacheValues list.
     */
    protected final Map<Integer, Map<Integer, Object>> itemsCache = new HashMap<>();


    /**
     * The title has its '&' color codes translated once here. The menu registers itself for Bukkit
     * events with the plugin instance as soon as it is constructed.
     */
    public MenuPagedWithoutSlots(Player player, String title, int inventorySize) {
        this.player = player;
        this.inventorySize = inventorySize;
        this.inventorys = new ArrayList<>();

        this.inventoryTitle = ChatColor.translateAlternateColorCodes('&', title);

        Bukkit.getPluginManager().registerEvents(this, MainSpigot.getInstance());
    }

    public abstract void onClick(Player player, int slot);

    /**
     * Reserves each given slot with the item, or with air when the item is null. A slot given
     * twice, or again in a later call, keeps the last item. Returns false and changes nothing when
     * no slots are given. Must run before addItems, which reads the reserved set while building
     * pages.
     */
    public boolean addNoItems(ItemStack itemStack, int... slots) {
        if (isZero(slots.length))
            return false;

        for (int slot : slots) {
            noUse.put(slot, isNotNull(itemStack) ? itemStack : new ItemStack(Material.AIR));
        }

        return true;
    }

    /**
     * Same as the varargs form, but for a list. A null element in the list fails when it is
     * unboxed to int.
     */
    public boolean addNoItems(ItemStack itemStack, List<Integer> slots) {
        if (isZero(slots.size()))
            return false;

        for (int slot : slots) {
            noUse.put(slot, isNotNull(itemStack) ? itemStack : new ItemStack(Material.AIR));
        }

        return true;
    }

    /**
     * Lays out itemStacks in list order from FIRST_SLOT up to but not including LAST_SLOT,
     * skipping reserved slots. When cacheValues is not null, it needs an entry for every item,
     * index for index. Example: FIRST_SLOT 0, LAST_SLOT 9, slot 4 reserved, 10 items. Items 0-7
     * take slots 0-3 and 5-8; item 8 meets slot 9, which closes page 1; items 8 and 9 then take
     * slots 0 and 1 of page 2, which closes on the last item. Always returns true.
     */
    public boolean addItems(List<ItemStack> itemStacks, List<Object> cacheValues, boolean addGo, int FIRST_SLOT, int LAST_SLOT) {
        // One page without items also when every slot between the first and the last is reserved
        if (isNonZero(itemStacks.isEmpty() || IntStream.range(FIRST_SLOT, LAST_SLOT).allMatch(noUse::containsKey) ? 1 : 0)) {
            ItemStack[] itemStackArray = generatePage(inventorySize);

            for (Map.Entry<Integer, ItemStack> entry : noUse.entrySet()) {
                itemStackArray[entry.getKey()] = entry.getValue();
            }

            Inventory inventory = Bukkit.createInventory(null, itemStackArray.length, inventoryTitle);
            inventory.setContents(itemStackArray);

            // The go arrow is set after setContents, so it replaces anything reserved at slotGo.
            if (isNonZero(addGo ? 1 : 0))
                inventory.setItem(slotGo, ItemUtils.criarItem(STRINGS[0], Material.ARROW,
                        (short) 0, false));

            inventorys.add(inventory);
        } else {
            // slot is the next position to try on the current page. itemStackArray is set to null
            // between pages, and the loop reads that as the signal to start a fresh page.
            int slot = FIRST_SLOT;

            ItemStack[] itemStackArray = generatePage(inventorySize);

            for (Map.Entry<Integer, ItemStack> entry : noUse.entrySet()) {
                itemStackArray[entry.getKey()] = entry.getValue();
            }

            for (int i = 0; i < itemStacks.size(); i++) {

                // The previous page was closed: start a new one
                if (isNull(itemStackArray)) {
                    itemStackArray = generatePage(inventorySize);
                    slot = FIRST_SLOT;

                    for (Map.Entry<Integer, ItemStack> entry : noUse.entrySet()) {
                        itemStackArray[entry.getKey()] = entry.getValue();
                    }
                }

                if (isNonZero(noUse.containsKey(slot) ? 1 : 0)) {
                    // Reserved slot: retry the same item on the next slot
                    i--;
                    slot++;

                    // A page closes as soon as slot reaches LAST_SLOT, even when it got there by
                    // skipping reserved slots. The item at i has already been stepped back, so it
                    // lands on the next page.
                    if (isGreaterOrEqual(slot, LAST_SLOT)) {
                        currentPage += 1;

                        Inventory inventory = Bukkit.createInventory(null, itemStackArray.length, inventoryTitle);
                        inventory.setContents(itemStackArray);

                        inventorys.add(inventory);

                        int inventorysSize = inventorys.size();

                        // inventorys.size() is the new page's 1-based number. The new page gets a
                        // previous arrow pointing to size-1, and the page before it gets a next
                        // arrow pointing to size. On the first page only the optional go arrow is
                        // added.
                        if (isGreater(inventorysSize, 1)) {
                            inventory.setItem(slotPrevious, ItemUtils.criarItem(String.valueOf(new StringBuilder()
                                    .append(STRINGS[1])
                                    .append((inventorysSize - 1))),
                                    Material.ARROW, (short) 0, false));

                            inventorys.get(inventorysSize - 2).setItem(slotNext,
                                    ItemUtils.criarItem(String.valueOf(new StringBuilder()
                                            .append(STRINGS[2])
                                            .append(inventorysSize)),
                                            Material.ARROW, (short) 0, false));
                        } else if (isNonZero(addGo ? 1 : 0))
                            inventory.setItem(slotGo, ItemUtils.criarItem(STRINGS[3], Material.ARROW,
                                    (short) 0, false));

                        // Marks the page as closed, so the next pass allocates a new array and
                        // resets slot to FIRST_SLOT.
                        itemStackArray = null;
                    }
                } else if (isEqual(slot, LAST_SLOT)) {
                    i--;
                    currentPage += 1;

                    Inventory inventory = Bukkit.createInventory(null, itemStackArray.length, inventoryTitle);
                    inventory.setContents(itemStackArray);

                    inventorys.add(inventory);

                    int inventorysSize = inventorys.size();

                    if (isGreater(inventorysSize, 1)) {
                        inventory.setItem(slotPrevious, ItemUtils.criarItem(String.valueOf(new StringBuilder()
                                .append(STRINGS[4])
                                .append((inventorysSize - 1))),
                                Material.ARROW, (short) 0, false));

                        inventorys.get(inventorysSize - 2).setItem(slotNext,
                                ItemUtils.criarItem(String.valueOf(new StringBuilder()
                                        .append(STRINGS[5])
                                        .append(inventorysSize)),
                                        Material.ARROW, (short) 0, false));
                    } else if (isNonZero(addGo ? 1 : 0))
                        inventory.setItem(slotGo, ItemUtils.criarItem(STRINGS[6], Material.ARROW,
                                (short) 0, false));

                    itemStackArray = null;
                } else {
                    try {
                        // This throws when slot reaches the array length, which can happen when
                        // LAST_SLOT is past the rounded page size; the catch then closes the page
                        // in place of the range checks above.
                        itemStackArray[slot++] = itemStacks.get(i);
                    } catch (Exception ignored) {
                        // Page array is full: close the current page and retry the item on a new one
                        i--;
                        currentPage += 1;

                        Inventory inventory = Bukkit.createInventory(null, itemStackArray.length, inventoryTitle);
                        inventory.setContents(itemStackArray);

                        inventorys.add(inventory);

                        int inventorysSize = inventorys.size();

                        if (isGreater(inventorysSize, 1)) {
                            inventory.setItem(slotPrevious, ItemUtils.criarItem(String.valueOf(new StringBuilder()
                                    .append(STRINGS[7])
                                    .append((inventorysSize - 1))),
                                    Material.ARROW, (short) 0, false));


                            inventorys.get(inventorysSize - 2).setItem(slotNext,
                                    ItemUtils.criarItem(String.valueOf(new StringBuilder()
                                            .append(STRINGS[8])
                                            .append(inventorysSize)),
                                            Material.ARROW, (short) 0, false));
                        } else if (isNonZero(addGo ? 1 : 0))
                            inventory.setItem(slotGo, ItemUtils.criarItem(STRINGS[9], Material.ARROW,
                                    (short) 0, false));

                        itemStackArray = null;

                        // Skips the cache and last-item steps, because the item at i was not
                        // placed.
                        continue;
                    }

                    // The value is kept at the slot and page where the item went
                    if (isNotNull(cacheValues)) {
                        // slot - 1 is where the item just went, since the store advanced slot.
                        // currentPage is the page still being filled, because it only rises when a
                        // page closes.
                        Map<Integer, Object> itemCache = itemsCache.getOrDefault(currentPage, new HashMap<>());
                        itemCache.put(slot - 1, cacheValues.get(i));

                        this.itemsCache.put(currentPage, itemCache);
                    }

                    // After the last item is placed, the partly filled page is closed here. The
                    // other closing paths only run while an item is still waiting, so without this
                    // step the final page would never be added.
                    if (isEqual(i + 1, itemStacks.size())) {
                        currentPage += 1;

                        Inventory inventory = Bukkit.createInventory(null, itemStackArray.length, inventoryTitle);


                        for (Map.Entry<Integer, ItemStack> entry : noUse.entrySet()) {
                            itemStackArray[entry.getKey()] = entry.getValue();
                        }

                        inventory.setContents(itemStackArray);

                        inventorys.add(inventory);

                        int inventorysSize = inventorys.size();

                        if (isGreater(inventorysSize, 1)) {
                            inventory.setItem(slotPrevious, ItemUtils.criarItem(String.valueOf(new StringBuilder()
                                    .append(STRINGS[10])
                                    .append(inventorysSize - 1)),
                                    Material.ARROW, (short) 0, false));

                            inventorys.get(inventorysSize - 2).setItem(slotNext,
                                    ItemUtils.criarItem(String.valueOf(new StringBuilder()
                                            .append(STRINGS[11])
                                            .append(inventorysSize)),
                                            Material.ARROW, (short) 0, false));
                        } else if (isNonZero(addGo ? 1 : 0))
                            inventory.setItem(slotGo, ItemUtils.criarItem(STRINGS[12], Material.ARROW,
                                    (short) 0, false));

                        break;
                    }
                }
            }
        }

        // Reset so that inventoryEquals sees page 1 until openPage picks another page.
        currentPage = 1;

        return true;
    }

    /**
     * Opens the 1-based page only when it exists and the player is non-null and online; otherwise
     * it returns false and leaves currentPage unchanged. The player parameter hides the field, so
     * any player can be shown these pages.
     */
    public boolean openPage(Player player, int page) {
        if (isGreaterOrEqual(page, 1) && !isGreater(page, inventorys.size())) {
            if (isNotNull(player) && !isZero(player.isOnline() ? 1 : 0)) {
                this.currentPage = page;
                Inventory inv = this.inventorys.get(this.currentPage - 1);
                // The flag is raised only around openInventory, so event handlers that run during
                // that call can tell the inventory change comes from this method.
                this.openPage = true;
                player.openInventory(inv);
                this.openPage = false;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean inventoryEquals(Inventory inventory) {
        // With no pages built, get throws IndexOutOfBoundsException.
        return this.inventorys.get(this.currentPage - 1).equals(inventory);
    }

    private ItemStack[] generatePage(int size) {
        // Round up to whole rows of 9 slots
        size = (int) Math.ceil(size / 9.0) * 9;
        return new ItemStack[size];
    }


    public Player getPlayer() {
        return player;
    }

    public List<Inventory> getInventorys() {
        // Returns the list itself, so changes made by callers change the paging.
        return inventorys;
    }

    /**
     * The slot setters only affect pages built by later addItems calls; arrows already placed stay
     * where they are.
     */
    public void setSlotNext(int SLOT_NEXT) {
        this.slotNext = SLOT_NEXT;
    }

    public void setSlotPrevious(int SLOT_PREVIOUS) {
        this.slotPrevious = SLOT_PREVIOUS;
    }

    public void setSlotGo(int SLOT_GO) {
        this.slotGo = SLOT_GO;
    }

    public int getSlotNext() {
        return slotNext;
    }

    public int getSlotPrevious() {
        return slotPrevious;
    }

    public int getSlotGo() {
        return slotGo;
    }

    public Map<Integer, Map<Integer, Object>> getItemsCache() {
        // Returns the map itself, not a copy.
        return itemsCache;
    }

    // Encoded navigation item names, decoded at class load
    private static String[] STRINGS;

    /**
     * Numbers used as table indexes, as the string table length, as the cipher mode and as the DES
     * key length.
     */
    private static int[] INTS;

    static {
        // INTS must be filled first, since initStringTable sizes and indexes STRINGS from it.
        initIntTable();
        initStringTable();
    }

    private static void initStringTable() {
        // INTS[17] is 13, and the indexes used below cover 0 through 12 once each, which matches
        // STRINGS[0] to STRINGS[12] as read by addItems. A decoder that fails leaves null in its
        // entry.
        STRINGS = new String[INTS[17]];
        STRINGS[INTS[2]] = decryptDes("", "");
        STRINGS[INTS[0]] = decodeXor("", "");
        STRINGS[INTS[6]] = decryptWithDigestKey("", "");
        STRINGS[INTS[7]] = decryptWithDigestKey("", "");
        STRINGS[INTS[8]] = decryptDes("", "");
        STRINGS[INTS[9]] = decodeXor("", "");
        STRINGS[INTS[10]] = decryptDes("", "");
        STRINGS[INTS[11]] = decryptDes("", "");
        STRINGS[INTS[12]] = decryptWithDigestKey("", "");
        STRINGS[INTS[13]] = decryptWithDigestKey("", "");
        STRINGS[INTS[14]] = decryptDes("", "");
        STRINGS[INTS[15]] = decodeXor("", "");
        STRINGS[INTS[16]] = decodeXor("", "");
    }

    private static String decodeXor(String data, String key) {
        // Base64-decodes data and reads the bytes as UTF-8 text before the XOR pass.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder sb = new StringBuilder();
        char[] chars = key.toCharArray();
        // INTS[2] is 0. index % chars.length wraps around the key, so the key's characters repeat
        // across the whole text.
        int index = INTS[2];

        for (char c : data.toCharArray()) {
            sb.append((char) (c ^ chars[index % chars.length]));
            index++;
        }
        return String.valueOf(sb);
    }

    /**
     * Hashes the key with MessageDigest and uses the full digest as the cipher key. INTS[6] is 2,
     * which is Cipher.DECRYPT_MODE, so doFinal decrypts the Base64-decoded data. Any failure
     * prints the stack trace and returns null.
     */
    private static String decryptWithDigestKey(String data, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(INTS[6], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), INTS[12]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(INTS[6], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initIntTable() {
        // Runs before initStringTable. INTS[17] = 13 sets the string table length.
        INTS = new int[18];
        INTS[0] = 1;
        INTS[1] = 54;
        INTS[2] = 0;
        INTS[3] = 50;
        INTS[4] = 12;
        INTS[5] = 38;
        INTS[6] = 2;
        INTS[7] = 3;
        INTS[8] = 4;
        INTS[9] = 5;
        INTS[10] = 6;
        INTS[11] = 7;
        INTS[12] = 8;
        INTS[13] = 9;
        INTS[14] = 10;
        INTS[15] = 11;
        INTS[16] = 12;
        INTS[17] = 13;
    }

    /**
     * These helpers wrap plain comparisons. At the call sites, booleans are passed to isNonZero
     * and isZero as 1 or 0 through ternaries.
     */
    private static boolean isEqual(int a, int b) {
        return a == b;
    }

    private static boolean isGreaterOrEqual(int a, int b) {
        return a >= b;
    }

    private static boolean isGreater(int a, int b) {
        return a > b;
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static boolean isNonZero(int a) {
        return a != 0;
    }

    private static boolean isZero(int a) {
        return a == 0;
    }
}
