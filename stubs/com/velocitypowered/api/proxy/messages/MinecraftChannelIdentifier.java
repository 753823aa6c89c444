// Stand-in for the Velocity API (not served by any reachable registry): called members only.
package com.velocitypowered.api.proxy.messages;

public final class MinecraftChannelIdentifier implements ChannelIdentifier {
    private final String namespace;
    private final String name;

    private MinecraftChannelIdentifier(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public static MinecraftChannelIdentifier create(String namespace, String name) {
        // Checks only for missing or empty parts. Velocity also rejects a namespace or name
        // containing characters outside its allowed lowercase set.
        if (namespace == null || namespace.isEmpty() || name == null || name.isEmpty()) {
            throw new IllegalArgumentException("a channel needs a namespace and a name");
        }
        return new MinecraftChannelIdentifier(namespace, name);
    }

    @Override
    public String getId() {
        return namespace + ":" + name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MinecraftChannelIdentifier && getId().equals(((MinecraftChannelIdentifier) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
