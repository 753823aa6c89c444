package com.lorririx.punish.bungee.managers;

import com.google.common.io.ByteArrayDataOutput;
import com.lorririx.punish.bungee.MainBungee;
import com.lorririx.punish.bungee.discord.DiscordManagerBungee;
import com.lorririx.punish.bungee.utils.ConfigManagerBungee;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.playerdata.Sql;
import com.lorririx.punish.common.utils.Formatter;
import com.lorririx.punish.common.utils.PunishComparator;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.common.utils.WarnComparator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class PunishManagerBungee {

   private static String[] strings;

   private static int[] constants;


   private final MainBungee main;
   private final Sql storage;
   private final ConfigManagerBungee configManager;
   private final DiscordManagerBungee discordManager;

   private Map<String, PunishPlayer> punishes;
   private List<Punish> punishesList;
   private List<Warn> warnsList;
   private final List<ByteArrayDataOutput> pending = new ArrayList<>();
   private int lastPunishId = constants[0];
   private int lastWarnId = constants[0];

   private final boolean countExpiredPunishes;

   static {
      initConstants();
      initStrings();
   }

   public PunishManagerBungee register() {
      this.punishes = this.storage.getPunishes();
      this.punishesList = this.storage.getPunishesList();
      this.punishesList.sort(new PunishComparator());
      // The id is read only when the list has entries; otherwise the starting value from the field
      // initializer stays.
      if (isZero(this.punishesList.isEmpty() ? 1 : 0)) {
         // After sorting, the element at this index supplies the id, so the comparator's order
         // decides which id becomes the last one; ids must be integer strings or parseInt throws
         // NumberFormatException.
         this.lastPunishId = Integer.parseInt((this.punishesList.get(constants[0])).getId());
      }

      this.warnsList = this.storage.getWarnsList();
      this.warnsList.sort(new WarnComparator());
      if (isZero(this.warnsList.isEmpty() ? 1 : 0)) {
         this.lastWarnId = Integer.parseInt((this.warnsList.get(constants[0])).getId());
      }

      this.main.getProxy().getConsole().sendMessage(
              new TextComponent(String.valueOf((new StringBuilder())
                      .append(strings[constants[0]])
                      .append(this.punishes
                      .size())
                      .append(strings[constants[1]]))));


      // The config value must be stored as a Double: an integer-typed entry fails the cast, and a
      // missing one fails when unboxed.
      double interval = (Double) this.configManager.getDados().get(strings[constants[2]]);
      if (isPositive(compareDoubles(interval, 0.0D))) {
         // The first run is one minute after register; the period is cut to whole minutes, so 2.5
         // becomes 2.
         this.main.getProxy().getScheduler().schedule(this.main, this::sendPunishesMessage, 1L, (long) interval, TimeUnit.MINUTES);
      }


      // Returning this lets construction and registration be chained.
      return this;
   }

   // Broadcasts today's punishment statistics to every online player.
   private void sendPunishesMessage() {
      long now = System.currentTimeMillis();
      // Days are whole UTC days since the epoch, not the server's local day: 86_399_999 ms is day
      // 0 and 86_400_000 ms is day 1, so a punishment late in a local evening may fall on the next
      // day's count.
      long nowDays = TimeUnit.MILLISECONDS.toDays(now);

      int punishBans;
      // The flag picks between two filters: one also requires the record to be active and checks
      // its expiry against 0 and against now; the other uses only the day and the type.
      if (isZero(this.countExpiredPunishes ? 1 : 0)) {
         punishBans = (int) this.punishes.values().stream().filter((player) -> {
            return player.getPunishes().stream().anyMatch((punish) -> {
               // A player counts once however many of their punishments match: three bans issued
               // today for one player add 1 here, while the record count below adds 3.
               return isNonZero(punish.isActive() ? 1 : 0) && isZero(compareLongWeights(TimeUnit.MILLISECONDS.toDays(punish.getDate()), nowDays)) && (!isPositive(compareLongWeights(punish.getExpire(), 0L)) || isPositive(compareLongWeights(punish.getExpire(), now))) && isNonZero(Utils.isBan(punish.getType()) ? 1 : 0);
            });
         }).count();
      } else {
         punishBans = (int) this.punishes.values().stream().filter((player) -> player.getPunishes().stream().anyMatch((punish) -> {
            return isZero(compareLongRanks(TimeUnit.MILLISECONDS.toDays(punish.getDate()), nowDays)) && isNonZero(Utils.isBan(punish.getType()) ? 1 : 0);
         })).count();
      }
      int punishBans1 = punishBans;

      int punishMutes;
      if (isZero(this.countExpiredPunishes ? 1 : 0)) {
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
      int punishMutes1 = punishMutes;

      int listBans;
      if (isZero(this.countExpiredPunishes ? 1 : 0)) {
         // Counts individual punishment records rather than players, so this can exceed the
         // per-player figure above.
         listBans = (int) this.punishesList.stream().filter((punish) -> {
            return isNonZero(punish.isActive() ? 1 : 0) && isZero(compareLongCounts(TimeUnit.MILLISECONDS.toDays(punish.getDate()), nowDays)) && (!isPositive(compareLongCounts(punish.getExpire(), 0L)) || isPositive(compareLongCounts(punish.getExpire(), now))) && isNonZero(Utils.isBan(punish.getType()) ? 1 : 0);
         }).count();
      } else {
         listBans = (int) this.punishesList.stream().filter((punish) -> isZero(compareLongDurations(TimeUnit.MILLISECONDS.toDays(punish.getDate()), nowDays)) && isNonZero(Utils.isBan(punish.getType()) ? 1 : 0)).count();
      }
      int listBans1 = listBans;

      int listMutes;
      if (isZero(this.countExpiredPunishes ? 1 : 0)) {
         listMutes = (int) this.punishesList.stream().filter((punish) -> {
            return isNonZero(punish.isActive() ? 1 : 0) && isZero(compareLongOffsets(TimeUnit.MILLISECONDS.toDays(punish.getDate()), nowDays)) && (!isPositive(compareLongOffsets(punish.getExpire(), 0L)) || isPositive(compareLongOffsets(punish.getExpire(), now))) && isNonZero(Utils.isMute(punish.getType()) ? 1 : 0);
         }).count();
      } else {
         listMutes = (int) this.punishesList.stream().filter((punish) -> isZero(compareLongTimes(TimeUnit.MILLISECONDS.toDays(punish.getDate()), nowDays)) && isNonZero(Utils.isMute(punish.getType()) ? 1 : 0)).count();
      }
      int listMutes1 = listMutes;

      String formattedBans = Formatter.format(punishBans1);
      String formattedMutes = Formatter.format(punishMutes1);

      double warnedPunishes;
      if (isZero(this.countExpiredPunishes ? 1 : 0)) {
         // The count is a long, cast to int, then widened to double to hold the result.
         warnedPunishes = (int) this.punishes.values().stream().filter((player) -> {
            return player.getWarns().stream().anyMatch((warn) -> {
               return isNonZero(warn.isActive() ? 1 : 0) && isZero(compareLongExpiries(TimeUnit.MILLISECONDS.toDays(warn.getLastWarn()), nowDays));
            });
         }).count();
      } else {
         warnedPunishes = (int) this.punishes.values().stream().filter((player) -> player.getWarns().stream().anyMatch((warn) -> {
            return isZero(compareLongDeadlines(TimeUnit.MILLISECONDS.toDays(warn.getLastWarn()), nowDays));
         })).count();
      }

      String formattedWarnedPlayers = Formatter.format(warnedPunishes);
      String formattedListBans = Formatter.format(listBans1);
      String formattedListMutes = Formatter.format(listMutes1);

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
      // A player with both a ban and a mute today is counted in each figure, so they add 2 to this
      // total.
      String formattedTotalPunishes = Formatter.format(punishBans1 + punishMutes1);
      String formattedTotalListPunishes = Formatter.format(listBans1 + listMutes1);

      // The message is built once per run and the same lines go to every online player.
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

      Iterator players = this.main.getProxy().getPlayers().iterator();
      while (isNonZero(players.hasNext() ? 1 : 0)) {
         ProxiedPlayer p = (ProxiedPlayer) players.next();
         Iterator lines = messages.iterator();
         while (isNonZero(lines.hasNext() ? 1 : 0)) {
            String line = (String) lines.next();
            p.sendMessage(new TextComponent(TextComponent.fromLegacyText(line)));
         }
      }
   }

}
