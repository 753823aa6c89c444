/*
 * Builds an inventory menu that walks a staff member through warning a target player: pick a
 * server when more than one is configured, pick a reason, optionally attach evidence, then confirm
 * or cancel. The constructor places buttons according to which of server, reason and evidence are
 * already set, then opens the inventory. The choice state is final, so each sub-menu gets every
 * field and builds a fresh menu instead of changing this one. Clicks reach onClick(Player, int)
 * through the InventoryClickEvent handler. All display text and several keys come from the static
 * strings table, indexed through the constants table, so both static initializers must run first.
 */
package com.lorririx.punish.spigot.menus;

import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.Reason;
import com.lorririx.punish.common.objects.Server;
import com.lorririx.punish.common.objects.Warn;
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

public class WarnMenu extends Menu
{
    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    private final ServerManager serverManager;
    private final ReasonManager reasonManager;
    
    /**
     * Selection state carried between this menu, the server and reason sub-menus, and the
     * evidence-editing flow; server, reason and evidence may each be null until chosen.
     */
    private final OfflinePlayer offlinePlayer;
    private final UUID uuidRaw;
    private final String playerName;
    private final String evidence;
    private final Server server;
    private final Reason reason;
    
    public WarnMenu(final Player player, final MainSpigot main, final ConfigManagerSpigot configManager, final PunishManagerSpigot punishManager, final ServerManager serverManager, final ReasonManager reasonManager, final OfflinePlayer offlinePlayer, final UUID uuidRaw, final String playerName, final Server server, final Reason reason, final String evidence) {
        // Title is strings[0] and the size argument is constants[1], which is 5.
        super(player, WarnMenu.strings[WarnMenu.constants[0]], WarnMenu.constants[1]);
        this.main = main;
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.serverManager = serverManager;
        this.reasonManager = reasonManager;
        this.offlinePlayer = offlinePlayer;
        this.uuidRaw = uuidRaw;
        this.playerName = playerName;
        this.server = server;
        this.reason = reason;
        this.evidence = evidence;
        // Slot 13 (constants[2]) shows the target's head, named by the prefix strings[1] followed
        // by playerName.
        this.getInventory().setItem(WarnMenu.constants[2], ItemUtils.criarCabeca(String.valueOf(new StringBuilder().append(WarnMenu.strings[WarnMenu.constants[3]]).append(playerName)), playerName, WarnMenu.constants[0] != 0));
        // 1 unless exactly one server is configured
        int multipleServers = (serverManager.getServers().size() != WarnMenu.constants[3]) ? WarnMenu.constants[3] : WarnMenu.constants[0];
        // The server button at slot 28 (constants[4]) appears only when multipleServers is 1. Its
        // lore shows the chosen server's name, or a placeholder while server is still null.
        if (multipleServers != 0) {
            this.getInventory().setItem(WarnMenu.constants[4], ItemUtils.criarCabecaCustom(WarnMenu.strings[WarnMenu.constants[5]], WarnMenu.strings[WarnMenu.constants[6]], Arrays.asList(WarnMenu.strings[WarnMenu.constants[7]], WarnMenu.strings[WarnMenu.constants[1]] + ((server != null) ? server.getServerName() : WarnMenu.strings[WarnMenu.constants[8]]), WarnMenu.strings[WarnMenu.constants[9]], WarnMenu.strings[WarnMenu.constants[10]]), WarnMenu.constants[0] != 0));
        }
        // The reason button at slot 29 (constants[11]) appears once a server is chosen, or
        // straight away when exactly one server exists and no choice is needed.
        if (server != null || multipleServers == 0) {
            this.getInventory().setItem(WarnMenu.constants[11], ItemUtils.criarCabecaCustom(WarnMenu.strings[WarnMenu.constants[12]], WarnMenu.strings[WarnMenu.constants[13]], Arrays.asList(WarnMenu.strings[WarnMenu.constants[14]], WarnMenu.strings[WarnMenu.constants[15]] + ((reason != null) ? reason.getName() : WarnMenu.strings[WarnMenu.constants[2]]), WarnMenu.strings[WarnMenu.constants[16]], WarnMenu.strings[WarnMenu.constants[17]]), WarnMenu.constants[0] != 0));
        }
        // The evidence button at slot 30 (constants[18]) also needs a reason. Its lore marks
        // evidence as required only when the reason demands evidence and the viewer lacks the
        // permission named by strings[20]. Otherwise it is marked optional, and the current
        // evidence or a placeholder is shown.
        if ((server != null || multipleServers == 0) && reason != null) {
            this.getInventory().setItem(WarnMenu.constants[18], ItemUtils.criarCabecaCustom(WarnMenu.strings[WarnMenu.constants[19]], WarnMenu.strings[WarnMenu.constants[20]], Arrays.asList(WarnMenu.strings[WarnMenu.constants[21]], WarnMenu.strings[WarnMenu.constants[22]] + (reason.isNeedEvidences() && !player.hasPermission(WarnMenu.strings[WarnMenu.constants[23]]) ? WarnMenu.strings[WarnMenu.constants[25]] : WarnMenu.strings[WarnMenu.constants[24]]), WarnMenu.strings[WarnMenu.constants[26]] + ((evidence != null) ? evidence : WarnMenu.strings[WarnMenu.constants[27]]), WarnMenu.strings[WarnMenu.constants[28]], WarnMenu.strings[WarnMenu.constants[29]]), WarnMenu.constants[0] != 0));
        }
        // Confirm (slot 33) and cancel (slot 34) are always placed, whatever is selected.
        this.getInventory().setItem(WarnMenu.constants[30], ItemUtils.criarCabecaCustom(WarnMenu.strings[WarnMenu.constants[31]], WarnMenu.strings[WarnMenu.constants[4]], WarnMenu.constants[0] != 0));
        this.getInventory().setItem(WarnMenu.constants[32], ItemUtils.criarCabecaCustom(WarnMenu.strings[WarnMenu.constants[11]], WarnMenu.strings[WarnMenu.constants[18]], WarnMenu.constants[0] != 0));
        // The menu is visible only after every slot is filled, so no button appears late.
        player.openInventory(this.getInventory());
    }
    
