// Stand-in for the Velocity API (not served by any reachable registry): called members only.
package com.velocitypowered.api.proxy.messages;

public interface ChannelIdentifier {

    String getId();
}
