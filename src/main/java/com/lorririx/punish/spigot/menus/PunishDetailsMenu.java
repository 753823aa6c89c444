/*
 * Builds a chest menu for one punishment and handles its clicks. The constructor places four
 * buttons: reason in slot 11, evidence in slot 13, remove in slot 15 and back in slot 31, then
 * opens the menu. The Bukkit click handler cancels clicks in this inventory and passes valid ones
 * to the slot-based onClick. That method opens the reason editor, starts an evidence edit through
 * the manager's editing-evidence map, removes the punishment, or goes back. A non-null punishes
 * list means the general list menu is the parent; otherwise the player's history menus are.
 */
package com.lorririx.punish.spigot.menus;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;
import com.lorririx.punish.spigot.utils.ItemUtils;
import com.lorririx.punish.spigot.utils.Menu;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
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

public class PunishDetailsMenu extends Menu {
    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    private final PunishManagerSpigot punishManager;
    /**
     * Only one of punishes or activePunishes is used for removal and navigation. Which one depends
     * on whether punishes is null, so callers coming from a history view pass null here.
     */
    private final List<Punish> punishes, activePunishes, inactivePunishes;
    private final List<Warn> warns;
    private final String playerName;
    private final Punish punish;

    /*

    Menu usado para punição específica
     */
    public PunishDetailsMenu(Player player, MainSpigot main, ConfigManagerSpigot configManager, PunishManagerSpigot punishManager, String playerName, List<Punish> punishes, List<Punish> activePunishes, List<Punish> inactivePunishes, List<Warn> warns, Punish punish){
        // The title is strings[0] followed by the punishment id, so each punishment gets a
        // distinct title.
        super(player, strings[0]+punish.getId(), 4);
        this.main = main;
        this.configManager = configManager;
        this.punishManager = punishManager;
        this.punishes = punishes;
        this.playerName = playerName;
        this.activePunishes = activePunishes;
        this.inactivePunishes = inactivePunishes;
        this.warns = warns;
        this.punish = punish;

        // Botao de reason
        getInventory().setItem(11, ItemUtils.criarCabecaCustom(strings[1], strings[2], Arrays.asList(strings[3], strings[4]+punish.getReason(), strings[5], (player.hasPermission(strings[6]) ? strings[7] : strings[8])), false));

        // Botao de evidence
        getInventory().setItem(13, ItemUtils.criarCabecaCustom(strings[9], strings[10], Arrays.asList(strings[11], strings[12]+punish.getEvidence(), strings[13], (player.hasPermission(strings[14]) ? strings[15] : strings[16])), false));

        // Botao de remove
        getInventory().setItem(15, ItemUtils.criarCabecaCustom(strings[17], strings[18], Collections.singletonList((player.hasPermission(strings[19]) ? strings[20] : strings[21])), false));

        // Botao de voltar
        getInventory().setItem(31, ItemUtils.criarItem(strings[22], Material.ARROW, (short) 0, false));

        // Opening happens last so that the player sees the inventory with all four buttons already
        // set.
        player.openInventory(getInventory());
    }

    /**
     * Left empty because routing goes by slot through the event handler below, not by item.
     */
    @Override
    public void onClick(Player player, ItemStack item) {

    }

    /**
     * Dispatches on the raw slot index. Slots without a button fall through every branch and do
     * nothing.
     */
    public void onClick(Player player, int slot) {
        if(slot == 31){
            // Goes back to the menu this one was opened from, reusing the same lists so no reload
            // is needed.
            if(punishes != null)
                new PunishesMenu(player, main, configManager, punishManager, punishes);
            else
                new  ActivePunishesHistoricMenu(player, main, configManager, punishManager, playerName, activePunishes, inactivePunishes, warns);
        } else if(slot == 11){
            // Editar reason
            if(player.hasPermission(strings[23]))
                new PunishReasonEditMenu(player, main, configManager, punishManager, playerName, punishes, activePunishes, inactivePunishes, warns, punish);
        } else if(slot == 13 && player.hasPermission(strings[24])){
            // Editar evidence
            player.closeInventory();

            // A player can have only one pending evidence edit at a time. The inventory is already
            // closed before this check, so a rejected player is left with no menu and only the
            // message.
            if(punishManager.getEditingEvidence().containsKey(player)){
                player.sendMessage(configManager.getMessage(strings[25]));
                return;
            }

            for(String message : configManager.getMessageList(strings[26]))
                player.sendMessage(message);

            // Stores the six values this menu was built with, in this order, as the context for
            // the pending evidence edit.
            punishManager.getEditingEvidence().put(player, Arrays.asList(playerName, punishes, activePunishes, inactivePunishes, warns, punish));
        } else if(slot == 15 && player.hasPermission(strings[27])){
            // Remover punição
            if(punishes != null)
                punishes.remove(punish);
            else
                activePunishes.remove(punish);

            // In BungeeCord mode the removal is sent by uuid and id with a false flag. Otherwise
            // the whole Punish object is passed together with the remover's name.
            if(configManager.isBungeeCord())
                punishManager.removePunish(punish.getUuid(), punish.getId(), player.getName(), false);
            else
                punishManager.removePunish(punish, player.getName());

            player.sendMessage(strings[28] + punish.getName() +strings[29]);

            // Chooses where to go after removal. If the general list is now empty, the menu just
            // closes. If the player has no active punishments left, the history falls back to
            // PunishesHistoricMenu instead of the active view.
            if(punishes != null){
                if(!punishes.isEmpty()) new PunishesMenu(player, main, configManager, punishManager, punishes);
                else player.closeInventory();
            } else {
                if(!activePunishes.isEmpty()) new ActivePunishesHistoricMenu(player, main, configManager, punishManager, playerName, activePunishes, inactivePunishes, warns);
                else new PunishesHistoricMenu(player, main, configManager, punishManager, playerName, activePunishes, inactivePunishes, warns);
            }
        }
    }

