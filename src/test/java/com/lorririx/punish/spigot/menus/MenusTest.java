package com.lorririx.punish.spigot.menus;

import static com.lorririx.punish.spigot.StartedSpigot.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorririx.punish.common.objects.Server;
import com.lorririx.punish.spigot.StartedSpigot;
import com.lorririx.punish.spigot.utils.ItemUtils;

import java.net.InetSocketAddress;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenusTest {
    @TempDir
    Path folder;

    private StartedSpigot spigot;
    private Player staff;
    private Player alex;

    @BeforeEach
    void start() {
        spigot = new StartedSpigot(folder.toFile(), null);
        staff = spigot.server.addPlayer("Staff", new InetSocketAddress("127.0.0.1", 25565), true);
        alex = spigot.server.addPlayer("Alex", new InetSocketAddress("127.0.0.2", 25565), false);
    }

    @AfterEach
    void stop() {
        spigot.stop();
    }

    private static ItemStack named(String name) {
        return ItemUtils.criarItem(name, Material.ARROW, (short) 0, false);
    }

    // The menus take the slot of a click as their own only when their own inventory was clicked
    @Test
    void aClickInThePlayersOwnInventoryPicksNoMenuItem() {
        spigot.serverManager.getServers().add(new Server("main", "Main", named("Main")));
        new WarnServerSelectMenu(staff, spigot.main, spigot.configManager, spigot.punishManager, spigot.serverManager,
                spigot.reasonManager, alex, alex.getUniqueId(), "Alex", null, null, null);
        Inventory menu = staff.getOpenInventory();
        assertEquals("ARROW \"Main\"", String.valueOf(menu.getItem(11)));
        staff.getInventory().setItem(11, named("Sword"));
        InventoryClickEvent click = new InventoryClickEvent(staff, menu, staff.getInventory(), 11);

        assertEquals("", printed(() -> spigot.server.getPluginManager().callEvent(click)));
        assertTrue(click.isCancelled());
        assertEquals(menu, staff.getOpenInventory());
    }
}
