/*
 * Connects a Discord bot for the proxy and turns punishments, unbans, warnings and reports into
 * Discord embeds built from configurable templates. register() reads the bot token, an activity
 * text and three channel ids from the settings, starts the JDA client and looks up the channels.
 * It then loads every embed template from the configuration into the embeds list. Each
 * create...Embed method picks a template by position (0 punish, 1 unban, 2 warn, 3 report) and
 * fills its title, thumbnail, footer and fields by chained placeholder replacement. All literal
 * text comes from the static STRINGS table, which the static initializer builds once when the
 * class loads.
 */
package com.lorririx.punish.velocity.discord;

import com.lorririx.punish.common.objects.Embed;
import com.lorririx.punish.common.objects.Field;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.utils.Formatter;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.velocity.MainVelocity;
import com.lorririx.punish.velocity.utils.ConfigManagerVelocity;
import com.velocitypowered.api.proxy.ConsoleCommandSource;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.kyori.adventure.text.Component;

import org.storm.punish.jda.api.EmbedBuilder;
import org.storm.punish.jda.api.JDA;
import org.storm.punish.jda.api.JDABuilder;
import org.storm.punish.jda.api.entities.Activity;
import org.storm.punish.jda.api.entities.MessageEmbed;
import org.storm.punish.jda.api.entities.TextChannel;
import org.storm.punish.jda.api.utils.Compression;

/**
 * Instances come only from of(), because the constructor is private. The bot and channel fields
 * stay mutable through setters, so any of them can be replaced after register() has set it.
 */
public class DiscordManagerVelocity {
    private final MainVelocity main;
    private final ConfigManagerVelocity configManager;
    /**
     * Null until register() builds the client with Discord enabled. It also stays null when the
     * builder throws, or until setBot assigns it.
     */
    private JDA bot;
    /**
     * A channel stays null in three cases: its configured id matches one of its two skip strings,
     * an earlier step in register() threw before its lookup ran, or JDA finds no text channel with
     * that id.
     */
    private TextChannel punishesChannel, warnsChannel, reportsChannel;
    // Lookup tables for the encoded message strings and their indices
    private static String[] STRINGS;
    /**
     * Every slot holds its own index: NUMBERS[i] == i for i from 0 to 196. So STRINGS[NUMBERS[k]]
     * reads STRINGS[k], and NUMBERS[k] != 0 is false only for k = 0.
     */
    private static int[] NUMBERS;
    /**
     * register() appends to this list in configuration order, and the create methods read
     * positions 0 to 3. It must therefore hold at least four templates before any create method
     * runs.
     */
    private final List<Embed> embeds = new LinkedList<>();

    static {
        // initNumbers must run first. initStrings sizes its array with NUMBERS[196] and indexes
        // every slot through NUMBERS, and the decoders read NUMBERS[0], NUMBERS[2] and NUMBERS[8].
        // In the reverse order they would hit a null array. An exception escaping this block, such
        // as a Base64 error from decodeXor, surfaces as ExceptionInInitializerError.
        initNumbers();
        initStrings();
    }

