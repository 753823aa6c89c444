/*
 * Holds the proxy's copy of every punishment and warn, and applies each change to memory, to
 * storage and to the backend servers. register loads the per-player map and the two flat lists
 * from Sql, sorts the lists, sets the id counters from their head entries and may schedule a
 * repeating statistics broadcast. The other methods read these fields, so register or the setters
 * must run first. Each change updates the in-memory objects, saves the player's whole record
 * through storage.savePunish and writes a subchannel name plus a payload string into a plugin
 * message for every registered server. Most changes also fire a proxy event, and punish, unpunish
 * and warn can post a Discord embed. addWarn merges repeated warns and hands off to addPunish once
 * the count reaches the configured maximum.
 */
package com.lorririx.punish.bungee.managers;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.lorririx.punish.bungee.MainBungee;
import com.lorririx.punish.bungee.discord.DiscordManagerBungee;
import com.lorririx.punish.bungee.events.PunishBungeeEvent;
import com.lorririx.punish.bungee.events.UnpunishBungeeEvent;
import com.lorririx.punish.bungee.events.UnwarnBungeeEvent;
import com.lorririx.punish.bungee.events.WarnBungeeEvent;
import com.lorririx.punish.bungee.utils.ConfigManagerBungee;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.playerdata.Sql;
import com.lorririx.punish.common.utils.Formatter;
import com.lorririx.punish.common.utils.PunishComparator;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.common.utils.WarnComparator;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.storm.punish.jda.api.JDA;
import org.storm.punish.jda.api.MessageBuilder;

/**
 * Keeps punishments in memory twice: grouped per player under the player's UUID string, and as one
 * flat list. lastPunishId counts up by constants[1] for each added punishment.
 * Applies changes to punishments, keeping the in-memory list, the per-uuid map and storage in
 * step, and relays each change to every backend server as a plugin message.
 */
public class PunishManagerBungee {

   // Encoded string table and integer constant table, filled in elsewhere in this class
   private static String[] strings;

   /**
    * Holds the indexes into strings and every other integer operand the class reads. The static
    * block fills it at class initialization, before any constructor runs.
    */
   private static int[] constants;


   /**
    * Proxy handle, used for online players, registered servers, the scheduler, the console and the
    * plugin manager that fires the events.
    */
   private final MainBungee main;
   /**
    * Supplies the initial map and lists in register. savePunish is called with a player's full
    * record after each change.
    */
   private final Sql storage;
   /**
    * Supplies message templates, kick texts, the broadcast toggles, the maximum warn count and the
    * raw settings map read in register.
    */
   private final ConfigManagerBungee configManager;
   /**
    * getBot may return null, and every Discord step checks that before it posts anything.
    */
   private final DiscordManagerBungee discordManager;

   /**
    * Keyed by the UUID string that punishments and warns carry. addPunish and addWarn insert a
    * player whenever the key is absent. Stays null until register or setPunishes runs, so any
    * earlier call throws NullPointerException.
    */
   private Map<String, PunishPlayer> punishes;
   /**
    * Sorted with PunishComparator in register. Entries are found by id with findFirst().get(), so
    * an id that is missing here makes the remove and change methods throw NoSuchElementException.
    */
   private List<Punish> punishesList;
   /**
    * Searched by addWarn for an active warn to merge into, and by removeWarn by id. It is sorted
    * with WarnComparator only once, in register.
    */
   private List<Warn> warnsList;
   /**
    * Final, so the list instance never changes. Only getPending, equals, hashCode and toString
    * read it in this class.
    */
   private final List<ByteArrayDataOutput> pending = new ArrayList<>();
   /**
    * Field initializers read the static table, so constants must be filled before the first
    * instance is built, or construction throws NullPointerException.
    */
   private int lastPunishId = constants[0];
   /**
    * Starts at constants[0]. register replaces it with the id of the first sorted warn, and
    * addWarn adds constants[1] only when it appends a new warn, not when it merges one.
    */
   private int lastWarnId = constants[0];

   /**
    * Chooses the filters in sendPunishesMessage. When false, a punishment counts only if it is
    * active and either permanent or not yet expired. When true, any punishment dated today counts,
    * whatever its state.
    */
   private final boolean countExpiredPunishes;

   static {
      // Must come first, because the decrypt helpers called by initStrings read constants[0],
      // constants[2] and constants[8].
      initConstants();
      initStrings();
   }

   /**
    * Loads state from storage and returns this, so it can be chained after of(...). Calling it
    * again reloads the map and lists and resets both counters from the freshly sorted lists.
    */
   public PunishManagerBungee register() {
      this.punishes = this.storage.getPunishes();
      this.punishesList = this.storage.getPunishesList();
      // Sorting must come before the lookup below, since the element at position constants[0]
      // after sorting supplies the counter. Which punishment lands there is decided only by
      // PunishComparator.
      this.punishesList.sort(new PunishComparator());
      // The condition is true when the list is not empty. On an empty list the counter keeps its
      // initial value.
      if (isZero(this.punishesList.isEmpty() ? 1 : 0)) {
         // Integer.parseInt throws NumberFormatException on an id that is not purely numeric. That
         // aborts register before the warns are loaded.
         this.lastPunishId = Integer.parseInt((this.punishesList.get(constants[0])).getId());
      }

      this.warnsList = this.storage.getWarnsList();
      this.warnsList.sort(new WarnComparator());
      if (isZero(this.warnsList.isEmpty() ? 1 : 0)) {
         this.lastWarnId = Integer.parseInt((this.warnsList.get(constants[0])).getId());
      }

      // Reports punishes.size(), the number of players in the map, not the number of punishments.
      // A player with five punishments adds one.
      this.main.getProxy().getConsole().sendMessage(
              new TextComponent(String.valueOf((new StringBuilder())
                      .append(strings[constants[0]])
                      .append(this.punishes
                      .size())
                      .append(strings[constants[1]]))));


      // The unboxing cast throws ClassCastException if the setting is stored as another type, such
      // as an Integer. It throws NullPointerException if the key is absent.
      double interval = (Double) this.configManager.getDados().get(strings[constants[2]]);
      // Only a positive interval schedules the broadcast. Zero or a negative value disables it,
      // and NaN does too, because compareDoubles returns -1 for NaN.
      if (isPositive(compareDoubles(interval, 0.0D))) {
         // The first run comes one minute after register, then one run every interval minutes. The
         // long cast truncates, so 30.0 gives 30 minutes and 2.5 gives 2.
         this.main.getProxy().getScheduler().schedule(this.main, this::sendPunishesMessage, 1L, (long) interval, TimeUnit.MINUTES);
      }


      return this;
   }

