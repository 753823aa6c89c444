/*
 * Builds a paged chest menu listing the warn reasons a staff player may apply, then hands the
 * chosen reason back to WarnMenu along with the target, server and evidence already gathered. The
 * static block fills an int table and then a string table; the constructor uses them for the
 * title, size, filler slots, button slots and config lookups. Clicks arrive through the Bukkit
 * InventoryClickEvent handler, which filters them and passes them to onClick(Player, int). That
 * method pages, goes back, or picks a reason. The listener unregisters itself when the viewer
 * closes this menu or quits.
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
import org.bukkit.inventory.meta.ItemMeta;

public class WarnReasonSelectMenu extends MenuPagedWithoutSlots {

	private final MainSpigot main;
	private final ConfigManagerSpigot configManager;
	private final PunishManagerSpigot punishManager;
	private final ServerManager serverManager;
	private final ReasonManager reasonManager;
	private final OfflinePlayer offlinePlayer;
	/**
	 * Target UUID as received, passed unchanged to each WarnMenu this menu opens.
	 */
	private final UUID uuidRaw;
	private final String playerName;
	private final String evidence;
	private final Server server;
	/**
	 * Reason already chosen before this menu opened; the go button passes it back unchanged, so
	 * leaving without picking keeps the earlier choice.
	 */
	private final Reason reason;

	/**
	 * Shared constant table of 51 entries; every slot number, index and count in this class reads
	 * from it, so it must be filled before strings.
	 */
	private static int[] ints;
	private static String[] strings;

	static {
		// Order matters: initStringTable sizes and indexes its array with entries of ints, which
		// would still be null if it ran first.
		initIntTable();
		initStringTable();
	}

	public WarnReasonSelectMenu(final Player player, final MainSpigot main, final ConfigManagerSpigot configManager,
			final PunishManagerSpigot punishManager, final ServerManager serverManager,
			final ReasonManager reasonManager, final OfflinePlayer offlinePlayer, final UUID uuid,
			final String playerName, final Server server, final Reason reason, final String evidence) {
		// Title comes from string entry 0, and the inventory size is ints[1], 54 slots (six rows).
		super(player, strings[(ints[0])], ints[1]);
		this.main = main;
		this.configManager = configManager;
		this.punishManager = punishManager;
		this.serverManager = serverManager;
		this.reasonManager = reasonManager;
		this.offlinePlayer = offlinePlayer;
		this.uuidRaw = uuid;
		this.playerName = playerName;
		this.server = server;
		this.reason = reason;
		this.evidence = evidence;

		// Slots that stay empty in the menu layout
		int[] noItemSlots = new int[ints[2]];
		noItemSlots[ints[0]] = ints[3];
		noItemSlots[ints[4]] = ints[5];
		noItemSlots[ints[6]] = ints[7];
		noItemSlots[ints[8]] = ints[9];
		noItemSlots[ints[10]] = ints[11];
		noItemSlots[ints[12]] = ints[13];
		noItemSlots[ints[14]] = ints[15];
		noItemSlots[ints[16]] = ints[17];
		noItemSlots[ints[18]] = ints[19];
		noItemSlots[ints[20]] = ints[21];
		noItemSlots[ints[3]] = ints[22];
		noItemSlots[ints[23]] = ints[24];
		noItemSlots[ints[25]] = ints[26];
		noItemSlots[ints[27]] = ints[28];
		noItemSlots[ints[29]] = ints[30];
		noItemSlots[ints[31]] = ints[32];
		noItemSlots[ints[5]] = ints[33];
		noItemSlots[ints[7]] = ints[34];
		noItemSlots[ints[9]] = ints[35];
		noItemSlots[ints[11]] = ints[36];
		noItemSlots[ints[37]] = ints[38];
		noItemSlots[ints[39]] = ints[40];
		noItemSlots[ints[41]] = ints[42];
		noItemSlots[ints[43]] = ints[44];
		noItemSlots[ints[45]] = ints[46];
		noItemSlots[ints[13]] = ints[47];
		noItemSlots[ints[15]] = ints[48];
		noItemSlots[ints[17]] = ints[49];
		noItemSlots[ints[19]] = ints[50];
		addNoItems(null, noItemSlots);
		final List<ItemStack> icons = new ArrayList<>();
		final List<Object> reasonList = new LinkedList<>();
		// Go sits at slot 49, previous at 18 and next at 26, all within the no-item slots set
		// above.
		setSlotGo(ints[46]);
		setSlotPrevious(ints[9]);
		setSlotNext(ints[15]);

		// Unchecked cast: the config value under string entry 1 is read as a list of reason keys.
		final List<String> excludedReasons = (List<String>) configManager.getDados().get(strings[(ints[4])]);

		// Reasons whose key is listed in the config are left out
		for (final Reason currentReason : reasonManager.getReasons().stream()
				.filter(r -> !excludedReasons.contains(r.getKey()) && r.canPunish(player)).collect(Collectors.toList())) {
			// The icon is cloned so the extra lore line never changes the reason's shared icon.
			final ItemStack icon = currentReason.getIcon().clone();
			final ItemMeta meta = icon.getItemMeta();
			final List<String> lore = meta.getLore();

			// Inserts at lore index 1 (just after the first line) a label from string entry 2
			// followed by the reason type's name.
			lore.add(ints[4], strings[(ints[6])] + currentReason.getType().getName());
			meta.setLore(lore);

			icon.setItemMeta(meta);
			icons.add(icon);
			// Kept in step with icons so each icon's position matches the Reason object the click
			// handler reads back from itemsCache.
			reasonList.add(currentReason);
		}
		// The flag is always true (1 != 0); the flag and slots 10 and 34 go to the base class's
		// paging together with the parallel icon and reason lists.
		addItems(icons, reasonList, ints[4] != 0, ints[3], ints[21]);
		// Opens page 1 as soon as the menu is built.
		openPage(player, ints[4]);
	}

	@Override
	public void onClick(final Player player, final int slot) {
		// Buttons are checked before the item lookup, so a click on next, previous or go never
		// reaches the reason lookup below.
		if (slotEquals(slot, getSlotNext())) {
			openPage(player, this.currentPage + ints[4]);
			return;
		}

		if (slotEquals(slot, getSlotPrevious())) {
			openPage(player, this.currentPage - ints[4]);
			return;
		}

		if (slotEquals(slot, getSlotGo())) {
			new WarnMenu(player, this.main, this.configManager, this.punishManager, this.serverManager,
					this.reasonManager, this.offlinePlayer, this.uuidRaw, this.playerName, this.server,
					this.reason, this.evidence);
			return;
		}

		// Reads the Reason stored for this slot on the current page; a null result means the slot
		// holds no reason, and the click is ignored.
		final Reason reason = (Reason) this.itemsCache.get(this.currentPage).get(slot);

		if (reason == null)
			return;

		// Permission gate: it passes when the permission matches string entry 3 ignoring case,
		// equals entry 4 exactly, or the player holds it; otherwise the inventory closes and
		// nothing is chosen.
		if ((!reason.getPerm().equalsIgnoreCase(strings[ints[8]])) && (!reason.getPerm().equals(strings[ints[10]]))
				&& (!player.hasPermission(reason.getPerm()))) {
			player.closeInventory();
			return;
		}

		// On a valid pick the player hears the configured level-up sound and gets the message
		// keyed by string entry 5, then returns to WarnMenu with the new reason.
		player.playSound(player.getLocation(), this.configManager.getSOUND_LEVELUP(), 1.0F, 1.0F);
		player.sendMessage(this.configManager.getMessage(strings[ints[12]]));
		new WarnMenu(player, this.main, this.configManager, this.punishManager, this.serverManager, this.reasonManager,
				this.offlinePlayer, this.uuidRaw, this.playerName, this.server, reason, this.evidence);
	}

	@EventHandler
	private void onClick(final InventoryClickEvent event) {
		if (inventoryEquals(event.getInventory())) {
			// Every click in this menu is cancelled (the argument is 1 != 0), so items can't be
			// taken out.
			event.setCancelled(ints[4] != 0);
			// Only clicks by this menu's own player, inside this menu's inventory and not their
			// own, on a named non-air item, are passed on.
			if ((event.getCurrentItem() != null) && (event.getCurrentItem().getType() != Material.AIR)
					&& (event.getCurrentItem().hasItemMeta()) && (event.getCurrentItem().getItemMeta().hasDisplayName())
					&& ((event.getWhoClicked() instanceof Player)) && (getPlayer() ==
					event.getWhoClicked()) && (inventoryEquals(event.getClickedInventory())))
				onClick((Player) event.getWhoClicked(), event.getSlot());
		}
	}

	@EventHandler
	private void onClose(final InventoryCloseEvent event) {
		// Detaches every handler of this instance once its viewer closes it, so old menus stop
		// reacting to events.
		if ((inventoryEquals(event.getInventory())) && (event.getPlayer() == getPlayer()))
			HandlerList.unregisterAll(this);
	}

	@EventHandler
	private void onQuit(final PlayerQuitEvent event) {
		// Quitting without closing would skip the close branch, so the handlers are also dropped
		// here.
		if (event.getPlayer() == getPlayer())
			HandlerList.unregisterAll(this);
	}

	private static void initStringTable() {
		(strings = new String[ints[14]])[ints[0]] = decodeXor("", "");
		strings[ints[4]] = decryptDes("", "");
		strings[ints[6]] = decodeXor("", "");
		strings[ints[8]] = decrypt("", "");
		strings[ints[10]] = decryptDes("", "");
		strings[ints[12]] = decrypt("", "");
	}

	private static String decryptDes(final String s, final String key) {
		try {
			// The key string is hashed and the digest cut to 8 bytes, the key length DES takes.
			final SecretKeySpec secretKey = new SecretKeySpec(Arrays
					.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
							ints[18]),
					"DES");
			final Cipher cipher = Cipher.getInstance("DES");
			// Mode 2 is Cipher.DECRYPT_MODE; the input is Base64 text decoded before deciphering.
			cipher.init(ints[6], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (final Exception e) {
			// Failure is printed and returns null rather than throwing, so the static initializer
			// still completes.
			e.printStackTrace();
			return null;
		}
	}

	private static String decrypt(final String s, final String key) {
		try {
			final SecretKeySpec secretKey = new SecretKeySpec(
					MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher cipher = Cipher.getInstance("");
			cipher.init(ints[6], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String decodeXor(String s, final String keyString)
	{
		// The input is Base64-decoded to UTF-8 text first, then each char is XORed with the key
		// char at the same position modulo key length, so with a 3-char key, char 4 uses key[1].
		s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

		StringBuilder stringBuilder = new StringBuilder();

		char[] key = keyString.toCharArray();

		int j = ints[0];

		final char[] chars = s.toCharArray();
		int length = chars.length;

		for(int k = ints[0]; k < length; k++)
		{
			int c = chars[k];
			stringBuilder.append((char) (c ^ key[j % key.length]));
			j++;
		}
		return String.valueOf(stringBuilder);
	}

	private static void initIntTable() {
		(ints = new int[51])[0] = (("   ".length() << (" ".length() << " ".length())) & (("   ".length()
                << (" ".length() << " ".length())) ^ (-" ".length())));
		ints[1] = 54;
		ints[2] = 29;
		ints[3] = 10;
		ints[4] = " ".length();
		ints[5] = (" ".length() << (" ".length() << (" ".length() << " ".length())));
		ints[6] = (" ".length() << " ".length());
		ints[7] = (0xA8 ^ 0xB9);
		ints[8] = "   ".length();
		ints[9] = ((0x6B ^ 0x62) << " ".length());
		ints[10] = (" ".length() << (" ".length() << " ".length()));
		ints[11] = 19;
		ints[12] = 5;
		ints[13] = 25;
		ints[14] = ("   ".length() << " ".length());
		ints[15] = 26;
		ints[16] = 7;
		ints[17] = 27;
		ints[18] = (" ".length() << "   ".length());
		ints[19] = ((0xE1 ^ 0xE6) << (" ".length() << " ".length()));
		ints[20] = 9;
		ints[21] = 34;
		ints[22] = 35;
		ints[23] = 11;
		ints[24] = 36;
		ints[25] = ("   ".length() << (" ".length() << " ".length()));
		ints[26] = 37;
		ints[27] = 13;
		ints[28] = 38;
		ints[29] = 14;
		ints[30] = 39;
		ints[31] = 15;
		ints[32] = ((0xF5 ^ 0xF0) << "   ".length());
		ints[33] = 41;
		ints[34] = 42;
		ints[35] = 43;
		ints[36] = 44;
		ints[37] = 20;
		ints[38] = 45;
		ints[39] = 21;
		ints[40] = 46;
		ints[41] = 22;
		ints[42] = 47;
		ints[43] = 23;
		ints[44] = ("   ".length() << (" ".length() << (" ".length() << " ".length())));
		ints[45] = ("   ".length() << "   ".length());
		ints[46] = 49;
		ints[47] = 50;
		ints[48] = 51;
		ints[49] = 52;
		ints[50] = 53;
	}

	/**
	 * Plain equality of two slot numbers, used by onClick for the button checks.
	 */
	private static boolean slotEquals(final int n, final int n2) {
		return n == n2;
	}
}