    /**
     * Returns this, so callers can chain of(main, config).register(). With Discord disabled it
     * returns at once and leaves bot, channels and embeds empty. Any create...Embed call after
     * that fails on embeds.get with IndexOutOfBoundsException.
     */
    public DiscordManagerVelocity register() {
        if (!configManager.isDiscordEnabled()) {
            return this;
        }

        final ConsoleCommandSource console = main.getProxy().getConsoleCommandSource();
        // Sent before any network work, so this first console line appears even when building the
        // client fails later.
        console.sendMessage(Component.text(STRINGS[NUMBERS[0]]));

        JDABuilder builder;

        // The settings value under STRINGS[1] is cast to String and handed to JDA as the bot
        // token. A non-String value throws ClassCastException here, outside the try block, so it
        // escapes register().
        builder = JDABuilder.createDefault((String) configManager.getDados().get(STRINGS[NUMBERS[1]]));
        // NUMBERS[0] is 0, so this passes false: a bulk deletion reaches the client as one event
        // instead of being split into one event per message.
        builder.setBulkDeleteSplittingEnabled(NUMBERS[0] != 0);
        // Turns off gateway payload compression for this client.
        builder.setCompression(Compression.NONE);

        final String activity = (String) configManager.getDados().get(STRINGS[NUMBERS[2]]);
        // The activity is set only when the text matches neither skip string. The first check is
        // case-sensitive and the second is not, so they catch different spellings. If the settings
        // lookup returns null, activity.equals throws NullPointerException outside the try block.
        if (!activity.equals(STRINGS[NUMBERS[3]]) && !activity.equalsIgnoreCase(STRINGS[NUMBERS[4]])) {
            builder.setActivity(Activity.playing(activity));
        }

        try {
            // build() starts the client and its login. The awaitReady() calls below block the
            // calling thread until the client reports ready, so register() can take as long as the
            // login does.
            bot = builder.build();
            // All three ids are read inside the try. A null id throws NullPointerException on
            // equalsIgnoreCase, and an interrupted or failed wait on awaitReady does the same
            // thing: both jump straight to the catch and leave the later channels unset.
            final String punishesId = (String) configManager.getDados().get(STRINGS[NUMBERS[5]]);
            final String warnsId = (String) configManager.getDados().get(STRINGS[NUMBERS[6]]);

            final String reportsId = (String) configManager.getDados().get(STRINGS[NUMBERS[7]]);

            // All three channels follow the same rule. A channel is skipped when its id matches a
            // skip string; otherwise it is resolved by id after awaitReady(). Once the client is
            // ready, awaitReady() returns without waiting, so the second and third calls do not
            // block again.
            if (!punishesId.equalsIgnoreCase(STRINGS[NUMBERS[8]]) && !punishesId.equals(STRINGS[NUMBERS[9]])) {
                punishesChannel = bot.awaitReady().getTextChannelById(punishesId);
            }
            if (!warnsId.equalsIgnoreCase(STRINGS[NUMBERS[10]]) && !warnsId.equals(STRINGS[NUMBERS[11]])) {
                warnsChannel = bot.awaitReady().getTextChannelById(warnsId);
            }
            if (!reportsId.equalsIgnoreCase(STRINGS[NUMBERS[12]]) && !reportsId.equals(STRINGS[NUMBERS[13]])) {
                reportsChannel = bot.awaitReady().getTextChannelById(reportsId);
            }

        } catch (final Exception e) {
            // Any exception from building, waiting or lookup ends here. The method writes one
            // console line and still goes on to load the templates, so the embeds list fills even
            // without a working bot.
            console.sendMessage(Component.text(STRINGS[NUMBERS[14]]));
        }

        // Reads two levels of nested maps: the top-level section under STRINGS[15], then its child
        // under STRINGS[16]. Each entry value in that child is itself a map describing one
        // template. A missing level yields null, which throws an uncaught NullPointerException
        // here or at entrySet below.
        final Map<String, Object> embedsSection = (Map<String, Object>) ((Map<String, Object>) main.getConfiguration().get(STRINGS[NUMBERS[15]])).get(STRINGS[NUMBERS[16]]);

        // Templates are appended in this map's iteration order, and that order fixes their
        // positions: the first four entries become the templates read by get(0), get(1), get(2)
        // and get(3).
        for (final Map.Entry<String, Object> entry : embedsSection.entrySet()) {
            final String title = (String) ((Map<String, Object>) entry.getValue()).get(STRINGS[NUMBERS[17]]);
            // The text is lower-cased before decoding; for example, "#FF0000" becomes "#ff0000"
            // and decodes to RGB 255, 0, 0. A template with no colour entry throws
            // NullPointerException on toLowerCase, outside the try below, and aborts the whole
            // loop.
            final String colorHex = ((String) ((Map<String, Object>) entry.getValue()).get(STRINGS[NUMBERS[18]])).toLowerCase();
            final String thumbnail = (String) ((Map<String, Object>) entry.getValue()).get(STRINGS[NUMBERS[19]]);
            final String footer = (String) ((Map<String, Object>) entry.getValue()).get(STRINGS[NUMBERS[20]]);
            final List<Field> fields = new LinkedList<>();
            Color color = null;
            // Color.decode throws NumberFormatException for text it cannot parse, such as "red" or
            // "#zz0000". The catch below then leaves color null.
            try {
                color = Color.decode(colorHex);
            } catch (final Exception e) {
                // The embed keeps its place, with the default colour, so the get(0..3) lookups still find their own
                console.sendMessage(Component.text(STRINGS[NUMBERS[21]] + entry + STRINGS[NUMBERS[22]]));
            }

            // Every template needs its own fields map. Without one, entrySet throws
            // NullPointerException and no later template is loaded.
            final Map<String, Object> fieldsSection = (Map<String, Object>) ((Map<String, Object>) entry.getValue()).get(STRINGS[NUMBERS[23]]);
            for (final Map.Entry<String, Object> fieldEntry : fieldsSection.entrySet()) {
                final String fieldName = (String) ((Map<String, Object>) fieldEntry.getValue()).get(STRINGS[NUMBERS[24]]);
                final String fieldValue = (String) ((Map<String, Object>) fieldEntry.getValue()).get(STRINGS[NUMBERS[25]]);
                // The value is cast to Boolean and then unboxed. A missing or null inline entry
                // therefore throws NullPointerException, and a non-boolean value such as the
                // string "true" throws ClassCastException.
                final boolean fieldInline = (Boolean) ((Map<String, Object>) fieldEntry.getValue()).get(STRINGS[NUMBERS[26]]);

                // A field is dropped from the template when its name or its value matches the skip
                // strings. Each is compared once ignoring case and once exactly. A null name or
                // value throws NullPointerException here.
                if (!fieldName.equalsIgnoreCase(STRINGS[NUMBERS[27]]) && !fieldName.equals(STRINGS[NUMBERS[28]]) && !fieldValue.equalsIgnoreCase(STRINGS[NUMBERS[29]]) && !fieldValue.equals(STRINGS[NUMBERS[30]])) {
                    fields.add(new Field(fieldName, fieldValue, fieldInline));
                }
            }

            // Title, thumbnail and footer may be null here. Each create method checks them for
            // null and leaves that part off the embed, while fields are always added.
            embeds.add(new Embed(title, thumbnail, footer, color, fields));
        }

        // Completion notice. It is sent even when building the client failed above, because the
        // catch does not return.
        console.sendMessage(Component.text(STRINGS[NUMBERS[31]]));
        return this;
    }

    /**
     * Builds the embed for a new punishment from template 0. Each text is filled by String.replace
     * calls applied left to right. A substituted value that contains a later placeholder is
     * therefore replaced again: a reason containing the STRINGS[43] text ends up showing the
     * player name. Every substituted value must be non-null, because String.replace throws
     * NullPointerException for a null replacement.
     */
    public MessageEmbed createPunishEmbed(final Punish punish) {
        final SimpleDateFormat dateFormat = Utils.getDateFormatter();
        final long expire = punish.getExpire();
        // Captured once, so the title, footer and every field compute the same remaining time.
        final long now = System.currentTimeMillis();
        final String server = punish.getServerName();
        final String id = punish.getId();
        final String playerName = punish.getName();
        final String author = punish.getAuthor();
        final String reason = punish.getReason();
        final String evidence = punish.getEvidence();
        // An expiry at or below 0 selects the fixed text STRINGS[32] instead of a date. Any
        // positive value is formatted as epoch milliseconds: for example, expire = 0 gives the
        // fixed text, while 86,400,000 formats as one day after the epoch.
        final String strExpire = expire <= NUMBERS[0] ? STRINGS[NUMBERS[32]] : dateFormat.format(expire);
        final String strDate = dateFormat.format(punish.getDate());
        final PunishType type = punish.getType();

        // Takes template position 0. This throws IndexOutOfBoundsException if register() loaded no
        // templates.
        final Embed embed = embeds.get(NUMBERS[0]);
        final EmbedBuilder builder = new EmbedBuilder();

        if (embed.getTitle() != null) {
            // Remaining time is computed only for a positive expiry. For example, with expire =
            // now + 3,600,000, Utils.getTime receives 3,600,000 ms; an expiry already in the past
            // passes a negative difference. For expire <= 0, STRINGS[41] is used instead. The ten
            // substitutions here use slots 33 to 43.
            builder.setTitle(embed.getTitle().replace(STRINGS[NUMBERS[33]], server).replace(STRINGS[NUMBERS[34]], reason).replace(STRINGS[NUMBERS[35]], author).replace(STRINGS[NUMBERS[36]], id).replace(STRINGS[NUMBERS[37]], evidence).replace(STRINGS[NUMBERS[38]], strDate).replace(STRINGS[NUMBERS[39]], strExpire).replace(STRINGS[NUMBERS[40]], expire > 0 ? Utils.getTime(expire - now) : STRINGS[NUMBERS[41]]).replace(STRINGS[NUMBERS[42]], type.getName()).replace(STRINGS[NUMBERS[43]], playerName));
        }
        if (embed.getThumbnail() != null) {
            // Only the thumbnail placeholder is filled here, with playerName; no other value is
            // substituted into the thumbnail text.
            builder.setThumbnail(embed.getThumbnail().replace(STRINGS[NUMBERS[44]], playerName));
        }
        // color may be null when the template's colour text failed to decode in register().
        builder.setColor(embed.getColor());

        if (embed.getFooter() != null) {
            // The footer gets the same ten substitutions as the title, taking its search strings
            // from slots 45 to 55 and its fixed remaining-time text from slot 53.
            builder.setFooter(embed.getFooter().replace(STRINGS[NUMBERS[45]], server).replace(STRINGS[NUMBERS[46]], reason).replace(STRINGS[NUMBERS[47]], author).replace(STRINGS[NUMBERS[48]], id).replace(STRINGS[NUMBERS[49]], evidence).replace(STRINGS[NUMBERS[50]], strDate).replace(STRINGS[NUMBERS[51]], strExpire).replace(STRINGS[NUMBERS[52]], expire > 0 ? Utils.getTime(expire - now) : STRINGS[NUMBERS[53]]).replace(STRINGS[NUMBERS[54]], type.getName()).replace(STRINGS[NUMBERS[55]], playerName));
        }

        // Fields are added in template order. Their names are filled from slots 56 to 66 and their
        // values from slots 67 to 77, with the same ten values as the title.
        for (final Field field : embed.getFields()) {
            final String fieldName = field.getName().replace(STRINGS[NUMBERS[56]], server).replace(STRINGS[NUMBERS[57]], reason).replace(STRINGS[NUMBERS[58]], author).replace(STRINGS[NUMBERS[59]], id).replace(STRINGS[NUMBERS[60]], evidence).replace(STRINGS[NUMBERS[61]], strDate).replace(STRINGS[NUMBERS[62]], strExpire).replace(STRINGS[NUMBERS[63]], expire > 0 ? Utils.getTime(expire - now) : STRINGS[NUMBERS[64]]).replace(STRINGS[NUMBERS[65]], type.getName()).replace(STRINGS[NUMBERS[66]], playerName);
            final String fieldValue = field.getValue().replace(STRINGS[NUMBERS[67]], server).replace(STRINGS[NUMBERS[68]], reason).replace(STRINGS[NUMBERS[69]], author).replace(STRINGS[NUMBERS[70]], id).replace(STRINGS[NUMBERS[71]], evidence).replace(STRINGS[NUMBERS[72]], strDate).replace(STRINGS[NUMBERS[73]], strExpire).replace(STRINGS[NUMBERS[74]], expire > 0 ? Utils.getTime(expire - now) : STRINGS[NUMBERS[75]]).replace(STRINGS[NUMBERS[76]], type.getName()).replace(STRINGS[NUMBERS[77]], playerName);

            // The inline flag is copied unchanged from the template field parsed in register().
            builder.addField(fieldName, fieldValue, field.isInline());
        }

        return builder.build();
    }

