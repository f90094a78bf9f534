/*
 * Stores caught items in a MySQL table and reads back its row count, running all database work on
 * a shared pool of ten threads. conn() has to run first, because it copies the host, port,
 * database, table and credentials from LiteFish.mySQLConfig into the instance fields, then checks
 * for the table and creates it if it is missing. add() submits an insert and returns at once,
 * while getSize() and conn() block the caller until their worker finishes. Each task opens its own
 * JDBC connection from the stored fields. Errors are printed and turned into false or 0, and some
 * failure paths also set LiteFish.MySQL to null.
 */
package com.vellalin.LiteFish;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MySQLManager {

	/**
	 * These stay null until conn() fills them, and add() and getSize() build their JDBC URL from
	 * them, so before conn() that URL holds the text "null".
	 */
	String host;
	String port;
	String database;
	String table;
	String user;
	String password;
	
	/**
	 * Shut down when the plug-in is disabled, so a reload leaves no idle workers behind.
	 */
	static final ExecutorService executor = Executors.newFixedThreadPool(10);

	/**
	 * player, item, weight
	 */
	void add(Player player, ItemStack item, double weight) { // UUID, item:WOODEN_PLANK, 90 (weight)

		// Nothing is returned, so the caller never learns whether the insert succeeded.
		executor.submit(() -> {
			String url = "jdbc:mysql://" + host + ":" + port + "/" + database;

			try (Connection connection = DriverManager.getConnection(url, user, password)) {
				// Вставка данных в базу
				String insertDataQuery = "INSERT INTO " + table + " (uuid, item_type, item_count, item_custom_name, item_weight) VALUES (?, ?, ?, ?, ?)";
				try (PreparedStatement preparedStatement = connection.prepareStatement(insertDataQuery)) {
					// The five bindings follow the column order in the INSERT: uuid, type, count,
					// custom name, weight.
					preparedStatement.setString(1, player.getUniqueId().toString());
					preparedStatement.setString(2, item.getType().toString());
					preparedStatement.setInt(3, item.getAmount());
					// An empty display name is stored as SQL NULL in item_custom_name; any other
					// name has its colour codes stripped first.
					String displayName = null;
					if (! item.getItemMeta().getDisplayName().equals("")){
						displayName = ChatColor.stripColor(item.getItemMeta().getDisplayName());
					}
					preparedStatement.setString(4, displayName);
					// The weight is narrowed to float to match the FLOAT column created by conn().
					preparedStatement.setFloat(5, (float) weight);

					preparedStatement.executeUpdate();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		});

	}

	/**
	 * get count of all rows
	 */
	int getSize() {
		// getSize() waits on this future, so the caller blocks until the count query ends.
		Future<Integer> future = executor.submit(() -> {
			String url = "jdbc:mysql://" + host +":" + port + "/" + database;
			String query = "SELECT COUNT(*) FROM " + table;

			try (Connection conn = DriverManager.getConnection(url, user, password);
				 Statement stmt = conn.createStatement();
				 ResultSet rs = stmt.executeQuery(query)) {

				// COUNT(*) returns one row, so the final return 0 is only a fallback.
				if (rs.next()) {
					return rs.getInt(1);
				}

			} catch (SQLException e) {
				e.printStackTrace();
				// MySQL error 1146 means the table does not exist, so conn() rebuilds it from
				// inside this worker; this call still reports 0.
				if (e.getErrorCode() == 1146){
					conn();
				}
				return 0;
			}
			return 0;
		});

		// An interrupt or a task exception also yields 0, so callers cannot tell an empty table
		// from a failure.
		try {
			return future.get(); // Получаем результат
		} catch (InterruptedException | ExecutionException e) {
			return 0;
		}
	}


	// Подключение к базе данных, при отсутствии таблицы она создаётся
	public Boolean conn() {

		// A non-null host is taken as the sign that the config was loaded.
		if (LiteFish.mySQLConfig != null && LiteFish.mySQLConfig.host != null) {
			host = LiteFish.mySQLConfig.host;
			port = LiteFish.mySQLConfig.port;
			database = LiteFish.mySQLConfig.database;
			table = LiteFish.mySQLConfig.table;
			user = LiteFish.mySQLConfig.user;
			password = LiteFish.mySQLConfig.password;
		} else {
			// Setting the global to null makes the rest of the plug-in treat MySQL as offline.
			LiteFish.MySQL = null;
			return false;
		}

		Future<Boolean> future = executor.submit(() -> {
			String url = "jdbc:mysql://" + host + ":" + port + "/" + database;
			
			try (Connection connection = DriverManager.getConnection(url, user, password)) {

				boolean tableExists = false;

				// Проверка наличия таблицы
				DatabaseMetaData metaData = connection.getMetaData();
				// The table name is used as the name pattern within the connection's current
				// catalog, and any returned row counts as a match.
				try (ResultSet resultSet = metaData.getTables(connection.getCatalog(), null, table, null)) {
					if (resultSet.next()) {
						tableExists = true;
					}
				} catch (SQLException e) {
					// A metadata error leaves tableExists false, so the code goes on to try CREATE
					// TABLE.
					e.printStackTrace();
				}

				if (tableExists) {
					return true;
				}else{
					// Создание таблицы
					String createTableQuery = "CREATE TABLE " + table + " (id INT AUTO_INCREMENT PRIMARY KEY, uuid VARCHAR(255) NOT NULL, date TIMESTAMP DEFAULT CURRENT_TIMESTAMP, item_type VARCHAR(255) NOT NULL, item_custom_name VARCHAR(255), item_weight FLOAT, item_count int NOT NULL)";
					try (PreparedStatement createTableStatement = connection.prepareStatement(createTableQuery)) {
						createTableStatement.executeUpdate();
					} catch (SQLException e) {
						e.printStackTrace();
						// A failed CREATE returns false but leaves LiteFish.MySQL unchanged.
						return false;
					}
				}
			} catch (SQLException e) {
				// Only a failure to connect at all clears the global manager.
				LiteFish.MySQL = null;
				e.printStackTrace();
				return false;
			}
			return true;
		});

		try {
			// The caller is blocked until the check-or-create task completes.
			return future.get(); // Получаем результат
		} catch (InterruptedException | ExecutionException e) {
			return false;
		}

	}

}
