/*
 * Test fixture around the program's Spring context. It exposes the database manager and a
 * JdbcTemplate over the same data source. reset wipes the listed tables and refills the base rows,
 * terminals builds and wires the terminals of instance 1, and frame, chip and key forge terminal
 * frames to feed them. A test calls reset, then terminals, then chip or key to drive a terminal
 * through doAction.
 */
package galrirex;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import galrirex.comm.GlobalSetting;
import galrirex.database.DBManager;
import galrirex.database.Router;
import galrirex.terminals.TerminalCommonInterface;

/**
 * The program's Spring context over the MariaDB that .ci/run starts, and the rows every test starts from:
 * diner 1 Jan Novák (category 1, evidence number 1234) with chip 0a1b2c3d, place 1 "J", meal 1 "Oběd 1"
 * (symbol O, course 1) at 50 Kč, 500 Kč paid, a template open all day with deadlines at 23:59:59 of the day
 * itself, and the menu check off.
 */
public class TestDatabase {

    public static final String CHIP = "0a1b2c3d";
    /**
     * Static fields initialise in order: the context first, because DB and JDBC take beans from
     * it. The context is created once, when the class loads, and all tests share it.
     */
    public static final ClassPathXmlApplicationContext CONTEXT = new ClassPathXmlApplicationContext("galrirex-context.xml");
    public static final DBManager DB = (DBManager) CONTEXT.getBean("DBManager");
    public static final JdbcTemplate JDBC = new JdbcTemplate((DataSource) CONTEXT.getBean("dataSource"));

    /**
     * Every table that reset clears; a table left out of this list keeps its rows from one test to
     * the next.
     */
    private static final String[] TABLES = {"rtr_setting", "tkategorie", "tcipy", "tstravnici", "tstravnicistat", "tplatby",
            "tvydejny", "tchody", "tvlastchodu", "tcenik", "tobjednavky", "tzasji", "jidlo", "rtr_terminals", "rtr_meals",
            "rtr_messes", "rtr_buttons", "rtr_relace", "rtr_sablony", "rtr_symbols", "rtr_offsetvelikosti", "log_terminalu"};

    public static void reset() {
        for (String table : TABLES) {
            JDBC.execute("DELETE FROM " + table);
        }
        // Rows are inserted in the listed order, so the category and the chip exist before the
        // diner row that refers to them.
        sql("INSERT INTO rtr_setting (settingKey, settingValue) VALUES ('checkJidelnicek', 0)",
                "INSERT INTO tkategorie (Kategorie_Id) VALUES (1)",
                "INSERT INTO tcipy (Cip_Id, CipKod) VALUES (1, '" + CHIP + "')",
                "INSERT INTO tstravnici (Stravnik_Id, EvidencniCislo, Kategorie_Id, Cip_Id, PlatnostOd) VALUES (1, 1234, 1, 1, '2020-01-01')",
                "INSERT INTO tstravnicistat (Stravnik_Id, StravnikJmeno, StravnikPrijmeni, defaultVydejna) VALUES (1, 'Jan', 'Novák', 1)",
                "INSERT INTO tplatby (Stravnik_Id, Castka) VALUES (1, 500)",
                "INSERT INTO tvydejny VALUES (1, 'J', 'Jídelna')",
                "INSERT INTO tchody (Chod_Id, ChodTxt, ZkratkaChodu, CisloChodu, SymbolTerminalu, VybranySymbol, TypChodu) VALUES (1, 'Oběd 1', 'Ob1', 1, 'O', 'V', 2)",
                "INSERT INTO tcenik (Kategorie_Id, Chod_Id, Cena1VcetneDPH, Cena2VcetneDPH, PlatnostCenyOd) VALUES (1, 1, 50, 80, '2020-01-01')",
                "INSERT INTO rtr_sablony (variant, id_misto, platiOd, platiDo, vydejod, vydejdo, objednatdo, zrusitdo, daysObjednat, daysZrusit)"
                        + " VALUES (1, 1, '2020-01-01', '2099-12-31', '00:00:00', '23:59:59', '23:59:59', '23:59:59', 0, 0)");
    }

    public static void sql(String... statements) {
        for (String statement : statements) {
            JDBC.update(statement);
        }
    }

    public static int queryInt(String sql) {
        return JDBC.queryForObject(sql, Integer.class);
    }

    /** The terminals of instance 1 as MainPort sets them up. */
    public static List<TerminalCommonInterface> terminals() {
        // Instance 1 with reset count 20 and volume "-1", the same values as the resetAfter
        // default and the volume default in GalriRex.
        List<TerminalCommonInterface> terminals = new Router(DB, 1, 20, "-1").getTerminalAdresses();
        GlobalSetting gs = new GlobalSetting(DB);
        for (TerminalCommonInterface terminal : terminals) {
            terminal.setApplicationContext(CONTEXT);
            terminal.setDBManager(DB);
            terminal.setGlobalSetting(gs);
            terminal.init();
            // The printer is switched off; the device path is still passed.
            terminal.setPrinter(false, "/dev/lp0");
        }
        return terminals;
    }

    /** A terminal's frame to the router: [01][0A]['H'][4 bytes][flag][address][CRC]. */
    public static byte[] frame(int destination, int address, String hex8, int flag) {
        // Ten bytes: destination, length 10, 'H', four payload bytes, flag, address and checksum.
        byte[] frame = new byte[10];
        frame[0] = (byte) destination;
        frame[1] = 10;
        frame[2] = 'H';
        for (int i = 0; i < 4; i++) {
            // Each pair of hex digits becomes one byte, so "0a1b2c3d" gives 0x0a, 0x1b, 0x2c,
            // 0x3d. hex8 must hold at least eight hex digits.
            frame[3 + i] = (byte) Integer.parseInt(hex8.substring(2 * i, 2 * i + 2), 16);
        }
        frame[7] = (byte) flag;
        frame[8] = (byte) address;
        // The checksum is the low byte of the plain sum of the first nine bytes. For example, a
        // sum of 0x2A3 is stored as 0xA3.
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[9] = (byte) sum;
        return frame;
    }

    /** Hands a frame to the terminal as MainPort.serialEvent does and returns the terminal's result. */
    public static int receive(TerminalCommonInterface terminal, byte[] frame) {
        // The flag byte is passed as two hex digits; a byte formats within its own width, so 0x81
        // gives "81".
        terminal.setStrReader(String.format("%02x", frame[7]));
        terminal.setRequestOldData(false);
        return terminal.doAction(frame);
    }

    public static int chip(TerminalCommonInterface terminal, String chip) {
        // A chip read uses flag 0x81 with the chip's eight hex digits as payload.
        return receive(terminal, frame(1, terminal.getAdress(), chip, 0x81));
    }

    public static int key(TerminalCommonInterface terminal, String code) {
        // The key code is padded with "000000" to eight digits, so it must be exactly two hex
        // digits; the flag is 0x01.
        return receive(terminal, frame(1, terminal.getAdress(), code + "000000", 0x01));
    }
}
