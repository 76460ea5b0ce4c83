/*
 * Tests the databaseMysql wrapper against a local MySQL server reached as root with an empty
 * password. A one-time setup builds a scratch database holding one row. Each test then opens its
 * own connection through koneksi, which is expected to return 1 on success and 0 on failure. The
 * tests also check the read and write helpers and that dbClose closes the connection.
 */
package inverter2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class databaseMysqlTest {

    private static final String DATABASE = "databasemysql_test";

    @BeforeAll
    public static void siapkan() {
        // An empty database name lets the connection drop and recreate the scratch database by
        // name; the single 'odbc' row is what koneksiOdbc later reads back.
        databaseMysql db = new databaseMysql();
        db.koneksi(0, "localhost", "", "root", "");
        db.setQuery("drop database if exists " + DATABASE);
        db.setQuery("create database " + DATABASE);
        db.setQuery("create table " + DATABASE + ".sumber (nama varchar(20))");
        db.setQuery("insert into " + DATABASE + ".sumber values ('odbc')");
        db.dbClose();
    }

    @Test
    public void koneksiMysql() {
        assertEquals(1, new databaseMysql().koneksi(0, "localhost", DATABASE, "root", ""));
        // The same host and user with a wrong password must report failure as 0 rather than throw.
        assertEquals(0, new databaseMysql().koneksi(0, "localhost", DATABASE, "root", "salah"));
    }

    @Test
    public void koneksiOdbc() {
        // Mode 1 is expected to reach the database named by this property; clearing it afterwards
        // makes the same call fail with 0.
        System.setProperty("odbc.dbInterop", "jdbc:mysql://localhost:3306/" + DATABASE + "?user=root");
        databaseMysql db = new databaseMysql();
        assertEquals(1, db.koneksi(1, "", "", "", ""));
        assertEquals("odbc", db.getString("select nama from sumber"));
        db.dbClose();
        System.clearProperty("odbc.dbInterop");
        assertEquals(0, new databaseMysql().koneksi(1, "", "", "", ""));
    }

    @Test
    public void koneksiExcel() {
        // Mode 2 must fail with 0 against these MySQL connection details.
        assertEquals(0, new databaseMysql().koneksi(2, "localhost", DATABASE, "root", ""));
    }

    @Test
    public void tulisLaluBaca() throws Exception {
        databaseMysql db = new databaseMysql();
        db.koneksi(0, "localhost", DATABASE, "root", "");
        db.setQuery("create table barang (nama varchar(20), jumlah int)");
        // setUpdate returns 1 here even though the statement inserts two rows.
        assertEquals(1, db.setUpdate("insert into barang values ('meja', 3), ('kursi', null)"));
        assertEquals("meja", db.getString("select nama from barang where jumlah=3"));
        assertEquals(3, db.getInteger("select jumlah from barang where nama='meja'"));
        // The 'kursi' row has a NULL jumlah, and getInteger must return 0 for it.
        assertEquals(0, db.getInteger("select jumlah from barang where nama='kursi'"));
        assertTrue(db.cekData("select * from barang"));
        ResultSet rs = db.getResult("select nama from barang order by nama");
        assertTrue(rs.next());
        assertEquals("kursi", rs.getString(1));
        // The connection is captured from the result set to prove that dbClose closes the
        // connection behind results already handed out.
        Connection con = rs.getStatement().getConnection();
        db.dbClose();
        assertTrue(con.isClosed());
    }
}
