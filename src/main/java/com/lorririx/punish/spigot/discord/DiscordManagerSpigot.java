/*
 * Connects a Discord bot, resolves the channels that punishment, warning and report notices go to,
 * and turns config-defined templates into JDA message embeds. register reads every template under
 * one config section into the embeds list, in the order the keys come back, and each create method
 * then fetches a fixed position: 0 for punishments, 1 for unbans, 2 for warnings, 3 for reports.
 * The create methods therefore need register to have run to the end with at least four templates
 * defined, or get throws IndexOutOfBoundsException. Each one builds its text by chaining literal
 * String.replace calls that swap placeholder tokens for values read from the model object. All
 * text constants, including config keys, tokens and console messages, come from the static strings
 * table.
 */
package com.lorririx.punish.spigot.discord;

import com.lorririx.punish.common.objects.Embed;
import com.lorririx.punish.common.objects.Field;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.utils.Formatter;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.val;

import org.bukkit.Bukkit;
import org.storm.punish.jda.api.EmbedBuilder;
import org.storm.punish.jda.api.JDA;
import org.storm.punish.jda.api.JDABuilder;
import org.storm.punish.jda.api.entities.Activity;
import org.storm.punish.jda.api.entities.MessageEmbed;
import org.storm.punish.jda.api.entities.TextChannel;
import org.storm.punish.jda.api.utils.Compression;

/**
 * Instances are made only through of, since the constructor is private.
 */
public class DiscordManagerSpigot {
	/**
	 * Supplies the main config that holds the embed templates.
	 */
	@Getter(AccessLevel.PUBLIC) private final MainSpigot main;
	/**
	 * Source of the bot token, channel ids, feature switches and the warning limit.
	 */
	@Getter(AccessLevel.PUBLIC) private final ConfigManagerSpigot configManager;
	/**
	 * Stays null when register returns early or when build throws; the public setter lets other
	 * code replace it.
	 */
	@Getter(AccessLevel.PUBLIC) @Setter(AccessLevel.PUBLIC) private JDA bot;
	/**
	 * Each channel stays null when its id matches one of the two skip values checked in register,
	 * when the lookup finds no such text channel, or when an earlier step in register throws.
	 */
	@Getter(AccessLevel.PUBLIC) @Setter(AccessLevel.PUBLIC) private TextChannel punishesChannel, warnsChannel, reportsChannel;
	/**
	 * Position in this list is what ties each template to its create method; register appends
	 * without clearing, so calling it twice leaves the first set at positions 0 to 3.
	 */
	@Getter(AccessLevel.PUBLIC) private final List<Embed> embeds = new LinkedList<>();
	
