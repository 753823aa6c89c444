/*
 * Tests PunishManagerSpigot directly against the in-memory MemorySql storage rather than
 * StartedSpigot. Setup builds a server, initialises MainSpigot, and registers the outgoing plugin
 * channel and the player listeners by hand. The tests cover loading from storage, sending queued
 * proxy messages and doing pending teleports on join, and edits to a punishment or warn. Those
 * edits must reach the copy in the manager's list and be saved.
 */
package com.lorririx.punish.spigot.managers;

import static com.lorririx.punish.spigot.StartedSpigot.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.ByteStreams;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.playerdata.MemorySql;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.listeners.PlayerListeners;
import com.lorririx.punish.spigot.listeners.PluginMessageEvent;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PunishManagerSpigotTest {
    /**
     * One uuid is used for every punishment and warn; it is random and fixed for as long as the
     * class is loaded.
     */
    private static final String UUID_TEXT = UUID.randomUUID().toString();
    private static final InetSocketAddress ADDRESS = new InetSocketAddress("127.0.0.1", 25565);

    private Server server;
    private MainSpigot main;
    private MemorySql storage;
    private PunishManagerSpigot manager;

    @BeforeEach
    void start() {
        server = new Server();
        // The server is set in Bukkit before MainSpigot is created, so code reaching Bukkit's
        // static server finds this one.
        Bukkit.setServer(server);
        main = new MainSpigot();
        main.init(server, Map.of("name", "Punish"), new File("target"));
        // The join test expects a plugin message to leave, which needs this outgoing channel
        // registered.
        server.getMessenger().registerOutgoingPluginChannel(main, PluginMessageEvent.getChannel());
        storage = new MemorySql();
        manager = new PunishManagerSpigot(main, storage, null, null);
        // These listeners tie a join to the manager, and both join tests rely on them.
        server.getPluginManager().registerEvents(new PlayerListeners(main, null, manager, null, null), main);
    }

    @AfterEach
    void stop() {
        // HandlerList keeps handlers statically, so without this the next test's events would also
        // reach this test's listeners.
        HandlerList.unregisterAll(main);
    }

    @Test
    void registerLoadsStorageAndTakesTheLastIds() {
        // The ids arrive out of order: ids 3, 8 and 5 are dated 100, 300 and 200.
        storage.punishesList.add(punish("3", 100L));
        storage.punishesList.add(punish("8", 300L));
        storage.punishesList.add(punish("5", 200L));
        storage.warnsList.add(warn("4"));
        storage.warnsList.add(warn("12"));

        // register returns the manager itself.
        assertSame(manager, manager.register());

        assertSame(storage.punishes, manager.getPunishes());
        // Id 8 is both the largest id and the one with the latest date. Among the warns, "12" wins
        // over "4", which comparing them as text would not give.
        assertEquals(8, manager.getLastPunishId());
        assertEquals(12, manager.getLastWarnId());
        // The list comes back with id 8, dated 300, at its head.
        assertEquals("8", manager.getPunishesList().get(0).getId());
    }

    // The managers queue a message to the proxy while nobody is online; their tags are hidden, so one is queued here.
    @Test
    void messageQueuedWhileNobodyIsOnlineLeavesWhenAPlayerJoins() {
        // An empty message is enough, since only its leaving is checked.
        manager.getPending().add(ByteStreams.newDataOutput());

        String printed = printed(() -> server.addPlayer("Alex", ADDRESS, false));

        assertTrue(manager.getPending().isEmpty());
        assertTrue(printed.contains("[plugin message to the proxy through Alex]"), printed);
    }

    @Test
    void teleportAskedFromAnotherServerIsDoneWhenThePlayerJoins() {
        Player staff = server.addPlayer("Staff", ADDRESS, true);
        // This builds the uuid from "OfflinePlayer:" plus the name, the same derivation this test
        // relies on the server using when Alex joins.
        UUID alex = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes());
        manager.getPendingTeleport().put(alex, staff.getUniqueId());

        String printed = printed(() -> server.addPlayer("Alex", ADDRESS, false));

        // Staff is already online, so Alex is moved to Staff, and the entry is removed once it is
        // done.
        assertTrue(printed.contains("[teleport] Alex to Staff"), printed);
        assertFalse(manager.getPendingTeleport().containsKey(alex));
    }

    @Test
    void changingReasonReachesTheListedCopyAndStorage() {
        Punish listed = punish("7", 100L);
        storage.punishesList.add(listed);
        PunishPlayer player = new PunishPlayer(UUID_TEXT, "Alex", "127.0.0.1", new ArrayList<>(List.of(listed)), new ArrayList<>());
        storage.punishes.put(UUID_TEXT, player);
        manager.register();
        // This is a separate Punish with the same id 7. The change must reach the listed object,
        // found by id, as well as this one.
        Punish shown = punish("7", 100L);

        manager.changePunishReason(shown, "Cheating", 9000L);

        assertEquals("Cheating", listed.getReason());
        assertEquals(9000L, listed.getExpire());
        assertEquals("Cheating", shown.getReason());
        assertEquals(9000L, shown.getExpire());
        // The PunishPlayer holding the punishment is what gets saved, and it is the first entry in
        // saved.
        assertSame(player, storage.saved.get(0));
    }

    @Test
    void changingEvidenceReachesTheListedCopyAndStorage() {
        Punish listed = punish("7", 100L);
        storage.punishesList.add(listed);
        PunishPlayer player = new PunishPlayer(UUID_TEXT, "Alex", "127.0.0.1", new ArrayList<>(List.of(listed)), new ArrayList<>());
        storage.punishes.put(UUID_TEXT, player);
        manager.register();
        // A second object with id 7, as in the reason test.
        Punish shown = punish("7", 100L);

        manager.changePunishEvidence(shown, "https://evidence");

        assertEquals("https://evidence", listed.getEvidence());
        assertEquals("https://evidence", shown.getEvidence());
        assertSame(player, storage.saved.get(0));
    }

    @Test
    void removingAWarnDeactivatesTheListedCopyAndSaves() {
        Warn listed = warn("4");
        storage.warnsList.add(listed);
        PunishPlayer player = new PunishPlayer(UUID_TEXT, "Alex", "127.0.0.1", new ArrayList<>(), new ArrayList<>(List.of(listed)));
        storage.punishes.put(UUID_TEXT, player);
        manager.register();
        Warn shown = warn("4");

        // Removing a warn deactivates it rather than taking it out of the list.
        manager.removeWarn(shown);

        assertFalse(listed.isActive());
        assertFalse(shown.isActive());
        assertSame(player, storage.saved.get(0));
    }

    private static Punish punish(String id, long date) {
        // Every punishment is an active MUTE on "lobby" with expire 0; only the id and date vary.
        return new Punish(id, UUID_TEXT, "Alex", "lobby", "Lobby", "Spam", "Staff", "none", PunishType.MUTE, date, 0L, true);
    }

    private static Warn warn(String id) {
        return new Warn(id, UUID_TEXT, "Alex", "lobby", "Lobby", "Spam", 60, "Staff", "none", PunishType.TEMP_MUTE, 100L, 100L, 1, true);
    }
}
