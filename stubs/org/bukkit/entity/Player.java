// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

// A connected player: what the server would send to the game client is printed instead.
public class Player implements HumanEntity, OfflinePlayer {

    private final String name;
    private final UUID uniqueId;
    private final InetSocketAddress address;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Spigot spigot = new Spigot();
    private Inventory openInventory;

    public Player(String name, UUID uniqueId, InetSocketAddress address, boolean op) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.address = address;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public boolean isOnline() {
        return Bukkit.getPlayer(uniqueId) == this;
    }

    @Override
    public Player getPlayer() {
        return this;
    }

    /**
     * Always true here, even on a first join, whereas Bukkit returns false for a player who had
     * never joined before.
     */
    @Override
    public boolean hasPlayedBefore() {
        return true;
    }

    // Operators hold every permission, other players none.
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[to " + name + "] " + message);
    }

    public Spigot spigot() {
        return spigot;
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        System.out.println("[title to " + name + "] " + title + " / " + subtitle);
    }

    public void resetTitle() {
        System.out.println("[title to " + name + "] reset");
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[sound to " + name + "] " + sound);
    }

    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!Bukkit.getServer().getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin " + source.getName() + " tried to send on unregistered channel " + channel);
        }
        System.out.println("[plugin message to the proxy through " + name + "] channel " + channel + ", " + message.length + " bytes");
    }

    /**
     * A fresh empty Location comes back on each call; Bukkit gives a copy of the player's actual
     * position.
     */
    public Location getLocation() {
        return new Location();
    }

    /**
     * Nothing is returned here, whereas Bukkit's teleport returns whether the teleport succeeded.
     */
    public void teleport(Player destination) {
        System.out.println("[teleport] " + name + " to " + destination.getName());
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * This gives the open menu itself, or null, where Bukkit returns an InventoryView that is
     * never null.
     */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    // Opening a menu closes the one open before, as the client does.
    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
        System.out.println("[menu to " + name + "] " + inventory);
    }

    public void closeInventory() {
        Inventory closed = openInventory;
        if (closed != null) {
            openInventory = null;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
        }
    }

    public void kickPlayer(String message) {
        Bukkit.getPluginManager().callEvent(new PlayerKickEvent(this));
        System.out.println("[kick] " + name + ": " + message);
        Bukkit.getServer().removePlayer(this);
    }

    public class Spigot {

        public void sendMessage(BaseComponent... components) {
            Player.this.sendMessage(BaseComponent.toLegacyText(components));
        }
    }
}
