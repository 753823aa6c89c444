// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, ARROW;

    // Bukkit's lookup by name: case and spaces don't matter; null when no material has the name.
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
