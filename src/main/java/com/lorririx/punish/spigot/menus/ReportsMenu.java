/*
 * Builds a paged chest menu that lists reports as player-head items and opens its first page as
 * soon as it is constructed. The reports are sorted with ReportComparator, reserved slots are
 * handed to the base class, and each head is stored alongside its Report so a click can map back
 * to it. Bukkit click events pass through filters in the private handler before reaching
 * onClick(Player, int), which either turns the page or opens ReportDetailsMenu for the chosen
 * report. Text and numeric values come from two static tables filled once at class load. The
 * integer table is filled first because the string table and its decoders index into it.
 */
package com.lorririx.punish.spigot.menus;

import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.utils.ReportComparator;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.managers.ReportManagerSpigot;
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

/**
 * Instance state is fixed at construction; only the inherited page position changes as the viewer
 * pages.
 */
public class ReportsMenu extends MenuPagedWithoutSlots {
	private final MainSpigot main;
	private final ConfigManagerSpigot configManager;
	private final ReportManagerSpigot reportManager;
	/**
	 * This is the caller's list itself. It is sorted in place below, so the caller sees the new
	 * order, and the same instance is passed to ReportDetailsMenu.
	 */
	private final List<Report> reports;

	/**
	 * Shared by all instances and read through intConstants indices, both in the constructor and
	 * in the decode routines.
	 */
	private static String[] decodedStrings;
	private static int[] intConstants;
	
	static {
		// Order matters: initDecodedStrings sizes its array with intConstants[25], and every
		// decode routine reads intConstants. Swapping these calls would hit a null table.
		initIntConstants();
		initDecodedStrings();
	}

	public ReportsMenu(final Player p, final MainSpigot main, final ConfigManagerSpigot configManager, final ReportManagerSpigot reportManager, final List<Report> reports) {
		// Title and inventory size both come from the static tables, so they are the same for
		// every viewer.
		super(p, decodedStrings[intConstants[0]], intConstants[1]);
		this.main = main;
		this.configManager = configManager;
		this.reportManager = reportManager;
		this.reports = reports;
		// Each assignment takes one table entry as the array index and another as the slot number.
		// Several entries, such as intConstants[3], act as an index here and as a value elsewhere,
		// so changing one table value can move more than one thing.
		final int[] noItemSlots = new int[intConstants[2]];
		noItemSlots[intConstants[0]] = intConstants[3];
		noItemSlots[intConstants[4]] = intConstants[5];
		noItemSlots[intConstants[6]] = intConstants[7];
		noItemSlots[intConstants[8]] = intConstants[9];
		noItemSlots[intConstants[10]] = intConstants[11];
		noItemSlots[intConstants[12]] = intConstants[13];
		noItemSlots[intConstants[14]] = intConstants[15];
		noItemSlots[intConstants[16]] = intConstants[17];
		noItemSlots[intConstants[18]] = intConstants[19];
		noItemSlots[intConstants[20]] = intConstants[21];
		noItemSlots[intConstants[3]] = intConstants[22];
		noItemSlots[intConstants[23]] = intConstants[24];
		noItemSlots[intConstants[25]] = intConstants[26];
		noItemSlots[intConstants[27]] = intConstants[28];
		noItemSlots[intConstants[29]] = intConstants[30];
		noItemSlots[intConstants[31]] = intConstants[32];
		noItemSlots[intConstants[5]] = intConstants[33];
		noItemSlots[intConstants[7]] = intConstants[34];
		noItemSlots[intConstants[9]] = intConstants[35];
		noItemSlots[intConstants[11]] = intConstants[36];
		noItemSlots[intConstants[37]] = intConstants[38];
		noItemSlots[intConstants[39]] = intConstants[40];
		noItemSlots[intConstants[41]] = intConstants[42];
		noItemSlots[intConstants[43]] = intConstants[44];
		noItemSlots[intConstants[45]] = intConstants[46];
		noItemSlots[intConstants[13]] = intConstants[47];
		noItemSlots[intConstants[15]] = intConstants[48];
		noItemSlots[intConstants[17]] = intConstants[49];
		noItemSlots[intConstants[19]] = intConstants[50];
		// The reserved slots go to the base class with a null item in a single call, before any
		// report items are added.
		this.addNoItems(null, noItemSlots);
		final List<ItemStack> items = new ArrayList<ItemStack>();
		// This list runs parallel to items: index i of one matches index i of the other. addItems
		// relies on that pairing to fill itemsCache, which onClick reads back by page and slot.
		final List<Object> itemReports = new LinkedList<Object>();
		// onClick tests these two slots before looking up a report, so a click on either one
		// always turns the page.
		this.setSlotPrevious(intConstants[9]);
		this.setSlotNext(intConstants[15]);
		// List.sort reorders in place, so the order shown here is also the order the caller and
		// ReportDetailsMenu see.
		reports.sort(new ReportComparator());
		// One formatter is reused for both the creation date and the last-update date of every
		// report.
		final SimpleDateFormat formatter = Utils.getDateFormatter();
		for (final Report report : reports) {
			final String name = report.getName();
			final String skullName = new StringBuilder().append(decodedStrings[intConstants[4]]).append(name).toString();
			// Fixed label lines are interleaved with label-plus-value lines. A null decoded label
			// would be appended by StringBuilder as the literal text null.
			final List<String> lore = Arrays.asList(new String[] { 
					decodedStrings[intConstants[6]], 
					new StringBuilder().append(decodedStrings[intConstants[8]]).append(report.getId()).toString(), 
					new StringBuilder().append(decodedStrings[intConstants[10]]).append(report.getServerName()).toString(), 
					new StringBuilder().append(decodedStrings[intConstants[12]]).append(formatter.format(report.getDate())).toString(), 
					new StringBuilder().append(decodedStrings[intConstants[14]]).append(formatter.format(report.getLastUpdate())).toString(), 
					decodedStrings[intConstants[16]], 
					new StringBuilder().append(decodedStrings[intConstants[18]]).append(report.getAuthor()).toString(), 
					new StringBuilder().append(decodedStrings[intConstants[20]]).append(report.getReason()).toString(), 
					decodedStrings[intConstants[3]], 
					decodedStrings[intConstants[23]]
			});
			final ItemStack item = ItemUtils.criarCabeca(skullName, name, lore, intConstants[0] != 0);
			items.add(item);
			itemReports.add(report);
		}
		// The items and their reports are passed together, along with a flag and two table values
		// whose use is handled by the base class.
		this.addItems(items, itemReports, intConstants[0] != 0, intConstants[3], intConstants[21]);
		// The first page opened uses the same value, intConstants[4], that onClick adds or
		// subtracts to turn pages.
		this.openPage(p, intConstants[4]);
	}

