// Stand-in for the Velocity API (not served by any reachable registry): called members only.
package com.velocitypowered.api.event;

public enum PostOrder {
    FIRST, EARLY, NORMAL, LATE, LAST
}
