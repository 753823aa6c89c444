// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

// The server's side: online players, commands, plugins, scheduler, messenger. Offline-mode UUIDs.
public class Server {

    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Messenger messenger = new Messenger();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    // The Bukkit release whose API this stand-in follows.
    public String getBukkitVersion() {
        return "1.20.4-R0.1-SNAPSHOT";
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public synchronized Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public synchronized Player getPlayer(UUID id) {
        return players.get(id);
    }

    public synchronized Player getPlayerExact(String name) {
        for (Player player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /**
     * The offline-mode UUID is always derived from the name, whereas Bukkit on an online-mode
     * server may look the name up with a blocking web request.
     */
    public synchronized OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        return online != null ? online : new Offline(offlineUUID(name), name);
    }

    public synchronized OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = players.get(id);
        return online != null ? online : new Offline(id, knownNames.get(id));
    }

    /**
     * The owner is dropped here, so the inventory cannot report its holder as a Bukkit inventory
     * would.
     */
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(size, title);
    }

    // Runs a command line (no slash) through the command's executor; false when no plugin declares it.
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    // The completions the command's tab completer offers for a line (no slash).
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        return command == null ? null : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public void registerCommand(String label, PluginCommand command) {
        commands.putIfAbsent(label.toLowerCase(), command);
    }

    public Player addPlayer(String name, InetSocketAddress address, boolean op) {
        Player player = new Player(name, offlineUUID(name), address, op);
        synchronized (this) {
            players.put(player.getUniqueId(), player);
            knownNames.put(player.getUniqueId(), name);
        }
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    // The player leaves: the open menu closes, the quit event is heard, and the player is offline.
    public void removePlayer(Player player) {
        if (getPlayer(player.getUniqueId()) != player) {
            return;
        }
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        synchronized (this) {
            players.remove(player.getUniqueId());
        }
    }

    // The UUID an offline-mode server gives a name.
    private static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private class Offline implements OfflinePlayer {

        private final UUID id;
        private final String name;

        private Offline(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public boolean isOnline() {
            return getPlayer() != null;
        }

        @Override
        public Player getPlayer() {
            return Server.this.getPlayer(id);
        }

        /**
         * The answer rests only on names that joined this server object since it was created;
         * Bukkit checks the player data saved on disk.
         */
        @Override
        public boolean hasPlayedBefore() {
            synchronized (Server.this) {
                return knownNames.containsKey(id);
            }
        }
    }
}
