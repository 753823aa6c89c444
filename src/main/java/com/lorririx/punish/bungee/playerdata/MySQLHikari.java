/*
 * Stores players' punishments, warnings and reports in a SQL database through a HikariCP
 * connection pool, and reads them back. The constructor builds the pool from host details or from
 * a given URL, creates the tables and reports the outcome on the proxy console. Each query method
 * then borrows a connection and returns it through try-with-resources. A player row keeps its uuid
 * and ip as columns and the rest as one JSON text, and a report row keeps its uuid plus a JSON
 * text of all report fields. Save methods check whether a row exists, then update or insert it,
 * either on the caller's thread or as one task on the shared executor.
 */
package com.lorririx.punish.bungee.playerdata;

import com.lorririx.punish.bungee.MainBungee;
import com.lorririx.punish.common.json.JSONException;
import com.lorririx.punish.common.json.JSONObject;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.playerdata.Sql;
import com.lorririx.punish.common.utils.Utils;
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

import net.md_5.bungee.api.chat.TextComponent;

/**
 * Implements the Sql contract on the proxy side. An instance only works if the constructor got as
 * far as building the pool, because every method reads dataSource.
 */
public class MySQLHikari implements Sql {

    /**
     * Pool from which each method borrows a connection. It stays null if the constructor throws
     * before the pool is built, and every later call then fails with a NullPointerException.
     */
    private HikariDataSource dataSource;
    /**
     * Runs the work of execute when async is set, and of the save methods when sync is false.
     * getExecutor hands out this same instance.
     */
    private final Executor executor;
    /**
     * Holds every SQL statement, column name, JSON key, URL piece, pool property and console
     * message used by this class, always indexed through intTable. A slot is null when decryptDes
     * or decryptCipher caught an error while filling it.
     */
    private static String[] stringTable;
    /**
     * Maps each index to itself: slot n holds n, for n from 0 to 83. So intTable[n] reads as the
     * plain number n everywhere in this class.
     */
    private static int[] intTable;

    static {
        // intTable must be filled first. initStringTable sizes its array with intTable[83] and
        // reaches every slot through intTable, so swapping these two calls would throw a
        // NullPointerException while the class loads.
        initIntTable();
        initStringTable();
    }

    /**
     * Builds the pool, creates the tables and announces success on the console. Any exception
     * along the way is printed, a failure message is sent and the plugin's onDisable is called,
     * which can leave dataSource null.
     */
    public MySQLHikari(String host, int port, String database,
                       String username, String password, boolean useCustomUrl,
                       String customUrl, Executor executor) {
        this.executor = executor;
        try {
            final HikariConfig config = new HikariConfig();
            final String url;
            // isNonZero(flag ? 1 : 0) is just the flag. When useCustomUrl is set, customUrl is
            // used as it is and host, port and database are ignored.
            if (isNonZero(useCustomUrl ? 1 : 0)) {
                url = customUrl;
            } else {
                // Otherwise the URL is joined from four fixed pieces around the values, in this
                // order: piece 0, host, piece 1, port, piece 2, database, piece 3.
                url = stringTable[intTable[0]] + host + stringTable[intTable[1]] + port + stringTable[intTable[2]] + database + stringTable[intTable[3]];
            }

            config.setJdbcUrl(url);
            config.setUsername(username);
            config.setPassword(password);
            // intTable[3] is 3, so the pool holds at most three connections. A fourth caller that
            // wants one at the same time must wait until one is closed.
            config.setMaximumPoolSize(intTable[3]);
            // Ten driver properties follow, each a key and value from consecutive slots, from
            // (4,5) through (22,23).
            config.addDataSourceProperty(stringTable[intTable[4]], stringTable[intTable[5]]);
            config.addDataSourceProperty(stringTable[intTable[6]], stringTable[intTable[7]]);
            config.addDataSourceProperty(stringTable[intTable[8]], stringTable[intTable[9]]);
            config.addDataSourceProperty(stringTable[intTable[10]], stringTable[intTable[11]]);
            config.addDataSourceProperty(stringTable[intTable[12]], stringTable[intTable[13]]);
            config.addDataSourceProperty(stringTable[intTable[14]], stringTable[intTable[15]]);
            config.addDataSourceProperty(stringTable[intTable[16]], stringTable[intTable[17]]);
            config.addDataSourceProperty(stringTable[intTable[18]], stringTable[intTable[19]]);
            config.addDataSourceProperty(stringTable[intTable[20]], stringTable[intTable[21]]);
            config.addDataSourceProperty(stringTable[intTable[22]], stringTable[intTable[23]]);
            // Creating the data source opens the pool, so this line must run before createTable
            // below can borrow a connection.
            this.dataSource = new HikariDataSource(config);

            // createTable catches its own SQL errors, so the success message below is still sent
            // when table creation fails.
            this.createTable();

            MainBungee.getInstance().getProxy().getConsole().sendMessage(new TextComponent(stringTable[intTable[24]]));
        } catch (Exception e) {
            e.printStackTrace();
            MainBungee.getInstance().getProxy().getConsole().sendMessage(new TextComponent(stringTable[intTable[25]]));
            MainBungee.getInstance().onDisable();
        }
    }

