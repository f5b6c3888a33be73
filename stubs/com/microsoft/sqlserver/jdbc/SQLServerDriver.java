// Stand-in for Microsoft's SQL Server JDBC driver: hands jdbc:sqlserver:// URLs on to an H2 TCP server.
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements Driver {
    private static final String PREFIX = "jdbc:sqlserver://";

    static {
        try {
            DriverManager.registerDriver(new SQLServerDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    // jdbc:sqlserver://host:port;key=value;... keeps databaseName, user and password
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String[] parts = url.substring(PREFIX.length()).split(";");
        Properties props = new Properties();
        for (String part : parts) {
            String[] pair = part.split("=", 2);
            props.setProperty(pair[0], pair.length == 2 ? pair[1] : "");
        }
        // Opens an H2 connection in SQL Server mode to host:port and the named database, whereas
        // the real driver talks to SQL Server itself; other URL properties are dropped.
        return DriverManager.getConnection("jdbc:h2:tcp://" + parts[0] + "/./" + props.getProperty("databaseName") + ";MODE=MSSQLServer",
                props.getProperty("user"), props.getProperty("password"));
    }

    public boolean acceptsURL(String url) { return url != null && url.startsWith(PREFIX); }
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
    public int getMajorVersion() { return 1; }
    public int getMinorVersion() { return 0; }
    public boolean jdbcCompliant() { return false; }
    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
