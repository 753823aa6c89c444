/*
 * Builds a paged chest menu listing every server from the ServerManager so a staff member can pick
 * the server for a warning, then hands control back to WarnMenu. The constructor adds each
 * server's icon as a page item and keeps the Server object in a parallel data list, so a click can
 * be mapped back to it. Bukkit listeners filter clicks down to this menu and its owner, then pass
 * the slot to onClick, which pages, goes back, or picks a server. The target, reason and evidence
 * state passes through unchanged, so the warning form is rebuilt as it was.
 */
package com.lorririx.punish.spigot.menus;

import com.lorririx.punish.common.objects.Reason;
import com.lorririx.punish.common.objects.Server;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.managers.ReasonManager;
import com.lorririx.punish.spigot.managers.ServerManager;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;
import com.lorririx.punish.spigot.utils.MenuPagedWithoutSlots;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class WarnServerSelectMenu extends MenuPagedWithoutSlots {

    /**
     * The managers are kept only to pass them on to the next WarnMenu.
     */
    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final ServerManager serverManager;
    private final ReasonManager reasonManager;

    /**
     * Warning target and form state; none of these change here, and they are forwarded so WarnMenu
     * reopens with the same values.
     */
    private final OfflinePlayer offlinePlayer;
    private final UUID uuidRaw;
    private final String playerName;
    private final String evidence;
    /**
     * The server WarnMenu had before, reused when the player goes back without picking one.
     */
    private final Server server;
    private final Reason reason;


    public WarnServerSelectMenu(Player player, MainSpigot main, ConfigManagerSpigot configManager, PunishManagerSpigot punishManager, ServerManager serverManager, ReasonManager reasonManager, OfflinePlayer offlinePlayer, UUID uuidRaw, String playerName, Server server, Reason reason, String evidence) {
        // The title comes from the first lookup string and the other argument from constants[1];
        // the static block fills both tables before any constructor can run.
        super(player, lookupStrings[constants[0]], constants[1]);

        this.main = main;
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.serverManager = serverManager;
        this.reasonManager = reasonManager;

        this.offlinePlayer = offlinePlayer;
        this.uuidRaw = uuidRaw;
        this.playerName = playerName;

        // Variables
        this.server = server;
        this.reason = reason;
        this.evidence = evidence;

        // Slots that stay empty
        addNoItems(null, new int[]{
                constants[3], constants[5],
                constants[7], constants[9],
                constants[11], constants[13],
                constants[15], constants[17],
                constants[19], constants[21],
                constants[22], constants[24],
                constants[26], constants[28],
                constants[30], constants[32],
                constants[33], constants[34],
                constants[35], constants[36],
                constants[38], constants[40],
                constants[42], constants[44],
                constants[46], constants[47],
                constants[48], constants[49],
                constants[50]});

        // Set items.
        List<ItemStack> items = new ArrayList<>();
        // Holds the Server for each icon at the same index as items, so the menu can return the
        // Server behind a clicked slot.
        List<Object> itemsData = new LinkedList<>();

        // The back, previous and next buttons get fixed slots, which onClick checks before
        // treating a slot as a server.
        setSlotGo(constants[46]);
        setSlotPrevious(constants[9]);
        setSlotNext(constants[15]);
        // Icons come straight from getIcon, in the order getServers returns them; an empty list
        // adds no server items.
        for (Server serverItem : serverManager.getServers()) {
            ItemStack item = serverItem.getIcon();
            items.add(item);
            itemsData.add(serverItem);
        }

        // Add items.
        addItems(items, itemsData, constants[4] != 0, constants[3], constants[21]);

        // Create menu
        openPage(player, constants[4]);
    }

    /**
     * Handles a click the listener has already filtered; the navigation slots are checked first,
     * so they are never read as a server entry.
     */
    public void onClick(Player player, int slot) {

        if (isEqual(slot, getSlotNext())) {
            // Moves one page forward or back, since constants[4] is 1; currentPage belongs to the
            // paged base menu.
            openPage(player, currentPage + constants[4]);
            return;
        }

        if (isEqual(slot, getSlotPrevious())) {
            openPage(player, currentPage - constants[4]);
            return;
        }

        // Goes back with the server WarnMenu was opened with, so the earlier choice is kept.
        if (isEqual(slot, getSlotGo())) {
            // Open previous menu without saving.
            new WarnMenu(player, main, configManager, punishManager, serverManager, reasonManager, offlinePlayer, uuidRaw, playerName, server, reason, evidence);
            return;
        }

        // Looks up the data stored for this slot on the current page; the cast holds because only
        // Server objects were added as item data.
        Server server = (Server) itemsCache.get(currentPage).get(slot);

        // Slots with no stored server end here, with no sound or message.
        if (isNull(server)) {
            return;
        }

        // Sound
        player.playSound(player.getLocation(), configManager.getSOUND_LEVELUP(), 1, 1);

        // Set the server and open the warn menu.
        String message = configManager.getMessage(lookupStrings[constants[4]]);
        player.sendMessage(message);
        // The chosen server replaces the old one; every other value is passed on as received.
        new WarnMenu(player, main, configManager, punishManager, serverManager, reasonManager, offlinePlayer, uuidRaw, playerName, server, reason, evidence);
    }

    // --------------------- //
    //       Listeners       //
    // --------------------- //

    @EventHandler
    private void onClick(InventoryClickEvent event) {
        // The click is handled only when the event's inventory is this menu's inventory.
        if (isNonZero(inventoryEquals(event.getInventory()) ? 1 : 0)) {

            // Every click in this menu is cancelled, so items cannot be taken out, even when no
            // action follows.
            event.setCancelled(constants[4] != 0);

            // Only clicks on a real item with a display name go on; empty slots and AIR stop here.
            if (isNotNull(event.getCurrentItem()) && isNotSame(event.getCurrentItem().getType(), Material.AIR)) {
                if (isNonZero(event.getCurrentItem().hasItemMeta() ? 1 : 0) && isNonZero(event.getCurrentItem().getItemMeta().hasDisplayName() ? 1 : 0)) {
                    // The clicker must also be this menu's player, and the clicked inventory must
                    // be the menu itself, so clicks in the player's own inventory are cancelled
                    // but not acted on.
                    if (isNonZero(event.getWhoClicked() instanceof Player ? 1 : 0) && isSame(getPlayer(), event.getWhoClicked()) && isNonZero(inventoryEquals(event.getClickedInventory()) ? 1 : 0)) {
                        // event.getSlot gives the index within the clicked inventory, which
                        // matches the slot numbers used for buttons and items.
                        onClick((Player) event.getWhoClicked(), event.getSlot());
                    }
                }
            }
        }
    }

    @EventHandler
    private void onClose(InventoryCloseEvent event) {
        // When the owner closes this menu, all of this object's listeners are removed, so the
        // instance stops reacting to later events.
        if (isNonZero(inventoryEquals(event.getInventory()) ? 1 : 0) && isSame(event.getPlayer(), getPlayer())) {
            HandlerList.unregisterAll(this);
        }
    }

    @EventHandler
    private void onQuit(PlayerQuitEvent event) {
        // Quitting removes the listeners as well, so they are released when the owner disconnects.
        if (isSame(event.getPlayer(), getPlayer())) {
            HandlerList.unregisterAll(this);
        }
    }

    // Strings
    private static String[] lookupStrings;

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key, cycling
     * through the key from index constants[0].
     */
    private static String decodeXor(String str, String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] key_chars = key.toCharArray();
        for (int i = 0, ki = constants[0], kl = str.length(); isLess(i, kl); i++, ki++) {
            sb.append((char) (str.charAt(i) ^ key_chars[ki % key_chars.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Hashes the key text with MessageDigest and uses the digest bytes as the cipher key; any
     * failure prints the stack trace and returns null, which then sits in lookupStrings.
     */
    private static String decryptAes(String data, String k) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(k.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[6], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The array length is constants[6], that is 2, and its entries are set at constants[0] and
     * constants[4]; this needs the constants filled first.
     */
    private static void initLookupStrings() {
        lookupStrings = new String[constants[6]];
        lookupStrings[constants[0]] = decodeXor("", "");
        lookupStrings[constants[4]] = decryptAes("", "");
    }

    // Constants
    private static int[] constants;

    private static void initConstants() {
        // Each index from 0 to 50 is assigned once below; the values serve as slot numbers, page
        // values and flags across the class.
        constants = new int[51];
        constants[0] = ((0x10 ^ 0x3d) << 1 ^ (0xb0 ^ 0xc1)) & (49 + 119 - 84 + 47 ^ (0xbb ^ 0xae) << 3 ^ -1);
        constants[1] = (0x77 ^ 0x6c) << 1;
        constants[2] = 0xb4 ^ 0xa9;
        constants[3] = ((0xff ^ 0xba) << 1 ^ 39 + 7 - 0 + 97) << 1;
        // constants[4] is 1 and serves as the page step, the first page and, through != 0, the
        // value true.
        constants[4] = 1;
        constants[5] = 1 << (1 << (1 << 1));
        constants[6] = 1 << 1;
        constants[7] = 0x54 ^ 0x45;
        constants[8] = 3;
        constants[9] = (195 + 156 - 337 + 187 ^ 3 << (3 << 1)) << 1;
        constants[10] = 1 << (1 << 1);
        constants[11] = (0xc4 ^ 0x8f) << 1 ^ 120 + 7 - 99 + 105;
        constants[12] = 0x9e ^ 0x9b;
        constants[13] = 0x16 ^ 0xf;
        constants[14] = 3 << 1;
        constants[15] = (0x93 ^ 0x9e) << 1;
        constants[16] = 17 + 46 - 47 + 183 ^ 3 << (3 << 1);
        constants[17] = 0x68 ^ 0x73;
        constants[18] = 1 << 3;
        constants[19] = ((0x68 ^ 0x57) << 1 ^ (0x38 ^ 0x41)) << (1 << 1);
        constants[20] = 0xc9 ^ 0xc0;
        constants[21] = (0x34 ^ 0x25) << 1;
        constants[22] = 0x2d ^ 0xe;
        constants[23] = 11 + 153 - 26 + 27 ^ (0xdb ^ 0x8c) << 1;
        constants[24] = (0x36 ^ 0x3f) << (1 << 1);
        constants[25] = 3 << (1 << 1);
        constants[26] = 76 + 77 - 111 + 183 ^ (0x8e ^ 0xbf) << (1 << 1);
        constants[27] = 1 << (1 << (1 << 1)) ^ (0x7e ^ 0x63);
        constants[28] = ((0x9a ^ 0x8f) << 3 ^ 32 + 130 - -12 + 13) << 1;
        constants[29] = (0x2c ^ 0x2b) << 1;
        constants[30] = 31 + 70 - -74 + 8 ^ (0x5f ^ 0x56) << (1 << (1 << 1));
        constants[31] = 0xc9 ^ 0xc6;
        constants[32] = (0xbe ^ 0xbb) << 3;
        constants[33] = 0x4e ^ 0x67;
        constants[34] = ((0x3a ^ 0x2f) << (1 << 1) ^ (0xc1 ^ 0x80)) << 1;
        constants[35] = 1 << (1 << 1) ^ (0xbb ^ 0x94);
        constants[36] = ((0x11 ^ 0x74) << 1 ^ 150 + 64 - 156 + 135) << (1 << 1);
        constants[37] = (0xab ^ 0x86 ^ (0x18 ^ 0x1d) << 3) << (1 << 1);
        constants[38] = 0xf3 ^ 0xae ^ (0x77 ^ 0x70) << (1 << (1 << 1));
        constants[39] = 0x4c ^ 0x59;
        constants[40] = (80 + 151 - 74 + 2 ^ (0x2e ^ 0x3f) << 3) << 1;
        constants[41] = ((0x86 ^ 0x8f) << 1 ^ (0x31 ^ 0x28)) << 1;
        constants[42] = (0xa3 ^ 0x80) << (1 << 1) ^ 59 + 8 - -39 + 57;
        constants[43] = 0x2c ^ 0x3b;
        constants[44] = 3 << (1 << (1 << 1));
        constants[45] = 3 << 3;
        constants[46] = (0x78 ^ 0x31) << 1 ^ 81 + 146 - 187 + 123;
        constants[47] = (127 + 37 - 75 + 66 ^ (0x25 ^ 0x64) << 1) << 1;
        constants[48] = 0x77 ^ 0x44;
        constants[49] = (1 << (0x51 ^ 0x56) ^ 0 + 59 - -22 + 60) << (1 << 1);
        constants[50] = 0xbc ^ 0x89;
    }

    // Comparison helpers
    private static boolean isEqual(int i1, int i2) {
        return i1 == i2;
    }

    private static boolean isLess(int i1, int i2) {
        return i1 < i2;
    }

    private static boolean isNotSame(Object o1, Object o2) {
        return o1 != o2;
    }

    private static boolean isNotNull(Object o1) {
        return o1 != null;
    }

    private static boolean isSame(Object o1, Object o2) {
        return o1 == o2;
    }

    private static boolean isNull(Object o1) {
        return o1 == null;
    }

    private static boolean isNonZero(int i1) {
        // Compares against constants[0] instead of a literal, so the result means something only
        // after initConstants has run.
        return i1 != constants[0];
    }

    // Static initialization
    static {
        // initConstants must run first, because initLookupStrings, decodeXor and decryptAes all
        // read the constants array; the fields have no initializers, so nothing overwrites the
        // values set here.
        initConstants();
        initLookupStrings();
    }
}
