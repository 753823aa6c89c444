// Stand-in for the Velocity API (not served by any reachable registry): called members only.
// Prints what it is sent to standard output.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;

import net.kyori.adventure.text.Component;

public class ConsoleCommandSource implements CommandSource {

    @Override
    public void sendMessage(Component message) {
        System.out.println("[console] " + ProxyServer.plainText(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
