// Stand-in for the Velocity API (not served by any reachable registry): called members only.
package com.velocitypowered.api.event.proxy;

public final class ProxyShutdownEvent {
}
