// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    boolean isEnabled();
}
