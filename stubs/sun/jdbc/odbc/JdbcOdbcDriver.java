// Stand-in for the JDBC-ODBC bridge that Java no longer ships: a data source "jdbc:odbc:<name>"
// lives where the system property "odbc.<name>" says, as a JDBC URL, and the connection is handed on to it.
package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver {

    private static final String AWALAN = "jdbc:odbc:";

    static {
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String nama = url.substring(AWALAN.length());
        String tujuan = System.getProperty("odbc." + nama);
        if (tujuan == null) {
            throw new SQLException("Data source tidak dikenal: " + nama);
        }
        // an empty user or password leaves the data source's own in force
        Properties sisa = new Properties();
        sisa.putAll(info);
        sisa.values().removeIf(""::equals);
        return DriverManager.getConnection(tujuan, sisa);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(AWALAN);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
