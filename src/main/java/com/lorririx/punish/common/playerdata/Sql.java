/*
 * Declares the storage contract built on a JDBC Connection and an Executor: accessors for cached
 * punishments, warnings and reports, save methods that take a sync flag, and a query runner that
 * takes replacement arguments.
 */
package com.lorririx.punish.common.playerdata;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.objects.Warn;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public interface Sql {

    Connection getConnection();

    boolean deconnection();

    Executor getExecutor();

    Map<String, PunishPlayer> getPunishes();

    List<Punish> getPunishesList();

    List<Warn> getWarnsList();

    void savePunishes(boolean sync);

    List<Report> getReports();

    void saveReports(boolean sync);

    void saveReport(Report report, boolean sync);

    void savePunish(PunishPlayer punishPlayer, boolean sync);

    /**
     * This flag is named async, while the save methods take sync, so true selects the opposite
     * mode here.
     */
    void execute(String query, boolean async, Object... replacement);
}