    @Override
    public void onClick(final Player player, final ItemStack item) {
    }
    
    /**
     * Dispatches on the clicked slot number. Slots with no button fall through every branch and do
     * nothing.
     */
    public void onClick(final Player player, final int slot) {
        if (slot == WarnMenu.constants[32]) {
            // Closing fires InventoryCloseEvent, so onClose unregisters this menu before the
            // message is sent.
            player.closeInventory();
            player.sendMessage(this.configManager.getMessage(WarnMenu.strings[WarnMenu.constants[33]]));
            return;
        }
        if (slot == WarnMenu.constants[4]) {
            // Every current field is passed on so the sub-menu can return to a new WarnMenu with
            // the same target, reason and evidence plus the newly chosen server.
            new WarnServerSelectMenu(player, this.main, this.configManager, this.punishManager, this.serverManager, this.reasonManager, this.offlinePlayer, this.uuidRaw, this.playerName, this.server, this.reason, this.evidence);
            return;
        }
        if (slot == WarnMenu.constants[11]) {
            new WarnReasonSelectMenu(player, this.main, this.configManager, this.punishManager, this.serverManager, this.reasonManager, this.offlinePlayer, this.uuidRaw, this.playerName, this.server, this.reason, this.evidence);
            return;
        }
        if (slot == WarnMenu.constants[18]) {
            player.closeInventory();
            // A player already in the editingEvidence map is mid-edit; a second entry would
            // replace that pending state, so the click is refused with a message.
            if (this.punishManager.getEditingEvidence().containsKey(player)) {
                player.sendMessage(this.configManager.getMessage(WarnMenu.strings[WarnMenu.constants[34]]));
                return;
            }
            for (final String string : this.configManager.getMessageList(WarnMenu.strings[WarnMenu.constants[30]])) {
                player.sendMessage(string);
            }
            // Stores the selection without the evidence, keyed by player; the evidence typed next
            // is expected to be supplied separately alongside this list.
            this.punishManager.getEditingEvidence().put(player, Arrays.asList(this.offlinePlayer, this.uuidRaw, this.playerName, this.server, this.reason));
            return;
        }
        else if (slot == WarnMenu.constants[30]) {
            player.closeInventory();
            // Recomputed here because the server count may have changed since the constructor ran.
            final int multipleServers = (this.serverManager.getServers().size() != WarnMenu.constants[3]) ? WarnMenu.constants[3] : WarnMenu.constants[0];
            // Confirmation needs a usable server (or a single configured one), a reason, and
            // either evidence, a reason that does not need evidence, or the bypass permission
            // named by strings[34]. Example: one server, a reason needing evidence, no evidence
            // and no permission fails, so the else branch sends a message.
            if ((this.server != null || multipleServers == 0) && this.reason != null && (this.evidence != null || !this.reason.isNeedEvidences() || player.hasPermission(WarnMenu.strings[WarnMenu.constants[32]]))) {
                String ip;
                // An online target's socket address is turned to text and rewritten by two
                // replaceAll passes. An offline target gets the fixed string strings[40] instead.
                if (this.offlinePlayer.isOnline()) {
                    ip = this.offlinePlayer.getPlayer().getAddress().getAddress().toString().replaceAll(WarnMenu.strings[WarnMenu.constants[36]], WarnMenu.strings[WarnMenu.constants[37]]).replaceAll(WarnMenu.strings[WarnMenu.constants[38]], WarnMenu.strings[WarnMenu.constants[39]]);
                }
                else {
                    ip = WarnMenu.strings[WarnMenu.constants[40]];
                }
                final String uuid = this.uuidRaw.toString();
                // The guard above ensures server is non-null whenever multipleServers is 1, so
                // these getters cannot see a null server. With a single server, fixed table
                // strings are used for the key and name.
                final String serverKey = (multipleServers != 0) ? this.server.getServerKey() : WarnMenu.strings[WarnMenu.constants[41]];
                final String serverName = (multipleServers != 0) ? this.server.getServerName() : WarnMenu.strings[WarnMenu.constants[42]];
                final String evidence = (this.evidence != null) ? this.evidence : WarnMenu.strings[WarnMenu.constants[43]];
                final long currentTime = System.currentTimeMillis();
                // In BungeeCord mode the warning is passed as plain fields and no Warn object is
                // built here.
                if (this.configManager.isBungeeCord()) {
                    this.punishManager.addWarn(uuid, this.playerName, ip, serverKey, serverName, this.reason.getName(), player.getName(), evidence, this.reason.getType(), this.reason.getDurationInSeconds());
                }
                else {
                    // Reuses the cached PunishPlayer for this UUID, or makes one with two empty
                    // lists when the target has none yet.
                    PunishPlayer punishPlayer = this.punishManager.getPunishes().getOrDefault(uuid, null);
                    if (punishPlayer == null) {
                        punishPlayer = new PunishPlayer(uuid, this.playerName, ip, new ArrayList<>(), new ArrayList<>());
                    }
                    // The new warn id is the prefix strings[44] followed by lastWarnId + 1. For
                    // example, a lastWarnId of 41 gives that prefix plus 42. currentTime fills
                    // both timestamp arguments, and the trailing arguments are 1 and true.
                    this.punishManager.addWarn(punishPlayer, new Warn(String.valueOf(new StringBuilder().append(WarnMenu.strings[WarnMenu.constants[44]]).append(this.punishManager.getLastWarnId() + WarnMenu.constants[3])), uuid, this.playerName, serverKey, serverName, this.reason.getName(), this.reason.getDurationInSeconds(), player.getName(), evidence, this.reason.getType(), currentTime, currentTime, WarnMenu.constants[3], WarnMenu.constants[3] != 0));
                }
                // The confirmation is sent whichever branch recorded the warning.
                player.sendMessage(String.valueOf(new StringBuilder().append(WarnMenu.strings[WarnMenu.constants[45]]).append(this.playerName).append(WarnMenu.strings[WarnMenu.constants[46]])));
            }
            else {
                player.sendMessage(this.configManager.getMessage(WarnMenu.strings[WarnMenu.constants[35]]));
            }
        }
    }
    
