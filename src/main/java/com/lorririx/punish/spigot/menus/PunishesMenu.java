/*
 * Shows a player a 54-slot paged inventory in which each punishment is a head item whose lore
 * lists its id, type, server, date, expiry, author, reason and evidence. The constructor sorts the
 * given list in place with PunishComparator, builds one head per punishment, hands heads and
 * punishments over in matching order, and opens page 1. Bukkit click events pass through a filter
 * to onClick(Player, int), which either changes page or opens PunishDetailsMenu for the clicked
 * punishment. All visible text and permission names come from the static strings table, filled
 * once when the class loads. Closing the menu or quitting unregisters this listener.
 */
package com.lorririx.punish.spigot.menus;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.utils.PunishComparator;
import com.lorririx.punish.common.utils.Utils;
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

/**
 * Menu paginado com as punições.
 */
public class PunishesMenu extends MenuPagedWithoutSlots {

	private final MainSpigot main;
	private final ConfigManagerSpigot configManager;
	private final PunishManagerSpigot punishManager;
	
	/**
	 * This is the caller's list, sorted in place by the constructor and passed on unchanged to
	 * PunishDetailsMenu.
	 */
	private final List<Punish> punishes;

	/**
	 * Menu páginado.
	 * 
	 * @param jogador jogador
	 */
	public PunishesMenu(Player jogador, MainSpigot main, ConfigManagerSpigot configManager, PunishManagerSpigot punishManager, List<Punish> punishes) {
		super(jogador, strings[0], 54);
		this.main = main;
		this.configManager = configManager;
		this.punishManager = punishManager;
		this.punishes = punishes;
		
		// The listed slots include 18 and 26, which become the previous and next buttons just
		// below.
		addNoItems(null, new int[]{10, 16, 17, 18, 19, 25, 26, 27, 28, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53});
		
		List<ItemStack> items = new ArrayList<>();
		// Filled in step with items, so index i of both lists refers to the same punishment.
		List<Object> itemPunishes = new LinkedList<>();

		setSlotPrevious(18);
		setSlotNext(26);

		punishes.sort(new PunishComparator());

		SimpleDateFormat format = Utils.getDateFormatter();
		// Taken once, so every head's remaining time is measured from the same moment.
		long now = System.currentTimeMillis();
		
		for(Punish punish : punishes) {
			String name = punish.getName();
			String textureName = strings[1] + name;
			// An expiry of zero or less takes strings[8]; otherwise the line shows the expiry date
			// plus the time left, e.g. expire = now + 3600000 passes 3600000 ms to Utils.getTime.
			// The last line is strings[20] only when the viewer holds none of the three
			// permissions in strings[16] to strings[18].
			String[] lore = new String[]{
					strings[2],
					strings[3] + punish.getId(), 
					strings[4] + punish.getType().getName(), 
					strings[5] + punish.getServerName(), 
					strings[6] + format.format(punish.getDate()), 
					strings[7] + (punish.getExpire() <= 0 ? strings[8] : format.format(punish.getExpire()) + strings[9] + Utils.getTime(punish.getExpire() - now) + strings[10]), // Incluir tempo restante
					strings[11],
					strings[12] + punish.getAuthor(),
					strings[13] + punish.getReason(), 
					strings[14] + punish.getEvidence(),
					strings[15],
					(!jogador.hasPermission(strings[16]) && !jogador.hasPermission(strings[17]) && !jogador.hasPermission(strings[18]) ? strings[20] : strings[19]),
			};
			
			items.add(ItemUtils.criarCabeca(textureName, name, Arrays.asList(lore), false));
			itemPunishes.add(punish);
		}
		
		// Heads are placed from slot 10 to 34, and each head's slot is linked to its paired
		// punishment for the lookup in onClick.
		addItems(items, itemPunishes, false, 10, 34);

		openPage(jogador, 1);
	}

