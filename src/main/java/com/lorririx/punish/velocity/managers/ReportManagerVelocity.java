/*
 * Keeps the proxy's list of player reports in step with SQL storage, every registered backend
 * server, online players holding a permission, and a Discord channel. register fills the shared
 * list from storage and must run before addReport or removeReport, since both read and modify that
 * list. addReport appends a new report or refreshes a matching one, then sends its JSON to each
 * server over the plugin channel, messages permitted players, saves it and may post a Discord
 * embed. removeReport marks a report deleted, saves it and sends its id to each server. Text
 * pieces come from a static string table filled once when the class loads.
 */
package com.lorririx.punish.velocity.managers;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.playerdata.Sql;
import com.lorririx.punish.common.utils.ReportComparator;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.velocity.MainVelocity;
import com.lorririx.punish.velocity.discord.DiscordManagerVelocity;
import com.lorririx.punish.velocity.utils.ConfigManagerVelocity;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.kyori.adventure.text.Component;

import org.storm.punish.jda.api.JDA;
import org.storm.punish.jda.api.MessageBuilder;

public class ReportManagerVelocity {

    /**
     * The four collaborators are passed in through of() and are final, so every method of one
     * instance uses the same storage, config and Discord manager.
     */
    private final MainVelocity main;
    private final Sql storage;
    private final ConfigManagerVelocity configManager;
    private final DiscordManagerVelocity discordManager;

    /**
     * List that contains all the reports.
     *
     */
    private List<Report> reports;

    /**
     * Id of the most recent report.
     */
    private int lastReportId = 0;

    /**
     * Loads all reports from storage.
     */
    public ReportManagerVelocity register() {
        // With reports disabled nothing is loaded, so reports stays null and lastReportId stays 0.
        // getReports then returns null, and addReport on a non-null report fails at
        // reports.stream().
        if (!configManager.isReportsEnabled()) return this;

        reports = storage.getReports();
        reports.sort(new ReportComparator());
        // The id is read from index 0 after sorting, so this relies on ReportComparator putting
        // the report with the newest id first. An id there that is not a plain integer makes
        // parseInt throw and stops register.
        if (!reports.isEmpty()) lastReportId = Integer.parseInt(reports.get(0).getId());
        // The console line is the report count placed between table entries 0 and 1.
        main.getProxy().getConsoleCommandSource().sendMessage(Component.text(String.valueOf(new StringBuilder().append(strings[0]).append(reports.size()).append(strings[1]))));
        return this;
    }

    /**
     * Adds a report, or refreshes an identical existing one, and notifies the servers, staff and Discord.
     *
     * @param report The report to be added.
     */
    public void addReport(Report report) {
        // A null report is ignored without any broadcast, save or notice.
        if (isNull(report)) return;

        final SimpleDateFormat dateFormat = Utils.getDateFormatter();
        final String playerUuid = report.getUuid();
        final String reason = report.getReason();
        final String server = report.getServerKey();
        final long currentTime = System.currentTimeMillis();

        // A match needs the same player UUID, reason and server key, and only the first match is
        // used. For example, a second report of one player for one reason on one server refreshes
        // the first instead of adding a duplicate.
        final Report existingReport = reports.stream()
                .filter(oldReport -> oldReport.getUuid().equals(playerUuid) && oldReport.getReason().equals(reason) && oldReport.getServerKey().equals(server))
                .findFirst()
                .orElse(null);

        if (isNull(existingReport)) {
            reports.add(report);
            // The counter is bumped, but the new report's own id is left as the caller set it.
            ++lastReportId;
        } else {
            // After this swap, the JSON, staff messages, save and Discord embed all use the stored
            // report, with its original id, author and creation date. Only its last-update time
            // changes.
            report = existingReport;
            report.setLastUpdate(currentTime);
        }
        final String reportJson = Utils.reportToJson(report);

        // The payload is table entry 2 followed by the report JSON, both written as modified-UTF
        // strings, so receivers read them in that order.
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF(strings[2]);
        out.writeUTF(reportJson);

        for (RegisteredServer registeredServer : main.getProxy().getAllServers()) {
            // toByteArray builds the same bytes again for each server, and every server in the
            // proxy gets it whether or not any player is connected there.
            registeredServer.sendPluginMessage(main.getModernChannel(), out.toByteArray());
        }

        final String reportedOn = report.getServerName();
        final String reportName = report.getName();
        final String reportedBy = report.getAuthor();
        final String reportId = report.getId();
        final String creationDate = dateFormat.format(report.getDate());
        final String lastUpdate = dateFormat.format(report.getLastUpdate());
        // Each message line gets its placeholders from table entries 13 to 19 replaced one after
        // another with the report's values. A value containing a later placeholder would be
        // replaced again.
        final List<String> message = configManager.getMessageList(strings[3]).stream().map(line -> line.replace(strings[13], reportedOn).replace(strings[14], reason)
                .replace(strings[15], reportedBy).replace(strings[16], reportId).replace(strings[17], creationDate).replace(strings[18], lastUpdate).replace(strings[19], reportName)).collect(Collectors.toList());

        // Only players holding the permission in table entry 12 receive the lines, one chat
        // message per line.
        for (final Player onlinePlayer : main.getProxy().getAllPlayers().stream().filter(pl -> pl.hasPermission(strings[12])).collect(Collectors.toList()))
            for (final String line : message) onlinePlayer.sendMessage(Component.text(line));

        // The report is saved after the broadcasts. A refreshed report is saved again with its new
        // last-update time.
        storage.saveReport(report, false);

        final JDA bot = discordManager.getBot();
        // Without a bot, Discord is skipped, but storage and the in-game notices have already been
        // handled.
        if (isNull(bot)) {
            return;
        }

        if (configManager.isBroadcastDiscordReport()) {
            // queue() hands the send to JDA and does not wait for the result.
            discordManager.getReportsChannel().sendMessage(new MessageBuilder(discordManager.createReportEmbed(report)).build()).queue();
        }
    }

