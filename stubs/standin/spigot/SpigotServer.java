// Stand-in for the Spigot (Minecraft) server: it loads the plugin of plugin.yml and delivers the lines typed on standard input.
package standin.spigot;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

// Usage: SpigotServer [data folder], then one action a line (see the README):
//   console <command line> | join <name> [ip] [op] | chat <name> <text> | cmd <name> <command line>
//   tab <name|console> <command line> | click <name> <slot> | close <name> | quit <name> | message <channel> <text|text...>
public final class SpigotServer {

    private static volatile boolean running = true;

    private SpigotServer() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new ConsoleHandler() {
            {
                setOutputStream(System.out);
                setFormatter(new SimpleFormatter());
            }
        });

        Map<String, Object> description;
        try (InputStream in = SpigotServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("plugin.yml is not on the classpath");
            }
            description = new Yaml().load(in);
        }
        File dataFolder = new File(args.length > 0 ? args[0] : "run/spigot");
        dataFolder.mkdirs();

        Server server = new Server();
        Bukkit.setServer(server);
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        plugin.init(server, description, dataFolder);
        server.getPluginManager().addPlugin(plugin);
        System.out.println("[server] Loading " + plugin.getName() + " " + description.get("version") + " (data folder " + dataFolder + ")");
        try {
            plugin.onLoad();
            server.getPluginManager().enablePlugin(plugin);
            System.out.println("[server] Done: " + plugin.getName() + " enabled");
        } catch (Throwable e) {
            System.out.println("[server] Error occurred while enabling " + plugin.getName());
            e.printStackTrace(System.out);
        }

        Thread reader = new Thread(() -> readInput(server, plugin), "console reader");
        reader.setDaemon(true);
        reader.start();
        server.getScheduler().runMainThread(() -> running);

        try {
            server.getPluginManager().disablePlugin(plugin);
        } catch (Throwable e) {
            System.out.println("[server] Error occurred while disabling " + plugin.getName());
            e.printStackTrace(System.out);
        }
        server.getScheduler().shutdown();
        System.out.println("[server] Stopped");
    }

    // Each line runs on the main thread; the next is read once it is done and two ticks have passed.
    private static void readInput(Server server, JavaPlugin plugin) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isBlank()) {
                    continue;
                }
                String action = line.trim();
                CompletableFuture<Void> done = new CompletableFuture<>();
                server.getScheduler().runTask(plugin, () -> {
                    try {
                        deliver(server, action);
                    } catch (Throwable e) {
                        System.out.println("[server] Error while delivering \"" + action + "\"");
                        e.printStackTrace(System.out);
                    }
                    done.complete(null);
                });
                done.join();
                Thread.sleep(100);
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        running = false;
    }

    private static void deliver(Server server, String line) throws Exception {
        String[] words = line.split(" +", 3);
        String action = words[0];
        String target = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2] : "";
        if (action.equals("console")) {
            String command = line.substring(action.length()).trim().replaceFirst("^/", "");
            System.out.println("[server] CONSOLE runs /" + command);
            server.dispatchCommand(server.getConsoleSender(), command);
            return;
        }
        if (action.equals("join")) {
            String[] options = rest.split(" +");
            String ip = options[0].isEmpty() || options[0].equals("op") ? "127.0.0.1" : options[0];
            boolean op = rest.matches("(.* )?op");
            if (server.getPlayerExact(target) != null) {
                System.out.println("[server] " + target + " is already online");
                return;
            }
            System.out.println("[server] " + target + " joins from " + ip + (op ? " as operator" : ""));
            server.addPlayer(target, new InetSocketAddress(InetAddress.getByName(ip), 25565), op);
            return;
        }
        if (action.equals("message")) {
            deliverPluginMessage(server, target, rest);
            return;
        }
        if (action.equals("tab")) {
            String command = rest.replaceFirst("^/", "");
            CommandSender sender = target.equals("console") ? server.getConsoleSender() : server.getPlayerExact(target);
            if (sender == null) {
                System.out.println("[server] " + target + " is not online");
                return;
            }
            System.out.println("[server] tab completion of /" + command + " for " + target + ": "
                    + server.tabComplete(sender, command));
            return;
        }
        Player player = server.getPlayerExact(target);
        if (player == null) {
            System.out.println(action.matches("chat|cmd|click|close|quit") ? "[server] " + target + " is not online" : "[server] Unknown action: " + action);
            return;
        }
        switch (action) {
            case "chat": {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, rest);
                // The event is fired here on the main-thread task, whereas Spigot fires player
                // chat from a thread other than the main one.
                server.getPluginManager().callEvent(event);
                // The text printed is the typed one, so a message or format changed by a listener
                // has no effect here, unlike Spigot, which uses the event's message and format.
                System.out.println(event.isCancelled() ? "[server] chat of " + target + " cancelled by a listener" : "[chat] <" + target + "> " + rest);
                break;
            }
            case "cmd": {
                String command = rest.replaceFirst("^/", "");
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + command);
                server.getPluginManager().callEvent(event);
                if (event.isCancelled()) {
                    System.out.println("[server] /" + command + " of " + target + " cancelled by a listener");
                } else {
                    System.out.println("[server] " + target + " runs /" + command);
                    // The command run is the typed one, so a listener's change to the event's
                    // message is ignored, whereas Spigot dispatches the message as it stands after
                    // the event.
                    server.dispatchCommand(player, command);
                }
                break;
            }
            case "click": {
                Inventory inventory = player.getOpenInventory();
                if (inventory == null) {
                    System.out.println("[server] " + target + " has no menu open");
                    break;
                }
                InventoryClickEvent event = new InventoryClickEvent(player, inventory, Integer.parseInt(rest.trim()));
                System.out.println("[server] " + target + " clicks slot " + rest.trim() + " (" + event.getCurrentItem() + ") of \"" + inventory.getTitle() + "\"");
                server.getPluginManager().callEvent(event);
                break;
            }
            case "close":
                System.out.println("[server] " + target + " closes the menu");
                player.closeInventory();
                break;
            case "quit":
                System.out.println("[server] " + target + " leaves");
                server.removePlayer(player);
                break;
            default:
                System.out.println("[server] Unknown action: " + action);
        }
    }

    // A message from the proxy: each part of the text between '|' is one UTF string, carried by an online player.
    private static void deliverPluginMessage(Server server, String channel, String text) {
        Player carrier = server.getOnlinePlayers().stream().findFirst().orElse(null);
        if (carrier == null) {
            System.out.println("[server] No player online to carry a message on " + channel);
            return;
        }
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        for (String part : text.split("\\|", -1)) {
            out.writeUTF(part);
        }
        boolean heard = server.getMessenger().dispatchIncomingMessage(carrier, channel, out.toByteArray());
        System.out.println("[server] Message from the proxy on " + channel + (heard ? " delivered" : ": no plugin listens on this channel"));
    }
}
