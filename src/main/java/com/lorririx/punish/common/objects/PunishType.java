package com.lorririx.punish.common.objects;

public enum PunishType {
    BAN("Ban", ""),
    BAN_IP("IP ban", ""),
    TEMP_BAN("Temporary ban", ""),
    TEMP_BAN_IP("Temporary IP ban", ""),
    MUTE("Mute", ""),
    TEMP_MUTE("Temporary mute", "");

    private final String name;
    // The texture id of the head that stands for the type in the menus; none is known, so the head is plain.
    private final String skull;

    PunishType(String name, String skull) {
        this.name = name;
        this.skull = skull;
    }

    public String getName() {
        return name;
    }

    public String getSkull() {
        return skull;
    }
}
