/*
 * Connects a Discord bot from the proxy's settings and turns punishment, unban, warning and report
 * records into Discord message embeds built from configured templates. register() has to run
 * first. It builds the JDA bot, looks up the punish, warn and report text channels by their
 * configured ids, and loads one Embed template per key of a config section into the embeds list,
 * in the order the section returns its keys. Each create*Embed method then takes one template by
 * its position in that list and fills the title, footer, thumbnail and fields by chaining
 * String.replace calls. Every literal it uses (config keys, placeholders, console lines, labels)
 * is read from the static strings table, which is filled at class load through the intstrings
 * index table.
 */
package com.lorririx.punish.bungee.discord;

import com.lorririx.punish.bungee.MainBungee;
import com.lorririx.punish.bungee.utils.ConfigManagerBungee;
import com.lorririx.punish.common.objects.Embed;
import com.lorririx.punish.common.objects.Field;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.utils.Formatter;
import com.lorririx.punish.common.utils.Utils;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.config.Configuration;

import org.storm.punish.jda.api.EmbedBuilder;
import org.storm.punish.jda.api.JDA;
import org.storm.punish.jda.api.JDABuilder;
import org.storm.punish.jda.api.entities.Activity;
import org.storm.punish.jda.api.entities.MessageEmbed;
import org.storm.punish.jda.api.entities.TextChannel;
import org.storm.punish.jda.api.utils.Compression;

/**
 * Instances come only from of(). bot, the three channels and the template list stay empty until
 * register() or the setters fill them, so a caller must null-check the getters before sending
 * anything.
 */
public class DiscordManagerBungee {
    private final MainBungee main;
    private final ConfigManagerBungee configManager;
    
    /**
     * Stays null when Discord is turned off in the config. It can also stay null when building
     * throws inside register(), because that failure is only reported to the console.
     */
    private JDA bot;
    /**
     * A channel field stays null when its configured id matches one of the two skip strings, when
     * JDA has no text channel with that id, or when the lookup throws. The same holds for the warn
     * and report channels below.
     */
    private TextChannel punishesChannel;
    private TextChannel warnsChannel;
    private TextChannel reportsChannel;
    
    /**
     * Only register() adds to this list, one Embed per template key. The create methods read it by
     * fixed position: punish at intstrings[0], unban at 1, warn at 2 and report at 3. Templates
     * therefore have to be declared in that order, and at least four must exist.
     */
    private final List<Embed> embeds = new LinkedList<>();
    
    /**
     * Returns this so that the call can be chained onto of(). If Discord is disabled it returns
     * before doing anything, so the list stays empty and any create*Embed call afterwards fails on
     * its get. The method blocks the calling thread while the bot connects.
     */
    public DiscordManagerBungee register() {
        if(!configManager.isDiscordEnabled()) return this;
        
        // The proxy console receives the start message, the failure message and the finish message
        // of this method.
        final CommandSender sender = main.getProxy().getConsole();
        
        sender.sendMessage(new TextComponent(strings[(intstrings[0])]));
        
        // The bot token is read from the raw config map through getDados() and cast to String. The
        // key comes from the strings table.
        final JDABuilder jdaBuilder = JDABuilder.createDefault(((String) configManager.getDados().get(strings[(intstrings[1])])));
        // The double negation reduces to intstrings[0] != 0. The flag passed to
        // setBulkDeleteSplittingEnabled is therefore taken from the index table, not from the
        // config.
        jdaBuilder.setBulkDeleteSplittingEnabled(!(!(intstrings[0] != 0)));
        // Gateway traffic is sent without compression.
        jdaBuilder.setCompression(Compression.NONE);
        
        // The activity name has to be present in the config, because both checks below call
        // methods on it directly.
        final String nameActivity = (String) configManager.getDados().get(strings[(intstrings[2])]);
        
        // A "playing" activity is set only when the name differs from one fixed string compared
        // exactly and from another compared ignoring case. When either matches, the bot runs with
        // no activity.
        if(!(nameActivity.equals(strings[(intstrings[3])]))) {
            if(!(nameActivity.equalsIgnoreCase(strings[(intstrings[4])]))) {
                jdaBuilder.setActivity(Activity.playing(nameActivity));
                
            }
            
        }
        
        // Building the bot and every channel lookup share this try. One exception of any kind
        // skips the rest, including channels not yet resolved, and prints a single console line.
        // Template loading below still runs afterwards.
        try {
            // JDA's build() returns before login has finished. The awaitReady() calls below wait
            // for the ready state before asking for any channel.
            bot = jdaBuilder.build();
            
            // The three channel ids are read as strings in the same way as the token, and each one
            // must be present.
            final String idPunishes = (String) configManager.getDados().get(strings[(intstrings[5])]);
            final String idWarns = (String) configManager.getDados().get(strings[(intstrings[6])]);
            final String idReports = (String) configManager.getDados().get(strings[(intstrings[7])]);
            
            // The punish channel is resolved only when its id differs from both skip strings.
            // getTextChannelById returns null for an id JDA does not know, and that null is stored
            // as it is.
            if(!(idPunishes.equalsIgnoreCase(strings[(intstrings[8])]))) {
                if(!(idPunishes.equals(strings[(intstrings[9])]))) {
                    this.punishesChannel = this.bot.awaitReady().getTextChannelById(idPunishes);
                }
                
            }
            
            // The warn channel follows the same two-string skip rule. awaitReady() returns at once
            // here if the bot was already ready from the first lookup.
            if(!(idWarns.equalsIgnoreCase(strings[(intstrings[10])]))) {
                if(!(idWarns.equals(strings[(intstrings[11])]))) {
                    this.warnsChannel = this.bot.awaitReady().getTextChannelById(idWarns);
                }
                
            }
            
            // The report channel follows the same skip rule as the other two. It is resolved last,
            // so an exception in an earlier lookup leaves it null.
            if(!(idReports.equalsIgnoreCase(strings[(intstrings[12])]))) {
                if(!(idReports.equals(strings[(intstrings[13])]))) {
                    this.reportsChannel = this.bot.awaitReady().getTextChannelById(idReports);
                }
                
            }
        } catch (Exception e) {
            // This message is the only trace of the failure. The bot may be built while one or
            // more channels stay null, depending on which step threw.
            sender.sendMessage(new TextComponent(strings[(intstrings[14])]));
        }
        
        // The template section is read from the plugin's main configuration, not from the
        // getDados() map used above.
        final Configuration section = main.getConfigMain().getSection(strings[(intstrings[15])]);
        
        // Each key yields one template. Sub-keys are built as the key followed by a suffix from
        // the strings table, one suffix each for title, colour, thumbnail, footer and the fields
        // section.
        for(final String key : section.getKeys()) {
            final String title = section.getString(String.valueOf(new StringBuilder().append(key).append(strings[(intstrings[16])])));
            // The colour entry must exist for every template. It is lowercased here, outside the
            // try below, so a missing entry ends register() with an exception instead of the
            // colour warning.
            final String colorHex = section.getString(String.valueOf(new StringBuilder().append(key).append(strings[(intstrings[17])]))).toLowerCase();
            final String thumbnail = section.getString(String.valueOf(new StringBuilder().append(key).append(strings[(intstrings[18])])));
            final String footer = section.getString(String.valueOf(new StringBuilder().append(key).append(strings[(intstrings[19])])));
            
            final List<Field> fields = new LinkedList<>();
            
            // A null colour is passed on as it is. Later, setColor(null) makes the embed use
            // Discord's default colour.
            Color color = null;
            
            try {
                // Color.decode reads the text through Integer.decode, so a value such as "#ff8800"
                // gives red 255, green 136, blue 0. Text that is not a number throws
                // NumberFormatException and leads to the warning below.
                color = Color.decode(colorHex);
            } catch (Exception e) {
                // The embed keeps its place, with the default colour, so the get(0..3) lookups still find their own
                main.getProxy().getConsole().sendMessage(new TextComponent(String.valueOf(new StringBuilder().append(strings[(intstrings[20])]).append(key).append(strings[(intstrings[21])]))));
            }
            
            // The fields subsection is read as its own Configuration. Every child key inside it
            // describes one field through name, value and inline sub-keys.
            final Configuration fieldsSection = section.getSection(String.valueOf(new StringBuilder().append(key).append(strings[(intstrings[22])])));
            
            // Fields keep the order in which the subsection lists its keys, and the create methods
            // add them to the embed in that order.
            for(final String fieldKey : fieldsSection.getKeys()) {
                final String name = fieldsSection.getString(String.valueOf(new StringBuilder().append(fieldKey).append(strings[(intstrings[23])])));
                final String value = fieldsSection.getString(String.valueOf(new StringBuilder().append(fieldKey).append(strings[(intstrings[24])])));
                
                // The inline flag decides whether Discord may place this field beside its
                // neighbours, or on a row of its own.
                final boolean inline = fieldsSection.getBoolean(String.valueOf(new StringBuilder().append(fieldKey).append(strings[(intstrings[25])])));
                
                // A field is kept only when its name and its value each differ from two fixed
                // strings, one checked ignoring case and one exactly. A skipped field leaves no
                // gap, because only kept fields are added.
                if(!(name.equalsIgnoreCase(strings[(intstrings[26])]))) {
                    if(!(name.equals(strings[(intstrings[27])]))) {
                        if(!(value.equalsIgnoreCase(strings[(intstrings[28])]))) {
                            if(!(value.equals(strings[(intstrings[29])]))) {
                                fields.add(new Field(name, value, inline));
                            }
                            
                        }
                        
                    }
                    
                }
                
            }
            
            // Title, thumbnail and footer may be null when their sub-keys are absent. The create
            // methods check each of them before calling replace.
            this.embeds.add(new Embed(title, thumbnail, footer, color, fields));
        }
        
        // This line is printed after all templates are loaded, even when the bot build failed
        // above.
        sender.sendMessage(new TextComponent(strings[(intstrings[30])]));
        
        return this;
    }
    
