/*
 * Wraps one JDBC connection to a MySQL or ODBC source and runs SQL through it, reporting failures
 * on the console or in a Swing message dialog instead of throwing them. A caller first opens the
 * connection with koneksiMysql or koneksi, which store it in con; every query method then builds
 * its statement from con, so calling one before a successful connect throws NullPointerException.
 * The st and rs fields are shared by all query methods and overwritten on each call. dbClose ends
 * the session.
 */
package inverter2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

public class databaseMysql {

    /**
     * Set only by koneksiMysql or koneksi; every query method and dbClose work on it.
     */
    private Connection con;
    /**
     * Last statement used by any method; siapkan also puts its PreparedStatement here, which is
     * what getInteger and setUpdate later close.
     */
    private Statement st;
    private ResultSet rs = null;
    private String user, password, database, server;
    private int pilihan;

    /**
     * Only stores the values for the getters below; it opens no connection.
     */
    public void setKoneksi(int pilihan, String user, String password, String database, String server) {
        this.user = user;
        this.password = password;
        this.database = database;
        this.server = server;
        this.pilihan = pilihan;
    }

    public String getUser() {
        return this.user;
    }

    public String getPassword() {
        return this.password;
    }

    public String getDatabase() {
        return this.database;
    }

    public String getServer() {
        return this.server;
    }

    public int getPilihan() {
        return this.pilihan;
    }

    /**
     * Prints the arguments it is given, not the stored fields, with the password masked.
     */
    public void cekAtribut(String server, String database, String user, String password) {
        System.out.println("server   =" + server);
        System.out.println("database =" + database);
        System.out.println("user     =" + user);
        System.out.println("password =" + "****");
    }

    public boolean koneksiMysql(String server, String database, String user, String password) {
        boolean hasil = false;
        String ser = server;
        String data = database;
        String us = user;
        String pas = password;
        System.out.println("server=" + ser);
        System.out.println("database=" + data);
        System.out.println("user=" + us);
        System.out.println("password=" + "****");
        String url = "jdbc:mysql://" + ser + ":3306/" + data;
        System.out.println("url=" + url);
        try {
            Class.forName("com.mysql.jdbc.Driver");
            con = DriverManager.getConnection(url, us, pas);
            System.out.println("Koneksi MySQL berhasil");
            hasil = true;
        } catch (ClassNotFoundException ex) {
            System.err.println("Driver Error");
            ex.printStackTrace();
            hasil = false;
            System.exit(1);
        } catch (SQLException e) {
            System.out.println("Tidak berhasil koneksi" + url + us);
            hasil = false;
        }
        return hasil;
    }

    /**
     * Picks the source by pilihan: 2 opens nothing and returns 0, 1 opens the ODBC source
     * dbInterop with empty credentials, 0 opens MySQL, and any other value returns 1 without
     * connecting. The MySQL URL always targets localhost, so the server argument has no effect.
     */
    public int koneksi(int pilihan, String server, String database, String user, String password) {
        //Koneksi ke Excel atau Ms.Access atau MySQL    
        //koneksi = 0 --> Tidak Terkoneksi
        //    "  = 1 --> Terkoneksi
        int koneksi = 0;
        String url = "";
        // terhubung ke mysql 
        url = "jdbc:mysql://localhost:3306/" + database;
        if (pilihan == 2) {
            System.out.println("Koneksi ke Excel");
            return koneksi;
        } else if (pilihan == 1) {
            String dbname = "jdbc:odbc:dbInterop";
            try {
                Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
                con = DriverManager.getConnection(dbname, "", "");
                return 1;
            } catch (ClassNotFoundException ex) {
                System.err.println("Driver Error");
                ex.printStackTrace();
                System.exit(1);
                return koneksi;
            } catch (SQLException e) {
                System.out.println("Tidak berhasil koneksi");
                return koneksi;
            }
        } else if (pilihan == 0) {
            try {
                Class.forName("com.mysql.jdbc.Driver");
                con = DriverManager.getConnection(url, user, password);
                System.out.println("Koneksi MySQL berhasil");
                koneksi = 1;
            } catch (ClassNotFoundException ex) {
                System.err.println("Driver Error");
                ex.printStackTrace();
                System.exit(1);
            } catch (SQLException e) {
                System.out.println("Tidak berhasil koneksi" + url + user);
                koneksi = 0;
            }
            return koneksi;
        }
        return 1;
    }

