/*
 * Shows a paged menu where the viewing player picks the server a pending punishment will apply to.
 * The constructor turns every server from ServerManager into an icon, fills the item area and
 * opens page 1. Bukkit click events go through the event handler to onClick(Player, int), which
 * pages, goes back, or opens PunishMenu with the clicked server. All other punishment details pass
 * through unchanged. The listener is unregistered when the owner closes the menu or quits, and the
 * title and confirmation message key come from a static table filled when the class loads.
 */
package com.lorririx.punish.spigot.menus;

import com.lorririx.punish.common.objects.PunishType;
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
import java.util.Arrays;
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

public class PunishServerSelectMenu extends MenuPagedWithoutSlots {

    private final MainSpigot main;

    /**
     * The managers are only passed on to PunishMenu, so the next menu works with the same
     * instances.
     */
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final ServerManager serverManager;
    private final ReasonManager reasonManager;

    /**
     * The target and the punishment details are kept only so they can be handed on to PunishMenu;
     * server is the current choice and is reused when the go slot is clicked.
     */
    private final OfflinePlayer offlinePlayer;
    private final UUID uuidRaw;
    private final String playerName;
    private final String evidence;
    private final Server server;
    private final PunishType type;
    private final Reason reason;

    public PunishServerSelectMenu(Player player, MainSpigot main, ConfigManagerSpigot configManager, PunishManagerSpigot punishManager, ServerManager serverManager, ReasonManager reasonManager, OfflinePlayer offlinePlayer, UUID uuidRaw, String playerName, Server server, PunishType type, Reason reason, String evidence) {
        // The static initializer runs at class load, before any constructor, so messageTable[0] is
        // already set when it is passed here.
        super(player, messageTable[0], 54);

        this.main = main;

        this.configManager = configManager;
        this.punishManager = punishManager;
        this.serverManager = serverManager;
        this.reasonManager = reasonManager;

        this.offlinePlayer = offlinePlayer;
        this.uuidRaw = uuidRaw;
        this.playerName = playerName;
        this.server = server;
        this.type = type;
        this.reason = reason;

        this.evidence = evidence;

        addNoItems(null, new int[] {
                   10, 16, 17, 18, 19, 25, 26, 27, 28,
                   34, 35, 36, 37, 38, 39, 40, 41, 42,
                   43, 44, 45, 46, 47, 48, 49, 50, 51,
                   52, 53
        });

        // These are parallel lists: entry i in icons is the icon of the Server at entry i in
        // items, which lets a clicked slot be mapped back to its Server.
        List<ItemStack> icons = new ArrayList<>();
        List<Object> items = new LinkedList<>();

        // onClick compares a slot against these three before any item lookup, so each of these
        // slots acts only as a button.
        setSlotGo(49);
        setSlotPrevious(18);
        setSlotNext(26);

        for(Server serverEntry : serverManager.getServers()) {
            ItemStack icon = serverEntry.getIcon();
            icons.add(icon);
            items.add(serverEntry);
        }

        addItems(icons, items, true, 10, 34);

        // Opening here means callers only need to construct the menu.
        openPage(player, 1);
    }

    @Override
    public void onClick(Player player, int slot) {
        if(slot == getSlotNext()) {
            openPage(player, currentPage + 1);
            return;
        }

        if(slot == getSlotPrevious()) {
            openPage(player, currentPage - 1);
            return;
        }

        if(slot == getSlotGo()) {
            // The go slot reopens PunishMenu with the server this menu was given, so the selection
            // stays as it was.
            new PunishMenu(player, main, configManager, punishManager, serverManager, reasonManager, offlinePlayer, uuidRaw, playerName, server, type, reason, evidence);
            return;
        }

        // Only Server objects were added to items, so the cast holds for any entry the base class
        // stored.
        Server clickedServer = (Server) itemsCache.get(currentPage).get(slot);

        // When the lookup gives null, the click ends with no sound, message or menu change.
        if (clickedServer == null) {
            return;
        }

        player.playSound(player.getLocation(), configManager.getSOUND_LEVELUP(), 1f, 1f);
        player.sendMessage(configManager.getMessage( messageTable[1] ));

        // Only the server argument differs from what this menu received.
        new PunishMenu(player, main, configManager, punishManager, serverManager, reasonManager, offlinePlayer, uuidRaw, playerName, clickedServer, type, reason, evidence);
    }

    @EventHandler
    private void onClick(InventoryClickEvent event) {
        if(inventoryEquals(event.getInventory())) {
            event.setCancelled( true );
            if (notNull(event.getCurrentItem())) {
                if (notSame(event.getCurrentItem().getType(), Material.AIR)) {
                    if (event.getCurrentItem().hasItemMeta()) {
                        if (event.getCurrentItem().getItemMeta().hasDisplayName()) {
                            if (event.getWhoClicked() instanceof Player) {
                                if(isSame(getPlayer(), event.getWhoClicked()) && inventoryEquals(event.getClickedInventory())) {
                                    onClick((Player) event.getWhoClicked(), event.getSlot());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    private void onClose(InventoryCloseEvent event) {
        if(inventoryEquals(event.getInventory())) {
            if(isSame(event.getPlayer(), getPlayer())) {
                HandlerList.unregisterAll(this);
            }
        }
    }

    @EventHandler
    private void onQuit(PlayerQuitEvent event) {
        if(isSame(event.getPlayer(), getPlayer())) {
            HandlerList.unregisterAll(this);
        }
    }

    // Menu title and the message key sent on selection, decoded at class load
    private static String[] messageTable;

    private static boolean intLess(int left, int right) {
        return left < right;
    }

    private static boolean notNull(Object value) {
        return value != null;
    }

    /**
     * notSame and isSame compare by reference, which is exact for Material constants and matches
     * the player only by object identity.
     */
    private static boolean notSame(Object first, Object second) {
        return first != second;
    }

    private static boolean isSame(Object first, Object second) {
        return first == second;
    }

    /**
     * Index 0 is the menu title and index 1 is the message key sent after a server is picked.
     */
    private static void initMessageTable() {
        messageTable = new String[2];
        messageTable[0] = decryptDes("", "");
        messageTable[1] = decodeXor("", "");
    }

    /**
     * Hashes the key, keeps the first 8 bytes of the digest as the DES key, Base64-decodes the
     * input, decrypts it and reads the result as UTF-8. Any exception prints its stack trace and
     * returns null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each char with the key char at index mod
     * key length. With a 3-char key, index 4 uses key char 1.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for(int index = 0; intLess(index, length); ++index) {
            char current = chars[index];
            result.append((char)(current ^ keyChars[keyIndex++ % keyChars.length]));
        }
        return String.valueOf(result);
    }

    static {
        // Runs once per class load, so the table is shared by all menus.
        initMessageTable();
    }
}
