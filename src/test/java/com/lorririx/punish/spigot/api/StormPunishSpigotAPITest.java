/*
 * Tests the Spigot API's IP-ban check and its reason lookup against a plugin started in a
 * temporary folder. Each test gets a fresh StartedSpigot in @BeforeEach, and @AfterEach stops it.
 * Players are put straight into the punish manager's map, so the API reads them without going
 * through storage.
 */
package com.lorririx.punish.spigot.api;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Reason;
import com.lorririx.punish.spigot.StartedSpigot;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StormPunishSpigotAPITest {
    @TempDir
    Path folder;

    private StartedSpigot spigot;

    @BeforeEach
    void start() {
        spigot = new StartedSpigot(folder.toFile(), null);
    }

    @AfterEach
    void stop() {
        spigot.stop();
    }

    // The API looks players up by the key PunishManagerSpigot keeps them under
    private void punish(String key, String serverKey, PunishType type, long expire, boolean active) {
        // The punishment has id "1" and date 100, and the player key is reused as both uuid and
        // name. The ban test passes an expire of 0 for bans with no end, and those count as
        // banned.
        Punish punish = new Punish("1", key, key, serverKey, serverKey, "Spam", "Staff", "none", type, 100L, expire, active);
        // Each call replaces whatever entry sits under this key, so every key holds exactly one
        // punishment.
        spigot.punishManager.getPunishes().put(key, new PunishPlayer(key, key, "127.0.0.1", new ArrayList<>(List.of(punish)), new ArrayList<>()));
    }

    @Test
    void anIPBanCountsWhileActiveUnexpiredAndOnThisServer() {
        long now = System.currentTimeMillis();
        punish("banned", "main", PunishType.BAN_IP, 0L, true);
        punish("banned-for-a-while", "main", PunishType.TEMP_BAN_IP, now + 60000L, true);
        punish("expired", "main", PunishType.TEMP_BAN_IP, now - 60000L, true);
        punish("lifted", "main", PunishType.BAN_IP, 0L, false);
        punish("elsewhere", "lobby", PunishType.BAN_IP, 0L, true);
        punish("muted", "main", PunishType.MUTE, 0L, true);

        assertSame(spigot.api, StormPunishSpigotAPI.getInstance());
        assertTrue(spigot.api.isBannedByIP("banned"));
        assertTrue(spigot.api.isBannedByIP("banned-for-a-while"));
        // Each key fails one condition. "expired" ended 60 s ago, "lifted" is inactive and
        // "elsewhere" is on "lobby" rather than "main". "muted" is a mute, not an IP ban, and
        // "unknown" has no entry at all. The key is the assertion message, so a failure names its
        // case.
        for (String key : List.of("expired", "lifted", "elsewhere", "muted", "unknown")) {
            assertFalse(spigot.api.isBannedByIP(key), key);
        }
    }

    @Test
    void aReasonIsFoundByItsKeyWhateverTheCase() {
        Reason spam = new Reason("spam", "Spam", null, PunishType.MUTE, "staff", false, 60);
        spigot.reasonManager.getReasons().add(spam);

        // The lookup ignores case: "SPAM" finds the reason stored as "spam", and an unknown key
        // gives null instead of throwing.
        assertSame(spam, spigot.api.getReasonByKey("SPAM"));
        assertNull(spigot.api.getReasonByKey("hack"));
    }
}
