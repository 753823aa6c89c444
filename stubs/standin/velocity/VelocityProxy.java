// Stand-in Velocity proxy (the real proxy can't be had here): loads the plugin named by
// velocity-plugin.json as Velocity would, fires the initialise event, then delivers what is typed
// on standard input, one action a line, and fires the shutdown event at the end of input:
//   connect <player> <server> [ip]                 a player connecting to a server
//   command <player|console> <command line>        a command typed by a player or the console
//   message <server|player> <namespace:name> <text>...   a plugin message, each text written as UTF
// Servers are named by the arguments (default: lobby survival); the plugin's data folder is
// -Dvelocity.data (default: target/velocity/plugins/<id>).
package standin.velocity;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.command.CommandExecuteEvent;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.UUID;

/**
 * Unlike Velocity, this proxy reads a single descriptor from the classpath rather than scanning
 * plugin jars. It never runs a command or forwards a message itself: a command only fires
 * CommandExecuteEvent, reported as allowed or denied, and a plugin message only fires
 * PluginMessageEvent, reported as forwarded or handled.
 */
public class VelocityProxy {

    public static void main(String[] args) throws Exception {
        ProxyServer proxy = new ProxyServer();
        for (String name : args.length > 0 ? args : new String[]{"lobby", "survival"}) {
            proxy.registerServer(new ServerInfo(name));
        }

        JsonObject descriptor;
        try (InputStreamReader reader = new InputStreamReader(
                VelocityProxy.class.getResourceAsStream("/velocity-plugin.json"), StandardCharsets.UTF_8)) {
            descriptor = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String id = descriptor.get("id").getAsString();
        Path dataDirectory = Paths.get(System.getProperty("velocity.data", "target/velocity/plugins/" + id));
        // Velocity builds the main class through dependency injection, so its constructor may ask
        // for other values. Here only a public constructor taking exactly a ProxyServer and a Path
        // works; any other fails with NoSuchMethodException.
        Object plugin = Class.forName(descriptor.get("main").getAsString())
                .getConstructor(ProxyServer.class, Path.class).newInstance(proxy, dataDirectory);
        proxy.getEventManager().register(plugin, plugin);
        System.out.println("[proxy] loaded " + id + " (" + plugin.getClass().getName() + "), data folder " + dataDirectory);
        proxy.getEventManager().fire(new ProxyInitializeEvent());
        System.out.println("[proxy] initialised");

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            try {
                if (words[0].equals("connect") && words.length >= 3) {
                    connect(proxy, words);
                } else if (words[0].equals("command") && words.length >= 3) {
                    command(proxy, words[1], line.trim().split("\\s+", 3)[2]);
                } else if (words[0].equals("message") && words.length >= 3) {
                    message(proxy, words);
                } else if (!words[0].isEmpty()) {
                    System.out.println("[proxy] unknown: " + line + " (connect, command or message)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        proxy.getEventManager().fire(new ProxyShutdownEvent());
        System.out.println("[proxy] shut down");
    }

    private static void connect(ProxyServer proxy, String[] words) throws Exception {
        RegisteredServer server = proxy.getServer(words[2]).orElse(null);
        if (server == null) {
            System.out.println("[proxy] no server " + words[2]);
            return;
        }
        Player player = proxy.getPlayer(words[1]).orElse(null);
        if (player == null) {
            InetAddress address = words.length > 3 ? InetAddress.getByName(words[3]) : InetAddress.getLoopbackAddress();
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8));
            // The remote address always has port 25565 here, while Velocity reports the client's
            // own socket address.
            player = new Player(proxy, uuid, words[1], new InetSocketAddress(address, 25565));
        }
        player.createConnectionRequest(server).fireAndForget();
    }

    private static void command(ProxyServer proxy, String sourceName, String command) {
        CommandSource source = sourceName.equals("console")
                ? proxy.getConsoleCommandSource() : proxy.getPlayer(sourceName).orElse(null);
        if (source == null) {
            System.out.println("[proxy] " + sourceName + " is not connected");
            return;
        }
        CommandExecuteEvent event = proxy.getEventManager().fire(new CommandExecuteEvent(source, command)).join();
        System.out.println("[proxy] command /" + command + " by " + sourceName + ": "
                + (event.getResult().isAllowed() ? "allowed" : "denied"));
    }

    private static void message(ProxyServer proxy, String[] words) {
        ChannelMessageSource source = proxy.getServer(words[1]).<ChannelMessageSource>map(ServerConnection::new)
                .orElse(proxy.getPlayer(words[1]).orElse(null));
        if (source == null) {
            System.out.println("[proxy] no server or player " + words[1]);
            return;
        }
        String[] channel = words[2].split(":", 2);
        MinecraftChannelIdentifier identifier = MinecraftChannelIdentifier.create(channel[0], channel.length > 1 ? channel[1] : "");
        if (!proxy.getChannelRegistrar().getChannels().contains(identifier)) {
            System.out.println("[proxy] channel " + identifier.getId() + " is not registered: passed on unread");
            return;
        }
        ByteArrayDataOutput data = ByteStreams.newDataOutput();
        Arrays.stream(words, 3, words.length).forEach(data::writeUTF);
        PluginMessageEvent event = proxy.getEventManager().fire(new PluginMessageEvent(source, identifier, data.toByteArray())).join();
        System.out.println("[proxy] plugin message on " + identifier.getId() + " from " + words[1] + ": "
                + (event.getResult().isAllowed() ? "forwarded" : "handled"));
    }
}
