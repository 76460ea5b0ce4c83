-- tabel konfigurasi yang dibaca inverter2.inverter
CREATE TABLE masterinstansi (
    tipe INT NOT NULL PRIMARY KEY,
    instansi VARCHAR(100) NOT NULL
);

CREATE TABLE masterquery (
    instansi INT NOT NULL,
    nofile INT NOT NULL,
    namafile VARCHAR(255) NOT NULL,
    namaLaporan VARCHAR(100) NOT NULL,
    PRIMARY KEY (instansi, nofile)
);

CREATE TABLE confkolom (
    instansi INT NOT NULL,
    noFile INT NOT NULL,
    urut INT NOT NULL,
    kolom VARCHAR(100) NOT NULL,
    PRIMARY KEY (instansi, noFile, urut)
);

CREATE TABLE setup_prop (
    no_prop INT NOT NULL PRIMARY KEY,
    nama_prop VARCHAR(100) NOT NULL
);
