/*
 * Checks the three common comparators. Punishments sort by date, newest first, while warns and
 * reports sort by id read as a number, highest first. The objects built here differ only in id,
 * and in date for punishments.
 */
package com.lorririx.punish.common.utils;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.objects.Warn;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ComparatorsTest {

    @Test
    void punishesSortNewestFirst() {
        // Dates 100, 300 and 200 for ids 1, 2 and 3 give the order 2, 3, 1.
        List<Punish> punishes = new ArrayList<>(Arrays.asList(punish("1", 100L), punish("2", 300L), punish("3", 200L)));
        punishes.sort(new PunishComparator());
        assertEquals(Arrays.asList("2", "3", "1"), punishes.stream().map(Punish::getId).toList());
    }

    @Test
    void warnsAndReportsSortByNumericIdHighestFirst() {
        // Sorted as text in descending order, 9, 10 and 2 would become 9, 2, 10; as numbers they
        // become 10, 9, 2.
        List<Warn> warns = new ArrayList<>(Arrays.asList(warn("9"), warn("10"), warn("2")));
        warns.sort(new WarnComparator());
        assertEquals(Arrays.asList("10", "9", "2"), warns.stream().map(Warn::getId).toList());

        List<Report> reports = new ArrayList<>(Arrays.asList(report("9"), report("10"), report("2")));
        reports.sort(new ReportComparator());
        assertEquals(Arrays.asList("10", "9", "2"), reports.stream().map(Report::getId).toList());
    }

    private static Punish punish(String id, long date) {
        return new Punish(id, "uuid", "name", "key", "server", "reason", "author", "evidence", PunishType.BAN, date, 0L, true);
    }

    private static Warn warn(String id) {
        return new Warn(id, "uuid", "name", "key", "server", "reason", 60, "author", "evidence", PunishType.TEMP_MUTE, 1L, 1L, 1, true);
    }

    private static Report report(String id) {
        return new Report(id, "uuid", "name", "key", "server", "reason", "author", 1L, 1L);
    }
}
