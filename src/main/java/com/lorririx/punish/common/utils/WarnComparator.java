/*
 * Orders warns by numeric id, highest first, so ids "3" and "10" sort as 10 then 3.
 */
package com.lorririx.punish.common.utils;

import com.lorririx.punish.common.objects.Warn;

import java.util.Comparator;

public class WarnComparator implements Comparator<Warn> {
    @Override
    public int compare(Warn first, Warn second) {
        return Long.compare(Integer.parseInt(second.getId()), Integer.parseInt(first.getId()));
    }
}
