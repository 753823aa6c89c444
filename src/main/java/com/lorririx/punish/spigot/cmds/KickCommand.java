/*
 * Kicks a named player with a reason, either directly on this server or by sending a plugin
 * message for a proxy to act on. onCommand checks permission, argument count and the configured
 * nick check, builds the reason from the remaining arguments and fills the kick template. It then
 * picks the path by the BungeeCord setting. All text comes from decodedStrings, which the static
 * initializer fills after constants, so both arrays are ready before any instance exists.
 * onTabComplete offers online player names for the first argument.
 */
package com.lorririx.punish.spigot.cmds;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class KickCommand implements CommandExecutor, TabCompleter {
   /**
    * Supplies the server key appended to forwarded messages and acts as the plugin that sends
    * them.
    */
   private final MainSpigot main;
   private final ConfigManagerSpigot configManager;
   /**
    * Holds 17 entries, indexed through constants and filled once in initStrings.
    */
   private static String[] decodedStrings;
   /**
    * Each entry equals its own index (constants[i] == i), so constants[n] reads as n throughout.
    */
   private static int[] constants;

   public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
       {
      if (isZero(sender.hasPermission(decodedStrings[constants[ 0]]) ? 1 : 0)) {
         sender.sendMessage(this.configManager.getMessage(decodedStrings[constants[1]]));
         // constants[1] is 1, so this and every other return in onCommand yields true.
         return constants[1] != 0;
      } else if (isLessThan(args.length , constants[2])) {
         sender.sendMessage(decodedStrings[constants[2]]);
         return constants[1] != 0;
      } else if (isNonZero(this.configManager.isNickUnavailable(args[constants[0]]) ? 1 : 0)) {
         sender.sendMessage(this.configManager.getMessage(decodedStrings[constants[3]]));
         return constants[1] != 0;
      } else {
         StringBuilder reasonBuilder = new StringBuilder();

         // Starts at index 1 because args[0] is the target. For example, args
         // {"Steve","spam","again"} appends "spam" and "again", each followed by
         // decodedStrings[4], and the trim below then removes leading and trailing whitespace.
         for (int i = constants[1]; isLessThan(i , args.length); i++) {
            reasonBuilder.append(args[i]).append(decodedStrings[constants[4]]);
         }

         String reason = String.valueOf(reasonBuilder).trim();
         // Two placeholders in the kick template are replaced with the reason and the sender's
         // name.
         String kickMessage = this.configManager
            .getKick(decodedStrings[constants[5]])
            .replace(decodedStrings[constants[6]], reason)
            .replace(decodedStrings[constants[7]], sender.getName());
         if (isNonZero(this.configManager.isBungeeCord() ? 1 : 0)) {
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF(decodedStrings[constants[8]]);
            // A single string packs the target name, sender name, kick message and server key, in
            // that order, with three separators between them.
            out.writeUTF(
               String.valueOf(
                  new StringBuilder()
                     .append(args[constants[0]])
                     .append(decodedStrings[constants[9]])
                     .append(sender.getName())
                     .append(decodedStrings[constants[10]])
                     .append(kickMessage)
                     .append(decodedStrings[constants[11]])
                     .append(this.main.getServerKey())
               )
            );
            // A plugin message needs an online player to be carried over
            Collection<? extends Player> players = Bukkit.getOnlinePlayers();
            if (isNonZero(players.isEmpty() ? 1 : 0)) {
               sender.sendMessage(decodedStrings[constants[12]]);
               return constants[1] != 0;
            } else {
               // Any online player can carry the message; it goes to the channel named by
               // decodedStrings[13].
               players.stream().findFirst().get()
                  .sendPluginMessage(this.main, decodedStrings[constants[13]], out.toByteArray());
               return constants[1] != 0;
            }
         } else {
            // The lookup matches the exact name, so partial names are not resolved and an offline
            // name gives the not-found message.
            Player target = Bukkit.getPlayerExact(args[constants[0]]);
            if (isNull(target)) {
               sender.sendMessage(this.configManager.getMessage(decodedStrings[constants[14]]));
               return constants[1] != 0;
            } else {
               target.kickPlayer(kickMessage);
               sender.sendMessage(
                  String.valueOf(
                     new StringBuilder()
                        .append(decodedStrings[constants[15]])
                        .append(target.getName())
                        .append(decodedStrings[constants[16]])
                  )
               );
               return constants[1] != 0;
            }
         }
      }
   }

   @NotNull
   public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
      // Names are offered only while the first argument is being typed; later positions get an
      // empty list.
      return isEqual(args.length , constants[1])
         ? Bukkit.getOnlinePlayers().stream().map(HumanEntity::getName).collect(Collectors.toList())
         : new ArrayList<>();
   }

   public KickCommand(MainSpigot mainSpigot, ConfigManagerSpigot configs) {
      this.main = mainSpigot;
      this.configManager = configs;
   }

   private static void initStrings() {
      // constants[17] is 17, giving indices 0 through 16, which are the ones assigned below.
      decodedStrings = new String[constants[17]];
      decodedStrings[constants[0]] = decryptDes("", "");
      decodedStrings[constants[1]] = xorDecode("", "");
      decodedStrings[constants[2]] = decryptDes("", "");
      decodedStrings[constants[3]] = decryptAes("", "");
      decodedStrings[constants[4]] = decryptDes("", "");
      decodedStrings[constants[5]] = decryptDes("", "");
      decodedStrings[constants[6]] = decryptDes("", "");
      decodedStrings[constants[7]] = decryptDes("", "");
      decodedStrings[constants[8]] = decryptDes("", "");
      decodedStrings[constants[9]] = decryptDes("", "");
      decodedStrings[constants[10]] = decryptDes("", "");
      decodedStrings[constants[11]] = decryptDes("", "");
      decodedStrings[constants[12]] = decryptAes("", "");
      decodedStrings[constants[13]] = decryptDes("", "");
      decodedStrings[constants[14]] = decryptAes("", "");
      decodedStrings[constants[15]] = decryptDes("", "");
      decodedStrings[constants[16]] = decryptAes("", "");
   }

   /**
    * Hashes the secret with a MessageDigest, uses the digest bytes as the key, Base64-decodes the
    * input and decrypts it. Any exception is printed and null is returned, and that null is then
    * stored in decodedStrings.
    */
   private static String decryptAes(String encoded, String secret) {
      try {
         SecretKeySpec secretKey = new SecretKeySpec(
            MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)),
            ""
         );
         Cipher cipher = Cipher.getInstance("");
         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(constants[2], secretKey);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Base64-decodes the input, then XORs each character with the key character at the same
    * position modulo the key length. With a 3-character key, character 4 uses keyChars[1].
    */
   private static String xorDecode(String encoded, String key) {
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder result = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int k = constants[0];
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int i = constants[0];

      while (isLessThan(i , length)) {
         char c = chars[i];
         result.append((char)(c ^ keyChars[k % keyChars.length]));
         k++;
         i++;
      }

      return String.valueOf(result);
   }

   /**
    * Works like decryptAes but cuts the digest to constants[8], which is 8 bytes, the DES key
    * size.
    */
   private static String decryptDes(String encoded, String secret) {
      try {
         SecretKeySpec secretKey = new SecretKeySpec(
            Arrays.copyOf(
               MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), constants[8]
            ),
            "DES"
         );
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(constants[2], secretKey);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Must run before initStrings, which reads these values to size and index decodedStrings.
    */
   private static void initConstants() {
      constants = new int[18];
      constants[0] = 0;
      constants[1] = 1;
      constants[2] = 2;
      constants[3] = 3;
      constants[4] = 4;
      constants[5] = 5;
      constants[6] = 6;
      constants[7] = 7;
      constants[8] = 8;
      constants[9] = 9;
      constants[10] = 10;
      constants[11] = 11;
      constants[12] = 12;
      constants[13] = 13;
      constants[14] = 14;
      constants[15] = 15;
      constants[16] = 16;
      constants[17] = 17;
   }

   /**
    * Thin comparison helpers used by the command logic; booleans are turned into 1 or 0 before
    * being passed to isZero and isNonZero.
    */
   private static boolean isEqual(int first, int second) {
      return first == second;
   }

   private static boolean isLessThan(int first, int second) {
      return first < second;
   }

   private static boolean isNull(Object obj) {
      return obj == null;
   }

   private static boolean isNonZero(int value) {
      return value != 0;
   }

   private static boolean isZero(int value) {
      return value == 0;
   }

   static {
      // Order matters: initStrings indexes through constants, so swapping these calls would fail
      // on a null array.
      initConstants();
      initStrings();
   }
}
