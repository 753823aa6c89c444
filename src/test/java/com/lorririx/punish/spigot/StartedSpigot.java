/*
 * Builds a working Spigot plugin over MemorySql for tests. It makes a fresh Server Bukkit's
 * server, optionally writes config.yml, initialises MainSpigot from the bundled plugin.yml and
 * runs onEnable. From the resulting configuration it creates the managers in dependency order,
 * binds the command executors and tab completers, and registers the listeners and the outgoing
 * plugin channel. Tests read the public fields, call stop to unregister the plugin's listeners,
 * and use printed to capture what the server writes during an action.
 */
package com.lorririx.punish.spigot;

import com.lorririx.punish.common.playerdata.MemorySql;
import com.lorririx.punish.spigot.api.StormPunishSpigotAPI;
import com.lorririx.punish.spigot.cmds.BanCommand;
import com.lorririx.punish.spigot.cmds.BanIPCommand;
import com.lorririx.punish.spigot.cmds.HistoricCommand;
import com.lorririx.punish.spigot.cmds.KickCommand;
import com.lorririx.punish.spigot.cmds.MuteCommand;
import com.lorririx.punish.spigot.cmds.ReportCommand;
import com.lorririx.punish.spigot.cmds.ReportsCommand;
import com.lorririx.punish.spigot.cmds.TempBanCommand;
import com.lorririx.punish.spigot.cmds.TempBanIPCommand;
import com.lorririx.punish.spigot.cmds.TempMuteCommand;
import com.lorririx.punish.spigot.cmds.UnpunishCommand;
import com.lorririx.punish.spigot.cmds.WarnCommand;
import com.lorririx.punish.spigot.discord.DiscordManagerSpigot;
import com.lorririx.punish.spigot.listeners.PlayerListeners;
import com.lorririx.punish.spigot.listeners.PluginMessageEvent;
import com.lorririx.punish.spigot.listeners.SoundListeners;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.managers.ReasonManager;
import com.lorririx.punish.spigot.managers.ReportManagerSpigot;
import com.lorririx.punish.spigot.managers.ServerManager;
import com.lorririx.punish.spigot.utils.ConfigMainSpigot;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;
import org.bukkit.event.HandlerList;
import org.yaml.snakeyaml.Yaml;

// The Spigot plugin joined as MainSpigot.onEnable joins it, in the stand-in server, over storage kept in memory.
// onEnable itself stops at the SQLite driver (a hidden string) once the configuration is read, and ServerManager,
// ReasonManager, ChatEvent and PlayerLoginEvent stop on hidden strings or common Utils; the rest is built as it does.
public class StartedSpigot {
    /**
     * Made Bukkit's static server in the constructor, so static Bukkit calls go to the most
     * recently built instance.
     */
    public final Server server = new Server();
    public final MainSpigot main = new MainSpigot();
    /**
     * Storage shared by every manager; tests seed and inspect its public collections.
     */
    public final MemorySql storage = new MemorySql();
    public final ConfigManagerSpigot configManager;
    public final ServerManager serverManager;
    public final ReasonManager reasonManager;
    public final DiscordManagerSpigot discordManager;
    public final PunishManagerSpigot punishManager;
    public final ReportManagerSpigot reportManager;
    public final StormPunishSpigotAPI api;

