/*
 * Keeps the proxy's list of player reports in memory and pushes each change outward. register
 * loads the list from SQL storage, sorts it and sets the running id counter, so it must run before
 * addReport or removeReport use the list. addReport merges a report into the list, sends it as a
 * plugin message to each registered server, shows a configured message to online players holding a
 * permission, saves it and may post it to Discord. removeReport marks a report deleted, saves it
 * and sends its id to the servers. A static string table filled at class load supplies channel
 * names, message keys and placeholders.
 */
package com.lorririx.punish.bungee.managers;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.lorririx.punish.bungee.MainBungee;
import com.lorririx.punish.bungee.discord.DiscordManagerBungee;
import com.lorririx.punish.bungee.utils.ConfigManagerBungee;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.playerdata.Sql;
import com.lorririx.punish.common.utils.ReportComparator;
import com.lorririx.punish.common.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.storm.punish.jda.api.JDA;
import org.storm.punish.jda.api.MessageBuilder;

public class ReportManagerBungee {
    private final MainBungee main;
    private final Sql storage;
    private final ConfigManagerBungee configManager;
    private final DiscordManagerBungee discordManager;
    /**
     * Shared by register, addReport and removeReport; it stays unset until register loads it with
     * reports enabled, and setReports can replace it wholesale.
     */
    private List<Report> reports;
    /**
     * Counter raised by one for each new report in addReport; the id on a stored or incoming
     * report is not changed here.
     */
    private int lastReportId;
    // Encoded string table, decoded once when the class is loaded
    private static String[] strings;

    static {
        loadStrings();
    }
    
    /**
     * Returns this so the call can chain onto the factory. With reports disabled in config it
     * returns at once, leaving the list unloaded and the counter at zero.
     */
    public ReportManagerBungee register() {
        if (!configManager.isReportsEnabled()) {
            return this;
        }
        this.reports = this.storage.getReports();
        // The counter is taken from whichever report ReportComparator places first, so the
        // comparator's order decides the starting id.
        this.reports.sort(new ReportComparator());
        if (!this.reports.isEmpty()) {
            // Report ids are strings, so a non-numeric first id makes parseInt throw and stops
            // registration.
            this.lastReportId = Integer.parseInt(this.reports.get(0).getId());
        }
        // Console line built from two table entries around the number of loaded reports.
        this.main.getProxy().getConsole().sendMessage(new TextComponent(new StringBuilder().append(strings[0]).append(this.reports.size()).append(strings[1]).toString()));
        return this;
    }
    
