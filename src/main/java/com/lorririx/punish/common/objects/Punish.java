/*
 * Holds one punishment record: who was punished, on which server, by whom, its type and its times.
 * Identity fields are final. Only reason, evidence, expire and active can change, through setters,
 * and PunishManagerSpigot changes them on both its listed copy and the player's copy.
 */
package com.lorririx.punish.common.objects;

public class Punish {
    /**
     * Managers look punishments up by this id with equals.
     */
    private final String id;
    private final String uuid;
    private final String name;
    private final String serverKey;
    private final String serverName;
    private String reason;
    private final String author;
    private String evidence;
    private final PunishType type;
    /**
     * Creation time, which PunishManagerSpigot formats as a date with Utils.getDateFormatter.
     */
    private final long date;
    /**
     * PunishManagerSpigot compares this with System.currentTimeMillis and treats zero or less as
     * no expiry.
     */
    private long expire;
    /**
     * Set to false when the punishment is lifted; the entry stays in the lists.
     */
    private boolean active;

    public Punish(String id, String uuid, String name, String serverKey, String serverName, String reason, String author, String evidence, PunishType type, long date, long expire, boolean active) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
        this.serverKey = serverKey;
        this.serverName = serverName;
        this.reason = reason;
        this.author = author;
        this.evidence = evidence;
        this.type = type;
        this.date = date;
        this.expire = expire;
        this.active = active;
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

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getAuthor() {
        return author;
    }

    public String getEvidence() {
        return evidence;
    }

    public void setEvidence(String evidence) {
        this.evidence = evidence;
    }

    public PunishType getType() {
        return type;
    }

    public long getDate() {
        return date;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
