/*
 * Stores punishment players and reports in a MariaDB database, each row holding a uuid plus a JSON
 * text blob, and implements the Sql storage contract for the Velocity proxy. A connection is taken
 * from the data source for each operation and closed by try-with-resources. Reads rebuild
 * PunishPlayer, Punish, Warn and Report objects from the JSON through Utils. Saves do an existence
 * check, then an update or an insert, either on the caller's thread or on the supplied executor.
 * All SQL text, column labels, JSON keys, URL pieces and console messages come from stringTable,
 * indexed through intTable; both are filled once in the static initializer.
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

import javax.crypto.spec.SecretKeySpec;

import net.kyori.adventure.text.Component;

import org.mariadb.jdbc.MariaDbDataSource;

public class MySQL implements Sql {

    /**
     * Configured once in the constructor and shared by every method; each call to getConnection on
     * it opens a separate connection.
     */
    private MariaDbDataSource dataSource;
    /**
     * Runs the asynchronous branches of execute and the save methods; also handed out by
     * getExecutor.
     */
    private final Executor executor;

    /**
     * Filled by initStringTable; by use, its entries are the URL pieces, SQL statements,
     * result-set column labels, JSON keys and console messages used below.
     */
    private static String[] stringTable;

    /**
     * Index table for stringTable and source of the small integers used as JDBC parameter
     * positions, key length and cipher mode.
     */
    private static int[] intTable;

    static {
        // intTable must be built first: initStringTable sizes its array with intTable[63] and
        // indexes every entry through intTable, and the decoders read intTable[2], intTable[8] and
        // intTable[0].
        initIntTable();
        initStringTable();
    }

    /**
     * When useUrl is true the given url is used as is and host, port and database are ignored;
     * otherwise the JDBC URL is assembled from them.
     */
    public MySQL(final String host,
                 final int port,
                 final String database,
                 final String user,
                 final String password,
                 final boolean useUrl,
                 final String url,
                 final Executor executor) {

        this.executor = executor;

        try {
            dataSource = new MariaDbDataSource();
            // The URL is stringTable entries 0 to 3 placed around host, port and database, in that
            // order.
            dataSource.setUrl(useUrl ? url : stringTable[intTable[0]] + host + stringTable[intTable[1]] + port + stringTable[intTable[2]] + database + stringTable[intTable[3]]);
            dataSource.setUser(user);
            dataSource.setPassword(password);

            // The tables are created before the success message is sent; createTable catches its
            // own SQLException, so a failure there still leads to that message.
            createTable();

            MainVelocity.getInstance().getProxy().getConsoleCommandSource().sendMessage(Component.text(stringTable[intTable[4]]));
        } catch (SQLException ex) {
            // Only a SQLException thrown while configuring the data source lands here; the object
            // is still constructed and later calls use whatever dataSource holds.
            ex.printStackTrace();
            MainVelocity.getInstance().getProxy().getConsoleCommandSource().sendMessage(Component.text(stringTable[intTable[5]]));
        }

    }

    /**
     * Returns null instead of throwing when no connection can be opened, so callers must check the
     * result.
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
     * Opens a fresh connection and closes it, returning true if both succeed and false on any
     * exception; the data source itself is left as it is.
     */
    @Override
    public boolean deconnection() {

        try (final Connection conn = dataSource.getConnection()) {
            conn.close();
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Runs a parameterised statement with params bound in order; SQL errors are printed and not
     * rethrown, so the caller gets no result or failure signal.
     */
    @Override
    public void execute(String statement, boolean async, Object... params) {
        // Runnable::run makes the non-async case run inline on the calling thread through the same
        // code path.
        final Executor runner = async ? executor : Runnable::run;
        runner.execute(() -> {

            try (Connection conn = dataSource.getConnection()) {
                PreparedStatement preparedStatement = conn.prepareStatement(statement);
                // JDBC parameter positions start at 1, so each array index is shifted by
                // intTable[1] (1).
                for (int i = intTable[0]; i < params.length; i++) {
                    preparedStatement.setObject(i + intTable[1], params[i]);
                }
                preparedStatement.execute();
                preparedStatement.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

        });
    }

    /**
     * Builds a fresh map keyed by each row's uuid column; the name, punishes and warns come from
     * the JSON column, the ip from its own column.
     */
    @Override
    public Map<String, PunishPlayer> getPunishes() {

        final Map<String, PunishPlayer> punishes = new ConcurrentHashMap<>();

        try (final Connection conn = dataSource.getConnection()) {
            final PreparedStatement statement = conn.prepareStatement(stringTable[intTable[6]]);
            final ResultSet resultSet = statement.executeQuery();


            while (resultSet.next()) {
                try {
                    // The JSON column holds the player's name and the punish and warn lists as
                    // nested JSON strings, decoded by Utils.
                    final JSONObject data = new JSONObject(resultSet.getString(stringTable[intTable[7]]));
                    final String uuid = resultSet.getString(stringTable[intTable[8]]);
                    final String ip = resultSet.getString(stringTable[intTable[9]]);
                    // If two rows carry the same uuid, the later row replaces the earlier entry.
                    punishes.put(uuid, new PunishPlayer(
                            uuid,
                            data.getString(stringTable[intTable[10]]),
                            ip,
                            Utils.punishesFromJson(data.getString(stringTable[intTable[11]])),
                            Utils.warnsFromJson(data.getString(stringTable[intTable[12]]))
                    ));
                } catch (JSONException ex) {
                    // A row whose JSON fails to parse is skipped and the loop continues with the
                    // next row.
                    ex.printStackTrace();
                }
            }

            statement.close();
            resultSet.close();
        } catch (SQLException | JSONException ex) {
            ex.printStackTrace();
        }

        return punishes;

    }

    /**
     * Flattens the punishes of every row into one list, with no link kept to the owning player.
     */
    @Override
    public List<Punish> getPunishesList() {

        final List<Punish> punishList = new ArrayList<>();

        try (final Connection conn = dataSource.getConnection()) {
            final PreparedStatement statement = conn.prepareStatement(stringTable[intTable[13]]);
            final ResultSet resultSet = statement.executeQuery();


            while (resultSet.next()) {
                try {
                    final JSONObject data = new JSONObject(resultSet.getString(stringTable[intTable[14]]));
                    // addAll keeps each row's punishes in the order Utils returns them, appended
                    // after those of earlier rows.
                    punishList.addAll(Utils.punishesFromJson(data.getString(stringTable[intTable[15]])));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            statement.close();
            resultSet.close();
        } catch (SQLException | JSONException ex) {
            ex.printStackTrace();
        }

        return punishList;

    }

    /**
     * Same pattern as getPunishesList, but collects warns from each row's JSON.
     */
    @Override
    public List<Warn> getWarnsList() {

        final List<Warn> warns = new ArrayList<>();

        try (final Connection conn = dataSource.getConnection()) {
            final PreparedStatement statement = conn.prepareStatement(stringTable[intTable[16]]);
            final ResultSet resultSet = statement.executeQuery();


            while (resultSet.next()) {
                try {
                    final JSONObject data = new JSONObject(resultSet.getString(stringTable[intTable[17]]));
                    warns.addAll(Utils.warnsFromJson(data.getString(stringTable[intTable[18]])));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            statement.close();
            resultSet.close();
        } catch (SQLException | JSONException ex) {
            ex.printStackTrace();
        }

        return warns;

    }

    /**
     * True when the lookup by the player's uuid (parameter 1) returns at least one row.
     */
    public boolean existPunishPlayer(PunishPlayer punishPlayer) {

        try (Connection conn = dataSource.getConnection()) {

            final PreparedStatement statement = conn.prepareStatement(stringTable[intTable[19]]);
            statement.setString(intTable[1], punishPlayer.getUuid());

            final ResultSet resultSet = statement.executeQuery();

            final boolean exist = resultSet.next();

            statement.close();
            resultSet.close();

            return exist;
        } catch (SQLException ex) {
            ex.printStackTrace();
            // A query failure reads as "not present", so the save methods then take the create
            // path for this player.
            return false;
        }

    }

    /**
     * Inserts uuid as parameter 1, ip as parameter 2 and the JSON blob as parameter 3.
     */
    public void createPunishPlayer(PunishPlayer punishPlayer) {

        try (final Connection conn = dataSource.getConnection()) {
            final PreparedStatement statement = conn.prepareStatement(stringTable[intTable[20]]);
            statement.setString(intTable[1], punishPlayer.getUuid());
            statement.setString(intTable[2], punishPlayer.getIp());

            final JSONObject json = new JSONObject();
            // A JSONException is dropped, so the blob keeps only the keys put before the failure
            // and the insert still runs.
            try {
                json.put(stringTable[intTable[21]], punishPlayer.getName());
                json.put(stringTable[intTable[22]], Utils.punishesToJson(punishPlayer.getPunishes()));
                json.put(stringTable[intTable[23]], Utils.warnsToJson(punishPlayer.getWarns()));
            } catch (JSONException ignored) {
            }

            // For a round trip these JSON keys must be the ones getPunishes reads through intTable
            // entries 10 to 12.
            statement.setString(intTable[3], json.toString());
            statement.executeUpdate();
            statement.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Rewrites a row found by uuid; bind order is ip (1), JSON (2), uuid (3), so the statement
     * text must list its placeholders in that order.
     */
    public void updatePunishPlayer(PunishPlayer punishPlayer) {

        try (final Connection conn = dataSource.getConnection()) {
            final PreparedStatement statement = conn.prepareStatement(stringTable[intTable[24]]);
            // The ip column is rewritten on every update, so a changed address replaces the stored
            // one.
            statement.setString(intTable[1], punishPlayer.getIp());

            final JSONObject json = new JSONObject();
            try {
                json.put(stringTable[intTable[25]], punishPlayer.getName());
                json.put(stringTable[intTable[26]], Utils.punishesToJson(punishPlayer.getPunishes()));
                json.put(stringTable[intTable[27]], Utils.warnsToJson(punishPlayer.getWarns()));
            } catch (JSONException ignored) {
            }

            statement.setString(intTable[2], json.toString());
            // uuid is bound last because it selects the row rather than being a written value.
            statement.setString(intTable[3], punishPlayer.getUuid());
            statement.executeUpdate();
            statement.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Writes every player held by the punish manager, one existence check plus one insert or
     * update each, every step on its own connection; when sync is true the branch taken depends on
     * whether intTable[0] equals intTable[1].
     */
    @Override
    public void savePunishes(boolean sync) {
        // true when sync is false: that case is handed to the executor
        if (intTable[0] == (sync ? intTable[1] : intTable[0])) {
            executor.execute(() -> {
                for (PunishPlayer punishPlayer : MainVelocity.getInstance().getPunishManager().getPunishes().values()) {
                    if (existPunishPlayer(punishPlayer)) {
                        updatePunishPlayer(punishPlayer);
                    } else {
                        createPunishPlayer(punishPlayer);
                    }
                }
            });
        } else {
            // Inline path: the caller blocks until every player has been written.
            for (PunishPlayer punishPlayer : MainVelocity.getInstance().getPunishManager().getPunishes().values()) {
                if (existPunishPlayer(punishPlayer)) {
                    updatePunishPlayer(punishPlayer);
                } else {
                    createPunishPlayer(punishPlayer);
                }
            }
        }
    }

    @Override
    public void savePunish(PunishPlayer punishPlayer, boolean sync) {
        // When sync is false this compares intTable[0] with itself and so always hands the work to
        // the executor.
        if (intTable[0] == (sync ? intTable[1] : intTable[0])) {
            executor.execute(() -> {
                if (existPunishPlayer(punishPlayer)) {
                    updatePunishPlayer(punishPlayer);
                } else {
                    createPunishPlayer(punishPlayer);
                }
            });
        } else {
            if (existPunishPlayer(punishPlayer)) {
                updatePunishPlayer(punishPlayer);
            } else {
                createPunishPlayer(punishPlayer);
            }
        }
    }

    /**
     * Returns a LinkedList built from every row; malformed rows are skipped as in getPunishes.
     */
    @Override
    public List<Report> getReports() {

        final List<Report> reports = new LinkedList<>();

        try (final Connection conn = dataSource.getConnection()) {
            final PreparedStatement statement = conn.prepareStatement(stringTable[intTable[28]]);
            final ResultSet resultSet = statement.executeQuery();

            while (resultSet.next()) {
                try {
                    final JSONObject data = new JSONObject(resultSet.getString(stringTable[intTable[29]]));
                    final String uuid = resultSet.getString(stringTable[intTable[30]]);
                    // The uuid argument comes from the row's column, while the other seven strings
                    // and the two longs come from the JSON blob.
                    reports.add(new Report(
                            data.getString(stringTable[intTable[31]]),
                            uuid,
                            data.getString(stringTable[intTable[32]]),
                            data.getString(stringTable[intTable[33]]),
                            data.getString(stringTable[intTable[34]]),
                            data.getString(stringTable[intTable[35]]),
                            data.getString(stringTable[intTable[36]]),
                            data.getLong(stringTable[intTable[37]]),
                            data.getLong(stringTable[intTable[38]])
                    ));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            statement.close();
            resultSet.close();
        } catch (SQLException | JSONException ex) {
            ex.printStackTrace();
        }

        return reports;

    }

    /**
     * Reports are identified by their uuid alone; the id is not part of the lookup.
     */
    public boolean existReport(Report report) {

        try (Connection conn = dataSource.getConnection()) {

            final PreparedStatement statement = conn.prepareStatement(stringTable[intTable[39]]);
            statement.setString(intTable[1], report.getUuid());

            final ResultSet resultSet = statement.executeQuery();

            final boolean exist = resultSet.next();

            statement.close();
            resultSet.close();

            return exist;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * Inserts the uuid as parameter 1 and the nine report fields as a JSON blob in parameter 2;
     * the uuid is written both to its column and inside the JSON.
     */
    public void createReport(Report report) {

        try (final Connection conn = dataSource.getConnection()) {
            final PreparedStatement statement = conn.prepareStatement(stringTable[intTable[40]]);
            statement.setString(intTable[1], report.getUuid());

            // As in createPunishPlayer, a failed put leaves a partial blob that is still stored.
            final JSONObject json = new JSONObject();
            try {
                json.put(stringTable[intTable[41]], report.getId());
                json.put(stringTable[intTable[42]], report.getUuid());
                json.put(stringTable[intTable[43]], report.getName());
                json.put(stringTable[intTable[44]], report.getServerKey());
                json.put(stringTable[intTable[45]], report.getServerName());
                json.put(stringTable[intTable[46]], report.getReason());
                json.put(stringTable[intTable[47]], report.getAuthor());
                json.put(stringTable[intTable[48]], report.getDate());
                json.put(stringTable[intTable[49]], report.getLastUpdate());
            } catch (JSONException ignored) {
            }

            statement.setString(intTable[2], json.toString());
            statement.executeUpdate();
            statement.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Replaces the JSON blob of the row matching the report's uuid.
     */
    public void updateReport(Report report) {

        try (final Connection conn = dataSource.getConnection()) {
            final PreparedStatement statement = conn.prepareStatement(stringTable[intTable[50]]);

            final JSONObject json = new JSONObject();
            try {
                json.put(stringTable[intTable[51]], report.getId());
                json.put(stringTable[intTable[52]], report.getUuid());
                json.put(stringTable[intTable[53]], report.getName());
                json.put(stringTable[intTable[54]], report.getServerKey());
                json.put(stringTable[intTable[55]], report.getServerName());
                json.put(stringTable[intTable[56]], report.getReason());
                json.put(stringTable[intTable[57]], report.getAuthor());
                json.put(stringTable[intTable[58]], report.getDate());
                json.put(stringTable[intTable[59]], report.getLastUpdate());
            } catch (JSONException ignored) {
            }

            // JSON is parameter 1 and uuid parameter 2, the reverse of createReport's order.
            statement.setString(intTable[1], json.toString());
            statement.setString(intTable[2], report.getUuid());
            statement.executeUpdate();
            statement.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Removes every row whose uuid matches the report's uuid.
     */
    public void deleteReport(Report report) {

        try (final Connection conn = dataSource.getConnection()) {
            final PreparedStatement statement = conn.prepareStatement(stringTable[intTable[60]]);
            statement.setString(intTable[1], report.getUuid());
            statement.executeUpdate();
            statement.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Makes the table match the report manager's list: stale rows are deleted first, then every
     * managed report is updated or inserted.
     */
    @Override
    public void saveReports(boolean sync) {

        // As in savePunish, a false sync always goes to the executor.
        if (intTable[0] == (sync ? intTable[1] : intTable[0])) {
            executor.execute(() -> {
                List<Report> dbReports = getReports();
                List<Report> managerReports = MainVelocity.getInstance().getReportManager().getReports();
                // contains relies on Report.equals; a database report that compares unequal to
                // every managed report is deleted even if one with the same uuid is then rewritten
                // by the second loop.
                for (Report dbReport : dbReports) {
                    if (!managerReports.contains(dbReport)) {
                        deleteReport(dbReport);
                    }
                }

                // Each managed report is checked by uuid, so a report just deleted above but still
                // held by uuid is recreated here.
                for (Report managerReport : managerReports) {
                    if (existReport(managerReport)) {
                        updateReport(managerReport);
                    } else {
                        createReport(managerReport);
                    }
                }
            });
        } else {
            List<Report> dbReports = getReports();
            List<Report> managerReports = MainVelocity.getInstance().getReportManager().getReports();
            for (Report dbReport : dbReports) {
                if (!managerReports.contains(dbReport)) {
                    deleteReport(dbReport);
                }
            }

            for (Report managerReport : managerReports) {
                if (existReport(managerReport)) {
                    updateReport(managerReport);
                } else {
                    createReport(managerReport);
                }
            }
        }

    }

    /**
     * Deleted reports are removed rather than saved; otherwise the same update-or-insert as
     * saveReports runs for one report.
     */
    @Override
    public void saveReport(Report report, boolean sync) {
        if (intTable[0] == (sync ? intTable[1] : intTable[0])) {
            executor.execute(() -> {
                // isDeleted is read when the task runs, not when it is submitted.
                if (report.isDeleted()) {
                    deleteReport(report);
                } else if (existReport(report)) {
                    updateReport(report);
                } else {
                    createReport(report);
                }
            });
        } else if (report.isDeleted()) {
            deleteReport(report);
        } else if (existReport(report)) {
            updateReport(report);
        } else {
            createReport(report);
        }
    }

    /**
     * Runs the two setup statements from stringTable entries 61 and 62 on one connection; errors
     * are printed only.
     */
    private void createTable() {

        try (final Connection conn = dataSource.getConnection()) {
            // The statements run in this order, so the second may rely on the effects of the
            // first.
            conn.createStatement().execute(stringTable[intTable[61]]);
            conn.createStatement().execute(stringTable[intTable[62]]);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shared with callers so their own asynchronous work can run on the same executor as the
     * saves.
     */
    @Override
    public Executor getExecutor() {
        return executor;
    }

    /**
     * Fills all 63 used entries, each from a pair of arguments passed to one of three decoders;
     * any decoder failure leaves that entry null.
     */
    private static void initStringTable() {
        // The array length comes from intTable[63] and must be larger than the highest index
        // assigned below.
        stringTable = new String[intTable[63]];
        stringTable[intTable[0]] = decryptDes("", "");
        stringTable[intTable[1]] = decryptCipher("", "");
        stringTable[intTable[2]] = decryptXor("", "");
        stringTable[intTable[3]] = decryptCipher("", "");
        stringTable[intTable[4]] = decryptDes("",
                "");
        stringTable[intTable[5]] = decryptCipher("",
                "");
        stringTable[intTable[6]] = decryptDes("",
                "");
        stringTable[intTable[7]] = decryptXor("", "");
        stringTable[intTable[8]] = decryptDes("", "");
        stringTable[intTable[9]] = decryptXor("", "");
        stringTable[intTable[10]] = decryptDes("", "");
        stringTable[intTable[11]] = decryptCipher("", "");
        stringTable[intTable[12]] = decryptDes("", "");
        stringTable[intTable[13]] = decryptXor("",
                "");
        stringTable[intTable[14]] = decryptCipher("", "");
        stringTable[intTable[15]] = decryptCipher("", "");
        stringTable[intTable[16]] = decryptCipher("",
                "");
        stringTable[intTable[17]] = decryptDes("", "");
        stringTable[intTable[18]] = decryptCipher("", "");
        stringTable[intTable[19]] = decryptDes("",
                "");
        stringTable[intTable[20]] = decryptCipher("",
                "");
        stringTable[intTable[21]] = decryptCipher("", "");
        stringTable[intTable[22]] = decryptXor("", "");
        stringTable[intTable[23]] = decryptDes("", "");
        stringTable[intTable[24]] = decryptDes("",
                "");
        stringTable[intTable[25]] = decryptDes("", "");
        stringTable[intTable[26]] = decryptCipher("", "");
        stringTable[intTable[27]] = decryptCipher("", "");
        stringTable[intTable[28]] = decryptCipher("",
                "");
        stringTable[intTable[29]] = decryptDes("", "");
        stringTable[intTable[30]] = decryptCipher("", "");
        stringTable[intTable[31]] = decryptDes("", "");
        stringTable[intTable[32]] = decryptCipher("", "");
        stringTable[intTable[33]] = decryptXor("", "");
        stringTable[intTable[34]] = decryptDes("", "");
        stringTable[intTable[35]] = decryptCipher("", "");
        stringTable[intTable[36]] = decryptXor("", "");
        stringTable[intTable[37]] = decryptDes("", "");
        stringTable[intTable[38]] = decryptDes("", "");
        stringTable[intTable[39]] = decryptXor("",
                "");
        stringTable[intTable[40]] = decryptCipher("",
                "");
        stringTable[intTable[41]] = decryptDes("", "");
        stringTable[intTable[42]] = decryptXor("", "");
        stringTable[intTable[43]] = decryptDes("", "");
        stringTable[intTable[44]] = decryptXor("", "");
        stringTable[intTable[45]] = decryptXor("", "");
        stringTable[intTable[46]] = decryptXor("", "");
        stringTable[intTable[47]] = decryptCipher("", "");
        stringTable[intTable[48]] = decryptXor("", "");
        stringTable[intTable[49]] = decryptCipher("", "");
        stringTable[intTable[50]] = decryptCipher("",
                "");
        stringTable[intTable[51]] = decryptDes("", "");
        stringTable[intTable[52]] = decryptCipher("", "");
        stringTable[intTable[53]] = decryptCipher("", "");
        stringTable[intTable[54]] = decryptCipher("", "");
        stringTable[intTable[55]] = decryptCipher("", "");
        stringTable[intTable[56]] = decryptCipher("", "");
        stringTable[intTable[57]] = decryptCipher("", "");
        stringTable[intTable[58]] = decryptXor("", "");
        stringTable[intTable[59]] = decryptDes("", "");
        stringTable[intTable[60]] = decryptXor("", "");
        stringTable[intTable[61]] = decryptDes("",
                "");
        stringTable[intTable[62]] = decryptXor("",
                "");
    }

    /**
     * Base64-decodes str and decrypts it with a DES key derived from key; on any exception the
     * trace is printed and null is returned.
     */
    private static String decryptDes(String str, String key) {
        try {
            // The digest of the UTF-8 key is cut to intTable[8] (8) bytes, the key length DES
            // requires.
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[8]), "DES");
            final javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES");
            // intTable[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intTable[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like decryptDes, but the whole digest is the key and the key algorithm and transformation
     * are given as arguments to SecretKeySpec and Cipher.getInstance.
     */
    private static String decryptCipher(String str, String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("");
            cipher.init(intTable[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input, then XORs each character with the password's characters in turn.
     */
    private static String decryptXor(String string, String password){
        // The decoded bytes are read as UTF-8 characters, so the XOR works on chars, not raw
        // bytes.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        int index = intTable[0];
        char[] passwordChars = password.toCharArray();
        for(char c : string.toCharArray()){
            // The index modulo the password length cycles through the password; with a
            // three-character password, successive characters use positions 0, 1, 2, 0, 1, 2
            // relative to the starting index.
            c ^= passwordChars[index % passwordChars.length];
            sb.append(c);
            index++;
        }
        return String.valueOf(sb);
    }

    /**
     * Builds 64 constant entries; they never change after this and every use elsewhere reads them
     * by fixed position.
     */
    private static void initIntTable() {
        intTable = new int[64];
        // Java precedence applies in these expressions: + and - bind before <<, which binds before
        // ^, which binds before &, so a ^ b << 1 means a ^ (b << 1).
        intTable[0] = (0x67 ^ 0x78 ^ (0x22 ^ 0x29) << (1 << 1)) & (0x72 ^ 0x55 ^ (0x8e ^ 0x8b) << (1 << 1) ^ -1);
        // Entries 1, 2 and 3 also serve as JDBC parameter positions in the statements above.
        intTable[1] = 1;
        intTable[2] = 1 << 1;
        intTable[3] = 3;
        intTable[4] = 1 << (1 << 1);
        intTable[5] = (0x28 ^ 5) << 1 ^ (0x66 ^ 0x39);
        intTable[6] = 3 << 1;
        intTable[7] = 0xd0 ^ 0x8f ^ (0xa9 ^ 0xa2) << 3;
        intTable[8] = 1 << 3;
        intTable[9] = 0x2a ^ 0x23;
        intTable[10] = (0x26 ^ 0x23) << 1;
        intTable[11] = 0x6a ^ 0x61;
        intTable[12] = 3 << (1 << 1);
        intTable[13] = 0x1f ^ 0x22 ^ 3 << (1 << (1 << 1));
        intTable[14] = (0x87 ^ 0x80) << 1;
        intTable[15] = 1 + 124 - 34 + 110 ^ (0x5f ^ 0x3c) << 1;
        intTable[16] = 1 << (1 << (1 << 1));
        intTable[17] = 0x53 ^ 0x42;
        intTable[18] = (5 ^ 0xc) << 1;
        intTable[19] = 0xb9 ^ 0xaa;
        intTable[20] = (0x16 ^ 0x13) << (1 << 1);
        intTable[21] = 0x43 ^ 0x56;
        intTable[22] = (79 + 50 - 30 + 56 ^ (0xbf ^ 0xb6) << (1 << (1 << 1))) << 1;
        intTable[23] = 0x6a ^ 0x7d;
        intTable[24] = 3 << 3;
        intTable[25] = 0x29 ^ 0x30;
        intTable[26] = (0x31 ^ 0x3c) << 1;
        intTable[27] = (0xa3 ^ 0xae) << 3 ^ (0x62 ^ 0x11);
        intTable[28] = (0x33 ^ 0x34) << (1 << 1);
        intTable[29] = 0x4c ^ 0x2f ^ (0x4e ^ 0x71) << 1;
        intTable[30] = (0xe ^ 0x17 ^ (0x33 ^ 0x38) << 1) << 1;
        intTable[31] = 8 ^ 0x17;
        intTable[32] = 1 << (0x6d ^ 0x68);
        intTable[33] = 0x7d ^ 0x62 ^ (0x3b ^ 0x24) << 1;
        intTable[34] = ((0x9e ^ 0xb5) << 1 ^ (0xeb ^ 0xac)) << 1;
        intTable[35] = 0xd ^ 0x6c ^ (0x67 ^ 0x46) << 1;
        intTable[36] = (0x53 ^ 0x5a) << (1 << 1);
        intTable[37] = 0xef ^ 0x80 ^ (0xbd ^ 0x98) << 1;
        intTable[38] = (0x88 ^ 0x9b) << 1;
        intTable[39] = 0x1b ^ 0x3c;
        intTable[40] = (0x85 ^ 0x80) << 3;
        intTable[41] = 0x1a ^ 0x33;
        intTable[42] = (0x4e ^ 0x5b) << 1;
        intTable[43] = 0x6d ^ 0x6a ^ (0xa2 ^ 0xa9) << (1 << 1);
        intTable[44] = (0xbf ^ 0xb4) << (1 << 1);
        intTable[45] = 154 + 55 - 160 + 116 ^ (0x36 ^ 0x27) << 3;
        intTable[46] = (0x99 ^ 0xaa ^ (0x7f ^ 0x76) << (1 << 1)) << 1;
        intTable[47] = 0x60 ^ 0x4f;
        intTable[48] = 3 << (1 << (1 << 1));
        intTable[49] = (0x2b ^ 0xe) << (1 << 1) ^ 48 + 8 - -93 + 16;
        intTable[50] = (0x43 ^ 0x5a) << 1;
        intTable[51] = 0x24 ^ 0x17;
        intTable[52] = (0x72 ^ 0x7f) << (1 << 1);
        intTable[53] = 0xac ^ 0x99;
        intTable[54] = (0x39 ^ 0x22) << 1;
        intTable[55] = (0xf ^ 0x14) << 1 ^ 1;
        intTable[56] = (0x16 ^ 0x11) << 3;
        intTable[57] = 0 ^ 0x77 ^ (0x93 ^ 0xb4) << 1;
        intTable[58] = (0xad ^ 0xb0) << 1;
        intTable[59] = (0x1c ^ 0xb) << 1 ^ (0x3d ^ 0x28);
        intTable[60] = (0xb8 ^ 0xb7) << (1 << 1);
        intTable[61] = 0xac ^ 0x91;
        intTable[62] = (1 << 1 ^ (0x6b ^ 0x76)) << 1;
        // This entry only sizes stringTable and is never used as an index.
        intTable[63] = 123 + 24 - 85 + 67 ^ (0x23 ^ 0x7c) << 1;
    }

}
