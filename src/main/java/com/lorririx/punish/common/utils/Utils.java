/*
 * Static helpers shared across the plugin: one Gson instance that converts punishments, warnings,
 * reports and players to and from JSON, a duration formatter, ban and mute classifiers, and a
 * reload routine that re-registers each MainSpigot manager. The static initializer fills an int
 * table first and then a string table built from it, and the date formatter's pattern comes from
 * that string table. Order matters, because loadStrings sizes and indexes its array through
 * numbers.
 */
package com.lorririx.punish.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.spigot.MainSpigot;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    private static final Gson gson;
    private static final SimpleDateFormat dateFormatter;

	/**
	 * Label table filled by loadStrings; getTime and the date pattern read it through numbers.
	 */
	private static String[] strings;
	/**
	 * Index table: entries 1 to 11 hold 0 to 10, so there numbers[k] equals k - 1, while
	 * numbers[0] is 40.
	 */
	private static int[] numbers;
	
	static {
		// Must run before loadStrings, which reads numbers for both its size and its indexes.
		loadNumbers();
		loadStrings();
	    gson = new GsonBuilder().create();
	    // numbers[10] is 9, so the pattern is strings[9], the value loadStrings gets from
	    // decryptDes.
	    dateFormatter = new SimpleDateFormat(strings[numbers[10]]);
	}

    /**
     * Config is reloaded first, ahead of the managers that register after it; each later section
     * clears that manager's cached collection before register(), so entries are refilled rather
     * than added on top of the old ones.
     */
    public static void reloadSpigotPlugin() {
        final MainSpigot mainSpigot = MainSpigot.getInstance();
        //config
        mainSpigot.getConfigMain().reloadConfig();
        mainSpigot.getConfigManager().register();
        //discord
        mainSpigot.getDiscordManager().getEmbeds().clear();
        mainSpigot.getDiscordManager().register();

        // The punish manager is re-registered without any clearing here.
        mainSpigot.getPunishManager().register();

        //servers
        mainSpigot.getServerManager().getServers().clear();
        mainSpigot.getServerManager().register();
        //reasons
        mainSpigot.getReasonManager().getReasons().clear();
        mainSpigot.getReasonManager().getBookPages().clear();
        mainSpigot.getReasonManager().register();
    }

    // PunishsStorage
    public static List<Punish> punishesFromJson(final String json) {
        // The anonymous TypeToken subclass keeps the generic List<Punish> type, so Gson builds
        // Punish elements instead of untyped maps.
        final Type type = new TypeToken<List<Punish>>() {
        }.getType();
        return getGson().fromJson(json, type);
    }

    public static String punishesToJson(final List<Punish> punishList) {
        return getGson().toJson(punishList);
    }

    // WarnStorage
    public static List<Warn> warnsFromJson(final String json) {
        // Same TypeToken approach, for Warn elements.
        final Type type = new TypeToken<List<Warn>>() {
        }.getType();
        return getGson().fromJson(json, type);
    }

    public static String warnsToJson(final List<Warn> warnList) {
        return getGson().toJson(warnList);
    }

    /**
     * The single-object helpers use the gson field directly; getGson returns that same instance.
     */
    public static String punishToJson(final Punish punish) {
        return gson.toJson(punish);
    }

    public static Punish punishFromJson(final String json) {
        return gson.fromJson(json, Punish.class);
    }

    public static String warnToJson(final Warn warn) {
        return gson.toJson(warn);
    }

    public static Warn warnFromJson(final String json) {
        return gson.fromJson(json, Warn.class);
    }

    public static String reportToJson(final Report report) {
        return gson.toJson(report);
    }

    public static Report reportFromJson(final String json) {
        return gson.fromJson(json, Report.class);
    }

    public static String punishPlayerToJson(final PunishPlayer punishPlayer) {
        return gson.toJson(punishPlayer);
    }

    public static PunishPlayer punishPlayerFromJson(final String json) {
        return gson.fromJson(json, PunishPlayer.class);
    }

    public static String getTime(long time) {
        // Milliseconds are rounded up to whole seconds, e.g. 1001 ms becomes 2 s, so a remaining
        // fraction never shows as zero.
        time = (long) Math.ceil(time / 1000.0);
        // numbers[0] is 40, used only as the initial capacity.
        final StringBuilder sb = new StringBuilder(numbers[0]);
        // Each unit block takes the whole count, appends it with one label when the count is 1 and
        // another otherwise, then subtracts it; e.g. 90061 s yields 1 day, 1 hour, 1 minute and 1
        // second.
        if (time / 86400 > 0) {
            final long days = time / 86400;
            sb.append(days).append(days == 1 ? strings[numbers[1]] : strings[numbers[2]]);
            time -= days * 86400;
        }
        if (time / 3600 > 0) {
            final long hours = time / 3600;
            sb.append(hours).append(hours == 1 ? strings[numbers[3]] : strings[numbers[4]]);
            time -= hours * 3600;
        }
        if (time / 60 > 0) {
            final long minutes = time / 60;
            sb.append(minutes).append(minutes == 1 ? strings[numbers[5]] : strings[numbers[6]]);
            time -= minutes * 60;
        }
        // Zero leftover seconds append nothing, so input of 0 ms or less leaves the builder empty.
        if (time > 0) {
            sb.append(time).append(time == 1 ? strings[numbers[7]] : strings[numbers[8]]);
        }
        // numbers[2] is 1: if anything was appended, the last character is replaced by strings[8],
        // and an empty result is returned unchanged.
        if (sb.length() > numbers[2]) {
            sb.replace(sb.length() - numbers[2], sb.length(), strings[numbers[9]]);
        }
        return sb.toString();
    }

    public static boolean isBan(final PunishType punishType) {
        // Four types count as bans; a null argument throws, because equals is called on it.
        return punishType.equals(PunishType.BAN) || punishType.equals(PunishType.BAN_IP)
                || punishType.equals(PunishType.TEMP_BAN) || punishType.equals(PunishType.TEMP_BAN_IP);
    }

    public static boolean isMute(final PunishType punishType) {
        return punishType.equals(PunishType.MUTE) || punishType.equals(PunishType.TEMP_MUTE);
    }

    public static Gson getGson() {
        return gson;
    }

    public static SimpleDateFormat getDateFormatter() {
        return dateFormatter;
    }
    
    /**
     * Sizes the table to numbers[11], which is 10 entries, and fills indexes 0 to 9 through
     * numbers, each from one of three decoders.
     */
    private static void loadStrings() {

        strings = new String[numbers[11]];

        strings[numbers[1]] = decryptWithDigestKey("", "");
        strings[numbers[2]] = decryptWithDigestKey("", "");
        strings[numbers[3]] = xorDecode("", "");
        strings[numbers[4]] = decryptWithDigestKey("", "");
        strings[numbers[5]] = decryptWithDigestKey("", "");
        strings[numbers[6]] = decryptWithDigestKey("", "");
        strings[numbers[7]] = decryptDes("", "");
        strings[numbers[8]] = xorDecode("", "");
        strings[numbers[9]] = decryptWithDigestKey("", "");
        strings[numbers[10]] = decryptDes("", "");
    }

    /**
     * Base64-decodes the text and decrypts it with a DES key taken from the first numbers[9] (8)
     * bytes of a digest of secretKey; numbers[3] is 2, which is Cipher.DECRYPT_MODE. Any exception
     * is printed and gives null.
     */
    private static String decryptDes(String encryptedText, String secretKey) {
        try {
            final SecretKeySpec skeyspec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8)), numbers[9]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(numbers[3], skeyspec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the data, then XORs each char with the key char at the same position modulo
     * the key length, so the key repeats; both counters start at numbers[1], which is 0.
     */
    private static String xorDecode(String data, final String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder decoded = new StringBuilder();
        final char[] secretKeyArray = key.toCharArray();
        for (int keyCounter = numbers[1], stringCounter = numbers[1], l = data.length(); stringCounter < l; ++stringCounter, keyCounter++) {
            decoded.append((char) (data.charAt(stringCounter) ^ secretKeyArray[keyCounter % secretKeyArray.length]));
        }
        return decoded.toString();
    }

    /**
     * Works like decryptDes, but the whole digest becomes the key; failures are also printed and
     * give null.
     */
    private static String decryptWithDigestKey(final String encryptedText, final String secretKey) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(numbers[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
	/**
	 * Must be loaded first in the static block: entry 11 gives the size of the string table, and
	 * entries 1 to 10 give the indexes used by loadStrings and getTime.
	 */
	private static void loadNumbers() {
		
		numbers = new int[12];
	
		numbers[0] = 40;
		numbers[1] = 0;
		numbers[2] = 1;
		numbers[3] = 2;
		numbers[4] = 3;
		numbers[5] = 4;
		numbers[6] = 5;
		numbers[7] = 6;
		numbers[8] = 7;
		numbers[9] = 8;
		numbers[10] = 9;
		numbers[11] = 10;
	}
}