    /**
     * Builds the embed for lifting a punishment from template 1. It differs from createPunishEmbed
     * in three ways. The author placeholder gets the admin argument instead of punish.getAuthor(),
     * and the date placeholder gets the current time instead of the punishment date. There is also
     * no remaining-time substitution, leaving nine replacements per text.
     */
    public MessageEmbed createUnbanEmbed(final Punish punish, final String admin) {
        final SimpleDateFormat dateFormat = Utils.getDateFormatter();
        final long expire = punish.getExpire();
        final long now = System.currentTimeMillis();
        final String server = punish.getServerName();

        final String id = punish.getId();
        final String playerName = punish.getName();
        final String reason = punish.getReason();
        final String evidence = punish.getEvidence();
        // Same expiry rule as the punish embed: an expiry at or below 0 yields STRINGS[78], and
        // anything above is formatted as epoch milliseconds.
        final String strExpire = expire <= NUMBERS[0] ? STRINGS[NUMBERS[78]] : dateFormat.format(expire);
        // The current time, so the date shown is when this embed is built, not when the punishment
        // was made.
        final String strDate = dateFormat.format(now);
        final PunishType type = punish.getType();

        // NUMBERS[1] is 1, so this is the second template loaded by register().
        final Embed embed = embeds.get(NUMBERS[1]);
        final EmbedBuilder builder = new EmbedBuilder();

        if (embed.getTitle() != null) {
            // The nine substitutions take their search strings from slots 79 to 87. As in every
            // chain here, a value containing a later placeholder is replaced again.
            builder.setTitle(embed.getTitle().replace(STRINGS[NUMBERS[79]], server).replace(STRINGS[NUMBERS[80]], reason).replace(STRINGS[NUMBERS[81]], admin).replace(STRINGS[NUMBERS[82]], id).replace(STRINGS[NUMBERS[83]], evidence).replace(STRINGS[NUMBERS[84]], strDate).replace(STRINGS[NUMBERS[85]], strExpire).replace(STRINGS[NUMBERS[86]], type.getName()).replace(STRINGS[NUMBERS[87]], playerName));
        }

        if (embed.getThumbnail() != null) {
            builder.setThumbnail(embed.getThumbnail().replace(STRINGS[NUMBERS[88]], playerName));
        }

        builder.setColor(embed.getColor());

        if (embed.getFooter() != null) {
            // The footer repeats the title's substitutions using slots 89 to 97.
            builder.setFooter(embed.getFooter().replace(STRINGS[NUMBERS[89]], server).replace(STRINGS[NUMBERS[90]], reason).replace(STRINGS[NUMBERS[91]], admin).replace(STRINGS[NUMBERS[92]], id).replace(STRINGS[NUMBERS[93]], evidence).replace(STRINGS[NUMBERS[94]], strDate).replace(STRINGS[NUMBERS[95]], strExpire).replace(STRINGS[NUMBERS[96]], type.getName()).replace(STRINGS[NUMBERS[97]], playerName));
        }

        for (final Field field : embed.getFields()) {
            // Field names are filled from slots 98 to 106 and field values from slots 107 to 115,
            // in template order, each with the inline flag from the template.
            builder.addField(field.getName().replace(STRINGS[NUMBERS[98]], server).replace(STRINGS[NUMBERS[99]], reason).replace(STRINGS[NUMBERS[100]], admin).replace(STRINGS[NUMBERS[101]], id).replace(STRINGS[NUMBERS[102]], evidence).replace(STRINGS[NUMBERS[103]], strDate).replace(STRINGS[NUMBERS[104]], strExpire).replace(STRINGS[NUMBERS[105]], type.getName()).replace(STRINGS[NUMBERS[106]], playerName), field.getValue().replace(STRINGS[NUMBERS[107]], server).replace(STRINGS[NUMBERS[108]], reason).replace(STRINGS[NUMBERS[109]], admin).replace(STRINGS[NUMBERS[110]], id).replace(STRINGS[NUMBERS[111]], evidence).replace(STRINGS[NUMBERS[112]], strDate).replace(STRINGS[NUMBERS[113]], strExpire).replace(STRINGS[NUMBERS[114]], type.getName()).replace(STRINGS[NUMBERS[115]], playerName), field.isInline());
        }

        return builder.build();
    }