    @EventHandler
    private void onClick(final InventoryClickEvent event) {
        // Only events on this menu's inventory are handled. They are always cancelled
        // (constants[3] is 1, so the flag is true), which stops items being taken or placed.
        if (this.getInventory().equals(event.getInventory())) {
            event.setCancelled(WarnMenu.constants[3] != 0);
            // Dispatches only for a real, non-air item clicked by the player who owns the menu
            // inside the menu's own inventory. Clicks in the player's own inventory are cancelled
            // above but not dispatched.
            if (event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR && event.getWhoClicked() instanceof Player && this.getPlayer() == event.getWhoClicked() && this.getInventory().equals(event.getClickedInventory())) {
                this.onClick((Player)event.getWhoClicked(), event.getSlot());
            }
        }
    }
    
    @EventHandler
    private void onClose(final InventoryCloseEvent event) {
        if (this.getInventory().equals(event.getInventory()) && event.getPlayer() == this.getPlayer()) {
            // unregisterAll(this) removes every handler of this object, so a closed menu stops
            // reacting to later inventory events.
            HandlerList.unregisterAll(this);
        }
    }
    
    @EventHandler
    private void onQuit(final PlayerQuitEvent event) {
        // Covers players who disconnect without a close event, so the handlers do not stay
        // registered.
        if (event.getPlayer() == this.getPlayer()) {
            HandlerList.unregisterAll(this);
        }
    }
    