    /**
     * A null report is ignored without any message or save.
     */
    public void addReport(Report report) {
        if (null == report) {
            return;
        }
        final SimpleDateFormat dateFormat = Utils.getDateFormatter();
        final String uuid = report.getUuid();
        final String reason = report.getReason();
        final String serverKey = report.getServerKey();
        final long now = System.currentTimeMillis();
        // A report counts as a duplicate when uuid, reason and server key all match an existing
        // entry; only the first match is used.
        final Report other = this.reports.stream().filter(r -> r.getUuid().equals(uuid) && r.getReason().equals(reason) && r.getServerKey().equals(serverKey)).findFirst().orElse(null);
        if (null == other) {
            this.reports.add(report);
            // Only a truly new report raises the counter; a duplicate leaves it unchanged.
            ++this.lastReportId;
        }
        else {
            // From here on the stored report stands in for the incoming one, so the broadcast,
            // messages, save and Discord post all carry the stored id, author and date with a
            // fresh last-update time.
            report = other;
            other.setLastUpdate(now);
        }
        final String serialized = Utils.reportToJson(report);
        // Payload is two UTF strings, a subchannel tag then the report as JSON, and receivers must
        // read them in that order.
        final ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF(strings[2]);
        out.writeUTF(serialized);
        final Iterator<ServerInfo> iterator = this.main.getProxy().getServers().values().iterator();
        while (iterator.hasNext()) {
            final ServerInfo serverInfo = iterator.next();
            // The same bytes go to every server in the proxy's map, as sendData is called for each
            // entry in turn.
            serverInfo.sendData(strings[3], out.toByteArray());
        }
        final String server = report.getServerName();
        final String playerName = report.getName();
        final String author = report.getAuthor();
        final String id = report.getId();
        final String date = dateFormat.format(report.getDate());
        final String lastUpdate = dateFormat.format(report.getLastUpdate());
        // Each configured line gets its '&' colour codes translated before the seven placeholders
        // are swapped for the report's server, reason, author, id, formatted dates and player
        // name.
        final List<String> message = this.configManager.getMessageList(strings[4]).stream().map(line -> ChatColor.translateAlternateColorCodes('&', line).replace(strings[15], server).replace(strings[16], reason).replace(strings[17], author).replace(strings[18], id).replace(strings[19], date).replace(strings[20], lastUpdate).replace(strings[21], playerName)).collect(Collectors.toList());
        // Only online players holding the permission from the table see the lines, each line sent
        // as its own chat message.
        for (final ProxiedPlayer player : this.main.getProxy().getPlayers().stream().filter(p -> p.hasPermission(strings[14])).collect(Collectors.toList())) {
            for (final String line : message) {
                player.sendMessage(new TextComponent(TextComponent.fromLegacyText(line)));
            }
        }
        // Saved before the Discord step, so the report is stored even when no bot is running.
        this.storage.saveReport(report, false);
        // No bot means no Discord post; the broadcast flag in config is checked only after that.
        final JDA bot = this.discordManager.getBot();
        if (null == bot) {
            return;
        }
        if (this.configManager.isBroadcastDiscordReport()) {
            this.discordManager.getReportsChannel().sendMessage(new MessageBuilder(this.discordManager.createReportEmbed(report)).build()).queue();
        }
    }
    
    /**
     * The report leaves the in-memory list, yet it is saved with its deleted flag set rather than
     * removed from storage.
     */
    public void removeReport(final Report report) {
        if (null == report) {
            return;
        }
        this.reports.remove(report);
        report.setDeleted(true);
        this.storage.saveReport(report, false);
        // Same two-string layout as in addReport, but the second string is just the report id.
        final ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF(strings[5]);
        out.writeUTF(report.getId());
        final Iterator<ServerInfo> iterator = this.main.getProxy().getServers().values().iterator();
        while (iterator.hasNext()) {
            final ServerInfo serverInfo = iterator.next();
            serverInfo.sendData(strings[6], out.toByteArray());
        }
    }
    
    /**
     * Only way to build an instance, since the constructor is private.
     */
    public static ReportManagerBungee of(final MainBungee main, final Sql storage, final ConfigManagerBungee configManager, final DiscordManagerBungee discordManager) {
        return new ReportManagerBungee(main, storage, configManager, discordManager);
    }
    
    public MainBungee getMain() {
        return this.main;
    }
    
    public Sql getStorage() {
        return this.storage;
    }
    
    public ConfigManagerBungee getConfigManager() {
        return this.configManager;
    }
    
    public DiscordManagerBungee getDiscordManager() {
        return this.discordManager;
    }
    
    public List<Report> getReports() {
        return this.reports;
    }
    
    public int getLastReportId() {
        return this.lastReportId;
    }
    
    /**
     * Replaces the list reference outright; no sorting or counter update follows.
     */
    public void setReports(final List<Report> reports) {
        this.reports = reports;
    }
    
    public void setLastReportId(final int lastReportId) {
        this.lastReportId = lastReportId;
    }
    