    /**
     * Builds the embed for a warning from template 2. It fills the first and last warning dates,
     * the warning count and the configured maximum. Both numbers are turned into text by
     * Formatter.format before substitution.
     */
    public MessageEmbed createWarnEmbed(final Warn warn) {
        final SimpleDateFormat sdf = Utils.getDateFormatter();
        final String server = warn.getServerName();
        final String id = warn.getId();
        final String name = warn.getName();
        final String author = warn.getAuthor();
        final String reason = warn.getReason();
        final String evidence = warn.getEvidence();
        final String firstDate = sdf.format(warn.getFirstWarn());
        final String lastDate = sdf.format(warn.getLastWarn());
        final String number = Formatter.format(warn.getNumber());
        // The maximum is read through configManager on every call, not stored on this object.
        final String max = Formatter.format(configManager.getMaxWarns());

        // NUMBERS[2] is 2, so this is the third template loaded by register().
        final Embed embed = embeds.get(NUMBERS[2]);
        final EmbedBuilder builder = new EmbedBuilder();

        if (embed.getTitle() != null) {
            // Ten substitutions using slots 116 to 125: server, reason, author, id, evidence,
            // first date, last date, count, maximum and name.
            builder.setTitle(embed.getTitle().replace(STRINGS[NUMBERS[116]], server).replace(STRINGS[NUMBERS[117]], reason).replace(STRINGS[NUMBERS[118]], author).replace(STRINGS[NUMBERS[119]], id).replace(STRINGS[NUMBERS[120]], evidence).replace(STRINGS[NUMBERS[121]], firstDate).replace(STRINGS[NUMBERS[122]], lastDate).replace(STRINGS[NUMBERS[123]], number).replace(STRINGS[NUMBERS[124]], max).replace(STRINGS[NUMBERS[125]], name));
        }

        if (embed.getThumbnail() != null) {
            builder.setThumbnail(embed.getThumbnail().replace(STRINGS[NUMBERS[126]], name));
        }

        builder.setColor(embed.getColor());

        if (embed.getFooter() != null) {
            // The footer has eleven replacements. Slots 133 and 134 both receive lastDate, and the
            // count and maximum follow at 135 and 136.
            builder.setFooter(embed.getFooter().replace(STRINGS[NUMBERS[127]], server).replace(STRINGS[NUMBERS[128]], reason).replace(STRINGS[NUMBERS[129]], author).replace(STRINGS[NUMBERS[130]], id).replace(STRINGS[NUMBERS[131]], evidence).replace(STRINGS[NUMBERS[132]], firstDate).replace(STRINGS[NUMBERS[133]], lastDate).replace(STRINGS[NUMBERS[134]], lastDate).replace(STRINGS[NUMBERS[135]], number).replace(STRINGS[NUMBERS[136]], max).replace(STRINGS[NUMBERS[137]], name));
        }

        for (final Field field : embed.getFields()) {
            // Field names are filled from slots 138 to 147 and values from slots 148 to 157, with
            // the same ten values as the title.
            builder.addField(field.getName().replace(STRINGS[NUMBERS[138]], server).replace(STRINGS[NUMBERS[139]], reason).replace(STRINGS[NUMBERS[140]], author).replace(STRINGS[NUMBERS[141]], id).replace(STRINGS[NUMBERS[142]], evidence).replace(STRINGS[NUMBERS[143]], firstDate).replace(STRINGS[NUMBERS[144]], lastDate).replace(STRINGS[NUMBERS[145]], number).replace(STRINGS[NUMBERS[146]], max).replace(STRINGS[NUMBERS[147]], name), field.getValue().replace(STRINGS[NUMBERS[148]], server).replace(STRINGS[NUMBERS[149]], reason).replace(STRINGS[NUMBERS[150]], author).replace(STRINGS[NUMBERS[151]], id).replace(STRINGS[NUMBERS[152]], evidence).replace(STRINGS[NUMBERS[153]], firstDate).replace(STRINGS[NUMBERS[154]], lastDate).replace(STRINGS[NUMBERS[155]], number).replace(STRINGS[NUMBERS[156]], max).replace(STRINGS[NUMBERS[157]], name), field.isInline());
        }

        return builder.build();
    }

    /**
     * Builds the embed for a player report from template 3. It fills the report date and its last
     * update along with server, reason, author, id and name. There are seven substitutions per
     * title and field text.
     */
    public MessageEmbed createReportEmbed(final Report report) {
        final SimpleDateFormat sdf = Utils.getDateFormatter();
        final String server = report.getServerName();
        final String id = report.getId();
        final String name = report.getName();
        final String author = report.getAuthor();
        final String reason = report.getReason();
        final String date = sdf.format(report.getDate());
        final String lastDate = sdf.format(report.getLastUpdate());

        // NUMBERS[3] is 3, so register() must have loaded at least four templates for this call to
        // succeed.
        final Embed embed = embeds.get(NUMBERS[3]);
        final EmbedBuilder builder = new EmbedBuilder();

        if (embed.getTitle() != null) {
            // Seven substitutions using slots 158 to 164. The name is substituted last, so it is
            // not scanned for other placeholders.
            builder.setTitle(embed.getTitle().replace(STRINGS[NUMBERS[158]], server).replace(STRINGS[NUMBERS[159]], reason).replace(STRINGS[NUMBERS[160]], author).replace(STRINGS[NUMBERS[161]], id).replace(STRINGS[NUMBERS[162]], date).replace(STRINGS[NUMBERS[163]], lastDate).replace(STRINGS[NUMBERS[164]], name));
        }
        if (embed.getThumbnail() != null) {
            builder.setThumbnail(embed.getThumbnail().replace(STRINGS[NUMBERS[165]], name));
        }

        builder.setColor(embed.getColor());

        if (embed.getFooter() != null) {
            // The footer has eight replacements. Slots 171 and 172 both take lastDate.
            builder.setFooter(embed.getFooter().replace(STRINGS[NUMBERS[166]], server).replace(STRINGS[NUMBERS[167]], reason).replace(STRINGS[NUMBERS[168]], author).replace(STRINGS[NUMBERS[169]], id).replace(STRINGS[NUMBERS[170]], date).replace(STRINGS[NUMBERS[171]], lastDate).replace(STRINGS[NUMBERS[172]], lastDate).replace(STRINGS[NUMBERS[173]], name));
        }

        for (final Field field : embed.getFields()) {
            // Field names are filled from slots 174 to 180 and values from slots 181 to 187.
            builder.addField(field.getName().replace(STRINGS[NUMBERS[174]], server).replace(STRINGS[NUMBERS[175]], reason).replace(STRINGS[NUMBERS[176]], author).replace(STRINGS[NUMBERS[177]], id).replace(STRINGS[NUMBERS[178]], date).replace(STRINGS[NUMBERS[179]], lastDate).replace(STRINGS[NUMBERS[180]], name), field.getValue().replace(STRINGS[NUMBERS[181]], server).replace(STRINGS[NUMBERS[182]], reason).replace(STRINGS[NUMBERS[183]], author).replace(STRINGS[NUMBERS[184]], id).replace(STRINGS[NUMBERS[185]], date).replace(STRINGS[NUMBERS[186]], lastDate).replace(STRINGS[NUMBERS[187]], name), field.isInline());
        }

        return builder.build();
    }

