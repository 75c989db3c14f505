/*
 * Keeps one JDBC connection to the MySQL server set in the configuration; getConnection runs
 * setupConnection first, so callers get the cached connection or a newly opened one.
 */
package me.renberix.corereport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.configuration.file.FileConfiguration;

public class SQLManager {

    private final FileConfiguration config;
    private Connection connection;

    public SQLManager(FileConfiguration config) {
        this.config = config;
    }

    public Connection getConnection() throws SQLException {
        setupConnection();
        return connection;
    }

    // opens a connection to the server in config.yml, a fresh one once the last was closed
    public void setupConnection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            connection = DriverManager.getConnection("jdbc:mysql://" + config.getString("SQL-host") + ":" + config.getInt("SQL-port") + "/" + config.getString("SQL-database"),
                    config.getString("SQL-user"), config.getString("SQL-password"));
        }
    }
}
