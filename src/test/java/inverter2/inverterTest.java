/*
 * Runs the inverter import end to end against a fresh MySQL database. Setup loads schema.sql,
 * registers institution 'bps' with one query that maps penduduk.xml onto table penduduk, and adds
 * a province lookup from names to codes. It also writes settingMaxdb.txt and an empty log.txt in
 * the working directory. Each test drops an XML file into data/bps/2024 and calls
 * inverter(0).run(). It then checks the table rows, the file's move into a dated backup folder and
 * a log line. Tests share one static connection and one penduduk table, and each uses its own year
 * so their rows never collide.
 */
package inverter2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Berjalan di target/test-run dengan settingMaxdb.txt, log.txt dan XML miliknya sendiri
public class inverterTest {

    private static final String DATABASE = "inverter_test";
    /**
     * Reassigned in setup from the server-level connection to one bound to the test database, and
     * reused by every query helper.
     */
    private static Connection con;
    /**
     * Made absolute because its path is written into settingMaxdb.txt; both the import folder and
     * the backup folder live under it.
     */
    private static File data = new File("data").getAbsoluteFile();
    private static File folderInstansi = new File(data, "bps/2024");

    @BeforeAll
    public static void siapkan() throws Exception {
        con = DriverManager.getConnection("jdbc:mysql://localhost:3306/", "root", "");
        Statement st = con.createStatement();
        st.executeUpdate("drop database if exists " + DATABASE);
        st.executeUpdate("create database " + DATABASE);
        con = DriverManager.getConnection("jdbc:mysql://localhost:3306/" + DATABASE, "root", "");
        st = con.createStatement();
        // Path.of throws NullPointerException if the basedir system property is not set.
        String schema = Files.readString(Path.of(System.getProperty("basedir"), "schema.sql"));
        // Statements are split naively on ';', so schema.sql must not contain semicolons inside a
        // statement; the blank check skips the empty piece after the final one.
        for (String sql : schema.split(";")) {
            if (!sql.isBlank()) {
                st.executeUpdate(sql);
            }
        }
        st.executeUpdate("create table penduduk (thn date, pro int, laki int, perempuan int, keterangan varchar(40))");
        st.executeUpdate("insert into masterinstansi values (1, 'bps')");
        st.executeUpdate("insert into masterquery values (1, 1, 'penduduk.xml', 'penduduk')");
        st.executeUpdate("insert into confkolom values (1, 1, 1, 'thn'), (1, 1, 2, 'pro'), (1, 1, 3, 'laki'), (1, 1, 4, 'perempuan'), (1, 1, 5, 'keterangan')");
        // The XML carries province names, and these rows make the import store ACEH as 11 and BALI
        // as 51.
        st.executeUpdate("insert into setup_prop values (11, 'ACEH'), (51, 'BALI')");
        // One value per line: host, database, user, password, data folder with a trailing slash,
        // and year.
        Files.write(Path.of("settingMaxdb.txt"), List.of("localhost", DATABASE, "root", "", data + "/", "2024"));
        // Truncated once per run, so log lines from earlier tests in the same run remain visible
        // to later checks.
        Files.writeString(Path.of("log.txt"), "");
        folderInstansi.mkdirs();
    }

    private static void taruh(String namaFile, String thn, int aceh, int bali) throws Exception {
        // perempuan is always laki + 1, so taruh(..., 100, 200) yields the expected rows 100/101
        // and 200/201.
        Files.writeString(new File(folderInstansi, namaFile).toPath(), "<?xml version=\"1.0\"?>\n<laporan>\n"
                + "  <data><thn>" + thn + "</thn><pro>ACEH</pro><laki>" + aceh + "</laki><perempuan>" + (aceh + 1) + "</perempuan></data>\n"
                + "  <data><thn>" + thn + "</thn><pro>BALI</pro><laki>" + bali + "</laki><perempuan>" + (bali + 1) + "</perempuan></data>\n"
                + "</laporan>\n");
    }

    private static String baca(String thn) throws Exception {
        // Rows are ordered by province code, so ACEH (11) always precedes BALI (51) in the joined
        // string.
        PreparedStatement ps = con.prepareStatement("select thn, pro, laki, perempuan from penduduk where thn=? order by pro");
        ps.setString(1, thn);
        ResultSet rs = ps.executeQuery();
        String hasil = "";
        while (rs.next()) {
            hasil += rs.getString(1) + " " + rs.getInt(2) + " " + rs.getInt(3) + " " + rs.getInt(4) + ";";
        }
        return hasil;
    }

    private static void cekPindahDanLog(String namaFile) throws Exception {
        Calendar cal = Calendar.getInstance();
        File cadangan = new File(data, "backup/bps/2024/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + namaFile);
        assertFalse(new File(folderInstansi, namaFile).exists());
        assertTrue(cadangan.isFile());
        assertTrue(Files.readAllLines(Path.of("log.txt")).stream().anyMatch(baris -> baris.endsWith("->" + namaFile)));
    }

    @Test
    public void imporXmlKeTabelLaporan() throws Exception {
        taruh("penduduk.xml", "2021", 100, 200);
        new inverter(0).run();
        // A bare year such as 2021 is stored as the date 2021-01-01.
        assertEquals("2021-01-01 11 100 101;2021-01-01 51 200 201;", baca("2021-01-01"));
        cekPindahDanLog("penduduk.xml");
    }

    @Test
    public void tahunYangSudahAdaDiupdate() throws Exception {
        taruh("penduduk.xml", "2022", 1, 2);
        new inverter(0).run();
        taruh("penduduk.xml", "2022", 300, 400);
        new inverter(0).run();
        // Importing the same year again replaces the earlier values rather than adding a second
        // pair of rows.
        assertEquals("2022-01-01 11 300 301;2022-01-01 51 400 401;", baca("2022-01-01"));
    }

    @Test
    public void teksBertandaPetikDisimpanApaAdanya() throws Exception {
        // An apostrophe, then an apostrophe plus a comma, must round-trip unchanged; the second
        // pass also re-imports year 2025 over the first.
        for (String keterangan : List.of("data hari Jum'at", "data hari Jum'at, diperbaiki")) {
            Files.writeString(new File(folderInstansi, "penduduk.xml").toPath(), "<laporan><data><thn>2025</thn><pro>ACEH</pro>"
                    + "<laki>1</laki><perempuan>2</perempuan><keterangan>" + keterangan + "</keterangan></data></laporan>");
            new inverter(0).run();
            ResultSet rs = con.createStatement().executeQuery("select keterangan from penduduk where thn='2025-01-01'");
            assertTrue(rs.next());
            assertEquals(keterangan, rs.getString(1));
        }
    }

    @Test
    public void fileTakDikenalTetapDipindahDanDicatat() throws Exception {
        taruh("tidakdikenal.xml", "2023", 5, 6);
        new inverter(0).run();
        // A file name with no masterquery entry writes no rows but is still moved and logged.
        assertEquals("", baca("2023-01-01"));
        cekPindahDanLog("tidakdikenal.xml");
    }
}
