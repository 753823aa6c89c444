/*
 * Starts the proxy side of the punishment system. It loads config.yml, opens MySQL storage with or
 * without a Hikari pool, then builds the Discord, punishment and report managers, the API and
 * three listeners, each handed the objects it needs. Construction order matters because each step
 * takes what earlier steps made. The static instance is set first so code reached during setup can
 * find the plugin. On shutdown it writes punishments and reports back through the storage,
 * skipping whatever was never created.
 */
package com.lorririx.punish.bungee;

import com.lorririx.punish.bungee.api.StormPunishBungeeAPI;
import com.lorririx.punish.bungee.discord.DiscordManagerBungee;
import com.lorririx.punish.bungee.listeners.ChatEvent;
import com.lorririx.punish.bungee.listeners.PlayerLoginEvent;
import com.lorririx.punish.bungee.listeners.PluginMessageEvent;
import com.lorririx.punish.bungee.managers.PunishManagerBungee;
import com.lorririx.punish.bungee.managers.ReportManagerBungee;
import com.lorririx.punish.bungee.playerdata.MySQL;
import com.lorririx.punish.bungee.playerdata.MySQLHikari;
import com.lorririx.punish.bungee.utils.ConfigManagerBungee;
import com.lorririx.punish.common.playerdata.Sql;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Executor;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class MainBungee extends Plugin {

    /**
     * Set at the start of onEnable, so getInstance returns null until the proxy enables the
     * plugin.
     */
    private static MainBungee instance;

    private Configuration configMain;
    private Sql storage;
    private PunishManagerBungee punishManager;
    private ReportManagerBungee reportManager;

    public static MainBungee getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        try {
            this.configMain = loadConfig();
        } catch (IOException e) {
            // A config that can't be read or copied aborts enabling, and nothing after this point
            // runs.
            throw new IllegalStateException("Could not load config.yml", e);
        }
        ConfigManagerBungee configManager = new ConfigManagerBungee(configMain);

        Configuration mysql = configMain.getSection("mysql");
        // Each storage task goes to the proxy scheduler's async pool for this plugin, so database
        // work runs off the calling thread.
        Executor executor = task -> getProxy().getScheduler().runAsync(this, task);
        // The hikari flag only picks the class; both take the same eight arguments from the mysql
        // section.
        if (mysql.getBoolean("hikari")) {
            this.storage = new MySQLHikari(mysql.getString("host"), mysql.getInt("port"), mysql.getString("database"),
                    mysql.getString("user"), mysql.getString("password"), mysql.getBoolean("use-custom-url"),
                    mysql.getString("custom-url"), executor);
        } else {
            this.storage = new MySQL(mysql.getString("host"), mysql.getInt("port"), mysql.getString("database"),
                    mysql.getString("user"), mysql.getString("password"), mysql.getBoolean("use-custom-url"),
                    mysql.getString("custom-url"), executor);
        }

        // The Discord manager is built first because both managers below take it, and the API
        // comes last because it takes both managers.
        DiscordManagerBungee discordManager = DiscordManagerBungee.of(this, configManager).register();
        this.punishManager = PunishManagerBungee.of(this, storage, configManager, discordManager,
                configMain.getBoolean("count-expired-punishes")).register();
        this.reportManager = ReportManagerBungee.of(this, storage, configManager, discordManager).register();
        StormPunishBungeeAPI.of(this, punishManager, reportManager).register();

        // The channel is registered before the listener that reads it.
        getProxy().registerChannel(PluginMessageEvent.getChannel());
        PluginManager pluginManager = getProxy().getPluginManager();
        pluginManager.registerListener(this, new PlayerLoginEvent(configManager, punishManager,
                configMain.getBoolean("can-join-lobby-banned"), configMain.getStringList("lobbies")));
        pluginManager.registerListener(this, new ChatEvent(configManager, punishManager,
                configMain.getStringList("blocked-commands")));
        pluginManager.registerListener(this, new PluginMessageEvent(this, punishManager, reportManager));
    }

    // Also called by MySQL and MySQLHikari when the connection fails, before the managers exist.
    @Override
    public void onDisable() {
        if (storage == null) {
            return;
        }
        // Punishments are saved only when the punish manager was created.
        if (punishManager != null) {
            storage.savePunishes(true);
        }
        // Reports are saved only when they were loaded; a null report list means there is nothing
        // to write.
        if (reportManager != null && reportManager.getReports() != null) {
            storage.saveReports(true);
        }
    }

    // The default file is bungee-config.yml in the jar, saved as config.yml in the data folder.
    private Configuration loadConfig() throws IOException {
        File file = new File(getDataFolder(), "config.yml");
        // The bundled default is copied only when config.yml is absent, so an edited file is never
        // overwritten; mkdirs creates the data folder on first run.
        if (!file.exists()) {
            getDataFolder().mkdirs();
            try (InputStream in = getResourceAsStream("bungee-config.yml")) {
                Files.copy(in, file.toPath());
            }
        }
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
    }

    public Configuration getConfigMain() {
        return configMain;
    }

    public PunishManagerBungee getPunishManager() {
        return punishManager;
    }

    public ReportManagerBungee getReportManager() {
        return reportManager;
    }
}
