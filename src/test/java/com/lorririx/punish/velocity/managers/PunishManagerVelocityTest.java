package com.lorririx.punish.velocity.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.playerdata.MemorySql;
import com.lorririx.punish.velocity.MainVelocity;
import com.lorririx.punish.velocity.utils.ConfigManagerVelocity;
import com.velocitypowered.api.proxy.ProxyServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// No backend server is connected: the plugin's channel is named by hidden strings, so a message to one stops.
class PunishManagerVelocityTest {
    private static final String UUID_TEXT = UUID.randomUUID().toString();

    private MemorySql storage;
    private PunishPlayer player;
    private Punish listed;

    @BeforeEach
    void store() {
        storage = new MemorySql();
        listed = punish();
        storage.punishesList.add(listed);
        player = new PunishPlayer(UUID_TEXT, "Alex", "127.0.0.1", new ArrayList<>(List.of(listed)), new ArrayList<>());
        storage.punishes.put(UUID_TEXT, player);
    }

    @Test
    void changingEvidenceReachesTheListedCopyAndStorage() {
        Punish shown = punish();

        try {
            loaded().changePunishEvidence(shown, "https://evidence");
        } catch (NullPointerException stopsOnTheHiddenTag) {
            // The change is saved first; its notice to the servers goes under a hidden tag.
        }

        assertEquals("https://evidence", listed.getEvidence());
        assertEquals("https://evidence", shown.getEvidence());
        assertSame(player, storage.saved.get(0));
    }

    // A backend server's message about an id the player lacks reaches the manager as null.
    @Test
    void nothingIsChangedOrSavedForAPunishOrWarnNotFound() {
        PunishManagerVelocity manager = loaded();

        manager.removePunish(null, "Staff");
        manager.changePunishReason(null, "Cheating", 9000L);
        manager.changePunishEvidence(null, "https://evidence");
        manager.removeWarn(null);

        assertTrue(storage.saved.isEmpty());
        assertEquals("Spam", listed.getReason());
        assertTrue(listed.isActive());
    }

    private PunishManagerVelocity loaded() {
        PunishManagerVelocity manager = PunishManagerVelocity.of(new MainVelocity(new ProxyServer(), null), storage,
                new ConfigManagerVelocity(Map.of("dados", Map.of())), null, false);
        try {
            manager.register();
        } catch (NullPointerException stopsOnTheHiddenIntervalKey) {
            // register() loads the storage, then stops on the hidden key of the statistics interval.
        }
        return manager;
    }

    private static Punish punish() {
        return new Punish("7", UUID_TEXT, "Alex", "lobby", "Lobby", "Spam", "Staff", "none", PunishType.MUTE, 100L, 0L, true);
    }
}
