/*
 * Checks the API's IP-ban query against an in-memory storage that the punish manager loads. Five
 * uuids each get one punish that differs in type, expiry or active flag. The manager's register()
 * reads them in, and the API then answers for each uuid and server name. Only a punish that is an
 * IP ban, active, unexpired and on the asked server should count.
 */
package com.lorririx.punish.velocity.api;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.playerdata.MemorySql;
import com.lorririx.punish.velocity.MainVelocity;
import com.lorririx.punish.velocity.managers.PunishManagerVelocity;
import com.lorririx.punish.velocity.utils.ConfigManagerVelocity;
import com.velocitypowered.api.proxy.ProxyServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StormPunishVelocityAPITest {

    @Test
    void ipBanHoldsWhileActiveAndUnexpiredOnTheAskedServer() {
        // This is a minute ahead, so the temporary ban is still running when checked, while an
        // expiry of 1 is one millisecond after the epoch and long past.
        long later = System.currentTimeMillis() + 60_000L;
        MemorySql storage = new MemorySql();
        // The test expects an expiry of 0 to mean no end, since "permanent" must stay banned.
        add(storage, "permanent", PunishType.BAN_IP, 0L, true);
        add(storage, "temporary", PunishType.TEMP_BAN_IP, later, true);
        add(storage, "expired", PunishType.TEMP_BAN_IP, 1L, true);
        add(storage, "lifted", PunishType.BAN_IP, 0L, false);
        // A plain BAN, even an active one, must not count as an IP ban.
        add(storage, "banned", PunishType.BAN, 0L, true);
        MainVelocity main = new MainVelocity(new ProxyServer(), null);
        PunishManagerVelocity manager = PunishManagerVelocity.of(main, storage,
                new ConfigManagerVelocity(Map.of("dados", Map.of())), null, false);
        try {
            manager.register();
        } catch (NullPointerException stopsOnTheHiddenIntervalKey) {
            // register() loads the storage, then stops on the hidden key of the statistics interval.
        }
        StormPunishVelocityAPI api = StormPunishVelocityAPI.of(main, manager, null);

        assertTrue(api.isBannedByIP("permanent", "lobby"));
        assertTrue(api.isBannedByIP("temporary", "lobby"));
        // Every punish is recorded on server "lobby", so the same ban gives false when "survival"
        // is asked.
        assertFalse(api.isBannedByIP("permanent", "survival"));
        assertFalse(api.isBannedByIP("expired", "lobby"));
        assertFalse(api.isBannedByIP("lifted", "lobby"));
        assertFalse(api.isBannedByIP("banned", "lobby"));
        // A uuid with no stored record gives false rather than throwing.
        assertFalse(api.isBannedByIP("unknown", "lobby"));
    }

    /**
     * Stores a PunishPlayer under the uuid whose single punish has the given type, expiry and
     * active flag. All other values are fixed, so the records differ only in those three.
     */
    private static void add(MemorySql storage, String uuid, PunishType type, long expire, boolean active) {
        Punish punish = new Punish("1", uuid, "Alex", "lobby", "Lobby", "Cheating", "Staff", "none", type, 100L, expire, active);
        storage.punishes.put(uuid, new PunishPlayer(uuid, "Alex", "127.0.0.1", new ArrayList<>(List.of(punish)), new ArrayList<>()));
    }
}