	/**
	 * Each return hands back this, so calls can be chained after of.
	 */
	public DiscordManagerSpigot register() {
		// In BungeeCord mode or with Discord disabled nothing is built or loaded, so bot and the
		// channels stay null and embeds stays empty.
		if (this.configManager.isBungeeCord()) return this;
		if(!configManager.isDiscordEnabled()) return this;
		val console = Bukkit.getConsoleSender();
		console.sendMessage(strings[0]);
		// The token is read by key and cast to String; a non-string value throws
		// ClassCastException here, outside the try, and aborts register.
		val builder = JDABuilder.createDefault((String) configManager.getDados().get(strings[1])).setBulkDeleteSplittingEnabled(false).setCompression(Compression.NONE);
		val activity = (String) configManager.getDados().get(strings[2]);
		// A missing activity value gives null and throws on equals; the activity is set only when
		// the value matches neither skip value, the second compared without case.
		if(!activity.equals(strings[3]) && !activity.equalsIgnoreCase(strings[4])) builder.setActivity(Activity.playing(activity));
		try {
			// build only starts the login; awaitReady blocks the calling thread until the
			// connection is ready, and once it is, the later awaitReady calls return at once.
			this.bot = builder.build();
			val punishesChannelId = (String) configManager.getDados().get(strings[5]);
			val warnsChannelId = (String) configManager.getDados().get(strings[6]);
			val reportsChannelId = (String) configManager.getDados().get(strings[7]);
			// The first skip value is compared exactly and the second ignoring case; only when
			// neither matches is the channel looked up, and an id naming no visible text channel
			// leaves the field null.
			if(!punishesChannelId.equalsIgnoreCase(strings[8]) && !punishesChannelId.equals(strings[9])) this.punishesChannel = this.bot.awaitReady().getTextChannelById(punishesChannelId);
			if(!warnsChannelId.equalsIgnoreCase(strings[10]) && !warnsChannelId.equals(strings[11])) this.warnsChannel = this.bot.awaitReady().getTextChannelById(warnsChannelId);
			// The reports channel also needs the reports switch on; the BungeeCord check is always
			// true here because BungeeCord mode already returned above.
			if(configManager.isReportsEnabled() && !configManager.isBungeeCord() && !reportsChannelId.equalsIgnoreCase(strings[12]) && !reportsChannelId.equals(strings[13])) this.reportsChannel = this.bot.awaitReady().getTextChannelById(reportsChannelId);
		} catch (final Exception ex) {
			// Any failure, such as a rejected token or an interrupted wait, is logged in one
			// message and register goes on to load the templates, keeping whichever channels were
			// set before the failure.
			console.sendMessage(strings[14]);
		}
		// A missing section yields null and the loop below throws NullPointerException, outside
		// any try.
		val section = this.main.getConfigMain().getConfig().getConfigurationSection(strings[15]);
		// Only direct children are read; each child key becomes one embed, and its place in the
		// iteration decides which create method uses it.
		for (val key : section.getKeys(false)) {
			// Every template value is looked up at the child key followed by a fixed suffix path;
			// title, thumbnail and footer may come back null and are then skipped when building.
			val title = section.getString(String.valueOf(new StringBuilder().append(key).append(strings[16])));
			val colorString = section.getString(String.valueOf(new StringBuilder().append(key).append(strings[17])));
			val thumbnail = section.getString(String.valueOf(new StringBuilder().append(key).append(strings[18])));
			val footer = section.getString(String.valueOf(new StringBuilder().append(key).append(strings[19])));
			// A missing colour value throws NullPointerException here, before the try.
			// Color.decode reads the value as an integer with an optional # or 0x prefix, so
			// #1ABC9C becomes red 26, green 188, blue 156.
			val color = colorString.toLowerCase();
			val fields = new LinkedList < Field > ();
			// Null marks a colour that failed to decode.
			Color decodedColor = null;
			try {
				decodedColor = Color.decode(color);
			} catch (Exception e) {
				// The embed keeps its place, with the default colour, so the get(0..3) lookups still find their own
				Bukkit.getConsoleSender().sendMessage(String.valueOf(new StringBuilder().append(strings[20]).append(key).append(strings[21])));
			}
			// A template with no fields subsection throws NullPointerException in the loop.
			val fieldsSection = section.getConfigurationSection(String.valueOf(new StringBuilder().append(key).append(strings[22])));
			for (val fieldKey : fieldsSection.getKeys(false)) {
				val fieldTitle = fieldsSection.getString(String.valueOf(new StringBuilder().append(fieldKey).append(strings[23])));
				val fieldDescription = fieldsSection.getString(String.valueOf(new StringBuilder().append(fieldKey).append(strings[24])));
				// A missing inline flag reads as false.
				val inline = fieldsSection.getBoolean(String.valueOf(new StringBuilder().append(fieldKey).append(strings[25]))); 
				// A field is kept only when neither its title nor its description matches the two
				// skip values; a missing title or description throws NullPointerException on the
				// comparison.
				if (!fieldTitle.equalsIgnoreCase(strings[26]) && !fieldTitle.equals(strings[27]) && !fieldDescription.equalsIgnoreCase(strings[28]) && !fieldDescription.equals(strings[29])) fields.add(new Field(fieldTitle, fieldDescription, inline));
			}
			// The template is stored even when every one of its fields was skipped.
			this.embeds.add(new Embed(title, thumbnail, footer, decodedColor, fields));
		}
		// Sent even when the bot failed to connect, since the catch above does not return.
		console.sendMessage(strings[30]);
		return this;
	}
	
