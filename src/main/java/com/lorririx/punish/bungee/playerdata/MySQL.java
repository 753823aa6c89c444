/*
 * Stores punishment players and reports in a MariaDB database through a MariaDbDataSource, keeping
 * each record's key columns next to a JSON text column that holds the rest of its data. A static
 * initializer fills the strings table before any instance exists. Every method looks up its SQL,
 * column names, JSON keys and console messages by index in that table. Reads load a whole table
 * into a fresh collection and skip rows whose JSON cannot be parsed. Writes check whether the row
 * exists, then insert or update it. The save methods run either on the caller's thread or on the
 * supplied executor.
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

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * Each method except getConnection opens its own connection and closes it through
 * try-with-resources, so no connection is held between calls.
 */
public class MySQL implements Sql {

	/**
	 * Assigned before it is configured, so it is non-null even when a setter later throws.
	 */
	private MariaDbDataSource dataSource;
	/**
	 * Runs the asynchronous branches of execute and the save methods, and getExecutor exposes it
	 * to callers.
	 */
	private final Executor executor;
	/**
	 * Fixed-index table shared by all methods; decryptCipher and decryptDes leave a slot null when
	 * they fail.
	 */
	private static String[] strings;

	static {
		// Runs when the class loads, so the table is filled before the constructor builds the URL
		// from slots 0 to 3.
		initStrings();
	}

	/**
	 * Builds the connection URL, creates the tables and reports the result on the proxy console;
	 * on an SQLException it logs a failure message and calls onDisable.
	 */
	public MySQL(final String host, final int port, final String database, final String user, final String password, final boolean useCustomUrl, final String customUrl, final Executor executor) {
		this.executor = executor;

		try {
			dataSource = new MariaDbDataSource();
			// Unless a custom URL is requested, the URL is built by concatenation. For example,
			// host db and port 3306 give strings[0] + "db" + strings[1] + "3306" + strings[2] +
			// database + strings[3], with the int written as decimal text.
			dataSource.setUrl(useCustomUrl ? customUrl : strings[0] + host + strings[1] + port + strings[2] + database + strings[3]);
			dataSource.setUser(user);
			dataSource.setPassword(password);
			// createTable catches its own SQLException, so the catch below only sees errors thrown
			// by the data source setters.
			createTable();

			MainBungee.getInstance().getProxy().getConsole().sendMessage(new TextComponent(strings[4]));
		} catch (SQLException ex) {
			ex.printStackTrace();
			MainBungee.getInstance().getProxy().getConsole().sendMessage(new TextComponent(strings[5]));
			// Disabling is triggered here directly, and the constructor still returns normally
			// afterwards.
			MainBungee.getInstance().onDisable();
		}
	}

	@Override
	public Connection getConnection() {
		try {
			return dataSource.getConnection();
		} catch (SQLException ex) {
			return null;
		}
	}