    /**
     * Builds the embed for a new punishment from the template at intstrings[0]. Each value is
     * computed once and then substituted into the title, footer, every field name and every field
     * value. Because the replace calls are chained, a value that contains a later placeholder's
     * text is rewritten by that later replace as well.
     */
    public MessageEmbed createPunishEmbed(final Punish punish) {
        final SimpleDateFormat dateFormat = Utils.getDateFormatter();
        
        // An expiry of zero or less counts as permanent. The expiry placeholder and the
        // remaining-time placeholder then each receive a fixed string, not a date.
        final long expire = punish.getExpire();
        // The time is read once, so the remaining duration is the same in the title, the footer
        // and every field.
        final long now = System.currentTimeMillis();
        
        final String serverName = punish.getServerName();
        final String punishId = punish.getId();
        final String targetName = punish.getName();
        final String punishAuthor = punish.getAuthor();
        final String reason = punish.getReason();
        final String evidence = punish.getEvidence();
        
        final String finalExpire;
        
        if(!(expire > 0)) {
            finalExpire = strings[(intstrings[31])];
        } else {
            // DateFormat.format(Object) treats the boxed Long as epoch milliseconds and prints it
            // with the shared date pattern.
            finalExpire = dateFormat.format(expire);
        }
        
        // The punishment's own date is formatted with the same formatter as the expiry, so both
        // placeholders share one layout.
        final String finalDate = dateFormat.format(punish.getDate());
        
        final PunishType type = punish.getType();
        
        // The punish template is the one at position intstrings[0] in the list that register()
        // filled.
        final Embed embed = this.embeds.get(intstrings[0]);
        final EmbedBuilder embedBuilder = new EmbedBuilder();
        
        if(embed.getTitle() != null) {
            // Ten placeholders are replaced. The remaining time is expire minus now, so an expiry
            // one hour away passes 3,600,000 ms to Utils.getTime.
            embedBuilder.setTitle(embed.getTitle().replace(strings[(intstrings[32])], serverName).replace(strings[(intstrings[33])], reason).replace(strings[(intstrings[34])], punishAuthor).replace(strings[(intstrings[35])], punishId).replace(strings[(intstrings[36])], evidence).replace(strings[(intstrings[37])], finalDate).replace(strings[(intstrings[38])], finalExpire).replace(strings[(intstrings[39])], expire > 0L ? Utils.getTime(expire - now) : strings[(intstrings[40])]).replace(strings[(intstrings[41])], type.getName()).replace(strings[(intstrings[42])], targetName));
        }
        
        // Only the target name is substituted into the thumbnail, for example to build an image
        // address from the player name.
        if(embed.getThumbnail() != null) embedBuilder.setThumbnail(embed.getThumbnail().replace(strings[(intstrings[43])], targetName));
        
        // The colour is set even when it is null, which keeps the builder's default colour.
        embedBuilder.setColor(embed.getColor());
        
        // The footer uses the same ten placeholders as the title, in the same order.
        if(embed.getFooter() != null) embedBuilder.setFooter(embed.getFooter().replace(strings[(intstrings[44])], serverName).replace(strings[(intstrings[45])], reason).replace(strings[(intstrings[46])], punishAuthor).replace(strings[(intstrings[47])], punishId).replace(strings[(intstrings[48])], evidence).replace(strings[(intstrings[49])], finalDate).replace(strings[(intstrings[50])], finalExpire).replace(strings[(intstrings[51])], expire > 0L ? Utils.getTime(expire - now) : strings[(intstrings[52])]).replace(strings[(intstrings[53])], type.getName()).replace(strings[(intstrings[54])], targetName));
        
        // Each template field becomes one embed field with the same substitutions in its name and
        // its value, and its inline flag copied over.
        for(final Field field : embed.getFields()) {
            embedBuilder.addField(field.getName().replace(strings[(intstrings[55])], serverName).replace(strings[(intstrings[56])], reason).replace(strings[(intstrings[57])], punishAuthor).replace(strings[(intstrings[58])], punishId).replace(strings[(intstrings[59])], evidence).replace(strings[(intstrings[60])], finalDate).replace(strings[(intstrings[61])], finalExpire).replace(strings[(intstrings[62])], expire > 0L ? Utils.getTime(expire - now) : strings[(intstrings[63])]).replace(strings[(intstrings[64])], type.getName()).replace(strings[(intstrings[65])], targetName), field.getValue().replace(strings[(intstrings[66])], serverName).replace(strings[(intstrings[67])], reason).replace(strings[(intstrings[68])], punishAuthor).replace(strings[(intstrings[69])], punishId).replace(strings[(intstrings[70])], evidence).replace(strings[(intstrings[71])], finalDate).replace(strings[(intstrings[72])], finalExpire).replace(strings[(intstrings[73])], expire > 0L ? Utils.getTime(expire - now) : strings[(intstrings[74])]).replace(strings[(intstrings[75])], type.getName()).replace(strings[(intstrings[76])], targetName), field.isInline());
        }
        
        // JDA's EmbedBuilder.build() throws if the template gave the embed no content at all, for
        // instance no title, no footer, no thumbnail and no fields.
        return embedBuilder.build();
    }
    
    /**
     * Builds the embed for a lifted punishment from the template at intstrings[1]. Unlike the
     * punish embed, the author placeholder takes the author argument rather than
     * punish.getAuthor(), the date placeholder takes the time of this call, and no remaining-time
     * value is filled in.
     */
    public MessageEmbed createUnbanEmbed(final Punish punish, final String author) {
        final SimpleDateFormat dateFormat = Utils.getDateFormatter();
        
        final long expire = punish.getExpire();
        final long now = System.currentTimeMillis();
        
        final String serverName = punish.getServerName();
        final String punishId = punish.getId();
        final String targetName = punish.getName();
        final String reason = punish.getReason();
        final String evidence = punish.getEvidence();
        
        final String finalExpire;
        
        // Uses the same permanent rule as createPunishEmbed: an expiry of 0 or less receives a
        // fixed string from the table.
        if(!(expire > 0L)) {
            finalExpire = strings[(intstrings[77])];
        } else {
            finalExpire = dateFormat.format(expire);
        }
        
        // The unban date is the moment this method runs, formatted with the shared date pattern.
        final String finalUnpunish = dateFormat.format(now);
        
        final PunishType type = punish.getType();
        
        // The unban template is the second entry of the list, at index intstrings[1], which is 1.
        final Embed embed = this.embeds.get(intstrings[1]);
        final EmbedBuilder embedBuilder = new EmbedBuilder();
        
        if(embed.getTitle() != null) {
            // Nine placeholders are replaced here, and the same set is used for the footer and the
            // fields below.
            embedBuilder.setTitle(embed.getTitle().replace(strings[(intstrings[78])], serverName).replace(strings[(intstrings[79])], reason).replace(strings[(intstrings[80])], author).replace(strings[(intstrings[81])], punishId).replace(strings[(intstrings[82])], evidence).replace(strings[(intstrings[83])], finalUnpunish).replace(strings[(intstrings[84])], finalExpire).replace(strings[(intstrings[85])], type.getName()).replace(strings[(intstrings[86])], targetName));
        }
        
        // As in the other embeds, only the target name is substituted into the thumbnail.
        if(embed.getThumbnail() != null) embedBuilder.setThumbnail(embed.getThumbnail().replace(strings[(intstrings[87])], targetName));
        
        embedBuilder.setColor(embed.getColor());
        
        if(embed.getFooter() != null) embedBuilder.setFooter(embed.getFooter().replace(strings[(intstrings[88])], serverName).replace(strings[(intstrings[89])], reason).replace(strings[(intstrings[90])], author).replace(strings[(intstrings[91])], punishId).replace(strings[(intstrings[92])], evidence).replace(strings[(intstrings[93])], finalUnpunish).replace(strings[(intstrings[94])], finalExpire).replace(strings[(intstrings[95])], type.getName()).replace(strings[(intstrings[96])], targetName));
        
        // Field order and inline flags come straight from the template, and each name and value
        // gets the nine substitutions.
        for(final Field field : embed.getFields()) {
            embedBuilder.addField(field.getName().replace(strings[(intstrings[97])], serverName).replace(strings[(intstrings[98])], reason).replace(strings[(intstrings[99])], author).replace(strings[(intstrings[100])], punishId).replace(strings[(intstrings[101])], evidence).replace(strings[(intstrings[102])], finalUnpunish).replace(strings[(intstrings[103])], finalExpire).replace(strings[(intstrings[104])], type.getName()).replace(strings[(intstrings[105])], targetName), field.getValue().replace(strings[(intstrings[106])], serverName).replace(strings[(intstrings[107])], reason).replace(strings[(intstrings[108])], author).replace(strings[(intstrings[109])], punishId).replace(strings[(intstrings[110])], evidence).replace(strings[(intstrings[111])], finalUnpunish).replace(strings[(intstrings[112])], finalExpire).replace(strings[(intstrings[113])], type.getName()).replace(strings[(intstrings[114])], targetName), field.isInline());
        }
        
        return embedBuilder.build();
    }
    