	/**
	 * Fills template 0 from a punishment: server, reason, author, id, evidence, punish date,
	 * expiry date, remaining time, type name and player name. Every replacement value must be
	 * non-null, because String.replace throws NullPointerException on a null replacement.
	 * Replacements run in order and are literal, so a value that itself contains a later token is
	 * replaced again; a reason containing the player-name token ends up showing the name.
	 */
	public MessageEmbed createPunishEmbed(final Punish punish) {
		val dateFormatter = Utils.getDateFormatter();
		val expire = punish.getExpire();
		// Read once so every remaining-time token in the embed uses the same instant.
		val currentTimeMillis = System.currentTimeMillis();
		val server = punish.getServerName();
		val id = punish.getId();
		val name = punish.getName();
		val author = punish.getAuthor();
		val reason = punish.getReason();
		val evidence = punish.getEvidence();
		// An expire of zero or less marks a punishment without end and gets fixed text instead of
		// a date.
		val expireAtFormatted = expire <= 0 ? strings[31] : dateFormatter.format(Long.valueOf(expire));
		val dateOfPunish = dateFormatter.format(Long.valueOf(punish.getDate()));
		val punishType = punish.getType();
		val embed = this.embeds.get(0);
		val builder = new EmbedBuilder();
		// The remaining time is expire minus now: a ban expiring 600000 ms from now passes 600000
		// to Utils.getTime, and one already past passes a negative number.
		if (embed.getTitle() != null) builder.setTitle(embed.getTitle()
				.replace(strings[32], server)
				.replace(strings[33], reason)
				.replace(strings[34], author)
				.replace(strings[35], id)
				.replace(strings[36], evidence)
				.replace(strings[37], dateOfPunish)
				.replace(strings[38], expireAtFormatted)
				.replace(strings[39], expire > 0 ? Utils.getTime(expire - currentTimeMillis) : strings[40])
				.replace(strings[41], punishType.getName())
				.replace(strings[42], name));
		// Thumbnail text gets only the player-name token.
		if (embed.getThumbnail() != null) builder.setThumbnail(embed.getThumbnail()
				.replace(strings[43], name));
		// A null colour from a failed decode is passed through unchanged.
		builder.setColor(embed.getColor());
		// The footer uses the same tokens and values as the title, in the same order.
		if (embed.getFooter() != null) builder.setFooter(embed.getFooter()
				.replace(strings[44], server)
				.replace(strings[45], reason)
				.replace(strings[46], author)
				.replace(strings[47], id)
				.replace(strings[48], evidence)
				.replace(strings[49], dateOfPunish)
				.replace(strings[50], expireAtFormatted)
				.replace(strings[51], expire > 0 ? Utils.getTime(expire - currentTimeMillis) : strings[52])
				.replace(strings[53], punishType.getName())
				.replace(strings[54], name));
		// Fields are added in template order, each with its own inline flag.
		for (val field : embed.getFields()) {
			val fieldName = field.getName()
					.replace(strings[55], server)
					.replace(strings[56], reason)
					.replace(strings[57], author)
					.replace(strings[58], id)
					.replace(strings[59], evidence)
					.replace(strings[60], dateOfPunish)
					.replace(strings[61], expireAtFormatted)
					.replace(strings[62], expire > 0 ? Utils.getTime(expire - currentTimeMillis) : strings[63])
					.replace(strings[64], punishType.getName())
					.replace(strings[65], name);
			val fieldValue = field.getValue()
					.replace(strings[66], server)
					.replace(strings[67], reason)
					.replace(strings[68], author)
					.replace(strings[69], id)
					.replace(strings[70], evidence)
					.replace(strings[71], dateOfPunish)
					.replace(strings[72], expireAtFormatted)
					.replace(strings[73], expire > 0 ? Utils.getTime(expire - currentTimeMillis) : strings[74])
					.replace(strings[75], punishType.getName())
					.replace(strings[76], name);
			builder.addField(fieldName, fieldValue, field.isInline());
		}
		return builder.build();
	}
	