    private DiscordManagerVelocity(final MainVelocity main, final ConfigManagerVelocity configManager) {
        this.main = main;
        this.configManager = configManager;
    }

    /**
     * Only stores the two references. No client is built and no templates are loaded until
     * register() is called on the result.
     */
    public static DiscordManagerVelocity of(final MainVelocity main, final ConfigManagerVelocity configManager) {
        return new DiscordManagerVelocity(main, configManager);
    }

    public MainVelocity getMain() {
        return this.main;
    }

    public ConfigManagerVelocity getConfigManager() {
        return this.configManager;
    }

    /**
     * Replacing the client here does not re-resolve the three channels, which keep whatever
     * register() or the channel setters assigned.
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
     * Compares all seven instance fields in order: main, configManager, bot, the three channels
     * and embeds. Two nulls count as equal, and the method returns false at the first mismatch.
     * NUMBERS[1] != 0 yields true and NUMBERS[0] != 0 yields false. The static tables are not
     * compared.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return NUMBERS[1] != 0;
        }
        if (!(o instanceof DiscordManagerVelocity)) {
            return NUMBERS[0] != 0;
        }
        final DiscordManagerVelocity other = (DiscordManagerVelocity) o;
        // Asks the other object whether it accepts this one. A subclass that overrides canEqual
        // can then refuse equality with a plain instance, which keeps equals symmetric.
        if (!other.canEqual(this)) {
            return NUMBERS[0] != 0;
        }
        final Object this$main = this.getMain();
        final Object other$main = other.getMain();
        if (this$main == null) {
            if (other$main != null) {
                return NUMBERS[0] != 0;
            }
        } else if (!this$main.equals(other$main)) {
            return NUMBERS[0] != 0;
        }
        final Object this$configManager = this.getConfigManager();
        final Object other$configManager = other.getConfigManager();
        if (this$configManager == null) {
            if (other$configManager != null) {
                return NUMBERS[0] != 0;
            }
        } else if (!this$configManager.equals(other$configManager)) {
            return NUMBERS[0] != 0;
        }
        final Object this$bot = this.getBot();
        final Object other$bot = other.getBot();
        if (this$bot == null) {
            if (other$bot != null) {
                return NUMBERS[0] != 0;
            }
        } else if (!this$bot.equals(other$bot)) {
            return NUMBERS[0] != 0;
        }
        final Object this$punishesChannel = this.getPunishesChannel();
        final Object other$punishesChannel = other.getPunishesChannel();
        if (this$punishesChannel == null) {
            if (other$punishesChannel != null) {
                return NUMBERS[0] != 0;
            }
        } else if (!this$punishesChannel.equals(other$punishesChannel)) {
            return NUMBERS[0] != 0;
        }
        final Object this$warnsChannel = this.getWarnsChannel();
        final Object other$warnsChannel = other.getWarnsChannel();
        if (this$warnsChannel == null) {
            if (other$warnsChannel != null) {
                return NUMBERS[0] != 0;
            }
        } else if (!this$warnsChannel.equals(other$warnsChannel)) {
            return NUMBERS[0] != 0;
        }
        final Object this$reportsChannel = this.getReportsChannel();
        final Object other$reportsChannel = other.getReportsChannel();
        if (this$reportsChannel == null) {
            if (other$reportsChannel != null) {
                return NUMBERS[0] != 0;
            }
        } else if (!this$reportsChannel.equals(other$reportsChannel)) {
            return NUMBERS[0] != 0;
        }
        // List equality requires the same size and pairwise equal elements in the same order, so
        // this step depends on Embed.equals.
        final Object this$embeds = this.getEmbeds();
        final Object other$embeds = other.getEmbeds();
        if (this$embeds == null) {
            if (other$embeds != null) {
                return NUMBERS[0] != 0;
            }
        } else if (!this$embeds.equals(other$embeds)) {
            return NUMBERS[0] != 0;
        }
        return NUMBERS[1] != 0;
    }

    /**
     * A subclass that adds state to equals must override this as well, or the symmetry check in
     * equals no longer holds.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof DiscordManagerVelocity;
    }

    @Override
    public int hashCode() {
        int PRIME = NUMBERS[59];
        int result = NUMBERS[1];
        final Object $main = this.getMain();
        // The hash changes whenever register() or a setter changes a field. An instance put in a
        // hash-based collection before then will not be found after the change.
        result = result * NUMBERS[59] + ($main == null ? NUMBERS[43] : $main.hashCode());
        final Object $configManager = this.getConfigManager();
        result = result * NUMBERS[59] + ($configManager == null ? NUMBERS[43] : $configManager.hashCode());
        final Object $bot = this.getBot();
        result = result * NUMBERS[59] + ($bot == null ? NUMBERS[43] : $bot.hashCode());
        final Object $punishesChannel = this.getPunishesChannel();
        result = result * NUMBERS[59] + ($punishesChannel == null ? NUMBERS[43] : $punishesChannel.hashCode());
        final Object $warnsChannel = this.getWarnsChannel();
        result = result * NUMBERS[59] + ($warnsChannel == null ? NUMBERS[43] : $warnsChannel.hashCode());
        final Object $reportsChannel = this.getReportsChannel();
        result = result * NUMBERS[59] + ($reportsChannel == null ? NUMBERS[43] : $reportsChannel.hashCode());
        final Object $embeds = this.getEmbeds();
        result = result * NUMBERS[59] + ($embeds == null ? NUMBERS[43] : $embeds.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Interleaves the fixed labels in slots 188 to 195 with the seven field values. String
        // concatenation prints null fields as "null", and the embeds list prints through its own
        // toString.
        return STRINGS[NUMBERS[188]] + this.getMain() + STRINGS[NUMBERS[189]] + this.getConfigManager() + STRINGS[NUMBERS[190]] + this.getBot() + STRINGS[NUMBERS[191]] + this.getPunishesChannel() + STRINGS[NUMBERS[192]] + this.getWarnsChannel() + STRINGS[NUMBERS[193]] + this.getReportsChannel() + STRINGS[NUMBERS[194]] + this.getEmbeds() + STRINGS[NUMBERS[195]];
    }

    /**
     * Null when Discord is disabled, when building the client threw, or until setBot assigns a
     * value.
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
     * Returns the live list, not a copy. Adding, removing or reordering through it shifts the
     * positions 0 to 3 that the create methods read.
     */
    public List<Embed> getEmbeds() {
        return this.embeds;
    }