    /**
     * Builds the embed for a warning from the template at intstrings[2], which is 2. The warning
     * count and the configured maximum are turned into text through Formatter.format, so the embed
     * can show the count against the limit.
     */
    public MessageEmbed createWarnEmbed(final Warn warn) {
        final SimpleDateFormat dateFormat = Utils.getDateFormatter();
        
        final String serverName = warn.getServerName();
        final String warnId = warn.getId();
        final String targetName = warn.getName();
        final String warnAuthor = warn.getAuthor();
        final String reason = warn.getReason();
        final String evidence = warn.getEvidence();
        // The first and last warning timestamps are formatted with the same shared pattern as the
        // other dates.
        final String firstWarn = dateFormat.format(warn.getFirstWarn());
        final String lastWarn = dateFormat.format(warn.getLastWarn());
        final String number = Formatter.format(warn.getNumber());
        // The maximum comes from the config manager on every call, so a changed limit shows up in
        // the next embed built.
        final String maxWarns = Formatter.format(configManager.getMaxWarns());
        
        final Embed embed = this.embeds.get(intstrings[2]);
        final EmbedBuilder embedBuilder = new EmbedBuilder();
        
        if(embed.getTitle() != null) {
            // Ten placeholders are replaced in the title: server, reason, author, id, evidence,
            // both dates, the count, the maximum and the target name.
            embedBuilder.setTitle(embed.getTitle().replace(strings[(intstrings[115])], serverName).replace(strings[(intstrings[116])], reason).replace(strings[(intstrings[117])], warnAuthor).replace(strings[(intstrings[118])], warnId).replace(strings[(intstrings[119])], evidence).replace(strings[(intstrings[120])], firstWarn).replace(strings[(intstrings[121])], lastWarn).replace(strings[(intstrings[122])], number).replace(strings[(intstrings[123])], maxWarns).replace(strings[(intstrings[124])], targetName));
        }
        
        if(embed.getThumbnail() != null) embedBuilder.setThumbnail(embed.getThumbnail().replace(strings[(intstrings[125])], targetName));
        
        embedBuilder.setColor(embed.getColor());
        
        // The footer chain has eleven replacements. Two different placeholder entries both receive
        // lastWarn.
        if(embed.getFooter() != null) embedBuilder.setFooter(embed.getFooter().replace(strings[(intstrings[126])], serverName).replace(strings[(intstrings[127])], reason).replace(strings[(intstrings[128])], warnAuthor).replace(strings[(intstrings[129])], warnId).replace(strings[(intstrings[130])], evidence).replace(strings[(intstrings[131])], firstWarn).replace(strings[(intstrings[132])], lastWarn).replace(strings[(intstrings[133])], lastWarn).replace(strings[(intstrings[134])], number).replace(strings[(intstrings[135])], maxWarns).replace(strings[(intstrings[136])], targetName));
        
        for(final Field field : embed.getFields()) {
            // Field names and values receive the same ten substitutions as the title, and their
            // inline flags are kept.
            embedBuilder.addField(field.getName().replace(strings[(intstrings[137])], serverName).replace(strings[(intstrings[138])], reason).replace(strings[(intstrings[139])], warnAuthor).replace(strings[(intstrings[140])], warnId).replace(strings[(intstrings[141])], evidence).replace(strings[(intstrings[142])], firstWarn).replace(strings[(intstrings[143])], lastWarn).replace(strings[(intstrings[144])], number).replace(strings[(intstrings[145])], maxWarns).replace(strings[(intstrings[146])], targetName), field.getValue().replace(strings[(intstrings[147])], serverName).replace(strings[(intstrings[148])], reason).replace(strings[(intstrings[149])], warnAuthor).replace(strings[(intstrings[150])], warnId).replace(strings[(intstrings[151])], evidence).replace(strings[(intstrings[152])], firstWarn).replace(strings[(intstrings[153])], lastWarn).replace(strings[(intstrings[154])], number).replace(strings[(intstrings[155])], maxWarns).replace(strings[(intstrings[156])], targetName), field.isInline());
        }
        
        return embedBuilder.build();
    }
    
    /**
     * Builds the embed for a player report from the template at intstrings[3], which is 3. A
     * report has no evidence and no expiry, so only server, reason, author, id, the two dates and
     * the target name are substituted.
     */
    public MessageEmbed createReportEmbed(final Report report) {
        final SimpleDateFormat dateFormat = Utils.getDateFormatter();
        
        final String serverName = report.getServerName();
        final String reportId = report.getId();
        final String targetName = report.getName();
        final String reportAuthor = report.getAuthor();
        final String reason = report.getReason();
        // The creation date and the last-update date are both formatted with the shared date
        // pattern.
        final String firstReport = dateFormat.format(report.getDate());
        final String lastReport = dateFormat.format(report.getLastUpdate());
        
        final Embed embed = this.embeds.get(intstrings[3]);
        final EmbedBuilder embedBuilder = new EmbedBuilder();
        
        if(embed.getTitle() != null) {
            embedBuilder.setTitle(embed.getTitle().replace(strings[(intstrings[157])], serverName).replace(strings[(intstrings[158])], reason).replace(strings[(intstrings[159])], reportAuthor).replace(strings[(intstrings[160])], reportId).replace(strings[(intstrings[161])], firstReport).replace(strings[(intstrings[162])], lastReport).replace(strings[(intstrings[163])], targetName));
        }
        
        if(embed.getThumbnail() != null) embedBuilder.setThumbnail(embed.getThumbnail().replace(strings[(intstrings[164])], targetName));
        
        embedBuilder.setColor(embed.getColor());
        
        // The footer chain has eight replacements. Two different placeholder entries both receive
        // lastReport.
        if(embed.getFooter() != null) embedBuilder.setFooter(embed.getFooter().replace(strings[(intstrings[165])], serverName).replace(strings[(intstrings[166])], reason).replace(strings[(intstrings[167])], reportAuthor).replace(strings[(intstrings[168])], reportId).replace(strings[(intstrings[169])], firstReport).replace(strings[(intstrings[170])], lastReport).replace(strings[(intstrings[171])], lastReport).replace(strings[(intstrings[172])], targetName));
        
        for(final Field field : embed.getFields()) {
            // Every field name and value receives the seven report substitutions, and its inline
            // flag is copied from the template.
            embedBuilder.addField(field.getName().replace(strings[(intstrings[173])], serverName).replace(strings[(intstrings[174])], reason).replace(strings[(intstrings[175])], reportAuthor).replace(strings[(intstrings[176])], reportId).replace(strings[(intstrings[177])], firstReport).replace(strings[(intstrings[178])], lastReport).replace(strings[(intstrings[179])], targetName), field.getValue().replace(strings[(intstrings[180])], serverName).replace(strings[(intstrings[181])], reason).replace(strings[(intstrings[182])], reportAuthor).replace(strings[(intstrings[183])], reportId).replace(strings[(intstrings[184])], firstReport).replace(strings[(intstrings[185])], lastReport).replace(strings[(intstrings[186])], targetName), field.isInline());
        }
        
        return embedBuilder.build();
    }
    
