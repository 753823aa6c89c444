// Stand-in for the Velocity API (not served by any reachable registry): called members only.
// There is no backend server behind it: a plugin message sent to it is printed.
package com.velocitypowered.api.proxy.server;

import com.velocitypowered.api.proxy.messages.ChannelIdentifier;

public class RegisteredServer {
    private final ServerInfo serverInfo;

    public RegisteredServer(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void sendPluginMessage(ChannelIdentifier identifier, byte[] data) {
        System.out.println("[proxy] plugin message to " + serverInfo.getName() + " on " + identifier.getId() + ": " + data.length + " bytes");
    }
}
