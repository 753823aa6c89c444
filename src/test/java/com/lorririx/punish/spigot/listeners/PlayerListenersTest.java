/*
 * Tests that the player listeners clear a player's state on quit or kick, and that they leave chat
 * alone when no evidence is being typed. busy fills three pieces of state: the evidence map, the
 * pending-teleport map and a CooldownAPI cooldown. assertForgotten checks that each of them is
 * gone.
 */
package com.lorririx.punish.spigot.listeners;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lorririx.punish.common.utils.CooldownAPI;
import com.lorririx.punish.spigot.StartedSpigot;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerListenersTest {
    private static final InetSocketAddress ADDRESS = new InetSocketAddress("127.0.0.1", 25565);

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

    // What a player leaves behind: a piece of evidence being typed, a teleport to do, a report cooldown
    private Player busy(String name) {
        Player player = spigot.server.addPlayer(name, ADDRESS, false);
        // The evidence map is keyed by the Player object while the teleport map is keyed by UUID,
        // so both removals are exercised.
        spigot.punishManager.getEditingEvidence().put(player, new ArrayList<>());
        spigot.punishManager.getPendingTeleport().put(player.getUniqueId(), UUID.randomUUID());
        // CooldownAPI is static, so a cooldown left behind here would outlive this server within
        // the same JVM.
        CooldownAPI.addCooldown(player, 60);
        return player;
    }

    private void assertForgotten(Player player) {
        assertFalse(spigot.punishManager.getEditingEvidence().containsKey(player));
        assertFalse(spigot.punishManager.getPendingTeleport().containsKey(player.getUniqueId()));
        assertFalse(CooldownAPI.haveCooldown(player));
    }

    @Test
    void aPlayerWhoLeavesOrIsKickedIsForgotten() {
        Player alex = busy("Alex");
        Player steve = busy("Steve");

        // Alex leaves through removePlayer, while Steve only receives a PlayerKickEvent, so the
        // kick listener alone must clear his state.
        spigot.server.removePlayer(alex);
        spigot.server.getPluginManager().callEvent(new PlayerKickEvent(steve));

        assertForgotten(alex);
        assertForgotten(steve);
    }

    @Test
    void chatIsLeftAloneWhileNoEvidenceIsBeingTyped() {
        Player alex = spigot.server.addPlayer("Alex", ADDRESS, false);
        // The message looks like evidence, yet nobody is in the evidence map, so the listener must
        // not cancel it.
        AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(alex, "https://evidence");

        spigot.server.getPluginManager().callEvent(chat);

        assertFalse(chat.isCancelled());
    }
}