	/**
	 * Fills template 1 for a lifted punishment. The unbanner fills the author slot, the date slot
	 * shows the current time rather than the punish date, and there is no remaining-time token;
	 * the other values come from the punishment as in createPunishEmbed, under the same non-null
	 * rule.
	 */
	public MessageEmbed createUnbanEmbed(final Punish punish, final String unbanner) {
		val dateFormatter = Utils.getDateFormatter();
		val expire = punish.getExpire();
		val currentTimeMillis = System.currentTimeMillis();
		val server = punish.getServerName();
		val id = punish.getId();
		val name = punish.getName();
		val reason = punish.getReason();
		val evidence = punish.getEvidence();
		val expireAtFormatted = expire <= 0 ? strings[77] : dateFormatter.format(Long.valueOf(expire));
		// Holds the moment of the unban despite its name.
		val dateOfPunish = dateFormatter.format(Long.valueOf(currentTimeMillis));
		val punishType = punish.getType();
		val embed = this.embeds.get(1);
		val builder = new EmbedBuilder();
		if (embed.getTitle() != null) builder.setTitle(embed.getTitle()
				.replace(strings[78], server)
				.replace(strings[79], reason)
				.replace(strings[80], unbanner)
				.replace(strings[81], id)
				.replace(strings[82], evidence)
				.replace(strings[83], dateOfPunish)
				.replace(strings[84], expireAtFormatted)
				.replace(strings[85], punishType.getName())
				.replace(strings[86], name));
		if (embed.getThumbnail() != null) builder.setThumbnail(embed.getThumbnail()
				.replace(strings[87], name));
		builder.setColor(embed.getColor());
		if (embed.getFooter() != null) builder.setFooter(embed.getFooter()
				.replace(strings[88], server)
				.replace(strings[89], reason)
				.replace(strings[90], unbanner)
				.replace(strings[91], id)
				.replace(strings[92], evidence)
				.replace(strings[93], dateOfPunish)
				.replace(strings[94], expireAtFormatted)
				.replace(strings[95], punishType.getName())
				.replace(strings[96], name));
		for (val field : embed.getFields()) {
			val fieldName = field.getName()
					.replace(strings[97], server)
					.replace(strings[98], reason)
					.replace(strings[99], unbanner)
					.replace(strings[100], id)
					.replace(strings[101], evidence)
					.replace(strings[102], dateOfPunish)
					.replace(strings[103], expireAtFormatted)
					.replace(strings[104], punishType.getName())
					.replace(strings[105], name);
			val fieldValue = field.getValue()
					.replace(strings[106], server)
					.replace(strings[107], reason)
					.replace(strings[108], unbanner)
					.replace(strings[109], id)
					.replace(strings[110], evidence)
					.replace(strings[111], dateOfPunish)
					.replace(strings[112], expireAtFormatted)
					.replace(strings[113], punishType.getName())
					.replace(strings[114], name);
			builder.addField(fieldName, fieldValue, field.isInline());
		}
		return builder.build();
	}
	
	/**
	 * Fills template 2 from a warning, adding first and last warning dates, the warning count and
	 * the configured maximum, both numbers passed through Formatter.format. There is no expiry or
	 * type token, and as in the other create methods a null value in the warning throws during
	 * replacement.
	 */
	public MessageEmbed createWarnEmbed(final Warn warn) {
		val dateFormatter = Utils.getDateFormatter();
		val server = warn.getServerName();
		val id = warn.getId();
		val name = warn.getName();
		val author = warn.getAuthor();
		val reason = warn.getReason();
		val evidence = warn.getEvidence();
		val dateOfFirstWarn = dateFormatter.format(Long.valueOf(warn.getFirstWarn()));
		val dateOfLastWarn = dateFormatter.format(Long.valueOf(warn.getLastWarn()));
		val warnAmount = Formatter.format(warn.getNumber());
		// The same maximum is shown on every warning, whatever its count.
		val maxAmount = Formatter.format(this.configManager.getMaxWarns());
		val embed = this.embeds.get(2);
		val builder = new EmbedBuilder();
		if (embed.getTitle() != null) builder.setTitle(embed.getTitle()
				.replace(strings[115], server)
				.replace(strings[116], reason)
				.replace(strings[117], author)
				.replace(strings[118], id)
				.replace(strings[119], evidence)
				.replace(strings[120], dateOfFirstWarn)
				.replace(strings[121], dateOfLastWarn)
				.replace(strings[122], warnAmount)
				.replace(strings[123], maxAmount)
				.replace(strings[124], name));
		if (embed.getThumbnail() != null) builder.setThumbnail(embed.getThumbnail()
				.replace(strings[125], name));
		builder.setColor(embed.getColor());
		// The footer chain has one token more than the title and fields, also filled with the last
		// warning date.
		if (embed.getFooter() != null) builder.setFooter(embed.getFooter()
				.replace(strings[126], server)
				.replace(strings[127], reason)
				.replace(strings[128], author)
				.replace(strings[129], id)
				.replace(strings[130], evidence)
				.replace(strings[131], dateOfFirstWarn)
				.replace(strings[132], dateOfLastWarn)
				.replace(strings[133], dateOfLastWarn)
				.replace(strings[134], warnAmount)
				.replace(strings[135], maxAmount)
				.replace(strings[136], name));
		for (val field : embed.getFields()) {
			val fieldName = field.getName()
					.replace(strings[137], server)
					.replace(strings[138], reason)
					.replace(strings[139], author)
					.replace(strings[140], id)
					.replace(strings[141], evidence)
					.replace(strings[142], dateOfFirstWarn)
					.replace(strings[143], dateOfLastWarn)
					.replace(strings[144], warnAmount)
					.replace(strings[145], maxAmount)
					.replace(strings[146], name);
			val fieldValue = field.getValue()
					.replace(strings[147], server)
					.replace(strings[148], reason)
					.replace(strings[149], author)
					.replace(strings[150], id)
					.replace(strings[151], evidence)
					.replace(strings[152], dateOfFirstWarn)
					.replace(strings[153], dateOfLastWarn)
					.replace(strings[154], warnAmount)
					.replace(strings[155], maxAmount)
					.replace(strings[156], name);
			builder.addField(fieldName, fieldValue, field.isInline());
		}
		return builder.build();
	}
	
