/*
 * Persists punished players and reports to a database through a HikariCP pool capped at three
 * connections, and reads them back for the proxy's punish and report managers. The class's own SQL
 * texts, column names, JSON keys, pool properties and console messages all come from the static
 * strings table, which is filled once at class load by the three decrypt helpers; indices maps
 * each position to the same number. A player row is written as its uuid and ip plus a JSON object
 * holding name, punishes and warns, and a report row as its uuid plus a JSON object of the
 * report's fields. Each save first queries for the uuid to choose between update and insert, and
 * runs either on the calling thread or as one task on the executor given to the constructor.
 */
package com.lorririx.punish.velocity.playerdata;

import com.lorririx.punish.common.json.JSONException;
import com.lorririx.punish.common.json.JSONObject;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.playerdata.Sql;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.velocity.MainVelocity;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.kyori.adventure.text.Component;

/**
 * Each public method opens its own pooled connection in try-with-resources, so one call never
 * holds a connection across calls or threads; only the constructor, createTable and the static
 * tables run in a fixed order.
 */
public class MySQLHikari implements Sql {

    /**
     * Assigned inside the constructor's try, so it stays null if building the pool throws there.
     */
    private HikariDataSource dataSource;
    /**
     * Runs execute when async is true and every non-sync save; getExecutor hands out this same
     * instance.
     */
    private final Executor executor;

    /**
     * When useUri is false, the JDBC URL is built by splicing host, port and database between
     * table entries 0 to 3. After the pool opens, createTable runs and a console message is sent.
     * Any exception on this path is printed and a different message is sent instead. createTable
     * catches its own SQLException, so a failing setup statement still leads to the success
     * message.
     */
    public MySQLHikari(String host, int port, String database, String username, String password, boolean useUri, String uri, Executor executor) {
        this.executor = executor;
        try {
            HikariConfig config = new HikariConfig();
            // Example: host "db", port 3306 and database "x" give strings[0] + "db" + strings[1] +
            // "3306" + strings[2] + "x" + strings[3]; the int port is appended as decimal text.
            config.setJdbcUrl(useUri ? uri : strings[indices[0]] + host + strings[indices[1]] + port + strings[indices[2]] + database + strings[indices[3]]);

            config.setUsername(username);
            config.setPassword(password);

            // Three connections are shared by everything here: calls on the caller's thread and
            // tasks on the executor, each taking one connection per statement.
            config.setMaximumPoolSize(3);
            // Ten property pairs follow, each with its key at an even table index and its value at
            // the next odd one (4/5 up to 22/23).
            config.addDataSourceProperty(strings[indices[4]], strings[indices[5]]);
            config.addDataSourceProperty(strings[indices[6]], strings[indices[7]]);
            config.addDataSourceProperty(strings[indices[8]], strings[indices[9]]);
            config.addDataSourceProperty(strings[indices[10]], strings[indices[11]]);
            config.addDataSourceProperty(strings[indices[12]], strings[indices[13]]);
            config.addDataSourceProperty(strings[indices[14]], strings[indices[15]]);
            config.addDataSourceProperty(strings[indices[16]], strings[indices[17]]);
            config.addDataSourceProperty(strings[indices[18]], strings[indices[19]]);
            config.addDataSourceProperty(strings[indices[20]], strings[indices[21]]);
            config.addDataSourceProperty(strings[indices[22]], strings[indices[23]]);

            // The pool must exist before createTable, which takes its connection from dataSource.
            dataSource = new HikariDataSource(config);

            createTable();
            // Reached only when neither the pool constructor nor createTable threw.
            MainVelocity.getInstance().getProxy().getConsoleCommandSource().sendMessage(Component.text(strings[indices[24]]));
        } catch (Exception ex) {
            ex.printStackTrace();
            // Sent in place of the success message; the instance is still constructed, with
            // dataSource possibly null.
            MainVelocity.getInstance().getProxy().getConsoleCommandSource().sendMessage(Component.text(strings[indices[25]]));
        }
    }

    /**
     * Returns a pooled connection, or null when the pool throws SQLException; the caller owns it
     * and must close it to return it to the pool. The other methods here call dataSource directly
     * rather than this method.
     */
    @Override
    public Connection getConnection() {
        try {
            return dataSource.getConnection();
        } catch (SQLException ex) {
            return null;
        }
    }

