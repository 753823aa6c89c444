/*
 * Drives the plugin's commands through the server's dispatcher and tab completion. It checks
 * argument completion and refusals for missing permission, missing arguments, the console and
 * unknown server names. Each test calls start with its own optional YAML, which boots a
 * StartedSpigot and adds the players "Staff" and "Alex", and @AfterEach stops it. Chat is captured
 * with printed and counted by its recipient tag, so a test asserts how many messages reached whom.
 */
package com.lorririx.punish.spigot.cmds;

import static com.lorririx.punish.spigot.StartedSpigot.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.spigot.StartedSpigot;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    @TempDir
    Path folder;

    private StartedSpigot spigot;
    private Player staff;
    private Player alex;

    private void start(String yaml) {
        spigot = new StartedSpigot(folder.toFile(), yaml);
        // Staff is added with true and Alex with false, and the permission test relies on Alex
        // lacking what Staff has.
        staff = spigot.server.addPlayer("Staff", new InetSocketAddress("127.0.0.1", 25565), true);
        alex = spigot.server.addPlayer("Alex", new InetSocketAddress("127.0.0.2", 25565), false);
    }

    @AfterEach
    void stop() {
        spigot.stop();
    }

    // Alex's punishments, as storage loads them
    private void punishAlex(Punish... punishes) {
        String uuid = alex.getUniqueId().toString();
        // Punishments go into both the storage's flat list and Alex's PunishPlayer. Then register
        // reloads the manager from storage, so this must run after start and before any command
        // reads them.
        spigot.storage.punishesList.addAll(List.of(punishes));
        spigot.storage.punishes.put(uuid, new PunishPlayer(uuid, "Alex", "127.0.0.2", new ArrayList<>(List.of(punishes)), new ArrayList<>()));
        spigot.punishManager.register();
    }

    private Punish punish(String id, long expire, boolean active) {
        // Every punishment is a BAN on server "main" dated 100; only the id, expire and active
        // flag vary.
        return new Punish(id, alex.getUniqueId().toString(), "Alex", "main", "Main", "Spam", "Staff", "none",
                PunishType.BAN, 100L, expire, active);
    }

    private String run(Player sender, String... lines) {
        return printed(() -> {
            for (String line : lines) {
                // dispatchCommand must report the command as handled, and the line is the message
                // so a failing line names itself.
                assertTrue(spigot.server.dispatchCommand(sender, line), line);
            }
        });
    }

    private static int count(String printed, String text) {
        // A limit of -1 keeps trailing empty pieces, so pieces minus one counts occurrences even
        // at the end. For example, "a[x]b[x]" splits into "a", "b" and "", which gives 2.
        return printed.split(Pattern.quote(text), -1).length - 1;
    }

    @Test
    void thePlayerArgumentCompletesWithThePlayersOnline() {
        start(null);

        // Every listed command completes its first argument with the online players in join order,
        // and completes nothing for the second argument.
        for (String command : List.of("ban", "tempban", "banip", "tempbanip", "mute", "tempmute", "kick", "warn", "historic", "report")) {
            assertEquals(List.of("Staff", "Alex"), spigot.server.tabComplete(staff, command + " "), command);
            assertEquals(List.of(), spigot.server.tabComplete(staff, command + " Alex "), command);
        }
    }

    @Test
    void unpunishCompletesTheIdsOfActiveUnexpiredPunishments() {
        start(null);
        long now = System.currentTimeMillis();
        // Id 8 (inactive) and id 9 (expired a minute ago) drop out, which leaves 7 (no expiry) and
        // 10 (a minute left) in list order.
        punishAlex(punish("7", 0L, true), punish("8", 0L, false), punish("9", now - 60000L, true), punish("10", now + 60000L, true));

        assertEquals(List.of("7", "10"), spigot.server.tabComplete(staff, "unpunish "));
    }

    // Lifting one asks the proxy under a hidden tag, so only the refusals are followed here.
    @Test
    void unpunishByIdRefusesAnInactiveExpiredOrUnknownPunishment() {
        start("bungeecord: true");
        punishAlex(punish("17", 0L, true), punish("18", 0L, false), punish("19", System.currentTimeMillis() - 60000L, true));

        // There are four attempts: 18 is inactive, 19 has expired, 99 does not exist, and 17 is
        // named with server "lobby". Each must give Staff exactly one message and send nothing to
        // the proxy.
        String refused = run(staff, "unpunish 18", "unpunish 19", "unpunish 99", "unpunish 17 lobby");

        assertFalse(refused.contains("plugin message"), refused);
        assertEquals(4, count(refused, "[to Staff]"), refused);
    }

    @Test
    void staffCommandsRefuseAPlayerWithoutTheirPermission() {
        start(null);
        punishAlex(punish("17", 0L, true));

        // Alex is refused four times, one message each. The checks that follow show nothing
        // happened: Staff is still online, the punishment is still active and no menu is open.
        String printed = run(alex, "kick Staff spam", "ban Staff spam", "unpunish 17", "historic Staff");

        assertEquals(4, count(printed, "[to Alex]"), printed);
        assertNotNull(spigot.server.getPlayerExact("Staff"));
        assertEquals(1, spigot.punishManager.getPunishes().size());
        assertTrue(spigot.punishManager.getPunishesList().get(0).isActive());
        assertNull(alex.getOpenInventory());
    }

    @Test
    void commandsShowTheirUsageWhenArgumentsAreMissing() {
        start(null);

        // Each of the eight lines lacks an argument, so each gives one usage message, and no kick
        // or punishment follows.
        String printed = run(staff, "ban", "tempban Alex", "banip", "tempbanip Alex", "mute", "tempmute Alex", "kick Alex", "unpunish");

        assertEquals(8, count(printed, "[to Staff]"), printed);
        assertNotNull(spigot.server.getPlayerExact("Alex"));
        assertTrue(spigot.punishManager.getPunishes().isEmpty());
    }

    @Test
    void playerOnlyCommandsRefuseTheConsole() {
        start(null);

        // run is not used here, because it sends as a player and asserts that each dispatch
        // returned true. These results are ignored, and only the four console messages are
        // counted.
        String printed = printed(() -> {
            for (String line : List.of("warn Alex", "historic Alex", "report Alex spam", "reports")) {
                spigot.server.dispatchCommand(spigot.server.getConsoleSender(), line);
            }
        });

        assertEquals(4, count(printed, "[to CONSOLE]"), printed);
    }

    @Test
    void punishingOnAServerTheNetworkDoesNotKnowIsRefused() {
        // With has-servers on, "lobby" is never added to the server manager. So all three lines
        // are refused, and nothing is punished or queued for the proxy.
        start("has-servers: true");

        String printed = run(staff, "ban Nobody lobby spam", "banip Nobody lobby spam", "unpunish Alex lobby");

        assertEquals(3, count(printed, "[to Staff]"), printed);
        assertTrue(spigot.punishManager.getPunishes().isEmpty());
        assertTrue(spigot.punishManager.getPending().isEmpty());
    }
}