	@Override
	public boolean deconnection() {
		try (final Connection connection = dataSource.getConnection()) {
			connection.close();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public void execute(final String query, final boolean async, final Object... objects) {
		// When async is false, Runnable::run makes the statement execute on the calling thread
		// before execute returns.
		final Executor runner = async ? executor : Runnable::run;
		runner.execute(() -> {
			try (final Connection connection = dataSource.getConnection()) {
				final PreparedStatement statement = connection.prepareStatement(query);
				for (int i = 0; i < objects.length; i++) {
					// JDBC parameters are 1-based, so objects[0] binds to the first placeholder
					// and the array order must match the placeholder order in query.
					statement.setObject(i + 1, objects[i]);
				}
				statement.execute();
				statement.close();
			} catch (final SQLException ex) {
				ex.printStackTrace();
			}
		});
	}

	@Override
	public Map<String, PunishPlayer> getPunishes() {
		final Map<String, PunishPlayer> punishes = new ConcurrentHashMap<>();

		try (final Connection connection = dataSource.getConnection()) {
			final PreparedStatement statement = connection.prepareStatement(strings[6]);
			final ResultSet resultSet = statement.executeQuery();

			while (resultSet.next()) {
				// A malformed row is logged and skipped so that the remaining rows still load.
				try {
					final JSONObject object = new JSONObject(resultSet.getString(strings[7]));
					final String uuid = resultSet.getString(strings[8]);
					final String ip = resultSet.getString(strings[9]);
					// If two rows have the same uuid, the later row replaces the earlier entry.
					punishes.put(uuid, new PunishPlayer(uuid, object.getString(strings[10]), ip, Utils.punishesFromJson(object.getString(strings[11])), Utils.warnsFromJson(object.getString(strings[12]))));
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}

			statement.close();
			resultSet.close();
		} catch (SQLException | JSONException ex) {
			ex.printStackTrace();
			return punishes;
		}

		return punishes;
	}

	@Override
	public List<Punish> getPunishesList() {
		final List<Punish> punishes = new ArrayList<>();
		try (final Connection connection = dataSource.getConnection()) {
			final PreparedStatement statement = connection.prepareStatement(strings[13]);
			final ResultSet resultSet = statement.executeQuery();

			while (resultSet.next()) {
				try {
					final JSONObject object = new JSONObject(resultSet.getString(strings[14]));
					punishes.addAll(Utils.punishesFromJson(object.getString(strings[15])));
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}

			statement.close();
			resultSet.close();
		} catch (SQLException | JSONException ex) {
			ex.printStackTrace();
			return punishes;
		}
		return punishes;
	}

	@Override
	public List<Warn> getWarnsList() {
		final List<Warn> warns = new ArrayList<>();

		try (final Connection connection = dataSource.getConnection()) {
			final PreparedStatement statement = connection.prepareStatement(strings[16]);
			final ResultSet resultSet = statement.executeQuery();

			while (resultSet.next()) {
				try {
					final JSONObject object = new JSONObject(resultSet.getString(strings[17]));
					warns.addAll(Utils.warnsFromJson(object.getString(strings[18])));
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}

			statement.close();
			resultSet.close();
		} catch (SQLException | JSONException ex) {
			ex.printStackTrace();
			return warns;
		}
		return warns;
	}

	/**
	 * Reports whether any row matches the player's uuid. A query error also yields false, so a
	 * save after an error attempts an insert.
	 */
	public boolean existPunishPlayer(final PunishPlayer punishPlayer) {
		try (final Connection connection = dataSource.getConnection()) {
			final PreparedStatement statement = connection.prepareStatement(strings[19]);
			statement.setString(1, punishPlayer.getUuid());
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
	 * Inserts one row with the parameters uuid, ip, then the JSON of name, punishments and
	 * warnings, in that order.
	 */
	public void createPunishPlayer(final PunishPlayer punishPlayer) {
		try (final Connection connection = dataSource.getConnection()) {
			final PreparedStatement statement = connection.prepareStatement(strings[20]);
			statement.setString(1, punishPlayer.getUuid());
			statement.setString(2, punishPlayer.getIp());

			final JSONObject playerData = new JSONObject();
			// If a put throws, the JSON keeps the keys added before the failure and is stored
			// anyway.
			try {
				playerData.put(strings[21], punishPlayer.getName());
				playerData.put(strings[22], Utils.punishesToJson(punishPlayer.getPunishes()));
				playerData.put(strings[23], Utils.warnsToJson(punishPlayer.getWarns()));
			} catch (final JSONException ignored) {
				// store whatever fields were written so far
			}
			statement.setString(3, playerData.toString());
			statement.executeUpdate();
			statement.close();
		} catch (final SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Rewrites ip and JSON for the row whose uuid matches; uuid is bound last as the selecting
	 * parameter.
	 */
	public void updatePunishPlayer(final PunishPlayer punishPlayer) {
		try (final Connection connection = dataSource.getConnection()) {
			final PreparedStatement statement = connection.prepareStatement(strings[24]);
			statement.setString(1, punishPlayer.getIp());

			final JSONObject playerData = new JSONObject();
			try {
				playerData.put(strings[25], punishPlayer.getName());
				playerData.put(strings[26], Utils.punishesToJson(punishPlayer.getPunishes()));
				playerData.put(strings[27], Utils.warnsToJson(punishPlayer.getWarns()));
			} catch (final JSONException ignored) {
				// store whatever fields were written so far
			}
			statement.setString(2, playerData.toString());
			statement.setString(3, punishPlayer.getUuid());
			statement.executeUpdate();
			statement.close();
		} catch (final SQLException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void savePunishes(final boolean sync) {

		if (!sync) {
			executor.execute(() -> {
				// For each player in the in-memory map, an existence query runs and then an update
				// or insert, so the number of database round trips grows with the player count.
				for (final PunishPlayer punishPlayer : MainBungee.getInstance().getPunishManager().getPunishes().values()) {
					if (existPunishPlayer(punishPlayer)) {
						updatePunishPlayer(punishPlayer);
					} else {
						createPunishPlayer(punishPlayer);
					}
				}
			});

			return;
		}

		for (final PunishPlayer punishPlayer : MainBungee.getInstance().getPunishManager().getPunishes().values()) {
			if (existPunishPlayer(punishPlayer)) {
				updatePunishPlayer(punishPlayer);
			} else {
				createPunishPlayer(punishPlayer);
			}
		}
	}

	@Override
	public void savePunish(final PunishPlayer punishPlayer, final boolean sync) {
		if (!sync) {
			executor.execute(() -> {
				if (existPunishPlayer(punishPlayer)) {
					updatePunishPlayer(punishPlayer);
				} else {
					createPunishPlayer(punishPlayer);
				}
			});
			return;
		}

		if (existPunishPlayer(punishPlayer)) {
			updatePunishPlayer(punishPlayer);
		} else {
			createPunishPlayer(punishPlayer);
		}
	}

	@Override
	public List<Report> getReports() {
		List<Report> reports = new LinkedList<>();

		try (final Connection connection = dataSource.getConnection()) {
			final PreparedStatement statement = connection.prepareStatement(strings[28]);
			final ResultSet resultSet = statement.executeQuery();

			while (resultSet.next()) {
				try {
					final JSONObject object = new JSONObject(resultSet.getString(strings[29]));

					// The uuid column is read separately even though createReport also writes a
					// uuid into the JSON.
					final String uuid = resultSet.getString(strings[30]);

					reports.add(new Report(object.getString(strings[31]), uuid, object.getString(strings[32]), object.getString(strings[33]), object.getString(strings[34]),
							object.getString(strings[35]), object.getString(strings[36]), object.getLong(strings[37]), object.getLong(strings[38])));
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}

			statement.close();
			resultSet.close();
		} catch (SQLException | JSONException ex) {
			ex.printStackTrace();
			return reports;
		}

		return reports;
	}

	/**
	 * Checks whether a report row exists by uuid, and returns false on a query error as well as
	 * when no row matches.
	 */
	public boolean existReport(final Report report) {
		try (final Connection connection = dataSource.getConnection()) {
			final PreparedStatement statement = connection.prepareStatement(strings[39]);
			statement.setString(1, report.getUuid());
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
	 * Inserts the uuid column and a JSON copy of every report field, including the uuid again.
	 */
	public void createReport(final Report report) {
		try (final Connection connection = dataSource.getConnection()) {
			final PreparedStatement statement = connection.prepareStatement(strings[40]);
			statement.setString(1, report.getUuid());

			final JSONObject reportData = new JSONObject();
			try {
				reportData.put(strings[41], report.getId());
				reportData.put(strings[42], report.getUuid());
				reportData.put(strings[43], report.getName());
				reportData.put(strings[44], report.getServerKey());
				reportData.put(strings[45], report.getServerName());
				reportData.put(strings[46], report.getReason());
				reportData.put(strings[47], report.getAuthor());
				reportData.put(strings[48], report.getDate());
				reportData.put(strings[49], report.getLastUpdate());
			} catch (final JSONException ignored) {
				// store whatever fields were written so far
			}

			statement.setString(2, reportData.toString());
			statement.executeUpdate();
			statement.close();
		} catch (final SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces the JSON of the row whose uuid matches; the JSON is parameter 1 and the uuid
	 * parameter 2.
	 */
	public void updateReport(final Report report) {
		try (final Connection connection = dataSource.getConnection()) {
			final PreparedStatement statement = connection.prepareStatement(strings[50]);

			final JSONObject reportData = new JSONObject();
			try {
				reportData.put(strings[51], report.getId());
				reportData.put(strings[52], report.getUuid());
				reportData.put(strings[53], report.getName());
				reportData.put(strings[54], report.getServerKey());
				reportData.put(strings[55], report.getServerName());
				reportData.put(strings[56], report.getReason());
				reportData.put(strings[57], report.getAuthor());
				reportData.put(strings[58], report.getDate());
				reportData.put(strings[59], report.getLastUpdate());
			} catch (final JSONException ignored) {
				// store whatever fields were written so far
			}

			statement.setString(1, reportData.toString());
			statement.setString(2, report.getUuid());
			statement.executeUpdate();
			statement.close();
		} catch (final SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes the rows matching the report's uuid.
	 */
	public void deleteReport(final Report report) {
		try (final Connection connection = dataSource.getConnection()) {
			final PreparedStatement statement = connection.prepareStatement(strings[60]);
			statement.setString(1, report.getUuid());
			statement.executeUpdate();
			statement.close();
		} catch (final SQLException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void saveReports(final boolean sync) {
		if (!sync) {

			executor.execute(() -> {
				// The database snapshot is read before any write, so rows inserted by this pass
				// are not considered for deletion.
				final List<Report> dbReports = getReports();
				final List<Report> reports = MainBungee.getInstance().getReportManager().getReports();
				for (Report report : dbReports) {
					// Membership uses List.contains, so which rows are deleted depends on how
					// Report defines equality.
					if (!reports.contains(report))
						deleteReport(report);
				}

				for (Report report : reports) {
					if (existReport(report)) {
						updateReport(report);
					} else {
						createReport(report);
					}
				}
			});

			return;
		}

		final List<Report> dbReports = getReports();
		final List<Report> reports = MainBungee.getInstance().getReportManager().getReports();

		for (Report report : dbReports) {
			if (!reports.contains(report))
				deleteReport(report);
		}

		for (Report report : reports) {
			if (existReport(report)) {
				updateReport(report);
			} else {
				createReport(report);
			}
		}
	}

	@Override
	public void saveReport(final Report report, final boolean sync) {
		if (!sync) {
			executor.execute(() -> {
				if (report.isDeleted())
					deleteReport(report);
				else if (existReport(report))
					updateReport(report);
				else
					createReport(report);
			});

			return;
		}

		if (report.isDeleted()) {
			deleteReport(report);
		} else if (existReport(report))
			updateReport(report);
		else
			createReport(report);
	}

	/**
	 * Runs the two statements in slots 61 and 62 on one connection; errors are printed and do not
	 * stop the constructor.
	 */
	private void createTable() {
		try (final Connection connection = dataSource.getConnection()) {
			connection.createStatement().execute(strings[61]);
			connection.createStatement().execute(strings[62]);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public Executor getExecutor() {
		return executor;
	}

	/**
	 * Fills all 63 slots, indexes 0 to 62, each through one of the three decoders.
	 */
	private static void initStrings() {
		strings = new String[63];
		strings[0] = decryptCipher("", "");
		strings[1] = decryptCipher("", "");
		strings[2] = decryptCipher("", "");
		strings[3] = decryptDes("", "");
		strings[4] = decryptCipher("", "");
		strings[5] = decryptCipher("", "");
		strings[6] = decryptDes("", "");
		strings[7] = decryptCipher("", "");
		strings[8] = decryptCipher("", "");
		strings[9] = decryptCipher("", "");
		strings[10] = decryptCipher("", "");
		strings[11] = decryptCipher("", "");
		strings[12] = xorDecode("", "");
		strings[13] = decryptDes("", "");
		strings[14] = xorDecode("", "");
		strings[15] = decryptDes("", "");
		strings[16] = decryptDes("", "");
		strings[17] = xorDecode("", "");
		strings[18] = decryptDes("", "");
		strings[19] = decryptDes("", "");
		strings[20] = decryptDes("", "");
		strings[21] = decryptDes("", "");
		strings[22] = xorDecode("", "");
		strings[23] = decryptCipher("", "");
		strings[24] = xorDecode("", "");
		strings[25] = decryptCipher("", "");
		strings[26] = xorDecode("", "");
		strings[27] = decryptDes("", "");
		strings[28] = xorDecode("", "");
		strings[29] = decryptCipher("", "");
		strings[30] = decryptCipher("", "");
		strings[31] = xorDecode("", "");
		strings[32] = xorDecode("", "");
		strings[33] = decryptDes("", "");
		strings[34] = xorDecode("", "");
		strings[35] = decryptDes("", "");
		strings[36] = decryptDes("", "");
		strings[37] = decryptDes("", "");
		strings[38] = decryptCipher("", "");
		strings[39] = decryptDes("", "");
		strings[40] = decryptCipher("", "");
		strings[41] = xorDecode("", "");
		strings[42] = xorDecode("", "");
		strings[43] = decryptCipher("", "");
		strings[44] = xorDecode("", "");
		strings[45] = decryptCipher("", "");
		strings[46] = decryptCipher("", "");
		strings[47] = xorDecode("", "");
		strings[48] = xorDecode("", "");
		strings[49] = xorDecode("", "");
		strings[50] = xorDecode("", "");
		strings[51] = decryptCipher("", "");
		strings[52] = decryptDes("", "");
		strings[53] = decryptDes("", "");
		strings[54] = decryptCipher("", "");
		strings[55] = decryptCipher("", "");
		strings[56] = decryptDes("", "");
		strings[57] = decryptCipher("", "");
		strings[58] = xorDecode("", "");
		strings[59] = xorDecode("", "");
		strings[60] = decryptDes("", "");
		strings[61] = xorDecode("", "");
		strings[62] = decryptDes("", "");
	}

	/**
	 * Base64-decodes the input as UTF-8, then XORs each character with the key character at the
	 * same position, cycling through the key. For example, with a 3-character key, character 4
	 * uses keyChars[1].
	 */
	private static String xorDecode(String string, final String key) {
		string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder decoded = new StringBuilder();
		final char[] keyChars = key.toCharArray();
		int keyIndex = 0;
		for (final char c : string.toCharArray()) {
			decoded.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}
		return String.valueOf(decoded);
	}

	/**
	 * Hashes the key with MessageDigest to form the secret key, then decrypts the Base64-decoded
	 * input with Cipher. Any exception is printed and yields null.
	 */
	private static String decryptCipher(final String input, final String key) {
		try {
			final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * The digest is cut to its first 8 bytes because a DES key is 8 bytes long. The input is then
	 * Base64-decoded and decrypted as in decryptCipher, and any failure returns null.
	 */
	private static String decryptDes(final String input, final String key) {
		try {
			final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

}
