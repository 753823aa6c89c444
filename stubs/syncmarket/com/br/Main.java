// Stand-in for the SyncMarket plugin (a sales service): only the members this project calls; it syncs nothing.
package syncmarket.com.br;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

// The stand-in server never loads it, so getInstance is null and its sync function is off.
public class Main extends JavaPlugin {

    private static Main instance;

    public Main() {
        instance = this;
    }

    public static Plugin getInstance() {
        return instance;
    }

    public boolean SyncMarketFunction() {
        return false;
    }
}
