// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit.command;

import java.util.List;

// A command that plugin.yml declares; the server hands it to its executor.
public class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor == null) {
            System.out.println("[server] No executor set for command " + getName());
            return false;
        }
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return tabCompleter == null ? null : tabCompleter.onTabComplete(sender, this, alias, args);
    }
}
