// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit.plugin.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

// The plugin-message channels to and from the proxy.
public class Messenger {

    private final Map<Plugin, List<String>> outgoing = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, List<PluginMessageListener>> incoming = Collections.synchronizedMap(new HashMap<>());

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.computeIfAbsent(plugin, key -> new CopyOnWriteArrayList<>()).add(channel);
    }

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.computeIfAbsent(channel, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.getOrDefault(plugin, Collections.<String>emptyList()).contains(channel);
    }

    // Hands a message from the proxy to the channel's listeners; false when no plugin listens on it.
    public boolean dispatchIncomingMessage(Player source, String channel, byte[] message) {
        List<PluginMessageListener> listeners = incoming.get(channel);
        if (listeners == null) {
            return false;
        }
        for (PluginMessageListener listener : listeners) {
            listener.onPluginMessageReceived(channel, source, message);
        }
        return true;
    }
}
