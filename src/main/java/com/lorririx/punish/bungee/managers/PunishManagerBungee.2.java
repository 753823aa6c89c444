package com.lorririx.punish.bungee.managers;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.lorririx.punish.bungee.MainBungee;
import com.lorririx.punish.bungee.discord.DiscordManagerBungee;
import com.lorririx.punish.bungee.events.PunishBungeeEvent;
import com.lorririx.punish.bungee.utils.ConfigManagerBungee;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.playerdata.Sql;
import com.lorririx.punish.common.utils.Utils;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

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
 * flat list. lastPunishId counts up by intConstants[1] for each added punishment.
 */
public class PunishManagerBungee {
   private final Sql storage;
   private final MainBungee main;
   private final ConfigManagerBungee configManager;
   private final DiscordManagerBungee discordManager;
   private Map<String, PunishPlayer> punishes;
   private List<Punish> punishesList;
   private int lastPunishId = PunishManagerBungee.intConstants[0];
   private static String[] decodedStrings;
   private static int[] intConstants;

   // Applies a new punishment: syncs it to the backend servers, kicks or notifies the affected
   // players, and broadcasts it in game and on Discord.
   public void addPunish(PunishPlayer punishPlayer, Punish addedPunish) {
      // A null punishment returns before anything changes, so no list, counter, message or storage
      // is touched.
      if(isNull(addedPunish)) {
         return;
      }
      // The punishment is added to the player's own list and to the flat list before anything is
      // sent. This lets the player record and the messages built below already include it.
      punishPlayer.getPunishes().add(addedPunish);
      "".length();
      this.punishesList.add(addedPunish);
      "".length();
      this.lastPunishId += intConstants[1];
      String toUUID = addedPunish.getUuid();

      // Only a player with no entry yet is stored and has their full record pushed to every
      // backend server. A player who is already known skips this step and only gets the single
      // punishment sent further down.
      if (isZero(this.punishes.containsKey(toUUID)?1:0)) {
         this.punishes.put(toUUID, punishPlayer);
         "".length();
         // The payload is written once as two UTF fields, a tag and then the JSON. The same bytes
         // go to every server.
         ByteArrayDataOutput out = ByteStreams.newDataOutput();
         out.writeUTF(decodedStrings[intConstants[4]]);
         out.writeUTF(Utils.punishPlayerToJson(punishPlayer));
         Iterator iterator = this.main.getProxy().getServers().values().iterator();

         while (isNonZero(iterator.hasNext()?1:0)) {
            ServerInfo server = (ServerInfo)iterator.next();
            server.sendData(decodedStrings[intConstants[5]], out.toByteArray());
            "".length();
            if(" ".length() == "   ".length()) {
               return;
            }
         }
      }

      PunishType punishType = addedPunish.getType();
      boolean isBan = Utils.isBan(punishType);
      boolean isMute = Utils.isMute(punishType);
      SimpleDateFormat formatter = Utils.getDateFormatter();
      long expire = addedPunish.getExpire();
      long now = System.currentTimeMillis();
      String toServer = addedPunish.getServerKey();
      String serverName = addedPunish.getServerName();
      String reason = addedPunish.getReason();
      String author = addedPunish.getAuthor();
      String toId = addedPunish.getId();
      String proof = addedPunish.getEvidence();
      String created = formatter.format(addedPunish.getDate());
      // An expire of zero or less gets the fixed text at intConstants[6] instead of a formatted
      // date.
      String finalExpire = (isNotPositive(compareLongs(expire, 0L)) ? decodedStrings[intConstants[6]] : formatter.format(expire));
      HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, (new ComponentBuilder(this.configManager.getMessage(decodedStrings[intConstants[7]]))).create());
      ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.OPEN_URL, proof);
      // UUID.fromString throws IllegalArgumentException if the stored UUID string is not a valid
      // UUID. That would end the method before any broadcast or save.
      ProxiedPlayer player = this.main.getProxy().getPlayer(UUID.fromString(toUUID));
      if (isNotNull(player)) {
         String node = player.getServer().getInfo().getName();
         // The online target is affected when the punishment's server key equals the text at
         // intConstants[8], or when it matches the server the player is on now.
         if (!(isZero(toServer.equals(decodedStrings[intConstants[8]])?1:0)) || (isNonZero(node.equals(toServer)?1:0))) {
            String line;
            if (isNonZero(isBan ? 1 : 0)) {
               // BAN and BAN_IP use one kick-message key and every other ban type uses the other.
               // The placeholders are then filled from the punishment.
               line = this.configManager.getKick(decodedStrings[intConstants[9]] + (!punishType.equals(PunishType.BAN) && !(isNonZero(punishType.equals(PunishType.BAN_IP) ? 1 : 0)) ? decodedStrings[intConstants[11]] : decodedStrings[intConstants[10]])).replace(decodedStrings[intConstants[12]], serverName).replace(decodedStrings[intConstants[13]], reason).replace(decodedStrings[intConstants[14]], author).replace(decodedStrings[intConstants[15]], toId).replace(decodedStrings[intConstants[16]], proof).replace(decodedStrings[intConstants[17]], created).replace(decodedStrings[intConstants[18]], finalExpire);
               // Time left is expire minus now, for example 3600000 ms ahead of now. A
               // non-positive expire gets fixed text instead.
               line = line.replace(decodedStrings[intConstants[19]], (isPositive(compareLongs(expire, 0L)) ? Utils.getTime(expire - now) : decodedStrings[intConstants[20]]));
               line = line.replace(decodedStrings[intConstants[21]], punishType.getName());
               player.disconnect(new TextComponent(TextComponent.fromLegacyText(line)));
               "".length();
               if(((94 + 141 - 212 + 126 ^ (0x45 ^ 0x6A) << (" ".length() << " ".length())) << " ".length() & (((0x9E ^ 0x91) << " ".length() ^ (0x2D ^ 0x1A)) << " ".length() ^ -" ".length())) != 0) {
                  return;
               }
            } else if (isNonZero(isMute ? 1 : 0)) {
               // MUTE uses one message key and other mute types use the other. Each line gets
               // colour codes translated using (char) intConstants[38] before its placeholders are
               // filled.
               Iterator iterator2 = this.configManager.getMessageList(decodedStrings[intConstants[22]] + (isNonZero(punishType.equals(PunishType.MUTE) ? 1 : 0) ? decodedStrings[intConstants[23]] : decodedStrings[intConstants[24]])).stream().map((rawLine) -> {
                  String s = ChatColor.translateAlternateColorCodes((char) intConstants[38], rawLine).replace(decodedStrings[intConstants[135]], serverName).replace(decodedStrings[intConstants[136]], reason).replace(decodedStrings[intConstants[137]], author).replace(decodedStrings[intConstants[138]], toId).replace(decodedStrings[intConstants[139]], proof).replace(decodedStrings[intConstants[140]], created).replace(decodedStrings[intConstants[141]], finalExpire);
                  s = s.replace(decodedStrings[intConstants[142]], (isPositive(compareLongValues(expire, 0L)) ? Utils.getTime(expire - now) : decodedStrings[intConstants[143]]));
                  s = s.replace(decodedStrings[intConstants[144]], punishType.getName());
                  return s;
               }).collect(Collectors.toList()).iterator();

               while (isNonZero(iterator2.hasNext()?1:0)) {
                  String messages = (String)iterator2.next();
                  TextComponent text = new TextComponent(TextComponent.fromLegacyText(messages));
                  // Only lines that contain the evidence text get the hover and the click that
                  // opens the evidence as a URL.
                  if (isNonZero(messages.contains(proof)?1:0)) {
                     text.setHoverEvent(hoverEvent);
                     text.setClickEvent(clickEvent);
                  }

                  player.sendMessage(text);
                  "".length();
                  if((0x69 ^ 0x62 ^ 36 + 6 + 77 + 25 << " ".length()) == 0) {
                     return;
                  }
               }
            }
         }
      }

      String time2;
      Iterator iterator1;
      // For BAN_IP and TEMP_BAN_IP, every online player whose address matches the punished
      // player's stored IP is kicked as well. The same server scope applies, so this can include
      // the target a second time.
      if (!(isZero(punishType.equals(PunishType.BAN_IP)?1:0)) || (isNonZero(punishType.equals(PunishType.TEMP_BAN_IP)?1:0))) {
         iterator1 = ((List)this.main.getProxy().getPlayers().stream().filter((candidate) -> {
            int matches;
            // The address string is reshaped by two replaceAll calls before it is compared with
            // the stored IP. Both sides must end up in the same form for a match.
            if ((isZero(toServer.equals(decodedStrings[intConstants[130]])?1:0)) && !(isNonZero(candidate.getServer().getInfo().getName().equals(toServer)?1:0))
                  || !(isNonZero(candidate.getAddress().getAddress().toString().replaceAll(decodedStrings[intConstants[131]], decodedStrings[intConstants[132]]).replaceAll(decodedStrings[intConstants[133]], decodedStrings[intConstants[134]]).equals(punishPlayer.getIp())?1:0))) {
               matches = PunishManagerBungee.intConstants[0];
            } else {
               matches = PunishManagerBungee.intConstants[1];
            }
            return (matches & 1) != 0;
         }).collect(Collectors.toList())).iterator();

         while (isNonZero(iterator1.hasNext()?1:0)) {
            PunishManagerBungee x = this;
            ProxiedPlayer pl2 = (ProxiedPlayer)iterator1.next();
            time2 = x.configManager.getKick(decodedStrings[intConstants[25]] + (isNonZero(punishType.equals(PunishType.BAN_IP) ? 1 : 0) ? decodedStrings[intConstants[26]] : decodedStrings[intConstants[27]])).replace(decodedStrings[intConstants[28]], serverName).replace(decodedStrings[intConstants[29]], reason).replace(decodedStrings[intConstants[30]], author).replace(decodedStrings[intConstants[31]], toId).replace(decodedStrings[intConstants[32]], proof).replace(decodedStrings[intConstants[33]], created).replace(decodedStrings[intConstants[34]], finalExpire);
            time2 = time2.replace(decodedStrings[intConstants[35]], (isPositive(compareLongs(expire, 0L)) ? Utils.getTime(expire - now) : decodedStrings[intConstants[36]]));
            time2 = time2.replace(decodedStrings[intConstants[37]], punishType.getName());
            pl2.disconnect(new TextComponent(TextComponent.fromLegacyText(time2)));
            "".length();
            if("   ".length() == 0) {
               return;
            }
         }
      }

      // The broadcast key combines ban or mute with a variant for BAN, BAN_IP or MUTE versus every
      // other type. Unlike the other messages, this one also fills the punished name.
      List<String> messages = this.configManager.getMessageList(decodedStrings[intConstants[38]] + (isNonZero(isBan ? 1 : 0) ? decodedStrings[intConstants[39]] : decodedStrings[intConstants[40]]) + ((isZero(punishType.equals(PunishType.BAN)?1:0)) && (isZero(punishType.equals(PunishType.BAN_IP)?1:0)) && !(isNonZero(punishType.equals(PunishType.MUTE)?1:0)) ? decodedStrings[intConstants[42]] : decodedStrings[intConstants[41]])).stream().map((rawLine) -> {
         String s = ChatColor.translateAlternateColorCodes((char) intConstants[38], rawLine).replace(decodedStrings[intConstants[119]], serverName).replace(decodedStrings[intConstants[120]], reason).replace(decodedStrings[intConstants[121]], author).replace(decodedStrings[intConstants[122]], toId).replace(decodedStrings[intConstants[123]], proof).replace(decodedStrings[intConstants[124]], created).replace(decodedStrings[intConstants[125]], finalExpire);
         s = s.replace(decodedStrings[intConstants[126]], (isPositive(compareLongMagnitude(expire, 0L)) ? Utils.getTime(expire - now) : decodedStrings[intConstants[127]]));
         s = s.replace(decodedStrings[intConstants[128]], punishType.getName()).replace(decodedStrings[intConstants[129]], addedPunish.getName());
         return s;
      }).collect(Collectors.toList());
      // Broadcasts go to every online player only when the setting for that category is on. Types
      // that are neither ban nor mute are never broadcast.
      if ((isNonZero(isBan ? 1 : 0)) && !(isZero(this.configManager.isBroadcastBan()?1:0)) || (isNonZero(isMute ? 1 : 0)) && (isNonZero(this.configManager.isBroadcastMute()?1:0))) {
         iterator1 = this.main.getProxy().getPlayers().iterator();

         while (isNonZero(iterator1.hasNext()?1:0)) {
            ProxiedPlayer pl1 = (ProxiedPlayer)iterator1.next();
            Iterator iterator3 = messages.iterator();

            while (isNonZero(iterator3.hasNext()?1:0)) {
               String messages2 = (String)iterator3.next();
               TextComponent text2 = new TextComponent(TextComponent.fromLegacyText(messages2));
               if (isNonZero(messages2.contains(proof)?1:0)) {
                  text2.setHoverEvent(hoverEvent);
                  text2.setClickEvent(clickEvent);
               }

               pl1.sendMessage(text2);
               "".length();
               if(null != null) {
                  return;
               }
            }
            "".length();
            if((((0xCE ^ 0x83) << " ".length() ^ 150 + 170 - 268 + 123) & (0x82 ^ 0xC3 ^ (0x3E ^ 0x23) << (" ".length() << " ".length()) ^ -" ".length())) > " ".length()) {
               return;
            }
         }
      }

      // The single punishment is always sent to all servers, even when the full player record went
      // out above.
      String json = Utils.punishToJson(addedPunish);
      ByteArrayDataOutput streamOut = ByteStreams.newDataOutput();
      streamOut.writeUTF(decodedStrings[intConstants[43]]);
      streamOut.writeUTF(json);
      iterator1 = this.main.getProxy().getServers().values().iterator();

      while (isNonZero(iterator1.hasNext()?1:0)) {
         final ServerInfo x = (ServerInfo)iterator1.next();
         x.sendData(decodedStrings[intConstants[44]], streamOut.toByteArray());
         "".length();
         if("   ".length() < " ".length()) {
            return;
         }
      }

      // Storage receives the map's record for this UUID after all in-game effects. The event is
      // fired only after saving.
      this.storage.savePunish(this.punishes.get(toUUID), intConstants[0]!=0);
      PunishBungeeEvent event = new PunishBungeeEvent(addedPunish);
      this.main.getProxy().getPluginManager().callEvent(event);
      "".length();
      // Discord is optional. Without a bot the method ends here, after saving and firing the
      // event.
      JDA bot = this.discordManager.getBot();
      if (isNull(bot)) {
         return;
      }

      if ((isNonZero(isBan ? 1 : 0)) && !(isZero(this.configManager.isBroadcastDiscordBan()?1:0)) || (isNonZero(isMute ? 1 : 0)) && (isNonZero(this.configManager.isBroadcastDiscordMute()?1:0))) {
         // queue() sends asynchronously, so a Discord failure does not undo anything done above.
         this.discordManager.getPunishesChannel().sendMessage((new MessageBuilder(this.discordManager.createPunishEmbed(addedPunish))).build()).queue();
      }

   }

}
