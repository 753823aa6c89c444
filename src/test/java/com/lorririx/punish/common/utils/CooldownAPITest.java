/*
 * Checks that CooldownAPI keeps a separate cooldown per player. After 30 seconds are added, that
 * player has between 25 and 30 thousand milliseconds left. Another player has no cooldown and
 * reads 0, and adding again with 0 seconds ends the cooldown at once.
 */
package com.lorririx.punish.common.utils;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CooldownAPITest {

    @Test
    void cooldownRunsForItsSecondsOnlyForThatPlayer() {
        // The two players differ in name, uuid and port.
        Player reporter = new Player("Alex", UUID.randomUUID(), new InetSocketAddress("127.0.0.1", 25565), false);
        Player other = new Player("Steve", UUID.randomUUID(), new InetSocketAddress("127.0.0.1", 25566), false);

        CooldownAPI.addCooldown(reporter, 30);

        assertTrue(CooldownAPI.haveCooldown(reporter));
        long left = CooldownAPI.getCooldown(reporter);
        // Milliseconds are returned: 30 seconds is 30_000, and the lower bound leaves 5 seconds
        // for a slow run.
        assertTrue(left > 25_000 && left <= 30_000);
        assertFalse(CooldownAPI.haveCooldown(other));
        assertEquals(0, CooldownAPI.getCooldown(other));

        // A second add replaces the earlier cooldown with one that has already ended.
        CooldownAPI.addCooldown(reporter, 0);
        assertFalse(CooldownAPI.haveCooldown(reporter));
    }
}
