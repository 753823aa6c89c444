/*
 * Base class for inventory menus. Each constructor creates an inventory with no holder and a
 * color-translated title, then registers the new menu as an event listener with the main plugin.
 * The player constructor ties the menu to one player. The key constructor also stores the menu in
 * a static map shared by all menus, which getMenus exposes. Subclasses supply onClick.
 */
package com.lorririx.punish.spigot.utils;

import com.lorririx.punish.spigot.MainSpigot;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public abstract class Menu implements Listener {

  /**
   * Shared by every menu. Putting an existing key replaces the earlier menu, and this class never
   * removes entries.
   */
  private static final Map<String, Menu> menus = new HashMap<>();

  private final Inventory inventory;

  /**
   * Stays null unless the player constructor was used.
   */
  private Player player;
  
  /**
   * The requested size is multiplied by indexes[0] and capped at indexes[1]. The character
   * indexes[2] marks color codes in the title.
   */
  public Menu(String title, int size) {
	//Esse menu pode ser usado por qualquer jogador.
    this.inventory = Bukkit.createInventory(null, Math.min(indexes[0] * size, indexes[1]),
        ChatColor.translateAlternateColorCodes((char) indexes[2], title));

    //Adicionando o evento manualmente, sem definir uma key
	Bukkit.getPluginManager().registerEvents(this, MainSpigot.getInstance());
  }

  public Menu(Player player, String title, int size) {
	// A size of zero is replaced by indexes[3], which is 1, before the multiplication, so zero
	// never reaches the size calculation here.
	if(isZero(size)) {
		size = indexes[3];
	}
  	//Esse menu é privado para um jogador específico.
    this.player = player;
    this.inventory = Bukkit.createInventory(null, Math.min(indexes[0] * size, indexes[1]),
            ChatColor.translateAlternateColorCodes((char) indexes[2], title));

    //Adicionando o evento manualmente, sem definir uma key
    Bukkit.getPluginManager().registerEvents(this, MainSpigot.getInstance());
  }

  /**
   * Unlike the other constructors, this one passes size through unchanged, so a zero size is not
   * corrected.
   */
  public Menu(String key, String title, int size) {
      this.inventory = Bukkit.createInventory(null, Math.min(indexes[0] * size, indexes[1]),
        ChatColor.translateAlternateColorCodes((char) indexes[2], title));
        Bukkit.getPluginManager().registerEvents(this, MainSpigot.getInstance());

        //Adicionando um evento ao map caso a key tenha sido definida.
        menus.put(key, this);
  }

  public abstract void onClick(Player player, ItemStack item);

  public void registerFor(Player player) {
  }

  public static Map<String, Menu> getMenus() {
    return menus;
  }

  public Inventory getInventory() {
    return inventory;
  }

  public Player getPlayer() {
    return player;
  }

  /**
   * Runs from the static block, so the table is ready before any constructor reads it.
   */
  private static void initStatics() {
    indexes = new int[4];
    indexes[0] = 0xA3 ^ 0xAA;
    indexes[1] = (66 ^ 89) << 1;
    indexes[2] = (105 + 140 - 204 + 124 ^ (0xF9 ^ 0xA2) << 1) << 1;
    indexes[3] = 1;
  }

  private static boolean isZero(final int n) {
    return n == 0;
  }

  private static int[] indexes;

  static {
    initStatics();
  }
}