    /**
     * Takes a report off the list, saves it with the deleted flag set so the stored row is updated
     * rather than removed, then sends table entry 4 and the report id to every server.
     */
    public void removeReport(final Report report) {
        if (isNull(report)) return;

        // Removal from the list uses Report.equals. If no entry matches, the list is unchanged,
        // but the flag, save and broadcast still happen.
        reports.remove(report);
        report.setDeleted(true);
        storage.saveReport(report, false);

        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF(strings[4]);
        out.writeUTF(report.getId());

        for (RegisteredServer registeredServer : main.getProxy().getAllServers()) {
            registeredServer.sendPluginMessage(main.getModernChannel(), out.toByteArray());
        }
    }

    /**
     * Instances are built only through of(). register must be called separately before the report
     * list exists.
     */
    private ReportManagerVelocity(final MainVelocity main, final Sql storage, final ConfigManagerVelocity configManager,
            final DiscordManagerVelocity discordManager) {
        this.main = main;
        this.storage = storage;
        this.configManager = configManager;
        this.discordManager = discordManager;
    }

    public static ReportManagerVelocity of(final MainVelocity main, final Sql storage,
            final ConfigManagerVelocity configManager, final DiscordManagerVelocity discordManager) {
        return new ReportManagerVelocity(main, storage, configManager, discordManager);
    }

    /**
     * Twenty entries are filled by the static block before any instance can use them.
     */
    private static String[] strings;

    static {
        initStrings();
    }

    private static void initStrings() {
        strings = new String[20];
        strings[0] = decodeXorString("", "");
        strings[1] = decodeXorString("", "");
        strings[2] = decodeXorString("", "");
        strings[3] = decodeCipher("", "");
        strings[4] = decodeXorString("", "");
        strings[5] = decodeDes("", "");
        strings[6] = decodeCipher("", "");
        strings[7] = decodeCipher("", "");
        strings[8] = decodeCipher("", "");
        strings[9] = decodeXorString("", "");
        strings[10] = decodeDes("", "");
        strings[11] = decodeXorString("", "");
        strings[12] = decodeCipher("", "");
        strings[13] = decodeDes("", "");
        strings[14] = decodeCipher("", "");
        strings[15] = decodeCipher("", "");
        strings[16] = decodeDes("", "");
        strings[17] = decodeDes("", "");
        strings[18] = decodeCipher("", "");
        strings[19] = decodeDes("", "");
    }

