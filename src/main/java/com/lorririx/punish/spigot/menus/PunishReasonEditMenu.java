/*
 * Shows the viewing player a paged menu of the reasons that share the edited punishment's type and
 * that the player may apply, then rewrites that punishment's reason from the clicked icon. The
 * constructor fills the menu from the reason manager and opens the first page. The
 * InventoryClickEvent handler cancels clicks in the menu and sends qualifying ones to
 * onClick(Player, int), which either turns pages, goes back, or applies a reason and reopens
 * PunishDetailsMenu. Closing the menu or quitting removes this object's event handlers. A static
 * initializer fills two shared lookup tables before any constructor runs: numbers first, then
 * strings.
 */
package com.lorririx.punish.spigot.menus;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.Reason;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;
import com.lorririx.punish.spigot.utils.MenuPagedWithoutSlots;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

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

public class PunishReasonEditMenu extends MenuPagedWithoutSlots {

    /**
     * The manager and config references are not used to build this menu's items except through
     * main; they are handed on unchanged to PunishDetailsMenu.
     */
    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;

    /**
     * These lists and the player name are only kept so they can be passed back to
     * PunishDetailsMenu, letting it rebuild without fetching them again.
     */
    private final List<Punish> punishes;
    private final List<Punish> activePunishes;
    private final List<Punish> inactivePunishes;

    private final String playerName;
    private final List<Warn> warns;
    /**
     * The punishment being edited; onClick changes it in place with setReason, so the reopened
     * details menu reads the new name from this same object.
     */
    private final Punish punish;

    public PunishReasonEditMenu(Player p, MainSpigot main, ConfigManagerSpigot configManager, PunishManagerSpigot punishManager,
                                String playerName, List<Punish> punishes, List<Punish> activePunishes,
                                List<Punish> inactivePunishes, List<Warn> warns, Punish punish) {
        // The static tables are already filled when this runs, since the static initializer
        // completes before any instance is created.
        super(p, stringTable[intTable[0]], intTable[1]);

        this.main = main;
        this.configManager = configManager;
        this.punishManager = punishManager;

        this.punishes = punishes;
        this.playerName = playerName;
        this.activePunishes = activePunishes;
        this.inactivePunishes = inactivePunishes;
        this.warns = warns;
        this.punish = punish;

        // The slot array's size, positions and values all come from the number table; the filled
        // array goes to addNoItems together with a null item.
        int[] slots = new int[intTable[2]];
        {
            slots[intTable[0]] = intTable[3];
            slots[intTable[4]] = intTable[5];
            slots[intTable[6]] = intTable[7];
            slots[intTable[8]] = intTable[9];
            slots[intTable[10]] = intTable[11];
            slots[intTable[12]] = intTable[13];
            slots[intTable[14]] = intTable[15];
            slots[intTable[16]] = intTable[17];
            slots[intTable[18]] = intTable[19];
            slots[intTable[20]] = intTable[21];

            slots[intTable[3]] = intTable[22];
            slots[intTable[23]] = intTable[24];
            slots[intTable[25]] = intTable[26];
            slots[intTable[27]] = intTable[28];
            slots[intTable[29]] = intTable[30];
            slots[intTable[31]] = intTable[32];

            slots[intTable[5]] = intTable[33];
            slots[intTable[7]] = intTable[34];
            slots[intTable[9]] = intTable[35];
            slots[intTable[11]] = intTable[36];

            slots[intTable[37]] = intTable[38];
            slots[intTable[39]] = intTable[40];
            slots[intTable[41]] = intTable[42];
            slots[intTable[43]] = intTable[44];
            slots[intTable[45]] = intTable[46];

            slots[intTable[13]] = intTable[47];
            slots[intTable[15]] = intTable[48];
            slots[intTable[17]] = intTable[49];
            slots[intTable[19]] = intTable[50];
        }
        addNoItems(null, slots);

        // The two lists are kept in parallel: the icon at index i belongs to the reason at index
        // i, and addItems receives both so a slot can later be mapped back to its Reason.
        List<ItemStack> itemStacks = new ArrayList<>();
        List<Object> reasons = new LinkedList<>();

        // The navigation slots must be set here, because onClick compares every clicked slot
        // against these getters before treating it as a reason.
        setSlotGo(intTable[46]);
        setSlotPrevious(intTable[9]);
        setSlotNext(intTable[15]);

        // Only reasons of the same type that the viewer is allowed to apply
        Iterator iterator = main.getReasonManager().getReasons().stream().filter(reason -> {
            // Because of the short-circuit &&, canPunish(p) is only asked of reasons whose type
            // already equals the punishment's type.
            if (isNonZero(reason.getType().equals(punish.getType()) ? 1 : 0)
                    && isNonZero(reason.canPunish(p) ? 1 : 0)) {
                return intTable[4] != 0;
            } else {
                return intTable[0] != 0;
            }
        }).collect(Collectors.toList()).iterator();
        // The iterator is raw, so each element needs the Reason cast below.
        while (isNonZero(iterator.hasNext() ? 1 : 0)) {
            Reason reason = (Reason) iterator.next();
            ItemStack itemstack = reason.getIcon();
            itemStacks.add(itemstack);
            reasons.add(reason);
        }
        // Items are added before openPage so the first page shown already holds the reason icons.
        addItems(itemStacks, reasons, intTable[4] != 0, intTable[3], intTable[21]);

        openPage(p, intTable[4]);
    }

