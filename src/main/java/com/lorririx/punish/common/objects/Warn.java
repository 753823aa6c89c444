/*
 * Holds a record made of identifiers, server, reason, author, type, two timestamps, a count, a
 * duration, an active flag and evidence, with a getter for every field and setters for the six
 * that can change. At class load the static initializer first fills an integer table, then uses it
 * to size and index a table of label strings produced by three decoding helpers. toString joins
 * those labels with the field values in a fixed order. The integer table must exist before the
 * label table, because label slots, loop starts and cipher arguments all read from it.
 */
package com.lorririx.punish.common.objects;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Warn {
   /**
    * This field and the five after it, plus type, are final and fixed by the constructor; only
    * firstWarn, lastWarn, number, durationInSeconds, active and evidence can change afterwards.
    */
   private final String id;
   private final String uuid;
   private final String name;
   private final String serverKey;
   private final String serverName;
   private final String reason;
   private final String author;
   private final PunishType type;
   private long firstWarn;
   private long lastWarn;
   private int number;
   private int durationInSeconds;
   private boolean active;
   private String evidence;
   /**
    * Filled once in the static initializer; toString reads the slots at indices intConstants[0]
    * through intConstants[13], so those slots must match the ones initEncodedStrings writes.
    */
   private static String[] encodedStrings;
   /**
    * Built first at class load; the rest of the static code reads it for the label array size,
    * slot indices, loop start values and cipher arguments.
    */
   private static int[] intConstants;

   /**
    * The parameter order differs from the field order: durationInSeconds comes right after reason,
    * and author and evidence come before type, so callers passing values by position must follow
    * this signature and not the field list.
    */
   public Warn(String id, String uuid, String name, String serverKey, String serverName, String reason, int durationInSeconds, String author, String evidence, PunishType type, long firstWarn, long lastWarn, int number, boolean active) {
      this.id = id;
      this.uuid = uuid;
      this.name = name;
      this.serverKey = serverKey;
      this.serverName = serverName;
      this.reason = reason;
      this.durationInSeconds = durationInSeconds;
      this.author = author;
      this.evidence = evidence;
      this.type = type;
      this.firstWarn = firstWarn;
      this.lastWarn = lastWarn;
      this.number = number;
      this.active = active;
   }

   @Override
   public String toString() {
      // Labels and values alternate, starting with a label before id and ending with active; a
      // null field or a null label slot appends the text "null" because StringBuilder.append does
      // so for null strings.
      return String.valueOf((new StringBuilder()).append(encodedStrings[intConstants[0]]).append(this.id).append(encodedStrings[intConstants[1]]).append(this.uuid).append(encodedStrings[intConstants[2]]).append(this.name).append(encodedStrings[intConstants[3]]).append(this.serverKey).append(encodedStrings[intConstants[4]]).append(this.serverName).append(encodedStrings[intConstants[5]]).append(this.reason).append(encodedStrings[intConstants[6]]).append(this.author).append(encodedStrings[intConstants[7]]).append(this.evidence).append(encodedStrings[intConstants[8]]).append(this.type).append(encodedStrings[intConstants[9]]).append(this.firstWarn).append(encodedStrings[intConstants[10]]).append(this.lastWarn).append(encodedStrings[intConstants[11]]).append(this.number).append(encodedStrings[intConstants[12]]).append(this.durationInSeconds).append(encodedStrings[intConstants[13]]).append(this.active));
   }

   public String getId() {
      return this.id;
   }

   public String getUuid() {
      return this.uuid;
   }

   public String getName() {
      return this.name;
   }

   public String getServerKey() {
      return this.serverKey;
   }

   public String getServerName() {
      return this.serverName;
   }

   public String getReason() {
      return this.reason;
   }

   public String getAuthor() {
      return this.author;
   }

   public PunishType getType() {
      return this.type;
   }

   public long getFirstWarn() {
      return this.firstWarn;
   }

   public long getLastWarn() {
      return this.lastWarn;
   }

   /**
    * No ordering between firstWarn and lastWarn is enforced here or in setLastWarn.
    */
   public void setFirstWarn(long firstWarn) {
      this.firstWarn = firstWarn;
   }

   public void setLastWarn(long lastWarn) {
      this.lastWarn = lastWarn;
   }

   public int getNumber() {
      return this.number;
   }

   public int getDurationInSeconds() {
      return this.durationInSeconds;
   }

   public void setNumber(int number) {
      this.number = number;
   }

   public void setDurationInSeconds(int durationInSeconds) {
      this.durationInSeconds = durationInSeconds;
   }

   public boolean isActive() {
      return this.active;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public String getEvidence() {
      return this.evidence;
   }

   public void setEvidence(String evidence) {
      this.evidence = evidence;
   }

   private static void initEncodedStrings() {
      // The array length comes from intConstants[14], so it must exceed every index from
      // intConstants[0] to intConstants[13] written below.
      encodedStrings = new String[intConstants[14]];
      encodedStrings[intConstants[0]] = xorDecode("", "");
      encodedStrings[intConstants[1]] = decryptDes("", "");
      encodedStrings[intConstants[2]] = xorDecode("", "");
      encodedStrings[intConstants[3]] = decryptDes("", "");
      encodedStrings[intConstants[4]] = decryptDes("", "");
      encodedStrings[intConstants[5]] = decryptCipher("", "");
      encodedStrings[intConstants[6]] = xorDecode("", "");
      encodedStrings[intConstants[7]] = decryptDes("", "");
      encodedStrings[intConstants[8]] = decryptCipher("", "");
      encodedStrings[intConstants[9]] = decryptDes("", "");
      encodedStrings[intConstants[10]] = decryptCipher("", "");
      encodedStrings[intConstants[11]] = xorDecode("", "");
      encodedStrings[intConstants[12]] = decryptDes("", "");
      encodedStrings[intConstants[13]] = decryptDes("", "");
   }

   // Decrypts a Base64 DES ciphertext with a key derived from the digest of the given key text
   private static String decryptDes(String encoded, String keyText) {
      try {
         // Arrays.copyOf cuts the digest to intConstants[8] bytes, or pads it with zero bytes if
         // the digest is shorter.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(keyText.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // The cipher mode is read from the integer table, so that slot must already be set when
         // this runs.
         cipher.init(intConstants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // On any failure the slot receives null rather than aborting class initialization.
         e.printStackTrace();
         return null;
      }
   }

   // Base64-decodes the input, then XORs each char with the repeating key
   private static String xorDecode(String encoded, String key) {
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder result = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // The key position and the text position both start from the same table value and advance
      // together, one step per character.
      int keyIndex = intConstants[0];
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int i = intConstants[0];

      while(isLessThan(i, length)) {
         char c = chars[i];
         // The key repeats via the modulo: with a three-char key, the fifth character (keyIndex 4)
         // is XORed with keyChars[4 % 3], the second key char.
         result.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         "".length();
         ++keyIndex;
         ++i;
         "".length();
         if (" ".length() <= 0) {
            return null;
         }
      }

      return String.valueOf(result);
   }

   // Decrypts a Base64 ciphertext with a key made from the digest of the given key text
   private static String decryptCipher(String encoded, String keyText) {
      try {
         // Unlike decryptDes, the whole digest is used as the key bytes, with no trimming or
         // padding.
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(keyText.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(intConstants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   static {
      // Must run before initEncodedStrings, which reads intConstants for the array size and every
      // slot index.
      initIntConstants();
      // xorDecode has no try block, so a runtime exception from it here would surface as an
      // ExceptionInInitializerError when the class first loads.
      initEncodedStrings();
   }

   private static void initIntConstants() {
      // Fifteen slots: those at indices 0 to 13 serve as label indices and other arguments, and
      // slot 14 gives the label array size.
      intConstants = new int[15];
      intConstants[0] = (0xAF ^ 0xA4) << "   ".length() & ~((0x62 ^ 0x69) << "   ".length());
      intConstants[1] = " ".length();
      intConstants[2] = " ".length() << " ".length();
      intConstants[3] = "   ".length();
      intConstants[4] = " ".length() << (" ".length() << " ".length());
      intConstants[5] = 0x99 ^ 0x9C;
      intConstants[6] = "   ".length() << " ".length();
      intConstants[7] = (0x20 ^ 0x25) << (" ".length() << (" ".length() << " ".length())) ^ (0x18 ^ 0x4F);
      intConstants[8] = " ".length() << "   ".length();
      intConstants[9] = 85 + 41 - 87 + 132 ^ (0x20 ^ 0x71) << " ".length();
      intConstants[10] = (0x9A ^ 0x9F) << " ".length();
      intConstants[11] = 0x67 ^ 0x6C;
      intConstants[12] = "   ".length() << (" ".length() << " ".length());
      intConstants[13] = 0x28 ^ 0x25;
      intConstants[14] = (0x27 ^ 0x4E ^ (0xF0 ^ 0xC7) << " ".length()) << " ".length();
   }

   /**
    * Serves as the loop condition in xorDecode, comparing the current position against the decoded
    * text length.
    */
   private static boolean isLessThan(int left, int right) {
      return left < right;
   }
}
