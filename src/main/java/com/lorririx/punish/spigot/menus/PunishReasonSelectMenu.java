/*
 * Shows a paged 54-slot inventory listing the punishment reasons that match the current punishment
 * type and that the viewing player may apply, then builds a PunishMenu with the chosen reason. The
 * constructor filters ReasonManager's reasons, passes their icons and Reason objects to the paged
 * base class and opens page 1. Clicks on this inventory are cancelled; clicks on a named item are
 * routed to onClick(Player, int), which changes page, goes back with the current reason, or picks
 * a new one. A static int table supplies every slot number and array index, and a static string
 * table, decoded at class load, supplies the title, permission values and a message key.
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

public class PunishReasonSelectMenu extends MenuPagedWithoutSlots {
   /**
    * Base64-decodes the input, decrypts it with a key derived from rawSecret and reads the result
    * as UTF-8; any failure, including a bad Base64 string, a wrong key or a padding error, prints
    * the stack trace and returns null instead of throwing.
    */
   private static String decryptCipher(String encrypted, String rawSecret) {
        try {
            // The key is the full digest of the secret
            SecretKeySpec secretKey = new SecretKeySpec(
                MessageDigest.getInstance("").digest(rawSecret.getBytes(StandardCharsets.UTF_8)),
                ""
            );
            
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            
            byte[] encryptedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            
            return new String(decryptedBytes, StandardCharsets.UTF_8);
            
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to a UTF-8 string, then XORs each char with the key's chars,
     * cycling through them by index modulo key length. With a 3-char key, the 4th input char uses
     * keyChars[0] again. Unlike the other two helpers, it catches no exceptions.
     */
    private static String decryptXor(String encryptedText, String key) {
        encryptedText = new String(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder decryptedText = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;

        for (char c : encryptedText.toCharArray()) {
            char keyChar = keyChars[keyIndex % keyChars.length];
            decryptedText.append((char) (c ^ keyChar));
            keyIndex++;
        }

        return String.valueOf(decryptedText);
    }

    private static String decryptDes(String encrypted, String rawSecret) {
        try {
            // DES takes an 8-byte key, so only the first 8 bytes of the digest are kept; copyOf
            // would zero-pad a shorter digest.
            SecretKeySpec secretKey = new SecretKeySpec(
                Arrays.copyOf(
                    MessageDigest.getInstance("").digest(rawSecret.getBytes(StandardCharsets.UTF_8)),
                    8
                ),
                "DES"
            );
            // A bare "DES" transformation leaves the mode and padding to the provider's defaults,
            // so the encrypted input must have been produced with those same defaults.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] encryptedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final ServerManager serverManager;
    private final ReasonManager reasonManager;
    private final OfflinePlayer offlinePlayer;
    /**
     * This and the other per-target fields are never read here except to be passed unchanged into
     * PunishMenu.
     */
    private final UUID uuidRaw;
    private final String playerName;
    private final String evidence;
    private final Server server;
    private final PunishType type;
    private final Reason reason;
    /**
     * Both tables are static and filled once by the static initializer; the constructor and
     * handlers index into them, so they must be populated before any instance is created.
     */
    private static String[] strings;
    private static int[] intConstants;

    public PunishReasonSelectMenu(Player player, MainSpigot main, ConfigManagerSpigot configManager, PunishManagerSpigot punishManager, ServerManager serverManager, ReasonManager reasonManager, OfflinePlayer offlinePlayer, UUID uuidRaw, String playerName, Server server, PunishType type, Reason reason, String evidence) {
        // intConstants[0] is 0 and intConstants[1] is 54, so the title is strings[0] and the
        // inventory has 54 slots (six rows of nine).
        super(player, strings[intConstants[0]], intConstants[1]);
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
        // Passes null with the 29 slots 10, 16–19, 25–28 and 34–53, the last six rows' edges and
        // the bottom three rows, around the reason area; slots 18, 26 and 49 are also set below as
        // navigation slots.
        this.addNoItems(null, new int[]{intConstants[3], intConstants[5], intConstants[7], intConstants[9], intConstants[11], intConstants[13], intConstants[15], intConstants[17], intConstants[19], intConstants[21], intConstants[22], intConstants[24], intConstants[26], intConstants[28], intConstants[30], intConstants[32], intConstants[33], intConstants[34], intConstants[35], intConstants[36], intConstants[38], intConstants[40], intConstants[42], intConstants[44], intConstants[46], intConstants[47], intConstants[48], intConstants[49], intConstants[50]});
        List<ItemStack> reasonItems = new ArrayList<>();
        List<Object> reasons = new LinkedList<>();
        // Slot 49 goes back, slot 18 is previous page and slot 26 is next page.
        this.setSlotGo(intConstants[46]);
        this.setSlotPrevious(intConstants[9]);
        this.setSlotNext(intConstants[15]);
        // Keeps a reason only if its type equals this menu's type and canPunish(player) is true;
        // both parts of the ternary feed isNonZero, so it reduces to that plain AND.
        reasonManager.getReasons().stream().filter(candidate -> isNonZero(candidate.getType().equals(type) && isNonZero(candidate.canPunish(player) ? 1 : 0) ? intConstants[4] : intConstants[0])).collect(Collectors.toList()).forEach(candidate -> {
            ItemStack itemStack = candidate.getIcon();
            reasonItems.add(itemStack);
            reasons.add(candidate);
        });
        // The icons and their Reason objects are added as parallel lists, so the object at a slot
        // matches the icon there; 10 and 34 are the range bounds handed to the base class, with
        // intConstants[4] != 0 passing true.
        this.addItems(reasonItems, reasons, intConstants[4] != 0, intConstants[3], intConstants[21]);
        // Pages are numbered from 1 here, as intConstants[4] is 1.
        this.openPage(player, intConstants[4]);
    }

    public void onClick(Player player, int slot) {
        // The navigation slots are checked before the reason lookup, so a click on 18, 26 or 49
        // never reads itemsCache.
        if (isEqual(slot, this.getSlotNext())) {
            this.openPage(player, this.currentPage + intConstants[4]);
        } else if (isEqual(slot, this.getSlotPrevious())) {
            this.openPage(player, this.currentPage - intConstants[4]);
        } else if (isEqual(slot, this.getSlotGo())) {
            // Going back keeps the reason this menu was opened with.
            new PunishMenu(player, this.main, this.configManager, this.punishManager, this.serverManager, this.reasonManager, this.offlinePlayer, this.uuidRaw, this.playerName, this.server, this.type, this.reason, this.evidence);
        } else {
            // Looks up the object stored for the current page at the clicked slot; a slot without
            // a reason yields null and the click is ignored.
            Reason selectedReason = (Reason) this.itemsCache.get(this.currentPage).get(slot);
            if (isNull(selectedReason)) {
                return;
            }
            // The menu closes without a selection only when the reason's permission matches
            // neither strings[1] (case-insensitively) nor strings[2] and the player also lacks
            // that permission; either special value lets anyone select it.
            if (isZero(selectedReason.getPerm().equalsIgnoreCase(strings[intConstants[4]]) ? 1 : 0) && isZero(selectedReason.getPerm().equals(strings[intConstants[6]]) ? 1 : 0) && isZero(player.hasPermission(selectedReason.getPerm()) ? 1 : 0)) {
                player.closeInventory();
                return;
            }
            // Plays a level-up sound and sends the message under key strings[3] before building a
            // PunishMenu with the newly selected reason.
            player.playSound(player.getLocation(), this.configManager.getSOUND_LEVELUP(), 1.0f, 1.0f);
            player.sendMessage(this.configManager.getMessage(strings[intConstants[8]]));
            new PunishMenu(player, this.main, this.configManager, this.punishManager, this.serverManager, this.reasonManager, this.offlinePlayer, this.uuidRaw, this.playerName, this.server, this.type, selectedReason, this.evidence);
        }
    }

    @EventHandler
    private void onClick(InventoryClickEvent event) {
        // Only events on this menu's own inventory are handled; others pass through untouched.
        if (isNonZero(this.inventoryEquals(event.getInventory()) ? 1 : 0)) {
            // Every click in this menu is cancelled, including clicks in the player's own
            // inventory below, so no item can be taken or moved.
            event.setCancelled(intConstants[4] != 0);
            // Forwards the click only for a non-air item with a display name, clicked by this
            // menu's owner in the top inventory; the null check must come first because the later
            // checks dereference the item.
            if (isNotNull(event.getCurrentItem()) && isNotSame(event.getCurrentItem().getType(), Material.AIR) && isNonZero(event.getCurrentItem().hasItemMeta() ? 1 : 0) && isNonZero(event.getCurrentItem().getItemMeta().hasDisplayName() ? 1 : 0) && isNonZero(event.getWhoClicked() instanceof Player ? 1 : 0) && isSame(this.getPlayer(), event.getWhoClicked()) && isNonZero(this.inventoryEquals(event.getClickedInventory()) ? 1 : 0)) {
                this.onClick((Player)event.getWhoClicked(), event.getSlot());
            }
        }
    }

    @EventHandler
    private void onClose(InventoryCloseEvent event) {
        // Once the owner closes this menu, all its listeners are unregistered so a dead menu stops
        // receiving events.
        if (isNonZero(this.inventoryEquals(event.getInventory()) ? 1 : 0) && isSame(event.getPlayer(), this.getPlayer())) {
            HandlerList.unregisterAll(this);
        }
    }

    @EventHandler
    private void onQuit(PlayerQuitEvent event) {
        // Quitting without closing would otherwise leave this menu's handlers registered.
        if (isSame(event.getPlayer(), this.getPlayer())) {
            HandlerList.unregisterAll(this);
        }
    }

    // Decodes the menu title, permission values and message key
    private static void initStrings() {
        // intConstants[10] is 4, giving slots 0 to 3 filled below.
        strings = new String[intConstants[10]];
        PunishReasonSelectMenu.strings[PunishReasonSelectMenu.intConstants[0]] = PunishReasonSelectMenu.decryptDes("", "");
        PunishReasonSelectMenu.strings[PunishReasonSelectMenu.intConstants[4]] = PunishReasonSelectMenu.decryptCipher("", "");
        PunishReasonSelectMenu.strings[PunishReasonSelectMenu.intConstants[6]] = PunishReasonSelectMenu.decryptXor("", "");
        PunishReasonSelectMenu.strings[PunishReasonSelectMenu.intConstants[8]] = PunishReasonSelectMenu.decryptCipher("", "");
    }

    private static void initIntConstants() {
        // Entries serve both as values such as slot numbers and the size 54, and as indices into
        // this array and strings.
        intConstants = new int[51];
        PunishReasonSelectMenu.intConstants[0] = 0;
        PunishReasonSelectMenu.intConstants[1] = 54;
        PunishReasonSelectMenu.intConstants[2] = 29;
        PunishReasonSelectMenu.intConstants[3] = 10;
        PunishReasonSelectMenu.intConstants[4] = 1;
        PunishReasonSelectMenu.intConstants[5] = 16;
        PunishReasonSelectMenu.intConstants[6] = 2;
        PunishReasonSelectMenu.intConstants[7] = 17;
        PunishReasonSelectMenu.intConstants[8] = 3;
        PunishReasonSelectMenu.intConstants[9] = 18;
        PunishReasonSelectMenu.intConstants[10] = 4;
        PunishReasonSelectMenu.intConstants[11] = 19;
        PunishReasonSelectMenu.intConstants[12] = 5;
        PunishReasonSelectMenu.intConstants[13] = 25;
        PunishReasonSelectMenu.intConstants[14] = 6;
        PunishReasonSelectMenu.intConstants[15] = 26;
        PunishReasonSelectMenu.intConstants[16] = 7;
        PunishReasonSelectMenu.intConstants[17] = 27;
        PunishReasonSelectMenu.intConstants[18] = 8;
        PunishReasonSelectMenu.intConstants[19] = 28;
        PunishReasonSelectMenu.intConstants[20] = 9;
        PunishReasonSelectMenu.intConstants[21] = 34;
        PunishReasonSelectMenu.intConstants[22] = 35;
        PunishReasonSelectMenu.intConstants[23] = 11;
        PunishReasonSelectMenu.intConstants[24] = 36;
        PunishReasonSelectMenu.intConstants[25] = 12;
        PunishReasonSelectMenu.intConstants[26] = 37;
        PunishReasonSelectMenu.intConstants[27] = 13;
        PunishReasonSelectMenu.intConstants[28] = 38;
        PunishReasonSelectMenu.intConstants[29] = 14;
        PunishReasonSelectMenu.intConstants[30] = 39;
        PunishReasonSelectMenu.intConstants[31] = 15;
        PunishReasonSelectMenu.intConstants[32] = 40;
        PunishReasonSelectMenu.intConstants[33] = 41;
        PunishReasonSelectMenu.intConstants[34] = 42;
        PunishReasonSelectMenu.intConstants[35] = 43;
        PunishReasonSelectMenu.intConstants[36] = 44;
        PunishReasonSelectMenu.intConstants[37] = 20;
        PunishReasonSelectMenu.intConstants[38] = 45;
        PunishReasonSelectMenu.intConstants[39] = 21;
        PunishReasonSelectMenu.intConstants[40] = 46;
        PunishReasonSelectMenu.intConstants[41] = 22;
        PunishReasonSelectMenu.intConstants[42] = 47;
        PunishReasonSelectMenu.intConstants[43] = 23;
        PunishReasonSelectMenu.intConstants[44] = 48;
        PunishReasonSelectMenu.intConstants[45] = 24;
        PunishReasonSelectMenu.intConstants[46] = 49;
        PunishReasonSelectMenu.intConstants[47] = 50;
        PunishReasonSelectMenu.intConstants[48] = 51;
        PunishReasonSelectMenu.intConstants[49] = 52;
        PunishReasonSelectMenu.intConstants[50] = 53;
    }

    private static boolean isEqual(int n, int n2) {
        return n == n2;
    }

    /**
     * Both identity helpers compare references, which suits enum constants such as Material.AIR
     * and the same Player object.
     */
    private static boolean isNotSame(Object object, Object object2) {
        return object != object2;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    private static boolean isSame(Object object, Object object2) {
        return object == object2;
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Callers turn booleans into 1 or 0 before calling this, so it is true exactly when the
     * original boolean was true.
     */
    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

     static {
        // The int table must be built first, because initStrings sizes and indexes strings through
        // intConstants and would otherwise hit a null array.
        PunishReasonSelectMenu.initIntConstants();
        PunishReasonSelectMenu.initStrings();
    }
}
