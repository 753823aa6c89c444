/*
 * Each player, backend server, console and server connection here is a java.lang.reflect.Proxy
 * whose handler answers a few method names and throws UnsupportedOperationException for the
 * others. The maps servers, players and playerServers are the state these handlers share: a
 * player's connect, disconnect and getServer and a server's getPlayers all read or write them.
 */
package standin.bungee;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Stand-in for the BungeeCord proxy (the proxy program is not served): holds the players and backend
 * servers typed into BungeeProxy, runs the real PluginManager of bungeecord-api, and prints what the
 * plugin sends to players, servers and the console. Members the plugin does not call throw
 * UnsupportedOperationException.
 */
public class StandinProxyServer extends ProxyServer {

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager;
    private final File pluginsFolder;
    private final PrintStream out;
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Map<UUID, ProxiedPlayer> players = new LinkedHashMap<>();
    private final Map<ProxiedPlayer, ServerInfo> playerServers = new LinkedHashMap<>();
    private final Set<String> channels = new LinkedHashSet<>();
    private final CommandSender console;
    private final StandinScheduler scheduler = new StandinScheduler();

    public StandinProxyServer(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        this.pluginManager = new PluginManager(this);
        this.console = (CommandSender) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CommandSender.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getName":
                        case "toString":
                            return "CONSOLE";
                        case "hasPermission":
                            return true;
                        case "sendMessage":
                            out.println("[console] " + text(args[0]));
                            return null;
                        default:
                            return objectMethod(proxy, method.getName(), args);
                    }
                });
    }

    // The server of that name, created the first time a line names it.
    public ServerInfo server(String name) {
        return servers.computeIfAbsent(name, key -> (ServerInfo) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ServerInfo.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getName":
                        case "toString":
                            return key;
                        case "getAddress":
                        case "getSocketAddress":
                            return new InetSocketAddress("127.0.0.1", 25565);
                        case "getPlayers":
                            return playersOn((ServerInfo) proxy);
                        case "sendData":
                            out.println("[to server " + key + "] plugin message on '" + args[0] + "' ("
                                    + ((byte[]) args[1]).length + " bytes)");
                            // Nothing reaches a server in this stub; the data is only printed. The
                            // queueing overload always answers true, where BungeeCord answers
                            // false when the message was only queued.
                            return method.getReturnType() == boolean.class ? true : null;
                        default:
                            return objectMethod(proxy, method.getName(), args);
                    }
                }));
    }

    // The player of that name, created (offline-mode uuid, address 127.0.0.1) the first time a line names it.
    public ProxiedPlayer player(String name) {
        ProxiedPlayer found = getPlayer(name);
        if (found != null) {
            return found;
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 50000 + players.size());
        ProxiedPlayer player = (ProxiedPlayer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ProxiedPlayer.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getName":
                        case "getDisplayName":
                        case "toString":
                            return name;
                        case "getUniqueId":
                            return uuid;
                        case "getAddress":
                        case "getSocketAddress":
                            return address;
                        case "isConnected":
                            return players.containsKey(uuid);
                        // Every permission check on a player is false in this stub, whereas
                        // BungeeCord grants the permissions assigned in its configuration.
                        case "hasPermission":
                            return false;
                        case "getServer":
                            ServerInfo info = playerServers.get(proxy);
                            return info == null ? null : connection(info);
                        case "sendMessage":
                            out.println("[to " + name + "] " + text(args[args.length - 1]));
                            return null;
                        case "disconnect":
                            out.println("[kick " + name + "] " + text(args[0]));
                            // The player is dropped at once and no PlayerDisconnectEvent is fired,
                            // unlike BungeeCord, which fires it to plugins when a player leaves.
                            players.remove(uuid);
                            playerServers.remove(proxy);
                            return null;
                        case "connect":
                            out.println("[move " + name + "] to " + ((ServerInfo) args[0]).getName());
                            // The player is switched at once and no ServerConnectEvent is fired,
                            // unlike BungeeCord, which fires it before connecting.
                            playerServers.put((ProxiedPlayer) proxy, (ServerInfo) args[0]);
                            return null;
                        default:
                            return objectMethod(proxy, method.getName(), args);
                    }
                });
        players.put(uuid, player);
        return player;
    }

    // The connection between the proxy and a backend server, as the sender of its plugin messages.
    public Server connection(ServerInfo info) {
        InvocationHandler handler = (proxy, method, args) -> {
            switch (method.getName()) {
                case "getInfo":
                    return info;
                case "getAddress":
                case "getSocketAddress":
                    return info.getAddress();
                case "isConnected":
                    return true;
                case "sendData":
                    info.sendData((String) args[0], (byte[]) args[1]);
                    return null;
                case "toString":
                    return "server " + info.getName();
                case "hashCode":
                    return info.hashCode();
                case "equals":
                    return args[0] instanceof Server && ((Server) args[0]).getInfo() == info;
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        };
        return (Server) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Server.class}, handler);
    }

    public void setServer(ProxiedPlayer player, ServerInfo server) {
        playerServers.put(player, server);
    }

    public StandinScheduler getStandinScheduler() {
        return scheduler;
    }

    private Collection<ProxiedPlayer> playersOn(ServerInfo info) {
        Collection<ProxiedPlayer> on = new ArrayList<>();
        playerServers.forEach((player, server) -> {
            if (server == info) {
                on.add(player);
            }
        });
        return on;
    }

    private static String text(Object message) {
        if (message instanceof BaseComponent[]) {
            return BaseComponent.toLegacyText((BaseComponent[]) message);
        }
        if (message instanceof BaseComponent) {
            return ((BaseComponent) message).toLegacyText();
        }
        return String.valueOf(message);
    }

    private static Object objectMethod(Object proxy, String name, Object[] args) {
        switch (name) {
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            default:
                throw new UnsupportedOperationException(name);
        }
    }

    @Override
    public String getName() {
        // A fixed name here, where BungeeCord reports its own name.
        return "BungeeCord stand-in";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return servers;
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return servers.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public void registerChannel(String channel) {
        channels.add(channel);
    }

    @Override
    public void unregisterChannel(String channel) {
        channels.remove(channel);
    }

    @Override
    public Collection<String> getChannels() {
        return channels;
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    @Override
    public String getTranslation(String name, Object... args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop(String reason) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getGameVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getProtocolVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void broadcast(String message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void broadcast(BaseComponent... message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void broadcast(BaseComponent message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<String> getDisabledCommands() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ProxyConfig getConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String partialName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Title createTitle() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Unsafe unsafe() {
        throw new UnsupportedOperationException();
    }

    /**
     * Runs the plugin's tasks on a small pool of daemon threads; shutdown() waits for what was handed over.
     */
    public static class StandinScheduler implements TaskScheduler {

        private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, runnable -> {
            Thread thread = new Thread(runnable, "stand-in scheduler");
            thread.setDaemon(true);
            return thread;
        });
        private final AtomicInteger ids = new AtomicInteger();

        @Override
        public ScheduledTask runAsync(Plugin owner, Runnable task) {
            return task(owner, task, executor.schedule(task, 0, TimeUnit.MILLISECONDS));
        }

        @Override
        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
            return task(owner, task, executor.schedule(task, delay, unit));
        }

        @Override
        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
            return task(owner, task, executor.scheduleAtFixedRate(task, delay, period, unit));
        }

        public void shutdown() throws InterruptedException {
            executor.shutdown();
            executor.awaitTermination(30, TimeUnit.SECONDS);
        }

        private ScheduledTask task(Plugin owner, Runnable task, ScheduledFuture<?> future) {
            int id = ids.incrementAndGet();
            return new ScheduledTask() {
                @Override
                public int getId() {
                    return id;
                }

                @Override
                public Plugin getOwner() {
                    return owner;
                }

                @Override
                public Runnable getTask() {
                    return task;
                }

                @Override
                public void cancel() {
                    future.cancel(false);
                }
            };
        }

        @Override
        public void cancel(int id) {
            // This stub throws, whereas BungeeCord cancels the task with that id.
            throw new UnsupportedOperationException();
        }

        @Override
        public void cancel(ScheduledTask task) {
            task.cancel();
        }

        @Override
        public int cancel(Plugin owner) {
            // This stub throws, whereas BungeeCord cancels every task of that plugin and returns
            // how many there were.
            throw new UnsupportedOperationException();
        }

        @Override
        public Unsafe unsafe() {
            throw new UnsupportedOperationException();
        }
    }
}
