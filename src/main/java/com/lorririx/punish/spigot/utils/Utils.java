/*
 * Derives a name-based UUID from a player name, prefixed by one string from a table that the
 * static block fills after the integer table exists.
 */
package com.lorririx.punish.spigot.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.Charsets;

public class Utils {
  private static String[] encodedStrings;
  private static int[] encodedInts;
  
  public static UUID getOfflineUUID(final String name) {
    // nameUUIDFromBytes hashes the prefix plus the name as UTF-8 bytes, so the same name always
    // maps to the same UUID.
    return UUID.nameUUIDFromBytes(("" + Utils.encodedStrings[Utils.encodedInts[0]] + name).getBytes(Charsets.UTF_8));
  }
  
  private static void initStringTable() {
    Utils.encodedStrings = new String[Utils.encodedInts[1]];
    Utils.encodedStrings[Utils.encodedInts[0]] = decryptBlowfish("", "");
  }
  
  private static String decryptBlowfish(final String encoded, final String key) {
    try {
      // The full digest becomes the Blowfish key. Failures print a stack trace and leave null in
      // the table.
      final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
      final Cipher cipher = Cipher.getInstance("Blowfish");
      cipher.init(Utils.encodedInts[2], keySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }
  
  private static void initIntTable() {
    Utils.encodedInts = new int[3];
    Utils.encodedInts[0] = ((0x6 ^ 0x1D) << "   ".length() ^ 50 + 66 - 60 + 87) & ((0x22 ^ 0x4F) << " ".length() ^ 110 + 24 - 95 + 102 ^ -" ".length());
    Utils.encodedInts[1] = " ".length();
    Utils.encodedInts[2] = " ".length() << " ".length();
  }
  
  static {
    // Although it is placed last, this block runs at class initialisation, before getOfflineUUID
    // can be called. The int table must come first because the string table is sized and indexed
    // from it.
    initIntTable();
    initStringTable();
  }
}
