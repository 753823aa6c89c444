// Stand-in for the Velocity API (not served by any reachable registry): called members only.
// A player of the stand-in proxy: what it is sent is printed to standard output. With no
// permissions plugin in the stand-in proxy, a player holds no permission.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.player.ServerPreConnectEvent;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.net.InetSocketAddress;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;

public class Player implements CommandSource, ChannelMessageSource {
    private final ProxyServer proxy;
    private final UUID uniqueId;
    private final String username;
    private final InetSocketAddress remoteAddress;
    private ServerConnection currentServer;

    public Player(ProxyServer proxy, UUID uniqueId, String username, InetSocketAddress remoteAddress) {
        this.proxy = proxy;
        this.uniqueId = uniqueId;
        this.username = username;
        this.remoteAddress = remoteAddress;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getUsername() {
        return username;
    }

    public InetSocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    public Optional<ServerConnection> getCurrentServer() {
        return Optional.ofNullable(currentServer);
    }

    public ConnectionRequestBuilder createConnectionRequest(RegisteredServer server) {
        // Runs at once on the calling thread and fires only ServerPreConnectEvent. Velocity's
        // fireAndForget returns before the connection is made and fires further events as it
        // proceeds.
        return () -> {
            ServerPreConnectEvent event = proxy.getEventManager().fire(new ServerPreConnectEvent(this, server)).join();
            if (!event.getResult().isAllowed()) {
                System.out.println("[proxy] " + username + " -> " + server.getServerInfo().getName() + ": denied");
                return;
            }
            currentServer = new ServerConnection(server);
            proxy.connected(this);
            System.out.println("[proxy] " + username + " -> " + server.getServerInfo().getName() + ": connected");
        };
    }

    /**
     * Drops the player at once and fires no event. Velocity's disconnect closes the connection and
     * fires DisconnectEvent.
     */
    public void disconnect(Component reason) {
        currentServer = null;
        proxy.disconnected(this);
        System.out.println("[proxy] " + username + " disconnected: " + ProxyServer.plainText(reason));
    }

    @Override
    public void sendMessage(Component message) {
        System.out.println("[to " + username + "] " + ProxyServer.plainText(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }
}