   // Broadcasts today's punishment statistics to every online player.
   private void sendPunishesMessage() {
      // "Today" means the same whole-day count since the epoch, which TimeUnit.toDays takes in
      // UTC. A punishment at 23:30 UTC and a broadcast at 00:10 UTC fall on different days.
      long now = System.currentTimeMillis();
      long nowDays = TimeUnit.MILLISECONDS.toDays(now);

      int punishBans;
      // Counts players, not punishments, because anyMatch stops at the first hit. A player with
      // two qualifying bans today adds one. An expire of zero or less is treated as permanent, and
      // a larger expire counts only while it is still after now.
      if (isZero(this.countExpiredPunishes ? 1 : 0)) {
         punishBans = (int) this.punishes.values().stream().filter((player) -> {
            return player.getPunishes().stream().anyMatch((punish) -> {
               return isNonZero(punish.isActive() ? 1 : 0) && isZero(compareLongWeights(TimeUnit.MILLISECONDS.toDays(punish.getDate()), nowDays)) && (!isPositive(compareLongWeights(punish.getExpire(), 0L)) || isPositive(compareLongWeights(punish.getExpire(), now))) && isNonZero(Utils.isBan(punish.getType()) ? 1 : 0);
            });
         }).count();
      } else {
         // This branch ignores isActive and expiry: any ban whose date falls on today's day number
         // qualifies its player.
         punishBans = (int) this.punishes.values().stream().filter((player) -> player.getPunishes().stream().anyMatch((punish) -> {
            return isZero(compareLongRanks(TimeUnit.MILLISECONDS.toDays(punish.getDate()), nowDays)) && isNonZero(Utils.isBan(punish.getType()) ? 1 : 0);
         })).count();
      }

      int punishMutes;
      if (isZero(this.countExpiredPunishes ? 1 : 0)) {
         // Same player-level rule as the ban count, using Utils.isMute instead of Utils.isBan.
         punishMutes = (int) this.punishes.values().stream().filter((player) -> {
            return player.getPunishes().stream().anyMatch((punish) -> {
               return isNonZero(punish.isActive() ? 1 : 0) && isZero(compareLongSizes(TimeUnit.MILLISECONDS.toDays(punish.getDate()), nowDays)) && (!isPositive(compareLongSizes(punish.getExpire(), 0L)) || isPositive(compareLongSizes(punish.getExpire(), now))) && isNonZero(Utils.isMute(punish.getType()) ? 1 : 0);
            });
         }).count();
      } else {
         punishMutes = (int) this.punishes.values().stream().filter((player) -> player.getPunishes().stream().anyMatch((punish) -> {
            return isZero(compareLongIdentifiers(TimeUnit.MILLISECONDS.toDays(punish.getDate()), nowDays)) && isNonZero(Utils.isMute(punish.getType()) ? 1 : 0);
         })).count();
      }

      int listBans;
      if (isZero(this.countExpiredPunishes ? 1 : 0)) {
         // Counts entries of the flat list, so one player with two bans today adds two here,
         // against one in punishBans.
         listBans = (int) this.punishesList.stream().filter((punish) -> {
            return isNonZero(punish.isActive() ? 1 : 0) && isZero(compareLongCounts(TimeUnit.MILLISECONDS.toDays(punish.getDate()), nowDays)) && (!isPositive(compareLongCounts(punish.getExpire(), 0L)) || isPositive(compareLongCounts(punish.getExpire(), now))) && isNonZero(Utils.isBan(punish.getType()) ? 1 : 0);
         }).count();
      } else {
         // Flat-list ban count without the active and expiry checks.
         listBans = (int) this.punishesList.stream().filter((punish) -> isZero(compareLongDurations(TimeUnit.MILLISECONDS.toDays(punish.getDate()), nowDays)) && isNonZero(Utils.isBan(punish.getType()) ? 1 : 0)).count();
      }

      int listMutes;
      if (isZero(this.countExpiredPunishes ? 1 : 0)) {
         // Flat-list mute count with the same active and unexpired rule as listBans.
         listMutes = (int) this.punishesList.stream().filter((punish) -> {
            return isNonZero(punish.isActive() ? 1 : 0) && isZero(compareLongOffsets(TimeUnit.MILLISECONDS.toDays(punish.getDate()), nowDays)) && (!isPositive(compareLongOffsets(punish.getExpire(), 0L)) || isPositive(compareLongOffsets(punish.getExpire(), now))) && isNonZero(Utils.isMute(punish.getType()) ? 1 : 0);
         }).count();
      } else {
         // Flat-list mute count with no active or expiry checks.
         listMutes = (int) this.punishesList.stream().filter((punish) -> isZero(compareLongTimes(TimeUnit.MILLISECONDS.toDays(punish.getDate()), nowDays)) && isNonZero(Utils.isMute(punish.getType()) ? 1 : 0)).count();
      }

      String formattedBans = Formatter.format(punishBans);
      String formattedMutes = Formatter.format(punishMutes);

      double warnedPlayers;
      if (isZero(this.countExpiredPunishes ? 1 : 0)) {
         // Counts players with at least one warn whose last warn time falls today. In this branch
         // the warn must also be active.
         warnedPlayers = (int) this.punishes.values().stream().filter((player) -> {
            return player.getWarns().stream().anyMatch((warn) -> {
               return isNonZero(warn.isActive() ? 1 : 0) && isZero(compareLongExpiries(TimeUnit.MILLISECONDS.toDays(warn.getLastWarn()), nowDays));
            });
         }).count();
      } else {
         warnedPlayers = (int) this.punishes.values().stream().filter((player) -> player.getWarns().stream().anyMatch((warn) -> {
            return isZero(compareLongDeadlines(TimeUnit.MILLISECONDS.toDays(warn.getLastWarn()), nowDays));
         })).count();
      }

      String formattedWarnedPlayers = Formatter.format(warnedPlayers);
      String formattedListBans = Formatter.format(listBans);
      String formattedListMutes = Formatter.format(listMutes);

      // Counts warn records, and addWarn updates a repeated warn in place rather than adding a
      // record. A player warned three times today for the same reason adds one here.
      double listWarns;
      if (isZero(this.countExpiredPunishes ? 1 : 0)) {
         listWarns = (int) this.warnsList.stream().filter((warn) -> {
            return isNonZero(warn.isActive() ? 1 : 0) && isZero(compareLongStamps(TimeUnit.MILLISECONDS.toDays(warn.getLastWarn()), nowDays));
         }).count();
      } else {
         listWarns = (int) this.warnsList.stream().filter((warn) -> {
            return isZero(compareLongPair(TimeUnit.MILLISECONDS.toDays(warn.getLastWarn()), nowDays));
         }).count();
      }

      String formattedListWarns = Formatter.format(listWarns);
      // Sums player counts, so a player both banned and muted today is counted twice. For example,
      // 3 banned players and 2 muted players give 5.
      String formattedTotalPunishes = Formatter.format(punishBans + punishMutes);
      String formattedTotalListPunishes = Formatter.format(listBans + listMutes);

      // Colour codes are translated with (char) constants[38] before the placeholders at
      // constants[145] to constants[152] are filled. The lines are built once and reused for every
      // player.
      List<String> messages = this.configManager.getMessageList(strings[constants[3]]).stream()
      .map((line) -> ChatColor.translateAlternateColorCodes((char) constants[38], line)
      .replace(strings[constants[145]], formattedBans)
      .replace(strings[constants[146]], formattedMutes)
      .replace(strings[constants[147]], formattedWarnedPlayers)
      .replace(strings[constants[148]], formattedListBans)
      .replace(strings[constants[149]], formattedListMutes)
      .replace(strings[constants[150]], formattedTotalPunishes)
      .replace(strings[constants[151]], formattedTotalListPunishes)
      .replace(strings[constants[152]], formattedListWarns))
      .collect(Collectors.toList());

      // Sends every line to every player online when the task runs. With nobody online nothing is
      // sent.
      Iterator<ProxiedPlayer> players = this.main.getProxy().getPlayers().iterator();
      while (isNonZero(players.hasNext() ? 1 : 0)) {
         ProxiedPlayer p = players.next();
         Iterator<String> lines = messages.iterator();
         while (isNonZero(lines.hasNext() ? 1 : 0)) {
            String line = lines.next();
            p.sendMessage(new TextComponent(TextComponent.fromLegacyText(line)));
         }
      }
   }

