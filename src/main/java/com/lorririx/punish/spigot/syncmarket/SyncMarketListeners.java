/*
 * Mirrors punishments to the SyncMarket service. The constructor sets the API credentials and
 * registers this listener only when the SyncMarket plugin's function is on and a usable token is
 * configured, so the handlers fire only in that case. Each punish event becomes a ban-add call
 * with a type label, author, target name, reason, evidence and expiry text. Each unpunish event
 * becomes a ban-remove call by name. Constant texts come from a static string table filled at
 * class load through an integer index table that has to be built first.
 */
package com.lorririx.punish.spigot.syncmarket;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.events.PunishSpigotEvent;
import com.lorririx.punish.spigot.events.UnpunishSpigotEvent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import syncmarket.com.br.ClassSyncMarket;
import syncmarket.com.br.Main;
import syncmarket.com.br.exceptions.SyncMarketException;
import syncmarket.com.br.exceptions.WebServiceException;

public class SyncMarketListeners implements Listener
{
    /**
     * One API client per listener. Its credentials are set in the constructor before registration,
     * so no handler runs before setCredentials.
     */
    private final ClassSyncMarket API_SYNCMARKET = new ClassSyncMarket();
    /**
     * Built from the string table, which the static block has already filled before any instance
     * is created.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(strings[indexes[0]]);

    public SyncMarketListeners(final MainSpigot plugin)
    {
        final Main main = (Main) Main.getInstance();

        // Stops before reading the token when the SyncMarket function reports false, which leaves
        // the listener unregistered.
        if(isZero(main.SyncMarketFunction() ? 1 : 0)) {
            return;
        }

        final String token = main.getConfig()
                .getString(strings[indexes[1]]);

        // Continues only for a non-null token that differs from the text in string slot 2.
        // Otherwise no credentials are set and no events reach this object.
        if(isNotNull(token))
            if(!isNonZero(token.equals(strings[indexes[2]]) ? 1 : 0)) {
                API_SYNCMARKET.setCredentials(token);

                plugin.getServer().getPluginManager().registerEvents(this, plugin);
            }
    }

    @EventHandler
    private void onPunish(final PunishSpigotEvent event)
    {
        final Punish punish = event.getPunish();

        // Events that carry no punishment are ignored.
        if(isNull(punish))
            return;

        try
        {
            // The type label is string slot 3 for bans and slot 4 otherwise. An expiry of zero or
            // below, such as 0, selects the fixed text in slot 5, while a positive value is
            // formatted by dateFormat.
            API_SYNCMARKET.SyncMarketBanAdd(
                    isNonZero(Utils.isBan(punish.getType()) ? 1 : 0) ? strings[indexes[3]] : strings[indexes[4]],
                    punish.getAuthor(),
                    punish.getName(),
                    punish.getReason(),
                    punish.getEvidence(),
                    isNonPositive(compareLong(punish.getExpire(), 0L)) ? strings[indexes[5]] : dateFormat.format(punish.getExpire())
            );
        }

        catch(final SyncMarketException | WebServiceException e)
        {
            // Failures are only printed, so the remote side may never receive this punishment.
            e.printStackTrace();
        }
    }

    @EventHandler
    private void onUnpunish(final UnpunishSpigotEvent event)
    {
        final Punish punish = event.getPunish();

        if(isNull(punish))
            return;

        try
        {
            // Removal passes only the player's name.
            API_SYNCMARKET.SyncMarketBanRemove(
                    punish.getName()
            );
        }

        catch(final SyncMarketException | WebServiceException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the table from indexes[6], which is 6, and fills slots 0 to 5. It reads indexes, so
     * initIndexTable must run first. A decoder that throws leaves null in its slot.
     */
    private static void initStringTable() {
        strings = new String[indexes[6]];

        strings[indexes[0]] = decryptXor("", "");

        strings[indexes[1]] = decryptXor("", "");

        strings[indexes[2]] = decryptXor("", "");

        strings[indexes[3]] = decryptDes("", "");

        strings[indexes[4]] = decryptWithDigestKey("", "");

        strings[indexes[5]] = decryptXor("", "");
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String decryptXor(final String encoded, final String key) {
        // Each decoded character is XORed with key character keyIndex modulo the key length, so
        // the key repeats. For example, with a 3-character key, position 4 uses key character 1.
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        final StringBuilder sbr = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int keyIndex = indexes[0];
        int length = decoded.toCharArray().length;
        int i = indexes[0];

        while (isLessThan(i, length)) {
            sbr.append((char)(decoded.toCharArray()[i] ^ charArray[keyIndex++ % charArray.length]));

            ++i;
        }

        return String.valueOf(sbr);
    }

    // DES decryption with the key taken from the first bytes of the password's digest
    private static String decryptDes(final String encoded, final String passwordDes) {
        try {
            // DES takes an 8-byte key, so the digest is cut to its first indexes[7] bytes, which
            // is 8.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(passwordDes.getBytes(StandardCharsets.UTF_8)), indexes[7]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");

            // Mode value indexes[2], which is 2, is Cipher.DECRYPT_MODE.
            cipher.init(indexes[2], keySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached only when decoding threw, and the caller then stores null.
        return null;
    }

    // Block cipher decryption with the full password digest as key
    private static String decryptWithDigestKey(final String encoded, final String passwordDes) {
        try {
            // Unlike decryptDes, this uses the whole digest as the key, so the digest length must
            // suit the chosen algorithm.
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(passwordDes.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");

            cipher.init(indexes[2], keySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Holds the slot numbers and sizes used across the class. The static block calls this before
     * initStringTable.
     */
    private static void initIndexTable() {
        (indexes = new int[8])[0] = (92 + 152 - 231 + 140 ^ (0xC8 ^ 0x83) << 1) & (0x21 ^ 0x7E ^ (0x2E ^ 0x2B) << (1 << (1 << 1)) ^ -1);

        indexes[1] = 1;

        indexes[2] = 1 << 1;

        indexes[3] = 3;

        indexes[4] = 1 << (1 << 1);

        indexes[5] = 0x6A ^ 0x6F;

        indexes[6] = 3 << 1;

        indexes[7] = 1 << 3;
    }

    private static boolean isLessThan(final int n, final int limit) {
        return n < limit;
    }
    private static boolean isNotNull(final Object o) {
        return o != null;
    }
    private static boolean isNull(final Object o) {
        return o == null;
    }
    private static boolean isNonZero(final int n) {
        return n != 0;
    }
    private static boolean isZero(final int n) {
        return n == 0;
    }
    private static boolean isNonPositive(final int n) {
        return n <= 0;
    }
    /**
     * Returns -1, 0 or 1. Combined with isNonPositive, the result means first is at most second.
     */
    private static int compareLong(final long first, final long second) {
        return (first < second) ? -1 : ((first == second) ? 0 : 1);
    }
    private static String[] strings;
    private static int[] indexes;

    static {
        // This order is required because the string table reads the index table.
        initIndexTable();
        initStringTable();
    }


}