    /**
     * Lookup tables filled once by the static initializer; strings is read only through indices
     * taken from constants.
     */
    private static String[] strings;
    private static int[] constants;
    
    // constants must exist before the strings, which are indexed through them
    static {
        initConstants();
        initStrings();
    }
    
    /**
     * The array length comes from constants[47], which is 47. Each slot, addressed through
     * constants, is filled by one of the three decoders; a decoder failure leaves null in that
     * slot.
     */
    private static void initStrings() {
        (WarnMenu.strings = new String[WarnMenu.constants[47]])[WarnMenu.constants[0]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[3]] = decryptAes("", "");
        WarnMenu.strings[WarnMenu.constants[5]] = decryptXor("", "");
        WarnMenu.strings[WarnMenu.constants[6]] = decryptXor("", "");
        WarnMenu.strings[WarnMenu.constants[7]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[1]] = decryptAes("", "");
        WarnMenu.strings[WarnMenu.constants[8]] = decryptXor("", "");
        WarnMenu.strings[WarnMenu.constants[9]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[10]] = decryptXor("", "");
        WarnMenu.strings[WarnMenu.constants[12]] = decryptAes("", "");
        WarnMenu.strings[WarnMenu.constants[13]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[14]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[15]] = decryptXor("", "");
        WarnMenu.strings[WarnMenu.constants[2]] = decryptAes("", "");
        WarnMenu.strings[WarnMenu.constants[16]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[17]] = decryptXor("", "");
        WarnMenu.strings[WarnMenu.constants[19]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[20]] = decryptAes("", "");
        WarnMenu.strings[WarnMenu.constants[21]] = decryptAes("", "");
        WarnMenu.strings[WarnMenu.constants[22]] = decryptXor("", "");
        WarnMenu.strings[WarnMenu.constants[23]] = decryptXor("", "");
        WarnMenu.strings[WarnMenu.constants[24]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[25]] = decryptAes("", "");
        WarnMenu.strings[WarnMenu.constants[26]] = decryptXor("", "");
        WarnMenu.strings[WarnMenu.constants[27]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[28]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[29]] = decryptAes("", "");
        WarnMenu.strings[WarnMenu.constants[31]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[4]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[11]] = decryptXor("", "");
        WarnMenu.strings[WarnMenu.constants[18]] = decryptAes("", "");
        WarnMenu.strings[WarnMenu.constants[33]] = decryptAes("", "");
        WarnMenu.strings[WarnMenu.constants[34]] = decryptAes("", "");
        WarnMenu.strings[WarnMenu.constants[30]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[32]] = decryptXor("", "");
        WarnMenu.strings[WarnMenu.constants[35]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[36]] = decryptXor("", "");
        WarnMenu.strings[WarnMenu.constants[37]] = decryptAes("", "");
        WarnMenu.strings[WarnMenu.constants[38]] = decryptXor("", "");
        WarnMenu.strings[WarnMenu.constants[39]] = decryptAes("", "");
        WarnMenu.strings[WarnMenu.constants[40]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[41]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[42]] = decryptXor("", "");
        WarnMenu.strings[WarnMenu.constants[43]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[44]] = decryptDes("", "");
        WarnMenu.strings[WarnMenu.constants[45]] = decryptAes("", "");
        WarnMenu.strings[WarnMenu.constants[46]] = decryptDes("", "");
    }
    