   // Applies a new punishment: syncs it to the backend servers, kicks or notifies the affected
   // players, and broadcasts it in game and on Discord.
   public void addPunish(PunishPlayer punishPlayer, Punish addedPunish) {
      // A null punishment returns before any state changes. punishPlayer is not checked, and a
      // null one throws NullPointerException at the next line.
      if(isNull(addedPunish)) {
         return;
      }
      // Appends to both the player's list and the flat list, and then bumps the counter. The id
      // inside addedPunish is set by the caller, as addWarn does from lastPunishId.
      punishPlayer.getPunishes().add(addedPunish);
      this.punishesList.add(addedPunish);
      this.lastPunishId += constants[1];
      String toUUID = addedPunish.getUuid();

      // For a player not yet in the map, the whole player record is sent to every server. It
      // already holds the new punishment from the add above, and the punishment JSON is still sent
      // again further down.
      if (isZero(this.punishes.containsKey(toUUID)?1:0)) {
         this.punishes.put(toUUID, punishPlayer);
         // One buffer is built and the same bytes are sent to every server.
         ByteArrayDataOutput out = ByteStreams.newDataOutput();
         out.writeUTF(strings[constants[4]]);
         out.writeUTF(Utils.punishPlayerToJson(punishPlayer));
         Iterator<ServerInfo> iterator = this.main.getProxy().getServers().values().iterator();

         while (isNonZero(iterator.hasNext()?1:0)) {
            ServerInfo server = iterator.next();
            server.sendData(strings[constants[5]], out.toByteArray());
            if(" ".length() == "   ".length()) {
               return;
            }
         }
      }

      // Every value used by the kick, notice and broadcast templates is read once here, so all
      // messages show the same data.
      PunishType punishType = addedPunish.getType();
      boolean isBan = Utils.isBan(punishType);
      boolean isMute = Utils.isMute(punishType);
      SimpleDateFormat formatter = Utils.getDateFormatter();
      long expire = addedPunish.getExpire();
      // Captured once, so every remaining-time placeholder in this call is computed from the same
      // instant.
      long now = System.currentTimeMillis();
      String toServer = addedPunish.getServerKey();
      String serverName = addedPunish.getServerName();
      String reason = addedPunish.getReason();
      String author = addedPunish.getAuthor();
      String toId = addedPunish.getId();
      String proof = addedPunish.getEvidence();
      String created = formatter.format(addedPunish.getDate());
      // An expire of zero or less gets the fixed text at constants[6] instead of a formatted
      // date.
      String finalExpire = (isNotPositive(compareLongs(expire, 0L)) ? strings[constants[6]] : formatter.format(expire));
      // The hover text and the evidence link are attached only to lines that contain the evidence
      // text.
      HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, (new ComponentBuilder(this.configManager.getMessage(strings[constants[7]]))).create());
      ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.OPEN_URL, proof);
      // UUID.fromString throws IllegalArgumentException on a malformed UUID string. getPlayer
      // returns null when the target is offline, which skips the direct kick or notice.
      ProxiedPlayer player = this.main.getProxy().getPlayer(UUID.fromString(toUUID));
      if (isNotNull(player)) {
         String node = player.getServer().getInfo().getName();
         // The online target is affected when the punishment's server key equals the text at
         // constants[8], or when it matches the server the player is on now.
         if (!(isZero(toServer.equals(strings[constants[8]])?1:0)) || (isNonZero(node.equals(toServer)?1:0))) {
            String line;
            // Bans disconnect the target and mutes send the mute lines. A type that is neither
            // does nothing here.
            if (isNonZero(isBan ? 1 : 0)) {
               // BAN and BAN_IP append the suffix at constants[10] to the kick key, and every
               // other ban type appends constants[11]. The seven placeholders are then filled in
               // order.
               line = this.configManager.getKick(strings[constants[9]] + (!punishType.equals(PunishType.BAN) && !(isNonZero(punishType.equals(PunishType.BAN_IP) ? 1 : 0)) ? strings[constants[11]] : strings[constants[10]])).replace(strings[constants[12]], serverName).replace(strings[constants[13]], reason).replace(strings[constants[14]], author).replace(strings[constants[15]], toId).replace(strings[constants[16]], proof).replace(strings[constants[17]], created).replace(strings[constants[18]], finalExpire);
               // A positive expire shows the time left. For example, expire = now + 3600000 passes
               // 3600000 ms to Utils.getTime. Otherwise the fixed text at constants[20] is used.
               line = line.replace(strings[constants[19]], (isPositive(compareLongs(expire, 0L)) ? Utils.getTime(expire - now) : strings[constants[20]]));
               line = line.replace(strings[constants[21]], punishType.getName());
               // The legacy colour codes in the kick text are turned into components before the
               // disconnect.
               player.disconnect(new TextComponent(TextComponent.fromLegacyText(line)));
               if(((94 + 141 - 212 + 126 ^ (0x45 ^ 0x6A) << (" ".length() << " ".length())) << " ".length() & (((0x9E ^ 0x91) << " ".length() ^ (0x2D ^ 0x1A)) << " ".length() ^ -" ".length())) != 0) {
                  return;
               }
            } else if (isNonZero(isMute ? 1 : 0)) {
               // MUTE uses one message key and other mute types use the other. Each line gets
               // colour codes translated using (char) constants[38] before its placeholders are
               // filled.
               Iterator<String> muteLines = this.configManager.getMessageList(strings[constants[22]] + (isNonZero(punishType.equals(PunishType.MUTE) ? 1 : 0) ? strings[constants[23]] : strings[constants[24]])).stream().map((rawLine) -> {
                  String s = ChatColor.translateAlternateColorCodes((char) constants[38], rawLine).replace(strings[constants[135]], serverName).replace(strings[constants[136]], reason).replace(strings[constants[137]], author).replace(strings[constants[138]], toId).replace(strings[constants[139]], proof).replace(strings[constants[140]], created).replace(strings[constants[141]], finalExpire);
                  s = s.replace(strings[constants[142]], (isPositive(compareLongValues(expire, 0L)) ? Utils.getTime(expire - now) : strings[constants[143]]));
                  s = s.replace(strings[constants[144]], punishType.getName());
                  return s;
               }).collect(Collectors.toList()).iterator();

               // Sends the built mute lines to the target in template order.
               while (isNonZero(muteLines.hasNext()?1:0)) {
                  String messageLine = muteLines.next();
                  TextComponent text = new TextComponent(TextComponent.fromLegacyText(messageLine));
                  if (isNonZero(messageLine.contains(proof)?1:0)) {
                     text.setHoverEvent(hoverEvent);
                     text.setClickEvent(clickEvent);
                  }

                  player.sendMessage(text);
                  if((0x69 ^ 0x62 ^ 36 + 6 + 77 + 25 << " ".length()) == 0) {
                     return;
                  }
               }
            }
         }
      }

      String kickMessage;
      Iterator iterator;
      // Only BAN_IP and TEMP_BAN_IP reach the address sweep, which disconnects every online player
      // that shares the punished player's stored IP.
      if (!(isZero(punishType.equals(PunishType.BAN_IP)?1:0)) || (isNonZero(punishType.equals(PunishType.TEMP_BAN_IP)?1:0))) {
         iterator = this.main.getProxy().getPlayers().stream().filter((candidate) -> {
            int matches;
            // A candidate is skipped when the punishment is bound to another server than the
            // candidate's, or when its normalized address differs from punishPlayer.getIp(). Two
            // replaceAll passes normalize the address, using patterns from the string table.
            if ((isZero(toServer.equals(strings[constants[130]])?1:0)) && !(isNonZero(candidate.getServer().getInfo().getName().equals(toServer)?1:0))
                  || !(isNonZero(candidate.getAddress().getAddress().toString().replaceAll(strings[constants[131]], strings[constants[132]]).replaceAll(strings[constants[133]], strings[constants[134]]).equals(punishPlayer.getIp())?1:0))) {
               matches = PunishManagerBungee.constants[0];
            } else {
               // Only this branch is reached for a matching candidate. Its value is then tested by
               // the low-bit check below.
               matches = PunishManagerBungee.constants[1];
            }
            return (matches & 1) != 0;
         }).collect(Collectors.toList()).iterator();

         while (isNonZero(iterator.hasNext()?1:0)) {
            ProxiedPlayer matchingPlayer = (ProxiedPlayer)iterator.next();
            // BAN_IP takes the suffix at constants[26] and TEMP_BAN_IP takes constants[27]. The
            // placeholders match those of the single-player ban kick.
            kickMessage = this.configManager.getKick(strings[constants[25]] + (isNonZero(punishType.equals(PunishType.BAN_IP) ? 1 : 0) ? strings[constants[26]] : strings[constants[27]])).replace(strings[constants[28]], serverName).replace(strings[constants[29]], reason).replace(strings[constants[30]], author).replace(strings[constants[31]], toId).replace(strings[constants[32]], proof).replace(strings[constants[33]], created).replace(strings[constants[34]], finalExpire);
            kickMessage = kickMessage.replace(strings[constants[35]], (isPositive(compareLongs(expire, 0L)) ? Utils.getTime(expire - now) : strings[constants[36]]));
            kickMessage = kickMessage.replace(strings[constants[37]], punishType.getName());
            matchingPlayer.disconnect(new TextComponent(TextComponent.fromLegacyText(kickMessage)));
            if("   ".length() == 0) {
               return;
            }
         }
      }

      // The template key joins the base at constants[38], a ban or mute suffix, and a second
      // suffix: constants[41] for BAN, BAN_IP and MUTE, constants[42] for all other types. The
      // name placeholder at constants[129] is filled only in this broadcast.
      List<String> messages = this.configManager.getMessageList(strings[constants[38]] + (isNonZero(isBan ? 1 : 0) ? strings[constants[39]] : strings[constants[40]]) + ((isZero(punishType.equals(PunishType.BAN)?1:0)) && (isZero(punishType.equals(PunishType.BAN_IP)?1:0)) && !(isNonZero(punishType.equals(PunishType.MUTE)?1:0)) ? strings[constants[42]] : strings[constants[41]])).stream().map((rawLine) -> {
         String s = ChatColor.translateAlternateColorCodes((char) constants[38], rawLine).replace(strings[constants[119]], serverName).replace(strings[constants[120]], reason).replace(strings[constants[121]], author).replace(strings[constants[122]], toId).replace(strings[constants[123]], proof).replace(strings[constants[124]], created).replace(strings[constants[125]], finalExpire);
         s = s.replace(strings[constants[126]], (isPositive(compareLongMagnitude(expire, 0L)) ? Utils.getTime(expire - now) : strings[constants[127]]));
         s = s.replace(strings[constants[128]], punishType.getName()).replace(strings[constants[129]], addedPunish.getName());
         return s;
      }).collect(Collectors.toList());
      // && binds tighter than ||, so this means (ban and ban broadcast on) or (mute and mute
      // broadcast on). Types that are neither are never broadcast.
      if ((isNonZero(isBan ? 1 : 0)) && !(isZero(this.configManager.isBroadcastBan()?1:0)) || (isNonZero(isMute ? 1 : 0)) && (isNonZero(this.configManager.isBroadcastMute()?1:0))) {
         iterator = this.main.getProxy().getPlayers().iterator();

         while (isNonZero(iterator.hasNext()?1:0)) {
            ProxiedPlayer onlinePlayer = (ProxiedPlayer)iterator.next();
            Iterator<String> messageLines = messages.iterator();

            while (isNonZero(messageLines.hasNext()?1:0)) {
               String messageLine = messageLines.next();
               TextComponent text = new TextComponent(TextComponent.fromLegacyText(messageLine));
               if (isNonZero(messageLine.contains(proof)?1:0)) {
                  text.setHoverEvent(hoverEvent);
                  text.setClickEvent(clickEvent);
               }

               onlinePlayer.sendMessage(text);
               if(null != null) {
                  return;
               }
            }
            if((((0xCE ^ 0x83) << " ".length() ^ 150 + 170 - 268 + 123) & (0x82 ^ 0xC3 ^ (0x3E ^ 0x23) << (" ".length() << " ".length()) ^ -" ".length())) > " ".length()) {
               return;
            }
         }
      }

      // Sent for every punishment, after the optional player-record message, so backends receive
      // the new punishment on its own as well.
      String json = Utils.punishToJson(addedPunish);
      ByteArrayDataOutput streamOut = ByteStreams.newDataOutput();
      streamOut.writeUTF(strings[constants[43]]);
      streamOut.writeUTF(json);
      iterator = this.main.getProxy().getServers().values().iterator();

      while (isNonZero(iterator.hasNext()?1:0)) {
         final ServerInfo server = (ServerInfo)iterator.next();
         server.sendData(strings[constants[44]], streamOut.toByteArray());
         if("   ".length() < " ".length()) {
            return;
         }
      }

      // Saves the record taken from the map by UUID, which exists by now because of the insert
      // above. Every save in this class passes the same flag expression.
      this.storage.savePunish(this.punishes.get(toUUID), constants[0]!=0);
      // Fired after the save and the server sync, so listeners run once savePunish has returned.
      PunishBungeeEvent event = new PunishBungeeEvent(addedPunish);
      this.main.getProxy().getPluginManager().callEvent(event);
      // Without a bot the method ends here. The save, sync and event have already happened, so
      // only the Discord post is skipped.
      JDA bot = this.discordManager.getBot();
      if (isNull(bot)) {
         return;
      }

      // Same ban-or-mute toggle logic as the in-game broadcast, but with the Discord settings.
      if ((isNonZero(isBan ? 1 : 0)) && !(isZero(this.configManager.isBroadcastDiscordBan()?1:0)) || (isNonZero(isMute ? 1 : 0)) && (isNonZero(this.configManager.isBroadcastDiscordMute()?1:0))) {
         // queue() hands the send to JDA and returns without waiting for it.
         this.discordManager.getPunishesChannel().sendMessage((new MessageBuilder(this.discordManager.createPunishEmbed(addedPunish))).build()).queue();
      }

   }

	/**
	 * Deactivates one punishment and announces it. Both the flat-list entry with the same id and
	 * the passed object are updated, so they stay in step even when they are different instances.
	 * An id absent from punishesList throws NoSuchElementException before anything is saved.
	 */
	public void removePunish(Punish punish, String unpunisher) {
		if (isNull(punish)) {
			return;
		}
		punishesList.stream().filter(listed -> listed.getId().equals(punish.getId())).findFirst().get().setActive(constants[0] != 0);
		punish.setActive(constants[0] != 0);
		// Saves the whole player record found by the punishment's UUID. If that UUID is not in the
		// map, null is passed to storage.
		storage.savePunish(punishes.get(punish.getUuid()), constants[0] != 0);

		PunishType type = punish.getType();
		SimpleDateFormat sdf = Utils.getDateFormatter();
		long expire = punish.getExpire();
		String serverName = punish.getServerName();
		String reason = punish.getReason();
		String id = punish.getId();
		String evidence = punish.getEvidence();
		String punishDate = sdf.format(punish.getDate());
		// A permanent punishment, with expire of zero or less, shows the fixed text at
		// constants[45] instead of a date.
		String punishExpire = isNotPositive(compareLongAscending(expire, 0L)) ? strings[constants[45]] : sdf.format(expire);

		HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT,
				new ComponentBuilder(configManager.getMessage(strings[constants[46]])).create());
		ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.OPEN_URL, evidence);

		// Built for every punishment type, with the unpunisher in the author placeholder. It is
		// sent only when the unban broadcast setting is on.
		List<String> broadcastUnban = configManager.getMessageList(strings[constants[47]]).stream()
				.map(line -> ChatColor.translateAlternateColorCodes((char) constants[38], line)
						.replace(strings[constants[110]], serverName)
						.replace(strings[constants[111]], reason)
						.replace(strings[constants[112]], unpunisher)
						.replace(strings[constants[113]], id)
						.replace(strings[constants[114]], evidence)
						.replace(strings[constants[115]], punishDate)
						.replace(strings[constants[116]], punishExpire)
						.replace(strings[constants[117]], type.getName())
						.replace(strings[constants[118]], punish.getName()))
				.collect(Collectors.toList());
		if (isNonZero(configManager.isBroadcastUnban() ? 1 : 0)) {
			for (ProxiedPlayer p : main.getProxy().getPlayers()) {
				for (String s : broadcastUnban) {
					TextComponent message = new TextComponent(TextComponent.fromLegacyText(s));
					// As in addPunish, only lines that contain the evidence text carry the hover
					// text and the link.
					if (isNonZero(s.contains(evidence) ? 1 : 0)) {
						message.setHoverEvent(hoverEvent);
						message.setClickEvent(clickEvent);
					}
					p.sendMessage(message);
				}
			}
		}

		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF(strings[constants[48]]);
		// The payload is one string: the UUID, the separator at strings[49], then the punishment
		// id.
		out.writeUTF(punish.getUuid() + strings[constants[49]] + punish.getId());
		for (ServerInfo server : main.getProxy().getServers().values()) {
			server.sendData(strings[constants[50]], out.toByteArray());
		}

		UnpunishBungeeEvent removeEvent= new UnpunishBungeeEvent(punish);
		main.getProxy().getPluginManager().callEvent(removeEvent);

		JDA jda = discordManager.getBot();
		if (isNull(jda)) {
			return;
		}
		// Checked only after the bot check, so a null bot skips the post even when this option is
		// on.
		if (isNonZero(configManager.isBroadcastDiscordUnban() ? 1 : 0)) {
			discordManager.getPunishesChannel().sendMessage(new MessageBuilder(
					discordManager.createUnbanEmbed(punish, unpunisher)).build()).queue();
		}
	}

	/**
	 * Deactivates several punishments in one call and announces them once. A null list throws
	 * NullPointerException, and an empty one returns with no effect. The single save, the
	 * broadcast name and the event all use the first element, so the list is expected to hold
	 * punishments of one player.
	 */
	public void removePunishByName(List<Punish> punishes, String unpunisher) {
		if (isNonZero(punishes.isEmpty() ? 1 : 0)) {
			return;
		}

		for (Punish punish : punishes) {
			// Each element is matched by id in the flat list. One id that is not there throws
			// NoSuchElementException after the earlier elements were already deactivated.
			punishesList.stream().filter(listed -> listed.getId().equals(punish.getId())).findFirst().get().setActive(constants[0] != 0);
			punish.setActive(constants[0] != 0);
		}
		Punish punish = punishes.stream().findFirst().get();
		// One save is enough only because savePunish receives the player's whole record, which
		// holds every deactivated entry.
		storage.savePunish(this.punishes.get(punish.getUuid()), constants[0] != 0);

		String serverName = punish.getServerName();

		// This template fills only the server, unpunisher and name placeholders, taken from the
		// first punishment.
		List<String> broadcastUnban = configManager.getMessageList(strings[constants[51]]).stream()
				.map(line -> ChatColor.translateAlternateColorCodes((char) constants[38], line)
						.replace(strings[constants[107]], serverName)
						.replace(strings[constants[108]], unpunisher)
						.replace(strings[constants[109]], punish.getName()))
				.collect(Collectors.toList());
		if (isNonZero(configManager.isBroadcastUnban() ? 1 : 0)) {
			for (ProxiedPlayer p : main.getProxy().getPlayers()) {
				for (String s : broadcastUnban) {
					p.sendMessage(new TextComponent(TextComponent.fromLegacyText(s)));
				}
			}
		}

		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF(strings[constants[52]]);
		// The payload joins the UUID, the separator at strings[53] and a Gson JSON array of ids.
		// For example, ids 5 and 9 give ["5","9"].
		out.writeUTF(punish.getUuid() + strings[constants[53]] + Utils.getGson().toJson(punishes.stream().map(Punish::getId).collect(Collectors.toList())));
		for (ServerInfo server : main.getProxy().getServers().values()) {
			server.sendData(strings[constants[54]], out.toByteArray());
		}

		// One UnpunishBungeeEvent is fired, carrying only the first punishment. No Discord post is
		// made in this method.
		UnpunishBungeeEvent removeEvent= new UnpunishBungeeEvent(punish);
		main.getProxy().getPluginManager().callEvent(removeEvent);
	}

	/**
	 * Replaces both reason and expire. The flat-list entry and the passed object are both set, the
	 * record is saved, and backends are told. No event or broadcast follows.
	 */
	public void changePunishReason(Punish punish, String reason, long expire) {
		if (isNull(punish)) {
			return;
		}

		Punish changed = punishesList.stream().filter(listed -> listed.getId().equals(punish.getId())).findFirst().get();
		changed.setReason(reason);
		changed.setExpire(expire);
		punish.setReason(reason);
		punish.setExpire(expire);
		storage.savePunish(punishes.get(punish.getUuid()), constants[0] != 0);

		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF(strings[constants[55]]);
		// The payload joins UUID, id, reason and expire, each pair split by its own separator from
		// the string table. Expire is written as its decimal millisecond value.
		out.writeUTF(punish.getUuid() + strings[constants[56]] + punish.getId() + strings[constants[57]] + reason + strings[constants[58]] + expire);
		for (ServerInfo server : main.getProxy().getServers().values()) {
			server.sendData(strings[constants[59]], out.toByteArray());
		}
	}

	/**
	 * Replaces only the evidence, on both copies, then saves and syncs. No event or broadcast
	 * follows.
	 */
	public void changePunishEvidence(Punish punish, String evidence) {
		if (isNull(punish)) {
			return;
		}

		punishesList.stream().filter(listed -> listed.getId().equals(punish.getId())).findFirst().get().setEvidence(evidence);
		punish.setEvidence(evidence);
		storage.savePunish(punishes.get(punish.getUuid()), constants[0] != 0);

		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF(strings[constants[60]]);
		// The payload joins UUID, id and the new evidence with the separators at constants[61] and
		// constants[62].
		out.writeUTF(punish.getUuid() + strings[constants[61]] + punish.getId() + strings[constants[62]] + evidence);
		for (ServerInfo server : main.getProxy().getServers().values()) {
			server.sendData(strings[constants[63]], out.toByteArray());
		}
	}

    /**
     * Records a warn or bumps a matching one, syncs it, fires WarnBungeeEvent, then either
     * escalates to a punishment or notifies and broadcasts. punishPlayer is not checked, and a
     * null one throws when a new warn is added to it.
     */
    public void addWarn(final PunishPlayer punishPlayer, Warn warn) {
        if (isNull(warn)) return; // check performed if warn is null

        final String uuid = warn.getUuid();
        final String reason = warn.getReason();
        final String evidence = warn.getEvidence();
        final String serverKey = warn.getServerKey();
        final PunishType type = warn.getType();
        final long now = System.currentTimeMillis();

        // Filter and get the first active warn that matches the search criteria.
        final Warn existingWarn = warnsList.stream()
                .filter(w -> w.isActive() && w.getUuid().equals(uuid)
                        && w.getType().equals(type)
                        && w.getReason().equals(reason)
                        && w.getServerKey().equals(serverKey))
                .findFirst()
                .orElse(null);

        // Check if a warn was found that matches the search criteria
        if (isNull(existingWarn)) {
            // Not found - adds new warn
            punishPlayer.getWarns().add(warn);
            // Only a brand-new warn enters the flat list and advances lastWarnId.
            warnsList.add(warn);
            lastWarnId += constants[1];
        } else {
            // Found - updates an existing warn
            warn = existingWarn; // for further use
            existingWarn.setLastWarn(now);
            // The count grows by constants[1], which is 1. For example, a stored warn at number 2
            // becomes 3 on a repeat.
            existingWarn.setNumber(existingWarn.getNumber() + constants[1]);
            existingWarn.setEvidence(evidence);
        }

        // Check if the player is not cached yet
        if (isZero(punishes.containsKey(uuid) ? 1 : 0)) {
            punishes.put(uuid, punishPlayer);

            // Converts the punish player into json and sends it to the spigots.
            final ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF(strings[constants[64]]);
            out.writeUTF(Utils.punishPlayerToJson(punishPlayer));
            // Sends data to all servers.
            for (ServerInfo server : main.getProxy().getServers().values()) {
                server.sendData(strings[constants[65]], out.toByteArray());
            }
        } else {
            // Convert the warn to json and send it to spigots.
            final String json = Utils.warnToJson(warn);
            final ByteArrayDataOutput out = ByteStreams.newDataOutput();
            // For a cached player only the warn JSON is sent, never the whole record.
            out.writeUTF(strings[constants[66]]);
            out.writeUTF(json);
            // Send data to all servers.
            for (ServerInfo server : main.getProxy().getServers().values()) {
                server.sendData(strings[constants[67]], out.toByteArray());
            }
        }

        // Gets the warn information to run the next actions
        final int number = warn.getNumber();
        final int maxWarns = configManager.getMaxWarns();
        final int durationInSeconds = warn.getDurationInSeconds();
        final SimpleDateFormat dateFormatter = Utils.getDateFormatter();
        final long firstWarn = warn.getFirstWarn();
        final long lastWarn = warn.getLastWarn();
        final String name = warn.getName();
        final String serverName = warn.getServerName();
        final String author = warn.getAuthor();
        final String id = warn.getId();
        final String warnEvidence = warn.getEvidence();
        final String firstWarnText = dateFormatter.format(firstWarn);
        final String lastWarnText = dateFormatter.format(lastWarn);

        // Call a warn event.
        final WarnBungeeEvent event = new WarnBungeeEvent(warn);
        // Fired before the escalation check, so listeners also see the warn that turns into a
        // punishment.
        main.getProxy().getPluginManager().callEvent(event);

        // Checks if the number of warns reaches the value of max warns to punish.
        if (isGreaterOrEqual(number, maxWarns)) {
            // Deactivates, saves and syncs the warn and fires UnwarnBungeeEvent before the
            // punishment exists.
            removeWarn(warn); // Remove the warn.

            // The new id is the prefix at strings[68] plus the next counter value. addPunish then
            // adds constants[1], so for a counter of 41 the id ends in 42 and the counter becomes
            // 42.
            final String punishId = String.valueOf(strings[constants[68]] + (lastPunishId + constants[1]));
            // Ban, IP ban and mute get no expiry; other types expire after the warn's duration.
            final long duration = isZero(type.equals(PunishType.BAN) ? 1 : 0)
                    && isZero(type.equals(PunishType.BAN_IP) ? 1 : 0)
                    && !isNonZero(type.equals(PunishType.MUTE) ? 1 : 0)
                    ? now + TimeUnit.SECONDS.toMillis(durationInSeconds) : 0L;
            // Author, reason, evidence, server and type all come from the warn. The last flag is
            // constants[1] != 0, which is true because constants[1] is 1.
            final Punish punish = new Punish(punishId, uuid, name, serverKey,
                    serverName, reason, author, warnEvidence, type, now, duration,
                    constants[1] != 0);

            // addPunish does the save, sync, broadcast, event and Discord post for the punishment.
            // No warn message, warn broadcast or warn embed is sent in this branch.
            addPunish(punishPlayer, punish);
        } else {
            // Create hover events and click events
            final HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    new ComponentBuilder(configManager.getMessage(strings[constants[69]])).create());
            final ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.OPEN_URL, warnEvidence);

            // Get the player and check if he is connected.
            final ProxiedPlayer player = main.getProxy().getPlayer(UUID.fromString(uuid));
            if (isNotNull(player)) {
                // Get the server in which the player is.
                final String currentServerName = player.getServer().getInfo().getName();
                // Check if the warn's server key is the special key or
                // matches the server the player is currently on.
                if (!isZero(serverKey.equals(strings[constants[70]]) ? 1 : 0)
                        || isNonZero(currentServerName.equals(serverKey) ? 1 : 0)) {
                    // Send the warn message to the player
                    for (String line : configManager.getMessageList(strings[constants[71]]).stream()
                            .map(text -> ChatColor.translateAlternateColorCodes((char) constants[38], text)
                                    .replace(strings[constants[98]], serverName)
                                    .replace(strings[constants[99]], reason)
                                    .replace(strings[constants[100]], author)
                                    .replace(strings[constants[101]], id)
                                    .replace(strings[constants[102]], warnEvidence)
                                    .replace(strings[constants[103]], firstWarnText)
                                    .replace(strings[constants[104]], lastWarnText)
                                    .replace(strings[constants[105]], Formatter.format(number))
                                    .replace(strings[constants[106]], Formatter.format(maxWarns)))
                            .collect(Collectors.toList())) {
                        final TextComponent component = new TextComponent(TextComponent
                                .fromLegacyText(line));
                        // As elsewhere, only lines that contain the evidence text get the hover
                        // text and the click link.
                        if (isNonZero(line.contains(warnEvidence) ? 1 : 0)) {
                            component.setHoverEvent(hoverEvent);
                            component.setClickEvent(clickEvent);
                        }
                        player.sendMessage(component);
                    }
                }
            }

            // Build the broadcast warn message.
            final List<String> messages = configManager.getMessageList(strings[constants[72]]).stream()
                    .map(text -> ChatColor.translateAlternateColorCodes((char) constants[38], text)
                            .replace(strings[constants[89]], serverName)
                            .replace(strings[constants[90]], reason)
                            .replace(strings[constants[91]], author)
                            .replace(strings[constants[92]], id)
                            .replace(strings[constants[93]], warnEvidence)
                            .replace(strings[constants[94]], firstWarnText)
                            .replace(strings[constants[95]], lastWarnText)
                            .replace(strings[constants[96]], Formatter.format(number))
                            .replace(strings[constants[97]], Formatter.format(maxWarns))
                            .replace(strings[constants[77]], name))
                    .collect(Collectors.toList());

            if (isNonZero(configManager.isBroadcastWarn() ? 1 : 0)) {
                for (ProxiedPlayer proxiedPlayer : main.getProxy().getPlayers()) {
                    for (String line : messages) {
                        final TextComponent component = new TextComponent(TextComponent.fromLegacyText(line));
                        if (isNonZero(line.contains(warnEvidence) ? 1 : 0)) {
                            component.setHoverEvent(hoverEvent);
                            component.setClickEvent(clickEvent);
                        }
                        proxiedPlayer.sendMessage(component);
                    }
                }
            }

            // Saves the player's punishments to storage.
            storage.savePunish(punishes.get(uuid), constants[0] != 0);
            // Get the discord bot and check if null.
            final JDA jda = discordManager.getBot();
            if (isNull(jda)) return;
            // Check if broadcasting warns on discord is enabled.
            if (isNonZero(configManager.isBroadcastDiscordWarn() ? 1 : 0)) {
                discordManager.getWarnsChannel().sendMessage(new MessageBuilder(discordManager
                        .createWarnEmbed(warn)).build()).queue();
            }
        }
    }

    /**
     * Deactivates one warn, saves, syncs and fires UnwarnBungeeEvent, without any chat or Discord
     * message. The id must be in warnsList, or findFirst().get() throws NoSuchElementException
     * before anything is saved.
     */
    public void removeWarn(Warn warn) {
        if (isNull(warn)) return;

        warnsList.stream()
                .filter(w -> w.getId().equals(warn.getId()))
                .findFirst()
                .get()
                .setActive(constants[0] != 0);
        warn.setActive(constants[0] != 0);

        storage.savePunish(punishes.get(warn.getUuid()), constants[0] != 0);

        final ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF(strings[constants[73]]);
        // The payload is the warn's UUID, the separator at strings[74], then the warn id.
        out.writeUTF(String.valueOf(warn.getUuid() + strings[constants[74]] + warn.getId()));
        for (ServerInfo server : main.getProxy().getServers().values()) {
            server.sendData(strings[constants[75]], out.toByteArray());
        }

        final UnwarnBungeeEvent event = new UnwarnBungeeEvent(warn);
        main.getProxy().getPluginManager().callEvent(event);
    }

    /**
     * Stores only the collaborators and the flag. The map and lists stay null until register or
     * the setters fill them.
     */
    private PunishManagerBungee(final MainBungee main,
                                final Sql storage,
                                final ConfigManagerBungee configManager,
                                final DiscordManagerBungee discordManager,
                                final boolean countExpiredPunishes) {
        this.main = main;
        this.storage = storage;
        this.configManager = configManager;
        this.discordManager = discordManager;
        this.countExpiredPunishes = countExpiredPunishes;
    }

    /**
     * The only way to build an instance. The result still needs register before use.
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
     * Replaces the reference with no sorting and no counter update. Later changes work directly on
     * the map passed in.
     */
    public void setPunishes(Map<String, PunishPlayer> punishes) {
        this.punishes = punishes;
    }

    /**
     * The list is used as given and is not re-sorted, so the order register sets is not restored
     * here.
     */
    public void setPunishesList(List<Punish> punishesList) {
        this.punishesList = punishesList;
    }

    public void setWarnsList(List<Warn> warnsList) {
        this.warnsList = warnsList;
    }

    /**
     * Sets the base that addWarn adds to when it builds the next escalation id.
     */
    public void setLastPunishId(int lastPunishId) {
        this.lastPunishId = lastPunishId;
    }

    /**
     * Sets the counter that addWarn advances for each new warn.
     */
    public void setLastWarnId(int lastWarnId) {
        this.lastWarnId = lastWarnId;
    }

    @Override
    public boolean equals(final Object o) {
        // The same reference returns constants[1] != 0 at once, before any field is compared.
        if (isSame(o, this)) return constants[1]!=0;
        if (isZero(o instanceof PunishManagerBungee ?1:0 )) return constants[0]!=0;
        final PunishManagerBungee other = (PunishManagerBungee) o;

        // canEqual lets a subclass refuse equality, which keeps the comparison symmetric.
        if (isZero(other.canEqual(this) ?1:0)) return constants[0]!=0;

        // Compares the counters and the flag first, then each reference field through its own
        // equals, with two nulls counting as a match.
        if (isNotEqual(this.getLastPunishId(), other.getLastPunishId())) return constants[0]!=0;
        if (isNotEqual(this.getLastWarnId(), other.getLastWarnId())) return constants[0]!=0;
        if (isNotEqual(this.isCountExpiredPunishes() ?1:0, other.isCountExpiredPunishes() ?1:0)) return constants[0]!=0;

        Object this$main = this.getMain();
        Object other$main = other.getMain();
        if (isNull(this$main)) {
            if (isNotNull(other$main)) return constants[0]!=0;
        } else {
            if (isZero(this$main.equals(other$main)?1 :0)) return constants[0]!=0;
        }
        Object this$storage = this.getStorage();
        Object other$storage = other.getStorage();
        if (isNull(this$storage)) {
            if (isNotNull(other$storage)) return constants[0]!=0;
        } else {
            if (isZero(this$storage.equals(other$storage)?1 :0)) return constants[0]!=0;
        }
        Object this$configManager = this.getConfigManager();
        Object other$configManager = other.getConfigManager();
        if (isNull(this$configManager)) {
            if (isNotNull(other$configManager)) return constants[0]!=0;
        } else {
            if (isZero(this$configManager.equals(other$configManager)?1 :0)) return constants[0]!=0;
        }
        Object this$discordManager = this.getDiscordManager();
        Object other$discordManager = other.getDiscordManager();
        if (isNull(this$discordManager)) {
            if (isNotNull(other$discordManager)) return constants[0]!=0;
        } else {
            if (isZero(this$discordManager.equals(other$discordManager)?1 :0)) return constants[0]!=0;
        }
        Object this$punishes = this.getPunishes();
        Object other$punishes = other.getPunishes();
        if (isNull(this$punishes)) {
            if (isNotNull(other$punishes)) return constants[0]!=0;
        } else {
            if (isZero(this$punishes.equals(other$punishes)?1 :0)) return constants[0]!=0;
        }
        Object this$punishesList = this.getPunishesList();
        Object other$punishesList = other.getPunishesList();
        if (isNull(this$punishesList)) {
            if (isNotNull(other$punishesList)) return constants[0]!=0;
        } else {
            if (isZero(this$punishesList.equals(other$punishesList)?1 :0)) return constants[0]!=0;
        }
        Object this$warnsList = this.getWarnsList();
        Object other$warnsList = other.getWarnsList();
        if (isNull(this$warnsList)) {
            if (isNotNull(other$warnsList)) return constants[0]!=0;
        } else {
            if (isZero(this$warnsList.equals(other$warnsList)?1 :0)) return constants[0]!=0;
        }
        // Includes the pending list, so two managers whose state is otherwise equal differ when
        // their pending entries differ.
        Object this$pending = this.getPending();
        Object other$pending = other.getPending();
        if (isNull(this$pending)) {
            if (isNotNull(other$pending)) return constants[0]!=0;
        } else {
            if (isZero(this$pending.equals(other$pending)?1 :0)) return constants[0]!=0;
        }
        return constants[1]!=0;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PunishManagerBungee;
    }

    @Override
    public int hashCode() {
        // The result starts at constants[1], and each field then folds in as result * PRIME +
        // part. Because it covers the counters and the live collections, the hash changes after
        // every added punishment or warn.
        final int PRIME = constants[59];
        int result = constants[1];
        result = result * PRIME + this.getLastPunishId();
        result = result * PRIME + this.getLastWarnId();
        // The flag adds constants[76] or constants[77], and each null reference adds constants[43]
        // in place of a hash.
        result = result * PRIME + (isNonZero(this.isCountExpiredPunishes() ?1:0)? constants[76] : constants[77]);
        final Object $main = this.getMain();
        result = result * PRIME + (isNull($main) ? constants[43] : $main.hashCode());
        final Object $storage = this.getStorage();
        result = result * PRIME + (isNull($storage) ? constants[43] : $storage.hashCode());
        final Object $configManager = this.getConfigManager();
        result = result * PRIME + (isNull($configManager) ? constants[43] : $configManager.hashCode());
        final Object $discordManager = this.getDiscordManager();
        result = result * PRIME + (isNull($discordManager) ? constants[43] : $discordManager.hashCode());
        final Object $punishes = this.getPunishes();
        result = result * PRIME + (isNull($punishes) ? constants[43] : $punishes.hashCode());
        final Object $punishesList = this.getPunishesList();
        result = result * PRIME + (isNull($punishesList) ? constants[43] : $punishesList.hashCode());
        final Object $warnsList = this.getWarnsList();
        result = result * PRIME + (isNull($warnsList) ? constants[43] : $warnsList.hashCode());
        final Object $pending = this.getPending();
        result = result * PRIME + (isNull($pending)? constants[43] : $pending.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Labels from the string table join every field, including the full map and both lists, so
        // the text grows with the stored data.
        return (strings[constants[78]] + this.getMain() + strings[constants[79]] + this.getStorage() + strings[constants[80]] + this.getConfigManager() + strings[constants[76]] + this.getDiscordManager() + strings[constants[81]] + this.getPunishes() + strings[constants[82]] + this.getPunishesList() + strings[constants[83]] + this.getWarnsList() + strings[constants[84]] + this.getPending() + strings[constants[85]] + this.getLastPunishId() + strings[constants[86]] + this.getLastWarnId() + strings[constants[87]] + this.isCountExpiredPunishes() + strings[constants[88]]);
    }
    /**
     * Returns the live map, not a copy, so changes by callers affect the manager directly.
     */
    public Map<String, PunishPlayer> getPunishes() {
        return this.punishes;
    }

    /**
     * Returns the live list, which also backs the statistics broadcast.
     */
    public List<Punish> getPunishesList() {
        return this.punishesList;
    }

    /**
     * Returns the live warn list that addWarn searches for matches.
     */
    public List<Warn> getWarnsList() {
        return this.warnsList;
    }

    /**
     * Returns the live pending list.
     */
    public List<ByteArrayDataOutput> getPending() {
        return pending;
    }

    /**
     * The current base for the next escalation id built in addWarn.
     */
    public int getLastPunishId() {
        return this.lastPunishId;
    }

    /**
     * The number of warns added since register, on top of the loaded value.
     */
    public int getLastWarnId() {
        return this.lastWarnId;
    }

    /**
     * Fills 153 entries, indexes 0 to 152, each with one of three decoders. The DES and Blowfish
     * decoders return null on any failure, and a null entry later passed to String.replace as a
     * target throws NullPointerException.
     */
    private static void initStrings() {
        strings = new String[153];
        strings[0] = decryptXor("", "");
        strings[1] = decryptXor("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptBlowfish("", "");
        strings[4] = decryptXor("", "");
        strings[5] = decryptDes("", "");
        strings[6] = decryptBlowfish("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptXor("", "");
        strings[9] = decryptBlowfish("", "");
        strings[10] = decryptXor("", "");
        strings[11] = decryptBlowfish("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decryptDes("", "");
        strings[14] = decryptDes("", "");
        strings[15] = decryptXor("", "");
        strings[16] = decryptXor("", "");
        strings[17] = decryptDes("", "");
        strings[18] = decryptDes("", "");
        strings[19] = decryptDes("", "");
        strings[20] = decryptBlowfish("", "");
        strings[21] = decryptDes("", "");
        strings[22] = decryptXor("", "");
        strings[23] = decryptXor("", "");
        strings[24] = decryptDes("", "");
        strings[25] = decryptBlowfish("", "");
        strings[26] = decryptXor("", "");
        strings[27] = decryptDes("", "");
        strings[28] = decryptBlowfish("", "");
        strings[29] = decryptDes("", "");
        strings[30] = decryptXor("", "");
        strings[31] = decryptBlowfish("", "");
        strings[32] = decryptXor("", "");
        strings[33] = decryptBlowfish("", "");
        strings[34] = decryptDes("", "");
        strings[35] = decryptDes("", "");
        strings[36] = decryptDes("", "");
        strings[37] = decryptXor("", "");
        strings[38] = decryptXor("", "");
        strings[39] = decryptDes("", "");
        strings[40] = decryptDes("", "");
        strings[41] = decryptDes("", "");
        strings[42] = decryptBlowfish("", "");
        strings[43] = decryptDes("", "");
        strings[44] = decryptXor("", "");
        strings[45] = decryptXor("", "");
        strings[46] = decryptDes("", "");
        strings[47] = decryptBlowfish("", "");
        strings[48] = decryptXor("", "");
        strings[49] = decryptDes("", "");
        strings[50] = decryptBlowfish("", "");
        strings[51] = decryptDes("", "");
        strings[52] = decryptXor("", "");
        strings[53] = decryptBlowfish("", "");
        strings[54] = decryptXor("", "");
        strings[55] = decryptBlowfish("", "");
        strings[56] = decryptDes("", "");
        strings[57] = decryptDes("", "");
        strings[58] = decryptDes("", "");
        strings[59] = decryptXor("", "");
        strings[60] = decryptXor("", "");
        strings[61] = decryptDes("", "");
        strings[62] = decryptDes("", "");
        strings[63] = decryptDes("", "");
        strings[64] = decryptBlowfish("", "");
        strings[65] = decryptDes("", "");
        strings[66] = decryptXor("", "");
        strings[67] = decryptXor("", "");
        strings[68] = decryptDes("", "");
        strings[69] = decryptBlowfish("", "");
        strings[70] = decryptXor("", "");
        strings[71] = decryptDes("", "");
        strings[72] = decryptBlowfish("", "");
        strings[73] = decryptDes("", "");
        strings[74] = decryptXor("", "");
        strings[75] = decryptBlowfish("", "");
        strings[76] = decryptXor("", "");
        strings[77] = decryptBlowfish("", "");
        strings[78] = decryptDes("", "");
        strings[79] = decryptDes("", "");
        strings[80] = decryptDes("", "");
        strings[81] = decryptXor("", "");
        strings[82] = decryptXor("", "");
        strings[83] = decryptDes("", "");
        strings[84] = decryptDes("", "");
        strings[85] = decryptDes("", "");
        strings[86] = decryptBlowfish("", "");
        strings[87] = decryptDes("", "");
        strings[88] = decryptXor("", "");
        strings[89] = decryptXor("", "");
        strings[90] = decryptDes("", "");
        strings[91] = decryptBlowfish("", "");
        strings[92] = decryptXor("", "");
        strings[93] = decryptDes("", "");
        strings[94] = decryptBlowfish("", "");
        strings[95] = decryptDes("", "");
        strings[96] = decryptXor("", "");
        strings[97] = decryptBlowfish("", "");
        strings[98] = decryptXor("", "");
        strings[99] = decryptBlowfish("", "");
        strings[100] = decryptDes("", "");
        strings[101] = decryptDes("", "");
        strings[102] = decryptDes("", "");
        strings[103] = decryptXor("", "");
        strings[104] = decryptXor("", "");
        strings[105] = decryptDes("", "");
        strings[106] = decryptDes("", "");
        strings[107] = decryptDes("", "");
        strings[108] = decryptBlowfish("", "");
        strings[109] = decryptDes("", "");
        strings[110] = decryptXor("", "");
        strings[111] = decryptXor("", "");
        strings[112] = decryptDes("", "");
        strings[113] = decryptBlowfish("", "");
        strings[114] = decryptXor("", "");
        strings[115] = decryptDes("", "");
        strings[116] = decryptBlowfish("", "");
        strings[117] = decryptDes("", "");
        strings[118] = decryptXor("", "");
        strings[119] = decryptBlowfish("", "");
        strings[120] = decryptXor("", "");
        strings[121] = decryptBlowfish("", "");
        strings[122] = decryptDes("", "");
        strings[123] = decryptDes("", "");
        strings[124] = decryptDes("", "");
        strings[125] = decryptXor("", "");
        strings[126] = decryptXor("", "");
        strings[127] = decryptDes("", "");
        strings[128] = decryptDes("", "");
        strings[129] = decryptDes("", "");
        strings[130] = decryptBlowfish("", "");
        strings[131] = decryptDes("", "");
        strings[132] = decryptXor("", "");
        strings[133] = decryptXor("", "");
        strings[134] = decryptDes("", "");
        strings[135] = decryptBlowfish("", "");
        strings[136] = decryptXor("", "");
        strings[137] = decryptDes("", "");
        strings[138] = decryptBlowfish("", "");
        strings[139] = decryptDes("", "");
        strings[140] = decryptXor("", "");
        strings[141] = decryptBlowfish("", "");
        strings[142] = decryptXor("", "");
        strings[143] = decryptBlowfish("", "");
        strings[144] = decryptDes("", "");
        strings[145] = decryptDes("", "");
        strings[146] = decryptDes("", "");
        strings[147] = decryptXor("", "");
        strings[148] = decryptXor("", "");
        strings[149] = decryptDes("", "");
        strings[150] = decryptDes("", "");
        strings[151] = decryptDes("", "");
        strings[152] = decryptBlowfish("", "");
    }

    // DES with the first 8 bytes of the key's MD5 digest; input is Base64
    private static String decryptDes(final String data, final String key) {
        try {
            // The key is the MD5 digest of the key text in UTF-8, cut to its first constants[8]
            // bytes, which is 8.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), PunishManagerBungee.constants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // The cipher mode comes from the constants table, and initConstants has run by the
            // time this is called.
            instance.init(PunishManagerBungee.constants[2], secretKeySpec);
            // The data is decoded from Base64 first, and the resulting bytes are read back as
            // UTF-8.
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // Any failure, including bad Base64 or bad padding, is printed and turned into a null
            // entry, so class initialization continues.
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the data, then XORs each char with the repeating key
    private static String decryptXor(String data, final String key) {
        // Unlike the cipher decoders, this one catches nothing. Malformed Base64 throws
        // IllegalArgumentException out of the static initializer.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int n = PunishManagerBungee.constants[0];
        final char[] dataChars = data.toCharArray();
        final int length = dataChars.length;
        int j = PunishManagerBungee.constants[0];
        while (isLess(j, length)) {
            final char c = dataChars[j];
            // The key repeats: with a three-character key, position 5 uses keyChars[5 % 3], which
            // is keyChars[2].
            sb.append((char)(c ^ keyChars[n % keyChars.length]));
            "".length();
            ++n;
            ++j;
            "".length();
            if (" ".length() << (" ".length() << " ".length()) != " ".length() << (" ".length() << " ".length())) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    // Blowfish with the key's MD5 digest; input is Base64
    private static String decryptBlowfish(final String data, final String key) {
        try {
            // Uses the full 16-byte MD5 digest as the Blowfish key, where DES uses only 8 bytes.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            final Cipher instance = Cipher.getInstance("Blowfish");
            instance.init(PunishManagerBungee.constants[2], secretKeySpec);
            // Decodes the same way as decryptDes: Base64 first, then the cipher, then a UTF-8
            // string.
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // As with DES, a failure is printed and gives a null entry instead of an exception.
            e.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        // Holds 154 entries computed once at class initialization. They are used as indexes into
        // strings, as a colour-code character, as cipher settings and as counter steps.
        constants = new int[154];
        constants[0] = (0x18 ^ 0x63 ^ (0x72 ^ 0x4d) << " ".length()) << "   ".length()
                & ((" ".length() << "   ".length() ^ (0xc9 ^ 0xc4)) << "   ".length() ^ -" ".length());
        // The length of a one-character literal, so 1. It is the step for both id counters and the
        // warn count, and the start of hashCode.
        constants[1] = " ".length();
        // Equals 1 shifted left once, so 2. decryptDes and decryptBlowfish pass it as the cipher
        // mode.
        constants[2] = " ".length() << " ".length();
        constants[3] = "   ".length();
        constants[4] = " ".length() << (" ".length() << " ".length());
        constants[5] = 0xa9 ^ 0xac;
        constants[6] = "   ".length() << " ".length();
        constants[7] = 43 + 16 - -11 + 113 ^ (0xb ^ 0) << (" ".length() << (" ".length() << " ".length()));
        // Equals 1 shifted left by 3, so 8. decryptDes uses it as the DES key length, and
        // addPunish uses it as an index into strings.
        constants[8] = " ".length() << "   ".length();
        constants[9] = 0x19 ^ 0xe ^ (0x68 ^ 0x67) << " ".length();
        constants[10] = (0x6f ^ 0x6a) << " ".length();
        constants[11] = 0xa7 ^ 0xac;
        constants[12] = "   ".length() << (" ".length() << " ".length());
        constants[13] = 0x2b ^ 0x26;
        constants[14] = (0x58 ^ 0x5f) << " ".length();
        constants[15] = 0x3d ^ 0x36 ^ " ".length() << (" ".length() << " ".length());
        constants[16] = " ".length() << (" ".length() << (" ".length() << " ".length()));
        constants[17] = (0x49 ^ 0x44) << (" ".length() << " ".length()) ^ (0x74 ^ 0x51);
        constants[18] = (74 + 70 - 127 + 190 ^ (0xc0 ^ 0xa3) << " ".length()) << " ".length();
        constants[19] = 0x7f ^ 6 ^ (0xaf ^ 0x9a) << " ".length();
        constants[20] = (0x69 ^ 0x6c) << (" ".length() << " ".length());
        constants[21] = (0x74 ^ 0x27) << " ".length() ^ 170 + 7 - 97 + 99;
        constants[22] = (0x90 ^ 0x9b) << " ".length();
        constants[23] = (0x9d ^ 0xaa) << " ".length() ^ (0x1e ^ 0x67);
        constants[24] = "   ".length() << "   ".length();
        constants[25] = 1 ^ 0x5a ^ (0x55 ^ 0x74) << " ".length();
        constants[26] = (0x6e ^ 0x63) << " ".length();
        constants[27] = 0x59 ^ 0x42;
        constants[28] = (8 ^ 0xf) << (" ".length() << " ".length());
        constants[29] = 0x34 ^ 0xb ^ (0x62 ^ 0x73) << " ".length();
        constants[30] = (0x9f ^ 0x90) << " ".length();
        constants[31] = " ".length() << (0xb3 ^ 0xb6) ^ (0x58 ^ 0x67);
        constants[32] = " ".length() << (0x9b ^ 0x9e);
        constants[33] = (0x11 ^ 0x38) << " ".length() ^ (0x23 ^ 0x50);
        constants[34] = (168 + 95 - 256 + 170 ^ (0x7d ^ 0x78) << (0x99 ^ 0x9c)) << " ".length();
        constants[35] = (0xbe ^ 0x99) << " ".length() ^ (0xca ^ 0xa7);
        constants[36] = (0x22 ^ 0x2b) << (" ".length() << " ".length());
        constants[37] = 0x43 ^ 0x66;
        constants[38] = ((0x13 ^ 0x1a) << "   ".length() ^ (0x4e ^ 0x15)) << " ".length();
        constants[39] = (0x50 ^ 0x59) << (" ".length() << " ".length()) ^ "   ".length();
        constants[40] = (0x13 ^ 0x16) << "   ".length();
        constants[41] = 0x15 ^ 0x3c;
        constants[42] = (0x9a ^ 0x8f) << " ".length();
        constants[43] = 0x32 ^ 0x19;
        constants[44] = (0xa8 ^ 0xa3) << (" ".length() << " ".length());
        constants[45] = " ".length() ^ (2 ^ 9) << (" ".length() << " ".length());
        constants[46] = (0x8e ^ 0xa1 ^ (0x5a ^ 0x5d) << "   ".length()) << " ".length();
        constants[47] = 0xc0 ^ 0xc7 ^ (0x16 ^ 0x13) << "   ".length();
        constants[48] = "   ".length() << (" ".length() << (" ".length() << " ".length()));
        constants[49] = 1 ^ 0x30;
        constants[50] = ((3 ^ 0x24) << (" ".length() << " ".length()) ^ 63 + 24 - -19 + 27) << " ".length();
        constants[51] = 0xb6 ^ 0x85;
        constants[52] = (0x23 ^ 0x2e) << (" ".length() << " ".length());
        constants[53] = (0xd5 ^ 0xc6) << "   ".length() ^ 138 + 84 - 188 + 139;
        constants[54] = (0x4b ^ 0x50) << " ".length();
        constants[55] = 0x12 ^ 0x25;
        constants[56] = (6 + 38 - 5 + 158 ^ (0x63 ^ 2) << " ".length()) << "   ".length();
        constants[57] = 57 + 140 - 64 + 30 ^ (0x8d ^ 0xc0) << " ".length();
        constants[58] = ((0x67 ^ 0x76) << "   ".length() ^ 57 + 128 - 128 + 92) << " ".length();
        constants[59] = 0x2d ^ 0x16;
        constants[60] = (0x83 ^ 0x8c) << (" ".length() << " ".length());
        constants[61] = 64 + 10 - 2 + 97 ^ (0x11 ^ 0x34) << (" ".length() << " ".length());
        constants[62] = (0xb2 ^ 0xb9 ^ (0xb ^ 0xe) << (" ".length() << " ".length())) << " ".length();
        constants[63] = (0xbf ^ 0x90) << " ".length() ^ (0xdf ^ 0xbe);
        constants[64] = " ".length() << ("   ".length() << " ".length());
        constants[65] = 0xd7 ^ 0x96;
        constants[66] = (0x4c ^ 0x71 ^ (0x3f ^ 0x38) << (" ".length() << " ".length())) << " ".length();
        constants[67] = 0xd ^ 0x46 ^ " ".length() << "   ".length();
        constants[68] = (0x4d ^ 0x62 ^ (0x6d ^ 0x72) << " ".length()) << (" ".length() << " ".length());
        constants[69] = 0x5e ^ 0x1b;
        constants[70] = (0xb0 ^ 0x93) << " ".length();
        constants[71] = 42 + 34 - -95 + 54 ^ (0x22 ^ 0x71) << " ".length();
        constants[72] = (0x22 ^ 0x2b) << "   ".length();
        constants[73] = 0x1b ^ 0x52;
        constants[74] = ((0x30 ^ 1) << " ".length() ^ (0xfe ^ 0xb9)) << " ".length();
        constants[75] = 0xd3 ^ 0x82 ^ (0xcd ^ 0xc0) << " ".length();
        constants[76] = 0xea ^ 0x97 ^ (0x42 ^ 0x5b) << " ".length();
        constants[77] = (0x17 ^ 0x7e) << " ".length() ^ 1 + 134 - -37 + 7;
        constants[78] = (0x15 ^ 6) << (" ".length() << " ".length());
        constants[79] = 0xec ^ 0xa1;
        constants[80] = (0x80 ^ 0xa7) << " ".length();
        constants[81] = ((1 ^ 0x1e) << (" ".length() << " ".length()) ^ (0x1c ^ 0x65))
                << (" ".length() << (" ".length() << " ".length()));
        constants[82] = 0x91 ^ 0xc0;
        constants[83] = ((0x14 ^ 0x3b) << " ".length() ^ (0x47 ^ 0x30)) << " ".length();
        constants[84] = 0xee ^ 0xbd;
        constants[85] = (0xd5 ^ 0xc0) << (" ".length() << " ".length());
        constants[86] = 0x50 ^ 7 ^ " ".length() << " ".length();
        constants[87] = ((0xf9 ^ 0xac) << " ".length() ^ 90 + 13 - 78 + 104) << " ".length();
        constants[88] = (0x2a ^ 0x2d) << "   ".length() ^ (0x2b ^ 0x44);
        constants[89] = (0x19 ^ 0x12) << "   ".length();
        constants[90] = 0xf9 ^ 0xa0;
        constants[91] = (0x98 ^ 0xb5) << " ".length();
        constants[92] = 110 + 96 - 106 + 27 << " ".length() ^ 21 + 23 - -62 + 59;
        constants[93] = (0x60 ^ 0x77) << (" ".length() << " ".length());
        constants[94] = 0xec ^ 0xb1;
        constants[95] = (0x32 ^ 0x1d) << " ".length();
        constants[96] = (0x68 ^ 0x53) << " ".length() ^ (0x50 ^ 0x79);
        constants[97] = "   ".length() << (0x69 ^ 0x6c);
        constants[98] = (170 + 86 - 122 + 45 ^ (0x55 ^ 0x14) << " ".length()) << " ".length();
        constants[99] = "   ".length() << "   ".length() ^ (0xbe ^ 0xc5);
        constants[100] = ((0xee ^ 0xb5) << " ".length() ^ 93 + 82 - 5 + 5) << (" ".length() << " ".length());
        constants[101] = 21 + 191 - 62 + 63 ^ (0xb7 ^ 0xbc) << (" ".length() << (" ".length() << " ".length()));
        constants[102] = (0xbd ^ 0x8e) << " ".length();
        constants[103] = "   ".length() << (" ".length() << " ".length()) ^ (0xef ^ 0x84);
        constants[104] = ((0x2b ^ 0x7c) << " ".length() ^ 30 + 38 - 14 + 109) << "   ".length();
        constants[105] = 0x37 ^ 0x5e;
        constants[106] = (0xfb ^ 0x96 ^ (0x17 ^ 0x1c) << "   ".length()) << " ".length();
        constants[107] = (0xcd ^ 0xc4) << (" ".length() << " ".length()) ^ (2 ^ 0x4d);
        constants[108] = ((0x68 ^ 0x6d) << (" ".length() << " ".length()) ^ (0x5f ^ 0x50))
                << (" ".length() << " ".length());
        constants[109] = 0x58 ^ 0x35;
        constants[110] = (0x68 ^ 0x5f) << " ".length();
        constants[111] = 0x35 ^ 0x5a;
        constants[112] = ((0x14 ^ 0x33) << (" ".length() << " ".length()) ^ 14 + 62 - -33 + 46)
                << (" ".length() << (" ".length() << " ".length()));
        constants[113] = 81 + 157 - 153 + 134 ^ (0xfe ^ 0xab) << " ".length();
        constants[114] = (0x3a ^ 3) << " ".length();
        constants[115] = 0x4e ^ 0x3d;
        constants[116] = (28 + 53 - 62 + 138 ^ " ".length() << (0x21 ^ 0x26)) << (" ".length() << " ".length());
        constants[117] = (0x11 ^ 0x78) << " ".length() ^ 23 + 49 - -85 + 10;
        constants[118] = (0x42 ^ 0x79) << " ".length();
        constants[119] = 0x63 ^ 0x14;
        constants[120] = (6 ^ 1 ^ " ".length() << "   ".length()) << "   ".length();
        constants[121] = 0x14 ^ 0x6d;
        constants[122] = ((0x8e ^ 0x81) << "   ".length() ^ (0x7e ^ 0x3b)) << " ".length();
        constants[123] = 0xba ^ 0xc1;
        constants[124] = ((0x7f ^ 0x66) << (" ".length() << " ".length()) ^ (0xe ^ 0x75))
                << (" ".length() << " ".length());
        constants[125] = (8 ^ 0x7b) << " ".length() ^ 34 + 4 - -17 + 100;
        constants[126] = (0x8c ^ 0xb3) << " ".length();
        constants[127] = 104 + 1 - 40 + 62;
        constants[128] = " ".length() << (0xb1 ^ 0xb6);
        constants[129] = (0x7f ^ 0x6e) + (0x9c ^ 0xab) - -(0x4e ^ 0x65) + ((9 ^ 0xe) << " ".length());
        constants[130] = (0x78 ^ 0x39) << " ".length();
        constants[131] = 7 + 40 - -44 + 40;
        constants[132] = (2 ^ 0x41 ^ (0x2f ^ 0x1e) << " ".length()) << (" ".length() << " ".length());
        constants[133] = ((0x44 ^ 0x4d) << " ".length())
                + ((0x9e ^ 0x9b) << (" ".length() << (" ".length() << " ".length()))) - (0x37 ^ 0x7c)
                + ((0x34 ^ 3) << " ".length());
        constants[134] = ((0xec ^ 0xaf) << " ".length() ^ 169 + 173 - 269 + 124) << " ".length();
        constants[135] = (0xdb ^ 0x8a) + ((0x1f ^ 0x3e) << " ".length()) - ((6 ^ 0x15) << " ".length())
                + ((0x22 ^ 0x2f) << " ".length());
        constants[136] = ((0xbc ^ 0x89) << (" ".length() << " ".length()) ^ 53 + 180 - 121 + 85) << "   ".length();
        constants[137] = 86 + 29 - 105 + 127;
        constants[138] = (120 + 205 - 172 + 74 ^ (0x4a ^ 0x19) << " ".length()) << " ".length();
        constants[139] = (0x68 ^ 0x5d) + ((0x94 ^ 0x9d) << " ".length()) - -(0x81 ^ 0xc1)
                + (" ".length() << (" ".length() << " ".length()));
        constants[140] = (0xe4 ^ 0xc7) << (" ".length() << " ".length());
        constants[141] = ((0x61 ^ 0x46) << " ".length()) + (0x24 ^ 0x23) - -(0x3d ^ 0x1b)
                + ((0x4b ^ 0x42) << " ".length());
        constants[142] = ((0x89 ^ 0x8e) << " ".length() ^ (0x16 ^ 0x5f)) << " ".length();
        constants[143] = 48 + 66 - 56 + 85;
        constants[144] = (0x3e ^ 0x37) << (" ".length() << (" ".length() << " ".length()));
        constants[145] = 68 + 134 - 134 + 77;
        constants[146] = (0xf4 ^ 0xbf ^ " ".length() << " ".length()) << " ".length();
        constants[147] = ((0x67 ^ 0x52) << " ".length()) + ((0x28 ^ 0x21) << (" ".length() << " ".length()))
                - ("   ".length() << " ".length()) + (0x8e ^ 0x85);
        constants[148] = ((0xa3 ^ 0x90) << " ".length() ^ (0xc7 ^ 0x84)) << (" ".length() << " ".length());
        constants[149] = ((0xdc ^ 0x99) << " ".length()) + ((0xbd ^ 0x92) << " ".length()) - (0xe0 ^ 0xbd)
                + ((0x6b ^ 0x6e) << " ".length());
        constants[150] = (0xd1 ^ 0x9a) << " ".length();
        constants[151] = 146 + 93 - 238 + 150;
        constants[152] = (0xd7 ^ 0xc4) << "   ".length();
        constants[153] = 87 + 26 - 77 + 117;
    }

    /**
     * Used only by addWarn, to test the warn count against the configured maximum.
     */
    private static boolean isGreaterOrEqual(final int n, final int n2) {
        return n >= n2;
    }

    /**
     * Loop bound check in decryptXor.
     */
    private static boolean isLess(final int n, final int n2) {
        return n < n2;
    }

    private static boolean isNotNull(final Object o) {
        return o != null;
    }

    /**
     * Reference identity check, which equals uses for its fast path.
     */
    private static boolean isSame(final Object o, final Object o2) {
        return o == o2;
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }

    /**
     * Most boolean tests in this class turn the boolean into 1 or 0 and pass it through this
     * helper or isZero.
     */
    private static boolean isNonZero(final int n) {
        return n != 0;
    }

    private static boolean isZero(final int n) {
        return n == 0;
    }

    /**
     * True for zero or a negative value. addPunish and removePunish use it so a zero expire shows
     * the fixed text instead of a date.
     */
    private static boolean isNotPositive(final int n) {
        return n <= 0;
    }

    /**
     * Applied to the results of the compare helpers, so it is true only when the first value was
     * the larger one.
     */
    private static boolean isPositive(final int n) {
        return n > 0;
    }

    private static boolean isNotEqual(final int n, final int n2) {
        return n != n2;
    }

    /**
     * NaN in either argument gives -1, because both the greater-than and the equality test fail.
     */
    private static int compareDoubles(final double n, final double n2) {
        return (n > n2) ? 1 : ((n == n2) ? 0 : -1);
    }

    /**
     * Used by addPunish for the expire checks in the kick messages and in the shown expiry date.
     */
    private static int compareLongs(final long n, final long n2) {
        return (n < n2) ? -1 : ((n == n2) ? 0 : 1);
    }

    // Private static helpers that compare two long values and return -1, 0 or 1.

    private static int compareLongAscending ( long a, long b ) {
        // removePunish uses this to decide between the fixed text and a formatted expiry date.
        return a < b ? -1 : a == b ? 0 : 1;
    }

    private static int compareLongMagnitude ( long a, long b ) {
        // Compares expire with zero for the remaining-time placeholder in the punishment
        // broadcast.
        return a < b ? -1 : a == b ? 0 : 1;
    }

    private static int compareLongValues ( long a, long b ) {
        // Compares expire with zero for the remaining-time placeholder in the mute notice.
        return a < b ? -1 : a == b ? 0 : 1;
    }

    private static int compareLongPair ( long a, long b ) {
        // A result of 0 means the warn's last time falls on today's day number. It is used in the
        // flat warn count that ignores the active flag.
        return a < b ? -1 : a == b ? 0 : 1;
    }

    private static int compareLongStamps(long a, long b) {
        // Same-day test for the active flat warn count.
        return a < b ? -1 : a == b ? 0 : 1;
    }

    private static int compareLongDeadlines(long a, long b) {
        // Same-day test for players with any warn today, whatever the warn's state.
        return a < b ? -1 : a == b ? 0 : 1;
    }


    /**
     * Same-day test for players with an active warn today.
     */
    private static int compareLongExpiries(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    /**
     * Same-day test for the flat mute count that ignores state.
     */
    private static int compareLongTimes(long a, long b) { return a < b ? -1 : a == b ? 0 : 1; }

    /**
     * Used for both the same-day and the unexpired tests in the active flat mute count.
     */
    private static int compareLongOffsets(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    /**
     * Same-day test for the flat ban count that ignores state.
     */
    private static int compareLongDurations(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    /**
     * Used for both the same-day and the unexpired tests in the active flat ban count.
     */
    private static int compareLongCounts(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    /**
     * Same-day test for players with any mute today.
     */
    private static int compareLongIdentifiers(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    /**
     * Used for both the same-day and the unexpired tests when counting players with an active
     * mute.
     */
    private static int compareLongSizes(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    /**
     * Same-day test for players with any ban today.
     */
    private static int compareLongRanks(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    /**
     * Used for both the same-day and the unexpired tests when counting players with an active ban.
     */
    private static int compareLongWeights(long a, long b) { return a < b ? -1 : a == b ? 0 : 1; }

}