    /**
     * Fills each slot from 0 to 195 with the text from one of three decoders, chosen per slot.
     * Each decoder takes Base64 data plus a key. decryptDes and decryptCipher print the error and
     * return null when decoding fails, so such a slot is left null. decodeXor throws instead,
     * which stops the static initializer.
     */
    private static void initStrings() {
        // NUMBERS[196] is 196, giving slots 0 to 195: one fewer than NUMBERS, whose last slot
        // exists only to hold this size.
        STRINGS = new String[NUMBERS[196]];
        // Slot 0 is the startup console line. Slots 1, 2 and 5 to 7 are settings keys for the
        // token, activity and channel ids. Slots 3 and 4 are the activity skip strings, slots 8 to
        // 13 the channel-id skip strings, and slot 14 the failure line.
        DiscordManagerVelocity.STRINGS[NUMBERS[0]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[1]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[2]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[3]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[4]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[5]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[6]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[7]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[8]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[9]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[10]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[11]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[12]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[13]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[14]] = decryptCipher("", "");
        // Slots 15 and 16 name the two configuration levels above the templates. Slots 17 to 20
        // and 23 are the per-template keys, and 21 and 22 wrap the colour error text. Slots 24 to
        // 26 are the field keys, 27 to 30 the field skip strings, and 31 the completion line.
        DiscordManagerVelocity.STRINGS[NUMBERS[15]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[16]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[17]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[18]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[19]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[20]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[21]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[22]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[23]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[24]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[25]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[26]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[27]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[28]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[29]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[30]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[31]] = decryptCipher("", "");
        // Slots 32 to 77 belong to createPunishEmbed: the fixed expiry text at 32, then title,
        // thumbnail, footer and field placeholders. Slots 41, 53, 64 and 75 hold the fixed
        // remaining-time text.
        DiscordManagerVelocity.STRINGS[NUMBERS[32]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[33]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[34]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[35]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[36]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[37]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[38]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[39]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[40]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[41]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[42]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[43]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[44]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[45]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[46]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[47]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[48]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[49]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[50]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[51]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[52]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[53]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[54]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[55]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[56]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[57]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[58]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[59]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[60]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[61]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[62]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[63]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[64]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[65]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[66]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[67]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[68]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[69]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[70]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[71]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[72]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[73]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[74]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[75]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[76]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[77]] = decryptCipher("", "");
        // Slots 78 to 115 belong to createUnbanEmbed: the fixed expiry text at 78, followed by the
        // title, thumbnail, footer, field-name and field-value placeholders.
        DiscordManagerVelocity.STRINGS[NUMBERS[78]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[79]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[80]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[81]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[82]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[83]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[84]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[85]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[86]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[87]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[88]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[89]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[90]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[91]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[92]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[93]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[94]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[95]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[96]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[97]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[98]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[99]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[100]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[101]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[102]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[103]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[104]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[105]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[106]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[107]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[108]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[109]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[110]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[111]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[112]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[113]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[114]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[115]] = decryptDes("", "");
        // Slots 116 to 157 belong to createWarnEmbed, in the order title, thumbnail (126), footer
        // (127 to 137), field name and field value.
        DiscordManagerVelocity.STRINGS[NUMBERS[116]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[117]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[118]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[119]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[120]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[121]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[122]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[123]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[124]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[125]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[126]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[127]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[128]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[129]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[130]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[131]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[132]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[133]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[134]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[135]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[136]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[137]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[138]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[139]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[140]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[141]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[142]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[143]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[144]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[145]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[146]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[147]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[148]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[149]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[150]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[151]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[152]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[153]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[154]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[155]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[156]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[157]] = decodeXor("", "");
        // Slots 158 to 187 belong to createReportEmbed, in the order title, thumbnail (165),
        // footer (166 to 173), field name and field value.
        DiscordManagerVelocity.STRINGS[NUMBERS[158]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[159]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[160]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[161]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[162]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[163]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[164]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[165]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[166]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[167]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[168]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[169]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[170]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[171]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[172]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[173]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[174]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[175]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[176]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[177]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[178]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[179]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[180]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[181]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[182]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[183]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[184]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[185]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[186]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[187]] = decryptDes("", "");
        // Slots 188 to 195 are the labels that toString places before, between and after the seven
        // field values.
        DiscordManagerVelocity.STRINGS[NUMBERS[188]] = decryptCipher("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[189]] = decodeXor("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[190]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[191]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[192]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[193]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[194]] = decryptDes("", "");
        DiscordManagerVelocity.STRINGS[NUMBERS[195]] = decryptDes("", "");
    }