    @Override
    public void onClick(Player p, int slot) {
        // Navigation slots are tested first, so a navigation button is never looked up as a
        // reason.
        if (isEqual(slot, getSlotNext())) {
            openPage(p, currentPage + intTable[4]);
            return;
        }
        if (isEqual(slot, getSlotPrevious())) {
            openPage(p, currentPage - intTable[4]);
            return;
        }
        if (isEqual(slot, getSlotGo())) {
            // Going back reopens the details menu with the same punishment and lists, making no
            // change.
            new PunishDetailsMenu(p, main, configManager, punishManager, playerName, punishes, activePunishes, inactivePunishes, warns, punish);
            return;
        }

        // The cache is looked up by the current page and then by the clicked slot; when that
        // lookup yields null, the click is ignored.
        Reason reason = (Reason) this.itemsCache.get(currentPage).get(slot);
        if (isNull(reason))
            return;

        // The reason's permission is compared with two entries from the string table; when it
        // matches neither and the player lacks that permission, the inventory just closes and the
        // punishment is left unchanged.
        if (isZero(reason.getPerm().equalsIgnoreCase(stringTable[intTable[4]]) ? 1 : 0) && isZero(reason.getPerm().equals(stringTable[intTable[6]]) ? 1 : 0)
                && isZero(p.hasPermission(reason.getPerm()) ? 1 : 0)) {
            p.closeInventory();
            return;
        }

        String reasonName = reason.getName();

        // In BungeeCord mode the change is sent by UUID and id, otherwise the Punish object itself
        // is passed. In both cases the time value is the punishment's original date plus the
        // reason's duration, not the current time: a date of 1,000,000 ms and a duration of 3,600
        // s give 1,000,000 + 3,600,000 = 4,600,000.
        if (isNonZero(configManager.isBungeeCord() ? 1 : 0)) {
            punishManager.changePunishReason(punish.getUuid(), punish.getId(), reasonName, punish.getDate() + TimeUnit.SECONDS.toMillis(reason.getDurationInSeconds()));
        } else {
            punishManager.changePunishReason(punish, reasonName, punish.getDate() + TimeUnit.SECONDS.toMillis(reason.getDurationInSeconds()));
        }

        // The sound and message follow the change request so the player gets feedback at once.
        p.playSound(p.getLocation(), this.configManager.getSOUND_LEVELUP(), 1f, 1f);
        p.sendMessage(configManager.getMessage(stringTable[intTable[8]]));

        // Without this line the reopened details menu would still show the old reason name.
        punish.setReason(reasonName);

        new PunishDetailsMenu(p, main, configManager, punishManager, playerName, punishes, activePunishes, inactivePunishes, warns, punish);
    }

