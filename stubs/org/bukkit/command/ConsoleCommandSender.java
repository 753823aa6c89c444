// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit.command;

// The server console: it holds every permission.
public class ConsoleCommandSender implements CommandSender {

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[to CONSOLE] " + message);
    }
}