    /**
     * Hashes the key text with MessageDigest and uses the digest bytes as the key. Mode
     * constants[5] is 2, the value of Cipher.DECRYPT_MODE. The input is Base64 text decoded to
     * bytes before doFinal, and the result is read as UTF-8. Any exception is printed and null is
     * returned.
     */
    private static String decryptAes(final String cipherText, final String key) {
        try {
            final SecretKeySpec aesKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher aesCipher = Cipher.getInstance("");
            aesCipher.init(WarnMenu.constants[5], aesKey);
            final byte[] original = aesCipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8)));
            return new String(original, StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    
    private static String decryptDes(final String cipherText, final String key) {
        try {
            // The digest is cut to constants[10], which is 8 bytes, the key length DES expects.
            final SecretKeySpec desKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), WarnMenu.constants[10]), "DES");
            final Cipher desCipher = Cipher.getInstance("DES");
            desCipher.init(WarnMenu.constants[5], desKey);
            final byte[] original = desCipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8)));
            return new String(original, StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    
    /**
     * Unlike the cipher decoders, this one has no catch, so invalid Base64 throws to the caller.
     */
    private static String decryptXor(String msg, final String secretKey) {
        msg = new String(Base64.getDecoder().decode(msg.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder stringBuilder = new StringBuilder();
        final char[] keys = secretKey.toCharArray();
        int hits = WarnMenu.constants[0];
        for (final char msgChar : msg.toCharArray()) {
            // The key repeats through the modulo. For example, a 5-character message and a
            // 3-character key use key positions 0, 1, 2, 0, 1.
            final char result = (char)((int)msgChar ^ (int)keys[hits++ % keys.length]);
            stringBuilder.append(result);
        }
        return String.valueOf(stringBuilder);
    }
    
    /**
     * Holds 48 ints used as slot numbers, sizes, flags, cipher mode and string-table indices. For
     * example, constants[30] is 33, the confirm slot. Indices 35 to 47 hold their own index; the
     * lower ones are permuted.
     */
    private static void initConstants() {
        (WarnMenu.constants = new int[48])[0] = 0;
        WarnMenu.constants[1] = 5;
        WarnMenu.constants[2] = 13;
        WarnMenu.constants[3] = 1;
        WarnMenu.constants[4] = 28;
        WarnMenu.constants[5] = 2;
        WarnMenu.constants[6] = 3;
        WarnMenu.constants[7] = 4;
        WarnMenu.constants[8] = 6;
        WarnMenu.constants[9] = 7;
        WarnMenu.constants[10] = 8;
        WarnMenu.constants[11] = 29;
        WarnMenu.constants[12] = 9;
        WarnMenu.constants[13] = 10;
        WarnMenu.constants[14] = 11;
        WarnMenu.constants[15] = 12;
        WarnMenu.constants[16] = 14;
        WarnMenu.constants[17] = 15;
        WarnMenu.constants[18] = 30;
        WarnMenu.constants[19] = 16;
        WarnMenu.constants[20] = 17;
        WarnMenu.constants[21] = 18;
        WarnMenu.constants[22] = 19;
        WarnMenu.constants[23] = 20;
        WarnMenu.constants[24] = 21;
        WarnMenu.constants[25] = 22;
        WarnMenu.constants[26] = 23;
        WarnMenu.constants[27] = 24;
        WarnMenu.constants[28] = 25;
        WarnMenu.constants[29] = 26;
        WarnMenu.constants[30] = 33;
        WarnMenu.constants[31] = 27;
        WarnMenu.constants[32] = 34;
        WarnMenu.constants[33] = 31;
        WarnMenu.constants[34] = 32;
        WarnMenu.constants[35] = 35;
        WarnMenu.constants[36] = 36;
        WarnMenu.constants[37] = 37;
        WarnMenu.constants[38] = 38;
        WarnMenu.constants[39] = 39;
        WarnMenu.constants[40] = 40;
        WarnMenu.constants[41] = 41;
        WarnMenu.constants[42] = 42;
        WarnMenu.constants[43] = 43;
        WarnMenu.constants[44] = 44;
        WarnMenu.constants[45] = 45;
        WarnMenu.constants[46] = 46;
        WarnMenu.constants[47] = 47;
    }
}