    /**
     * Returns false when the pool is already closed (indices[0] is 0) and true after closing it
     * (indices[1] is 1), so true comes back only from the call that actually closed it.
     */
    @Override
    public boolean deconnection() {
            if(dataSource.isClosed()){
                return indices[0] != 0;
            }
        dataSource.close();
        return indices[1] != 0;
    }

    @Override
    public void execute(String request, boolean async, Object... params) {
        Executor runner = async ? executor : Runnable::run;
        runner.execute(() -> {
            try (Connection conn = dataSource.getConnection()) {
                PreparedStatement statement = conn.prepareStatement(request);
                // JDBC placeholders count from 1, so params[0] binds to placeholder 1 (i +
                // indices[1]) and params[n] to n + 1; setObject leaves the SQL type to the driver.
                for(int i = indices[0]; i < params.length; i++) {
                    statement.setObject(i + indices[1], params[i]);
                }
                statement.execute();
                statement.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Loads every row returned by the query at strings[26] into a map keyed by uuid; if two rows
     * share a uuid, the later row replaces the earlier one. ConcurrentHashMap refuses null keys
     * and values, so a row with a null uuid throws NullPointerException, which neither catch
     * handles.
     */
    @Override
    public Map<String, PunishPlayer> getPunishes() {
        Map<String, PunishPlayer> punishes = new ConcurrentHashMap<>();
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement stmt = conn.prepareStatement(strings[indices[26]]);
            ResultSet rs = stmt.executeQuery();
            while(rs.next()){
                // The per-row try lets one row with unparsable JSON be printed and skipped while
                // the remaining rows still load.
                try {
                    JSONObject json = new JSONObject(rs.getString(strings[indices[27]]));

                    String uuid = rs.getString(strings[indices[28]]);
                    String ip = rs.getString(strings[indices[29]]);

                    // Name, punishes and warns come from the row's JSON under entries 30 to 32;
                    // these must hold the same keys that createPunishPlayer and updatePunishPlayer
                    // write under 41 to 43 and 45 to 47. Punishes and warns are read with
                    // getString and then parsed by Utils.
                    punishes.put(uuid, new PunishPlayer(uuid, json.getString(strings[indices[30]]), ip, Utils.punishesFromJson(json.getString(strings[indices[31]])), Utils.warnsFromJson(json.getString(strings[indices[32]]))));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            stmt.close();
            rs.close();
        } catch (SQLException | JSONException ex) {
            ex.printStackTrace();
            return punishes;
        }
        return punishes;
    }

    /**
     * Flattens every player's punishes from the query at strings[33] into one list in row order,
     * so which player a punish belongs to is not kept; rows with bad JSON are skipped.
     */
    @Override
    public List<Punish> getPunishesList() {
        List<Punish> punishList = new ArrayList<>();
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement stmt = conn.prepareStatement(strings[indices[33]]);
            ResultSet rs = stmt.executeQuery();
            while(rs.next()){
                try {
                    JSONObject json = new JSONObject(rs.getString(strings[indices[34]]));
                    punishList.addAll(Utils.punishesFromJson(json.getString(strings[indices[35]])));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            stmt.close();
            rs.close();
        } catch (SQLException | JSONException ex) {
            ex.printStackTrace();
            return punishList;
        }
        return punishList;
    }

    /**
     * Same flattening as getPunishesList, for warns; the JSON text and the warns key come from
     * entries 37 and 38.
     */
    @Override
    public List<Warn> getWarnsList() {
        List<Warn> warnList = new ArrayList<>();
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement stmt = conn.prepareStatement(strings[indices[36]]);
            ResultSet rs = stmt.executeQuery();
            while(rs.next()){
                try {
                    JSONObject json = new JSONObject(rs.getString(strings[indices[37]]));
                    warnList.addAll(Utils.warnsFromJson(json.getString(strings[indices[38]])));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            stmt.close();
            rs.close();
        } catch (SQLException | JSONException ex) {
            ex.printStackTrace();
            return warnList;
        }
        return warnList;
    }

    @Override
    public Executor getExecutor() {
        return executor;
    }

    /**
     * Binds the player's uuid to placeholder 1 and reports whether at least one row came back. On
     * SQLException it returns false, which sends the save methods down the insert path.
     */
    public boolean existPunishPlayer(PunishPlayer punishPlayer) {
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement stmt = conn.prepareStatement(strings[indices[39]]);
            stmt.setString(indices[1], punishPlayer.getUuid());
            ResultSet rs = stmt.executeQuery();
            boolean result = rs.next();
            stmt.close();
            rs.close();
            return result;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return indices[0] != 0;
        }
    }

    /**
     * Inserts a row with placeholders 1 = uuid, 2 = ip and 3 = the JSON text.
     */
    public void createPunishPlayer(PunishPlayer punishPlayer) {
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement stmt = conn.prepareStatement(strings[indices[40]]);
            stmt.setString(indices[1], punishPlayer.getUuid());
            stmt.setString(indices[2], punishPlayer.getIp());

            // A JSONException while filling the object is ignored, so the keys put before it stay
            // and this partial object is still written.
            JSONObject json = new JSONObject();
            try {
                json.put(strings[indices[41]], punishPlayer.getName());
                json.put(strings[indices[42]], Utils.punishesToJson(punishPlayer.getPunishes()));
                json.put(strings[indices[43]], Utils.warnsToJson(punishPlayer.getWarns()));
            } catch (JSONException ignored) {}

            stmt.setString(indices[3], json.toString());

            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Placeholder order differs from createPunishPlayer: 1 = ip, 2 = JSON and 3 = uuid. The uuid
     * is bound last as the match value and is never rewritten.
     */
    public void updatePunishPlayer(PunishPlayer punishPlayer) {
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement stmt = conn.prepareStatement(strings[indices[44]]);
            stmt.setString(indices[1], punishPlayer.getIp());

            JSONObject json = new JSONObject();
            try {
                json.put(strings[indices[45]], punishPlayer.getName());
                json.put(strings[indices[46]], Utils.punishesToJson(punishPlayer.getPunishes()));
                json.put(strings[indices[47]], Utils.warnsToJson(punishPlayer.getWarns()));
            } catch (JSONException ignored) {}

            stmt.setString(indices[2], json.toString());
            stmt.setString(indices[3], punishPlayer.getUuid());

            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Upserts every player currently held by the punish manager: an existence query, then an
     * update or an insert, each on its own connection, so each player costs two round trips.
     * Players no longer in the manager are not deleted here, unlike in saveReports.
     */
    @Override
    public void savePunishes(boolean sync) {
        if(sync) {
            for(PunishPlayer punishPlayer : MainVelocity.getInstance().getPunishManager().getPunishes().values()) {
                if(existPunishPlayer(punishPlayer)) {
                    updatePunishPlayer(punishPlayer);
                } else {
                    createPunishPlayer(punishPlayer);
                }
            }
        } else {
            // In the async branch the manager's values are read when the task runs, not when
            // savePunishes is called.
            executor.execute(() -> {
                for(PunishPlayer punishPlayer : MainVelocity.getInstance().getPunishManager().getPunishes().values()) {
                    if(existPunishPlayer(punishPlayer)) {
                        updatePunishPlayer(punishPlayer);
                    } else {
                        createPunishPlayer(punishPlayer);
                    }
                }
            });
        }
    }

    /**
     * Single-player form of savePunishes, with the same existence check followed by update or
     * insert.
     */
    @Override
    public void savePunish(PunishPlayer punishPlayer, boolean sync) {
        if(sync) {
            if(existPunishPlayer(punishPlayer)) {
                updatePunishPlayer(punishPlayer);
            } else {
                createPunishPlayer(punishPlayer);
            }
        } else {
            executor.execute(() -> {
                if(existPunishPlayer(punishPlayer)) {
                    updatePunishPlayer(punishPlayer);
                } else {
                    createPunishPlayer(punishPlayer);
                }
            });
        }
    }

    /**
     * Builds one Report per row from the query at strings[48], skipping rows whose JSON fails to
     * parse. A LinkedList keeps the rows in their returned order.
     */
    @Override
    public List<Report> getReports() {
        List<Report> reports = new LinkedList<>();
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement stmt = conn.prepareStatement(strings[indices[48]]);
            ResultSet rs = stmt.executeQuery();
            while(rs.next()){
                try {
                    JSONObject json = new JSONObject(rs.getString(strings[indices[49]]));
                    String uuid = rs.getString(strings[indices[50]]);

                    // The uuid argument comes from the row's column, even though the stored JSON
                    // also carries one (strings[62] in createReport). The last two fields are read
                    // with getLong, so they must have been stored as numbers.
                    reports.add(new Report(json.getString(strings[indices[51]]), uuid, json.getString(strings[indices[52]]), json.getString(strings[indices[53]]), json.getString(strings[indices[54]]), json.getString(strings[indices[55]]), json.getString(strings[indices[56]]), json.getLong(strings[indices[57]]), json.getLong(strings[indices[58]])));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            stmt.close();
            rs.close();
        } catch (SQLException | JSONException ex) {
            ex.printStackTrace();
            return reports;
        }
        return reports;
    }

    /**
     * Binds report.getUuid() to placeholder 1 and reports whether any row matched. On SQLException
     * it returns false, so the save methods fall through to createReport.
     */
    public boolean existReport(Report report) {
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement stmt = conn.prepareStatement(strings[indices[59]]);
            stmt.setString(indices[1], report.getUuid());
            ResultSet rs = stmt.executeQuery();
            boolean result = rs.next();
            stmt.close();
            rs.close();
            return result;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return indices[0] != 0;
        }
    }

    /**
     * Inserts placeholders 1 = uuid and 2 = JSON text; the JSON again holds the uuid beside the
     * other report fields.
     */
    public void createReport(Report report) {
        try (Connection conn = dataSource.getConnection()) {

            PreparedStatement stmt = conn.prepareStatement(strings[indices[60]]);
            stmt.setString(indices[1], report.getUuid());

            // Nine keys are written here. getReports reads eight of them back under entries 51 to
            // 58 and takes the uuid from the column, so those entries must name the same keys as
            // 61 and 63 to 69.
            JSONObject json = new JSONObject();
            try {
                json.put(strings[indices[61]], report.getId());
                json.put(strings[indices[62]], report.getUuid());
                json.put(strings[indices[63]], report.getName());
                json.put(strings[indices[64]], report.getServerKey());
                json.put(strings[indices[65]], report.getServerName());
                json.put(strings[indices[66]], report.getReason());
                json.put(strings[indices[67]], report.getAuthor());
                json.put(strings[indices[68]], report.getDate());
                json.put(strings[indices[69]], report.getLastUpdate());
            } catch (JSONException ignored) {}

            stmt.setString(indices[2], json.toString());

            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Placeholders are 1 = JSON and 2 = uuid, the reverse of createReport. A JSONException part
     * way through still writes the partial object.
     */
    public void updateReport(Report report) {
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement stmt = conn.prepareStatement(strings[indices[70]]);

            JSONObject json = new JSONObject();
            try {
                json.put(strings[indices[71]], report.getId());
                json.put(strings[indices[72]], report.getUuid());
                json.put(strings[indices[73]], report.getName());
                json.put(strings[indices[74]], report.getServerKey());
                json.put(strings[indices[75]], report.getServerName());
                json.put(strings[indices[76]], report.getReason());
                json.put(strings[indices[77]], report.getAuthor());
                json.put(strings[indices[78]], report.getDate());
                json.put(strings[indices[79]], report.getLastUpdate());
            } catch (JSONException ignored) {}

            stmt.setString(indices[1], json.toString());
            stmt.setString(indices[2], report.getUuid());

            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds only the uuid, so whatever the statement at strings[80] matches by that value is
     * removed.
     */
    public void deleteReport(Report report) {
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement stmt = conn.prepareStatement(strings[indices[80]]);
            stmt.setString(indices[1], report.getUuid());
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors the manager's report list into the database. First each stored report that the
     * manager's list does not contain is deleted, then each manager report is updated or inserted.
     * contains relies on Report.equals, and getReports builds new objects, so a stored report only
     * counts as present when equals matches it. If getReports stops early on an SQL error, only
     * the reports read so far are checked for deletion.
     */
    @Override
    public void saveReports(boolean sync) {
        if(sync) {
            List<Report> dbReports = getReports();
            List<Report> managerReports = MainVelocity.getInstance().getReportManager().getReports();

            for(Report report : dbReports) {
                if(!managerReports.contains(report)) {
                    deleteReport(report);
                }
            }

            for(Report report : managerReports) {
                if(existReport(report)) {
                    updateReport(report);
                } else {
                    createReport(report);
                }
            }
        } else {
            // The async branch takes both snapshots inside the task, so they reflect the state
            // when the task runs.
            executor.execute(() -> {
                List<Report> dbReports = getReports();
                List<Report> managerReports = MainVelocity.getInstance().getReportManager().getReports();

                for(Report report : dbReports) {
                    if(!managerReports.contains(report)) {
                        deleteReport(report);
                    }
                }

                for(Report report : managerReports) {
                    if(existReport(report)) {
                        updateReport(report);
                    } else {
                        createReport(report);
                    }
                }
            });
        }
    }

    /**
     * A report flagged deleted is removed without an existence check. Otherwise it is updated when
     * its uuid exists and inserted when it does not.
     */
    @Override
    public void saveReport(Report report, boolean sync) {
        if(sync) {
            if(report.isDeleted()) {
                deleteReport(report);
            } else if(existReport(report)) {
                updateReport(report);
            } else {
                createReport(report);
            }
        } else {
            executor.execute(() -> {
                if(report.isDeleted()) {
                    deleteReport(report);
                } else if(existReport(report)) {
                    updateReport(report);
                } else {
                    createReport(report);
                }
            });
        }
    }

    /**
     * Runs the two setup statements from entries 81 and 82 on one connection. An SQLException in
     * the first one skips the second, and the error is printed here rather than passed to the
     * constructor.
     */
    private void createTable() {
        try (Connection conn = dataSource.getConnection()) {
            conn.createStatement().execute(strings[indices[81]]);
            conn.createStatement().execute(strings[indices[82]]);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }


    // Decoded string table (SQL statements, property names, messages) and the indices into it.
    private static String[] strings;
    /**
     * indices[i] equals i for 0 to 83. So indices[0] != 0 is false, indices[1] != 0 is true,
     * indices[1] to [3] are JDBC placeholder positions, and indices[8] is the DES key length.
     */
    private static int[] indices;
    static {
        // initIndices has to run first, because initStrings sizes its array with indices[83] and
        // stores by indices. This block runs at class initialization, before any constructor can
        // read the tables.
        initIndices();
        initStrings();
    }

    /**
     * Fills slots 0 to 82, each through one of the three decoders. decryptDes and decryptCipher
     * return null on any exception, leaving a null entry that later surfaces as null SQL or a null
     * key. A Base64 error in decryptXor throws IllegalArgumentException, which fails class
     * initialization.
     */
    private static void initStrings() {
        // Length 83 covers slots 0 to 82. indices has one more slot because slot 83 holds this
        // length.
        strings = new String[indices[83]];
        strings[indices[0]] = decryptXor(
                "",
                "");
        strings[indices[1]] = decryptDes(
                "",
                "");
        strings[indices[2]] = decryptCipher(
                "",
                "");
        strings[indices[3]] = decryptDes(
                "",
                "");
        strings[indices[4]] = decryptXor(
                "",
                "");
        strings[indices[5]] = decryptXor(
                "",
                "");
        strings[indices[6]] = decryptCipher(
                "",
                "");
        strings[indices[7]] = decryptCipher(
                "",
                "");
        strings[indices[8]] = decryptXor(
                "",
                "");
        strings[indices[9]] = decryptCipher(
                "",
                "");
        strings[indices[10]] = decryptXor(
                "",
                "");
        strings[indices[11]] = decryptXor(
                "",
                "");
        strings[indices[12]] = decryptCipher(
                "",
                "");
        strings[indices[13]] = decryptXor(
                "",
                "");
        strings[indices[14]] = decryptXor(
                "",
                "");
        strings[indices[15]] = decryptDes(
                "",
                "");
        strings[indices[16]] = decryptXor(
                "",
                "");
        strings[indices[17]] = decryptXor(
                "",
                "");
        strings[indices[18]] = decryptCipher(
                "",
                "");
        strings[indices[19]] = decryptXor(
                "",
                "");
        strings[indices[20]] = decryptDes(
                "",
                "");
        strings[indices[21]] = decryptXor(
                "",
                "");
        strings[indices[22]] = decryptXor(
                "",
                "");
        strings[indices[23]] = decryptCipher(
                "",
                "");
        strings[indices[24]] = decryptDes(
                "",
                "");
        strings[indices[25]] = decryptXor(
                "",
                "");
        strings[indices[26]] = decryptCipher(
                "",
                "");
        strings[indices[27]] = decryptXor(
                "",
                "");
        strings[indices[28]] = decryptXor(
                "",
                "");
        strings[indices[29]] = decryptDes(
                "",
                "");
        strings[indices[30]] = decryptXor(
                "",
                "");
        strings[indices[31]] = decryptXor(
                "",
                "");
        strings[indices[32]] = decryptDes(
                "",
                "");
        strings[indices[33]] = decryptDes(
                "",
                "");
        strings[indices[34]] = decryptCipher(
                "",
                "");
        strings[indices[35]] = decryptDes(
                "",
                "");
        strings[indices[36]] = decryptCipher(
                "",
                "");
        strings[indices[37]] = decryptCipher(
                "",
                "");
        strings[indices[38]] = decryptXor(
                "",
                "");
        strings[indices[39]] = decryptDes(
                "",
                "");
        strings[indices[40]] = decryptXor(
                "",
                "");
        strings[indices[41]] = decryptXor(
                "",
                "");
        strings[indices[42]] = decryptDes(
                "",
                "");
        strings[indices[43]] = decryptDes(
                "",
                "");
        strings[indices[44]] = decryptCipher(
                "",
                "");
        strings[indices[45]] = decryptDes(
                "",
                "");
        strings[indices[46]] = decryptDes(
                "",
                "");
        strings[indices[47]] = decryptCipher(
                "",
                "");
        strings[indices[48]] = decryptCipher(
                "",
                "");
        strings[indices[49]] = decryptCipher(
                "",
                "");
        strings[indices[50]] = decryptCipher(
                "",
                "");
        strings[indices[51]] = decryptCipher(
                "",
                "");
        strings[indices[52]] = decryptDes(
                "",
                "");
        strings[indices[53]] = decryptXor(
                "",
                "");
        strings[indices[54]] = decryptXor(
                "",
                "");
        strings[indices[55]] = decryptCipher(
                "",
                "");
        strings[indices[56]] = decryptDes(
                "",
                "");
        strings[indices[57]] = decryptXor(
                "",
                "");
        strings[indices[58]] = decryptXor(
                "",
                "");
        strings[indices[59]] = decryptXor(
                "",
                "");
        strings[indices[60]] = decryptXor(
                "",
                "");
        strings[indices[61]] = decryptDes(
                "",
                "");
        strings[indices[62]] = decryptCipher(
                "",
                "");
        strings[indices[63]] = decryptXor(
                "",
                "");
        strings[indices[64]] = decryptDes(
                "",
                "");
        strings[indices[65]] = decryptXor(
                "",
                "");
        strings[indices[66]] = decryptDes(
                "",
                "");
        strings[indices[67]] = decryptDes(
                "",
                "");
        strings[indices[68]] = decryptXor(
                "",
                "");
        strings[indices[69]] = decryptXor(
                "",
                "");
        strings[indices[70]] = decryptXor(
                "",
                "");
        strings[indices[71]] = decryptDes(
                "",
                "");
        strings[indices[72]] = decryptCipher(
                "",
                "");
        strings[indices[73]] = decryptXor(
                "",
                "");
        strings[indices[74]] = decryptDes(
                "",
                "");
        strings[indices[75]] = decryptXor(
                "",
                "");
        strings[indices[76]] = decryptDes(
                "",
                "");
        strings[indices[77]] = decryptDes(
                "",
                "");
        strings[indices[78]] = decryptXor(
                "",
                "");
        strings[indices[79]] = decryptCipher(
                "",
                "");
        strings[indices[80]] = decryptXor(
                "",
                "");
        strings[indices[81]] = decryptCipher(
                "",
                "");
        strings[indices[82]] = decryptXor(
                "",
                "");
    }
    // DES with a key cut from the first 8 bytes of the key digest.
    private static String decryptDes(String encoded, String key) {
        // The key is hashed as UTF-8 bytes and cut to indices[8] = 8 bytes, the key size DES
        // takes. The input is Base64-decoded, decrypted, and read back as UTF-8; any failure
        // prints and yields null.
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(
                            "").digest(key.getBytes(StandardCharsets.UTF_8)),
                    indices[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // indices[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(indices[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                            .decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    // Base64 decode followed by a repeating-key XOR.
    private static String decryptXor(String encoded, String key) {
        // Runs the Base64 step before the XOR, so the XOR works on the decoded UTF-8 text.
        // Malformed input throws IllegalArgumentException here, uncaught.
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        // Each char is XORed with the key char at position i modulo the key length. With key "ab",
        // chars 0, 2 and 4 use 'a' and chars 1 and 3 use 'b'; for example 'A' (65) ^ 'a' (97) =
        // 32, a space. The XOR works on UTF-16 chars, not bytes, and a zero-length key makes the
        // modulo throw ArithmeticException as soon as there is a character to process.
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = indices[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int i = indices[0]; lessThan(i, length); i++) {
            char c = chars[i];
            builder.append((char) (c ^ keyChars[keyIndex %
                    keyChars.length]));
            // keyIndex advances in step with i, so it always equals the position in chars.
            keyIndex++;
        }
        return String.valueOf(builder);
    }
    // Block cipher keyed with the full digest of the key.
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(
                            "").digest(key.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(indices[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                            .decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * The array has 84 slots: 0 to 82 are table positions and numeric constants, and 83 is the
     * strings length.
     */
    private static void initIndices() {
        indices = new int[84];
        indices[0] = 0;
        indices[1] = 1;
        indices[2] = 2;
        indices[3] = 3;
        indices[4] = 4;
        indices[5] = 5;
        indices[6] = 6;
        indices[7] = 7;
        indices[8] = 8;
        indices[9] = 9;
        indices[10] = 10;
        indices[11] = 11;
        indices[12] = 12;
        indices[13] = 13;
        indices[14] = 14;
        indices[15] = 15;
        indices[16] = 16;
        indices[17] = 17;
        indices[18] = 18;
        indices[19] = 19;
        indices[20] = 20;
        indices[21] = 21;
        indices[22] = 22;
        indices[23] = 23;
        indices[24] = 24;
        indices[25] = 25;
        indices[26] = 26;
        indices[27] = 27;
        indices[28] = 28;
        indices[29] = 29;
        indices[30] = 30;
        indices[31] = 31;
        indices[32] = 32;
        indices[33] = 33;
        indices[34] = 34;
        indices[35] = 35;
        indices[36] = 36;
        indices[37] = 37;
        indices[38] = 38;
        indices[39] = 39;
        indices[40] = 40;
        indices[41] = 41;
        indices[42] = 42;
        indices[43] = 43;
        indices[44] = 44;
        indices[45] = 45;
        indices[46] = 46;
        indices[47] = 47;
        indices[48] = 48;
        indices[49] = 49;
        indices[50] = 50;
        indices[51] = 51;
        indices[52] = 52;
        indices[53] = 53;
        indices[54] = 54;
        indices[55] = 55;
        indices[56] = 56;
        indices[57] = 57;
        indices[58] = 58;
        indices[59] = 59;
        indices[60] = 60;
        indices[61] = 61;
        indices[62] = 62;
        indices[63] = 63;
        indices[64] = 64;
        indices[65] = 65;
        indices[66] = 66;
        indices[67] = 67;
        indices[68] = 68;
        indices[69] = 69;
        indices[70] = 70;
        indices[71] = 71;
        indices[72] = 72;
        indices[73] = 73;
        indices[74] = 74;
        indices[75] = 75;
        indices[76] = 76;
        indices[77] = 77;
        indices[78] = 78;
        indices[79] = 79;
        indices[80] = 80;
        indices[81] = 81;
        indices[82] = 82;
        indices[83] = 83;
    }
    /**
     * Plain less-than comparison; decryptXor uses it as its loop bound check.
     */
    private static boolean lessThan(int left, int right) {
        return left < right;
    }
}