	@Override
	public void onClick(final Player p, final int slot) {
		if (slot == this.getSlotNext()) {
			// Adds one page step without checking bounds here; any range handling is left to
			// openPage.
			this.openPage(p, this.currentPage + intConstants[4]);
			return;
		}
		if (slot == this.getSlotPrevious()) {
			this.openPage(p, this.currentPage - intConstants[4]);
			return;
		}
		// Lookup goes by current page, then by raw inventory slot. The cast assumes the cache
		// holds only Report objects, as the constructor stores.
		final Report report = (Report)this.itemsCache.get(this.currentPage).get(slot);
		// Skips slots that hold no report, such as the reserved ones.
		if (report == null) {
			return;
		}
		// The instance is not kept. The shared managers, the full sorted list and the chosen
		// report are handed on.
		new ReportDetailsMenu(p, this.main, this.configManager, this.reportManager, this.reports, report);
	}

	@EventHandler
	private void onClick(final InventoryClickEvent e) {
		if (this.inventoryEquals(e.getInventory())) {
			// intConstants[4] is " ".length(), so this cancels every click in the menu, including
			// the ones filtered out below. Items therefore cannot be moved even when nothing
			// happens.
			e.setCancelled(intConstants[4] != 0);
			// Only items with a display name are treated as clickable.
			if (e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.AIR || !e.getCurrentItem().hasItemMeta() || !e.getCurrentItem().getItemMeta().hasDisplayName()) {
				return;
			}
			if (!(e.getWhoClicked() instanceof Player)) {
				return;
			}
			// Identity comparison: only the player this menu was built for can trigger actions.
			if (this.getPlayer() != e.getWhoClicked()) {
				return;
			}
			// getInventory is the top inventory of the view, but the click may land in the
			// player's own inventory below it. This check keeps the slot number meaningful for
			// itemsCache.
			if (!this.inventoryEquals(e.getClickedInventory())) {
				return;
			}
			this.onClick((Player)e.getWhoClicked(), e.getSlot());
		}
	}

	@EventHandler
	private void onClose(final InventoryCloseEvent e) {
		if (this.inventoryEquals(e.getInventory()) && e.getPlayer() == this.getPlayer()) {
			// Removes every handler of this object, so a closed menu stops receiving events.
			HandlerList.unregisterAll(this);
		}
	}

	@EventHandler
	private void onQuit(final PlayerQuitEvent e) {
		// Covers a viewer who quits without a close event reaching this menu.
		if (e.getPlayer() == this.getPlayer()) {
			HandlerList.unregisterAll(this);
		}
	}

