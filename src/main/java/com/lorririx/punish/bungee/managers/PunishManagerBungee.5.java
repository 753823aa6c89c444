package com.lorririx.punish.bungee.managers;

import com.google.common.io.ByteArrayDataOutput;
import com.lorririx.punish.bungee.MainBungee;
import com.lorririx.punish.bungee.discord.DiscordManagerBungee;
import com.lorririx.punish.bungee.utils.ConfigManagerBungee;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.playerdata.Sql;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PunishManagerBungee {

    private final MainBungee main;
    private final Sql storage;
    private final ConfigManagerBungee configManager;
    private final DiscordManagerBungee discordManager;
    /**
     * Fixed at construction. No setter changes it afterwards.
     */
    private final boolean countExpiredPunishes;

    private Map<String, PunishPlayer> punishes;
    private List<Punish> punishesList;
    private List<Warn> warnsList;

    private final List<ByteArrayDataOutput> pending = new ArrayList<>();

    /**
     * Field initializers read the static table, so intConstants must be filled before the first
     * instance is built, or construction throws NullPointerException.
     */
    private int lastPunishId = intConstants[0];
    private int lastWarnId = intConstants[0];

    // Encoded string table and integer constant table, filled in elsewhere in this class
    private static String[] decodedStrings;
    private static int[] intConstants;

    /**
     * Passes every argument through unchanged. Nothing here rejects null.
     */
    public static PunishManagerBungee of(MainBungee main, Sql storage, ConfigManagerBungee configManager, DiscordManagerBungee discordManager, boolean countExpiredPunishes) {
        return new PunishManagerBungee(main, storage, configManager, discordManager, countExpiredPunishes);
    }

    public MainBungee getMain() { return this.main; }

    public Sql getStorage() { return this.storage; }

    public ConfigManagerBungee getConfigManager() { return this.configManager; }

    public DiscordManagerBungee getDiscordManager() { return this.discordManager; }

    public boolean isCountExpiredPunishes() { return this.countExpiredPunishes; }

    /**
     * Keeps the caller's map itself, so later changes made through either reference are shared.
     * Until this is called, punishes stays null, and getPunishes returns null.
     */
    public void setPunishes(Map<String, PunishPlayer> punishes) {
        this.punishes = punishes;
    }

    /**
     * Same sharing as setPunishes, and punishesList stays null until set.
     */
    public void setPunishesList(List<Punish> punishesList) {
        this.punishesList = punishesList;
    }

    /**
     * Same sharing as setPunishes, and warnsList stays null until set.
     */
    public void setWarnsList(List<Warn> warnsList) {
        this.warnsList = warnsList;
    }

    /**
     * Stored as given, with no range check and no comparison against existing punishment ids.
     */
    public void setLastPunishId(int ID) {
        this.lastPunishId = ID;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setLastWarnId(int ID) {
        this.lastWarnId = ID;
    }

    @Override
    public boolean equals(final Object o) {
        if (isSameReference(o, this)) return intConstants[1]!=0;
        if (isZero(o instanceof PunishManagerBungee ?1:0 )) return intConstants[0]!=0;
        final PunishManagerBungee other = (PunishManagerBungee) o;

        // Also asking the other object keeps equality symmetric when a subclass narrows canEqual.
        if (isZero(other.canEqual((Object) this) ?1:0)) return intConstants[0]!=0;

        // Primitive fields are compared before the object fields, so cheap mismatches return
        // early.
        if (isNotEqual(this.getLastPunishId(), other.getLastPunishId())) return intConstants[0]!=0;
        if (isNotEqual(this.getLastWarnId(), other.getLastWarnId())) return intConstants[0]!=0;
        if (isNotEqual(this.isCountExpiredPunishes() ?1:0, other.isCountExpiredPunishes() ?1:0)) return intConstants[0]!=0;

        Object this$main = this.getMain();
        Object other$main = other.getMain();
        // Two null fields count as equal, but a null on only one side does not.
        if (isNull(this$main)) {
            if (isNotNull(other$main)) return intConstants[0]!=0;
        } else {
            if (isZero(this$main.equals(other$main)?1 :0)) return intConstants[0]!=0;
        }
        Object this$storage = this.getStorage();
        Object other$storage = other.getStorage();
        if (isNull(this$storage)) {
            if (isNotNull(other$storage)) return intConstants[0]!=0;
        } else {
            if (isZero(this$storage.equals(other$storage)?1 :0)) return intConstants[0]!=0;
        }
        Object this$configManager = this.getConfigManager();
        Object other$configManager = other.getConfigManager();
        if (isNull(this$configManager)) {
            if (isNotNull(other$configManager)) return intConstants[0]!=0;
        } else {
            if (isZero(this$configManager.equals(other$configManager)?1 :0)) return intConstants[0]!=0;
        }
        Object this$discordManager = this.getDiscordManager();
        Object other$discordManager = other.getDiscordManager();
        if (isNull(this$discordManager)) {
            if (isNotNull(other$discordManager)) return intConstants[0]!=0;
        } else {
            if (isZero(this$discordManager.equals(other$discordManager)?1 :0)) return intConstants[0]!=0;
        }
        Object this$punishes = this.getPunishes();
        Object other$punishes = other.getPunishes();
        if (isNull(this$punishes)) {
            if (isNotNull(other$punishes)) return intConstants[0]!=0;
        } else {
            if (isZero(this$punishes.equals(other$punishes)?1 :0)) return intConstants[0]!=0;
        }
        Object this$punishesList = this.getPunishesList();
        Object other$punishesList = other.getPunishesList();
        if (isNull(this$punishesList)) {
            if (isNotNull(other$punishesList)) return intConstants[0]!=0;
        } else {
            if (isZero(this$punishesList.equals(other$punishesList)?1 :0)) return intConstants[0]!=0;
        }
        Object this$warnsList = this.getWarnsList();
        Object other$warnsList = other.getWarnsList();
        if (isNull(this$warnsList)) {
            if (isNotNull(other$warnsList)) return intConstants[0]!=0;
        } else {
            if (isZero(this$warnsList.equals(other$warnsList)?1 :0)) return intConstants[0]!=0;
        }
        Object this$pending = this.getPending();
        Object other$pending = other.getPending();
        if (isNull(this$pending)) {
            if (isNotNull(other$pending)) return intConstants[0]!=0;
        } else {
            if (isZero(this$pending.equals(other$pending)?1 :0)) return intConstants[0]!=0;
        }
        return intConstants[1]!=0;
    }

    /**
     * A subclass that adds state to equals must override this too, or a base instance and a
     * subclass instance could compare equal in one direction only.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PunishManagerBungee;
    }

    @Override
    public int hashCode() {
        final int PRIME = intConstants[59];
        int result = intConstants[1];
        result = result * PRIME + this.getLastPunishId();
        result = result * PRIME + this.getLastWarnId();
        result = result * PRIME + (isNonZero(this.isCountExpiredPunishes() ?1:0)? intConstants[76] : intConstants[77]);
        final Object $main = this.getMain();
        result = result * PRIME + (isNull($main) ? intConstants[43] : $main.hashCode());
        final Object $storage = this.getStorage();
        result = result * PRIME + (isNull($storage) ? intConstants[43] : $storage.hashCode());
        final Object $configManager = this.getConfigManager();
        result = result * PRIME + (isNull($configManager) ? intConstants[43] : $configManager.hashCode());
        final Object $discordManager = this.getDiscordManager();
        result = result * PRIME + (isNull($discordManager) ? intConstants[43] : $discordManager.hashCode());
        final Object $punishes = this.getPunishes();
        result = result * PRIME + (isNull($punishes) ? intConstants[43] : $punishes.hashCode());
        final Object $punishesList = this.getPunishesList();
        result = result * PRIME + (isNull($punishesList) ? intConstants[43] : $punishesList.hashCode());
        final Object $warnsList = this.getWarnsList();
        result = result * PRIME + (isNull($warnsList) ? intConstants[43] : $warnsList.hashCode());
        final Object $pending = this.getPending();
        // The hash comes from mutable fields, including the pending queue and the collections. An
        // instance used as a hash-based set entry or map key is lost once any of them change.
        result = result * PRIME + (isNull($pending)? intConstants[43] : $pending.hashCode());
        return result;
    }

    /**
     * Prints every stored punishment, warning and pending message, so the text grows with the
     * amount of data held.
     */
    @Override
    public String toString() {
        return (decodedStrings[intConstants[78]] + this.getMain() + decodedStrings[intConstants[79]] + this.getStorage() + decodedStrings[intConstants[80]] + this.getConfigManager() + decodedStrings[intConstants[76]] + this.getDiscordManager() + decodedStrings[intConstants[81]] + this.getPunishes() + decodedStrings[intConstants[82]] + this.getPunishesList() + decodedStrings[intConstants[83]] + this.getWarnsList() + decodedStrings[intConstants[84]] + this.getPending() + decodedStrings[intConstants[85]] + this.getLastPunishId() + decodedStrings[intConstants[86]] + this.getLastWarnId() + decodedStrings[intConstants[87]] + this.isCountExpiredPunishes() + decodedStrings[intConstants[88]]);
    }
    public Map<String, PunishPlayer> getPunishes() {
        return this.punishes;
    }

    public List<Punish> getPunishesList() {
        return this.punishesList;
    }

    public List<Warn> getWarnsList() {
        return this.warnsList;
    }

    /**
     * Returns the live list held by this manager, not a copy. Callers that add or clear entries
     * change what this object holds and what equals and hashCode see.
     */
    public List<ByteArrayDataOutput> getPending() {
        return pending;
    }

    public int getLastPunishId() {
        return this.lastPunishId;
    }

    public int getLastWarnId() {
        return this.lastWarnId;
    }
}
