/*
 * Starts the game-server side. It writes and reloads config.yml and opens SQLite storage in the
 * data folder, with an executor that runs tasks on Bukkit's async scheduler. It then builds the
 * server, reason, Discord, punish and report managers in dependency order, publishes the API,
 * registers commands and listeners, and opens the plugin channel both ways. Commands and listeners
 * receive the managers directly, and the static instance gives other code the same objects. On
 * disable the punishments are written back, and the reports too when enabled.
 */
package com.lorririx.punish.spigot;

import com.lorririx.punish.common.playerdata.Sql;
import com.lorririx.punish.common.utils.Formatter;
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
import com.lorririx.punish.spigot.listeners.ChatEvent;
import com.lorririx.punish.spigot.listeners.PlayerListeners;
import com.lorririx.punish.spigot.listeners.PlayerLoginEvent;
import com.lorririx.punish.spigot.listeners.PluginMessageEvent;
import com.lorririx.punish.spigot.listeners.SoundListeners;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.managers.ReasonManager;
import com.lorririx.punish.spigot.managers.ReportManagerSpigot;
import com.lorririx.punish.spigot.managers.ServerManager;
import com.lorririx.punish.spigot.playerdata.SQLite;
import com.lorririx.punish.spigot.syncmarket.SyncMarketListeners;
import com.lorririx.punish.spigot.utils.ConfigMainSpigot;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;

