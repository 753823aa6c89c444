// Stand-in for the Velocity API (not served by any reachable registry): called members only.
// Holds the proxy's servers and connected players in memory; it speaks no network protocol.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;
import com.velocitypowered.api.scheduler.Scheduler;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

public class ProxyServer {
    private final Map<UUID, Player> players = new ConcurrentHashMap<>();
    private final Map<String, RegisteredServer> servers = new ConcurrentHashMap<>();
    private final ConsoleCommandSource console = new ConsoleCommandSource();
    private final EventManager eventManager = new EventManager();
    private final ChannelRegistrar channelRegistrar = new ChannelRegistrar();
    private final Scheduler scheduler = new Scheduler();

    public Optional<Player> getPlayer(String username) {
        return players.values().stream().filter(player -> player.getUsername().equalsIgnoreCase(username)).findFirst();
    }

    public Optional<Player> getPlayer(UUID uuid) {
        return Optional.ofNullable(players.get(uuid));
    }

    public Collection<Player> getAllPlayers() {
        return players.values();
    }

    /**
     * Names must match exactly here, whereas Velocity looks servers up without regard to case.
     */
    public Optional<RegisteredServer> getServer(String name) {
        return Optional.ofNullable(servers.get(name));
    }

    public Collection<RegisteredServer> getAllServers() {
        return servers.values();
    }

    /**
     * Returns the existing server for any name already taken. Velocity does so only when the
     * ServerInfo is equal and otherwise throws IllegalArgumentException.
     */
    public RegisteredServer registerServer(ServerInfo serverInfo) {
        return servers.computeIfAbsent(serverInfo.getName(), name -> new RegisteredServer(serverInfo));
    }

    public ConsoleCommandSource getConsoleCommandSource() {
        return console;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public ChannelRegistrar getChannelRegistrar() {
        return channelRegistrar;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    void connected(Player player) {
        players.put(player.getUniqueId(), player);
    }

    void disconnected(Player player) {
        players.remove(player.getUniqueId());
    }

    static String plainText(Component component) {
        StringBuilder text = new StringBuilder(component instanceof TextComponent ? ((TextComponent) component).content() : "");
        component.children().forEach(child -> text.append(plainText(child)));
        return text.toString();
    }
}
