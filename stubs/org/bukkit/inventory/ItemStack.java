// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {

    private final Material type;
    private final int amount;
    private final short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1, (short) 0);
    }

    public ItemStack(Material type, int amount, short durability) {
        this.type = type;
        this.amount = amount;
        this.durability = durability;
    }

    public Material getType() {
        return type;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    // A copy, as Bukkit hands out: changes count once set back with setItemMeta.
    public ItemMeta getItemMeta() {
        // An item of type AIR still gets a fresh meta here, while Bukkit returns null for it.
        return meta == null ? new Meta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        // This always returns true, while Bukkit returns false when the meta does not suit the
        // item's material.
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount, durability);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public String toString() {
        return type + (amount == 1 ? "" : "x" + amount) + (meta == null || meta.getDisplayName() == null ? "" : " \"" + meta.getDisplayName() + "\"");
    }

    // One meta for every kind of item, so that the casts to SkullMeta and BookMeta hold.
    private static class Meta implements SkullMeta, BookMeta {

        private String displayName;
        private List<String> lore;
        private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
        private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
        private String owner;
        private String author;
        private String title;
        private List<BaseComponent[]> pages = new ArrayList<>();

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public boolean hasDisplayName() {
            return displayName != null && !displayName.isEmpty();
        }

        @Override
        public void setDisplayName(String name) {
            displayName = name;
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void addItemFlags(ItemFlag... flags) {
            this.flags.addAll(List.of(flags));
        }

        @Override
        public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
            // Neither the level range nor ignoreLevelRestriction is checked here, while Bukkit
            // returns false for a level outside the enchantment's range unless that flag is set.
            return !Integer.valueOf(level).equals(enchantments.put(enchantment, level));
        }

        @Override
        public boolean setOwner(String owner) {
            this.owner = owner;
            return true;
        }

        @Override
        public void setAuthor(String author) {
            this.author = author;
        }

        @Override
        public boolean setTitle(String title) {
            this.title = title;
            return true;
        }

        @Override
        public Spigot spigot() {
            return added -> pages.addAll(List.of(added));
        }

        @Override
        public Meta clone() {
            try {
                Meta copy = (Meta) super.clone();
                copy.flags = EnumSet.copyOf(flags);
                copy.enchantments = new LinkedHashMap<>(enchantments);
                copy.pages = new ArrayList<>(pages);
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
