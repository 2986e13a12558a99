-- Databaze routeru GalriRex (MySQL / MariaDB)

CREATE TABLE IF NOT EXISTS verze (
    ur VARCHAR(20) NOT NULL DEFAULT ''
);
INSERT INTO verze (ur) SELECT '' FROM DUAL WHERE NOT EXISTS (SELECT * FROM verze);

CREATE TABLE IF NOT EXISTS rtr_setting (
    settingKey VARCHAR(64),
    settingValue INT NOT NULL DEFAULT 0,
    settingDescription VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS tkategorie (
    Kategorie_Id INT PRIMARY KEY,
    specialniPravidlo INT NOT NULL DEFAULT 0,
    velikostPorce INT NOT NULL DEFAULT 0,
    pocetDot INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS tcipy (
    Cip_Id INT AUTO_INCREMENT PRIMARY KEY,
    CipKod VARCHAR(16) NOT NULL,
    CipStav INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS tstravnici (
    Stravnik_Id INT PRIMARY KEY,
    EvidencniCislo INT,
    Kategorie_Id INT NOT NULL,
    Cip_Id INT,
    PlatnostOd DATE NOT NULL,
    PlatnostDo DATE,
    simulacekr TINYINT(1) NOT NULL DEFAULT 0,
    limitkr DECIMAL(10,2) NOT NULL DEFAULT 0,
    Hromadny TINYINT(1) NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS tstravnicistat (
    Stravnik_Id INT PRIMARY KEY,
    StravnikJmeno VARCHAR(64),
    StravnikPrijmeni VARCHAR(64),
    defaultVydejna INT NOT NULL DEFAULT 0,
    fixvyd TINYINT(1) NOT NULL DEFAULT 0,
    DefVlastChodu_id INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS tplatby (
    Platba_Id INT AUTO_INCREMENT PRIMARY KEY,
    Stravnik_Id INT NOT NULL,
    Castka DECIMAL(10,2) NOT NULL
);

CREATE TABLE IF NOT EXISTS tvydejny (
    Vydejna_Id INT PRIMARY KEY,
    ZkrV VARCHAR(8),
    VydejnaTxt VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS tchody (
    Chod_Id INT PRIMARY KEY,
    ChodTxt VARCHAR(64),
    ZkratkaChodu VARCHAR(16),
    CisloChodu INT NOT NULL DEFAULT 1,
    SymbolTerminalu VARCHAR(8),
    VybranySymbol VARCHAR(1),
    TypChodu INT NOT NULL DEFAULT 0,
    PoradiChodu INT NOT NULL DEFAULT 0,
    PrioritaC12 INT NOT NULL DEFAULT 0,
    SkupChodu_id INT,
    ZobrazitChod TINYINT(1) NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS tvlastchodu (
    VlastChodu_Id INT PRIMARY KEY,
    ZkratkaVlast VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS tcenik (
    Cenik_Id INT AUTO_INCREMENT PRIMARY KEY,
    Kategorie_Id INT NOT NULL,
    Chod_Id INT NOT NULL,
    PocetKusu INT NOT NULL DEFAULT 1,
    PocetKusuDo INT NOT NULL DEFAULT 0,
    DotChod TINYINT(1) NOT NULL DEFAULT 0,
    Cena1VcetneDPH DECIMAL(10,2) NOT NULL DEFAULT 0,
    Cena2VcetneDPH DECIMAL(10,2) NOT NULL DEFAULT 0,
    PlatnostCenyOd DATE NOT NULL,
    PlatnostCenyDo DATE
);

CREATE TABLE IF NOT EXISTS tobjednavky (
    Objednavka_Id INT AUTO_INCREMENT PRIMARY KEY,
    Stravnik_Id INT NOT NULL,
    Jidelna_Id INT NOT NULL DEFAULT 0,
    Vydejna_Id INT NOT NULL,
    Datum DATE NOT NULL,
    Chod_Id INT NOT NULL,
    Kusu INT NOT NULL DEFAULT 1,
    KusuC1 INT NOT NULL DEFAULT 0,
    KusuC2 INT NOT NULL DEFAULT 0,
    VydanoKusu INT NOT NULL DEFAULT 0,
    VlastChodu_Id INT NOT NULL DEFAULT 0,
    CasObj TIME,
    DatumObj DATE,
    ZdrojObj_Id INT,
    VydejPrvniDatum DATE,
    VydejPrvniCas TIME,
    VydejPosledniDatum DATE,
    VydejPosledniCas TIME,
    VydanoZdroj INT,
    platne INT NOT NULL DEFAULT 0,
    UNIQUE KEY objednavka_den (Stravnik_Id, Vydejna_Id, Datum, Chod_Id)
) AUTO_INCREMENT = 100; -- id 1 a 99 by se pletly s navratovymi kody hasUserSpecifiedOrdered

CREATE TABLE IF NOT EXISTS tzasji (
    Stravnik_Id INT NOT NULL,
    Chod_Id INT NOT NULL
);

CREATE TABLE IF NOT EXISTS jidlo (
    Id_misto INT NOT NULL,
    Datum DATE NOT NULL,
    cid INT NOT NULL,
    jidel_max INT NOT NULL DEFAULT 0,
    schvaleno TINYINT(1) NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS rtr_terminals (
    ID INT PRIMARY KEY,
    address INT NOT NULL,
    type INT NOT NULL,
    display TINYINT(1) NOT NULL DEFAULT 1,
    place_id INT NOT NULL DEFAULT 0,
    week INT NOT NULL DEFAULT 0,
    configuration VARCHAR(64) NOT NULL DEFAULT '',
    mode INT NOT NULL DEFAULT 0,
    instance INT NOT NULL DEFAULT 1,
    watchStamp DATETIME
);

CREATE TABLE IF NOT EXISTS rtr_meals (
    terminal_id INT NOT NULL,
    meal_id INT NOT NULL,
    vydejod TIME,
    vydejdo TIME,
    moreBeep INT NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS rtr_messes (
    terminal_id INT NOT NULL,
    meal_id INT NOT NULL,
    showposition INT NOT NULL,
    showrest TINYINT(1) NOT NULL DEFAULT 0,
    velikostPorce INT NOT NULL DEFAULT 0,
    vydejod TIME,
    vydejdo TIME
);

CREATE TABLE IF NOT EXISTS rtr_buttons (
    terminal_id INT NOT NULL,
    button INT NOT NULL,
    meal_id INT NOT NULL
);

CREATE TABLE IF NOT EXISTS rtr_relace (
    relace_id INT PRIMARY KEY,
    hlavni_chod_id INT NOT NULL,
    zavisly_chod_id INT NOT NULL,
    automat TINYINT(1) NOT NULL DEFAULT 0,
    chody_cnt INT NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS rtr_sablony (
    id INT AUTO_INCREMENT PRIMARY KEY,
    variant INT NOT NULL,
    id_misto INT NOT NULL,
    id_kategorie INT NOT NULL DEFAULT 0,
    relace_id INT,
    platiOd DATE NOT NULL,
    platiDo DATE,
    priority INT NOT NULL DEFAULT 0,
    vydejod TIME,
    vydejdo TIME,
    objednatdo TIME NOT NULL DEFAULT '14:00:00',
    zrusitdo TIME NOT NULL DEFAULT '14:00:00',
    daysObjednat INT NOT NULL DEFAULT 1,
    daysZrusit INT NOT NULL DEFAULT 1,
    absolutelimitobjednat TINYINT(1) NOT NULL DEFAULT 0,
    absolutelimitzrusit TINYINT(1) NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS rtr_symbols (
    chod_id INT NOT NULL,
    velikostPorce INT NOT NULL DEFAULT 0,
    VlastnostChodu_Id INT,
    indexCeny INT NOT NULL DEFAULT 0,
    symbol INT NOT NULL
);

CREATE TABLE IF NOT EXISTS rtr_offsetvelikosti (
    velikostPorce INT PRIMARY KEY,
    offsetVelikosti INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS log_terminalu (
    id INT AUTO_INCREMENT PRIMARY KEY,
    cas DATETIME NOT NULL,
    chip VARCHAR(16),
    adress INT,
    type INT,
    place_id INT,
    mode INT,
    result INT,
    clovek_id INT,
    popis VARCHAR(255)
);
