// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final Player player;
    private final Inventory inventory;
    private final Inventory clickedInventory;
    private final int slot;
    private boolean cancelled;

    public InventoryClickEvent(Player player, Inventory inventory, int slot) {
        this(player, inventory, inventory, slot);
    }

    // inventory is the open menu (the view's top); clickedInventory the one clicked, such as the player's own below it
    public InventoryClickEvent(Player player, Inventory inventory, Inventory clickedInventory, int slot) {
        this.player = player;
        this.inventory = inventory;
        this.clickedInventory = clickedInventory;
        this.slot = slot;
    }

    public HumanEntity getWhoClicked() {
        return player;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    // the slot within the clicked inventory
    public int getSlot() {
        return slot;
    }

    public ItemStack getCurrentItem() {
        return slot >= 0 && slot < clickedInventory.getSize() ? clickedInventory.getItem(slot) : null;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
