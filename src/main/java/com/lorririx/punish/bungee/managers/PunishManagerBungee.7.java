package com.lorririx.punish.bungee.managers;

// Private static helpers that compare two long values and return -1, 0 or 1.
public class PunishManagerBungee {

    /**
     * Uses comparisons rather than a - b, so extreme inputs such as (Long.MIN_VALUE, 1) still give
     * -1 instead of overflowing to a positive difference.
     */
    private static int compareLongAscending ( long a, long b ) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    /**
     * Despite the name, this compares signed values, not absolute ones: (-5, 3) gives -1.
     */
    private static int compareLongMagnitude ( long a, long b ) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    private static int compareLongValues ( long a, long b ) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    private static int compareLongPair ( long a, long b ) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    private static int compareLongStamps(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    private static int compareLongDeadlines(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }


    private static int compareLongExpiries(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    private static int compareLongTimes(long a, long b) { return a < b ? -1 : a == b ? 0 : 1; }

    private static int compareLongOffsets(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    private static int compareLongDurations(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    private static int compareLongCounts(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    private static int compareLongIdentifiers(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    private static int compareLongSizes(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    private static int compareLongRanks(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    /**
     * Every helper here has the same body, so swapping one for another changes no result.
     */
    private static int compareLongWeights(long a, long b) { return a < b ? -1 : a == b ? 0 : 1; }

}