    @EventHandler
    private void onClick(InventoryClickEvent event) {
        if (isNonZero(inventoryEquals(event.getInventory()) ? 1 : 0)) {
            event.setCancelled(intTable[4] != 0);

            // The checks short-circuit, so getItemMeta is only read after hasItemMeta is true, and
            // the Player cast below is guarded by the instanceof test.
            if (isNotNull(event.getCurrentItem())
                    && notSame(event.getCurrentItem().getType(), Material.AIR)
                    && isNonZero(event.getCurrentItem().hasItemMeta() ? 1 : 0)
                    && isNonZero(event.getCurrentItem().getItemMeta().hasDisplayName() ? 1 : 0)
                    && isNonZero(event.getWhoClicked() instanceof Player ? 1 : 0)
                    && isSame(getPlayer(), event.getWhoClicked())
                    && isNonZero(inventoryEquals(event.getClickedInventory()) ? 1 : 0)) {
                onClick((Player) event.getWhoClicked(), event.getSlot());
            }
        }
    }

    @EventHandler
    private void onClose(InventoryCloseEvent event) {
        // Handlers are removed only when this menu's own player closes this inventory, so a closed
        // menu stops receiving events.
        if (isNonZero(inventoryEquals(event.getInventory()) ? 1 : 0) && isSame(event.getPlayer(), getPlayer())) {
            HandlerList.unregisterAll(this);
        }
    }

    @EventHandler
    private void onQuit(PlayerQuitEvent event) {
        // Covers a player who leaves without a close event, so the handlers are still removed.
        if (isSame(event.getPlayer(), getPlayer())) {
            HandlerList.unregisterAll(this);
        }
    }


    /**
     * Shared by every instance and filled once in the static initializer.
     */
    private static String[] stringTable;
    private static int[] intTable;

    static {
        // The string table is indexed through the int table, so it is built first
        initIntTable();
        initStringTable();
    }

    private static void initStringTable() {
        // The array's size comes from the number table; four entries are filled, each from one of
        // the two decoders.
        stringTable = new String[intTable[10]];
        stringTable[intTable[0]] = decryptAes("", "");
        stringTable[intTable[4]] = decryptAes("", "");
        stringTable[intTable[6]] = decryptXor("", "");
        stringTable[intTable[8]] = decryptXor("", "");
    }

    /**
     * The digest of the password's UTF-8 bytes becomes the key, the data is Base64-decoded, run
     * through the cipher in the mode taken from the number table, and read back as UTF-8. Any
     * exception is printed and null is returned, leaving a null table entry.
     */
    private static String decryptAes(String data, String password) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[6], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The Base64-decoded text is XORed character by character with the password, cycling through
     * it: the character at offset k uses password character (start + k) mod length, where start
     * comes from the number table. Unlike decryptAes there is no catch, so malformed Base64 throws
     * out of the static initializer.
     */
    private static String decryptXor(String data, String password) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();

        char[] pwdArray = password.toCharArray();
        int idx = intTable[0];

