/*
 * Tests reading config.yml into ConfigManagerSpigot. load saves the default file into a temporary
 * data folder, reloads it and registers the manager. write replaces the file first, so load then
 * reads the test's YAML instead of the default. The tests check the defaults, case-insensitive
 * unavailable nicks, blank or missing sounds, and raw values under dados.
 */
package com.lorririx.punish.spigot.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorririx.punish.spigot.MainSpigot;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigManagerSpigotTest {

    @TempDir
    Path dataFolder;

    // What MainSpigot.onEnable does with the configuration, in the stand-in server
    private ConfigManagerSpigot load() {
        Server server = new Server();
        Bukkit.setServer(server);
        MainSpigot main = new MainSpigot();
        main.init(server, Map.of("name", "Punish"), dataFolder.toFile());
        ConfigMainSpigot configMain = new ConfigMainSpigot(main, "config.yml");
        // The save comes before the reload, and the second test depends on the save leaving an
        // already written file in place.
        configMain.saveDefaultConfig();
        configMain.reloadConfig();
        // register is what reads the values out of the reloaded file.
        return new ConfigManagerSpigot(configMain).register();
    }

    private void write(String yaml) throws IOException {
        Files.writeString(dataFolder.resolve("config.yml"), yaml);
    }

    @Test
    void theDefaultConfigurationIsSavedAndRead() {
        ConfigManagerSpigot config = load();

        assertTrue(new File(dataFolder.toFile(), "config.yml").exists());
        assertFalse(config.isBungeeCord());
        assertTrue(config.isReportsEnabled());
        // The default file allows 3 warns, and both sounds checked here default to
        // ENTITY_PLAYER_LEVELUP.
        assertEquals(3, config.getMaxWarns());
        assertEquals(Sound.ENTITY_PLAYER_LEVELUP, config.getSOUND_LEVELUP());
        assertEquals(Sound.ENTITY_PLAYER_LEVELUP, config.SOUND_BAN);
    }

    @Test
    void nicksSoundsAndValuesFollowTheConfiguration() throws IOException {
        // levelup is blank, mute is absent, ban is set and dados holds two values.
        write("unavailable-nicks: [Notch]\n"
                + "sounds: {levelup: '', ban: ENTITY_PLAYER_LEVELUP}\n"
                + "dados: {cooldown: 30, excluded: [vip]}\n"
                + "messages: {}\nkick: {}\n");
        ConfigManagerSpigot config = load();

        // The nick match ignores case, so "notch" matches Notch, and null is simply reported as
        // available.
        assertTrue(config.isNickUnavailable("notch"));
        assertFalse(config.isNickUnavailable("Steve"));
        assertFalse(config.isNickUnavailable(null));
        // an empty or missing sound plays none
        assertNull(config.getSOUND_LEVELUP());
        assertNull(config.SOUND_MUTE);
        assertEquals(Sound.ENTITY_PLAYER_LEVELUP, config.SOUND_BAN);
        // ReportCommand and ReasonManager cast these values
        assertEquals(30, (int) config.getDados().get("cooldown"));
        assertEquals(List.of("vip"), config.getDados().get("excluded"));
    }
}
