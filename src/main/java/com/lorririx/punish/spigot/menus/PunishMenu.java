/*
 * Builds the menu in which a player assembles a punishment for a target player step by step, then
 * records it. The constructor places the target's head and the server, type, reason and evidence
 * heads, each only once the earlier choices allow it, then opens the inventory. Bukkit click
 * events are filtered and routed into the slot-based onClick, which opens selection menus, starts
 * evidence input through chat, or validates and stores the punishment. Selections sit in final
 * fields and are passed whole to each sub-menu. All text and slot values come from two static
 * tables, filled in a static block before any instance exists.
 */
package com.lorririx.punish.spigot.menus;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Reason;
import com.lorririx.punish.common.objects.Server;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.managers.ReasonManager;
import com.lorririx.punish.spigot.managers.ServerManager;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;
import com.lorririx.punish.spigot.utils.ItemUtils;
import com.lorririx.punish.spigot.utils.Menu;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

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
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PunishMenu extends Menu {
   private final MainSpigot main;
   private final ConfigManagerSpigot configManager;
   private final PunishManagerSpigot punishManager;
   private final ServerManager serverManager;
   private final ReasonManager reasonManager;
   /**
    * Target player; at confirm time it is checked for being online so that its current address can
    * be read.
    */
   private final OfflinePlayer offlinePlayer;
   /**
    * Target identity; its string form is the key into the punishment manager's map and goes into
    * the stored punishment.
    */
   private final UUID uuidRaw;
   private final String playerName;
   private final String evidence;
   /**
    * The three selections below are null until chosen. Their null or non-null state decides which
    * heads the constructor shows.
    */
   private final Server server;
   private final PunishType type;
   private final Reason reason;
   // decoded text constants, indexed through the numbers table
   private static String[] strings;
   // lookup table of slots, sizes and indexes
   private static int[] numbers;

   /**
    * Lays out the menu from the current selections and opens it for the player; it needs the
    * static tables to be loaded, which the static block guarantees.
    */
   public PunishMenu(Player player, MainSpigot main, ConfigManagerSpigot configManager, PunishManagerSpigot punishManager, ServerManager serverManager, ReasonManager reasonManager, OfflinePlayer offlinePlayer, UUID uuidRaw, String playerName, Server server, PunishType type, Reason reason, String evidence) {
      // Passes strings[0] and numbers[1] (5) to the Menu superclass.
      super(player, strings[numbers[0]], numbers[1]);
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
      // Slot 13 always shows the target's head, named by a prefix plus playerName; the trailing
      // flag is numbers[0] != 0, i.e. false.
      this.getInventory().setItem(numbers[2], ItemUtils.criarCabeca(strings[numbers[3]] + playerName, playerName, numbers[0] != 0));
      // a server has to be chosen unless there is exactly one
      int multipleServers = serverManager.getServers().size() != numbers[3] ? numbers[3] : numbers[0];
      // Trace: three servers gives size 3 != 1, so multipleServers is 1 and the server head goes
      // in slot 28; exactly one server gives 0 and this block is skipped; zero servers also gives
      // 1.
      if (multipleServers != 0) {
         Inventory inventory = this.getInventory();
         int slot = numbers[4];
         String headName = strings[numbers[5]];
         String headTexture = strings[numbers[6]];
         // numbers[7] is 4, so the lore has four lines, filled at indexes 0, 1, 2 and 3.
         String[] lore = new String[numbers[7]];
         lore[numbers[0]] = strings[numbers[7]];
         int loreIndex = numbers[3];
         StringBuilder builder = new StringBuilder().append(strings[numbers[1]]);
         String serverName;
         if (server != null) {
            serverName = server.getServerName();
         } else {
            // Fallback lore text shown while no server has been chosen.
            serverName = strings[numbers[8]];
         }

         lore[loreIndex] = builder.append(serverName).toString();
         lore[numbers[5]] = strings[numbers[9]];
         lore[numbers[6]] = strings[numbers[10]];
         inventory.setItem(slot, ItemUtils.criarCabecaCustom(headName, headTexture, Arrays.asList(lore), numbers[0] != 0));
      }

      // The type head in slot 29 appears once the server question is settled, either by a choice
      // or by there being exactly one server.
      if (server != null || multipleServers == 0) {
         Inventory inventory = this.getInventory();
         int slot = numbers[11];
         String headName = strings[numbers[12]];
         String headTexture = strings[numbers[13]];
         String[] lore = new String[numbers[7]];
         lore[numbers[0]] = strings[numbers[14]];
         int loreIndex = numbers[3];
         StringBuilder builder = new StringBuilder().append(strings[numbers[15]]);
         // With no type chosen, the lore shows strings[13] in place of a type name.
         String typeName = type != null ? type.getName() : strings[numbers[2]];
         lore[loreIndex] = builder.append(typeName).toString();
         lore[numbers[5]] = strings[numbers[16]];
         lore[numbers[6]] = strings[numbers[17]];
         inventory.setItem(slot, ItemUtils.criarCabecaCustom(headName, headTexture, Arrays.asList(lore), numbers[0] != 0));
      }

      // The reason head in slot 30 additionally needs a type, since the reason list is entered
      // only after the type.
      if ((server != null || multipleServers == 0) && type != null) {
         Inventory inventory = this.getInventory();
         int slot = numbers[18];
         String headName = strings[numbers[19]];
         String headTexture = strings[numbers[20]];
         String[] lore = new String[numbers[7]];
         lore[numbers[0]] = strings[numbers[21]];
         int loreIndex = numbers[3];
         StringBuilder builder = new StringBuilder().append(strings[numbers[22]]);
         String reasonName;
         if (reason != null) {
            reasonName = reason.getName();
         } else {
            reasonName = strings[numbers[23]];
         }

         lore[loreIndex] = builder.append(reasonName).toString();
         lore[numbers[5]] = strings[numbers[24]];
         lore[numbers[6]] = strings[numbers[25]];
         inventory.setItem(slot, ItemUtils.criarCabecaCustom(headName, headTexture, Arrays.asList(lore), numbers[0] != 0));
      }

      // The evidence head in slot 31 needs every earlier choice; its lore has five lines because
      // numbers[1] is 5.
      if ((server != null || multipleServers == 0) && type != null && reason != null) {
         Inventory inventory = this.getInventory();
         int slot = numbers[26];
         String headName = strings[numbers[27]];
         String headTexture = strings[numbers[28]];
         String[] lore = new String[numbers[1]];
         lore[numbers[0]] = strings[numbers[29]];
         // The second lore line picks one of two texts: the first when the reason needs evidence
         // and the player lacks the permission strings[27], otherwise the second.
         lore[numbers[3]] = strings[numbers[30]] + (reason.isNeedEvidences() && !player.hasPermission(strings[numbers[31]]) ? strings[numbers[11]] : strings[numbers[4]]);
         lore[numbers[5]] = strings[numbers[18]] + (evidence != null ? evidence : strings[numbers[26]]);
         lore[numbers[6]] = strings[numbers[32]];
         lore[numbers[7]] = strings[numbers[33]];
         inventory.setItem(slot, ItemUtils.criarCabecaCustom(headName, headTexture, Arrays.asList(lore), numbers[0] != 0));
      }

      // Slots 33 and 34 get their heads whatever has been chosen; slot 33 triggers the confirm
      // branch in onClick.
      this.getInventory().setItem(numbers[33], ItemUtils.criarCabecaCustom(strings[numbers[34]], strings[numbers[35]], numbers[0] != 0));
      this.getInventory().setItem(numbers[34], ItemUtils.criarCabecaCustom(strings[numbers[36]], strings[numbers[37]], numbers[0] != 0));
      // Opening the inventory here means creating an instance is enough to show the menu; the
      // click branches rely on that.
      player.openInventory(this.getInventory());
   }

   /**
    * Dispatches by slot number. Slots 28 to 31 only arrive here when an item is present there,
    * because the event handler ignores empty slots, so hidden steps cannot be clicked.
    */
   public void onClick(Player player, int slot) {
      // Slot 34 just closes the menu and sends a configured message.
      if (slot == numbers[34]) {
         player.closeInventory();
         player.sendMessage(this.configManager.getMessage(strings[numbers[38]]));
      } else if (slot == numbers[4]) {
         // Every current selection is passed along, so a sub-menu receives the full state of this
         // menu.
         new PunishServerSelectMenu(player, this.main, this.configManager, this.punishManager, this.serverManager, this.reasonManager, this.offlinePlayer, this.uuidRaw, this.playerName, this.server, this.type, this.reason, this.evidence);
      } else if (slot == numbers[11]) {
         new PunishTypeSelectMenu(player, this.main, this.configManager, this.punishManager, this.serverManager, this.reasonManager, this.offlinePlayer, this.uuidRaw, this.playerName, this.server, this.type, this.reason, this.evidence);
      } else if (slot == numbers[18]) {
         new PunishReasonSelectMenu(player, this.main, this.configManager, this.punishManager, this.serverManager, this.reasonManager, this.offlinePlayer, this.uuidRaw, this.playerName, this.server, this.type, this.reason, this.evidence);
      } else if (slot == numbers[26]) {
         // Closing first gives the player the chat for typing, which the evidence entry below
         // waits for.
         player.closeInventory();
         // The editing map is keyed by player, so a player already awaiting evidence input gets a
         // message instead of a second entry.
         if (this.punishManager.getEditingEvidence().containsKey(player)) {
            player.sendMessage(this.configManager.getMessage(strings[numbers[39]]));
         } else {
            Iterator iterator = this.configManager.getMessageList(strings[numbers[40]]).iterator();

            while(iterator.hasNext()) {
               String message = (String)iterator.next();
               player.sendMessage(message);
            }

            // the chat input for the evidence continues with this menu's state
            this.punishManager.getEditingEvidence().put(player, Arrays.asList(this.offlinePlayer, this.uuidRaw, this.playerName, this.server, this.type, this.reason));
         }
      } else if (slot == numbers[33]) {
         player.closeInventory();
         // Recomputed at click time rather than stored, so a change in the server count since the
         // menu opened is taken into account.
         int multipleServers = this.serverManager.getServers().size() != numbers[3] ? numbers[3] : numbers[0];
         // Rejects the confirm when any required choice is missing: a server when more than one
         // exists, the type, the reason, or evidence when the reason needs it and the player lacks
         // the permission strings[41].
         if (this.server == null && multipleServers != 0 || this.type == null || this.reason == null || this.evidence == null && this.reason.isNeedEvidences() && !player.hasPermission(strings[numbers[41]])) {
            player.sendMessage(this.configManager.getMessage(strings[numbers[42]]));
            return;
         }

         // An online target's socket address is turned into text with two regex replacements; an
         // offline target gets the constant strings[47].
         String address = this.offlinePlayer.isOnline() ? this.offlinePlayer.getPlayer().getAddress().getAddress().toString().replaceAll(strings[numbers[43]], strings[numbers[44]]).replaceAll(strings[numbers[45]], strings[numbers[46]]) : strings[numbers[47]];
         String uuid = this.uuidRaw.toString();
         // With exactly one server, constant key and name strings are used rather than a Server
         // object, since this.server may be null then.
         String serverKey = multipleServers != 0 ? this.server.getServerKey() : strings[numbers[48]];
         String serverName = multipleServers != 0 ? this.server.getServerName() : strings[numbers[49]];
         // Missing evidence is replaced by a constant so that a non-null value is always stored.
         String evidence = this.evidence != null ? this.evidence : strings[numbers[50]];
         long now = System.currentTimeMillis();
         // A null result means the target has no punishment record yet; the non-BungeeCord branch
         // below then creates one.
         PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(uuid, null);
         // an active ban or mute of the same kind on the same server blocks a new one
         if (punishPlayer != null && punishPlayer.getPunishes().stream().anyMatch((punish) -> (Utils.isBan(this.type) && Utils.isBan(punish.getType()) || Utils.isMute(this.type) && Utils.isMute(punish.getType())) && punish.getServerKey().equals(serverKey) && punish.isActive() && (punish.getExpire() <= 0L || punish.getExpire() > now))) {
            player.sendMessage(this.configManager.getMessage(strings[numbers[51]]));
            return;
         }

         // these types never expire; the others last for the reason's duration
         boolean permanent = this.type.equals(PunishType.BAN) || this.type.equals(PunishType.BAN_IP) || this.type.equals(PunishType.MUTE);
         if (this.configManager.isBungeeCord()) {
            // Worked example: a non-permanent type with a reason duration of 3600 seconds gets
            // expire = now + 3,600,000 ms; the three permanent types get 0, which the duplicate
            // check above treats as never expiring.
            this.punishManager.addPunish(uuid, this.playerName, address, serverKey, serverName, this.reason.getName(), player.getName(), evidence, this.type, permanent ? 0L : now + TimeUnit.SECONDS.toMillis(this.reason.getDurationInSeconds()));
         } else {
            if (punishPlayer == null) {
               // The new record starts with two empty lists and is only stored through the
               // addPunish call below.
               punishPlayer = new PunishPlayer(uuid, this.playerName, address, new ArrayList<>(), new ArrayList<>());
            }

            // The id is a prefix plus lastPunishId + 1, added before concatenation because of the
            // parentheses: a last id of 41 yields prefix + "42". The start time is now, and the
            // final argument is true.
            this.punishManager.addPunish(punishPlayer, new Punish(strings[numbers[52]] + (this.punishManager.getLastPunishId() + numbers[3]), uuid, this.playerName, serverKey, serverName, this.reason.getName(), player.getName(), evidence, this.type, now, permanent ? 0L : now + TimeUnit.SECONDS.toMillis(this.reason.getDurationInSeconds()), numbers[3] != 0));
         }

         // The confirmation text is built around the target's name; it is reached only when
         // neither guard above returned early.
         player.sendMessage(strings[numbers[53]] + this.playerName + strings[numbers[54]]);
      }

   }

   /**
    * Every click while this inventory is on top is cancelled (numbers[3] != 0 is true), clicks in
    * the player's own inventory included, so items cannot be moved in or out.
    */
   @EventHandler
   private void onClick(InventoryClickEvent event) {
      if (this.getInventory().equals(event.getInventory())) {
         event.setCancelled(numbers[3] != 0);
         // Dispatch needs a non-air item, a click by the menu's owner, and a click in this
         // inventory itself rather than the player's own.
         if (event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR && event.getWhoClicked() instanceof Player && this.getPlayer() == event.getWhoClicked() && this.getInventory().equals(event.getClickedInventory())) {
            this.onClick((Player)event.getWhoClicked(), event.getSlot());
         }
      }

   }

   @EventHandler
   private void onClose(InventoryCloseEvent event) {
      // Opening a sub-menu closes this one and fires this event, so the old instance detaches from
      // every event it listens to and stops reacting.
      if (this.getInventory().equals(event.getInventory()) && event.getPlayer() == this.getPlayer()) {
         HandlerList.unregisterAll(this);
      }

   }

   @EventHandler
   private void onQuit(PlayerQuitEvent event) {
      // Quitting without closing still detaches this instance, so it does not keep receiving
      // events for a player who is gone.
      if (event.getPlayer() == this.getPlayer()) {
         HandlerList.unregisterAll(this);
      }

   }

   /**
    * Left empty; clicks are handled by slot number in the other onClick.
    */
   @Override
   public void onClick(Player player, ItemStack item) {
   }

   /**
    * Fills 55 entries (numbers[55]), each placed at the index found in the numbers table and
    * produced by one of three decoders, so loadNumbers must run first.
    */
   private static void loadStrings() {
      strings = new String[numbers[55]];
      strings[numbers[0]] = decryptXor("", "");
      strings[numbers[3]] = decryptWithCipher("", "");
      strings[numbers[5]] = decryptDes("", "");
      strings[numbers[6]] = decryptXor("", "");
      strings[numbers[7]] = decryptWithCipher("", "");
      strings[numbers[1]] = decryptXor("", "");
      strings[numbers[8]] = decryptWithCipher("", "");
      strings[numbers[9]] = decryptDes("", "");
      strings[numbers[10]] = decryptXor("", "");
      strings[numbers[12]] = decryptXor("", "");
      strings[numbers[13]] = decryptXor("", "");
      strings[numbers[14]] = decryptXor("", "");
      strings[numbers[15]] = decryptDes("", "");
      strings[numbers[2]] = decryptDes("", "");
      strings[numbers[16]] = decryptWithCipher("", "");
      strings[numbers[17]] = decryptDes("", "");
      strings[numbers[19]] = decryptWithCipher("", "");
      strings[numbers[20]] = decryptXor("", "");
      strings[numbers[21]] = decryptXor("", "");
      strings[numbers[22]] = decryptWithCipher("", "");
      strings[numbers[23]] = decryptWithCipher("", "");
      strings[numbers[24]] = decryptDes("", "");
      strings[numbers[25]] = decryptWithCipher("", "");
      strings[numbers[27]] = decryptDes("", "");
      strings[numbers[28]] = decryptXor("", "");
      strings[numbers[29]] = decryptXor("", "");
      strings[numbers[30]] = decryptWithCipher("", "");
      strings[numbers[31]] = decryptXor("", "");
      strings[numbers[4]] = decryptWithCipher("", "");
      strings[numbers[11]] = decryptXor("", "");
      strings[numbers[18]] = decryptWithCipher("", "");
      strings[numbers[26]] = decryptWithCipher("", "");
      strings[numbers[32]] = decryptDes("", "");
      strings[numbers[33]] = decryptWithCipher("", "");
      strings[numbers[34]] = decryptXor("", "");
      strings[numbers[35]] = decryptXor("", "");
      strings[numbers[36]] = decryptWithCipher("", "");
      strings[numbers[37]] = decryptWithCipher("", "");
      strings[numbers[38]] = decryptXor("", "");
      strings[numbers[39]] = decryptXor("", "");
      strings[numbers[40]] = decryptDes("", "");
      strings[numbers[41]] = decryptWithCipher("", "");
      strings[numbers[42]] = decryptDes("", "");
      strings[numbers[43]] = decryptWithCipher("", "");
      strings[numbers[44]] = decryptXor("", "");
      strings[numbers[45]] = decryptXor("", "");
      strings[numbers[46]] = decryptXor("", "");
      strings[numbers[47]] = decryptWithCipher("", "");
      strings[numbers[48]] = decryptDes("", "");
      strings[numbers[49]] = decryptWithCipher("", "");
      strings[numbers[50]] = decryptDes("", "");
      strings[numbers[51]] = decryptXor("", "");
      strings[numbers[52]] = decryptWithCipher("", "");
      strings[numbers[53]] = decryptXor("", "");
      strings[numbers[54]] = decryptWithCipher("", "");
   }

   // decrypts Base64 data with a key derived from the digest of the given key
   private static String decryptWithCipher(String data, String key) {
      try {
         // The key bytes are the digest of the key's UTF-8 bytes, and mode numbers[5] is 2,
         // Cipher.DECRYPT_MODE.
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(numbers[5], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // On any failure the stack trace is printed and null is returned, so that table entry
         // stays null.
         e.printStackTrace();
         return null;
      }
   }

   // decrypts Base64 data with DES, using the first 8 bytes of the key's digest
   private static String decryptDes(String data, String key) {
      try {
         // numbers[10] is 8, the key length DES requires, so longer digests are truncated to fit.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), numbers[10]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(numbers[5], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   // decodes Base64 data and XORs it with the repeated key
   private static String decryptXor(String data, String key) {
      // The Base64 bytes are read as UTF-8 text first, so the XOR works on chars, not raw bytes.
      data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = 0;
      char[] dataChars = data.toCharArray();
      int length = dataChars.length;
      int i = 0;

      while(i < length) {
         char c = dataChars[i];
         // The key repeats by index modulo its length: with key "ab" and data chars c0, c1, c2 the
         // output is c0^'a', c1^'b', c2^'a'.
         builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
         ++i;
      }

      return String.valueOf(builder);
   }

   /**
    * Mostly maps an index to itself, but some entries differ, e.g. numbers[1] = 5 and numbers[2] =
    * 13, the head slot; code must read values through this table rather than assume the index.
    */
   private static void loadNumbers() {
      numbers = new int[56];
      numbers[0] = 0;
      numbers[1] = 5;
      numbers[2] = 13;
      numbers[3] = 1;
      numbers[4] = 28;
      numbers[5] = 2;
      numbers[6] = 3;
      numbers[7] = 4;
      numbers[8] = 6;
      numbers[9] = 7;
      numbers[10] = 8;
      numbers[11] = 29;
      numbers[12] = 9;
      numbers[13] = 10;
      numbers[14] = 11;
      numbers[15] = 12;
      numbers[16] = 14;
      numbers[17] = 15;
      numbers[18] = 30;
      numbers[19] = 16;
      numbers[20] = 17;
      numbers[21] = 18;
      numbers[22] = 19;
      numbers[23] = 20;
      numbers[24] = 21;
      numbers[25] = 22;
      numbers[26] = 31;
      numbers[27] = 23;
      numbers[28] = 24;
      numbers[29] = 25;
      numbers[30] = 26;
      numbers[31] = 27;
      numbers[32] = 32;
      numbers[33] = 33;
      numbers[34] = 34;
      numbers[35] = 35;
      numbers[36] = 36;
      numbers[37] = 37;
      numbers[38] = 38;
      numbers[39] = 39;
      numbers[40] = 40;
      numbers[41] = 41;
      numbers[42] = 42;
      numbers[43] = 43;
      numbers[44] = 44;
      numbers[45] = 45;
      numbers[46] = 46;
      numbers[47] = 47;
      numbers[48] = 48;
      numbers[49] = 49;
      numbers[50] = 50;
      numbers[51] = 51;
      numbers[52] = 52;
      numbers[53] = 53;
      numbers[54] = 54;
      numbers[55] = 55;
   }

   static {
      // Order matters: loadStrings reads the numbers table, and the constructor's super call reads
      // both tables, which this block fills before any instance is created.
      loadNumbers();
      loadStrings();
   }
}