        for (char cc : data.toCharArray()) {
            sb.append((char) (cc ^ pwdArray[idx % pwdArray.length]));
            idx++;
        }
        return String.valueOf(sb);
    }

    private static void initIntTable() {
        // Each entry is a constant expression. In Java, + and - bind tighter than <<, and << binds
        // tighter than ^ and &, so something like a + b ^ c << d groups as (a + b) ^ (c << d).
        intTable = new int[51];
        intTable[0] = (0xAE ^ 0xA3) << " ".length() & ~((0x73 ^ 0x7E) << " ".length());
        intTable[1] = (8 ^ 0x2D ^ (0xA3 ^ 0xBC) << " ".length()) << " ".length();
        intTable[2] = 0xE ^ 0x13;
        intTable[3] = ((0x25 ^ 0x2C) << " ".length() ^ (0x3D ^ 0x2A)) << " ".length();
        intTable[4] = " ".length();
        intTable[5] = " ".length() << (" ".length() << (" ".length() << " ".length()));
        intTable[6] = " ".length() << " ".length();
        intTable[7] = 0x73 ^ 0x62;
        intTable[8] = "   ".length();
        intTable[9] = (0x42 ^ 0x4B) << " ".length();
        intTable[10] = " ".length() << (" ".length() << " ".length());
        intTable[11] = 0x24 ^ 0x37;
        intTable[12] = 141 + 111 - 173 + 94 ^ (0x6C ^ 0x79) << "   ".length();
        intTable[13] = (0x58 ^ 0x5D) << (" ".length() << " ".length()) ^ (0x91 ^ 0x9C);
        intTable[14] = "   ".length() << " ".length();
        intTable[15] = ((0xEB ^ 0xB2) << " ".length() ^ 141 + 154 - 284 + 180) << " ".length();
        intTable[16] = 0x69 ^ 0x14 ^ (0x84 ^ 0xB9) << " ".length();
        intTable[17] = 0x89 ^ 0x92;
        intTable[18] = " ".length() << "   ".length();
        intTable[19] = (0x7D ^ 0x7A) << (" ".length() << " ".length());
        intTable[20] = 0x2D ^ 0x24;
        intTable[21] = (0x67 ^ 0x76) << " ".length();
        intTable[22] = 0x13 ^ 0x30;
        intTable[23] = 0x35 ^ 0x62 ^ (0x71 ^ 0x66) << (" ".length() << " ".length());
        intTable[24] = ((0x38 ^ 0x31) << " ".length() ^ (0x59 ^ 0x42)) << (" ".length() << " ".length());
        intTable[25] = "   ".length() << (" ".length() << " ".length());
        intTable[26] = (0x79 ^ 0x6A) << (" ".length() << " ".length()) ^ (0x4E ^ 0x27);
        intTable[27] = 0x40 ^ 0x4D;
        intTable[28] = (134 + 140 - 162 + 37 ^ (0xE7 ^ 0xA4) << " ".length()) << " ".length();
        intTable[29] = ((0xA4 ^ 0xAB) << (" ".length() << " ".length()) ^ (0x8A ^ 0xB1)) << " ".length();
        intTable[30] = 0x7E ^ 0x59;
        intTable[31] = (0x44 ^ 0x7B) << " ".length() ^ (0xB6 ^ 0xC7);
        intTable[32] = (0x63 ^ 0x66) << "   ".length();
        intTable[33] = 0x1E ^ 0x4F ^ (0x1D ^ 0x12) << "   ".length();
        intTable[34] = ((0x7D ^ 0x6C) << "   ".length() ^ 78 + 65 - 135 + 149) << " ".length();
        intTable[35] = 0xBF ^ 0x94;
        intTable[36] = ((0xEA ^ 0xAD) << " ".length() ^ 54 + 95 - 45 + 29) << (" ".length() << " ".length());
        intTable[37] = (0x4F ^ 0x4A) << (" ".length() << " ".length());
        intTable[38] = (0x40 ^ 0x51) << " ".length() ^ (0xBC ^ 0xB3);
        intTable[39] = (0xA2 ^ 0xBB) << (" ".length() << " ".length()) ^ (0x45 ^ 0x34);
        intTable[40] = (0x69 ^ 0x7E) << " ".length();
        intTable[41] = (0x30 ^ 0x3B) << " ".length();
        intTable[42] = 0x7E ^ 0x51;
        intTable[43] = (0x6D ^ 0x68) << (" ".length() << (" ".length() << " ".length())) ^ (0x38 ^ 0x7F);
        intTable[44] = "   ".length() << (" ".length() << (" ".length() << " ".length()));
        intTable[45] = "   ".length() << "   ".length();
        intTable[46] = (0x16 ^ 0x19) << (" ".length() << " ".length()) ^ (0x1F ^ 0x12);
        intTable[47] = (0x21 ^ 0x38) << " ".length();
        intTable[48] = (0x27 ^ 0x28) << " ".length() ^ (0x74 ^ 0x59);
        intTable[49] = (0x45 ^ 0x7C ^ (0x6E ^ 0x63) << (" ".length() << " ".length())) << (" ".length() << " ".length());
        intTable[50] = 0xBD ^ 0x88;
    }

    /**
     * These helpers wrap single operators. Callers turn booleans into 1 or 0 with a ternary and
     * pass them to isNonZero or isZero.
     */
    private static boolean isEqual(int left, int right) {
        return left == right;
    }

    private static boolean isLess(int left, int right) {
        return left < right;
    }

    private static boolean notSame(Object left, Object right) {
        return left != right;
    }

    private static boolean isNotNull(Object value) {
        return value != null;
    }

    /**
     * This compares references rather than calling equals; it is used for the menu's player and
     * for Material constants.
     */
    private static boolean isSame(Object left, Object right) {
        return left == right;
    }

    private static boolean isNull(Object value) {
        return value == null;
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }

    private static boolean isZero(int value) {
        return value == 0;
    }
}