    /**
     * The constructor is private, so of() is the only way to create an instance. It only stores
     * the two references.
     */
    private DiscordManagerBungee(final MainBungee main, final ConfigManagerBungee configManager) {
        this.main = main;
        this.configManager = configManager;
    }
    
    /**
     * Only stores the two references and does not connect to Discord. register() has to be called
     * on the result before any embed can be built.
     */
    public static DiscordManagerBungee of(final MainBungee main, final ConfigManagerBungee configManager) {
        return new DiscordManagerBungee(main, configManager);
    }
    
    public MainBungee getMain() {
        return this.main;
    }
    
    public ConfigManagerBungee getConfigManager() {
        return this.configManager;
    }
    
    /**
     * Replaces whatever register() resolved, without any check. Passing null here, or to the
     * channel setters below, removes that target.
     */
    public void setBot(final JDA bot) {
        this.bot = bot;
    }
    
    public void setPunishesChannel(final TextChannel punishesChannel) {
        this.punishesChannel = punishesChannel;
    }
    
    public void setWarnsChannel(final TextChannel warnsChannel) {
        this.warnsChannel = warnsChannel;
    }
    
    public void setReportsChannel(final TextChannel reportsChannel) {
        this.reportsChannel = reportsChannel;
    }
    
    /**
     * Two managers are equal only when all seven fields are equal. These include the JDA object,
     * the three channels and the mutable template list, so the result can change after register()
     * or a setter runs.
     */
    @Override
    public boolean equals(final Object o) {
        // The identity shortcut returns intstrings[1] != 0, which is true because that entry is 1.
        if(o == this) return !(!(intstrings[1] != 0));
        // Every mismatch returns intstrings[0] != 0 through the same double negation used in
        // register().
        if(!(o instanceof DiscordManagerBungee)) return !(!(intstrings[0] != 0));
        final DiscordManagerBungee other = (DiscordManagerBungee) o;
        // canEqual lets a subclass reject the comparison, so that equality stays symmetric across
        // class boundaries.
        if(!(other.canEqual(this))) return !(!(intstrings[0] != 0));
        final Object this$main = this.getMain();
        final Object other$main = other.getMain();
        if(this$main == null ? other$main != null : !this$main.equals(other$main)) return !(!(intstrings[0] != 0));
        final Object this$configManager = this.getConfigManager();
        final Object other$configManager = other.getConfigManager();
        if(this$configManager == null ? other$configManager != null : !this$configManager.equals(other$configManager)) return !(!(intstrings[0] != 0));
        final Object this$bot = this.getBot();
        final Object other$bot = other.getBot();
        if(this$bot == null ? other$bot != null : !this$bot.equals(other$bot)) return !(!(intstrings[0] != 0));
        final Object this$punishesChannel = this.getPunishesChannel();
        final Object other$punishesChannel = other.getPunishesChannel();
        if(this$punishesChannel == null ? other$punishesChannel != null : !this$punishesChannel.equals(other$punishesChannel)) return !(!(intstrings[0] != 0));
        final Object this$warnsChannel = this.getWarnsChannel();
        final Object other$warnsChannel = other.getWarnsChannel();
        if(this$warnsChannel == null ? other$warnsChannel != null : !this$warnsChannel.equals(other$warnsChannel)) return !(!(intstrings[0] != 0));
        final Object this$reportsChannel = this.getReportsChannel();
        final Object other$reportsChannel = other.getReportsChannel();
        if(this$reportsChannel == null ? other$reportsChannel != null : !this$reportsChannel.equals(other$reportsChannel)) return !(!(intstrings[0] != 0));
        final Object this$embeds = this.getEmbeds();
        final Object other$embeds = other.getEmbeds();
        if(this$embeds == null ? other$embeds != null : !this$embeds.equals(other$embeds)) return !(!(intstrings[0] != 0));
        // The final true is also read from the table, through intstrings[1].
        return intstrings[1] != 0;
    }
    
    /**
     * Accepts any DiscordManagerBungee, including subclasses. A subclass that adds fields would
     * override this method to narrow it.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof DiscordManagerBungee;
    }
    
    @Override
    public int hashCode() {
        // The hash starts at intstrings[1], which is 1. For each field it multiplies by 59 and
        // adds that field's hash, or intstrings[43] when the field is null. The hash covers the
        // bot, the channels and the template list, so it changes after register(); an instance
        // should not be kept in a hash set across that call.
        final int PRIME = 59;
        int result = intstrings[1];
        final Object $main = this.getMain();
        result = result * PRIME + ($main == null ? intstrings[43] : $main.hashCode());
        final Object $configManager = this.getConfigManager();
        result = result * PRIME + ($configManager == null ? intstrings[43] : $configManager.hashCode());
        final Object $bot = this.getBot();
        result = result * PRIME + ($bot == null ? intstrings[43] : $bot.hashCode());
        final Object $punishesChannel = this.getPunishesChannel();
        result = result * PRIME + ($punishesChannel == null ? intstrings[43] : $punishesChannel.hashCode());
        final Object $warnsChannel = this.getWarnsChannel();
        result = result * PRIME + ($warnsChannel == null ? intstrings[43] : $warnsChannel.hashCode());
        final Object $reportsChannel = this.getReportsChannel();
        result = result * PRIME + ($reportsChannel == null ? intstrings[43] : $reportsChannel.hashCode());
        final Object $embeds = this.getEmbeds();
        result = result * PRIME + ($embeds == null ? intstrings[43] : $embeds.hashCode());
        return result;
    }
    
    @Override
    public String toString() {
        // Each field is appended after a fixed label from the strings table, and a closing string
        // follows last. The whole template list is printed through its own toString.
        return String.valueOf(new StringBuilder().append(strings[(intstrings[187])]).append(this.getMain()).append(strings[(intstrings[188])]).append(this.getConfigManager()).append(strings[(intstrings[189])]).append(this.getBot()).append(strings[(intstrings[190])]).append(this.getPunishesChannel()).append(strings[(intstrings[191])]).append(this.getWarnsChannel()).append(strings[(intstrings[192])]).append(this.getReportsChannel()).append(strings[(intstrings[193])]).append(this.getEmbeds()).append(strings[(intstrings[194])]));
    }
    
    /**
     * Returns null until register() builds the bot or setBot() supplies one.
     */
    public JDA getBot() {
        return this.bot;
    }
    
    public TextChannel getPunishesChannel() {
        return this.punishesChannel;
    }
    
    public TextChannel getWarnsChannel() {
        return this.warnsChannel;
    }
    
    public TextChannel getReportsChannel() {
        return this.reportsChannel;
    }
    
    /**
     * Returns the live list itself. A caller that adds or removes entries shifts the positions
     * that the create methods read.
     */
    public List<Embed> getEmbeds() {
        return this.embeds;
    }
    
    /**
     * Every literal this class uses is read as strings[intstrings[n]], so the index table must be
     * filled before this array is built or read.
     */
    private static String[] strings;
    
    /**
     * Holds the indexes into strings, together with the numeric values used as list positions, the
     * cipher mode, the key length, the boolean results and the hash seed.
     */
    private static int[] intstrings;
    
    // The index table must be filled before the encoded strings are decoded
    static {
        initIntStrings();
        initStrings();
    }
    
