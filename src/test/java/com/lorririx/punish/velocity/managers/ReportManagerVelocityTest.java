/*
 * Checks how the report manager loads and removes reports held in an in-memory storage. Each test
 * builds a manager over the storage with a configuration holding only reports-enabled. It then
 * calls register() to load and inspects the manager's list and what the storage recorded as saved.
 */
package com.lorririx.punish.velocity.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.playerdata.MemorySql;
import com.lorririx.punish.velocity.MainVelocity;
import com.lorririx.punish.velocity.utils.ConfigManagerVelocity;
import com.velocitypowered.api.proxy.ProxyServer;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ReportManagerVelocityTest {
    private final MainVelocity main = new MainVelocity(new ProxyServer(), null);
    private final MemorySql storage = new MemorySql();

    @Test
    void registerLoadsTheReportsNewestFirstOnlyWhenReportsAreOn() {
        // Ids go in out of order. Newest first must put "11" ahead of "7" and "3", which shows
        // they compare as numbers: as text, "7" would come first.
        storage.reports.add(report("7"));
        storage.reports.add(report("11"));
        storage.reports.add(report("3"));

        ReportManagerVelocity off = ReportManagerVelocity.of(main, storage, config(false), null).register();
        ReportManagerVelocity on = ReportManagerVelocity.of(main, storage, config(true), null).register();

        // With reports off, register() loads nothing and the list stays null, not empty.
        assertNull(off.getReports());
        // assertSame shows the manager keeps and reorders the storage's own list rather than a
        // copy.
        assertSame(storage.reports, on.getReports());
        assertEquals("11", on.getReports().get(0).getId());
        // The last id is the highest one loaded, 11.
        assertEquals(11, on.getLastReportId());
    }

    // No backend server is connected: the plugin's channel is named by hidden strings, so a message to one stops.
    @Test
    void removingAReportDropsItMarksItDeletedAndSavesIt() {
        Report kept = report("3");
        Report removed = report("7");
        storage.reports.add(kept);
        storage.reports.add(removed);
        ReportManagerVelocity manager = ReportManagerVelocity.of(main, storage, config(true), null).register();

        // There is no try block, so removeReport must return normally here.
        manager.removeReport(removed);

        assertEquals(List.of(kept), manager.getReports());
        assertTrue(removed.isDeleted());
        // Only the removed report is saved; the kept one is not written again.
        assertEquals(List.of(removed), storage.savedReports);
    }

    private static ConfigManagerVelocity config(boolean reportsEnabled) {
        // Only reports-enabled is set, so any other key the manager reads is absent from this map.
        return new ConfigManagerVelocity(Map.of("reports-enabled", reportsEnabled));
    }

    private static Report report(String id) {
        return new Report(id, "uuid", "Alex", "lobby", "Lobby", "Cheating", "Staff", 100L, 100L);
    }
}
