package standin.bungee;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

/**
 * Stand-in start of the BungeeCord proxy (the proxy program is not served). It does the proxy's part
 * and no more: packs the compiled plugin with its bungee.yml into plugins/&lt;name&gt;.jar, loads the
 * class named in bungee.yml through bungeecord-api's own PluginClassloader (which sets the description,
 * the file and the data folder, as BungeeCord does), calls onLoad and onEnable, then delivers one
 * action per line typed on standard input and calls onDisable at the end of the input:
 * <pre>
 *   connect &lt;player&gt; &lt;server&gt;                 a player connects to a backend server (ServerConnectEvent)
 *   chat &lt;player&gt; &lt;text...&gt;                    a chat line or, starting with /, a command (ChatEvent)
 *   message &lt;server&gt; &lt;channel&gt; &lt;utf&gt;...       a plugin message from a backend server, its data
 *                                            written as one UTF string per argument (PluginMessageEvent)
 * </pre>
 * Run with exec:java (the plugin's classes must not be on the JVM's own class path, as in a real proxy).
 */
public class BungeeProxy {

    private final StandinProxyServer proxy;
    private final PrintStream out;
    private Plugin plugin;

    public BungeeProxy(File folder, PrintStream out) {
        this.out = out;
        this.proxy = new StandinProxyServer(new File(folder, "plugins"), out);
        ProxyServer.setInstance(proxy);
    }

    public static void main(String[] args) throws Exception {
        BungeeProxy bungee = new BungeeProxy(new File(args.length > 0 ? args[0] : "target/bungee-proxy"), System.out);
        bungee.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            bungee.deliver(line);
        }
        bungee.stop();
    }

    public void start() throws Exception {
        URL descriptor = BungeeProxy.class.getClassLoader().getResource("bungee.yml");
        Yaml yaml = new Yaml(new Constructor(PluginDescription.class, new LoaderOptions()));
        PluginDescription description;
        try (InputStream in = descriptor.openStream()) {
            description = yaml.load(in);
        }
        File jar = new File(proxy.getPluginsFolder(), description.getName() + ".jar");
        pack(Paths.get(descriptor.toURI()).getParent(), jar);
        description.setFile(jar);

        Class<?> loaderClass = Class.forName("net.md_5.bungee.api.plugin.PluginClassloader");
        java.lang.reflect.Constructor<?> constructor = loaderClass.getConstructor(ProxyServer.class, PluginDescription.class, File.class, ClassLoader.class);
        constructor.setAccessible(true);
        ClassLoader loader = (ClassLoader) constructor.newInstance(proxy, description, jar, BungeeProxy.class.getClassLoader());
        this.plugin = (Plugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        out.println("loaded " + description.getName() + " " + description.getVersion() + " (" + description.getMain() + ")");
        try {
            plugin.onLoad();
            plugin.onEnable();
            out.println("enabled " + description.getName());
        } catch (Throwable e) {
            out.println("error enabling " + description.getName() + ":");
            e.printStackTrace(out);
        }
    }

    public void deliver(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "connect": {
                    ProxiedPlayer player = proxy.player(words[1]);
                    ServerInfo target = proxy.server(words[2]);
                    ServerConnectEvent event = proxy.getPluginManager().callEvent(
                            new ServerConnectEvent(player, target, ServerConnectEvent.Reason.JOIN_PROXY));
                    if (!event.isCancelled() && player.isConnected()) {
                        proxy.setServer(player, event.getTarget());
                    }
                    out.println("connect " + player.getName() + " -> " + target.getName() + ": "
                            + (event.isCancelled() ? "cancelled" : "allowed"));
                    break;
                }
                case "chat": {
                    ProxiedPlayer player = proxy.player(words[1]);
                    String text = line.trim().split(" +", 3)[2];
                    ChatEvent event = proxy.getPluginManager().callEvent(new ChatEvent(player, player.getServer(), text));
                    out.println("chat " + player.getName() + ": " + text + ": " + (event.isCancelled() ? "cancelled" : "passed on"));
                    break;
                }
                case "message": {
                    ServerInfo server = proxy.server(words[1]);
                    ByteArrayDataOutput data = ByteStreams.newDataOutput();
                    for (int i = 3; i < words.length; i++) {
                        data.writeUTF(words[i]);
                    }
                    PluginMessageEvent event = proxy.getPluginManager().callEvent(new PluginMessageEvent(
                            proxy.connection(server), null, words[2], data.toByteArray()));
                    out.println("message from " + server.getName() + " on '" + words[2] + "': "
                            + (event.isCancelled() ? "cancelled" : "passed on"));
                    break;
                }
                default:
                    out.println("unknown action: " + line);
            }
        } catch (Throwable e) {
            out.println("error delivering '" + line + "':");
            e.printStackTrace(out);
        }
    }

    public void stop() throws InterruptedException {
        try {
            plugin.onDisable();
            out.println("disabled");
        } catch (Throwable e) {
            out.println("error disabling:");
            e.printStackTrace(out);
        }
        proxy.getStandinScheduler().shutdown();
    }

    // Packs the plugin's classes (com/...) and the top-level resources beside bungee.yml into a plugin jar.
    private static void pack(Path classes, File jar) throws IOException {
        jar.getParentFile().mkdirs();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes)) {
            files = walk.filter(Files::isRegularFile).filter(path -> {
                Path relative = classes.relativize(path);
                return relative.getNameCount() == 1 || relative.startsWith("com/lorririx");
            }).collect(Collectors.toList());
        }
        try (OutputStream file = Files.newOutputStream(jar.toPath()); ZipOutputStream zip = new ZipOutputStream(file)) {
            for (Path path : files) {
                zip.putNextEntry(new ZipEntry(classes.relativize(path).toString().replace(File.separatorChar, '/')));
                Files.copy(path, zip);
                zip.closeEntry();
            }
        }
    }
}