    /**
     * Fills each slot once by calling one of the three decoding helpers. The two cipher helpers
     * return null on failure, and that null goes into the slot. decryptXOR catches nothing, so an
     * exception there ends class initialisation with ExceptionInInitializerError.
     */
    private static void initStrings() {
        // The array length comes from intstrings[195], and every index used below has to be
        // smaller than it.
        strings = new String[(intstrings[195])];
        // Each slot pairs an encoded text with its key. Which helper a slot uses decides how that
        // pair is read.
        strings[(intstrings[0])] = decryptHashedKey("", "");
        strings[(intstrings[1])] = decryptHashedKey("", "");
        strings[(intstrings[2])] = decryptHashedKey("", "");
        // This slot goes through decryptXOR: Base64, then a repeating XOR key, with no cipher
        // involved.
        strings[(intstrings[3])] = decryptXOR("", "");
        strings[(intstrings[4])] = decryptHashedKey("", "");
        strings[(intstrings[5])] = decryptXOR("", "");
        strings[(intstrings[6])] = decryptXOR("", "");
        strings[(intstrings[7])] = decryptHashedKey("", "");
        strings[(intstrings[8])] = decryptXOR("", "");
        // This slot goes through decryptDES, which uses an eight-byte key derived from a digest.
        strings[(intstrings[9])] = decryptDES("", "");
        strings[(intstrings[10])] = decryptHashedKey("", "");
        strings[(intstrings[11])] = decryptXOR("", "");
        strings[(intstrings[12])] = decryptDES("", "");
        strings[(intstrings[13])] = decryptHashedKey("", "");
        strings[(intstrings[14])] = decryptXOR("", "");
        strings[(intstrings[15])] = decryptXOR("", "");
        strings[(intstrings[16])] = decryptHashedKey("", "");
        strings[(intstrings[17])] = decryptHashedKey("", "");
        strings[(intstrings[18])] = decryptXOR("", "");
        strings[(intstrings[19])] = decryptHashedKey("", "");
        strings[(intstrings[20])] = decryptHashedKey("", "");
        strings[(intstrings[21])] = decryptXOR("", "");
        strings[(intstrings[22])] = decryptXOR("", "");
        strings[(intstrings[23])] = decryptXOR("", "");
        strings[(intstrings[24])] = decryptDES("", "");
        strings[(intstrings[25])] = decryptXOR("", "");
        strings[(intstrings[26])] = decryptDES("", "");
        strings[(intstrings[27])] = decryptDES("", "");
        strings[(intstrings[28])] = decryptDES("", "");
        // The slots are filled in index order, but nothing reads the array until the static block
        // has finished, so the order carries no meaning.
        strings[(intstrings[29])] = decryptHashedKey("", "");
        strings[(intstrings[30])] = decryptDES("", "");
        strings[(intstrings[31])] = decryptHashedKey("", "");
        strings[(intstrings[32])] = decryptDES("", "");
        strings[(intstrings[33])] = decryptDES("", "");
        strings[(intstrings[34])] = decryptDES("", "");
        strings[(intstrings[35])] = decryptXOR("", "");
        strings[(intstrings[36])] = decryptXOR("", "");
        strings[(intstrings[37])] = decryptDES("", "");
        strings[(intstrings[38])] = decryptDES("", "");
        strings[(intstrings[39])] = decryptDES("", "");
        strings[(intstrings[40])] = decryptHashedKey("", "");
        strings[(intstrings[41])] = decryptDES("", "");
        strings[(intstrings[42])] = decryptXOR("", "");
        strings[(intstrings[43])] = decryptDES("", "");
        strings[(intstrings[44])] = decryptXOR("", "");
        strings[(intstrings[45])] = decryptDES("", "");
        strings[(intstrings[46])] = decryptXOR("", "");
        strings[(intstrings[47])] = decryptXOR("", "");
        strings[(intstrings[48])] = decryptHashedKey("", "");
        strings[(intstrings[49])] = decryptHashedKey("", "");
        strings[(intstrings[50])] = decryptHashedKey("", "");
        strings[(intstrings[51])] = decryptXOR("", "");
        strings[(intstrings[52])] = decryptHashedKey("", "");
        strings[(intstrings[53])] = decryptDES("", "");
        strings[(intstrings[54])] = decryptHashedKey("", "");
        strings[(intstrings[55])] = decryptHashedKey("", "");
        strings[(intstrings[56])] = decryptHashedKey("", "");
        strings[(intstrings[57])] = decryptDES("", "");
        strings[(intstrings[58])] = decryptHashedKey("", "");
        strings[(intstrings[59])] = decryptHashedKey("", "");
        strings[(intstrings[60])] = decryptHashedKey("", "");
        strings[(intstrings[61])] = decryptDES("", "");
        strings[(intstrings[62])] = decryptDES("", "");
        strings[(intstrings[63])] = decryptXOR("", "");
        strings[(intstrings[64])] = decryptHashedKey("", "");
        strings[(intstrings[65])] = decryptDES("", "");
        strings[(intstrings[66])] = decryptHashedKey("", "");
        strings[(intstrings[67])] = decryptXOR("", "");
        strings[(intstrings[68])] = decryptXOR("", "");
        strings[(intstrings[69])] = decryptDES("", "");
        strings[(intstrings[70])] = decryptHashedKey("", "");
        strings[(intstrings[71])] = decryptHashedKey("", "");
        strings[(intstrings[72])] = decryptDES("", "");
        strings[(intstrings[73])] = decryptHashedKey("", "");
        strings[(intstrings[74])] = decryptDES("", "");
        strings[(intstrings[75])] = decryptHashedKey("", "");
        strings[(intstrings[76])] = decryptXOR("", "");
        strings[(intstrings[77])] = decryptXOR("", "");
        strings[(intstrings[78])] = decryptXOR("", "");
        strings[(intstrings[79])] = decryptHashedKey("", "");
        strings[(intstrings[80])] = decryptHashedKey("", "");
        strings[(intstrings[81])] = decryptDES("", "");
        strings[(intstrings[82])] = decryptHashedKey("", "");
        strings[(intstrings[83])] = decryptXOR("", "");
        strings[(intstrings[84])] = decryptXOR("", "");
        strings[(intstrings[85])] = decryptDES("", "");
        strings[(intstrings[86])] = decryptDES("", "");
        strings[(intstrings[87])] = decryptDES("", "");
        strings[(intstrings[88])] = decryptHashedKey("", "");
        strings[(intstrings[89])] = decryptHashedKey("", "");
        strings[(intstrings[90])] = decryptDES("", "");
        strings[(intstrings[91])] = decryptDES("", "");
        strings[(intstrings[92])] = decryptDES("", "");
        strings[(intstrings[93])] = decryptXOR("", "");
        strings[(intstrings[94])] = decryptXOR("", "");
        strings[(intstrings[95])] = decryptHashedKey("", "");
        strings[(intstrings[96])] = decryptXOR("", "");
        strings[(intstrings[97])] = decryptXOR("", "");
        strings[(intstrings[98])] = decryptHashedKey("", "");
        strings[(intstrings[99])] = decryptXOR("", "");
        strings[(intstrings[100])] = decryptXOR("", "");
        strings[(intstrings[101])] = decryptXOR("", "");
        strings[(intstrings[102])] = decryptDES("", "");
        strings[(intstrings[103])] = decryptXOR("", "");
        strings[(intstrings[104])] = decryptXOR("", "");
        strings[(intstrings[105])] = decryptDES("", "");
        strings[(intstrings[106])] = decryptHashedKey("", "");
        strings[(intstrings[107])] = decryptDES("", "");
        strings[(intstrings[108])] = decryptXOR("", "");
        // The entries from intstrings[187] to [194] serve as the labels of toString.
        strings[(intstrings[109])] = decryptDES("", "");
        strings[(intstrings[110])] = decryptDES("", "");
        strings[(intstrings[111])] = decryptDES("", "");
        strings[(intstrings[112])] = decryptXOR("", "");
        strings[(intstrings[113])] = decryptDES("", "");
        strings[(intstrings[114])] = decryptHashedKey("", "");
        strings[(intstrings[115])] = decryptXOR("", "");
        strings[(intstrings[116])] = decryptXOR("", "");
        strings[(intstrings[117])] = decryptHashedKey("", "");
        strings[(intstrings[118])] = decryptHashedKey("", "");
        strings[(intstrings[119])] = decryptDES("", "");
        strings[(intstrings[120])] = decryptDES("", "");
        strings[(intstrings[121])] = decryptHashedKey("", "");
        strings[(intstrings[122])] = decryptDES("", "");
        strings[(intstrings[123])] = decryptHashedKey("", "");
        strings[(intstrings[124])] = decryptXOR("", "");
        strings[(intstrings[125])] = decryptDES("", "");
        strings[(intstrings[126])] = decryptXOR("", "");
        strings[(intstrings[127])] = decryptDES("", "");
        strings[(intstrings[128])] = decryptDES("", "");
        strings[(intstrings[129])] = decryptDES("", "");
        strings[(intstrings[130])] = decryptHashedKey("", "");
        strings[(intstrings[131])] = decryptDES("", "");
        strings[(intstrings[132])] = decryptDES("", "");
        strings[(intstrings[133])] = decryptXOR("", "");
        strings[(intstrings[134])] = decryptHashedKey("", "");
        strings[(intstrings[135])] = decryptXOR("", "");
        strings[(intstrings[136])] = decryptDES("", "");
        strings[(intstrings[137])] = decryptHashedKey("", "");
        strings[(intstrings[138])] = decryptHashedKey("", "");
        strings[(intstrings[139])] = decryptDES("", "");
        strings[(intstrings[140])] = decryptXOR("", "");
        strings[(intstrings[141])] = decryptXOR("", "");
        strings[(intstrings[142])] = decryptDES("", "");
        strings[(intstrings[143])] = decryptHashedKey("", "");
        strings[(intstrings[144])] = decryptDES("", "");
        strings[(intstrings[145])] = decryptXOR("", "");
        strings[(intstrings[146])] = decryptHashedKey("", "");
        strings[(intstrings[147])] = decryptXOR("", "");
        strings[(intstrings[148])] = decryptHashedKey("", "");
        strings[(intstrings[149])] = decryptXOR("", "");
        strings[(intstrings[150])] = decryptXOR("", "");
        strings[(intstrings[151])] = decryptDES("", "");
        strings[(intstrings[152])] = decryptDES("", "");
        strings[(intstrings[153])] = decryptXOR("", "");
        strings[(intstrings[154])] = decryptDES("", "");
        strings[(intstrings[155])] = decryptHashedKey("", "");
        strings[(intstrings[156])] = decryptDES("", "");
        strings[(intstrings[157])] = decryptXOR("", "");
        strings[(intstrings[158])] = decryptHashedKey("", "");
        strings[(intstrings[159])] = decryptXOR("", "");
        strings[(intstrings[160])] = decryptDES("", "");
        strings[(intstrings[161])] = decryptHashedKey("", "");
        strings[(intstrings[162])] = decryptHashedKey("", "");
        strings[(intstrings[163])] = decryptDES("", "");
        strings[(intstrings[164])] = decryptDES("", "");
        strings[(intstrings[165])] = decryptHashedKey("", "");
        strings[(intstrings[166])] = decryptHashedKey("", "");
        strings[(intstrings[167])] = decryptXOR("", "");
        strings[(intstrings[168])] = decryptXOR("", "");
        strings[(intstrings[169])] = decryptXOR("", "");
        strings[(intstrings[170])] = decryptXOR("", "");
        strings[(intstrings[171])] = decryptHashedKey("", "");
        strings[(intstrings[172])] = decryptXOR("", "");
        strings[(intstrings[173])] = decryptDES("", "");
        strings[(intstrings[174])] = decryptXOR("", "");
        strings[(intstrings[175])] = decryptXOR("", "");
        strings[(intstrings[176])] = decryptXOR("", "");
        strings[(intstrings[177])] = decryptXOR("", "");
        strings[(intstrings[178])] = decryptHashedKey("", "");
        strings[(intstrings[179])] = decryptXOR("", "");
        strings[(intstrings[180])] = decryptDES("", "");
        strings[(intstrings[181])] = decryptHashedKey("", "");
        strings[(intstrings[182])] = decryptDES("", "");
        strings[(intstrings[183])] = decryptDES("", "");
        strings[(intstrings[184])] = decryptDES("", "");
        strings[(intstrings[185])] = decryptXOR("", "");
        strings[(intstrings[186])] = decryptHashedKey("", "");
        strings[(intstrings[187])] = decryptDES("", "");
        strings[(intstrings[188])] = decryptHashedKey("", "");
        strings[(intstrings[189])] = decryptXOR("", "");
        strings[(intstrings[190])] = decryptDES("", "");
        strings[(intstrings[191])] = decryptDES("", "");
        strings[(intstrings[192])] = decryptHashedKey("", "");
        strings[(intstrings[193])] = decryptXOR("", "");
        // This is the last slot. intstrings[195] has to be larger than 194 so that it fits in the
        // array.
        strings[(intstrings[194])] = decryptDES("", "");
    }
    