    // settings, when given, stand in config.yml with the sections ConfigManagerSpigot reads
    public StartedSpigot(File folder, String settings) {
        // Set first, so static Bukkit lookups made during init and onEnable resolve to this
        // server.
        Bukkit.setServer(server);
        // plugin.yml from the test class path declares the commands that main.getCommand looks up
        // below.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (settings != null) {
                // The three empty sections are appended so each one exists even when settings
                // leaves it out. With settings null, no file is written here.
                Files.writeString(new File(folder, "config.yml").toPath(), settings + "\ndados: {}\nmessages: {}\nkick: {}\n");
            }
            // Yaml.load turns plugin.yml into plain maps for init.
            main.init(server, new Yaml().load(in), folder);
        } catch (IOException e) {
            // The IOException is wrapped unchecked, so the constructor declares none.
            throw new UncheckedIOException(e);
        }
        try {
            main.onEnable();
        } catch (NullPointerException stopsAtTheDriverName) {
            if (main.getConfigManager() == null) {
                throw stopsAtTheDriverName;
            }
        }
        configManager = main.getConfigManager();
        ConfigMainSpigot configMain = main.getConfigMain();
        // Built in the order their constructors need: Discord before punishments, both before
        // reports, and all of them before the API.
        serverManager = ServerManager.of(main, configManager);
        reasonManager = ReasonManager.of(main, configManager);
        discordManager = DiscordManagerSpigot.of(main, configManager).register();
        punishManager = new PunishManagerSpigot(main, storage, configManager, discordManager).register();
        reportManager = ReportManagerSpigot.of(main, storage, configManager, punishManager, discordManager).register();
        api = StormPunishSpigotAPI.of(main, punishManager, reportManager, reasonManager).register();

        // The flags come from ConfigMainSpigot, not from the sections ConfigManagerSpigot reads,
        // and the same two values go to every punishment command.
        boolean hasServers = configMain.getBoolean("has-servers");
        boolean needEvidence = configMain.getBoolean("need-evidence-on-commands");
        command("ban", new BanCommand(configManager, punishManager, serverManager, hasServers, needEvidence));
        command("tempban", new TempBanCommand(configManager, punishManager, serverManager, hasServers, needEvidence));
        command("banip", new BanIPCommand(configManager, punishManager, serverManager, hasServers, needEvidence));
        command("tempbanip", new TempBanIPCommand(configManager, punishManager, serverManager, hasServers, needEvidence));
        command("mute", new MuteCommand(configManager, punishManager, serverManager, hasServers, needEvidence));
        command("tempmute", new TempMuteCommand(configManager, punishManager, serverManager, hasServers, needEvidence));
        command("kick", new KickCommand(main, configManager));
        command("warn", new WarnCommand(main, configManager, punishManager, serverManager, reasonManager));
        command("unpunish", new UnpunishCommand(configManager, punishManager, serverManager, hasServers));
        command("historic", new HistoricCommand(main, configManager, punishManager));
        command("report", new ReportCommand(main, configManager, reportManager, reasonManager, serverManager,
                hasServers, configMain.getBoolean("reports-book-enabled")));
        // ReportsCommand gets only an executor, because command() accepts only an object that is
        // both CommandExecutor and TabCompleter.
        main.getCommand("reports").setExecutor(new ReportsCommand(main, configManager, reportManager));

        server.getPluginManager().registerEvents(new PlayerListeners(main, configManager, punishManager, serverManager, reasonManager), main);
        server.getPluginManager().registerEvents(new SoundListeners(main), main);
        // Only the sending side of the channel is registered.
        server.getMessenger().registerOutgoingPluginChannel(main, PluginMessageEvent.getChannel());
    }

    /**
     * The intersection bound lets one object serve as both executor and tab completer. A name not
     * declared in plugin.yml makes getCommand return null and this call throw.
     */
    private <T extends CommandExecutor & TabCompleter> void command(String name, T command) {
        main.getCommand(name).setExecutor(command);
        main.getCommand(name).setTabCompleter(command);
    }

    public void stop() {
        // Removes every listener registered for main, so events raised later in the run do not
        // reach this instance.
        HandlerList.unregisterAll(main);
    }

    // What the stand-in server prints (messages, sounds, menus, kicks) while the action runs
    public static String printed(Runnable action) {
        // System.out is swapped for a buffer during the action and restored in finally, even when
        // the action throws; anything written to System.out on other threads meanwhile also lands
        // in the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        // Decoded with the platform default charset, the same one the wrapping PrintStream encoded
        // with.
        return buffer.toString();
    }
}