    /**
     * Leaves the statement open so the caller can still read the returned ResultSet; on
     * SQLException it shows a dialog and returns null.
     */
    public ResultSet getResult(String sql) {
        rs = null;
        try {
            st = con.createStatement();
            rs = st.executeQuery(sql);
        } catch (SQLException se) {
            JOptionPane.showMessageDialog(null, "Gagal mengeksekusi SQL dgn perintah : " + sql);
            System.out.println(sql);
        }
        return rs;
    }

    /**
     * Returns column 1 of the last row, since each row overwrites output, or null when the query
     * yields no rows or fails. Closing st also closes its ResultSet.
     */
    public String getString(String sql) {
        String output = null;
        rs = null;
        try {
            st = con.createStatement();
            rs = st.executeQuery(sql);
            if (rs != null) {
                while (rs.next()) {
                    output = rs.getString(1);
                }
            }
            st.close();
        } catch (SQLException se) {
            JOptionPane.showMessageDialog(null, "Gagal mengeksekusi SQL dgn perintah : " + sql);
        }
        return output;
    }

    /**
     * Binds each nilai in order to the ? placeholders, then parses column 1 of the last row as an
     * int, so select count(*) gives its count. A SQL NULL or no rows gives 0; a non-numeric value
     * throws NumberFormatException, which is not caught here.
     */
    public int getInteger(String sql, String... nilai) {
        int output = 0;
        rs = null;
        try {
            rs = siapkan(sql, nilai).executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    if (rs.getString(1) == null) {
                        output = 0;
                    } else {
                        output = Integer.parseInt(rs.getString(1));
                    }
                }
            }
            // st holds the prepared statement set by siapkan, so this closes the one just run.
            st.close();
        } catch (SQLException se) {
            JOptionPane.showMessageDialog(null, "Gagal mengeksekusi SQL dgn perintah : " + sql);
        }
        return output;
    }

    /**
     * True when the query returns at least one row; the statement is left open.
     */
    public boolean cekData(String sql) {
        boolean hasil = false;
        rs = null;
        try {
            st = con.createStatement();
            rs = st.executeQuery(sql);
            if (rs.next()) {
                hasil = true;
            }
        } catch (SQLException se) {
            JOptionPane.showMessageDialog(null, "Gagal mengeksekusi SQL dgn perintah : " + sql);
        }
        return hasil;
    }

    /**
     * Runs a statement without parameters; the only sign of failure is the dialog.
     */
    public void setQuery(String sql) {
        try {
            st = con.createStatement();
            st.executeUpdate(sql);
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(null, "Gagal mengeksekusi " + sql);
        }
    }

    /**
     * Returns 1 when the parameterised statement runs and 0 on SQLException. The affected row
     * count is not checked, so an update that matches no rows still gives 1.
     */
    public int setUpdate(String sql, String... nilai) {
        int a = 0;
        try {
            siapkan(sql, nilai).executeUpdate();
            st.close();
            a = 1;
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(null, "Gagal mengeksekusi " + sql);
            a = 0;
        }
        return a;
    }

    // nilai dari file masuk sebagai parameter, bukan disambung ke SQL
    private PreparedStatement siapkan(String sql, String[] nilai) throws SQLException {
        // JDBC positions start at 1, so nilai[0] fills the first ?; an empty nilai binds nothing.
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < nilai.length; i++) {
            ps.setString(i + 1, nilai[i]);
        }
        // Stored in st so callers can close it with st.close().
        st = ps;
        return ps;
    }

    public void dbClose() {
        try {
            // con is null when no connect call has succeeded, and this line then throws
            // NullPointerException.
            con.close();
        } catch (SQLException sqlex) {
            System.err.println("Error :Koneksi Database tidak Bisa diputus");
        }
    }
}