	/**
	 * Fills template 3 from a report: server, reason, author, id, report date, last update and
	 * player name; there is no evidence token, and null values throw during replacement as
	 * elsewhere.
	 */
	public MessageEmbed createReportEmbed(final Report report) {
		val dateFormatter = Utils.getDateFormatter();
		val server = report.getServerName();
		val id = report.getId();
		val name = report.getName();
		val author = report.getAuthor();
		val reason = report.getReason();
		val dateOfReport = dateFormatter.format(Long.valueOf(report.getDate()));
		val lastUpdate = dateFormatter.format(Long.valueOf(report.getLastUpdate()));
		val embed = this.embeds.get(3);
		val builder = new EmbedBuilder();
		if (embed.getTitle() != null) builder.setTitle(embed.getTitle()
				.replace(strings[157], server)
				.replace(strings[158], reason)
				.replace(strings[159], author)
				.replace(strings[160], id)
				.replace(strings[161], dateOfReport)
				.replace(strings[162], lastUpdate)
				.replace(strings[163], name));
		if (embed.getThumbnail() != null) builder.setThumbnail(embed.getThumbnail()
				.replace(strings[164], name));
		builder.setColor(embed.getColor());
		// As with warnings, the footer takes one extra token, also filled with the last-update
		// date.
		if (embed.getFooter() != null) builder.setFooter(embed.getFooter()
				.replace(strings[165], server)
				.replace(strings[166], reason)
				.replace(strings[167], author)
				.replace(strings[168], id)
				.replace(strings[169], dateOfReport)
				.replace(strings[170], lastUpdate)
				.replace(strings[171], lastUpdate)
				.replace(strings[172], name));
		for (val field : embed.getFields()) {
			val fieldName = field.getName()
					.replace(strings[173], server)
					.replace(strings[174], reason)
					.replace(strings[175], author)
					.replace(strings[176], id)
					.replace(strings[177], dateOfReport)
					.replace(strings[178], lastUpdate)
					.replace(strings[179], name);
			val fieldValue = field.getValue()
					.replace(strings[180], server)
					.replace(strings[181], reason)
					.replace(strings[182], author)
					.replace(strings[183], id)
					.replace(strings[184], dateOfReport)
					.replace(strings[185], lastUpdate)
					.replace(strings[186], name);
			builder.addField(fieldName, fieldValue, field.isInline());
		}
		return builder.build();
	}
	
	/**
	 * Only stores the two collaborators; nothing connects until register runs.
	 */
	private DiscordManagerSpigot(MainSpigot main, ConfigManagerSpigot configManager) {
		this.main = main;
		this.configManager = configManager;
	}
	/**
	 * Static factory and the only way to create an instance.
	 */
	public static DiscordManagerSpigot of(MainSpigot main, ConfigManagerSpigot configManager) {
		return new DiscordManagerSpigot(main, configManager);
	}
	
