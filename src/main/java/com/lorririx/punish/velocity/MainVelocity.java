/*
 * Starts the punishment plugin on a Velocity proxy. Velocity builds it by injection and then calls
 * onProxyInitialize, which loads config.yml and builds the storage (MySQLHikari or MySQL, chosen
 * by the "hikari" flag). It then builds the Discord, punishment, report and API managers in that
 * order, registers a plugin-message channel, and subscribes the login, chat and plugin-message
 * listeners. onProxyShutdown asks the storage to save punishments, and reports when they are
 * enabled. The static instance and the getters let other classes reach the proxy, the
 * configuration and the managers.
 */
package com.lorririx.punish.velocity;

import com.lorririx.punish.common.playerdata.Sql;
import com.lorririx.punish.velocity.api.StormPunishVelocityAPI;
import com.lorririx.punish.velocity.discord.DiscordManagerVelocity;
import com.lorririx.punish.velocity.listeners.ChatEvent;
import com.lorririx.punish.velocity.listeners.PlayerLoginEvent;
import com.lorririx.punish.velocity.listeners.PluginMessageEvent;
import com.lorririx.punish.velocity.managers.PunishManagerVelocity;
import com.lorririx.punish.velocity.managers.ReportManagerVelocity;
import com.lorririx.punish.velocity.playerdata.MySQL;
import com.lorririx.punish.velocity.playerdata.MySQLHikari;
import com.lorririx.punish.velocity.utils.ConfigManagerVelocity;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import org.yaml.snakeyaml.Yaml;

public class MainVelocity {

    /**
     * Set in the constructor, so getInstance returns null only before Velocity has created the
     * plugin.
     */
    private static MainVelocity instance;

    private static String[] strings;

    static {
        // The two channel strings are computed once, when the class loads, before any instance
        // exists.
        initStrings();
    }

    private final ProxyServer proxy;
    private final Path dataDirectory;

    /**
     * The raw SnakeYAML tree, in which nested blocks are nested maps; that is why "mysql" is cast
     * to a Map below.
     */
    private Map<String, Object> configuration;
    private ConfigManagerVelocity configManager;
    private Sql storage;
    private PunishManagerVelocity punishManager;
    private ReportManagerVelocity reportManager;
    private ChannelIdentifier modernChannel;

    @Inject
    public MainVelocity(ProxyServer proxy, @DataDirectory Path dataDirectory) {
        instance = this;
        this.proxy = proxy;
        this.dataDirectory = dataDirectory;
    }

    @Subscribe
    @SuppressWarnings("unchecked")
    public void onProxyInitialize(ProxyInitializeEvent event) throws IOException {
        configuration = loadConfiguration();
        configManager = new ConfigManagerVelocity(configuration);

        // Each cast assumes the YAML type: a missing key fails on unboxing, and a quoted port
        // throws ClassCastException. Such a failure aborts initialization before storage is set.
        Map<String, Object> settings = (Map<String, Object>) configuration.get("mysql");
        String host = (String) settings.get("host");
        int port = (Integer) settings.get("port");
        String database = (String) settings.get("database");
        String user = (String) settings.get("user");
        String password = (String) settings.get("password");
        boolean useCustomUrl = (Boolean) settings.get("use-custom-url");
        String customUrl = (String) settings.get("custom-url");
        // Each task is handed to the proxy scheduler as an immediate task owned by this plugin, so
        // the storage never runs work on the calling thread.
        Executor executor = task -> proxy.getScheduler().buildTask(this, task).schedule();
        storage = (Boolean) settings.get("hikari")
                ? new MySQLHikari(host, port, database, user, password, useCustomUrl, customUrl, executor)
                : new MySQL(host, port, database, user, password, useCustomUrl, customUrl, executor);

        // The Discord manager comes first because the punishment and report managers take it;
        // those two must exist before the API and the listeners that receive them.
        DiscordManagerVelocity discordManager = DiscordManagerVelocity.of(this, configManager).register();
        punishManager = PunishManagerVelocity.of(this, storage, configManager, discordManager,
                (Boolean) configuration.get("count-expired-punishes")).register();
        reportManager = ReportManagerVelocity.of(this, storage, configManager, discordManager).register();
        StormPunishVelocityAPI.of(this, punishManager, reportManager).register();

        // The channel is built from the strings decoded at class load and must be registered
        // before PluginMessageEvent can receive messages on it.
        modernChannel = MinecraftChannelIdentifier.create(strings[0], strings[1]);
        proxy.getChannelRegistrar().register(modernChannel);
        // "can-join-lobby-banned" is unboxed, so it must be present; "lobbies" and
        // "blocked-commands" are passed as they are, possibly null.
        proxy.getEventManager().register(this, new PlayerLoginEvent(configManager, punishManager,
                (Boolean) configuration.get("can-join-lobby-banned"), (List<String>) configuration.get("lobbies")));
        proxy.getEventManager().register(this, new ChatEvent(configManager, punishManager,
                (List<String>) configuration.get("blocked-commands")));
        proxy.getEventManager().register(this, new PluginMessageEvent(this, punishManager, reportManager));
    }

    @Subscribe
    public void onProxyShutdown(ProxyShutdownEvent event) {
        // MySQL and MySQLHikari can fail in their constructors, before the storage is set
        if (storage == null) {
            return;
        }
        storage.savePunishes(true);
        // configManager is never null here, because onProxyInitialize sets it before storage.
        if (configManager.isReportsEnabled()) {
            storage.saveReports(true);
        }
    }

    private Map<String, Object> loadConfiguration() throws IOException {
        Path file = dataDirectory.resolve("config.yml");
        // Only on first run: the directory is created and the bundled default is copied; an
        // existing file is never overwritten.
        if (Files.notExists(file)) {
            Files.createDirectories(dataDirectory);
            try (InputStream defaults = MainVelocity.class.getResourceAsStream("/velocity-config.yml")) {
                Files.copy(defaults, file);
            }
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // An empty file loads as null, and a file whose root is not a mapping fails the cast,
            // so onProxyInitialize needs a mapping at the root.
            return new Yaml().load(reader);
        }
    }

    public static MainVelocity getInstance() {
        return instance;
    }

    public ProxyServer getProxy() {
        return proxy;
    }

    public Map<String, Object> getConfiguration() {
        return configuration;
    }

    public PunishManagerVelocity getPunishManager() {
        return punishManager;
    }

    public ReportManagerVelocity getReportManager() {
        return reportManager;
    }

    public ChannelIdentifier getModernChannel() {
        return modernChannel;
    }

    private static void initStrings() {
        strings = new String[2];
        strings[0] = decryptDes("", "");
        strings[1] = decryptDes("", "");
    }

    /**
     * The key is hashed and the digest cut or zero-padded to the 8 bytes a DES key needs. The data
     * is Base64-decoded, decrypted with the provider's default DES mode and padding, and read as
     * UTF-8. Any exception prints its stack trace and yields null.
     */
    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
