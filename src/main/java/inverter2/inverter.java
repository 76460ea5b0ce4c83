/*
 * Runs a daily import: a java.util.Timer fires run at midnight and every 24 hours after. Each run
 * reads settings from settingMaxdb.txt, connects through databaseMysql and walks the XML files in
 * one instansi/tahun folder. Per file, readXML fills the static dataXML table and sets jumlahBaris
 * and isDataAda, convertToDatabase inserts or updates one table row per XML row, and the file is
 * moved to a dated backup folder and noted in log.txt. These steps share static fields, so they
 * must run in that order.
 */
package inverter2;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

public class inverter extends TimerTask {

    /**
     * Created afresh on each run by prosesImport and used by every query in this class.
     */
    public static databaseMysql dbMax;
    private static String settingan[] = new String[10];
    private static String setting[] = new String[5];
    private static String serverLokal, databaseLokal, userLokal, passwordLokal, mainPath, tahun, backupPath;
    private static int awal, isDataAda;
    /**
     * Parsed values by row and column, both indexed from 1, so at most 299 rows and 99 columns
     * fit; rows from an earlier file remain beyond the current jumlahBaris.
     */
    private static String dataXML[][] = new String[300][100];
    private static int jumlahBaris;

    /**
     * The awal argument is not stored.
     */
    public inverter(int awal) {
        System.out.println("Report Generator");
    }

