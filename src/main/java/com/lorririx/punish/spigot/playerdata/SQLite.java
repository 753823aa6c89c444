/*
 * Keeps players' punishments and warnings, and the report list, in a database file reached through
 * JDBC, with one connection opened at construction and shared by all queries. Each player row
 * holds a UUID, an IP and a JSON text carrying the name, punishments and warnings; each report row
 * holds a UUID and a JSON text with the other report fields. Save methods read in-memory data from
 * the plugin's punish and report managers and write each entry by checking whether it exists and
 * then updating or inserting it, on the caller's thread or on the shared executor. All SQL text,
 * column names and JSON keys come from a static string table that the static initializer fills
 * before any instance exists.
 */
package com.lorririx.punish.spigot.playerdata;

import com.lorririx.punish.common.json.JSONException;
import com.lorririx.punish.common.json.JSONObject;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.playerdata.Sql;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.spigot.MainSpigot;
import com.stormplugins.manager.Main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Implements the plugin's Sql interface; callers pick, per call, whether work runs now or on the
 * executor passed to the constructor.
 */
public class SQLite implements Sql {
    /**
     * Database file; its path is appended to a JDBC URL prefix whenever a connection is opened,
     * both in the constructor and in getConnection.
     */
    private final File file;
    /**
     * Single shared connection: set in the constructor, replaced by getConnection when null or
     * closed, and left null if the constructor fails to open it.
     */
    private Connection connection;
    /**
     * Runs the asynchronous branches of the save methods and every call to execute.
     */
    private final Executor executor;
    // decoded string table, filled once at class load
    private static String[] strings;
    // index table used for all constant lookups
    private static int[] numbers;

    static {
        // initNumbers must run first, because initStrings sizes and indexes its table through
        // numbers.
        initNumbers();
        initStrings();
    }

    public SQLite(File file, Executor executor) {
        this.file = file;
        this.executor = executor;
        // Creates the file, and its immediate parent directory via mkdir, only when the file is
        // missing; any error here is swallowed and construction goes on to the connection step.
        if (!file.exists()) {
            try {
                file.getParentFile().mkdir();
                file.createNewFile();
            } catch (Exception e) {

            }
        }
        try {
            // Loads the driver class named by the first table entry before DriverManager is asked
            // for a connection.
            Class.forName(strings[numbers[0]]);
            this.connection = DriverManager.getConnection(strings[numbers[1]] + file);
            // Table setup runs on the fresh connection before the console message; createTable
            // handles its own SQLException, so that message is still sent if setup fails.
            this.createTable();
            Bukkit.getConsoleSender().sendMessage(strings[numbers[2]]);
        } catch (ClassNotFoundException e) {
            Bukkit.getConsoleSender().sendMessage(strings[numbers[3]]);
            Bukkit.getPluginManager().disablePlugin(MainSpigot.getInstance());
        } catch (SQLException e) {
            Bukkit.getConsoleSender().sendMessage(strings[numbers[3]]);
            Bukkit.getPluginManager().disablePlugin(MainSpigot.getInstance());
        }
    }