import java.io.File;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class MainSpigot extends JavaPlugin {
    /**
     * Assigned first in onEnable, so getInstance returns null before that.
     */
    private static MainSpigot instance;
    private ConfigMainSpigot configMain;
    private ConfigManagerSpigot configManager;
    private Sql sql;
    private ServerManager serverManager;
    private ReasonManager reasonManager;
    private DiscordManagerSpigot discordManager;
    private PunishManagerSpigot punishManager;
    private ReportManagerSpigot reportManager;

    @Override
    public void onEnable() {
        instance = this;
        configMain = new ConfigMainSpigot(this, "config.yml");
        configMain.saveDefaultConfig();
        configMain.reloadConfig();
        // Settings are wrapped in ConfigManagerSpigot after the file is loaded and before anything
        // that reads them is built.
        configManager = new ConfigManagerSpigot(configMain).register();

        // Database tasks are handed to Bukkit's async scheduler under this plugin.
        sql = new SQLite(new File(getDataFolder(), "database.db"),
                task -> getServer().getScheduler().runTaskAsynchronously(this, task));
        serverManager = ServerManager.of(this, configManager).register();
        reasonManager = ReasonManager.of(this, configManager).register();
        discordManager = DiscordManagerSpigot.of(this, configManager).register();
        // The Discord manager comes before the punish and report managers, which take it; the
        // report manager also takes the punish manager, so it is built after it.
        punishManager = new PunishManagerSpigot(this, sql, configManager, discordManager).register();
        reportManager = ReportManagerSpigot.of(this, sql, configManager, punishManager, discordManager).register();
        StormPunishSpigotAPI.of(this, punishManager, reportManager, reasonManager).register();

        // Both flags are read once here and passed by value to the punishment commands, so a later
        // config change does not reach those commands.
        boolean hasServers = configMain.getBoolean("has-servers");
        boolean needEvidenceOnCommands = configMain.getBoolean("need-evidence-on-commands");
        registerCommand("ban", new BanCommand(configManager, punishManager, serverManager, hasServers, needEvidenceOnCommands));
        registerCommand("tempban", new TempBanCommand(configManager, punishManager, serverManager, hasServers, needEvidenceOnCommands));
        registerCommand("banip", new BanIPCommand(configManager, punishManager, serverManager, hasServers, needEvidenceOnCommands));
        registerCommand("tempbanip", new TempBanIPCommand(configManager, punishManager, serverManager, hasServers, needEvidenceOnCommands));
        registerCommand("mute", new MuteCommand(configManager, punishManager, serverManager, hasServers, needEvidenceOnCommands));
        registerCommand("tempmute", new TempMuteCommand(configManager, punishManager, serverManager, hasServers, needEvidenceOnCommands));
        registerCommand("kick", new KickCommand(this, configManager));
        registerCommand("warn", new WarnCommand(this, configManager, punishManager, serverManager, reasonManager));
        registerCommand("unpunish", new UnpunishCommand(configManager, punishManager, serverManager, hasServers));
        registerCommand("historic", new HistoricCommand(this, configManager, punishManager));
        registerCommand("report", new ReportCommand(this, configManager, reportManager, reasonManager, serverManager,
                hasServers, configMain.getBoolean("reports-book-enabled")));
        // reports gets only an executor, with no tab completer set.
        getCommand("reports").setExecutor(new ReportsCommand(this, configManager, reportManager));

        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(new ChatEvent(this, configManager, punishManager,
                configMain.getStringList("blocked-commands"), configManager.isBungeeCord()), this);
        pluginManager.registerEvents(new PlayerListeners(this, configManager, punishManager, serverManager, reasonManager), this);
        pluginManager.registerEvents(new PlayerLoginEvent(this, configManager, punishManager), this);
        pluginManager.registerEvents(new SoundListeners(this), this);
        // The SyncMarket listeners are created only when a plugin named SyncMarket is loaded.
        if (pluginManager.getPlugin("SyncMarket") != null) {
            new SyncMarketListeners(this);
        }

        // The same channel is opened outgoing, for PunishManagerSpigot's messages to the proxy,
        // and incoming, for PluginMessageEvent.
        getServer().getMessenger().registerOutgoingPluginChannel(this, PluginMessageEvent.getChannel());
        getServer().getMessenger().registerIncomingPluginChannel(this, PluginMessageEvent.getChannel(),
                new PluginMessageEvent(this, configManager, punishManager, reportManager));

        Formatter.setup();
    }

    @Override
    public void onDisable() {
        // SQLite disables the plugin from its constructor when it can't connect
        if (sql == null) {
            return;
        }
        // Punishments are written whenever storage exists, with no config check.
        sql.savePunishes(true);
        // reports load only when enabled (ReportManagerSpigot.register); saving an empty list would delete them
        if (configManager.isReportsEnabled()) {
            sql.saveReports(true);
        }
    }

    /**
     * The type bound lets one object serve as both executor and tab completer; each name must be
     * declared in plugin.yml, since getCommand returns null for an unknown command.
     */
    private <T extends CommandExecutor & TabCompleter> void registerCommand(String name, T command) {
        getCommand(name).setExecutor(command);
        getCommand(name).setTabCompleter(command);
    }

    public static MainSpigot getInstance() {
        return instance;
    }

    public ConfigMainSpigot getConfigMain() {
        return configMain;
    }

    public ConfigManagerSpigot getConfigManager() {
        return configManager;
    }

    public ServerManager getServerManager() {
        return serverManager;
    }

    public ReasonManager getReasonManager() {
        return reasonManager;
    }

    public DiscordManagerSpigot getDiscordManager() {
        return discordManager;
    }

    public PunishManagerSpigot getPunishManager() {
        return punishManager;
    }

    public ReportManagerSpigot getReportManager() {
        return reportManager;
    }

    /**
     * PunishManagerSpigot compares this with each punishment's server key to decide whether the
     * punishment applies here.
     */
    public String getServerKey() {
        return configMain.getString("server-key");
    }

    // Servers from 1.13 on name their materials anew
    public boolean isNew() {
        // The version is split on dots and dashes: "1.16.5-R0.1-SNAPSHOT" gives 16 at index 1,
        // which is at least 13, so true; "1.8.8-R0.1-SNAPSHOT" gives 8, so false.
        String[] version = getServer().getBukkitVersion().split("[.-]");
        return Integer.parseInt(version[1]) >= 13;
    }
}
