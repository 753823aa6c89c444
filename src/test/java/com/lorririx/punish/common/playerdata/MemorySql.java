/*
 * Implements Sql in memory. Each getter returns its public collection itself, so tests fill the
 * collections directly and the code under test sees the same objects. savePunish and saveReport
 * record their argument for later assertions, while the bulk saves and execute do nothing.
 */
package com.lorririx.punish.common.playerdata;

import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.objects.PunishPlayer;
import com.lorririx.punish.common.objects.Report;
import com.lorririx.punish.common.objects.Warn;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

// Storage kept in memory for the tests, recording what is saved
public class MemorySql implements Sql {
    public final Map<String, PunishPlayer> punishes = new HashMap<>();
    public final List<Punish> punishesList = new ArrayList<>();
    public final List<Warn> warnsList = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    /**
     * Every PunishPlayer passed to savePunish, in call order, duplicates kept.
     */
    public final List<PunishPlayer> saved = new ArrayList<>();
    public final List<Report> savedReports = new ArrayList<>();

    public Connection getConnection() { return null; }
    /**
     * Disconnecting always reports success.
     */
    public boolean deconnection() { return true; }
    /**
     * Runs each task immediately on the calling thread, so work handed to this executor has
     * finished before the call returns.
     */
    public Executor getExecutor() { return Runnable::run; }
    public Map<String, PunishPlayer> getPunishes() { return punishes; }
    public List<Punish> getPunishesList() { return punishesList; }
    public List<Warn> getWarnsList() { return warnsList; }
    public void savePunishes(boolean sync) { }
    public List<Report> getReports() { return reports; }
    public void saveReports(boolean sync) { }
    public void saveReport(Report report, boolean sync) { savedReports.add(report); }
    public void savePunish(PunishPlayer punishPlayer, boolean sync) { saved.add(punishPlayer); }
    public void execute(String query, boolean async, Object... replacement) { }
}
