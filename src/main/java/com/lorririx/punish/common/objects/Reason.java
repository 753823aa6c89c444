/*
 * Describes one selectable punishment reason: its key, display name, menu icon, the punishment
 * type it gives, an optional permission, whether evidence is required and a duration in seconds.
 */
package com.lorririx.punish.common.objects;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Reason {
    private final String key;
    private final String name;
    private final ItemStack icon;
    private final PunishType type;
    private final String perm;
    private final boolean needEvidences;
    private final int durationInSeconds;

    public Reason(String key, String name, ItemStack icon, PunishType type, String perm, boolean needEvidences, int durationInSeconds) {
        this.key = key;
        this.name = name;
        this.icon = icon;
        this.type = type;
        this.perm = perm;
        this.needEvidences = needEvidences;
        this.durationInSeconds = durationInSeconds;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public ItemStack getIcon() {
        return icon;
    }

    public PunishType getType() {
        return type;
    }

    public String getPerm() {
        return perm;
    }

    public boolean isNeedEvidences() {
        return needEvidences;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    /**
     * A null or empty perm lets any player use the reason; otherwise Bukkit's hasPermission
     * decides.
     */
    public boolean canPunish(Player player) {
        return perm == null || perm.isEmpty() || player.hasPermission(perm);
    }
}