    @EventHandler
    private void onClick(InventoryClickEvent e){
        // Every click is cancelled while this inventory is the open top inventory, so items cannot
        // be taken. The action runs only when the owner clicks a non-empty slot of this inventory.
        if(getInventory().equals(e.getInventory())){
            e.setCancelled(true);

            if(e.getCurrentItem() != null && e.getCurrentItem().getType() != Material.AIR && e.getWhoClicked() instanceof Player && getPlayer() == e.getWhoClicked() && getInventory().equals(e.getClickedInventory()))
                onClick((Player) e.getWhoClicked(), e.getSlot());
        }
    }

    @EventHandler
    private void onClose(InventoryCloseEvent e) {
        // Unregistering on close or quit stops this menu from receiving events after it is gone.
        // The owner check ignores other viewers closing the same inventory.
        if(getInventory().equals(e.getInventory()) && e.getPlayer() == getPlayer())
            HandlerList.unregisterAll(this);
    }

    @EventHandler
    private void onQuit(PlayerQuitEvent e){
        if(e.getPlayer() == getPlayer())
            HandlerList.unregisterAll(this);
    }
    /**
     * Holds the menu's display texts and permission names, indexed from 0 to 29. It is filled once
     * in the static block before any instance is built.
     */
    private static String[] strings;

    static {
        initstrings();
    }

    private static void initstrings(){
        // Each entry comes from one of three decoders, each with its own encoded text and key. A
        // decoder that throws leaves null in that slot.
        strings = new String[30];strings[0]=decryptDes("","");strings[1]=decryptDes("","");strings[2]=decodeXor("","");strings[3]=decryptDes("","");
        strings[4]=decryptAes("","");strings[5]=decryptAes("","");strings[6]=decryptDes("","");strings[7]=decryptAes("","");
        strings[8]=decryptDes("","");strings[9]=decodeXor("","");strings[10]=decryptAes("","");strings[11]=decryptDes("","");
        strings[12]=decryptAes("","");strings[13]=decryptAes("","");strings[14]=decodeXor("","");strings[15]=decodeXor("","");
        strings[16]=decodeXor("","");strings[17]=decryptAes("","");strings[18]=decryptAes("","");strings[19]=decryptDes("","");
        strings[20]=decryptDes("","");strings[21]=decryptDes("","");strings[22]=decryptDes("","");strings[23]=decryptAes("","");
        strings[24]=decodeXor("","");strings[25]=decryptDes("","");strings[26]=decryptDes("","");strings[27]=decryptDes("","");
        strings[28]=decryptAes("","");strings[29]=decryptDes("","");
    }

    // Base64 text XOR'd with the repeating key characters
    private static String decodeXor(String encoded, String key){
        // The Base64 text is decoded to UTF-8 first. Then each char is XOR'd with the key char at
        // the same position, wrapping around the key. For example, with a 3-char key, the char at
        // index 4 uses keyChars[1].
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for(char c : encoded.toCharArray()){
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    private static String decryptAes(String encoded, String key){
        try {
            // The AES key is the digest of the key string. Any exception is printed and null is
            // returned.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, String key){
        try {
            // DES takes an 8-byte key, so the digest is cut to its first 8 bytes with
            // Arrays.copyOf.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
};