    // Decrypts a Base64 string with DES, keyed by the first 8 bytes of the hashed key.
    private static String decodeDes(String value, final String key) {
        try {
            // DES takes an 8-byte key, so the digest is cut to its first 8 bytes.
            final SecretKeySpec desKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(Cipher.DECRYPT_MODE, desKey);
            value = new String(instance.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the stack trace is printed and the entry becomes null.
            // StringBuilder.append then writes the text null wherever that entry is used.
            value = null;
        }
        return value;
    }

    // Decrypts a Base64 string, keyed by the full hash of the key.
    private static String decodeCipher(String value, final String key) {
        try {
            // The whole digest is used as the key here, unlike decodeDes.
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(Cipher.DECRYPT_MODE, secretKey);
            value = new String(instance.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            value = null;
        }
        return value;
    }

    /**
     * Base64-decodes the data, then XORs each character with the secret's characters in turn,
     * wrapping round. With a 3-character secret, the fifth character (index 4) uses keys[1].
     */
    private static String decodeXorString(String data, final String secret) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder stringBuilder = new StringBuilder();
        final char[] keys = secret.toCharArray();
        int keyPosition = 0;
        for (char c : data.toCharArray()) {
            stringBuilder.append((char) (c ^ keys[keyPosition % keys.length]));
            ++keyPosition;
        }
        return String.valueOf(stringBuilder);
    }

    private static boolean isSameObject(Object a, Object b) {
        return a == b;
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    public List<Report> getReports() {
        return reports;
    }

    public int getLastReportId() {
        return lastReportId;
    }

    /**
     * Two managers are equal when lastReportId, the four collaborators and the report list are all
     * equal. The list comparison runs element by element, so it costs more as the list grows.
     */
    @Override
    public boolean equals(final Object o) {
        if (isSameObject(o, this)) return true;
        if (!(o instanceof ReportManagerVelocity)) return false;
        final ReportManagerVelocity other = (ReportManagerVelocity) o;
        // canEqual lets a subclass refuse equality, so that a.equals(b) and b.equals(a) still
        // agree.
        if (!other.canEqual(this)) return false;
        if (isNotEquals(getLastReportId(), other.getLastReportId())) return false;
        final Object this$main = getMain();
        final Object other$main = other.getMain();
        if (isNull(this$main) ? isNotNull(other$main) : !this$main.equals(other$main)) return false;
        final Object this$storage = getStorage();
        final Object other$storage = other.getStorage();
        if (isNull(this$storage) ? isNotNull(other$storage) : !this$storage.equals(other$storage))
            return false;
        final Object this$configManager = getConfigManager();
        final Object other$configManager = other.getConfigManager();
        if (isNull(this$configManager) ? isNotNull(other$configManager) : !this$configManager.equals(other$configManager))
            return false;
        final Object this$discordManager = getDiscordManager();
        final Object other$discordManager = other.getDiscordManager();
        if (isNull(this$discordManager) ? isNotNull(other$discordManager) : !this$discordManager.equals(other$discordManager))
            return false;
        final Object this$reports = getReports();
        final Object other$reports = other.getReports();
        if (isNull(this$reports) ? isNotNull(other$reports) : !this$reports.equals(other$reports))
            return false;
        return true;
    }

    private static boolean isNotEquals(final int value1, final int value2) {
        return value1 != value2;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ReportManagerVelocity;
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals with multiplier 59 and uses 43 for a null field. Objects
        // that equals treats as equal therefore get the same hash. Adding or removing a report
        // changes the hash.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + getLastReportId();
        final Object $main = getMain();
        result = result * PRIME + (isNull($main) ? 43 : $main.hashCode());
        final Object $storage = getStorage();
        result = result * PRIME + (isNull($storage) ? 43 : $storage.hashCode());
        final Object $configManager = getConfigManager();
        result = result * PRIME + (isNull($configManager) ? 43 : $configManager.hashCode());
        final Object $discordManager = getDiscordManager();
        result = result * PRIME + (isNull($discordManager) ? 43 : $discordManager.hashCode());
        final Object $reports = getReports();
        result = result * PRIME + (isNull($reports) ? 43 : $reports.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Places the field values between table entries 5 to 11. This includes the whole report
        // list, so the output grows with it.
        return String.valueOf(new StringBuilder().append(strings[5]).append(getMain())
                .append(strings[6]).append(getStorage()).append(strings[7])
                .append(getConfigManager()).append(strings[8]).append(getDiscordManager())
                .append(strings[9]).append(getReports()).append(strings[10])
                .append(getLastReportId()).append(strings[11]));
    }

    /**
     * Replaces the list reference that addReport and removeReport work on. lastReportId is not
     * recalculated.
     */
    public void setReports(final List<Report> reports) {
        this.reports = reports;
    }

    /**
     * The value is not checked against the ids in the list.
     */
    public void setLastReportId(final int lastReportId) {
        this.lastReportId = lastReportId;
    }

    public MainVelocity getMain() {
        return this.main;
    }

    public Sql getStorage() {
        return this.storage;
    }

    public ConfigManagerVelocity getConfigManager() {
        return this.configManager;
    }

    public DiscordManagerVelocity getDiscordManager() {
        return this.discordManager;
    }

}