    // Base64-decodes the input and XORs each char with the key chars, cycling through the key
    private static String decryptXOR(final String crypted, final String keystr) {
        // The input is Base64-decoded to bytes and read as UTF-8 text before the XOR step, so the
        // XOR works on characters, not bytes.
        String str = new String(Base64.getDecoder().decode(crypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder decrypted = new StringBuilder();
        
        // The key position starts at intstrings[0] and moves forward by one for each character.
        int key = intstrings[0];
        
        final char[] keys = keystr.toCharArray();
        
        for(char s : str.toCharArray()) {
            // The modulo makes the key repeat: with a two-character key, characters 0, 1 and 2 use
            // key characters 0, 1 and 0. XOR is its own inverse, so 'H' (0x48) XOR 'k' (0x6B)
            // gives 0x23, and 0x23 XOR 0x6B gives 'H' back.
            decrypted.append((char) (s ^ keys[key % keys.length]));
            key++;
        }
        
        return String.valueOf(decrypted);
    }
    
    // Key is the digest of the key string truncated to 8 bytes
    private static String decryptDES(final String dado, final String key) {
        try {
            // The digest of the key text is cut to intstrings[8], which is 8 bytes, because DES
            // takes an eight-byte key. Arrays.copyOf drops the rest of the digest.
            SecretKeySpec KEY = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intstrings[8]), "DES");
            // Cipher.getInstance with only the algorithm name uses the provider's default mode and
            // padding for DES.
            Cipher cipher = Cipher.getInstance("DES");
            // intstrings[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is opened for
            // decryption.
            cipher.init(intstrings[2], KEY);
            
            // The Base64 input is decrypted in a single doFinal call, and the plain bytes are read
            // as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(dado.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    // Key is the full digest of the key string
    private static String decryptHashedKey(final String dado, final String key) {
        try {
            // Unlike decryptDES, the key here is the full digest output, without truncation. The
            // digest, key and cipher algorithms are all given by name.
            SecretKeySpec KEY = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Opens the cipher in decrypt mode through intstrings[2], the same way as decryptDES.
            cipher.init(intstrings[2], KEY);
            
            return new String(cipher.doFinal(Base64.getDecoder().decode(dado.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On failure this helper behaves like decryptDES: it prints the trace and returns null
            // into the slot.
            e.printStackTrace();
            return null;
        }
    }
    
    private static void initIntStrings() {
        // The 196 entries cover indexes 0 to 195. Entry 195 sizes the strings array, and the
        // others point into it.
        intstrings = new int[196];
        // Besides acting as a string index, this entry is the punish template position, the start
        // of the XOR key counter and the source of every false result in equals.
        intstrings[0] = ((0xA6 ^ 0x8F ^ (0x81 ^ 0xBA) << 1) & (180 + 169 - 165 + 27 ^ (0x5B ^ 0x78) << (1 << 1) ^ -1));
        // Also used as the unban template position, as the hash seed and as the true result in
        // equals.
        intstrings[1] = 1;
        // Also used as the warn template position and as the cipher mode in both cipher helpers.
        intstrings[2] = (1 << 1);
        // Also used as the report template position.
        intstrings[3] = (3);
        intstrings[4] = (1 << (1 << 1));
        intstrings[5] = (0x98 ^ 0x9D);
        intstrings[6] = ((3) << 1);
        intstrings[7] = (91 + 148 - 216 + 132 ^ (0x1E ^ 0x39) << (1 << 1));
        // Also used as the DES key length in decryptDES.
        intstrings[8] = (1 << (3));
        intstrings[9] = (21 + 119 - 55 + 66 ^ (0xF6 ^ 0xB9) << 1);
        intstrings[10] = ((0x4A ^ 0x4F) << 1);
        intstrings[11] = (0x43 ^ 0x48);
        intstrings[12] = ((3) << (1 << 1));
        intstrings[13] = (0x11 ^ 0x1C);
        intstrings[14] = ((0x2F ^ 0x3A) << (3) ^ 101 + 170 - 171 + 75) << 1;
        intstrings[15] = (98 + 74 - 148 + 141 ^ (0x2E ^ 0x7B) << 1);
        intstrings[16] = (1 << (1 << (1 << 1)));
        intstrings[17] = ((0x22 ^ 0x2F) << (1 << (1 << 1)) ^ 90 + 72 - 2 + 33);
        intstrings[18] = ((6 ^ 0xF) << 1);
        intstrings[19] = ((0xB8 ^ 0xA3) << (1 << 1) ^ 115 + 125 - 212 + 99);
        intstrings[20] = ((0x7D ^ 0x48 ^ (3) << (1 << (1 << 1))) << (1 << 1));
        intstrings[21] = ((0x19 ^ 0x26) << 1 ^ (0x21 ^ 0x4A));
        intstrings[22] = ((1 << 1 ^ (0x67 ^ 0x6E)) << 1);
        intstrings[23] = ((0x54 ^ 0x53) << (1 << (1 << 1)) ^ (0x2C ^ 0x4B));
        intstrings[24] = ((3) << (3));
        intstrings[25] = (0x55 ^ 0x4C);
        intstrings[26] = (((0x32 ^ 0x3F) << (1 << 1) ^ (0xBC ^ 0x85)) << 1);
        intstrings[27] = (0x42 ^ 0x59);
        intstrings[28] = ((0x8F ^ 0x88) << (1 << 1));
        intstrings[29] = (0xB3 ^ 0xAE);
        intstrings[30] = ((0 ^ 0xF) << 1);
        intstrings[31] = ((0x53 ^ 0x1E) << 1 ^ 103 + 96 - 145 + 79);
        intstrings[32] = (1 << ((0x18 ^ 0x11) << (1 << 1) ^ (0x1E ^ 0x3F)));
        intstrings[33] = (0xA6 ^ 0x87);
        intstrings[34] = ((0xA6 ^ 0xB7) << 1);
        intstrings[35] = (0x3F ^ 0x1C);
        intstrings[36] = ((0x3C ^ 0x35) << (1 << 1));
        intstrings[37] = ((3) << (1 << (1 << 1)) ^ (0xAD ^ 0xB8));
        intstrings[38] = ((0x6B ^ 0x78) << 1);
        intstrings[39] = (0x98 ^ 0xBF);
        intstrings[40] = ((125 + 115 - 130 + 45 ^ (0x3C ^ 0x73) << 1) << (3));
        intstrings[41] = ((0x32 ^ 0x7D) << 1 ^ 181 + 17 - 162 + 147);
        intstrings[42] = ((0xD3 ^ 0x80 ^ (0x93 ^ 0xB0) << 1) << 1);
        // Also used in hashCode as the amount added for every null field.
        intstrings[43] = (0x51 ^ 0x7A);
        intstrings[44] = ((0x7F ^ 0x74) << (1 << 1));
        intstrings[45] = (81 + 24 - 50 + 126 ^ (0xB9 ^ 0xAA) << (3));
        intstrings[46] = (((0x13 ^ 0x28) << 1 ^ (0xF9 ^ 0x98)) << 1);
        intstrings[47] = (0x26 ^ 9);
        intstrings[48] = ((3) << (1 << (1 << 1)));
        intstrings[49] = (42 + 1 - -136 + 62 ^ (3) << ((3) << 1));
        intstrings[50] = ((0x4B ^ 0x52) << 1);
        intstrings[51] = ((0x9D ^ 0x94) << (1 << 1) ^ (0x14 ^ 3));
        intstrings[52] = ((0x6D ^ 0x76 ^ (0x29 ^ 0x22) << 1) << (1 << 1));
        intstrings[53] = (0x76 ^ 0x43);
        intstrings[54] = ((0x12 ^ 9) << 1);
        intstrings[55] = (3 ^ 0x34);
        intstrings[56] = ((0x8D ^ 0x98 ^ (0x6D ^ 0x64) << 1) << (3));
        intstrings[57] = (0x96 ^ 0xAF);
        intstrings[58] = ((0x61 ^ 0x7C) << 1);
        intstrings[59] = (0x25 ^ 0x1E);
        intstrings[60] = ((0x80 ^ 0x8F) << (1 << 1));
        intstrings[61] = (0x78 ^ 0x45);
        intstrings[62] = (((0x80 ^ 0x9B) << (3) ^ 62 + 186 - 122 + 73) << 1);
        intstrings[63] = (0x78 ^ 0x47);
        intstrings[64] = (1 << ((3) << 1));
        intstrings[65] = (0xDF ^ 0x9E);
        intstrings[66] = (((0xAE ^ 0xB5) << (1 << 1) ^ (0xC8 ^ 0x85)) << 1);
        intstrings[67] = (0x81 ^ 0xC2);
        intstrings[68] = ((0x11 ^ 0) << (1 << 1));
        intstrings[69] = (0x39 ^ 0x74 ^ (1) << (3));
        intstrings[70] = (((0xD4 ^ 0xC3) << 1 ^ (0x22 ^ 0x2F)) << 1);
        intstrings[71] = (0x74 ^ 0x33);
        intstrings[72] = ((0x12 ^ 0x1B) << (3));
        intstrings[73] = ((0x32 ^ 0x57) << 1 ^ 45 + 28 - 40 + 98);
        intstrings[74] = ((0x47 ^ 0x62) << 1);
        intstrings[75] = ((0xC7 ^ 0x80) << 1 ^ 25 + 15 - -71 + 86);
        intstrings[76] = ((0x64 ^ 0x7D ^ (0x47 ^ 0x42) << 1) << (1 << 1));
        intstrings[77] = (0xB7 ^ 0xBC ^ (0x65 ^ 0x46) << 1);
        intstrings[78] = ((0xB3 ^ 0x94) << 1);
        intstrings[79] = (0xD6 ^ 0x99);
        intstrings[80] = ((0x59 ^ 0x5C) << (1 << (1 << 1)));
        intstrings[81] = (((0x1C ^ 0x71) << 1) ^ 122 + 78 - 124 + 63);
        intstrings[82] = (((0x6D ^ 0x56) << (1 << 1) ^ 50 + 39 - 70 + 178) << 1);
        intstrings[83] = (((1) << (1 << (1 << 1))) ^ (0x18 ^ 0x5B));
        intstrings[84] = ((0xA6 ^ 0xB3) << (1 << 1));
        intstrings[85] = ((0x23 ^ 0x1E) << 1 ^ (0x28 ^ 7));
        intstrings[86] = (((0x29 ^ 0x34) << (3) ^ 72 + 105 - 48 + 66) << 1);
        intstrings[87] = (137 + 69 - 190 + 203 ^ (0x4D ^ 0x6E) << (1 << 1));
        intstrings[88] = (((0x13 ^ 0x32) << 1 ^ (0x41 ^ 8)) << (3));
        intstrings[89] = (0xCB ^ 0x92);
        intstrings[90] = ((0x9B ^ 0xC2 ^ (0xDE ^ 0xC3) << (1 << 1)) << 1);
        intstrings[91] = ((0x59 ^ 0x54) << 1 ^ (0xFB ^ 0xBA));
        intstrings[92] = ((0x82 ^ 0x95 ^ (4 ^ 0x1F) & ~(0xC ^ 0x17)) << (1 << 1));
        intstrings[93] = (0xE ^ 0x11 ^ (0xAA ^ 0x8B) << 1);
        intstrings[94] = ((0x5F ^ 0x70) << 1);
        intstrings[95] = (0x49 ^ 0x16);
        intstrings[96] = ((3) << (0x7D ^ 0x78));
        intstrings[97] = (1 ^ 0x60);
        intstrings[98] = (((0xC6 ^ 0x83) << 1 ^ 48 + 20 - -77 + 42) << 1);
        intstrings[99] = (118 + 9 - 90 + 218 ^ (7 ^ 0x20) << (1 << 1));
        intstrings[100] = ((0x4B ^ 0x52) << (1 << 1));
        intstrings[101] = (0x25 ^ 0x40);
        intstrings[102] = ((0x86 ^ 0xB5) << 1);
        intstrings[103] = (0x45 ^ 0x22);
        intstrings[104] = (((0x48 ^ 0x7F) << 1 ^ (0x66 ^ 5)) << (3));
        intstrings[105] = (0x6B ^ 2);
        intstrings[106] = ((0xF6 ^ 0xC3) << 1);
        intstrings[107] = (0x4A ^ 0x21);
        intstrings[108] = ((0x9D ^ 0x86) << (1 << 1));
        intstrings[109] = ((0x2C ^ 0x37) << (3) ^ 174 + 178 - 171 + 0);
        intstrings[110] = ((0x86 ^ 0xB1) << 1);
        intstrings[111] = (0x17 ^ 0x78);
        intstrings[112] = (((0xE5 ^ 0xA6 ^ (0xBE ^ 0xAF) << (1 << 1)) << (1 << (1 << 1))));
        intstrings[113] = (228 + 123 - 190 + 70 ^ (0x5F ^ 0x14) << 1);
        intstrings[114] = (((0x5F ^ 0x54) << (3) ^ (7 ^ 0x66)) << 1);
        intstrings[115] = (0x45 ^ 0x36);
        intstrings[116] = (((49 + 74 - -17 + 33 ^ (0xB7 ^ 0xBC) << (1 << (1 << 1))) << (1 << 1)));
        intstrings[117] = (243 + 157 - 219 + 66 ^ (0x19 ^ 0x58) << 1);
        intstrings[118] = ((0x94 ^ 0xAF) << 1);
        intstrings[119] = (4 ^ 0x73);
        intstrings[120] = ((0x6A ^ 0x1F ^ (0x21 ^ 0x1C) << 1) << (3));
        intstrings[121] = ((0x4F ^ 0x52) << (1 << 1) ^ (0x8C ^ 0x81));
        intstrings[122] = ((0xB5 ^ 0x88) << 1);
        intstrings[123] = (0x19 ^ 0x62);
        intstrings[124] = (((0x51 ^ 0x46) << 1 ^ (0x31 ^ 0)) << (1 << 1));
        intstrings[125] = (0x7C ^ 0x41 ^ (1) << ((3) << 1));
        intstrings[126] = ((0x82 ^ 0xBD) << 1);
        intstrings[127] = (123 + 25 - 78 + 57);
        intstrings[128] = ((1) << (0x13 ^ 0x14));
        intstrings[129] = (13 + 12 - -44 + 60);
        intstrings[130] = ((0x6C ^ 0x2D) << 1);
        intstrings[131] = ((0x40 ^ 0x3B) + (0x29 ^ 0x6E) - ((0xB3 ^ 0x9E) << 1) + (0x6F ^ 0x74));
        intstrings[132] = ((0xD ^ 0x2C) << (1 << 1));
        intstrings[133] = (8 + 131 - 92 + 86);
        intstrings[134] = ((0xC1 ^ 0x82) << 1);
        intstrings[135] = ((84) + (88) - (127) + (84) + (0xE7 ^ 0xB2) - ((184) + (31) - (46) + (44)) + ((0x63 ^ 0x20) << (1)));
        intstrings[136] = ((1 ^ 0x10) << (3));
        intstrings[137] = (33 + 66 - 78 + 116);
        intstrings[138] = ((0x2D ^ 0x68) << 1);
        intstrings[139] = (((0x32 ^ 0x27) << (1)) + (63 + 59 - 32 + 41) - ((125) + (0) - (81) + (91)) + (0xB ^ 0x6E));
        intstrings[140] = (((0x83 ^ 0xA4) << 1 ^ (0x18 ^ 0x75)) << (1 << 1));
        intstrings[141] = (((0x3A ^ 0x23) + ((0x60 ^ 0x41) << (1 << 1)) - (0x7C ^ 0x2F) + (0x17 ^ 0x54)));
        intstrings[142] = (((0x15 ^ 0x24) << (1 << 1) ^ 6 + 95 - 1 + 31) << 1);
        intstrings[143] = (87 + 119 - 194 + 131);
        intstrings[144] = (((0x10 ^ 0x3B) << (1 << 1) ^ 83 + 85 - 73 + 70) << (1 << (1 << 1)));
        intstrings[145] = (138 + 54 - 163 + 116);
        intstrings[146] = ((0xD1 ^ 0x98) << 1);
        intstrings[147] = (89 + 10 - 76 + 124);
        intstrings[148] = (((0xFA ^ 0xB3 ^ (0x9B ^ 0x80) << (1 << 1)) << (1 << 1)));
        intstrings[149] = ((0x4B ^ 0x70) + (0x48 ^ 0x4D) - (-(0x18 ^ 0x32)) + (0xB2 ^ 0x99));
        intstrings[150] = (((0x4C ^ 0x49) << (3) ^ (0x77 ^ 0x14)) << 1);
        intstrings[151] = (41 + 135 - 121 + 96);
        intstrings[152] = ((0xF0 ^ 0xC7 ^ (0x55 ^ 0x5C) << (1 << 1)) << (3));
        intstrings[153] = ((((1 << 3) + (0x5E ^ 0x27) - ((0x6F ^ 0x6A) << (3)) + (1 << ((3) << 1)))));
        intstrings[154] = (((0xB9 ^ 0xB2) << 1 ^ (0xCE ^ 0x95)) << 1);
        intstrings[155] = (((0x4D ^ 8) << 1) + (0xC5 ^ 0x8E) - ((111) + (102) - (53) + (23)) + (0xE4 ^ 0x99));
        intstrings[156] = ((70 + 180 - 137 + 78 ^ (0x8E ^ 0x9D) << (3)) << (1 << 1));
        intstrings[157] = (137 + 42 - 45 + 23);
        intstrings[158] = ((0xEF ^ 0x96 ^ (0x8B ^ 0x90) << 1) << 1);
        intstrings[159] = (108 + 117 - 161 + 95);
        intstrings[160] = (((0x4F ^ 0x6C) << (1 << 1) ^ 26 + 35 - -11 + 65) << ((0x45 ^ 0x10) << 1 ^ 26 + 110 - -13 + 26));
        intstrings[161] = (148 + 134 - 172 + 51);
        intstrings[162] = (((0xD5 ^ 0xBE) << 1 ^ 75 + 14 - -19 + 27) << 1);
        intstrings[163] = (149 + 54 - 153 + 113);
        intstrings[164] = ((0x14 ^ 0x7F ^ (0x45 ^ 0x64) << 1) << (1 << 1));
        intstrings[165] = (((0xBA ^ 0x8F) << 1) + ((0x8A ^ 0xAB) << 1) - ((0x84 ^ 0xAD) << 1) + (0xFB ^ 0xB0));
        intstrings[166] = ((0x61 ^ 0x74 ^ (0x8E ^ 0xAD) << 1) << 1);
        intstrings[167] = (((3) + ((3) << (3)) - (-(0x21 ^ 1))) + ((0xBB ^ 0xA0) << (1 << 1)));
        intstrings[168] = ((0x38 ^ 0x2D) << (3));
        intstrings[169] = (39 + 10 - -48 + 62 + (0x36 ^ 9) - ((0xEB ^ 0xB4) << 1) + (88 + 98 - 184 + 135));
        intstrings[170] = ((0xDE ^ 0x8B) << 1);
        intstrings[171] = (138 + 131 - 117 + 19);
        intstrings[172] = ((0xE9 ^ 0xC2) << (1 << 1));
        intstrings[173] = (170 + 136 - 250 + 117);
        intstrings[174] = (147 + 214 - 144 + 28 ^ (0x3D ^ 0x6C) << 1) << 1;
        intstrings[175] = (((0x34 ^ 0x43)) + (0xE4 ^ 0xAB) - (((0x5D ^ 0xE))) + ((0x8B ^ 0x84) << (1 << 1)));
        intstrings[176] = ((0x25 ^ 0x2E) << (1 << (1 << 1)));
        intstrings[177] = ((0x25 ^ 0x44) + (1 << (0x32 ^ 0x35)) - ((0x22 ^ 0x33) << (3)) + ((0xA9 ^ 0xA2) << (3)));
        intstrings[178] = ((0xC8 ^ 0x91) << 1);
        intstrings[179] = (154 + 47 - 149 + 127);
        intstrings[180] = ((0x1B ^ 0x36) << (1 << 1));
        intstrings[181] = (127 + 175 - 125 + 4);
        intstrings[182] = ((0x26 ^ 0x7D) << 1);
        intstrings[183] = (((0x68 ^ 0x4F) << (1 << 1)) + ((3) << (3)) - ((0x39 ^ 0x32) << (3)) + (0xF2 ^ 0xA9));
        intstrings[184] = ((0x59 ^ 0x4E) << (3));
        intstrings[185] = (((1) << (0x52 ^ 0x55)) + (0x5A ^ 0x29) - (0xE6 ^ 0xA5) + (0xA0 ^ 0xA9));
        intstrings[186] = ((0x18 ^ 0x45) << 1);
        intstrings[187] = (((0xF6 ^ 0xB9) << 1) + (1 << (1 << (1 << 1))) - (0x1E ^ 0x23) + ((0x37 ^ 0x12) << 1));
        intstrings[188] = ((0x90 ^ 0xAB) << 1 ^ (0xE2 ^ 0xBB)) << (1 << 1);
        intstrings[189] = (38 + 155 - 191 + 187);
        intstrings[190] = (((0x38 ^ 0x23) << (3) ^ 97 + 97 - 86 + 27) << 1);
        intstrings[191] = ((0x34 ^ 0x5B) + ((1) << (1 << (1 << 1))) - (0x78 ^ 0x25) + (37 + 122 - 144 + 142));
        intstrings[192] = ((3) << (3));
        intstrings[193] = (((0x64 ^ 0x51) << 1) + ((1) << (3)) - (-(0x67 ^ 0x6A)) + ((0x69 ^ 0x48) << 1));
        intstrings[194] = ((0x23 ^ 0x42) << 1);
        // This value sets the length of strings, so it has to stay above the largest index that
        // initStrings writes.
        intstrings[195] = (166 + 93 - 108 + 44);
    }
}
