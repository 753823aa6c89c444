/*
 * Checks that the Bungee punishment manager, when it changes a punishment's reason or evidence or
 * removes a warn, updates both the object it is handed and the separate copy held in storage. It
 * also checks that the manager saves the owning player once and sends a plugin message to each of
 * the two registered servers. Null input must change, save and print nothing. Each test gets a
 * fresh StandinProxyServer that prints into a buffer, a MainBungee made without its constructor,
 * and a MemorySql whose collections the manager is pointed at.
 */
package com.lorririx.punish.bungee.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorririx.punish.bungee.MainBungee;
import com.lorririx.punish.bungee.events.UnwarnBungeeEvent;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.playerdata.MemorySql;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.event.EventHandler;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.bungee.StandinProxyServer;
import sun.misc.Unsafe;

// register() stops on the hidden key of the statistics interval, so the manager is given the storage's
// collections through its own setters, as register() would have done.
class PunishManagerBungeeTest {
    /**
     * One random uuid per run, shared by every punishment, warn and stored player, so the manager
     * finds the stored player through the object it is given.
     */
    private static final String UUID_TEXT = UUID.randomUUID().toString();

    /**
     * Collects everything the proxy prints, including the per-server plugin message lines that
     * assertToEveryServer looks for.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private MainBungee main;
    private MemorySql storage;
    private PunishManagerBungee manager;

    @BeforeEach
    void start() throws Exception {
        // Autoflush is on, so each printed line is in the buffer before the assertions read it.
        StandinProxyServer proxy = new StandinProxyServer(new File("target"), new PrintStream(printed, true));
        // Two servers let assertToEveryServer tell a broadcast from a message sent to one server
        // only.
        proxy.server("lobby");
        proxy.server("survival");
        main = pluginIn(proxy);
        storage = new MemorySql();
        manager = PunishManagerBungee.of(main, storage, null, null, false);
        manager.setPunishes(storage.punishes);
        manager.setPunishesList(storage.punishesList);
        manager.setWarnsList(storage.warnsList);
    }

    @Test
    void changingReasonReachesTheListedCopyStorageAndEveryServer() {
        // listed and shown are distinct objects with the same id 7, so the test fails if the
        // manager edits only what it was handed.
        Punish listed = punish();
        PunishPlayer player = stored(List.of(listed), List.of());
        Punish shown = punish();

        manager.changePunishReason(shown, "Cheating", 9000L);

        assertEquals("Cheating", listed.getReason());
        assertEquals(9000L, listed.getExpire());
        assertEquals("Cheating", shown.getReason());
        assertEquals(9000L, shown.getExpire());
        // MemorySql.savePunish appends to saved, and the first entry must be the very PunishPlayer
        // stored under UUID_TEXT.
        assertSame(player, storage.saved.get(0));
        assertToEveryServer();
    }

    @Test
    void changingEvidenceReachesTheListedCopyStorageAndEveryServer() {
        Punish listed = punish();
        PunishPlayer player = stored(List.of(listed), List.of());
        Punish shown = punish();

        manager.changePunishEvidence(shown, "https://evidence");

        assertEquals("https://evidence", listed.getEvidence());
        assertEquals("https://evidence", shown.getEvidence());
        assertSame(player, storage.saved.get(0));
        assertToEveryServer();
    }

    @Test
    void removingAWarnDeactivatesTheListedCopySavesTellsEveryServerAndFiresTheEvent() {
        Warn listed = warn();
        PunishPlayer player = stored(List.of(), List.of(listed));
        Warn shown = warn();
        UnwarnListener listener = new UnwarnListener();
        // Registered on the plugin's own proxy, so the UnwarnBungeeEvent fired by removeWarn
        // reaches this listener.
        main.getProxy().getPluginManager().registerListener(main, listener);

        manager.removeWarn(shown);

        assertFalse(listed.isActive());
        assertFalse(shown.isActive());
        assertSame(player, storage.saved.get(0));
        assertToEveryServer();
        // Exactly one event fired, carrying a warn equal to the one passed to removeWarn.
        assertEquals(List.of(shown), listener.fired);
    }

    // A backend server's message about an id the player lacks reaches the manager as null.
    @Test
    void nothingIsChangedSavedOrSentForAPunishOrWarnNotFound() {
        // Each call gets null for the punish or warn.
        manager.removePunish(null, "Staff");
        manager.changePunishReason(null, "Cheating", 9000L);
        manager.changePunishEvidence(null, "https://evidence");
        manager.removeWarn(null);

        assertTrue(storage.saved.isEmpty());
        // Not even a plugin message line may be printed.
        assertEquals("", printed.toString());
    }

    /**
     * Adds the items to the flat lists the manager searches and wraps them in one player under
     * UUID_TEXT. The player's lists are new ArrayLists holding the same objects.
     */
    private PunishPlayer stored(List<Punish> punishes, List<Warn> warns) {
        storage.punishesList.addAll(punishes);
        storage.warnsList.addAll(warns);
        PunishPlayer player = new PunishPlayer(UUID_TEXT, "Alex", "127.0.0.1", new ArrayList<>(punishes), new ArrayList<>(warns));
        storage.punishes.put(UUID_TEXT, player);
        return player;
    }

    /**
     * Matches the exact line the proxy prints for a plugin message sent to each named server.
     */
    private void assertToEveryServer() {
        String output = printed.toString();
        assertTrue(output.contains("[to server lobby] plugin message"), output);
        assertTrue(output.contains("[to server survival] plugin message"), output);
    }

    /**
     * An active MUTE with expiry 0 and reason Spam; the reason test changes these to Cheating and
     * 9000.
     */
    private static Punish punish() {
        return new Punish("7", UUID_TEXT, "Alex", "lobby", "Lobby", "Spam", "Staff", "none", PunishType.MUTE, 100L, 0L, true);
    }

    private static Warn warn() {
        return new Warn("4", UUID_TEXT, "Alex", "lobby", "Lobby", "Spam", 60, "Staff", "none", PunishType.TEMP_MUTE, 100L, 100L, 1, true);
    }

    /**
     * Records, in arrival order, the warn of each UnwarnBungeeEvent it receives.
     */
    public static class UnwarnListener implements Listener {
        private final List<Warn> fired = new ArrayList<>();

        @EventHandler
        public void on(UnwarnBungeeEvent event) {
            fired.add(event.getWarn());
        }
    }

    // A Plugin's constructor demands the proxy's plugin class loader; the plugin is made without it and
    // given its proxy as that loader would.
    static MainBungee pluginIn(ProxyServer proxy) throws Exception {
        // Unsafe.allocateInstance creates the object without running any constructor, so its
        // fields keep default values until init sets the proxy and description.
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        MainBungee main = (MainBungee) ((Unsafe) field.get(null)).allocateInstance(MainBungee.class);
        // init is not accessible from this package, so it is called reflectively after
        // setAccessible.
        Method init = Plugin.class.getDeclaredMethod("init", ProxyServer.class, PluginDescription.class);
        init.setAccessible(true);
        PluginDescription description = new PluginDescription();
        // Only the name is filled in on the description.
        description.setName("Punish");
        init.invoke(main, proxy, description);
        return main;
    }
}
