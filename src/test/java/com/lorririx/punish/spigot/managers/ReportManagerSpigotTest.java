/*
 * Tests loading, disabling and removing reports in ReportManagerSpigot, with reports placed in the
 * storage's list before register reads them. Each test starts its own StartedSpigot because the
 * settings differ, and @AfterEach stops it.
 */
package com.lorririx.punish.spigot.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.spigot.StartedSpigot;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportManagerSpigotTest {
    @TempDir
    Path folder;

    private StartedSpigot spigot;

    @AfterEach
    void stop() {
        spigot.stop();
    }

    private static Report report(String id) {
        // Every report has the same fields and the date 100; only the id differs.
        return new Report(id, "uuid", "Alex", "main", "Main", "Spam", "Staff", 100L, 100L);
    }

    @Test
    void reportsLoadNewestFirstAndTheLastIdFollowsThem() {
        spigot = new StartedSpigot(folder.toFile(), null);
        spigot.storage.reports.addAll(List.of(report("3"), report("12"), report("5")));

        // With every date equal, 12 still comes first, and the last id is 12, the largest of 3, 12
        // and 5 as numbers.
        ReportManagerSpigot manager = spigot.reportManager.register();

        // The manager holds the storage's own list rather than a copy.
        assertSame(spigot.storage.reports, manager.getReports());
        assertEquals("12", manager.getReports().get(0).getId());
        assertEquals(12, manager.getLastReportId());
    }

    @Test
    void reportsDisabledLoadNone() {
        // With reports-enabled set to false, register loads nothing and the last id stays 0, even
        // though storage holds id 3.
        spigot = new StartedSpigot(folder.toFile(), "reports-enabled: false");
        spigot.storage.reports.add(report("3"));

        assertTrue(spigot.reportManager.register().getReports().isEmpty());
        assertEquals(0, spigot.reportManager.getLastReportId());
    }

    @Test
    void aRemovedReportLeavesTheListAndIsSavedAsDeleted() {
        spigot = new StartedSpigot(folder.toFile(), null);
        Report report = report("3");
        spigot.storage.reports.add(report);
        spigot.reportManager.register();

        // Removing a report takes it off the list, marks it deleted and saves it once, instead of
        // dropping it from storage.
        spigot.reportManager.removeReport(report);

        assertTrue(spigot.reportManager.getReports().isEmpty());
        assertTrue(report.isDeleted());
        assertEquals(List.of(report), spigot.storage.savedReports);
    }
}
