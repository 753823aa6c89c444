/*
 * Checks that ReportManagerBungee.register loads reports from storage only when reports-enabled is
 * true, orders them with the highest numeric id first and records the largest id. One
 * Configuration object is shared between both managers, and the flag is set only after the first
 * manager has registered.
 */
package com.lorririx.punish.bungee.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lorririx.punish.bungee.MainBungee;
import com.lorririx.punish.bungee.utils.ConfigManagerBungee;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.playerdata.MemorySql;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import net.md_5.bungee.config.Configuration;

import org.junit.jupiter.api.Test;

import standin.bungee.StandinProxyServer;

class ReportManagerBungeeTest {

    @Test
    void registerLoadsTheReportsNewestFirstOnlyWhenReportsAreOn() throws Exception {
        MainBungee main = PunishManagerBungeeTest.pluginIn(new StandinProxyServer(new File("target"), new PrintStream(OutputStream.nullOutputStream())));
        MemorySql storage = new MemorySql();
        // The ids compare as numbers. Descending text order would give 7, 3, 11, while the
        // expected order puts 11 first.
        storage.reports.add(report("7"));
        storage.reports.add(report("11"));
        storage.reports.add(report("3"));
        // With no reports-enabled key, the first manager loads nothing.
        Configuration config = new Configuration();

        ReportManagerBungee off = ReportManagerBungee.of(main, storage, new ConfigManagerBungee(config), null).register();
        config.set("reports-enabled", true);
        ReportManagerBungee on = ReportManagerBungee.of(main, storage, new ConfigManagerBungee(config), null).register();

        assertNull(off.getReports());
        // assertSame shows the manager keeps storage's own list, sorted in place, not a copy.
        assertSame(storage.reports, on.getReports());
        assertEquals("11", on.getReports().get(0).getId());
        // 11 is the largest of 7, 11 and 3, returned as an int.
        assertEquals(11, on.getLastReportId());
    }

    private static Report report(String id) {
        return new Report(id, "uuid", "Alex", "lobby", "Lobby", "Cheating", "Staff", 100L, 100L);
    }
}
