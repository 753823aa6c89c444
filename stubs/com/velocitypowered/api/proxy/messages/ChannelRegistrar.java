// Stand-in for the Velocity API (not served by any reachable registry): called members only.
package com.velocitypowered.api.proxy.messages;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ChannelRegistrar {
    private final Set<ChannelIdentifier> channels = new CopyOnWriteArraySet<>();

    public void register(ChannelIdentifier... identifiers) {
        channels.addAll(Arrays.asList(identifiers));
    }

    public Set<ChannelIdentifier> getChannels() {
        return channels;
    }
}
