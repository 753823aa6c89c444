/*
 * Checks which sound each online player hears when punish, unpunish and warn events are fired. The
 * server prints every played sound as a tagged line, and heard captures what one event prints.
 * HEARD is the expected pair of lines, Staff then Alex in join order.
 */
package com.lorririx.punish.spigot.listeners;

import static com.lorririx.punish.spigot.StartedSpigot.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.spigot.StartedSpigot;
import com.lorririx.punish.spigot.events.PunishSpigotEvent;
import com.lorririx.punish.spigot.events.UnpunishSpigotEvent;
import com.lorririx.punish.spigot.events.WarnSpigotEvent;

import java.net.InetSocketAddress;
import java.nio.file.Path;

import org.bukkit.event.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoundListenersTest {
    /**
     * Both players hear ENTITY_PLAYER_LEVELUP, whatever flag they were added with.
     */
    private static final String HEARD = "[sound to Staff] ENTITY_PLAYER_LEVELUP\n[sound to Alex] ENTITY_PLAYER_LEVELUP\n";

    @TempDir
    Path folder;

    private StartedSpigot spigot;

    private void start(String settings) {
        spigot = new StartedSpigot(folder.toFile(), settings);
        spigot.server.addPlayer("Staff", new InetSocketAddress("127.0.0.1", 25565), true);
        spigot.server.addPlayer("Alex", new InetSocketAddress("127.0.0.2", 25565), false);
    }

    @AfterEach
    void stop() {
        spigot.stop();
    }

    private String heard(Event event) {
        // Carriage returns are stripped so the comparison holds with either line separator.
        return printed(() -> spigot.server.getPluginManager().callEvent(event)).replace("\r", "");
    }

    private static Punish punish(PunishType type) {
        return new Punish("1", "uuid", "Alex", "main", "Main", "Spam", "Staff", "none", type, 100L, 0L, true);
    }

    @Test
    void everyoneOnlineHearsEachPunishmentItsUnpunishAndAWarn() {
        start(null);

        // Every PunishType is fired under the default settings, so a type that plays no sound
        // fails here.
        for (PunishType type : PunishType.values()) {
            assertEquals(HEARD, heard(new PunishSpigotEvent(punish(type))), type.name());
        }
        assertEquals(HEARD, heard(new UnpunishSpigotEvent(punish(PunishType.BAN))));
        assertEquals(HEARD, heard(new WarnSpigotEvent(new Warn("4", "uuid", "Alex", "main", "Main", "Spam", 60, "Staff",
                "none", PunishType.TEMP_MUTE, 100L, 100L, 1, true))));
    }

    @Test
    void aSoundLeftEmptyPlaysNothingAndTheOthersStay() {
        // ban is blanked and mute is set explicitly. Under these settings TEMP_BAN_IP is silent
        // while TEMP_MUTE still plays.
        start("sounds: {ban: '', mute: ENTITY_PLAYER_LEVELUP}");

        assertEquals("", heard(new PunishSpigotEvent(punish(PunishType.TEMP_BAN_IP))));
        assertEquals(HEARD, heard(new PunishSpigotEvent(punish(PunishType.TEMP_MUTE))));
        // Unpunishing a mute plays nothing here, even though mute keeps its sound.
        assertEquals("", heard(new UnpunishSpigotEvent(punish(PunishType.MUTE))));
    }
}