    /**
     * Reopens the connection from the URL prefix at strings[4] plus the file path when the field
     * is null or closed; if reopening fails, the trace is printed and the previous value, possibly
     * null or closed, is returned.
     */
    @Override
    public Connection getConnection() {
        try {
            if (this.connection == null || this.connection.isClosed()) {
                try {
                    this.connection = DriverManager.getConnection(strings[numbers[4]] + this.file);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.connection;
    }

    /**
     * Does not touch the connection: numbers[0] is 0, so 0 != 0 makes this always return false.
     */
    @Override
    public boolean deconnection() {
        return numbers[0]
               != 0;
    }

    /**
     * Builds a map from UUID to PunishPlayer by reading every row of the query at strings[5]. It
     * uses the connection field directly, so a closed connection is not reopened here; on
     * SQLException the map built so far is returned.
     */
    @Override
    public Map<String, PunishPlayer> getPunishes() {
        Map<String, PunishPlayer> punishPlayerMap = new ConcurrentHashMap();

        try (PreparedStatement statement = this.connection.prepareStatement(strings[numbers[5]])) {
            ResultSet rs = statement.executeQuery();

            while (rs.next()) {
                // A row whose JSON handling throws JSONException is printed and skipped while the
                // other rows still load; a repeated UUID overwrites the earlier map entry.
                try {
                    JSONObject object = new JSONObject(rs.getString(strings[numbers[6]]));
                    String uuid = rs.getString(strings[numbers[7]]);
                    String ip = rs.getString(strings[numbers[8]]);
                    // The PunishPlayer gets the UUID and IP from their columns, the name from the
                    // row's JSON, and punishments and warnings decoded by Utils from string values
                    // read out of that JSON.
                    punishPlayerMap.put(uuid, new PunishPlayer(uuid, object.getString(strings[numbers[9]]), ip, Utils.punishesFromJson(object.getString(strings[numbers[10]])), Utils.warnsFromJson(object.getString(strings[numbers[11]]))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return punishPlayerMap;
    }

    /**
     * Flattens the punishments of every row into one list, dropping which player each belongs to;
     * only the JSON column of the query at strings[12] is read.
     */
    @Override
    public List<Punish> getPunishesList() {
        List<Punish> punishList = new ArrayList();

        try (PreparedStatement statement = this.connection.prepareStatement(strings[numbers[12]])) {
            ResultSet rs = statement.executeQuery();

            while (rs.next()) {
                try {
                    JSONObject object = new JSONObject(rs.getString(strings[numbers[13]]));
                    punishList.addAll(Utils.punishesFromJson(object.getString(strings[numbers[14]])));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return punishList;
    }

    /**
     * Same flow as getPunishesList, but collects warnings from the JSON key at strings[17].
     */
    @Override
    public List<Warn> getWarnsList() {
        List<Warn> warnList = new ArrayList();

        try (PreparedStatement statement = this.connection.prepareStatement(strings[numbers[15]])) {
            ResultSet rs = statement.executeQuery();

            while (rs.next()) {
                try {
                    JSONObject object = new JSONObject(rs.getString(strings[numbers[16]]));
                    warnList.addAll(Utils.warnsFromJson(object.getString(strings[numbers[17]])));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return warnList;
    }

    /**
     * Returns whether the query at strings[18], with the player's UUID bound as parameter 1
     * (numbers[1] is 1), yields a row; on SQLException it prints and returns false, which sends
     * save callers to the insert branch.
     */
    public boolean existPunishPlayer(PunishPlayer punishPlayer) {
        try (PreparedStatement statement = this.getConnection().prepareStatement(strings[numbers[18]])) {
            statement.setString(numbers[1], punishPlayer.getUuid());
            ResultSet rs = statement.executeQuery();
            boolean exists = rs.next();
            rs.close();
            return exists;
        } catch (SQLException e) {
            e.printStackTrace();
            return numbers[0]
                   != 0;
        }
    }

    /**
     * Inserts one row by binding UUID, IP and the JSON text as parameters 1, 2 and 3; the JSON
     * holds the name plus punishments and warnings serialized by Utils.
     */
    public void createPunishPlayer(PunishPlayer punishPlayer) {
        try (PreparedStatement statement =
                    this.getConnection().prepareStatement(strings[numbers[19]])) {
            statement.setString(numbers[1], punishPlayer.getUuid());
            statement.setString(numbers[2], punishPlayer.getIp());
            JSONObject object = new JSONObject();

            try {
                object.put(strings[numbers[20]], punishPlayer.getName());
                object.put(strings[numbers[21]], Utils.punishesToJson(punishPlayer.getPunishes()));
                object.put(strings[numbers[22]], Utils.warnsToJson(punishPlayer.getWarns()));
            } catch (JSONException e) {
                // store whatever was written so far
            }

            statement.setString(numbers[3], object.toString());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds IP as parameter 1, JSON as 2 and UUID as 3, so the statement at strings[23] takes its
     * match key last; this order differs from createPunishPlayer's.
     */
    public void updatePunishPlayer(PunishPlayer punishPlayer) {
        try (PreparedStatement statement =
                    this.getConnection().prepareStatement(strings[numbers[23]])) {
            statement.setString(numbers[1], punishPlayer.getIp());
            JSONObject object = new JSONObject();

            try {
                object.put(strings[numbers[24]], punishPlayer.getName());
                object.put(strings[numbers[25]], Utils.punishesToJson(punishPlayer.getPunishes()));
                object.put(strings[numbers[26]], Utils.warnsToJson(punishPlayer.getWarns()));
            } catch (JSONException e) {
                // store whatever was written so far
            }

            statement.setString(numbers[2], object.toString());
            statement.setString(numbers[3], punishPlayer.getUuid());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes every player held by the punish manager; sync true runs on the caller's thread, false
     * hands the same loop to the executor. Each player costs an exists query and then an update or
     * an insert.
     */
    @Override
    public void savePunishes(boolean sync) {
        if (!sync) {
            this.executor.execute(() -> {
                // The manager's map is read when the task runs, not when it is queued, so players
                // added in between are included.
                Iterator iterator = MainSpigot.getInstance().getPunishManager().getPunishes().values().iterator();

                while (iterator.hasNext()) {
                    PunishPlayer player = (PunishPlayer) iterator.next();
                    if (this.existPunishPlayer(player)) {
                        this.updatePunishPlayer(player);
                    } else {
                        this.createPunishPlayer(player);
                    }
                }

            });
        } else {
            Iterator iterator = MainSpigot.getInstance().getPunishManager().getPunishes().values().iterator();

            while (iterator.hasNext()) {
                PunishPlayer player = (PunishPlayer) iterator.next();
                if (this.existPunishPlayer(player)) {
                    this.updatePunishPlayer(player);
                } else {
                    this.createPunishPlayer(player);
                }
            }
        }

    }

    /**
     * Single-player form of savePunishes, with the same exists-then-update-or-create choice and
     * the same sync rule.
     */
    @Override
    public void savePunish(PunishPlayer punishPlayer, boolean sync) {
        if (!sync) {
            this.executor.execute(() -> {
                if (this.existPunishPlayer(punishPlayer)) {
                    this.updatePunishPlayer(punishPlayer);
                } else {
                    this.createPunishPlayer(punishPlayer);
                }

            });
        } else if (this.existPunishPlayer(punishPlayer)) {
            this.updatePunishPlayer(punishPlayer);
        } else {
            this.createPunishPlayer(punishPlayer);
        }

    }

    /**
     * Rebuilds reports row by row through the connection field; rows that throw JSONException are
     * printed and skipped, and a failed query returns the LinkedList as built so far, empty if
     * nothing was read.
     */
    @Override
    public List<Report> getReports() {
        List<Report> reportList = new LinkedList();

        try (PreparedStatement statement =
                    this.connection.prepareStatement(strings[numbers[27]])) {
            ResultSet result = statement.executeQuery();

            while (result.next()) {
                try {
                    JSONObject object = new JSONObject(result.getString(strings[numbers[28]]));
                    String uuid = result.getString(strings[numbers[29]]);
                    // Argument order: one JSON text field, the UUID column, five more JSON text
                    // fields, then two longs from JSON, which matches the nine fields createReport
                    // writes minus the UUID taken from its own column.
                    reportList.add(new Report(object.getString(strings[numbers[30]]), uuid, object.getString(strings[numbers[31]]), object.getString(strings[numbers[32]]), object.getString(strings[numbers[33]]), object.getString(strings[numbers[34]]), object.getString(strings[numbers[35]]), object.getLong(strings[numbers[36]]), object.getLong(strings[numbers[37]])));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            result.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return reportList;
    }

    /**
     * Same check as existPunishPlayer but keyed on the report UUID and using the connection field;
     * an SQLException yields false.
     */
    public boolean existReport(Report report) {
        try (PreparedStatement statement =
                    this.connection.prepareStatement(strings[numbers[38]])) {
            statement.setString(numbers[1], report.getUuid());
            ResultSet rs = statement.executeQuery();
            boolean exists = rs.next();
            rs.close();
            return exists;
        } catch (SQLException e) {
            e.printStackTrace();
            return numbers[0]
                   != 0;
        }
    }

    /**
     * Binds the UUID as parameter 1 and a JSON text with the nine report fields as parameter 2.
     */
    public void createReport(Report report) {
        try (PreparedStatement statement =
                    this.connection.prepareStatement(strings[numbers[39]])) {
            statement.setString(numbers[1], report.getUuid());
            JSONObject object = new JSONObject();

            try {
                object.put(strings[numbers[40]], report.getId());
                object.put(strings[numbers[41]], report.getUuid());
                object.put(strings[numbers[42]], report.getName());
                object.put(strings[numbers[43]], report.getServerKey());
                object.put(strings[numbers[44]], report.getServerName());
                object.put(strings[numbers[45]], report.getReason());
                object.put(strings[numbers[46]], report.getAuthor());
                // Date and last update are stored as JSON numbers here and read back with getLong
                // in getReports.
                object.put(strings[numbers[47]], report.getDate());
                object.put(strings[numbers[48]], report.getLastUpdate());
            } catch (JSONException e) {
                // store whatever was written so far
            }

            statement.setString(numbers[2], object.toString());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the JSON as parameter 1 and the UUID as parameter 2, the reverse of createReport's
     * order.
     */
    public void updateReport(Report report) {
        try (PreparedStatement statement =
                    this.connection.prepareStatement(strings[numbers[49]])) {
            JSONObject object = new JSONObject();

            try {
                object.put(strings[numbers[50]], report.getId());
                object.put(strings[numbers[51]], report.getUuid());
                object.put(strings[numbers[52]], report.getName());
                object.put(strings[numbers[53]], report.getServerKey());
                object.put(strings[numbers[54]], report.getServerName());
                object.put(strings[numbers[55]], report.getReason());
                object.put(strings[numbers[56]], report.getAuthor());
                object.put(strings[numbers[57]], report.getDate());
                object.put(strings[numbers[58]], report.getLastUpdate());
            } catch (JSONException e) {
                // store whatever was written so far
            }

            statement.setString(numbers[1], object.toString());
            statement.setString(numbers[2], report.getUuid());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the statement at strings[59] with the report UUID bound as its only parameter.
     */
    public void deleteReport(Report report) {
        try (PreparedStatement statement =
                    this.connection.prepareStatement(strings[numbers[59]])) {
            statement.setString(numbers[1], report.getUuid());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Brings the stored reports in line with the report manager's list: first each stored report
     * not contained in that list is deleted, then each listed report is updated if present or
     * inserted if not. The contains check compares reports rebuilt from the database with
     * in-memory ones, so it depends on how Report defines equals.
     */
    @Override
    public void saveReports(boolean sync) {
        if (!sync) {
            this.executor.execute(() -> {
                // Both lists are taken inside the task, at run time, not when saveReports is
                // called.
                List<Report> reportsFromDB = this.getReports();
                List<Report> reports = MainSpigot.getInstance().getReportManager().getReports();

                Report report;
                for (Iterator iterator = reportsFromDB.iterator(); iterator.hasNext(); ) {
                    report = (Report) iterator.next();
                    // Example: stored reports A and B with the manager holding B and C deletes A,
                    // then updates B and inserts C.
                    if (!reports.contains(report)) {
                        this.deleteReport(report);
                    }
                }

                Iterator reportIterator = reports.iterator();

                while (reportIterator.hasNext()) {
                    report = (Report) reportIterator.next();
                    if (this.existReport(report)) {
                        this.updateReport(report);
                    } else {
                        this.createReport(report);
                    }
                }

            });
        } else {
            List<Report> reportsFromDB = this.getReports();
            List<Report> reports = MainSpigot.getInstance().getReportManager().getReports();

            Report report;
            Iterator iterator;
            for (iterator = reportsFromDB.iterator(); iterator.hasNext(); ) {
                report = (Report) iterator.next();
                if (!reports.contains(report)) {
                    this.deleteReport(report);
                }
            }

            iterator = reports.iterator();

            while (iterator.hasNext()) {
                report = (Report) iterator.next();
                if (this.existReport(report)) {
                    this.updateReport(report);
                } else {
                    this.createReport(report);
                }
            }
        }

    }

    /**
     * A report flagged as deleted is removed; otherwise it is updated or inserted as in
     * saveReports, now or on the executor according to sync.
     */
    @Override
    public void saveReport(Report report, boolean sync) {
        if (!sync) {
            this.executor.execute(() -> {
                if (report.isDeleted()) {
                    this.deleteReport(report);
                } else if (this.existReport(report)) {
                    this.updateReport(report);
                } else {
                    this.createReport(report);
                }

            });
        } else if (report.isDeleted()) {
            this.deleteReport(report);
        } else if (this.existReport(report)) {
            this.updateReport(report);
        } else {
            this.createReport(report);
        }

    }

    /**
     * Runs the two setup statements at strings[60] and strings[61] in that order on one Statement;
     * a failure is printed and not rethrown.
     */
    private void createTable() {
        try (Statement statement = this.connection.createStatement()) {
            statement.execute(strings[numbers[60]]);
            statement.execute(strings[numbers[61]]);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Always runs on the executor whatever async says; async only decides where the prepared
     * statement is finally executed and closed.
     */
    @Override
    public void execute(String statement, boolean async, Object... args) {
        this.executor.execute(() -> {
            try {
                PreparedStatement preparedStatement = this.getConnection().prepareStatement(statement);

                int i;
                // Arguments are bound in order as parameters starting at 1, since JDBC parameters
                // are 1-based: args ("a", 5) sets parameter 1 to "a" and parameter 2 to 5.
                for (i = numbers[0]; i < args.length; ++i) {
                    preparedStatement.setObject(i + numbers[1], args[i]);
                }

                // With async true, execution and closing move to a Bukkit async task through
                // queue; otherwise the statement runs and is closed on the executor thread.
                if (async) {
                    this.queue(preparedStatement);
                } else {
                    preparedStatement.execute();
                    preparedStatement.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Executes and then closes the given statement on a Bukkit asynchronous task registered under
     * Main.getInstance(), so the caller must not close it beforehand; an SQLException is printed.
     */
    public void queue(PreparedStatement statement) {
        (new BukkitRunnable() {
            public void run() {
                try {
                    statement.execute();
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
        }).runTaskAsynchronously(Main.getInstance());
    }

    public File getFile() {
        return this.file;
    }

    @Override
    public Executor getExecutor() {
        return this.executor;
    }

    /**
     * Fills slots 0 to 61 of a 62-entry table (numbers[62] is 62), each from one of the three
     * decoders below; the constructor, queries and JSON keys all read from it. decryptDes and
     * decryptCipher return null on failure, which leaves that slot null.
     */
    private static void initStrings() {
        strings = new String[numbers[62]];
        strings[numbers[0]] = decryptCipher("", "");
        strings[numbers[1]] = decryptDes("", "");
        strings[numbers[2]] = decryptXor("", "");
        strings[numbers[3]] = decryptDes("", "");
        strings[numbers[4]] = decryptDes("", "");
        strings[numbers[5]] = decryptDes("", "");
        strings[numbers[6]] = decryptXor("", "");
        strings[numbers[7]] = decryptXor("", "");
        strings[numbers[8]] = decryptDes("", "");
        strings[numbers[9]] = decryptXor("", "");
        strings[numbers[10]] = decryptXor("", "");
        strings[numbers[11]] = decryptXor("", "");
        strings[numbers[12]] = decryptXor("", "");
        strings[numbers[13]] = decryptDes("", "");
        strings[numbers[14]] = decryptCipher("", "");
        strings[numbers[15]] = decryptXor("", "");
        strings[numbers[16]] = decryptDes("", "");
        strings[numbers[17]] = decryptCipher("", "");
        strings[numbers[18]] = decryptXor("", "");
        strings[numbers[19]] = decryptXor("", "");
        strings[numbers[20]] = decryptCipher("", "");
        strings[numbers[21]] = decryptXor("", "");
        strings[numbers[22]] = decryptCipher("", "");
        strings[numbers[23]] = decryptDes("", "");
        strings[numbers[24]] = decryptCipher("", "");
        strings[numbers[25]] = decryptXor("", "");
        strings[numbers[26]] = decryptDes("", "");
        strings[numbers[27]] = decryptDes("", "");
        strings[numbers[28]] = decryptDes("", "");
        strings[numbers[29]] = decryptXor("", "");
        strings[numbers[30]] = decryptDes("", "");
        strings[numbers[31]] = decryptDes("", "");
        strings[numbers[32]] = decryptXor("", "");
        strings[numbers[33]] = decryptCipher("", "");
        strings[numbers[34]] = decryptXor("", "");
        strings[numbers[35]] = decryptDes("", "");
        strings[numbers[36]] = decryptCipher("", "");
        strings[numbers[37]] = decryptXor("", "");
        strings[numbers[38]] = decryptXor("", "");
        strings[numbers[39]] = decryptDes("", "");
        strings[numbers[40]] = decryptCipher("", "");
        strings[numbers[41]] = decryptCipher("", "");
        strings[numbers[42]] = decryptCipher("", "");
        strings[numbers[43]] = decryptXor("", "");
        strings[numbers[44]] = decryptCipher("", "");
        strings[numbers[45]] = decryptCipher("", "");
        strings[numbers[46]] = decryptDes("", "");
        strings[numbers[47]] = decryptDes("", "");
        strings[numbers[48]] = decryptXor("", "");
        strings[numbers[49]] = decryptCipher("", "");
        strings[numbers[50]] = decryptCipher("", "");
        strings[numbers[51]] = decryptXor("", "");
        strings[numbers[52]] = decryptCipher("", "");
        strings[numbers[53]] = decryptXor("", "");
        strings[numbers[54]] = decryptCipher("", "");
        strings[numbers[55]] = decryptCipher("", "");
        strings[numbers[56]] = decryptXor("", "");
        strings[numbers[57]] = decryptCipher("", "");
        strings[numbers[58]] = decryptXor("", "");
        strings[numbers[59]] = decryptXor("", "");
        strings[numbers[60]] = decryptXor("", "");
        strings[numbers[61]] = decryptDes("", "");
    }

    /**
     * Base64-decodes the input and decrypts it with DES in decrypt mode (numbers[2] is 2, the
     * value of Cipher.DECRYPT_MODE); the key is the digest of the UTF-8 key text cut by
     * Arrays.copyOf to its first 8 bytes, the size a DES key takes. Any exception is printed and
     * null returned.
     */
    private static String decryptDes(String string, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), numbers[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(numbers[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same Base64 and decrypt-mode steps as decryptDes, but the full digest, not truncated,
     * becomes the key, and the algorithms come from the names passed to the factory calls; any
     * exception is printed and null returned.
     */
    private static String decryptCipher(String string, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(numbers[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with a key character,
     * repeating the key as needed; unlike the other two decoders it catches no exceptions.
     */
    private static String decryptXor(String string, String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = key.toCharArray();
        int i = numbers[0];
        char[] input = string.toCharArray();
        int length = input.length;
        int index = numbers[0];

        while (index < length) {
            char c = input[index];
            // i and index advance together, so the key position is the input position modulo key
            // length: with a 3-character key, input index 4 uses key character 1.
            stringBuilder.append((char) (c ^ chars[i % chars.length]));
            ++i;
            ++index;
        }

        return String.valueOf(stringBuilder);
    }

    /**
     * Fills 63 entries so that numbers[k] equals k for k from 0 to 62; every lookup such as
     * strings[numbers[5]] therefore means strings[5], and parameter indexes such as numbers[1]
     * mean 1.
     */
    private static void initNumbers() {
        numbers = new int[63];
        numbers[0] = 0;
        numbers[1] = 1;
        numbers[2] = 2;
        numbers[3] = 3;
        numbers[4] = 4;
        numbers[5] = 5;
        numbers[6] = 6;
        numbers[7] = 7;
        numbers[8] = 8;
        numbers[9] = 9;
        numbers[10] = 10;
        numbers[11] = 11;
        numbers[12] = 12;
        numbers[13] = 13;
        numbers[14] = 14;
        numbers[15] = 15;
        numbers[16] = 16;
        numbers[17] = 17;
        numbers[18] = 18;
        numbers[19] = 19;
        numbers[20] = 20;
        numbers[21] = 21;
        numbers[22] = 22;
        numbers[23] = 23;
        numbers[24] = 24;
        numbers[25] = 25;
        numbers[26] = 26;
        numbers[27] = 27;
        numbers[28] = 28;
        numbers[29] = 29;
        numbers[30] = 30;
        numbers[31] = 31;
        numbers[32] = 32;
        numbers[33] = 33;
        numbers[34] = 34;
        numbers[35] = 35;
        numbers[36] = 36;
        numbers[37] = 37;
        numbers[38] = 38;
        numbers[39] = 39;
        numbers[40] = 40;
        numbers[41] = 41;
        numbers[42] = 42;
        numbers[43] = 43;
        numbers[44] = 44;
        numbers[45] = 45;
        numbers[46] = 46;
        numbers[47] = 47;
        numbers[48] = 48;
        numbers[49] = 49;
        numbers[50] = 50;
        numbers[51] = 51;
        numbers[52] = 52;
        numbers[53] = 53;
        numbers[54] = 54;
        numbers[55] = 55;
        numbers[56] = 56;
        numbers[57] = 57;
        numbers[58] = 58;
        numbers[59] = 59;
        numbers[60] = 60;
        numbers[61] = 61;
        numbers[62] = 62;
    }
}
