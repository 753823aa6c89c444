// Stand-in for the Velocity API (not served by any reachable registry): called members only.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.messages.ChannelMessageSource;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;

public class ServerConnection implements ChannelMessageSource {
    private final RegisteredServer server;

    public ServerConnection(RegisteredServer server) {
        this.server = server;
    }

    public ServerInfo getServerInfo() {
        return server.getServerInfo();
    }
}
