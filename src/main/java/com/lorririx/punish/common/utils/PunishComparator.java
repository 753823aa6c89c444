/*
 * Orders punishments newest first by comparing their dates in reverse.
 */
package com.lorririx.punish.common.utils;

import com.lorririx.punish.common.objects.Punish;

import java.util.Comparator;

public class PunishComparator implements Comparator<Punish> {
    @Override
    public int compare(Punish p1, Punish p2) {
        // The arguments are swapped, so a larger date sorts earlier.
        return Long.compare(p2.getDate(), p1.getDate());
    }
}
