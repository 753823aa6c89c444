/*
 * Tests menu click handling and how the two paged menu types lay items out across pages. A
 * StartedSpigot with the players Staff and Alex is started for each test. Slots are compared by
 * the printed form of their ItemStack, so a slot reads like ARROW "A" or null.
 * assertTimeoutPreemptively wraps each paging call, so a layout that never finds room fails after
 * five seconds instead of hanging.
 */
package com.lorririx.punish.spigot.menus;

import static com.lorririx.punish.spigot.StartedSpigot.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorririx.punish.common.objects.Server;
import com.lorririx.punish.spigot.StartedSpigot;
import com.lorririx.punish.spigot.utils.ItemUtils;
import com.lorririx.punish.spigot.utils.MenuPaged;
import com.lorririx.punish.spigot.utils.MenuPagedWithoutSlots;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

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
        // Every item is an arrow with data 0, told apart only by its display name.
        return ItemUtils.criarItem(name, Material.ARROW, (short) 0, false);
    }

    // The menus take the slot of a click as their own only when their own inventory was clicked
    @Test
    void aClickInThePlayersOwnInventoryPicksNoMenuItem() {
        spigot.serverManager.getServers().add(new Server("main", "Main", named("Main")));
        // Constructing the menu opens it for Staff, and the instance itself is not kept.
        new WarnServerSelectMenu(staff, spigot.main, spigot.configManager, spigot.punishManager, spigot.serverManager,
                spigot.reasonManager, alex, alex.getUniqueId(), "Alex", null, null, null);
        Inventory menu = staff.getOpenInventory();
        // Slot 11 of the menu holds the server "Main" added above.
        assertEquals("ARROW \"Main\"", String.valueOf(menu.getItem(11)));
        staff.getInventory().setItem(11, named("Sword"));
        // Staff's own inventory now has a different item at the same slot 11, and the click names
        // that inventory, so reading slot 11 of the menu would wrongly pick Main.
        InventoryClickEvent click = new InventoryClickEvent(staff, menu, staff.getInventory(), 11);

        assertEquals("", printed(() -> spigot.server.getPluginManager().callEvent(click)));
        // The click is cancelled, nothing is printed and the menu stays open.
        assertTrue(click.isCancelled());
        assertEquals(menu, staff.getOpenInventory());
    }

    private MenuPagedWithoutSlots withoutSlots() {
        // This is an anonymous 54-slot menu whose clicks do nothing.
        return new MenuPagedWithoutSlots(staff, "", 54) {
            @Override
            public void onClick(Player player, int slot) {
            }
        };
    }

    private static String slots(Inventory page) {
        // The contents of slots 10 to 13 are joined with spaces.
        return IntStream.range(10, 14).mapToObj(slot -> String.valueOf(page.getItem(slot))).collect(Collectors.joining(" "));
    }

    // Items go to the free slots from the start slot up to the end slot, a new page when they are full;
    // a decoration stays, and each item's value is kept at the slot and page of that item
    @Test
    void thePagedMenusFillTheirFreeSlotsPageByPage() {
        ItemStack border = named("Border");
        MenuPaged paged = new MenuPaged(staff, "", 54) {
        };
        // The two menus are set up in different ways but must give the same layout, with a border
        // at 11 and 13. Three items with values a, b and c work out as follows. A goes to 10 and B
        // to 12, which fills page 1. C goes to 10 on page 2, and 12 stays empty.
        paged.addSlots(null, 10, 12);
        paged.addSlots(border, 11, 13);
        MenuPagedWithoutSlots withoutSlots = withoutSlots();
        withoutSlots.addNoItems(border, 11, 13);
        withoutSlots.setSlotPrevious(48);
        List<ItemStack> items = List.of(named("A"), named("B"), named("C"));

        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> paged.addItems(items, List.of("a", "b", "c"), false, 10, 13));
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> withoutSlots.addItems(items, List.of("a", "b", "c"), false, 10, 13));

        for (List<Inventory> pages : List.of(paged.getInventorys(), withoutSlots.getInventorys())) {
            assertEquals(2, pages.size());
            assertEquals("ARROW \"A\" ARROW \"Border\" ARROW \"B\" ARROW \"Border\"", slots(pages.get(0)));
            assertEquals("ARROW \"C\" ARROW \"Border\" null ARROW \"Border\"", slots(pages.get(1)));
        }
        // Values are keyed by page, counted from 1, then by slot: page 1 holds a at 10 and b at
        // 12, and page 2 holds c at 10.
        Map<Integer, Map<Integer, Object>> values = Map.of(1, Map.of(10, "a", 12, "b"), 2, Map.of(10, "c"));
        assertEquals(values, paged.getItemsCache());
        assertEquals(values, withoutSlots.getItemsCache());
    }

    // Without a free slot between the start and end slots the items can't be placed: one page, no endless paging
    @Test
    void thePagedMenusWithoutAFreeSlotMakeOnePage() {
        MenuPaged paged = new MenuPaged(staff, "", 54) {
        };
        // MenuPaged's only slot, 40, lies outside 10 to 13, and the other menu marks 10, 11 and 12
        // as taking no items. Each menu must stop at a single page.
        paged.addSlots(null, 40);
        MenuPagedWithoutSlots withoutSlots = withoutSlots();
        withoutSlots.addNoItems(null, 10, 11, 12);

        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> paged.addItems(List.of(named("A")), null, false, 10, 13));
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> withoutSlots.addItems(List.of(named("A")), null, false, 10, 13));

        assertEquals(1, paged.getInventorys().size());
        assertEquals(1, withoutSlots.getInventorys().size());
    }
}
