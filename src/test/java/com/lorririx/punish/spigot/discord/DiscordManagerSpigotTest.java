/*
 * Checks that the Discord manager leaves its bot null and its embeds empty, both with default
 * settings and with bungeecord on together with discord-enabled.
 */
package com.lorririx.punish.spigot.discord;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorririx.punish.spigot.StartedSpigot;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscordManagerSpigotTest {
    @TempDir
    Path folder;

    @Test
    void noBotStartsWhenDiscordIsOffOrTheServerIsBehindAProxy() {
        // null adds no settings. The second entry turns Discord on but also bungeecord, and both
        // runs must end with no bot. Each run is stopped before the next reuses the folder.
        for (String settings : new String[] {null, "bungeecord: true\ndiscord-enabled: true"}) {
            StartedSpigot spigot = new StartedSpigot(folder.toFile(), settings);

            assertNull(spigot.discordManager.getBot());
            assertTrue(spigot.discordManager.getEmbeds().isEmpty());
            spigot.stop();
        }
    }
}
