// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(36, "Player");
    }

    // The stand-in player always holds the first hotbar slot.
    public int getHeldItemSlot() {
        return 0;
    }

    public ItemStack getItemInHand() {
        return getItem(getHeldItemSlot());
    }
}