    public static void main(String[] args) throws FileNotFoundException, XMLStreamException {
        Timer timer = new Timer();
        Calendar date = Calendar.getInstance();
        System.out.println("Pertama");
        int menit = 60;
        int jam = 24;
        int hari = 1;
        int bulan = 1;
        // Sets today's midnight as the first run time, leaving milliseconds as they were. If that
        // time has passed, Timer runs the task at once, then every 1000*60*60*24 = 86,400,000 ms,
        // one day.
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.HOUR_OF_DAY, 0);
        timer.schedule(new inverter(0), date.getTime(), 1000 * 60 * menit * jam);
    }

    // Event yang akan dieksekusi pada saat run timer
    @Override
    public void run() {
        System.out.println("RUN1");
        try {
            prosesImport();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(inverter.class.getName()).log(Level.SEVERE, null, ex);
        } catch (XMLStreamException ex) {
            Logger.getLogger(inverter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Recreates the wrapper and rereads the settings on each run, so edits to settingMaxdb.txt
     * take effect on the next run. Any exception from prosesInstansi is logged, and the connection
     * is closed in either case.
     */
    private static void prosesImport() throws FileNotFoundException, XMLStreamException {
        System.out.println("fungsi 1");
        dbMax = new databaseMysql();
        bacaSetting("settingMaxdb.txt");
        String server, database, user, password;
        server = serverLokal;
        database = databaseLokal;
        user = userLokal;
        password = passwordLokal;
        boolean hasil = dbMax.koneksiMysql(server, database, user, password);
        if (hasil) {
            try {
                prosesInstansi();
            } catch (Exception ex) {
                Logger.getLogger(inverter.class.getName()).log(Level.SEVERE, null, ex);
            }
            dbMax.dbClose();

        } else {
            System.out.println("koneksi salah");
        }
    }

    /**
     * A missing file or a tenth line throws, because settingan has ten slots and filling starts at
     * index 1. The exception is printed, and the Lokal fields keep their earlier values, which are
     * null on the first run.
     */
    private static void bacaSetting(String inputFile1) {
        try {
            FileInputStream fstream = new FileInputStream(inputFile1);
            // Get the object of DataInputStream
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            //Read File Line By Line
            int a = 1;
            while ((strLine = br.readLine()) != null) {
                System.out.println(strLine);
                settingan[a] = strLine;
                a++;
            }
            serverLokal = settingan[1];
            databaseLokal = settingan[2];
            userLokal = settingan[3];
            passwordLokal = settingan[4];
            mainPath = settingan[5];
            tahun = settingan[6];
            System.out.println("pembacaan pertama selesai");
            in.close();
        } catch (Exception e) {//Catch exception if any
            System.err.println("Error: " + e.getMessage());
        }
    }

    public static void setDataXML(int x, int y, String z) {
        dataXML[x][y] = z;
    }

    public static String getDataXML(int x, int y) {
        return dataXML[x][y];
    }

    /**
     * Streams the file with external entities turned off. For each start tag it asks confkolom for
     * the column name at every position y from 1 to jumlahKolom; on a match, the next text event
     * becomes the value for row x1, column y. A match at y = 1 starts a new row, so the first
     * configured column must open each record.
     */
    private static void readXML(String namaFile, int noInst, int noFile, int jumlahKolom) throws IOException, XMLStreamException {
        String pathFile = mainPath + namaFile;
        String z = null;
        int x1 = 0;
        int y = 0;
        String instansi, sql, kolom;
        sql = "select instansi from masterinstansi where tipe=" + noInst;
        instansi = dbMax.getString(sql);
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        InputStream in = new FileInputStream(pathFile);
        XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
        // read the XML document
        while (eventReader.hasNext()) {
            XMLEvent event = eventReader.nextEvent();
            if (event.isStartElement()) {
                for (y = 1; y <= jumlahKolom; y++) {
                    // After a match the event has moved on to its text, so this test fails for the
                    // remaining positions and each start tag fills at most one cell.
                    if (event.isStartElement()) {
                        sql = "select kolom from confkolom where instansi=" + noInst + " and noFile=" + noFile + " and urut=" + y;
                        kolom = dbMax.getString(sql);
                        if (event.asStartElement().getName().getLocalPart().equals(kolom)) {
                            // kolom pertama menandai baris baru
                            if (y == 1) {
                                x1++;
                            }
                            event = eventReader.nextEvent();
                            // asCharacters throws ClassCastException when the matched tag is not
                            // followed directly by text, e.g. an empty element.
                            z = event.asCharacters().getData().toString();
                            if (kolom.equalsIgnoreCase("pro")) {
                                sql = "select no_prop from setup_prop where nama_prop=?";
                                // A province name becomes its no_prop number, or 0 when no row
                                // matches.
                                z = String.valueOf(dbMax.getInteger(sql, z));
                            }
                            if (kolom.equalsIgnoreCase("thn")) {
                                // A year such as 2015 becomes 2015-01-01, and the number of report
                                // rows with that thn is kept in isDataAda; the last thn read
                                // decides for the whole file.
                                z = z + "-01-01";
                                String sql1 = "select namaLaporan from masterquery where instansi=" + noInst + " and nofile=" + noFile;
                                String namaLaporan = dbMax.getString(sql1);
                                String sql2 = "select count(*) from " + namaLaporan + " where thn=?";
                                isDataAda = dbMax.getInteger(sql2, z);
                            }
                            setDataXML(x1, y, z);
                        }
                    }
                }
            }
        }
        eventReader.close();
        in.close();
        // Read by prosesInstansi, which passes it to convertToDatabase.
        jumlahBaris = x1;
    }

    /**
     * Builds an insert with one placeholder per column, e.g. for four columns insert into T values
     * (?,?,?,?) with row values v1..v4, and an update that sets columns 3 onward and matches on
     * thn and pro. The update path assumes columns 1 and 2 are thn and pro, in that order.
     */
    private static void convertToDatabase(int noInstansi, int noLaporan, int jumlahBaris, int jumlahKolom) {
        System.out.println("Convert Database berhasil");
        String s1;
        String sql = "select namaLaporan from masterquery where instansi=" + noInstansi + " and nofile=" + noLaporan;
        String namaLaporan = dbMax.getString(sql);
        System.out.println("nama Laporan=" + namaLaporan);
        for (int i = 1; i <= jumlahBaris; i++) {
            String nilai[] = new String[jumlahKolom];
            String nilai1[] = new String[jumlahKolom];
            sql = "insert into " + namaLaporan + " values (?";
            nilai[0] = getDataXML(i, 1);
            for (int j = 2; j <= jumlahKolom; j++) {
                sql = sql + ",?";
                nilai[j - 1] = getDataXML(i, j);
            }
            sql += ")";
            String sql1 = "update " + namaLaporan + " set ";
            s1 = dbMax.getString("select kolom from confkolom where instansi=" + noInstansi + " and noFile=" + noLaporan + " and urut=3");
            sql1 = sql1 + s1 + "=?";
            for (int j = 4; j <= jumlahKolom; j++) {
                s1 = dbMax.getString("select kolom from confkolom where instansi=" + noInstansi + " and noFile=" + noLaporan + " and urut=" + j);
                sql1 = sql1 + "," + s1 + "=?";
            }
            sql1 += " where thn=? and pro=?";
            // nilai update: kolom 3 dan seterusnya, lalu thn dan pro
            for (int j = 0; j < jumlahKolom; j++) {
                // Rotates the values by two to line up with the update; with four columns nilai1
                // is v3, v4, v1, v2 for c3=?, c4=?, thn=?, pro=?.
                nilai1[j] = nilai[(j + 2) % jumlahKolom];
            }
            // data tahun tersebut sudah ada: pakai update, bukan insert
            if (isDataAda != 0) {
                sql = sql1;
                nilai = nilai1;
            }
            // Each row is sent on its own; a failed row is only printed, and later rows still run.
            int hasil = dbMax.setUpdate(sql, nilai);
            if (hasil == 1) {
                System.out.println(sql + " " + Arrays.toString(nilai) + "-->berhasil");
            } else {
                System.out.println(sql + " " + Arrays.toString(nilai) + "-->gagal");
            }
        }
    }

    /**
     * Walks masterinstansi by tipe. The count query runs, but its result is replaced by 1, so only
     * tipe 1 is handled.
     */
    private static void prosesInstansi() throws FileNotFoundException, XMLStreamException, Exception {
        System.out.println("fungsi 2");
        String sql = "", namaInstansi = "";
        int hasilInt = 0;
        String namaFile = "";
        int jumlahInstansi = dbMax.getInteger("select count(*) from masterinstansi") - 1;
        jumlahInstansi = 1;
        for (int noInst = 1; noInst <= jumlahInstansi; noInst++) {
            sql = "select instansi from masterinstansi where tipe=" + noInst;
            namaInstansi = dbMax.getString(sql);
            String path1 = mainPath + namaInstansi + "/" + tahun + "/";
            // backupPath is built from the settings path before mainPath is reassigned. After
            // that, readXML and moveFile resolve file names inside the instansi/tahun folder.
            backupPath = mainPath + "backup/" + namaInstansi + "/" + tahun + "/";
            mainPath = path1;
            System.out.println("mainPath=" + mainPath);
            File folder = new File(path1);
            File[] listOfFiles = folder.listFiles();
            int jumlahFile = listOfFiles.length;
            for (int i = 0; i < jumlahFile; i++) {
                if (listOfFiles[i].isFile()) {
                    namaFile = listOfFiles[i].getName();
                    sql = "select nofile from masterquery where namafile=? and instansi=" + noInst;
                    // Files are matched to masterquery by name; the column count comes from
                    // confkolom by nofile alone.
                    int noFile = dbMax.getInteger(sql, namaFile);
                    sql = "select count(*) from confkolom where nofile=" + noFile;
                    int jumlahKolom = dbMax.getInteger(sql);
                    // readXML must come first, since it sets the jumlahBaris and isDataAda that
                    // convertToDatabase reads. A file is moved and logged only after its rows were
                    // sent, and an exception in any step stops the remaining files.
                    readXML(namaFile, noInst, noFile, jumlahKolom);
                    convertToDatabase(noInst, noFile, jumlahBaris, jumlahKolom);
                    moveFile(namaFile);
                    insertLog(namaFile);
                } else if (listOfFiles[i].isDirectory()) {
                }
            }
        }
    }

    /**
     * Moves the file into backupPath/month/day/, e.g. 7 March gives .../3/7/, because
     * Calendar.MONTH counts from 0. renameTo returns false rather than throwing, so a failed move
     * is only printed and the file stays in the folder for the next run.
     */
    public static void moveFile(String namaFile) {
        System.out.println(mainPath + namaFile);
        File file = new File(mainPath + namaFile);
        //tentukan folder backup berdasarkan tanggal
        Calendar cal = Calendar.getInstance();
        int tanggal = cal.get(Calendar.DAY_OF_MONTH);
        int bulan = cal.get(Calendar.MONTH) + 1;
        File dir = new File(backupPath + bulan + "/" + tanggal + "/");
        if (!dir.exists()) {
            buatDirectory(backupPath + bulan + "/" + tanggal + "/");
        }
        boolean success = file.renameTo(new File(dir, file.getName()));
        if (success) {
            System.out.println(namaFile + " pindah >> " + dir);
        } else {
            System.out.println("gagal memindah file " + namaFile);
        }
    }

    /**
     * mkdirs also creates missing parent folders. The returned flag is never set, so it is false
     * in every case, and moveFile ignores it.
     */
    private static boolean buatDirectory(String pathDirectory) {
        boolean hasil = false;
        try {
            new File(pathDirectory).mkdirs();
        } catch (Exception e) {//Catch exception if any
            System.err.println("Error: " + e.getMessage());
        }
        return hasil;
    }

    //procedure untuk memasukkan data
    public static void insertLog(String keterangan) throws Exception {
        // Rebuilds log.txt through a temp file: existing lines are copied, one line of date->file
        // name is appended, then the old log is deleted and the temp file renamed in its place. If
        // log.txt does not exist, FileInputStream throws FileNotFoundException, which ends
        // prosesInstansi.
        File outFile = new File("$$$$$$$$.tmp");
        File inFile = new File("log.txt");
        FileInputStream fis = new FileInputStream(inFile);
        BufferedReader in = new BufferedReader(new InputStreamReader(fis));
        FileOutputStream fos = new FileOutputStream(outFile);
        PrintWriter out = new PrintWriter(fos);
        Calendar cal = Calendar.getInstance();
        String tanggal = cal.getTime().toString();
//        input tanggal dan file nama
        String thisLine = null;
        int i = 1;
        while ((thisLine = in.readLine()) != null) {
            out.println(thisLine);
            i++;
        }
        out.println(tanggal + "->" + keterangan);
        //menuliskan log aktivitas program ke text file
        out.flush();
        out.close();
        in.close();
        inFile.delete();
        outFile.renameTo(inFile);
    }
}
