/*
 * Builds and runs a chest menu for a single report, with a head at slot 12, another head at slot
 * 14 and an arrow at slot 31. Inventory clicks are filtered down to the owning player inside this
 * menu and routed by slot to onClick(Player, int). That method reopens the report list, removes
 * the report, or moves the staff player to the reported player, either on this server or through a
 * plugin message. Event handlers are unregistered when the owner closes the menu or quits. Texts
 * and numbers come from two static tables, and the string table is indexed through the int table.
 */
package com.lorririx.punish.spigot.menus;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.managers.ReportManagerSpigot;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;
import com.lorririx.punish.spigot.utils.ItemUtils;
import com.lorririx.punish.spigot.utils.Menu;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class ReportDetailsMenu extends Menu {

    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final ReportManagerSpigot reportManager;
    private final List<Report> reports;
    private final Report report;

    /**
     * The items are placed before openInventory so the player sees them at once. Every boolean
     * flag passed here is ints[0] != 0, which is false, and the arrow uses damage value 0.
     */
    public ReportDetailsMenu(Player player, MainSpigot main, ConfigManagerSpigot configManager, ReportManagerSpigot reportManager, List<Report> reports, Report report) {
        super(player, strings[ints[0]], ints[1]);
        this.main = main;
        this.configManager = configManager;
        this.reportManager = reportManager;
        this.reports = reports;
        this.report = report;
        this.getInventory().setItem(ints[2], ItemUtils.criarCabecaCustom(
                strings[ints[3]],
                strings[ints[4]], Collections.singletonList(strings[ints[5]]), ints[0] != 0));
        this.getInventory().setItem(ints[6], ItemUtils.criarCabecaCustom(
                strings[ints[1]], strings[ints[7]], Collections.singletonList(strings[ints[8]]),
                ints[0] != 0));
        this.getInventory().setItem(ints[9],
                ItemUtils.criarItem(strings[ints[10]], Material.ARROW, (short) ints[0], ints[0] != 0));
        player.openInventory(this.getInventory());
    }

    /**
     * Slot 31 goes back, 14 removes the report and 12 teleports. Any other slot does nothing.
     */
    public void onClick(Player player, int slot) {
        if (slot == ints[9]) {
            new ReportsMenu(player, main, configManager, reportManager, reports);
        } else if (slot == ints[6]) {
            // This removes the report from the same list object the caller handed in, so the
            // ReportsMenu opened below shows the list without it.
            reports.remove(report);
            player.sendMessage(String.valueOf(new StringBuilder().append(strings[ints[11]])
                    .append(report.getName())
                    .append(strings[ints[12]])));
            // In BungeeCord mode the report is removed by its id. Otherwise the Report object
            // itself is passed.
            if (configManager.isBungeeCord()) {
                reportManager.removeReport(report.getId());
            } else {
                reportManager.removeReport(report);
            }

            // When the last report is gone the inventory is closed instead of opening an empty
            // list.
            if (!reports.isEmpty()) {
                new ReportsMenu(player, main, configManager, reportManager, reports);
            } else {
                player.closeInventory();
            }
        } else if (slot == ints[2]) {
            if (configManager.isBungeeCord()) {
                ByteArrayDataOutput out = ByteStreams.newDataOutput();

                // The message has two UTF fields: a fixed subchannel string, then one payload
                // built from the reported UUID, the staff UUID and the server key, joined by two
                // separator strings from the table.
                out.writeUTF(strings[ints[13]]);
                out.writeUTF(String.valueOf(new StringBuilder()
                        .append(report.getUuid())
                        .append(strings[ints[14]])
                        .append(player.getUniqueId().toString())
                        .append(strings[ints[2]])
                        .append(main.getServerKey())
                ));

                // The message leaves through the clicking player's connection on channel
                // strings[13].
                player.sendPluginMessage(main, strings[ints[15]], out.toByteArray());
            } else {
                // report.getUuid() must parse as a UUID, or UUID.fromString throws
                // IllegalArgumentException.
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(UUID.fromString(report.getUuid()));

                if (!offlinePlayer.isOnline()) {
                    player.sendMessage(configManager.getMessage(strings[ints[6]]));
                    return;
                }

                // This line runs only when the target is online, which the cast to Player relies
                // on.
                player.teleport((Player) offlinePlayer);
                player.sendMessage(String.valueOf(new StringBuilder().append(strings[ints[16]])
                        .append(offlinePlayer.getName())
                        .append(strings[ints[17]])));
            }
        }
    }

    /**
     * This item-based callback is left empty because handling is dispatched by slot instead.
     */
    @Override
    public void onClick(Player player, ItemStack item) {

    }

    /**
     * ints[3] is 1, so every click in this menu's view is cancelled and items can't be taken.
     * Empty or air slots, other players and clicks in the lower player inventory are ignored.
     */
    @EventHandler
    private void onClick(InventoryClickEvent event) {
        if (getInventory().equals(event.getInventory())) {
            event.setCancelled(ints[3] != 0);
            if (event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR) {
                if (event.getWhoClicked() instanceof Player && this.getPlayer() == event.getWhoClicked() && getInventory().equals(event.getClickedInventory()))
                    this.onClick((Player) event.getWhoClicked(), event.getSlot());
            }
        }
    }

    @EventHandler
    private void onClose(InventoryCloseEvent event) {
        // Players are compared by reference, so only the owner's close unregisters the handlers.
        if (getInventory().equals(event.getInventory())) {
            if (event.getPlayer() == this.getPlayer())
                HandlerList.unregisterAll(this);
        }
    }

    @EventHandler
    private void onQuit(PlayerQuitEvent event) {
        if (event.getPlayer() == this.getPlayer()) {
            HandlerList.unregisterAll(this);
        }
    }

    static {
        initIntTable();
        initStringTable();
    }

    private static int[] ints;
    private static String[] strings;

    // Menu texts are stored encrypted and decoded when the class loads.
    private static void initStringTable() {
        // ints[18] is 17, which matches the string indices 0 to 16 assigned below.
        strings = new String[ints[18]];
        strings[ints[0]] = decryptDigestKeyed("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[4]] = decryptXor("",
                "");
        strings[ints[5]] = decryptXor("", "");
        strings[ints[1]] = decryptXor("", "");
        strings[ints[7]] = decryptXor("",
                "");
        strings[ints[8]] = decryptDes("", "");
        strings[ints[10]] = decryptDes("", "");
        strings[ints[11]] = decryptDes("", "");
        strings[ints[12]] = decryptDigestKeyed("", "");
        strings[ints[13]] = decryptDigestKeyed("", "");
        strings[ints[14]] = decryptDes("", "");
        strings[ints[2]] = decryptXor("", "");
        strings[ints[15]] = decryptDigestKeyed("", "");
        strings[ints[6]] = decryptDes("", "");
        strings[ints[16]] = decryptXor("",
                "");
        strings[ints[17]] = decryptDigestKeyed("", "");
    }

    private static void initIntTable() {
        // There are 19 entries, and index 18 holds only the string table size.
        ints = new int[19];
        ints[0] = 0;
        ints[1] = 4;
        ints[2] = 12;
        ints[3] = 1;
        ints[4] = 2;
        ints[5] = 3;
        ints[6] = 14;
        ints[7] = 5;
        ints[8] = 6;
        ints[9] = 31;
        ints[10] = 7;
        ints[11] = 8;
        ints[12] = 9;
        ints[13] = 10;
        ints[14] = 11;
        ints[15] = 13;
        ints[16] = 15;
        ints[17] = 16;
        ints[18] = 17;

    }

    /**
     * The key is the digest of the key text cut to ints[11] = 8 bytes, the DES key length. Mode
     * ints[4] = 2 equals Cipher.DECRYPT_MODE. Any failure prints a stack trace and returns null,
     * which leaves that table slot null.
     */
    private static String decryptDes(String string, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[4], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The input is Base64-decoded to UTF-8 text, and each character is XORed with the key
     * character at index modulo key length. For example, with a 3-character key the character at
     * index 4 uses key character 1.
     */
    private static String decryptXor(String string, String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        char[] chars = key.toCharArray();
        int index = ints[0];
        for (char c : string.toCharArray()) {
            output.append((char) (c ^ chars[index % chars.length]));
            index++;
        }

        return String.valueOf(output);
    }

    /**
     * Unlike decryptDes, this uses the full digest as the key. It uses the same decrypt mode 2 and
     * returns null on failure.
     */
    private static String decryptDigestKeyed(String string, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[4], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