    private static void initNumbers() {
        // 197 entries, so the largest index used anywhere, 196, is in range.
        NUMBERS = new int[197];
        // Each entry is set to its own index. Callers rely only on this identity when they index
        // STRINGS or embeds through NUMBERS.
        DiscordManagerVelocity.NUMBERS[0] = 0;
        DiscordManagerVelocity.NUMBERS[1] = 1;
        DiscordManagerVelocity.NUMBERS[2] = 2;
        DiscordManagerVelocity.NUMBERS[3] = 3;
        DiscordManagerVelocity.NUMBERS[4] = 4;
        DiscordManagerVelocity.NUMBERS[5] = 5;
        DiscordManagerVelocity.NUMBERS[6] = 6;
        DiscordManagerVelocity.NUMBERS[7] = 7;
        DiscordManagerVelocity.NUMBERS[8] = 8;
        DiscordManagerVelocity.NUMBERS[9] = 9;
        DiscordManagerVelocity.NUMBERS[10] = 10;
        DiscordManagerVelocity.NUMBERS[11] = 11;
        DiscordManagerVelocity.NUMBERS[12] = 12;
        DiscordManagerVelocity.NUMBERS[13] = 13;
        DiscordManagerVelocity.NUMBERS[14] = 14;
        DiscordManagerVelocity.NUMBERS[15] = 15;
        DiscordManagerVelocity.NUMBERS[16] = 16;
        DiscordManagerVelocity.NUMBERS[17] = 17;
        DiscordManagerVelocity.NUMBERS[18] = 18;
        DiscordManagerVelocity.NUMBERS[19] = 19;
        DiscordManagerVelocity.NUMBERS[20] = 20;
        DiscordManagerVelocity.NUMBERS[21] = 21;
        DiscordManagerVelocity.NUMBERS[22] = 22;
        DiscordManagerVelocity.NUMBERS[23] = 23;
        DiscordManagerVelocity.NUMBERS[24] = 24;
        DiscordManagerVelocity.NUMBERS[25] = 25;
        DiscordManagerVelocity.NUMBERS[26] = 26;
        DiscordManagerVelocity.NUMBERS[27] = 27;
        DiscordManagerVelocity.NUMBERS[28] = 28;
        DiscordManagerVelocity.NUMBERS[29] = 29;
        DiscordManagerVelocity.NUMBERS[30] = 30;
        DiscordManagerVelocity.NUMBERS[31] = 31;
        DiscordManagerVelocity.NUMBERS[32] = 32;
        DiscordManagerVelocity.NUMBERS[33] = 33;
        DiscordManagerVelocity.NUMBERS[34] = 34;
        DiscordManagerVelocity.NUMBERS[35] = 35;
        DiscordManagerVelocity.NUMBERS[36] = 36;
        DiscordManagerVelocity.NUMBERS[37] = 37;
        DiscordManagerVelocity.NUMBERS[38] = 38;
        DiscordManagerVelocity.NUMBERS[39] = 39;
        DiscordManagerVelocity.NUMBERS[40] = 40;
        DiscordManagerVelocity.NUMBERS[41] = 41;
        DiscordManagerVelocity.NUMBERS[42] = 42;
        DiscordManagerVelocity.NUMBERS[43] = 43;
        DiscordManagerVelocity.NUMBERS[44] = 44;
        DiscordManagerVelocity.NUMBERS[45] = 45;
        DiscordManagerVelocity.NUMBERS[46] = 46;
        DiscordManagerVelocity.NUMBERS[47] = 47;
        DiscordManagerVelocity.NUMBERS[48] = 48;
        DiscordManagerVelocity.NUMBERS[49] = 49;
        DiscordManagerVelocity.NUMBERS[50] = 50;
        DiscordManagerVelocity.NUMBERS[51] = 51;
        DiscordManagerVelocity.NUMBERS[52] = 52;
        DiscordManagerVelocity.NUMBERS[53] = 53;
        DiscordManagerVelocity.NUMBERS[54] = 54;
        DiscordManagerVelocity.NUMBERS[55] = 55;
        DiscordManagerVelocity.NUMBERS[56] = 56;
        DiscordManagerVelocity.NUMBERS[57] = 57;
        DiscordManagerVelocity.NUMBERS[58] = 58;
        DiscordManagerVelocity.NUMBERS[59] = 59;
        DiscordManagerVelocity.NUMBERS[60] = 60;
        DiscordManagerVelocity.NUMBERS[61] = 61;
        DiscordManagerVelocity.NUMBERS[62] = 62;
        DiscordManagerVelocity.NUMBERS[63] = 63;
        DiscordManagerVelocity.NUMBERS[64] = 64;
        DiscordManagerVelocity.NUMBERS[65] = 65;
        DiscordManagerVelocity.NUMBERS[66] = 66;
        DiscordManagerVelocity.NUMBERS[67] = 67;
        DiscordManagerVelocity.NUMBERS[68] = 68;
        DiscordManagerVelocity.NUMBERS[69] = 69;
        DiscordManagerVelocity.NUMBERS[70] = 70;
        DiscordManagerVelocity.NUMBERS[71] = 71;
        DiscordManagerVelocity.NUMBERS[72] = 72;
        DiscordManagerVelocity.NUMBERS[73] = 73;
        DiscordManagerVelocity.NUMBERS[74] = 74;
        DiscordManagerVelocity.NUMBERS[75] = 75;
        DiscordManagerVelocity.NUMBERS[76] = 76;
        DiscordManagerVelocity.NUMBERS[77] = 77;
        DiscordManagerVelocity.NUMBERS[78] = 78;
        DiscordManagerVelocity.NUMBERS[79] = 79;
        DiscordManagerVelocity.NUMBERS[80] = 80;
        DiscordManagerVelocity.NUMBERS[81] = 81;
        DiscordManagerVelocity.NUMBERS[82] = 82;
        DiscordManagerVelocity.NUMBERS[83] = 83;
        DiscordManagerVelocity.NUMBERS[84] = 84;
        DiscordManagerVelocity.NUMBERS[85] = 85;
        DiscordManagerVelocity.NUMBERS[86] = 86;
        DiscordManagerVelocity.NUMBERS[87] = 87;
        DiscordManagerVelocity.NUMBERS[88] = 88;
        DiscordManagerVelocity.NUMBERS[89] = 89;
        DiscordManagerVelocity.NUMBERS[90] = 90;
        DiscordManagerVelocity.NUMBERS[91] = 91;
        DiscordManagerVelocity.NUMBERS[92] = 92;
        DiscordManagerVelocity.NUMBERS[93] = 93;
        DiscordManagerVelocity.NUMBERS[94] = 94;
        DiscordManagerVelocity.NUMBERS[95] = 95;
        DiscordManagerVelocity.NUMBERS[96] = 96;
        DiscordManagerVelocity.NUMBERS[97] = 97;
        DiscordManagerVelocity.NUMBERS[98] = 98;
        DiscordManagerVelocity.NUMBERS[99] = 99;
        DiscordManagerVelocity.NUMBERS[100] = 100;
        DiscordManagerVelocity.NUMBERS[101] = 101;
        DiscordManagerVelocity.NUMBERS[102] = 102;
        DiscordManagerVelocity.NUMBERS[103] = 103;
        DiscordManagerVelocity.NUMBERS[104] = 104;
        DiscordManagerVelocity.NUMBERS[105] = 105;
        DiscordManagerVelocity.NUMBERS[106] = 106;
        DiscordManagerVelocity.NUMBERS[107] = 107;
        DiscordManagerVelocity.NUMBERS[108] = 108;
        DiscordManagerVelocity.NUMBERS[109] = 109;
        DiscordManagerVelocity.NUMBERS[110] = 110;
        DiscordManagerVelocity.NUMBERS[111] = 111;
        DiscordManagerVelocity.NUMBERS[112] = 112;
        DiscordManagerVelocity.NUMBERS[113] = 113;
        DiscordManagerVelocity.NUMBERS[114] = 114;
        DiscordManagerVelocity.NUMBERS[115] = 115;
        DiscordManagerVelocity.NUMBERS[116] = 116;
        DiscordManagerVelocity.NUMBERS[117] = 117;
        DiscordManagerVelocity.NUMBERS[118] = 118;
        DiscordManagerVelocity.NUMBERS[119] = 119;
        DiscordManagerVelocity.NUMBERS[120] = 120;
        DiscordManagerVelocity.NUMBERS[121] = 121;
        DiscordManagerVelocity.NUMBERS[122] = 122;
        DiscordManagerVelocity.NUMBERS[123] = 123;
        DiscordManagerVelocity.NUMBERS[124] = 124;
        DiscordManagerVelocity.NUMBERS[125] = 125;
        DiscordManagerVelocity.NUMBERS[126] = 126;
        DiscordManagerVelocity.NUMBERS[127] = 127;
        DiscordManagerVelocity.NUMBERS[128] = 128;
        DiscordManagerVelocity.NUMBERS[129] = 129;
        DiscordManagerVelocity.NUMBERS[130] = 130;
        DiscordManagerVelocity.NUMBERS[131] = 131;
        DiscordManagerVelocity.NUMBERS[132] = 132;
        DiscordManagerVelocity.NUMBERS[133] = 133;
        DiscordManagerVelocity.NUMBERS[134] = 134;
        DiscordManagerVelocity.NUMBERS[135] = 135;
        DiscordManagerVelocity.NUMBERS[136] = 136;
        DiscordManagerVelocity.NUMBERS[137] = 137;
        DiscordManagerVelocity.NUMBERS[138] = 138;
        DiscordManagerVelocity.NUMBERS[139] = 139;
        DiscordManagerVelocity.NUMBERS[140] = 140;
        DiscordManagerVelocity.NUMBERS[141] = 141;
        DiscordManagerVelocity.NUMBERS[142] = 142;
        DiscordManagerVelocity.NUMBERS[143] = 143;
        DiscordManagerVelocity.NUMBERS[144] = 144;
        DiscordManagerVelocity.NUMBERS[145] = 145;
        DiscordManagerVelocity.NUMBERS[146] = 146;
        DiscordManagerVelocity.NUMBERS[147] = 147;
        DiscordManagerVelocity.NUMBERS[148] = 148;
        DiscordManagerVelocity.NUMBERS[149] = 149;
        DiscordManagerVelocity.NUMBERS[150] = 150;
        DiscordManagerVelocity.NUMBERS[151] = 151;
        DiscordManagerVelocity.NUMBERS[152] = 152;
        DiscordManagerVelocity.NUMBERS[153] = 153;
        DiscordManagerVelocity.NUMBERS[154] = 154;
        DiscordManagerVelocity.NUMBERS[155] = 155;
        DiscordManagerVelocity.NUMBERS[156] = 156;
        DiscordManagerVelocity.NUMBERS[157] = 157;
        DiscordManagerVelocity.NUMBERS[158] = 158;
        DiscordManagerVelocity.NUMBERS[159] = 159;
        DiscordManagerVelocity.NUMBERS[160] = 160;
        DiscordManagerVelocity.NUMBERS[161] = 161;
        DiscordManagerVelocity.NUMBERS[162] = 162;
        DiscordManagerVelocity.NUMBERS[163] = 163;
        DiscordManagerVelocity.NUMBERS[164] = 164;
        DiscordManagerVelocity.NUMBERS[165] = 165;
        DiscordManagerVelocity.NUMBERS[166] = 166;
        DiscordManagerVelocity.NUMBERS[167] = 167;
        DiscordManagerVelocity.NUMBERS[168] = 168;
        DiscordManagerVelocity.NUMBERS[169] = 169;
        DiscordManagerVelocity.NUMBERS[170] = 170;
        DiscordManagerVelocity.NUMBERS[171] = 171;
        DiscordManagerVelocity.NUMBERS[172] = 172;
        DiscordManagerVelocity.NUMBERS[173] = 173;
        DiscordManagerVelocity.NUMBERS[174] = 174;
        DiscordManagerVelocity.NUMBERS[175] = 175;
        DiscordManagerVelocity.NUMBERS[176] = 176;
        DiscordManagerVelocity.NUMBERS[177] = 177;
        DiscordManagerVelocity.NUMBERS[178] = 178;
        DiscordManagerVelocity.NUMBERS[179] = 179;
        DiscordManagerVelocity.NUMBERS[180] = 180;
        DiscordManagerVelocity.NUMBERS[181] = 181;
        DiscordManagerVelocity.NUMBERS[182] = 182;
        DiscordManagerVelocity.NUMBERS[183] = 183;
        DiscordManagerVelocity.NUMBERS[184] = 184;
        DiscordManagerVelocity.NUMBERS[185] = 185;
        DiscordManagerVelocity.NUMBERS[186] = 186;
        DiscordManagerVelocity.NUMBERS[187] = 187;
        DiscordManagerVelocity.NUMBERS[188] = 188;
        DiscordManagerVelocity.NUMBERS[189] = 189;
        DiscordManagerVelocity.NUMBERS[190] = 190;
        DiscordManagerVelocity.NUMBERS[191] = 191;
        DiscordManagerVelocity.NUMBERS[192] = 192;
        DiscordManagerVelocity.NUMBERS[193] = 193;
        DiscordManagerVelocity.NUMBERS[194] = 194;
        DiscordManagerVelocity.NUMBERS[195] = 195;
        DiscordManagerVelocity.NUMBERS[196] = 196;
    }