	private static void initDecodedStrings() {
		// Each slot of the string table is filled by one of three decode routines. The indices
		// used here are the same ones the constructor reads for the title, head prefix and lore
		// lines.
		ReportsMenu.decodedStrings = new String[intConstants[25]];
		ReportsMenu.decodedStrings[intConstants[0]] = decodeXor("", "");
		ReportsMenu.decodedStrings[intConstants[4]] = decryptDes("", "");
		ReportsMenu.decodedStrings[intConstants[6]] = decryptDes("", "");
		ReportsMenu.decodedStrings[intConstants[8]] = decodeXor("", "");
		ReportsMenu.decodedStrings[intConstants[10]] = decryptCipher("", "");
		ReportsMenu.decodedStrings[intConstants[12]] = decryptCipher("", "");
		ReportsMenu.decodedStrings[intConstants[14]] = decryptDes("", "");
		ReportsMenu.decodedStrings[intConstants[16]] = decryptCipher("", "");
		ReportsMenu.decodedStrings[intConstants[18]] = decryptDes("", "");
		ReportsMenu.decodedStrings[intConstants[20]] = decodeXor("", "");
		ReportsMenu.decodedStrings[intConstants[3]] = decryptCipher("", "");
		ReportsMenu.decodedStrings[intConstants[23]] = decryptDes("", "");
	}
	
