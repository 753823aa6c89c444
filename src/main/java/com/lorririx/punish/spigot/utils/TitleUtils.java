/*
 * Sends titles through one of two implementations, chosen once in the constructor from the
 * server's implementation package name. TitleUtilsNew is used when the version text contains none
 * of five table strings, and TitleUtilsLegacy otherwise. Timing, tick mode and colours live in
 * fields that the setters change. send builds a fresh implementation of the chosen kind from those
 * fields on every call, while clearTitle and resetTitle use the instance made at construction. The
 * static block fills the integer table before the string table, which is sized and indexed from
 * it.
 */
package com.lorririx.punish.spigot.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

class TitleUtils {

	/**
	 * Instance initialisers run after the static block, so the table already exists here. Slot 0
	 * is " ".length(), which is 1, so tick mode starts on.
	 */
	private boolean ticks = encodedInts[0] != 0;
	private int fadeInTime;
	private int fadeOutTime;
	private int stayTime;
	private ChatColor color = ChatColor.WHITE;
	private ChatColor subcolor = ChatColor.WHITE;
	private final TitleInterface titleInterface;
	private static String[] encodedStrings;
	private static int[] encodedInts;

	static {
		initIntTable();
		initStringTable();
	}

	public TitleUtils() {
		// This runs before the implementation is built, so the chosen one receives these times.
		// All three arguments are non-null, so every time field is replaced.
		setTimes(encodedInts[1], encodedInts[1], encodedInts[2]);
		final String packageName = Bukkit.getServer().getClass().getPackage().getName();
		// lastIndexOf with an int searches for that character code. Adding slot 0 (1) skips the
		// found character; if the character is absent, -1 + 1 gives 0 and the whole package name
		// is used.
		final String version = packageName.substring(packageName.lastIndexOf(encodedInts[3]) + encodedInts[0]);
		TitleInterface ti = null;
		// pick the title implementation that matches the server version
		if (isZero(version.contains(encodedStrings[encodedInts[4]]) ? 1 : 0) && isZero(version.contains(encodedStrings[encodedInts[0]]) ? 1 : 0) && isZero(version.contains(encodedStrings[encodedInts[5]]) ? 1 : 0)
				&& isZero(version.contains(encodedStrings[encodedInts[6]]) ? 1 : 0) && !isNonZero(version.contains(encodedStrings[encodedInts[7]]) ? 1 : 0)) {
			// Reached only when none of the five strings occurs in the version. A single match
			// selects the legacy branch, which also receives tick mode and colours.
			ti = new TitleUtilsNew(this.fadeInTime, this.fadeOutTime, this.stayTime);
		} else {
			ti = new TitleUtilsLegacy(this.ticks, this.fadeInTime, this.fadeOutTime, this.stayTime, this.color, this.subcolor);
		}
		this.titleInterface = ti;
	}

	 public void useTicks(final boolean useTicks) {
	        this.ticks = useTicks;
	    }
	    
	    /**
	     * A null argument keeps the current value, so setTimes(null, 20, null) changes only the
	     * fade-out time.
	     */
	    public void setTimes(final Integer fadeIn, final Integer fadeOut, final Integer stay) {
	        this.fadeInTime = (isNull(fadeIn) ? this.fadeInTime : fadeIn);
	        this.fadeOutTime = (isNull(fadeOut) ? this.fadeOutTime : fadeOut);
	        this.stayTime = (isNull(stay) ? this.stayTime : stay);
	    }
	    
	    /**
	     * Colours reach players only through send, because the stored implementation is never
	     * rebuilt.
	     */
	    public void setTitleColor(final char code) {
	        this.color = ChatColor.getByChar(code);
	    }
	    
	    public void setSubtitleColor(final char code) {
	        this.subcolor = ChatColor.getByChar(code);
	    }
	    
	    /**
	     * Uses the implementation built in the constructor, so the setters have no effect here.
	     */
	    public void clearTitle(final Player player) {
	        this.titleInterface.clearTitle(player);
	    }
	   
	    public void resetTitle(final Player player) {
	        this.titleInterface.resetTitle(player);
	    }
	    
	    // sent with the times, tick mode and colors set now, by the implementation chosen for the server version
	    public void send(final Player player, final String title, final String subTitle) {
	        // The instanceof test keeps the branch picked in the constructor, while the new
	        // instance picks up any setter changes made since then.
	        final TitleInterface current = this.titleInterface instanceof TitleUtilsNew ? new TitleUtilsNew(this.fadeInTime, this.fadeOutTime, this.stayTime) : new TitleUtilsLegacy(this.ticks, this.fadeInTime, this.fadeOutTime, this.stayTime, this.color, this.subcolor);
	        current.send(player, title, subTitle);
	    }

	private static void initStringTable() {
		// Fills indexes 4, 0, 5, 6 and 7 of the int table, which are the five strings the
		// constructor checks.
		encodedStrings = new String[encodedInts[1]];
		encodedStrings[encodedInts[4]] = decryptDes("", "");
		encodedStrings[encodedInts[0]] = decryptDes("", "");
		encodedStrings[encodedInts[5]] = xorDecode("", "");
		encodedStrings[encodedInts[6]] = decryptDes("", "");
		encodedStrings[encodedInts[7]] = decryptDes("", "");
	}

	private static String xorDecode(final String encoded, final String key) {
		final String string = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder builder = new StringBuilder();
		final char[] charArray = key.toCharArray();
		int k = encodedInts[4];
		final char[] charArray2 = string.toCharArray();
		for (int length = charArray2.length, i = encodedInts[4]; isLessThan(i, length); ++i) {
			final char c = charArray2[i];
			builder.append((char) (c ^ charArray[k % charArray.length]));
			++k;
		}
		return String.valueOf(builder);
	}

	private static String decryptDes(final String encoded, final String key) {
		try {
			// The digest is cut to slot 8 bytes (1 << 3 = 8), the key length DES requires.
			final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), encodedInts[8]), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			cipher.init(encodedInts[5], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs first in the static block; every other static and instance method reads these nine
	 * slots.
	 */
	private static void initIntTable() {
		encodedInts = new int[9];
		encodedInts[0] = " ".length();
		encodedInts[1] = (97 + 162 - 110 + 20 ^ (0x7 ^ 0x2C) << (" ".length() << " ".length()));
		encodedInts[2] = (0xCD ^ 0xC2) << (" ".length() << " ".length());
		encodedInts[3] = (0x96 ^ 0x81) << " ".length();
		encodedInts[4] = ((0x2D ^ 0x30) << "   ".length() ^ 114 + 100 - 134 + 103) & ((0x1E ^ 0x3) << "   ".length() ^ 124 + 101 - 120 + 78 ^ -" ".length());
		encodedInts[5] = " ".length() << " ".length();
		encodedInts[6] = "   ".length();
		encodedInts[7] = " ".length() << (" ".length() << " ".length());
		encodedInts[8] = " ".length() << "   ".length();
	}

	private static boolean isLessThan(final int t, final int d) {
		return t < d;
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

}
