/*
 * Shows a paged 54-slot menu in which the viewer picks a punish type for the punishment being
 * built, then hands control back to PunishMenu. One custom head is built for each punish type that
 * has at least one configured reason, and a parallel cache lets a clicked slot be mapped back to
 * its PunishType. Choosing a type reopens PunishMenu with the target, server and evidence
 * unchanged and the previous reason kept only if it matches. The Go slot returns with the original
 * type and reason. Bukkit handlers pass this viewer's clicks to onClick and remove this listener
 * when the menu closes or the player quits.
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
import com.lorririx.punish.spigot.utils.ItemUtils;
import com.lorririx.punish.spigot.utils.MenuPagedWithoutSlots;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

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

public class PunishTypeSelectMenu extends MenuPagedWithoutSlots {
    /**
     * Filled by the static initializer before any constructor can run. Index 0 is the inventory
     * title, 1 a prefix for each item name, 2 the single lore line and 3 the message key sent
     * after a selection.
     */
    private static String[] stringConstants;

    static {
        initStringConstants();
    }

    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final ServerManager serverManager;
    private final ReasonManager reasonManager;
    private final OfflinePlayer offlinePlayer;
    private final UUID uuidRaw;
    private final String playerName;
    private final Reason reason;
    private final Server server;
    private final PunishType type;
    private final String evidence;

    public PunishTypeSelectMenu(Player viewer, MainSpigot main, ConfigManagerSpigot configManager,
                                PunishManagerSpigot punishManager, ServerManager serverManager,
                                ReasonManager reasonManager, OfflinePlayer offlinePlayer, UUID uuidRaw, String playerName, Server server,
                                PunishType type, Reason reason, String evidence) {
        // 54 slots is a six-row chest inventory, the largest single chest size.
        super(viewer, stringConstants[0], 54);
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
        // Slots that never hold a punish type item
        addNoItems(
                null,
                new int[]{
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
                }
        );
        // Parallel lists: entry i of cache is the PunishType shown by item i, so a click can be
        // turned back into a type without reading the item.
        List<ItemStack> items = new ArrayList<>();
        List<Object> cache = new LinkedList<>();
        // Slots 49, 18 and 26 are also in the no-item list, so a type head can never sit on a
        // navigation or Go slot.
        setSlotGo(49);
        setSlotPrevious(18);
        setSlotNext(26);
        // Only punish types that have at least one configured reason are listed
        for (PunishType punishType : Arrays.stream(PunishType.values()).filter(candidate -> reasonManager.getReasons().stream().anyMatch(entry -> entry.getType().equals(candidate))).collect(Collectors.toList())) {
            ItemStack item = ItemUtils.criarCabecaCustom(stringConstants[1] + punishType.getName(), punishType.getSkull(),
                    Collections.singletonList(stringConstants[2]), false);
            items.add(item);
            cache.add(punishType);
        }
        // Of slot numbers 10 to 34, only 11–15, 20–24 and 29–33 are absent from the no-item list
        // above, giving 15 candidate slots per page.
        addItems(items, cache, true, 10, 34);
        // Opening page 1 here means building the menu also shows it to the viewer.
        openPage(viewer, 1);
    }

    public void onClick(Player player, int slot) {
        // Next, Previous and Go are checked first, so their slots never reach the cache lookup and
        // cast below.
        if (slot == getSlotNext()) {
            openPage(player, currentPage + 1);
            return;
        }
        if (slot == getSlotPrevious()) {
            openPage(player, currentPage - 1);
            return;
        }
        if (slot == getSlotGo()) {
            // Returns without changing anything; the type and reason passed into this menu go back
            // as they were.
            new PunishMenu(player, main, configManager, punishManager, serverManager, reasonManager,
                    offlinePlayer, uuidRaw, playerName, server, type, reason, evidence);
            return;
        }
        // The lookup is keyed by the current page and then by slot, so the same slot maps to
        // different types on different pages. An empty slot yields null and the click is ignored.
        PunishType punishType = (PunishType) itemsCache.get(currentPage).get(slot);
        if (punishType == null)
            return;
        player.playSound(player.getLocation(), configManager.getSOUND_LEVELUP(), 1.0F, 1.0F);
        player.sendMessage(configManager.getMessage(stringConstants[3]));
        // Keep the selected reason only if it belongs to the chosen punish type
        Reason reason = (this.reason != null && punishType.equals(this.reason.getType())) ? this.reason : null;
        new PunishMenu(player, main, configManager, punishManager, serverManager, reasonManager, offlinePlayer, uuidRaw,
                playerName, server, punishType, reason, evidence);
    }

    @EventHandler
    private void onClick(InventoryClickEvent event) {
        // This handler receives clicks from every open inventory, so it first checks that the view
        // belongs to this menu. Every click in that view is cancelled, including clicks in the
        // player's own lower inventory, so no item can be moved. Only the viewer's clicks on a
        // named, non-air item in the menu itself reach onClick.
        if (inventoryEquals(event.getInventory())) {
            event.setCancelled(true);
            if (event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR && event.getCurrentItem().hasItemMeta() && event.getCurrentItem().getItemMeta().hasDisplayName() && event.getWhoClicked() instanceof Player)
                if (getPlayer() == event.getWhoClicked() && inventoryEquals(event.getClickedInventory()))
                    onClick((Player) event.getWhoClicked(), event.getSlot());
        }
    }

    @EventHandler
    private void onClose(InventoryCloseEvent event) {
        if (inventoryEquals(event.getInventory()) &&
                event.getPlayer() == getPlayer()) {
            // Removes every handler this object registered, so a closed menu no longer reacts to
            // events.
            HandlerList.unregisterAll(this);
        }
    }

    @EventHandler
    private void onQuit(PlayerQuitEvent event) {
        if (event.getPlayer() == getPlayer()) {
            // Covers a viewer who leaves the server while the menu is still open.
            HandlerList.unregisterAll(this);
        }
    }

    /**
     * Runs once at class load, with each entry decoded by one of the three helpers below. A helper
     * that catches a failure returns null, and that null is stored as is.
     */
    private static void initStringConstants() {
        stringConstants = new String[4];
        stringConstants[0] = decryptDes("", "");
        stringConstants[1] = decryptWithDigestKey("", "");
        stringConstants[2] = decryptXor("", "");
        stringConstants[3] = decryptXor("", "");
    }

    // Decrypts a Base64 string with a key derived from the digest of the secret
    private static String decryptWithDigestKey(String strToDecrypt, String secret) {
        try {
            SecretKeySpec secretKey;
            // The secret's UTF-8 bytes are hashed, and the hash becomes the key. The cipher then
            // decrypts the Base64-decoded bytes, and the result is read as UTF-8.
            byte[] key = secret.getBytes(StandardCharsets.UTF_8);
            MessageDigest sha = MessageDigest.getInstance("");
            key = sha.digest(key);
            secretKey = new SecretKeySpec(key, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes Base64, then XORs each character with the repeating key
    private static String decryptXor(String input, String key) {
        // Unlike the other two helpers, this one has no try block, so malformed Base64 makes the
        // decoder throw IllegalArgumentException out of the static initializer.
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : input.toCharArray()) {
            // The key repeats: with a two-character key "ab", characters 0, 2 and 4 are XORed with
            // 'a' and characters 1 and 3 with 'b'. The XOR works on UTF-16 chars of the decoded
            // text, not on raw bytes.
            output.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(output);
    }

    // Decrypts a Base64 string with DES, using the first 8 digest bytes of the key
    private static String decryptDes(String encryptedData, String key) {
        try {
            // The digest is cut to 8 bytes with Arrays.copyOf because that is the DES key length;
            // any further digest bytes are dropped.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                    8), "DES");
            // Asking for "DES" alone leaves the mode and padding to the provider's defaults.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