    /**
     * Permet de se connecter à la Base de données
     *
     * @return la connection à la database
     */
    @Override
    public Connection getConnection() {
        try {
            // The caller owns the returned connection and must close it. Otherwise it stays
            // checked out of a pool of only three.
            return dataSource.getConnection();
        } catch (SQLException e) {
            // A failure to borrow a connection is not printed. null is the only sign of it, so
            // callers must check for null before using the result.
            return null;
        }
    }

    /**
     * Permet de se deconnecter de la Base de données
     *
     * @return vrai si la connexion vient d'être fermée, faux si elle était déjà fermée
     */
    @Override
    public boolean deconnection() {
        // The pool is already closed: intTable[0] is 0, so the method returns false and does not
        // call close a second time.
        if (isNonZero(dataSource.isClosed() ? 1 : 0)) return intTable[0] != 0;
        dataSource.close();
        // intTable[1] is 1, so true means this call is the one that closed the pool.
        return intTable[1] != 0;
    }

    /**
     * Permet d'executer des ordres SQL
     *
     * @param sql    l'ordre SQL demandé
     * @param async  à true l'ordre passe par l'executor, à false il s'exécute dans le processus courant
     * @param args   les arguments de la requete SQL
     */
    @Override
    public void execute(String sql, boolean async, Object... args) {
        // async picks the shared executor. Otherwise Runnable::run runs the task at once on the
        // calling thread, so one lambda serves both modes.
        final Executor runner = async ? executor : Runnable::run;
        runner.execute(() -> {
            // Errors inside the task are only printed. With async set, the caller gets no sign
            // that the statement failed.
            try (Connection connection = dataSource.getConnection()) {
                PreparedStatement preparedStatement = connection.prepareStatement(sql);
                // JDBC parameters start at 1: args[0] goes to parameter 1, args[1] to parameter 2,
                // and so on. An empty args array binds nothing.
                for (int index = intTable[0]; isLessThan(index, args.length); index++)
                    preparedStatement.setObject(index + intTable[1], args[index]);
                preparedStatement.execute();
                preparedStatement.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Permet de recuperer toutes les sanctions enregistrées dans la base de données
     *
     * @return une map avec toutes les sanctions de la Base de données
     */
    @Override
    public Map<String, PunishPlayer> getPunishes() {
        // The map is keyed by uuid, so when two rows share a uuid only the later one is kept.
        // ConcurrentHashMap takes no null keys, so a null uuid column makes put throw a
        // NullPointerException, which neither catch below covers.
        final Map<String, PunishPlayer> punishes = new ConcurrentHashMap<>();
        try (Connection connection = dataSource.getConnection()) {
            PreparedStatement preparedStatement = connection.prepareStatement(stringTable[intTable[26]]);
            ResultSet resultSet = preparedStatement.executeQuery();
            while (isNonZero(resultSet.next() ? 1 : 0)) {
                try {
                    // Each row's JSON column is parsed, and three of its fields become the
                    // PunishPlayer's text, punishments and warnings, the last two parsed by Utils.
                    // A row with bad JSON is printed and skipped, and the loop goes on to the next
                    // row.
                    final JSONObject jsonObject = new JSONObject(resultSet.getString(stringTable[intTable[27]]));
                    final String uuid = resultSet.getString(stringTable[intTable[28]]);
                    final String ip = resultSet.getString(stringTable[intTable[29]]);
                    final PunishPlayer punishPlayer = new PunishPlayer(uuid, jsonObject.getString(stringTable[intTable[30]]), ip,
                            Utils.punishesFromJson(jsonObject.getString(stringTable[intTable[31]])), Utils.warnsFromJson(jsonObject.getString(stringTable[intTable[32]])));
                    punishes.put(uuid, punishPlayer);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            preparedStatement.close();
            resultSet.close();
        } catch (SQLException | JSONException ex) {
            // An SQL error only prints. The connection still returns to the pool through
            // try-with-resources.
            ex.printStackTrace();
        }
        // After an SQL error partway through, the method returns the players read so far, possibly
        // none. Callers cannot tell a partial load from a full one.
        return punishes;
    }


    /**
     * Permet de recuperer toutes les sanctions des joueurs enregistrées dans la base de données
     *
     * @return une liste avec toutes les sanctions de la Base de données
     */
    @Override
    public List<Punish> getPunishesList() {
        // Unlike getPunishes, this keeps no owner key. It flattens every row's punishments into
        // one list, in the order the rows arrive.
        final List<Punish> punishList = new ArrayList<>();
        try (Connection connection = dataSource.getConnection()) {
            PreparedStatement preparedStatement = connection.prepareStatement(stringTable[intTable[33]]);
            ResultSet resultSet = preparedStatement.executeQuery();
            while (isNonZero(resultSet.next() ? 1 : 0)) {
                try {
                    final JSONObject jsonObject = new JSONObject(resultSet.getString(stringTable[intTable[34]]));
                    // Each row adds all of the punishments parsed from its JSON field. A row that
                    // fails to parse adds nothing and is skipped.
                    punishList.addAll(Utils.punishesFromJson(jsonObject.getString(stringTable[intTable[35]])));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            preparedStatement.close();
            resultSet.close();
        } catch (SQLException | JSONException ex) {
            ex.printStackTrace();
        }
        return punishList;
    }

    /**
     * Permet de recuperer tout les avertissements des joueurs enregistrées dans la base de données
     *
     * @return une liste avec tous les avertissements de la Base de données
     */
    @Override
    public List<Warn> getWarnsList() {
        // Works like getPunishesList, collecting warnings instead of punishments, and likewise
        // returns what it has after an error.
        final List<Warn> warnList = new ArrayList<>();
        try (Connection connection = dataSource.getConnection()) {
            PreparedStatement preparedStatement = connection.prepareStatement(stringTable[intTable[36]]);
            ResultSet resultSet = preparedStatement.executeQuery();
            while (isNonZero(resultSet.next() ? 1 : 0)) {
                try {
                    final JSONObject jsonObject = new JSONObject(resultSet.getString(stringTable[intTable[37]]));
                    // Each row adds all of its parsed warnings. A JSON error skips only that row.
                    warnList.addAll(Utils.warnsFromJson(jsonObject.getString(stringTable[intTable[38]])));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            preparedStatement.close();
            resultSet.close();
        } catch (SQLException | JSONException ex) {
            ex.printStackTrace();
        }
        return warnList;
    }

    /**
     * Permet de savoir si le joeur existe dans la base de donnée
     *
     * @param punishPlayer le joueur encore dans la fonction en cours
     * @return vraie ou faux (si il existe)
     */
    public boolean existPunishPlayer(PunishPlayer punishPlayer) {
        try (Connection connection = dataSource.getConnection()) {
            PreparedStatement preparedStatement = connection.prepareStatement(stringTable[intTable[39]]);
            // intTable[1] is 1, so the uuid fills the first placeholder of the lookup statement.
            preparedStatement.setString(intTable[1], punishPlayer.getUuid());
            ResultSet resultSet = preparedStatement.executeQuery();
            // Only whether a first row exists counts, so two matching rows give the same answer as
            // one.
            boolean exist = resultSet.next();
            preparedStatement.close();
            resultSet.close();
            return exist;
        } catch (SQLException ex) {
            ex.printStackTrace();
            // On error the method returns false, since intTable[0] is 0. savePunish then tries an
            // insert for a player that may already be stored.
            return intTable[0] != 0;
        }
    }

    /**
     * Permet de créer un nouveau joueur dans la base de données
     *
     * @param punishPlayer le joueur encore dans la fonction en cours
     */
    public void createPunishPlayer(PunishPlayer punishPlayer) {
        try (Connection connection = dataSource.getConnection()) {
            PreparedStatement preparedStatement = connection.prepareStatement(stringTable[intTable[40]]);
            // The uuid goes to parameter 1 and the ip to parameter 2, and the JSON goes to
            // parameter 3 below. This order must match the placeholders of the insert at slot 40.
            preparedStatement.setString(intTable[1], punishPlayer.getUuid());
            preparedStatement.setString(intTable[2], punishPlayer.getIp());
            // The JSON object gathers three fields: the name, and the punishments and warnings as
            // Utils turns them into JSON.
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(stringTable[intTable[41]], punishPlayer.getName());
                jsonObject.put(stringTable[intTable[42]], Utils.punishesToJson(punishPlayer.getPunishes()));
                jsonObject.put(stringTable[intTable[43]], Utils.warnsToJson(punishPlayer.getWarns()));
            } catch (JSONException ignored) {
            }
            // A JSONException while filling the object is ignored. The insert still runs with
            // whatever fields were added before the error.
            preparedStatement.setString(intTable[3], jsonObject.toString());
            preparedStatement.executeUpdate();
            preparedStatement.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Permet de mettre à jour le joueur dans la base de données
     *
     * @param punishPlayer le joueur encore dans la fonction en cours
     */
    public void updatePunishPlayer(PunishPlayer punishPlayer) {
        try (Connection connection = dataSource.getConnection()) {
            PreparedStatement preparedStatement = connection.prepareStatement(stringTable[intTable[44]]);
            // The binding order differs from the insert: ip is parameter 1, JSON is parameter 2
            // and uuid is parameter 3, matching the statement at slot 44.
            preparedStatement.setString(intTable[1], punishPlayer.getIp());
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(stringTable[intTable[45]], punishPlayer.getName());
                jsonObject.put(stringTable[intTable[46]], Utils.punishesToJson(punishPlayer.getPunishes()));
                jsonObject.put(stringTable[intTable[47]], Utils.warnsToJson(punishPlayer.getWarns()));
            } catch (JSONException ignored) {
            }
            preparedStatement.setString(intTable[2], jsonObject.toString());
            preparedStatement.setString(intTable[3], punishPlayer.getUuid());
            // The row count that executeUpdate returns is ignored, so an update that matches no
            // row passes without notice. This is why the save methods check first with
            // existPunishPlayer.
            preparedStatement.executeUpdate();
            preparedStatement.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Permet de sauvegarder les sanctions dans la base de données
     *
     * @param sync un bolléen (à false la sauvegarde passe par l'executor, à true elle se déroule dans le processus courant)
     */
    @Override
    public void savePunishes(boolean sync) {
        // sync has the opposite sense of execute's async flag. false hands the whole loop to the
        // executor as one task, and true runs it on the calling thread.
        if (isZero(sync ? 1 : 0)) executor.execute(() -> {
            // Each player needs a lookup plus an insert or update, each on its own borrowed
            // connection and with no transaction around them. For example, 100 players mean 200
            // separate statements.
            for (PunishPlayer punishPlayer : MainBungee.getInstance().getPunishManager().getPunishes().values()) {
                if (isNonZero(existPunishPlayer(punishPlayer) ? 1 : 0)) {
                    updatePunishPlayer(punishPlayer);
                    continue;
                }
                createPunishPlayer(punishPlayer);
            }
        });
        else for (PunishPlayer punishPlayer : MainBungee.getInstance().getPunishManager().getPunishes().values()) {
            if (isNonZero(existPunishPlayer(punishPlayer) ? 1 : 0)) {
                updatePunishPlayer(punishPlayer);
                continue;
            }
            createPunishPlayer(punishPlayer);
        }
    }

    /**
     * Permet de sauvegarder une sanction dans la base de données
     *
     * @param punishPlayer le joueur encore dans la fonction en cours
     * @param sync     un bolléen (à false la sauvegarde passe par l'executor, à true elle se déroule dans le processus courant)
     */
    @Override
    public void savePunish(PunishPlayer punishPlayer, boolean sync) {
        // The same check-then-update-or-insert as savePunishes, for one player. It runs as an
        // executor task when sync is false and on the caller's thread when it is true.
        if (isZero(sync ? 1 : 0)) executor.execute(() -> {
            if (isNonZero(existPunishPlayer(punishPlayer) ? 1 : 0)) updatePunishPlayer(punishPlayer);
            else createPunishPlayer(punishPlayer);
        });
        else if (isNonZero(existPunishPlayer(punishPlayer) ? 1 : 0)) updatePunishPlayer(punishPlayer);
        else createPunishPlayer(punishPlayer);
    }


    /**
     * Reads every report row back into Report objects, in the order the query returns them. Rows
     * whose JSON fails to parse or lacks a field are skipped.
     */
    @Override
    public List<Report> getReports() {
        final List<Report> reportList = new LinkedList<>();
        try (Connection connection = dataSource.getConnection()) {
            PreparedStatement preparedStatement = connection.prepareStatement(stringTable[intTable[48]]);
            ResultSet resultSet = preparedStatement.executeQuery();
            while (isNonZero(resultSet.next() ? 1 : 0)) {
                try {
                    final JSONObject jsonObject = new JSONObject(resultSet.getString(stringTable[intTable[49]]));
                    // The uuid comes from its own column, while six text fields and two numbers
                    // come from the JSON. getLong throws JSONException when a value is missing or
                    // not a number, which drops only that row.
                    final String uuid = resultSet.getString(stringTable[intTable[50]]);
                    final Report report = new Report(jsonObject.getString(stringTable[intTable[51]]), uuid, jsonObject.getString(stringTable[intTable[52]]),
                            jsonObject.getString(stringTable[intTable[53]]), jsonObject.getString(stringTable[intTable[54]]),
                            jsonObject.getString(stringTable[intTable[55]]), jsonObject.getString(stringTable[intTable[56]]),
                            jsonObject.getLong(stringTable[intTable[57]]), jsonObject.getLong(stringTable[intTable[58]]));
                    reportList.add(report);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            preparedStatement.close();
            resultSet.close();
        } catch (SQLException | JSONException ex) {
            ex.printStackTrace();
        }
        return reportList;
    }

    /**
     * Looks a report up by its uuid alone. Errors are printed and give false, so saveReports and
     * saveReport then insert it.
     */
    public boolean existReport(Report report) {
        try (Connection connection = dataSource.getConnection()) {
            PreparedStatement preparedStatement = connection.prepareStatement(stringTable[intTable[59]]);
            preparedStatement.setString(intTable[1], report.getUuid());
            ResultSet resultSet = preparedStatement.executeQuery();
            boolean exist = resultSet.next();
            preparedStatement.close();
            resultSet.close();
            return exist;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return intTable[0] != 0;
        }
    }

    /**
     * Binds the uuid as parameter 1 and a JSON text of nine report fields as parameter 2, so the
     * uuid is stored both as a column and inside the JSON.
     */
    public void createReport(Report report) {
        try (Connection connection = dataSource.getConnection()) {
            PreparedStatement preparedStatement = connection.prepareStatement(stringTable[intTable[60]]);
            preparedStatement.setString(intTable[1], report.getUuid());
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(stringTable[intTable[61]], report.getId());
                jsonObject.put(stringTable[intTable[62]], report.getUuid());
                jsonObject.put(stringTable[intTable[63]], report.getName());
                jsonObject.put(stringTable[intTable[64]], report.getServerKey());
                jsonObject.put(stringTable[intTable[65]],  report.getServerName());
                jsonObject.put(stringTable[intTable[66]], report.getReason());
                jsonObject.put(stringTable[intTable[67]],  report.getAuthor());
                jsonObject.put(stringTable[intTable[68]], report.getDate());
                jsonObject.put(stringTable[intTable[69]], report.getLastUpdate());
            } catch (JSONException ignored) {
            }
            preparedStatement.setString(intTable[2], jsonObject.toString());
            preparedStatement.executeUpdate();
            preparedStatement.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rewrites the stored JSON of a report. The JSON is parameter 1 and the uuid parameter 2, the
     * reverse of createReport's order.
     */
    public void updateReport(Report report) {
        try (Connection connection = dataSource.getConnection()) {
            PreparedStatement preparedStatement = connection.prepareStatement(stringTable[intTable[70]]);
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(stringTable[intTable[71]], report.getId());
                jsonObject.put(stringTable[intTable[72]], report.getUuid());
                jsonObject.put(stringTable[intTable[73]], report.getName());
                jsonObject.put(stringTable[intTable[74]], report.getServerKey());
                jsonObject.put(stringTable[intTable[75]],  report.getServerName());
                jsonObject.put(stringTable[intTable[76]], report.getReason());
                jsonObject.put(stringTable[intTable[77]],  report.getAuthor());
                jsonObject.put(stringTable[intTable[78]], report.getDate());
                jsonObject.put(stringTable[intTable[79]], report.getLastUpdate());
            } catch (JSONException ignored) {
            }
            // This must match the placeholder order of the statement at slot 70.
            preparedStatement.setString(intTable[1], jsonObject.toString());
            preparedStatement.setString(intTable[2], report.getUuid());
            preparedStatement.executeUpdate();
            preparedStatement.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds only the report's uuid as parameter 1. No other field helps choose what the statement
     * at slot 80 removes.
     */
    public void deleteReport(Report report) {
        try (Connection connection = dataSource.getConnection()) {
            PreparedStatement preparedStatement = connection.prepareStatement(stringTable[intTable[80]]);
            preparedStatement.setString(intTable[1], report.getUuid());
            preparedStatement.executeUpdate();
            preparedStatement.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes the database match the report manager's list. Stored reports missing from the list are
     * deleted first, then each listed report is updated or inserted.
     */
    @Override
    public void saveReports(boolean sync) {
        if (isZero(sync ? 1 : 0)) executor.execute(() -> {
            // The database is read inside the task. In the async case its contents are read on the
            // executor thread when the task runs, not when saveReports was called.
            final List<Report> reportsDB = getReports();
            final List<Report> reports = MainBungee.getInstance().getReportManager().getReports();
            for (Report reportDB : reportsDB) {
                // contains relies on Report.equals, so a stored report equal to a listed one is
                // kept. If the manager's list is empty, every stored report is deleted.
                if (isZero(reports.contains(reportDB) ? 1 : 0)) this.deleteReport(reportDB);
            }
            for (Report report : reports) {
                if (isNonZero(this.existReport(report) ? 1 : 0)) {
                    this.updateReport(report);
                } else {
                    this.createReport(report);
                }
            }
        });
        else {
            // The inline branch runs the same delete-then-upsert steps and is finished before the
            // method returns.
            final List<Report> reportsDB = getReports();
            final List<Report> reports = MainBungee.getInstance().getReportManager().getReports();
            for (Report reportDB : reportsDB) {
                if (isZero(reports.contains(reportDB) ? 1 : 0)) this.deleteReport(reportDB);
            }
            for (Report report : reports) {
                if (isNonZero(this.existReport(report) ? 1 : 0)) {
                    this.updateReport(report);
                } else {
                    this.createReport(report);
                }
            }
        }
    }

    /**
     * A report flagged as deleted is removed without checking that it exists. Any other report is
     * updated or inserted by uuid, on the executor when sync is false.
     */
    @Override
    public void saveReport(Report report, boolean sync) {
        if (isZero(sync ? 1 : 0)) executor.execute(() -> {
            if (isNonZero(report.isDeleted() ? 1 : 0)) this.deleteReport(report);
            else if (isNonZero(this.existReport(report) ? 1 : 0)) {
                this.updateReport(report);
            } else {
                this.createReport(report);
            }
        });
        else if (isNonZero(report.isDeleted() ? 1 : 0)) this.deleteReport(report);
        else if (isNonZero(this.existReport(report) ? 1 : 0)) {
            this.updateReport(report);
        } else {
            this.createReport(report);
        }
    }

    /**
     * Permet de créer la table dans la base de données
     */
    private void createTable() {
        // Runs the two setup statements at slots 81 and 82, in that order, on one connection. If
        // the first fails, the second is skipped and the error is only printed.
        try (Connection connection = dataSource.getConnection()) {
            connection.createStatement().execute(stringTable[intTable[81]]);
            connection.createStatement().execute(stringTable[intTable[82]]);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives out the executor passed to the constructor, so callers can queue work on the same
     * threads the save methods use.
     */
    @Override
    public Executor getExecutor() {
        return executor;
    }

    /**
     * Fills slots 0 to 82, each through one of the three helpers below. It runs once, from the
     * static initializer, after initIntTable.
     */
    private static void initStringTable() {
        // intTable[83] is 83, one more than the highest slot filled below.
        stringTable = new String[intTable[83]];

        stringTable[intTable[0]] = decryptDes("", "");
        stringTable[intTable[1]] = decryptCipher("", "");
        stringTable[intTable[2]] = decryptCipher("", "");
        stringTable[intTable[3]] = decryptCipher("", "");
        stringTable[intTable[4]] = decryptCipher("", "");
        stringTable[intTable[5]] = decryptCipher("", "");
        stringTable[intTable[6]] = decryptDes("", "");
        stringTable[intTable[7]] = decryptDes("", "");
        stringTable[intTable[8]] = decodeXor("", "");
        stringTable[intTable[9]] = decodeXor("", "");
        stringTable[intTable[10]] = decryptCipher("", "");
        stringTable[intTable[11]] = decodeXor("", "");
        stringTable[intTable[12]] = decryptCipher("", "");
        stringTable[intTable[13]] = decryptCipher("", "");
        stringTable[intTable[14]] = decryptCipher("", "");
        stringTable[intTable[15]] = decryptDes("", "");
        stringTable[intTable[16]] = decryptDes("", "");
        stringTable[intTable[17]] = decryptDes("", "");
        stringTable[intTable[18]] = decryptDes("", "");
        stringTable[intTable[19]] = decodeXor("", "");
        stringTable[intTable[20]] = decryptDes("", "");
        stringTable[intTable[21]] = decryptCipher("", "");
        stringTable[intTable[22]] = decryptCipher("", "");
        stringTable[intTable[23]] = decryptCipher("", "");
        stringTable[intTable[24]] = decryptCipher("", "");
        stringTable[intTable[25]] = decryptCipher("", "");
        stringTable[intTable[26]] = decryptCipher("", "");
        stringTable[intTable[27]] = decodeXor("", "");
        stringTable[intTable[28]] = decodeXor("", "");
        stringTable[intTable[29]] = decodeXor("", "");
        stringTable[intTable[30]] = decodeXor("", "");
        stringTable[intTable[31]] = decryptDes("", "");
        stringTable[intTable[32]] = decryptCipher("", "");
        stringTable[intTable[33]] = decodeXor("", "");
        stringTable[intTable[34]] = decodeXor("", "");
        stringTable[intTable[35]] = decryptDes("", "");
        stringTable[intTable[36]] = decryptCipher("", "");
        stringTable[intTable[37]] = decryptCipher("", "");
        stringTable[intTable[38]] = decodeXor("", "");
        stringTable[intTable[39]] = decodeXor("", "");
        stringTable[intTable[40]] = decryptCipher("", "");
        stringTable[intTable[41]] = decryptDes("", "");
        stringTable[intTable[42]] = decodeXor("", "");
        stringTable[intTable[43]] = decodeXor("", "");
        stringTable[intTable[44]] = decodeXor("", "");
        stringTable[intTable[45]] = decryptCipher("", "");
        stringTable[intTable[46]] = decryptDes("", "");
        stringTable[intTable[47]] = decryptDes("", "");
        stringTable[intTable[48]] = decodeXor("", "");
        stringTable[intTable[49]] = decryptDes("", "");
        stringTable[intTable[50]] = decryptCipher("", "");
        stringTable[intTable[51]] = decryptDes("", "");
        stringTable[intTable[52]] = decryptCipher("", "");
        stringTable[intTable[53]] = decryptDes("", "");
        stringTable[intTable[54]] = decryptCipher("", "");
        stringTable[intTable[55]] = decryptDes("", "");
        stringTable[intTable[56]] = decryptCipher("", "");
        stringTable[intTable[57]] = decodeXor("", "");
        stringTable[intTable[58]] = decryptDes("", "");
        stringTable[intTable[59]] = decodeXor("", "");
        stringTable[intTable[60]] = decodeXor("", "");
        stringTable[intTable[61]] = decodeXor("", "");
        stringTable[intTable[62]] = decryptDes("", "");
        stringTable[intTable[63]] = decodeXor("", "");
        stringTable[intTable[64]] = decodeXor("", "");
        stringTable[intTable[65]] = decryptCipher("", "");
        stringTable[intTable[66]] = decryptCipher("", "");
        stringTable[intTable[67]] = decryptCipher("", "");
        stringTable[intTable[68]] = decryptDes("", "");
        stringTable[intTable[69]] = decodeXor("", "");
        stringTable[intTable[70]] = decryptCipher("", "");
        stringTable[intTable[71]] = decryptDes("", "");
        stringTable[intTable[72]] = decodeXor("", "");
        stringTable[intTable[73]] = decodeXor("", "");
        stringTable[intTable[74]] = decryptCipher("", "");
        stringTable[intTable[75]] = decryptCipher("", "");
        stringTable[intTable[76]] = decryptCipher("", "");
        stringTable[intTable[77]] = decodeXor("", "");
        stringTable[intTable[78]] = decryptCipher("", "");
        stringTable[intTable[79]] = decryptDes("", "");
        stringTable[intTable[80]] = decryptCipher("", "");
        stringTable[intTable[81]] = decryptCipher("", "");
        stringTable[intTable[82]] = decodeXor("", "");
    }

    private static String decryptDes(String enc, String key) {
        try {
            // The key text is hashed and the digest cut to its first 8 bytes, since intTable[8] is
            // 8 and a DES key is 8 bytes long.
            SecretKeySpec skey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[8]), "DES");
            Cipher cp = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE, so the cipher turns the Base64-decoded bytes back
            // into text, read as UTF-8.
            cp.init(intTable[2], skey);
            byte[] ar = Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8));
            return new String(cp.doFinal(ar), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and null is returned. The null slot only shows up later, when
            // the code that uses it runs.
            e.printStackTrace();
            return null;
        }
    }

    private static String decodeXor(String enc, String key) {
        // The Base64 text is decoded and read as UTF-8 first. The XOR below then works on
        // characters, not bytes.
        enc = new String(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] key_ar = key.toCharArray();
        // k and i start at 0 and step together, so k always equals i. With a three-character key,
        // character 4 is XORed with key character 1, because 4 % 3 is 1.
        for (int k = intTable[0], i = intTable[0]; isLessThan(i,
                enc.toCharArray().length); i++) {
            sb.append((char) (enc.toCharArray()[i] ^ key_ar[k++ % key_ar.length]));
        }
        // Unlike the other two helpers, this one catches nothing. A bad Base64 text throws
        // IllegalArgumentException, which makes class loading fail with
        // ExceptionInInitializerError.
        return String.valueOf(sb);
    }

    private static String decryptCipher(String enc, String key) {
        try {
            // This follows the same steps as decryptDes, except that the whole digest is used as
            // the key, with no cut to 8 bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 again means decryption. A failure prints its stack trace and returns null for
            // the slot.
            cipher.init(intTable[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates 84 entries where entry n holds n, so every index from 0 to 83 used in this class is
     * valid.
     */
    private static void initIntTable() {
        intTable = new int[84];
        intTable[0] = 0;
        intTable[1] = 1;
        intTable[2] = 2;
        intTable[3] = 3;
        intTable[4] = 4;
        intTable[5] = 5;
        intTable[6] = 6;
        intTable[7] = 7;
        intTable[8] = 8;
        intTable[9] = 9;
        intTable[10] = 10;
        intTable[11] = 11;
        intTable[12] = 12;
        intTable[13] = 13;
        intTable[14] = 14;
        intTable[15] = 15;
        intTable[16] = 16;
        intTable[17] = 17;
        intTable[18] = 18;
        intTable[19] = 19;
        intTable[20] = 20;
        intTable[21] = 21;
        intTable[22] = 22;
        intTable[23] = 23;
        intTable[24] = 24;
        intTable[25] = 25;
        intTable[26] = 26;
        intTable[27] = 27;
        intTable[28] = 28;
        intTable[29] = 29;
        intTable[30] = 30;
        intTable[31] = 31;
        intTable[32] = 32;
        intTable[33] = 33;
        intTable[34] = 34;
        intTable[35] = 35;
        intTable[36] = 36;
        intTable[37] = 37;
        intTable[38] = 38;
        intTable[39] = 39;
        intTable[40] = 40;
        intTable[41] = 41;
        intTable[42] = 42;
        intTable[43] = 43;
        intTable[44] = 44;
        intTable[45] = 45;
        intTable[46] = 46;
        intTable[47] = 47;
        intTable[48] = 48;
        intTable[49] = 49;
        intTable[50] = 50;
        intTable[51] = 51;
        intTable[52] = 52;
        intTable[53] = 53;
        intTable[54] = 54;
        intTable[55] = 55;
        intTable[56] = 56;
        intTable[57] = 57;
        intTable[58] = 58;
        intTable[59] = 59;
        intTable[60] = 60;
        intTable[61] = 61;
        intTable[62] = 62;
        intTable[63] = 63;
        intTable[64] = 64;
        intTable[65] = 65;
        intTable[66] = 66;
        intTable[67] = 67;
        intTable[68] = 68;
        intTable[69] = 69;
        intTable[70] = 70;
        intTable[71] = 71;
        intTable[72] = 72;
        intTable[73] = 73;
        intTable[74] = 74;
        intTable[75] = 75;
        intTable[76] = 76;
        intTable[77] = 77;
        intTable[78] = 78;
        intTable[79] = 79;
        intTable[80] = 80;
        intTable[81] = 81;
        intTable[82] = 82;
        intTable[83] = 83;
    }

    /**
     * A plain comparison used as a loop bound, as in isLessThan(index, args.length).
     */
    private static boolean isLessThan(int value1, int value2) {
        return value1 < value2;
    }

    /**
     * Tests a flag turned into 1 or 0, so isNonZero(flag ? 1 : 0) is the same as flag.
     */
    private static boolean isNonZero(int number) {
        return number != 0;
    }

    /**
     * The opposite of isNonZero: isZero(sync ? 1 : 0) is true only when sync is false.
     */
    private static boolean isZero(int number) {
        return number == 0;
    }
}
