/*
 * Orders reports newest first by parsing their ids as ints and comparing them in reverse, so ids
 * "10" and "3" sort as 10 then 3; a non-numeric id throws NumberFormatException.
 */
package com.lorririx.punish.common.utils;

import com.lorririx.punish.common.objects.Report;

import java.util.Comparator;

public class ReportComparator implements Comparator<Report> {
    @Override
    public int compare(Report first, Report second) {
        return Long.compare(Integer.parseInt(second.getId()), Integer.parseInt(first.getId()));
    }
}