	@Override
	public void onClick(Player jogador, int posicao) {
		if (posicao == getSlotNext()) {
			openPage(jogador, currentPage + 1);
			return;
		}

		if (posicao == getSlotPrevious()) {
			openPage(jogador, currentPage - 1);
			return;
		}
		
		// Looks up the punishment stored for this slot on the current page; a null result means
		// the slot holds no punishment.
		Punish punishClicado = (Punish) itemsCache.get(currentPage).get(posicao);
		
		if (punishClicado == null) {
			return;
		}
		
		// Opening details requires at least one of three permissions; without any, the click does
		// nothing.
		if (!jogador.hasPermission(strings[21]) && !jogador.hasPermission(strings[22]) && !jogador.hasPermission(strings[23])) {
			return;
		}

		new PunishDetailsMenu(jogador, main, configManager, punishManager, null, punishes, null, null, null, punishClicado);
	}

	@EventHandler
	private void onClick(InventoryClickEvent event) {
		if (inventoryEquals(event.getInventory())) {
			// Cancelling first keeps the player from taking or moving menu items, even when the
			// checks below reject the click.
			event.setCancelled(true);
			if (event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR && event.getCurrentItem().hasItemMeta() && event.getCurrentItem().getItemMeta().hasDisplayName()) {
				// Only the menu's own player counts, and only for clicks inside the menu
				// inventory, so clicks in their own inventory below are ignored.
				if (event.getWhoClicked() instanceof Player && getPlayer() == event.getWhoClicked() && inventoryEquals(event.getClickedInventory())) {
					onClick((Player) event.getWhoClicked(), event.getSlot());
				}
			}
		}
	}

	@EventHandler
	private void onClose(InventoryCloseEvent event) {
		// Unregistering here stops a closed menu from receiving further events.
		if (inventoryEquals(event.getInventory()) && event.getPlayer() == getPlayer()) HandlerList.unregisterAll(this);
	}

	@EventHandler
	private void onQuit(PlayerQuitEvent event) {
		if (event.getPlayer() == getPlayer()) HandlerList.unregisterAll(this);
	}

	/**
	 * Entries 0 to 23 are read by fixed index throughout the class, and each is set once by the
	 * static block.
	 */
	private static String[] strings;
	
	static {
		decodeStrings();
	}
	
	private static String decodeDes(String encoded, String key) {
		try {
			// The key is the digest of the key text cut to its first 8 bytes, the key length DES
			// needs.
			SecretKeySpec chave = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");

			cipher.init(Cipher.DECRYPT_MODE, chave);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// On failure the entry becomes null, which string concatenation later shows as "null".
			e.printStackTrace();
			return null;
		}
	}

	private static String decodeCipher(String encoded, String key) {
		try {
			SecretKeySpec chave = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");

			cipher.init(Cipher.DECRYPT_MODE, chave);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String decodeXor(String encoded, String key) {
		// No exception is caught here, so bad Base64 input makes class loading fail.
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

		StringBuilder builder = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = 0;
		char[] chars = encoded.toCharArray();

		for (int i = 0; i < chars.length; i++, keyIndex++) {
			// The key repeats by index modulo its length; with a 3-character key, the character at
			// index 4 uses key character 1.
			builder.append((char)(chars[i] ^ keyChars[keyIndex % keyChars.length]));
		}

		return String.valueOf(builder);
	}

	private static void decodeStrings() {
		strings = new String[24];
		strings[0] = decodeDes("", "");
		strings[1] = decodeCipher("", "");
		strings[2] = decodeDes("", "");
		strings[3] = decodeDes("", "");
		strings[4] = decodeXor("", "");
		strings[5] = decodeDes("", "");
		strings[6] = decodeCipher("", "");
		strings[7] = decodeCipher("", "");
		strings[8] = decodeDes("", "");
		strings[9] = decodeCipher("", "");
		strings[10] = decodeDes("", "");
		strings[11] = decodeCipher("", "");
		strings[12] = decodeCipher("", "");
		strings[13] = decodeDes("", "");
		strings[14] = decodeCipher("", "");
		strings[15] = decodeDes("", "");
		strings[16] = decodeXor("", "");
		strings[17] = decodeCipher("", "");
		strings[18] = decodeCipher("", "");
		strings[19] = decodeDes("", "");
		strings[20] = decodeXor("", "");
		strings[21] = decodeDes("", "");
		strings[22] = decodeCipher("", "");
		strings[23] = decodeDes("", "");
	}
}
