/*
 * Report against a player, recording the player, the server, the reason and author, plus date,
 * last-update and deleted state. The identity fields are final. Only the two timestamps and the
 * deleted flag change after construction, through their setters.
 */
package com.lorririx.punish.common.objects;

public class Report {
    private final String id;
    private final String uuid;
    private final String name;
    private final String serverKey;
    private final String serverName;
    private final String reason;
    private final String author;
    private long date;
    private long lastUpdate;
    private boolean deleted;

    public Report(String id, String uuid, String name, String serverKey, String serverName, String reason, String author, long date, long lastUpdate) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
        this.serverKey = serverKey;
        this.serverName = serverName;
        this.reason = reason;
        this.author = author;
        this.date = date;
        this.lastUpdate = lastUpdate;
        // The static initializer sets flags[0] to 0 and runs before any instance is built, so
        // every new Report starts with deleted false.
        this.deleted = flags[0] != 0;
    }

    public String getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getServerKey() {
        return serverKey;
    }

    public String getServerName() {
        return serverName;
    }

    public String getReason() {
        return reason;
    }

    public String getAuthor() {
        return author;
    }

    public long getDate() {
        return date;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Single-entry table that only the constructor reads, to seed the deleted flag.
     */
    private static int[] flags;

    static {
        initFlags();
    }

    private static void initFlags() {
        flags = new int[1];
        flags[0] = 0;
    }
}