	/**
	 * Compares all seven fields, including the bot, channels and embeds that register fills in, so
	 * two managers built with the same collaborators stop being equal once only one of them has
	 * registered.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof DiscordManagerSpigot)) return false;
		final DiscordManagerSpigot other = (DiscordManagerSpigot)o;
		// canEqual lets a subclass that overrides it refuse equality with this class, keeping the
		// relation symmetric.
		if (!other.canEqual(this)) return false;
		final Object this$main = this.getMain();
		final Object other$main = other.getMain();
		if (this$main == null ? other$main != null : !this$main.equals(other$main)) return false;
		final Object this$configManager = this.getConfigManager();
		final Object other$configManager = other.getConfigManager();
		if (this$configManager == null ? other$configManager != null : !this$configManager.equals(other$configManager)) return false;
		final Object this$bot = this.getBot();
		final Object other$bot = other.getBot();
		if (this$bot == null ? other$bot != null : !this$bot.equals(other$bot)) return false;
		final Object this$punishesChannel = this.getPunishesChannel();
		final Object other$punishesChannel = other.getPunishesChannel();
		if (this$punishesChannel == null ? other$punishesChannel != null : !this$punishesChannel.equals(other$punishesChannel)) return false;
		final Object this$warnsChannel = this.getWarnsChannel();
		final Object other$warnsChannel = other.getWarnsChannel();
		if (this$warnsChannel == null ? other$warnsChannel != null : !this$warnsChannel.equals(other$warnsChannel)) return false;
		final Object this$reportsChannel = this.getReportsChannel();
		final Object other$reportsChannel = other.getReportsChannel();
		if (this$reportsChannel == null ? other$reportsChannel != null : !this$reportsChannel.equals(other$reportsChannel)) return false;
		final Object this$embeds = this.getEmbeds();
		final Object other$embeds = other.getEmbeds();
		if (this$embeds == null ? other$embeds != null : !this$embeds.equals(other$embeds)) return false;
		return true;
	}
	protected boolean canEqual(final Object other) {
		return other instanceof DiscordManagerSpigot;
	}
	/**
	 * Mixes the same seven fields with multiplier 59 and 43 for null; starting from 1, a null
	 * first field gives 1 * 59 + 43 = 102. The value changes when register sets the bot, channels
	 * or embeds, so an instance used as a hash key before register can no longer be found after
	 * it.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $main = this.getMain();
		result = result * PRIME + ($main == null ? 43 : $main.hashCode());
		final Object $configManager = this.getConfigManager();
		result = result * PRIME + ($configManager == null ? 43 : $configManager.hashCode());
		final Object $bot = this.getBot();
		result = result * PRIME + ($bot == null ? 43 : $bot.hashCode());
		final Object $punishesChannel = this.getPunishesChannel();
		result = result * PRIME + ($punishesChannel == null ? 43 : $punishesChannel.hashCode());
		final Object $warnsChannel = this.getWarnsChannel();
		result = result * PRIME + ($warnsChannel == null ? 43 : $warnsChannel.hashCode());
		final Object $reportsChannel = this.getReportsChannel();
		result = result * PRIME + ($reportsChannel == null ? 43 : $reportsChannel.hashCode());
		final Object $embeds = this.getEmbeds();
		result = result * PRIME + ($embeds == null ? 43 : $embeds.hashCode());
		return result;
	}
	/**
	 * Joins the seven field values with fixed labels from the strings table; the embeds list
	 * prints through its own toString.
	 */
	@Override
	public String toString() {
		return String.valueOf(new StringBuilder().append(strings[187]).append(this.getMain()).append(strings[188]).append(this.getConfigManager()).append(strings[189]).append(this.getBot()).append(strings[190]).append(this.getPunishesChannel()).append(strings[191]).append(this.getWarnsChannel()).append(strings[192]).append(this.getReportsChannel()).append(strings[193]).append(this.getEmbeds()).append(strings[194]));
	}
	// Encrypted text constants, decrypted once when the class is loaded.
	private static String[] strings;
	static {
		// Sized to 195; indexes 0 to 194 are each assigned exactly once, and every index used in
		// this class falls in that range.
		strings = new String[195];
		// A decryptDes or decryptWithDigestKey failure prints a stack trace and stores null, which
		// surfaces later as a NullPointerException where that entry is used; decryptXor has no
		// catch, so an exception there stops the class from initializing.
		strings[0] = decryptWithDigestKey("", "");
		strings[1] = decryptWithDigestKey("", "");
		strings[2] = decryptXor("", "");
		strings[3] = decryptDes("", "");
		strings[4] = decryptWithDigestKey("", "");
		strings[5] = decryptXor("", "");
		strings[6] = decryptDes("", "");
		strings[7] = decryptXor("", "");
		strings[8] = decryptDes("", "");
		strings[9] = decryptXor("", "");
		strings[10] = decryptWithDigestKey("", "");
		strings[11] = decryptWithDigestKey("", "");
		strings[12] = decryptXor("", "");
		strings[13] = decryptXor("", "");
		strings[14] = decryptXor("", "");
		strings[15] = decryptWithDigestKey("", "");
		strings[16] = decryptWithDigestKey("", "");
		strings[17] = decryptXor("", "");
		strings[18] = decryptDes("", "");
		strings[19] = decryptDes("", "");
		strings[20] = decryptDes("", "");
		strings[21] = decryptXor("", "");
		strings[22] = decryptWithDigestKey("", "");
		strings[23] = decryptDes("", "");
		strings[24] = decryptDes("", "");
		strings[25] = decryptXor("", "");
		strings[26] = decryptDes("", "");
		strings[27] = decryptDes("", "");
		strings[28] = decryptXor("", "");
		strings[29] = decryptWithDigestKey("", "");
		strings[30] = decryptWithDigestKey("", "");
		strings[31] = decryptWithDigestKey("", "");
		strings[32] = decryptDes("", "");
		strings[33] = decryptXor("", "");
		strings[34] = decryptDes("", "");
		strings[35] = decryptXor("", "");
		strings[36] = decryptXor("", "");
		strings[37] = decryptXor("", "");
		strings[38] = decryptDes("", "");
		strings[39] = decryptWithDigestKey("", "");
		strings[40] = decryptDes("", "");
		strings[41] = decryptDes("", "");
		strings[42] = decryptDes("", "");
		strings[43] = decryptDes("", "");
		strings[44] = decryptWithDigestKey("", "");
		strings[45] = decryptWithDigestKey("", "");
		strings[46] = decryptXor("", "");
		strings[47] = decryptDes("", "");
		strings[48] = decryptDes("", "");
		strings[49] = decryptXor("", "");
		strings[50] = decryptDes("", "");
		strings[51] = decryptXor("", "");
		strings[52] = decryptDes("", "");
		strings[53] = decryptWithDigestKey("", "");
		strings[54] = decryptDes("", "");
		strings[55] = decryptDes("", "");
		strings[56] = decryptXor("", "");
		strings[57] = decryptDes("", "");
		strings[58] = decryptXor("", "");
		strings[59] = decryptDes("", "");
		strings[60] = decryptXor("", "");
		strings[61] = decryptXor("", "");
		strings[62] = decryptDes("", "");
		strings[63] = decryptDes("", "");
		strings[64] = decryptXor("", "");
		strings[65] = decryptXor("", "");
		strings[66] = decryptDes("", "");
		strings[67] = decryptXor("", "");
		strings[68] = decryptDes("", "");
		strings[69] = decryptDes("", "");
		strings[70] = decryptDes("", "");
		strings[71] = decryptWithDigestKey("", "");
		strings[72] = decryptWithDigestKey("", "");
		strings[73] = decryptWithDigestKey("", "");
		strings[74] = decryptXor("", "");
		strings[75] = decryptXor("", "");
		strings[76] = decryptWithDigestKey("", "");
		strings[77] = decryptXor("", "");
		strings[78] = decryptXor("", "");
		strings[79] = decryptDes("", "");
		strings[80] = decryptWithDigestKey("", "");
		strings[81] = decryptXor("", "");
		strings[82] = decryptWithDigestKey("", "");
		strings[83] = decryptDes("", "");
		strings[84] = decryptWithDigestKey("", "");
		strings[85] = decryptDes("", "");
		strings[86] = decryptDes("", "");
		strings[87] = decryptWithDigestKey("", "");
		strings[88] = decryptWithDigestKey("", "");
		strings[89] = decryptDes("", "");
		strings[90] = decryptXor("", "");
		strings[91] = decryptDes("", "");
		strings[92] = decryptXor("", "");
		strings[93] = decryptXor("", "");
		strings[94] = decryptDes("", "");
		strings[95] = decryptWithDigestKey("", "");
		strings[96] = decryptWithDigestKey("", "");
		strings[97] = decryptDes("", "");
		strings[98] = decryptWithDigestKey("", "");
		strings[99] = decryptXor("", "");
		strings[100] = decryptWithDigestKey("", "");
		strings[101] = decryptDes("", "");
		strings[102] = decryptDes("", "");
		strings[103] = decryptWithDigestKey("", "");
		strings[104] = decryptWithDigestKey("", "");
		strings[105] = decryptDes("", "");
		strings[106] = decryptWithDigestKey("", "");
		strings[107] = decryptWithDigestKey("", "");
		strings[108] = decryptWithDigestKey("", "");
		strings[109] = decryptWithDigestKey("", "");
		strings[110] = decryptDes("", "");
		strings[111] = decryptDes("", "");
		strings[112] = decryptXor("", "");
		strings[113] = decryptWithDigestKey("", "");
		strings[114] = decryptXor("", "");
		strings[115] = decryptWithDigestKey("", "");
		strings[116] = decryptWithDigestKey("", "");
		strings[117] = decryptXor("", "");
		strings[118] = decryptDes("", "");
		strings[119] = decryptDes("", "");
		strings[120] = decryptXor("", "");
		strings[121] = decryptDes("", "");
		strings[122] = decryptWithDigestKey("", "");
		strings[123] = decryptDes("", "");
		strings[124] = decryptDes("", "");
		strings[125] = decryptDes("", "");
		strings[126] = decryptXor("", "");
		strings[127] = decryptDes("", "");
		strings[128] = decryptDes("", "");
		strings[129] = decryptWithDigestKey("", "");
		strings[130] = decryptDes("", "");
		strings[131] = decryptDes("", "");
		strings[132] = decryptWithDigestKey("", "");
		strings[133] = decryptXor("", "");
		strings[134] = decryptWithDigestKey("", "");
		strings[135] = decryptDes("", "");
		strings[136] = decryptDes("", "");
		strings[137] = decryptDes("", "");
		strings[138] = decryptDes("", "");
		strings[139] = decryptWithDigestKey("", "");
		strings[140] = decryptXor("", "");
		strings[141] = decryptWithDigestKey("", "");
		strings[142] = decryptXor("", "");
		strings[143] = decryptXor("", "");
		strings[144] = decryptXor("", "");
		strings[145] = decryptDes("", "");
		strings[146] = decryptWithDigestKey("", "");
		strings[147] = decryptWithDigestKey("", "");
		strings[148] = decryptDes("", "");
		strings[149] = decryptWithDigestKey("", "");
		strings[150] = decryptDes("", "");
		strings[151] = decryptWithDigestKey("", "");
		strings[152] = decryptXor("", "");
		strings[153] = decryptWithDigestKey("", "");
		strings[154] = decryptWithDigestKey("", "");
		strings[155] = decryptDes("", "");
		strings[156] = decryptXor("", "");
		strings[157] = decryptWithDigestKey("", "");
		strings[158] = decryptWithDigestKey("", "");
		strings[159] = decryptDes("", "");
		strings[160] = decryptXor("", "");
		strings[161] = decryptWithDigestKey("", "");
		strings[162] = decryptDes("", "");
		strings[163] = decryptWithDigestKey("", "");
		strings[164] = decryptDes("", "");
		strings[165] = decryptWithDigestKey("", "");
		strings[166] = decryptWithDigestKey("", "");
		strings[167] = decryptXor("", "");
		strings[168] = decryptXor("", "");
		strings[169] = decryptWithDigestKey("", "");
		strings[170] = decryptDes("", "");
		strings[171] = decryptXor("", "");
		strings[172] = decryptXor("", "");
		strings[173] = decryptWithDigestKey("", "");
		strings[174] = decryptDes("", "");
		strings[175] = decryptDes("", "");
		strings[176] = decryptWithDigestKey("", "");
		strings[177] = decryptWithDigestKey("", "");
		strings[178] = decryptDes("", "");
		strings[179] = decryptWithDigestKey("", "");
		strings[180] = decryptDes("", "");
		strings[181] = decryptDes("", "");
		strings[182] = decryptXor("", "");
		strings[183] = decryptDes("", "");
		strings[184] = decryptXor("", "");
		strings[185] = decryptWithDigestKey("", "");
		strings[186] = decryptDes("", "");
		strings[187] = decryptXor("", "");
		strings[188] = decryptXor("", "");
		strings[189] = decryptDes("", "");
		strings[190] = decryptXor("", "");
		strings[191] = decryptXor("", "");
		strings[192] = decryptXor("", "");
		strings[193] = decryptWithDigestKey("", "");
		strings[194] = decryptDes("", "");
	}
	/**
	 * Decodes Base64 to UTF-8 text, then XORs each character with the key, cycling through the
	 * key; with a three-character key the fifth character (n = 4) uses key character 1. Exceptions
	 * from decoding go straight to the caller.
	 */
	private static String decryptXor(final String encoded, final String key) {
		final String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder sb = new StringBuilder();
		final char[] keyChars = key.toCharArray();
		int n = 0;
		final char[] chars;
		final int length = (chars = decoded.toCharArray()).length;
		int i = 0;
		while (i < length) {
			final char c = chars[i++];
			sb.append((char)(c ^ keyChars[n % keyChars.length]));
		
				// n counts characters processed and picks the key position for the next one.
				n++;
		}
		return String.valueOf(sb);
	}
	/**
	 * Builds a DES key from the first 8 bytes of a digest of the password (Arrays.copyOf
	 * truncates, or pads with zeros if the digest is shorter), then decrypts the Base64-decoded
	 * bytes and reads them as UTF-8.
	 */
	private static String decryptDes(final String encoded, final String password) {
		try {
			final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			// The bare name DES leaves mode and padding to the provider's defaults.
			final Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ex) {
			// Any failure, from an unknown algorithm to bad padding, is printed and turned into
			// null.
			ex.printStackTrace();
			return null;
		}
	}
	/**
	 * Uses the whole digest output as the key, with the digest, key and cipher names taken from
	 * the call, then decodes and decrypts as decryptDes does; failures likewise print a stack
	 * trace and return null.
	 */
	private static String decryptWithDigestKey(final String encoded, final String password) {
		try {
			final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