    /**
     * Counter starts at zero; the report list is left unset until register runs.
     */
    private ReportManagerBungee(final MainBungee main, final Sql storage, final ConfigManagerBungee configManager, final DiscordManagerBungee discordManager) {
        this.lastReportId = 0;
        this.main = main;
        this.storage = storage;
        this.configManager = configManager;
        this.discordManager = discordManager;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ReportManagerBungee)) {
            return false;
        }
        final ReportManagerBungee other = (ReportManagerBungee)o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (this.getLastReportId() != other.getLastReportId()) {
            return false;
        }
        final Object this$main = this.getMain();
        final Object other$main = other.getMain();
        if (this$main == null ? other$main != null : !this$main.equals(other$main)) {
            return false;
        }
        final Object this$storage = this.getStorage();
        final Object other$storage = other.getStorage();
        if (this$storage == null ? other$storage != null : !this$storage.equals(other$storage)) {
            return false;
        }
        final Object this$configManager = this.getConfigManager();
        final Object other$configManager = other.getConfigManager();
        if (this$configManager == null ? other$configManager != null : !this$configManager.equals(other$configManager)) {
            return false;
        }
        final Object this$discordManager = this.getDiscordManager();
        final Object other$discordManager = other.getDiscordManager();
        if (this$discordManager == null ? other$discordManager != null : !this$discordManager.equals(other$discordManager)) {
            return false;
        }
        final Object this$reports = this.getReports();
        final Object other$reports = other.getReports();
        if (this$reports == null ? other$reports != null : !this$reports.equals(other$reports)) {
            return false;
        }
        return true;
    }
    
    /**
     * Lets a subclass refuse equality with the base class by overriding this check.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ReportManagerBungee;
    }
    
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getLastReportId();
        final Object $main = this.getMain();
        result = result * PRIME + (($main == null) ? 43 : $main.hashCode());
        final Object $storage = this.getStorage();
        result = result * PRIME + (($storage == null) ? 43 : $storage.hashCode());
        final Object $configManager = this.getConfigManager();
        result = result * PRIME + (($configManager == null) ? 43 : $configManager.hashCode());
        final Object $discordManager = this.getDiscordManager();
        result = result * PRIME + (($discordManager == null) ? 43 : $discordManager.hashCode());
        final Object $reports = this.getReports();
        result = result * PRIME + (($reports == null) ? 43 : $reports.hashCode());
        return result;
    }
    
    @Override
    public String toString() {
        return new StringBuilder().append(strings[7]).append(this.getMain()).append(strings[8]).append(this.getStorage()).append(strings[9]).append(this.getConfigManager()).append(strings[10]).append(this.getDiscordManager()).append(strings[11]).append(this.getReports()).append(strings[12]).append(this.getLastReportId()).append(strings[13]).toString();
    }

    /**
     * Runs once from the static block; the table holds 22 entries, indexes 0 to 21, each filled by
     * one of three decoders.
     */
    private static void loadStrings() {
        strings = new String[22];
        strings[0] = decodeXor("", "");
        strings[1] = decodeXor("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptCipher("", "");
        strings[4] = decodeXor("", "");
        strings[5] = decryptDes("", "");
        strings[6] = decryptCipher("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decodeXor("", "");
        strings[9] = decryptCipher("", "");
        strings[10] = decodeXor("", "");
        strings[11] = decryptCipher("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decryptDes("", "");
        strings[14] = decryptDes("", "");
        strings[15] = decodeXor("", "");
        strings[16] = decodeXor("", "");
        strings[17] = decryptDes("", "");
        strings[18] = decryptDes("", "");
        strings[19] = decryptDes("", "");
        strings[20] = decryptCipher("", "");
        strings[21] = decryptDes("", "");
    }

    /**
     * Hashes the key, keeps the first 8 bytes of the digest as the DES key, then decrypts the
     * Base64-decoded data and reads the result as UTF-8.
     */
    private static String decryptDes(final String data, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure prints the stack trace and yields null, so that table entry is null.
            return null;
        }
    }

    /**
     * Like decryptDes, but the whole digest becomes the key bytes.
     */
    private static String decryptCipher(final String data, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the data, then XORs each character with the key character at the same
     * position, wrapping round the key.
     */
    private static String decodeXor(String data, final String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (final char c : data.toCharArray()) {
            // With a two-character key, character 3 uses key index 3 % 2 = 1.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return builder.toString();
    }
}
