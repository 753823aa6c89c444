// Stand-in for the maker's manager plugin: only the members this project calls.
package com.stormplugins.manager;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

// The manager plugin's instance, which the project's tasks are scheduled under; it manages nothing here.
public class Main extends JavaPlugin {

    private static Main instance;

    public static synchronized Plugin getInstance() {
        if (instance == null) {
            instance = new Main();
        }
        return instance;
    }
}
