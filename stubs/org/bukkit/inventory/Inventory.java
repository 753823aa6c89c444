// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit.inventory;

// A chest-like menu: it holds its items by slot.
public class Inventory {

    private final String title;
    private final ItemStack[] items;

    public Inventory(int size, String title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    public int getSize() {
        return items.length;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /**
     * Entries beyond the size are dropped silently here, whereas Bukkit throws
     * IllegalArgumentException; missing slots become empty in both.
     */
    public void setContents(ItemStack[] contents) {
        for (int slot = 0; slot < items.length; slot++) {
            items[slot] = slot < contents.length ? contents[slot] : null;
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("\"" + title + "\" (" + items.length + " slots)");
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                text.append(" ").append(slot).append(":").append(items[slot]);
            }
        }
        return text.toString();
    }
}