    /**
     * A plain less-than comparison, used as the loop test in decodeXor.
     */
    private static boolean isLess(final int first, final int second) {
        return first < second;
    }

    /**
     * Derives a DES key by hashing the UTF-8 key text with the digest named in the call. It keeps
     * the first NUMBERS[8] = 8 bytes, and Arrays.copyOf pads with zeros if the digest is shorter.
     * The cipher runs in mode NUMBERS[2] = 2, which is Cipher.DECRYPT_MODE. The data is decoded
     * from Base64, decrypted and read as UTF-8.
     */
    private static String decryptDes(final String data, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), DiscordManagerVelocity.NUMBERS[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(DiscordManagerVelocity.NUMBERS[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            // Any failure, such as an unknown algorithm, bad Base64 or a bad padding or key,
            // prints the stack trace and yields null instead of throwing. The static initializer
            // therefore keeps running.
            ex.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the text and XORs it with the repeating key
    private static String decodeXor(String data, final String key) {
        // The parameter is reused to hold the decoded text. Input that is not valid Base64 throws
        // IllegalArgumentException, which this method does not catch.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = DiscordManagerVelocity.NUMBERS[0];
        final char[] dataChars = data.toCharArray();
        final int length = dataChars.length;
        for (int i = DiscordManagerVelocity.NUMBERS[0]; isLess(i, length); ++i) {
            final char c = dataChars[i];
            // Each character is XORed with the key character at keyIndex modulo the key length.
            // With a 3-character key, data characters 0 to 4 use key characters 0, 1, 2, 0, 1. XOR
            // is its own inverse, so applying the same key twice restores the input.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(sb);
    }

    /**
     * Uses the whole digest of the UTF-8 key text as the key bytes, with no truncation. Both the
     * key algorithm and the cipher transformation are taken from the names in the call. Like
     * decryptDes, it decrypts in mode 2, reads the result as UTF-8, and returns null after
     * printing the stack trace on any failure.
     */
    private static String decryptCipher(final String data, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(DiscordManagerVelocity.NUMBERS[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
