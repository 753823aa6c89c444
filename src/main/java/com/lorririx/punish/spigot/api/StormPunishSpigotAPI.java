/*
 * Answers ban, mute and IP-ban questions for a Spigot server, using the punish, report and reason
 * managers passed to the factory method. Every check follows one pattern. It fetches a player's
 * record from the punish manager's map, then looks for any punishment that is active, applies to
 * this server, has a matching type and has not expired. A punishment applies to this server when
 * its key equals a fixed key from the static string table or the main plugin's key. The shared
 * instance exists only after register() is called, and every method depends on two static tables
 * that are filled once at class load, ints first.
 */
package com.lorririx.punish.spigot.api;

import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Reason;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.managers.PunishManagerSpigot;
import com.lorririx.punish.spigot.managers.ReasonManager;
import com.lorririx.punish.spigot.managers.ReportManagerSpigot;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StormPunishSpigotAPI {

   private final MainSpigot main;
   private final PunishManagerSpigot punishManager;
   private final ReportManagerSpigot reportManager;
   private final ReasonManager reasonManager;
   /**
    * Shared instance set by register() and returned by getInstance(); it stays null until a caller
    * registers one, and each later register() call replaces it.
    */
   private static StormPunishSpigotAPI instance;

   /**
    * Obtiene si un jugador esta baneado en el servidor.
    *
    * @param name Nombre del jugador.
    * @return Si un jugador esta baneado en el servidor.
    */

   public boolean isBanned(final String name) {

      // getOrDefault with null yields null for an unknown name, which isNotNull turns into a false
      // result instead of an exception.
      final PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(name, null);

      final long now = System.currentTimeMillis();

      // Expiry rule: zero or below means the punishment has no end; otherwise it counts while its
      // end time is after now. For example, with now = 1000, expire values 0 and 1500 match but
      // 900 does not. The type test is delegated to Utils.isBan.
      return isNotNull(punishPlayer) && punishPlayer.getPunishes()
              .stream()
              .anyMatch(punish -> punish.isActive()
                      && (punish.getServerKey().equals(stringTable[intTable[15]]) || punish.getServerKey().equals(main.getServerKey()))
                      && Utils.isBan(punish.getType())
                      && (punish.getExpire() <= 0 || punish.getExpire() > now));
   }

   /**
    * Obtiene si un jugador esta muteado en el servidor.
    *
    * @param name Nombre del jugador.
    * @return Si un jugador esta muteado en el servidor.
    */

   public boolean isMuted(final String name) {

      final PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(name, null);

      final long now = System.currentTimeMillis();

      // Same filter as isBanned, except that the type test uses Utils.isMute and the fixed server
      // key is read from a different table entry.
      return isNotNull(punishPlayer) && punishPlayer.getPunishes()
              .stream()
              .anyMatch(punish -> punish.isActive()
                      && (punish.getServerKey().equals(stringTable[intTable[14]]) || punish.getServerKey().equals(main.getServerKey()))
                      && Utils.isMute(punish.getType())
                      && (punish.getExpire() <= 0 || punish.getExpire() > now));
   }

   /**
    * Obtiene si un jugador esta baneado por IP en el servidor.
    *
    * @param name Nombre del jugador.
    * @return Si un jugador esta baneado por IP en el servidor.
    */

   public boolean isBannedByIP(final String name) {

      final PunishPlayer punishPlayer = punishManager.getPunishes().getOrDefault(name, null);

      final long now = System.currentTimeMillis();

      // Only the two IP ban types count, compared by equality with PunishType.BAN_IP and
      // TEMP_BAN_IP, so an ordinary ban on the same player leaves this false.
      return isNotNull(punishPlayer) && punishPlayer.getPunishes()
              .stream()
              .anyMatch(punish -> punish.isActive()
                      && (punish.getServerKey().equals(stringTable[intTable[13]]) || punish.getServerKey().equals(main.getServerKey()))
                      && (punish.getType().equals(PunishType.BAN_IP) || punish.getType().equals(PunishType.TEMP_BAN_IP))
                      && (punish.getExpire() <= 0 || punish.getExpire() > now));
   }

   /**
    * Obtiene si un jugador esta baneado por IP en el servidor.
    *
    * @param ip Direccion IP del jugador.
    * @return Si un jugador esta baneado por IP en el servidor.
    */

   public boolean isBannedByIP(final InetAddress ip) {

      // The address's toString form is rewritten by two regex replaceAll passes, with patterns and
      // replacements taken from the string table, so that it can be compared with stored player IP
      // strings. The first pass's output feeds the second.
      final String mainIP = ip.toString()
              .replaceAll(stringTable[intTable[1]], stringTable[intTable[0]])
              .replaceAll(stringTable[intTable[2]], stringTable[intTable[3]]);

      final long now = System.currentTimeMillis();

      // Scans every stored player rather than one name and keeps the first whose stored IP equals
      // the rewritten address and who holds a live IP ban here. Which player is first depends on
      // the map's iteration order.
      final PunishPlayer punishPlayer = punishManager.getPunishes().values()
              .stream()
              .filter(player -> player.getIp().equals(mainIP) && player.getPunishes()
                      .stream()
                      .anyMatch(punish -> punish.isActive()
                              && (punish.getServerKey().equals(stringTable[intTable[12]]) || punish.getServerKey().equals(main.getServerKey()))
                              && (punish.getType().equals(PunishType.BAN_IP) || punish.getType().equals(PunishType.TEMP_BAN_IP))
                              && (punish.getExpire() <= 0 || punish.getExpire() > now))
              )
              .findFirst()
              .orElse(null);

      // The chosen player is tested again with the same conditions, but the fixed server key is
      // read from another table entry; both tests must pass for a true result.
      return isNotNull(punishPlayer) && punishPlayer.getPunishes()
              .stream()
              .anyMatch(punish -> punish.isActive()
                      && (punish.getServerKey().equals(stringTable[intTable[11]]) || punish.getServerKey().equals(main.getServerKey()))
                      && (punish.getType().equals(PunishType.BAN_IP) || punish.getType().equals(PunishType.TEMP_BAN_IP))
                      && (punish.getExpire() <= 0 || punish.getExpire() > now));
   }

   /**
    * Linear search over the reason manager's reasons with a case-insensitive key match. It returns
    * the first hit, or null when nothing matches; a null key matches nothing because
    * equalsIgnoreCase(null) is false.
    */
   public Reason getReasonByKey(final String key) {
      return reasonManager.getReasons()
              .stream()
              .filter(reason -> reason.getKey().equalsIgnoreCase(key))
              .findFirst()
              .orElse(null);
   }

   /**
    * Reachable only through of(); it stores the four collaborators without null checks.
    */
   private StormPunishSpigotAPI(final MainSpigot main, final PunishManagerSpigot punishManager, final ReportManagerSpigot reportManager, final ReasonManager reasonManager) {
      this.main = main;
      this.punishManager = punishManager;
      this.reportManager = reportManager;
      this.reasonManager = reasonManager;
   }

   /**
    * Builds a new instance on every call and does not register it; call register() on the result
    * so that getInstance() returns it.
    */
   public static StormPunishSpigotAPI of(final MainSpigot main, final PunishManagerSpigot punishManager, final ReportManagerSpigot reportManager, final ReasonManager reasonManager) {
      return new StormPunishSpigotAPI(main, punishManager, reportManager, reasonManager);
   }

   //@formatter:off
   public MainSpigot getMain() { return main; }
   public PunishManagerSpigot getPunishManager() { return punishManager; }
   public ReportManagerSpigot getReportManager() { return reportManager; }
   public ReasonManager getReasonManager() { return reasonManager; }
   /**
    * Stores this object as the static instance and returns it, so of(...).register() builds and
    * publishes in one chain.
    */
   public StormPunishSpigotAPI register() { return instance = this; }
   //@formatter:on

   @Override
   public boolean equals(final Object obj) {
      // intTable[0] holds 1 and intTable[1] holds 0, so comparing them with 0 yields true and
      // false respectively. The same reference is equal at once.
      if (isSameRef(obj, this)) return intTable[0] != 0;
      if (isZero(obj instanceof StormPunishSpigotAPI ? intTable[0] : intTable[1])) return intTable[1] != 0;
      final StormPunishSpigotAPI other = (StormPunishSpigotAPI) obj;
      // canEqual lets a subclass refuse equality with this base type; the other object must accept
      // this one for the comparison to go on.
      if (isZero(other.canEqual(this) ? intTable[0] : intTable[1])) return intTable[1] != 0;
      final Object this$main = this.getMain();
      final Object other$main = other.getMain();
      // Each of the four fields is compared null-safely: two nulls match, a single null fails, and
      // otherwise the field's own equals decides.
      if (isNull(this$main)) { if (isNotNull(other$main)) return intTable[1] != 0; } else if (isZero(this$main.equals(other$main) ? intTable[0] : intTable[1])) return intTable[1] != 0;
      final Object this$punishManager = this.getPunishManager();
      final Object other$punishManager = other.getPunishManager();
      if (isNull(this$punishManager)) { if (isNotNull(other$punishManager)) return intTable[1] != 0; } else if (isZero(this$punishManager.equals(other$punishManager) ? intTable[0] : intTable[1])) return intTable[1] != 0;
      final Object this$reportManager = this.getReportManager();
      final Object other$reportManager = other.getReportManager();
      if (isNull(this$reportManager)) { if (isNotNull(other$reportManager)) return intTable[1] != 0; } else if (isZero(this$reportManager.equals(other$reportManager) ? intTable[0] : intTable[1])) return intTable[1] != 0;
      final Object this$reasonManager = this.getReasonManager();
      final Object other$reasonManager = other.getReasonManager();
      if (isNull(this$reasonManager)) { if (isNotNull(other$reasonManager)) return intTable[1] != 0; } else if (isZero(this$reasonManager.equals(other$reasonManager) ? intTable[0] : intTable[1])) return intTable[1] != 0;
      // Reached only when every field has matched.
      return intTable[0] != 0;
   }

   /**
    * True for any instance of this class or a subclass. A subclass that overrides it can keep
    * equals symmetric by rejecting base instances.
    */
   protected boolean canEqual(final Object other) {

      return other instanceof StormPunishSpigotAPI;
   }

   @Override
   public int hashCode() {
      // This evaluates to 59. The result starts at 1, and each null field adds 43 after the
      // multiply, so the four fields fold in order with int overflow allowed.
      final int PRIME = intTable[4];
      int result = intTable[0];
      final Object $main = this.getMain();
      result = result * PRIME + (isNull($main) ? intTable[5] : $main.hashCode());
      final Object $punishManager = this.getPunishManager();
      result = result * PRIME + (isNull($punishManager) ? intTable[5] : $punishManager.hashCode());
      final Object $reportManager = this.getReportManager();
      result = result * PRIME + (isNull($reportManager) ? intTable[5] : $reportManager.hashCode());
      final Object $reasonManager = this.getReasonManager();
      result = result * PRIME + (isNull($reasonManager) ? intTable[5] : $reasonManager.hashCode());
      return result;
   }

   @Override
   public String toString() {
      // Interleaves the four fields with five label strings from table slots intTable[6] to
      // intTable[10]; StringBuilder appends a null field as the text null.
      return String.valueOf(new StringBuilder().append(stringTable[intTable[6]]).append(this.getMain()).append(stringTable[intTable[7]])
              .append(this.getPunishManager()).append(stringTable[intTable[8]]).append(this.getReportManager())
              .append(stringTable[intTable[9]]).append(this.getReasonManager()).append(stringTable[intTable[10]]));
   }

   /**
    * Returns whatever register() last stored, or null if register() has never been called.
    */
   public static StormPunishSpigotAPI getInstance() { return instance; }

   /**
    * Both tables are filled once by the static block, and every stringTable lookup uses an
    * intTable value as its index.
    */
   private static String [ ] stringTable;
   private static int [ ] intTable;
   static {
      // Order matters: initStringTable reads intTable for its array size and every index, and the
      // decrypt helpers read it for the key length and cipher mode, so the ints must exist first.
      initIntTable();
      initStringTable();
   }

   private static boolean isNotNull(final Object objeto) {
      return objeto != null;
   }

   private static boolean isNull(final Object objeto) {
      return objeto == null;
   }

   /**
    * Compares with intTable[1], which holds 0, so it works only after initIntTable has run.
    */
   private static boolean isZero(final int value) {
      return value == intTable[1];
   }

   private static boolean isSameRef(Object objeto, Object outroObjeto) {
      return objeto == outroObjeto;
   }

   private static void initStringTable() {
      // intTable[16] evaluates to 14, giving slots 0 to 13; the largest index used, intTable[15],
      // is 13.
      stringTable = new String[intTable[16]];
      // Each slot receives the result of one decrypt call, and a call that throws leaves null in
      // its slot.
      stringTable[intTable[1]] = decryptDes("", "");
      stringTable[intTable[0]] = decryptDes("", "");
      stringTable[intTable[2]] = decryptDes("", "");
      stringTable[intTable[3]] = decryptDes("", "");
      stringTable[intTable[6]] = decryptBlowfish("", "");
      stringTable[intTable[7]] = decryptDes("", "");
      stringTable[intTable[8]] = decryptBlowfish("", "");
      stringTable[intTable[9]] = decryptDes("", "");
      stringTable[intTable[10]] = decryptDes("", "");
      stringTable[intTable[11]] = decryptDes("", "");
      stringTable[intTable[12]] = decryptBlowfish("", "");
      stringTable[intTable[13]] = decryptBlowfish("", "");
      stringTable[intTable[14]] = decryptBlowfish("", "");
      stringTable[intTable[15]] = decryptBlowfish("", "");
   }

   private static String decryptDes(String valor, String provider) {
      try {
         // The key is a message digest of the provider text cut to intTable[10] = 8 bytes, the key
         // size DES takes. Asking Cipher for plain DES uses the provider's default mode and
         // padding.
         SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(provider.getBytes(StandardCharsets.UTF_8)), intTable[10]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // intTable[2] is 2, the value of Cipher.DECRYPT_MODE. The input is Base64 text decoded to
         // bytes before decryption, and the result is read as UTF-8.
         cipher.init(intTable[2], key);
         return new String(cipher.doFinal(Base64.getDecoder().decode(valor.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static String decryptBlowfish(String valor, String provider) {
      try {
         // Unlike decryptDes, the whole digest becomes the Blowfish key, since Blowfish accepts
         // keys of varying length.
         SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(provider.getBytes(StandardCharsets.UTF_8)), "Blowfish");
         Cipher cipher = Cipher.getInstance("Blowfish");
         cipher.init(intTable[2], key);
         return new String(cipher.doFinal(Base64.getDecoder().decode(valor.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static void initIntTable() {
      // Seventeen slots, each built from string lengths, shifts and XORs. For example, intTable[4]
      // is (29 << 1) ^ 1 = 59 and intTable[5] is 0x2F ^ 0x4 = 43; hashCode uses both.
      intTable = new int[17];
      intTable[0] = " ".length();
      intTable[1] = "".length();
      intTable[2] = " ".length() << " ".length();
      intTable[3] = "   ".length();
      intTable[4] = (0x1D << " ".length()) ^ " ".length();
      intTable[5] = 0x2F ^ 0x4;
      intTable[6] = " ".length() << " ".length() << " ".length();
      intTable[7] = 0xA ^ 0xF;
      intTable[8] = "   ".length() << " ".length();
      intTable[9] = 0x90 ^ 0x97;
      intTable[10] = " ".length() << "   ".length();
      // Shift binds tighter than XOR, so this is (5 << 1) ^ 3 = 9.
      intTable[11] = (0x2A ^ 0x2F) << " ".length() ^ "   ".length();
      intTable[12] = (0x7 ^ 0x2) << " ".length();
      intTable[13] = 0x1F ^ 0x14;
      intTable[14] = "   ".length() << " ".length() << " ".length();
      intTable[15] = 0x1A ^ 0x17;
      intTable[16] = (0xE7 ^ 0xE0) << " ".length();
   }
}