	/**
	 * Base64-decodes the input as UTF-8, then XORs each character with the key. The key index
	 * advances by one per character and wraps modulo the key length, so with a 3-character key the
	 * fourth character reuses the key character of the first.
	 */
	private static String decodeXor(String encode, String xorKey) {
		encode = new String(Base64.getDecoder().decode(encode.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder decoded = new StringBuilder();
		final char[] xorKeys = xorKey.toCharArray();
		int xorCounter = intConstants[0];
		for (final char c : encode.toCharArray()) {
			decoded.append((char)(c ^ xorKeys[xorCounter++ % xorKeys.length]));
		}
		return String.valueOf(decoded);
	}

	private static String decryptDes(String encrypted, final String key) {
		try {
			// The key is a message digest of the key string, and Arrays.copyOf cuts it to
			// intConstants[18] bytes: 1 << 3, which is 8, the key length DES takes.
			final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[18]), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			// intConstants[6] is 1 << 1, which is 2, the value of Cipher.DECRYPT_MODE.
			cipher.init(intConstants[6], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e) {
			// On any failure the stack trace is printed and null is returned, so the table slot
			// stays null instead of aborting class loading.
			e.printStackTrace();
			return null;
		}
	}

	private static String decryptCipher(String encrypted, final String key) {
		try {
			// Same flow as decryptDes, except the whole digest becomes the key. The digest and
			// cipher names come from this method's own literals.
			final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher cipher = Cipher.getInstance("");
			cipher.init(intConstants[6], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e) {
			e.printStackTrace();
			// Failure behaves as in decryptDes: print, then return null into the table.
			return null;
		}
	}

	// Table of sizes, slots and indices used throughout the menu
	private static void initIntConstants() {
		// Each entry is a constant expression of XORs, shifts and " ".length(). No entry reads
		// another, so the order of assignments within this method does not matter.
		ReportsMenu.intConstants = new int[51];
		ReportsMenu.intConstants[0] = (0xB ^ 0x2A ^ (0x26 ^ 0x2D) << (" ".length() << " ".length())) << " ".length() & ((148 + 21 - 32 + 44 ^ (0x5D ^ 0x4A) << "   ".length()) << " ".length() ^ -" ".length());
		ReportsMenu.intConstants[1] = (0xC ^ 0x17) << " ".length();
		ReportsMenu.intConstants[2] = 0x59 ^ 0x44;
		ReportsMenu.intConstants[3] = (0x74 ^ 0x41 ^ "   ".length() << (" ".length() << (" ".length() << " ".length()))) << " ".length();
		ReportsMenu.intConstants[4] = " ".length();
		ReportsMenu.intConstants[5] = " ".length() << (" ".length() << (" ".length() << " ".length()));
		ReportsMenu.intConstants[6] = " ".length() << " ".length();
		ReportsMenu.intConstants[7] = 0x78 ^ 1 ^ (0x5D ^ 0x50) << "   ".length();
		ReportsMenu.intConstants[8] = "   ".length();
		ReportsMenu.intConstants[9] = (4 ^ 0xD) << " ".length();
		ReportsMenu.intConstants[10] = " ".length() << (" ".length() << " ".length());
		ReportsMenu.intConstants[11] = 3 ^ 0x10;
		ReportsMenu.intConstants[12] = 0xD4 ^ 0xB1 ^ "   ".length() << (0x2E ^ 0x2B);
		ReportsMenu.intConstants[13] = 0xBE ^ 0xA7;
		ReportsMenu.intConstants[14] = "   ".length() << " ".length();
		ReportsMenu.intConstants[15] = (0x1F ^ 0x12) << " ".length();
		ReportsMenu.intConstants[16] = 0x58 ^ 0x69 ^ (0x92 ^ 0x89) << " ".length();
		ReportsMenu.intConstants[17] = 0x78 ^ 0x63;
		ReportsMenu.intConstants[18] = " ".length() << "   ".length();
		ReportsMenu.intConstants[19] = (120 + 109 - 142 + 78 ^ (0 ^ 0x51) << " ".length()) << (" ".length() << " ".length());
		ReportsMenu.intConstants[20] = 0x15 ^ 0x5E ^ (0x2C ^ 0xD) << " ".length();
		ReportsMenu.intConstants[21] = (0xBD ^ 0xAC) << " ".length();
		ReportsMenu.intConstants[22] = 0x32 ^ 0x11;
		ReportsMenu.intConstants[23] = (0x16 ^ 0xB) << " ".length() ^ (0x3B ^ 0xA);
		ReportsMenu.intConstants[24] = (7 ^ 0xE) << (" ".length() << " ".length());
		ReportsMenu.intConstants[25] = "   ".length() << (" ".length() << " ".length());
		ReportsMenu.intConstants[26] = (0x6B ^ 0x66) << " ".length() ^ (0x93 ^ 0xAC);
		ReportsMenu.intConstants[27] = (0x3C ^ 0x21) << (" ".length() << " ".length()) ^ (0xBF ^ 0xC6);
		ReportsMenu.intConstants[28] = (0x21 ^ 0x32) << " ".length();
		ReportsMenu.intConstants[29] = (0x3E ^ 0x39) << " ".length();
		ReportsMenu.intConstants[30] = 0x6A ^ 0x5D ^ " ".length() << (" ".length() << (" ".length() << " ".length()));
		ReportsMenu.intConstants[31] = 119 + 119 - 228 + 133 ^ " ".length() << (0x14 ^ 0x13);
		ReportsMenu.intConstants[32] = (6 ^ 3) << "   ".length();
		ReportsMenu.intConstants[33] = 0x6D ^ 0x44;
		ReportsMenu.intConstants[34] = ((0xEA ^ 0xBD) << " ".length() ^ 181 + 70 - 107 + 43) << " ".length();
		ReportsMenu.intConstants[35] = 12 + 45 - 15 + 103 ^ (0x48 ^ 0x15) << " ".length();
		ReportsMenu.intConstants[36] = ((0x8F ^ 0xB4) << " ".length() ^ (0xC4 ^ 0xB9)) << (" ".length() << " ".length());
		ReportsMenu.intConstants[37] = (0xB5 ^ 0x9A ^ (0x24 ^ 0x31) << " ".length()) << (" ".length() << " ".length());
		ReportsMenu.intConstants[38] = 0x12 ^ 0x3F;
		ReportsMenu.intConstants[39] = 0x31 ^ 0x1E ^ (0xA3 ^ 0xBE) << " ".length();
		ReportsMenu.intConstants[40] = (0x15 ^ 0xA ^ " ".length() << "   ".length()) << " ".length();
		ReportsMenu.intConstants[41] = (0x53 ^ 0x28 ^ (0xBB ^ 0xBC) << (" ".length() << (" ".length() << " ".length()))) << " ".length();
		ReportsMenu.intConstants[42] = 43 + 149 - 105 + 66 ^ (0x51 ^ 0xA) << " ".length();
		ReportsMenu.intConstants[43] = (0x79 ^ 0x7E) << "   ".length() ^ (0xE8 ^ 0xC7);
		ReportsMenu.intConstants[44] = "   ".length() << (" ".length() << (" ".length() << " ".length()));
		ReportsMenu.intConstants[45] = "   ".length() << "   ".length();
		ReportsMenu.intConstants[46] = 0x4F ^ 0x7E;
		ReportsMenu.intConstants[47] = (0xDD ^ 0xC4) << " ".length();
		ReportsMenu.intConstants[48] = 49 + 39 - -37 + 50 ^ (0x69 ^ 0x4E) << (" ".length() << " ".length());
		ReportsMenu.intConstants[49] = ((0xB ^ 0x58) << " ".length() ^ 147 + 159 - 222 + 87) << (" ".length() << " ".length());
		ReportsMenu.intConstants[50] = 0x33 ^ 6;
	}
}
