/*
 * Handles one terminal exchange, from a raw received frame to display output and database updates
 * for a meal-issuing terminal. basePrimaryCheck parses the frame into the shared fields adr and
 * command and sets the chip code. extendedPrimaryCheck (or extendedPrimaryCheckForMarkTime) then
 * checks the address and command, and resolves the chip to a Cip_Id and a User through JDBC
 * statements from dbmanager. hasUserOrdered picks the order to issue and fills MealOrder, the
 * segment and the temporary display text. setInformationDisplay writes those to display lines, and
 * requestMeal records an issued piece. The extended checks clear command, so basePrimaryCheck must
 * run before each of them.
 */
package galrirex.terminals;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.IncorrectResultSizeDataAccessException;

import galrirex.termutils.MealOrder;
import galrirex.user.User;
import galrirex.util.StringConvertor;

@Configurable
public abstract class TerminalBase extends TerminalCommonModel
        implements TerminalCommonInterface {

    /**
     * Used only for credit lookups through getCredit; it is replaced by the "selectDao" bean in
     * init, or fetched lazily in getSelectDao when still null and a context is set.
     */
    @Autowired
    private JdbcSelectDao selectDao;
    /**
     * Resolves a user's evidence number to a chip code in sendMessesIgnoreVolume; init replaces it
     * with the "terminalBaseDao" bean when a context is present.
     */
    @Autowired
    private TerminalBaseDao terminalBaseDao;

    /**
     * When non-null, this context is the source of beans looked up by name, and those beans
     * override whatever was autowired.
     */
    private ApplicationContext applicationContext;

    @Override
    public void init() {
        if (getApplicationContext() != null) {
            setSelectDao((JdbcSelectDao) getApplicationContext().getBean(
                    "selectDao"));
            setTerminalBaseDao((TerminalBaseDao) getApplicationContext()
                    .getBean("terminalBaseDao"));
        }
    }

    ///////////////////////// STATIC VALUES //////////////////////////

    public final static char BEEP_SHORT = '1';

    public final static char BEEP_LONG = 'F';

    public final static char ADDITIONAL_DISPLAY_SHOW = '0';

    public final static char ADDITIONAL_DISPLAY_DONT_SHOW = '1';

    private static final String NON_MESSES = "0000";

    ///////////////////////// COMMON VARIABLES //////////////////////////

    // Common logger
    protected static final Logger LOGGER
            = Logger.getLogger(TerminalBase.class);

    /**
     * One-character command taken from the third byte of the frame; the extended checks accept
     * only "H" and null this field in their finally blocks, so a second check on the same frame
     * throws NullPointerException at compareTo.
     */
    protected String command;

    /**
     * Frames whose address byte equals this value are handled as new; frames whose address is this
     * value plus 50 are handled as repeats.
     */
    private int myAddress = 1;

    /**
     * Receives the order id and result code from hasUserOrdered; it must be set before that method
     * runs, because the method dereferences it on every path that reaches setOrder.
     */
    private MealOrder mealOrder;

    private String tempDisplayText;

    //////// CONSTRUCTORS //////////////////////////////////////////////////////
    public TerminalBase() {
        super();
    }

    ////////////////// SETTERS && GETTERS //////////////////////////////////////


    protected void setMealOrder(MealOrder mealOrder) {
        this.mealOrder = mealOrder;
    }

    protected MealOrder getMealOrder() {
        return mealOrder;
    }

    /////////////////////// COMMON METHODS ///////////////////////////////////////

    protected void setTempDisplayText(String tempDisplayText) {
        this.tempDisplayText = tempDisplayText;
    }

    public String getTempDisplayText() {
        return tempDisplayText;
    }

    /**
     * Raw address byte of the last frame, written by basePrimaryCheck and read by the extended
     * checks through isForMe and sendedTwice.
     */
    protected byte adr;

    protected int terminalType;

    /**
     * Check 1: - base precheck, reads address, command and chip code from the buffer
     *
     * @param buf received bytes, the second byte holds the message length
     * @return 1 if the chip code was read, -1 otherwise
     */
    protected int basePrimaryCheck(byte[] buf) {

        // Bytes 0 and 1 hold the address and message length and byte 2 the command; buf must
        // contain at least buf[1] bytes or arraycopy throws, and buf[1] is a signed byte.
        byte buf3[];
        String strResponse;
        try {
            LOGGER.debug("zahajuji basePrimaryCheck");
            adr = buf[0];
            command = new String(buf, 2, 1);
            // The copy covers only the declared length, so any trailing bytes in buf are left out
            // of the hex string.
            int length = buf[1];
            buf3 = new byte[length];
            System.arraycopy(buf, 0, buf3, 0, length);
            // The chip code is the slice from index 6 up to 14 of this string, so only strings
            // longer than 14 characters pass; exactly 14 characters is treated as missing.
            strResponse = StringConvertor.hexToString(buf3);

            if (strResponse.length() > 14) {
                setChipCode(strResponse.substring(6, 14));
                // The watch stamp is refreshed only after a chip code has been read, and only when
                // gs.isWatchTerminals() is true.
                if (gs.isWatchTerminals()) {
                    updateWatchDatabase(getTerminalID());
                }
                return 1;
            } else {
                LOGGER.fatal("Nastala kriticka chyba pri komunikaci."
                                + " Byl ocekavan kod cipu, ale pravdepodobne nebyl v retezci prijat."
                                + " Zkontrolujte prosim delku retezce: " + strResponse);
                // Clearing the temporary text and the display stops a stale screen from an earlier
                // frame being shown after a failed read.
                setTempDisplayText(null);
                getDisplay().nullDisplay();
                return -1;
            }
        } finally {
            // These assignments only drop this method's local references; the caller's array is
            // not affected.
            buf3 = null;
            strResponse = null;
            buf = null;
        }
    }

    /**
     * Handles signals coming from the display. Code starting with "7a" sends
     * the counts of issued/remaining portions to lines 4 and 5, codes starting
     * with "7b" or "7c" look up the chip by the user's evidence number.
     */
    protected int sendMessesIgnoreVolume() {

        // Only signals from the display are handled; otherwise the chip code is left unchanged and
        // 0 is returned.
        if (isSignalFromDisplay()) {

            // The chip code must be at least two characters long here, or substring throws
            // StringIndexOutOfBoundsException.
            if (getChipCode().substring(0, 2).compareTo("7a") == 0) {
                // Poj pocitat ty kusy.
                getDisplay().nullDisplay();
                LOGGER.debug("Pocitam porce - zacatek");
                
                getDisplay().setClear(true);

                getDisplay().setEXPosition(getRestMess(1), 4);
                getDisplay().setEXPosition(getRestMess(2), 5);
                LOGGER.debug("Pocitam porce - konec");
                return -2;
            } else if (getChipCode().substring(0, 2).compareTo("7b") == 0 || getChipCode().substring(0, 2).compareTo("7c") == 0) {
                LOGGER.debug("Hledam cip podle cisla uzivatele");
                // Everything after the two-character prefix must be a decimal integer, or
                // NumberFormatException escapes; for example, "7b000042" gives evidence number 42.
                Integer evidenceNumber = new Integer(getChipCode().substring(2));
                try {
                    // The DAO result replaces the chip code; a wrong-size result from Spring is
                    // mapped to null so the fallback below runs.
                    setChipCode(terminalBaseDao.getChipCodeByUserEvidenceNumber(evidenceNumber));
                } catch (IncorrectResultSizeDataAccessException ex) {
                    setChipCode(null);
                }

                // With no matching chip the code becomes "#" plus the number, e.g. "#42", and 0 is
                // still returned, so the caller goes on with that replaced chip code.
                if (getChipCode() == null) {
                    setChipCode("#" + evidenceNumber);
                }
            }
        }
        // Returns 0 for every path except the portion-count path.
        return 0;
    }

    /*
     * Check 2: - Extended primary check. Port must be opened and
     * simulation/real must be chosen before calling it.
     */
    protected int extendedPrimaryCheck() {

        // Results: 1 when a user was loaded, 0 for an unknown chip or user, -1 for a command other
        // than "H", -2 when the frame is neither for this address nor a repeat, and -4 for a
        // repeat of the same chip.
        try {

            LOGGER.debug("Zahajujui extendedPrimaryCheck:");
            // isChipInDatabase returns -1 both for a missing chip and for a database error, so
            // both are logged as not found.
            int icid = isChipInDatabase(getChipCode());
            if (icid == -1) {
                LOGGER.info(getTerminalID() + " " + "Cip: " + getChipCode() + " nebyl nalezen v databazi");
            } else {
                LOGGER.debug(getTerminalID() + " " + "Cip: " + getChipCode() + " nalezen v databazi");
            }

            boolean repeated = false;
            // getChipID still holds the previous frame's chip id here because setChipID runs
            // later; a repeat for the same chip returns -4 before anything is cleared, while a
            // repeat for a different chip is processed like new data.
            if (sendedTwice(adr)) {
                repeated = true;
                if (icid == getChipID()) {
                    LOGGER.warn("Cipy se rovnaji, opravdu musim poslat stara data");
                    return -4;
                } else {
                    LOGGER.warn("Cipy se nerovnaji, Neprijata data");
                }
            }

            // The display and temporary text are reset only after the early return for a repeat,
            // so a -4 result keeps the previous screen data.
            setTempDisplayText(null);
            getDisplay().nullDisplay();

            // If data are not for me do dummy stop working.
            if (repeated || isForMe(adr) == true) {

                // ////////////////////////////// ChipId = -1 ///////////////////////////////////////
                setChipID(icid);
                // An unknown chip sets segment 14 and returns 0 before the command is checked, so
                // the unknown chip takes precedence over a wrong command.
                if (getChipID() == -1) {

                    setSegment((byte) 14);

                    String chipCode = getChipCode();
                    nullData();
                    setChipCode(chipCode);
                    if (getHasTerminalDisplay()) {
                        // odeslani cisla cipu
                        getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(getChipCode()), 1);
                        // odeslani ostatnich dat
                        getDisplay().setEXPosition(
                                StringConvertor.addWhiteSpacesTo14("\u010cip nenalezen") + (char) getSegment() + ADDITIONAL_DISPLAY_SHOW + BEEP_LONG, 3);
                    }

                    LOGGER.info("Neznamy cip");
                    return 0;
                }

                // //////////////////////////// ChipId = ? ///////////////////////////////////////
                // Spatny prikaz
                if (command.compareTo("H") != 0)
                {

                    // Any command other than "H" sets segment 14, clears terminal data and returns
                    // -1; createUser is not reached.
                    setSegment((byte) 14);
                    nullData();
                    LOGGER.error("Neznamy prikaz: " + command);
                    return -1;
                }
                // createUser takes the Cip_Id found above, not the chip code string; on success
                // the short beep is stored for setInformationDisplay to send.
                if (createUser(icid) == 1) // Stravnik byl nalezen
                {
                    LOGGER.debug("Uzivatel uspesne vytvoren");
                    setMealBeep(BEEP_SHORT);

                } else {

                    // A known chip without a currently valid user gets the same display lines as
                    // an unknown chip, and also returns 0.
                    setSegment((byte) 14);
                    if (getHasTerminalDisplay()) {
                        // odeslani cisla cipu
                        getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(getChipCode()), 1);
                        // odeslani ostatnich dat
                        getDisplay().setEXPosition(
                                StringConvertor.addWhiteSpacesTo14("Cip nenalezen") + (char) getSegment() + ADDITIONAL_DISPLAY_SHOW + BEEP_LONG, 3);
                    }
                    LOGGER.info("Nebylo mozne vytvorit objekt uzivatele. Pravdepodobne nastala nekonzistence v programu");
                    return 0;
                }

                // getUser() is non-null only on this path, which later calls such as
                // hasUserOrdered and rewritePrices(int) depend on.
                return 1;

            } else {
                // Frames for another address leave the display already cleared and return -2.
                return -2;
            }
        } finally {
            command = null;
        }
    }
    /* ======= End of Extended check 2 ======= */

    protected int extendedPrimaryCheckForMarkTime() {

        // Same address and command rules as extendedPrimaryCheck but without chip or user lookups;
        // a repeat is handled like a fresh frame, so -4 never occurs here.
        try {
            boolean repeated = false;
            if (sendedTwice(adr)) {
                repeated = true;
            }

            // If data are not for me do dummy stop working.
            if (repeated || isForMe(adr) == true) {

                // Spatny prikaz
                if (command.compareTo("H") == 0)
                {
                    // Only "H" is accepted; the chip code and user are left untouched.
                    return 1;
                } else {
                    setSegment((byte) 14);
                    nullData();
                    LOGGER.error("Neznamy prikaz: " + command);
                    return -1;
                }

            } else {
                return -2;
            }
        } finally {
            // command is cleared on every return path, so basePrimaryCheck must supply a new one
            // before this method runs again.
            command = null;
        }
    }
    /* ======= End of Extended check 2 ======= */

    /**
     * Testing if the received address equals this terminal's address
     *
     * @param adress received address
     * @return true if the data are for this terminal
     */
    protected boolean isForMe(byte adress) {

        // The byte is widened to int with its sign, so address bytes of 128 and above compare as
        // negative numbers and never match a positive myAddress.
        if ((myAddress == adress)) {
            return true;
        } else {
            return false;
        }
    }

    // A repeated transmission carries the address shifted by 50
    protected boolean sendedTwice(byte adress) {

        // The subtraction is done in int; with the default myAddress of 1, an address byte of 51
        // marks a repeat, while a byte of 1 is handled by isForMe.
        if ((myAddress == adress - 50)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delegates with this terminal's id and place id; any order value other than 1 selects the
     * second group of show positions in the three-argument overload.
     */
    public String getRestMess(int order) { // realne bude zobrazovat zbyvajici
        // kusy nebo vyd (je dano SQL),
        // order 1 = obedy 2 = vecere

        return getRestMess(getTerminalID(), getPlaceID(), order);
    }

    protected void setInformationDisplay() {
        getDisplay().nullDisplay();

        if (getUser() != null) {
            getDisplay().setEXPosition(StringConvertor.addKredit("" + getCredit(getUser().getId())), 2);
            getDisplay().setEXPosition(
                    StringConvertor.addWhiteSpacesTo16(getUser().getName()), 1);
            LOGGER.debug(getTerminalID() + " *Display* dpos:1 "
                    + StringConvertor.addWhiteSpacesTo16(getUser().getName()));
        }
        // poslu zbylne znaky z dvou radku co se tyce navratovych kodu
        String str = StringConvertor.addWhiteSpacesTo14(getTempDisplayText())
                + (char) getSegment()
                + ADDITIONAL_DISPLAY_SHOW + getMealBeep();
        getDisplay().setEXPosition(str, 3);
        LOGGER.debug(getTerminalID() + " *Display* dpos:3 " + str);
        str = null;

        if (gs.isRunMesses()) {
            getDisplay().setEXPosition(getRestMess(1), 4);
            getDisplay().setEXPosition(getRestMess(2), 5);
        }
    }

    /**
     * Goes through getSelectDao, so a selectDao is fetched lazily from the context if it was never
     * injected; gs.isUseDonation() is passed along unchanged.
     */
    protected double getCredit(int idStravnik) {
        return getSelectDao().getCredit(idStravnik, gs.isUseDonation());
    }

    /**
     * The parameter is the Cip_Id from isChipInDatabase. A user is loaded only when the join finds
     * a row whose validity starts on or before today and whose end is today or later, '0000-00-00'
     * or null; only the first such row is used.
     */
    private int createUser(int chipCode) {

        ResultSet rs = null;
        Statement stm = dbmanager.getStatement();

        LOGGER.debug("Vytvarim objekt uzivatele");
        try {
            // The MySQL session charset is set on the same statement just before the query.
            stm.execute("SET NAMES 'utf8'");

            rs = stm.executeQuery("SELECT tstravnici.*, tstravnicistat.defaultVydejna, tstravnicistat.fixvyd, " +
                    "tstravnicistat.StravnikJmeno, tstravnicistat.StravnikPrijmeni, " +
                    " tkategorie.specialniPravidlo, tstravnicistat.DefVlastChodu_id  " +
                    " FROM tstravnici JOIN tstravnicistat ON tstravnici.Stravnik_Id = tstravnicistat.Stravnik_Id " +
                    " JOIN tkategorie ON tkategorie.kategorie_id = tstravnici.kategorie_id " +
                    " WHERE Cip_Id = " + chipCode + " AND tstravnici.platnostOd <= CURDATE() AND " +
                    "(tstravnici.platnostDo >= CURDATE() OR " + // User mimoradne osvobozen nebo zaviren do urciteho data
                    " tstravnici.platnostDo = '0000-00-00' OR tstravnici.platnostDo IS null)");

            // The cursor is moved before the first row so next() reads row one.
            rs.beforeFirst();
            if (rs.next()) {
                // First and last names are converted with latin1ToUTF; the other values go to User
                // as read.
                setUser(new User(
                        StringConvertor.latin1ToUTF(rs.getString("StravnikJmeno")),
                        StringConvertor.latin1ToUTF(rs.getString("StravnikPrijmeni")),
                        rs.getInt("Stravnik_Id"), rs.getInt("Kategorie_Id"),
                        rs.getBoolean("simulacekr"), rs.getDouble("limitkr"),
                        rs.getInt("specialniPravidlo"), rs.getInt("DefVlastChodu_id"),
                        rs.getBoolean("Hromadny"),
                        rs.getBoolean("fixvyd"),
                        rs.getInt("defaultVydejna")));

                LOGGER.info(getTerminalID() + " "
                        + "Byl nalezen uzivatel s timto cipem UsrId: "
                        + getUser().getId());
                return 1;
            } else {
                // With no matching row the user is cleared and -1 is returned, the same value as
                // for a database error.
                setUser(null);
                LOGGER.info(getTerminalID() + " "
                        + "Neexistuje osoba s cipem cislo: " + chipCode);
                return -1;
            }

        } catch (SQLException e) {
            LOGGER.error(getTerminalID()
                    + "Nebyl nalezen zadny uzivatel s udanym cipem", e);
            return -1;
        } finally {
            // Close errors are swallowed so they cannot replace the value already returned.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }
            rs = null;
            try {
                stm.close();
            } catch (SQLException e) {
            }
            stm = null;
        }
    }

    /**
     * For one user's orders dated today plus interval, splits each order's Kusu into KusuC1
     * (pieces priced with Cena1VcetneDPH in the query's sum) and KusuC2. pocDot counts down the
     * category's pocetDot per day, and pocDotTyp counts down the price list's pocetKusuDo per
     * course type.
     */
    protected boolean rewritePrices(int userId, int interval) {

        int tmDat = -1;
        int tmTyp = -1;
        int mxKusuTyp = 0;
        int mxKusuDot = 0;
        int pocDot = 0;
        int pocDotTyp = 0;
        int kusu = 0;
        int resultKusuC1 = 0;
        int resultKusuC2 = 0;


        // The second statement carries the UPDATEs, because executing on stm would close the
        // result set still being read from it.
        Statement stm = dbmanager.getStatement();
        Statement stm1 = dbmanager.getStatement();
        ResultSet rs = null;

        try {

            rs = stm.executeQuery("SELECT TObj.objednavka_id, TCen.dotchod,  TS.stravnik_id, "
                    + "extract(day from datum) as Day,tkategorie.pocetdot, "
                    + " TCh.TypChodu, TCen.PocetKusuDo, TCh.ChodTxt, TObj.Kusu, TObj.KusuC1,  "
                    + "TObj.KusuC2, TCen.Cena1VcetneDPH, SUM(IFNULL(TObj.KusuC1,0) * TCen.Cena1VcetneDPH) AS Celkem "
                    + "FROM tcenik AS TCen " + " LEFT JOIN tobjednavky AS TObj "
                    + " ON (TObj.Stravnik_Id = " + userId + ") AND (TCen.Chod_Id = TObj.Chod_Id)"
                    + " LEFT JOIN tstravnici AS TS"
                    + " ON (TS.Kategorie_Id = TCen.Kategorie_Id) AND (TCen.PocetKusu = 1) "
                    + " and ((TCen.PlatnostCenyOd <= TObj.Datum) and  "
                    + " ((TCen.PlatnostCenyDo >= TObj.Datum) or (TCen.PlatnostCenyDo is null ))) "
                    + " and (TS.stravnik_id = " + userId + ")"
                    + " LEFT JOIN tkategorie "
                    + " on TS.kategorie_id = tkategorie.kategorie_id"
                    + " LEFT JOIN tchody AS TCh"
                    + " ON (TCh.Chod_Id = TObj.Chod_Id)"
                    + " WHERE  (TObj.Datum = DATE_ADD(CURDATE(),INTERVAL " + interval + " DAY))"
                    + " AND (((TObj.Datum <=TS.PlatnostDo) OR (TS.PlatnostDo IS NULL) OR "
                    + "(TS.PlatnostDo = '0000-00-00') ) AND (TObj.Datum >=TS.PlatnostOd)) "
                    + "AND TObj.platne >= 0 "
                    + "GROUP BY TObj.Datum, TS.Kategorie_Id, TCh.Chod_id,TS.Stravnik_Id, TObj.vydejna_id "
                    + "ORDER BY TS.Stravnik_Id, TObj.Datum, TCh.PrioritaC12, TObj.objednavka_id, TCh.TypChodu");

            // Rows arrive sorted by user, date, course priority, order id and type, so the day and
            // type counters below follow that order.
            rs.beforeFirst();
            int objednavka_id = 0;

            LOGGER.debug("Prepocet zahajen");

            while (rs.next()) {
                int dat;
                int typ;

                dat = rs.getInt("Day");
                typ = rs.getInt("TypChodu");
                kusu = rs.getInt("Kusu");

                // A new day reloads both limits and both counters and records the current type, so
                // the type check just after does not also fire.
                if (tmDat != dat) {

                    mxKusuDot = rs.getInt("pocetDot");
                    mxKusuTyp = rs.getInt("pocetKusuDo");

                    pocDot = mxKusuDot;
                    pocDotTyp = mxKusuTyp;

                    tmTyp = typ;
                    tmDat = dat;

                }
                // Any change of course type from the previous row refills only the type counter;
                // the daily counter keeps running.
                if (tmTyp != typ) {
                    pocDotTyp = rs.getInt("pocetKusuDo");
                    tmTyp = typ;
                }
                // Example with pocetDot 2 and pocetKusuDo 1: a subsidised row with Kusu 1 gives C1
                // 1 and C2 0, leaving pocDotTyp 0 and pocDot 1.
                if (rs.getBoolean("DotChod") && (kusu <= pocDot)) { //první dotovaný chod

                    // With both type counter and type limit at zero, nothing of this row is
                    // subsidised.
                    if (pocDotTyp == 0 && mxKusuTyp == 0) {
                        resultKusuC1 = 0;
                        resultKusuC2 = kusu;
                    } else if (kusu <= pocDotTyp) {
                        resultKusuC1 = kusu;
                        resultKusuC2 = 0;
                        pocDotTyp -= kusu;

                    } else if (kusu > pocDotTyp) {
                        resultKusuC1 = pocDotTyp;
                        resultKusuC2 = kusu - pocDotTyp;
                        pocDotTyp = 0;
                    }
                    // Only the pieces actually placed in C1 are taken from the daily counter.
                    pocDot -= resultKusuC1;
                } else if (rs.getBoolean("DotChod"))// non první dotovaný chod(počítadlo na nule)
                {
                    // Reached when the row's Kusu exceeds the daily counter. Continuing the
                    // example, a next row with Kusu 2 and pocDot 1 takes the else branch with
                    // pocDotTyp 0, giving C1 0 and C2 2.
                    if (pocDot == 0 && mxKusuDot == 0) {
                        resultKusuC1 = 0;
                        resultKusuC2 = kusu;
                    } else {
                        // C1 is the smaller of the two counters; for a single row with Kusu 3,
                        // pocDot 2 and pocDotTyp 5 the result is C1 2 and C2 1, and the daily
                        // counter drops to 0.
                        if (pocDotTyp > pocDot) {
                            resultKusuC1 = pocDot;
                            resultKusuC2 = kusu - pocDot;
                        } else {
                            resultKusuC1 = pocDotTyp;
                            resultKusuC2 = kusu - pocDotTyp;
                        }
                        pocDot = 0;
                    }
                } else {
                    // Rows without DotChod are written entirely to KusuC2 and leave the counters
                    // alone.
                    resultKusuC1 = 0;
                    resultKusuC2 = kusu;
                }

                objednavka_id = rs.getInt("objednavka_id");
                // Each row is written back by objednavka_id right after its split is computed.
                stm1.execute("UPDATE tobjednavky SET KusuC1 = " + resultKusuC1 + ", "
                        + "KusuC2 = " + resultKusuC2 + " "
                        + "WHERE objednavka_id =" + objednavka_id);
            }

            // true means every row was processed; false is returned on the first SQLException
            // after logging.
            return true;

        } catch (SQLException e) {
            LOGGER.error("Chypa pri uprave poctu dotovanych kusu", e);
            return false;
        } finally {

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }
            rs = null;

            if (stm != null) {
                try {
                    stm.close();
                } catch (SQLException e) {
                }
            }
            stm = null;
            if (stm1 != null) {
                try {
                    stm1.close();
                } catch (SQLException e) {
                }
                stm1 = null;
            }
        }

    }

    protected boolean rewritePrices(int interval) {
        // Uses the loaded user, so getUser() must be non-null, as it is after extendedPrimaryCheck
        // returns 1.
        return rewritePrices(getUser().getId(), interval);
    }

    /**
     * Unlike setInformationDisplay it does not call nullDisplay, passes the clear flag to the
     * display instead, and writes no segment, beep or portion counts.
     */
    protected void setInformationDisplayNM(boolean clear) {

        getDisplay().setClear(clear);

        if (getUser() != null) {
            getDisplay().setEXPosition(StringConvertor.addKredit("" + getCredit(getUser().getId())), 2);
            getDisplay().setEXPosition(
                    StringConvertor.addWhiteSpacesTo16(getUser().getName()), 1);
            LOGGER.debug(getTerminalID() + " *Display* dpos:1 " + getUser().getName());
        }

        if (getTempDisplayText() != null) {
            getDisplay().setEXPosition(
                    StringConvertor.addWhiteSpacesTo16(getTempDisplayText()), 6);
            LOGGER.debug(getTerminalID() + " *Display* dpos:6 " + getTempDisplayText());
        }
    }

    protected boolean hasUserOrdered(int chipCode) {
        // Checks today's orders within the template issue-time window; the query is built from the
        // current user's id.
        return hasUserOrdered(chipCode, true, 0);
    }

    /**
     * Both queries group the user's valid orders by course and sort them by template priority,
     * highest first, then by last issue time, newest first. timeLimited restricts them to today
     * and to the current time of day; otherwise the date is today plus interval with no
     * time-of-day limit.
     */
    protected boolean hasUserOrdered(int chipCode, boolean timeLimited, int interval) {

        ResultSet rs = null;
        Statement stm = dbmanager.getStatement();

        try {
            String sql;
            if (timeLimited) {
                sql = "select tobjednavky.vydejna_id, "
                        + "tobjednavky.objednavka_id, tobjednavky.stravnik_id, rtr_symbols.symbol as specialSymbol, "
                        + "tchody.cislochodu, tchody.chodTxt, tchody.ZkratkaChodu, tkategorie.velikostPorce, tstravnici.kategorie_id, "
                        + "tobjednavky.datum,TSab.priority,tobjednavky.kusu,tobjednavky.vydanokusu, tobjednavky.chod_id,tobjednavky.VydejPosledniCas,vydejod,vydejdo, "
                        + "offsetVelikosti, ZkratkaVlast from tobjednavky "
                        + "JOIN rtr_sablony TSab ON (tobjednavky.chod_id = TSab.variant and tobjednavky.vydejna_id = TSab.id_misto) "
                        + "LEFT JOIN tstravnici ON ((TSab.id_kategorie = 0) or (TSab.id_kategorie = tstravnici.kategorie_id)) "
                        + "LEFT JOIN tchody ON tobjednavky.Chod_Id = tchody.Chod_Id "
                        + "LEFT JOIN tkategorie ON tstravnici.kategorie_id = tkategorie.kategorie_id "
                        + "LEFT JOIN rtr_offsetvelikosti ON tkategorie.velikostPorce = rtr_offsetvelikosti.velikostPorce "
                        + "LEFT JOIN tvlastchodu ON tobjednavky.vlastchodu_id = tvlastchodu.vlastchodu_id "
                        + "LEFT JOIN rtr_symbols ON rtr_symbols.chod_id = tchody.chod_id AND (tkategorie.velikostPorce = rtr_symbols.velikostPorce or rtr_symbols.velikostPorce = 0) "
                        + "AND (rtr_symbols.VlastnostChodu_Id = tobjednavky.vlastChodu_id OR rtr_symbols.vlastnostChodu_Id is null) AND (indexCeny = 0 or rtr_symbols.indexCeny = IF((tobjednavky.kusuc1 = 1),1,2))"
                        + "where tobjednavky.stravnik_id = " + getUser().getId() + " "
                        + "and tobjednavky.datum = CURDATE() "
                        + "and curtime() between time(TSab.vydejod) and time(TSab.vydejdo) "
                        + "and (curdate() >= tstravnici.platnostod and (curdate() <= tstravnici.platnostdo) "
                        + "or tstravnici.platnostdo = '00-00-00' or tstravnici.platnostdo is null) "
                        + "and tobjednavky.stravnik_id = tstravnici.stravnik_id "
                        + "and tobjednavky.platne >= 0 "
                        + "group by tobjednavky.chod_id "
                        + "ORDER BY priority desc, VydejPosledniCas DESC";

            } else {
                sql = "select tobjednavky.vydejna_id, "
                        + "tobjednavky.objednavka_id, tobjednavky.stravnik_id, rtr_symbols.symbol as specialSymbol, "
                        + "tchody.cislochodu, tchody.chodTxt, tchody.ZkratkaChodu, tkategorie.velikostPorce, tstravnici.kategorie_id, "
                        + "tobjednavky.datum,TSab.priority,tobjednavky.kusu,tobjednavky.vydanokusu, tobjednavky.chod_id,tobjednavky.VydejPosledniCas,vydejod,vydejdo, "
                        + "offsetVelikosti, ZkratkaVlast from tobjednavky "
                        + "JOIN rtr_sablony TSab ON (tobjednavky.chod_id = TSab.variant and tobjednavky.vydejna_id = TSab.id_misto) "
                        + "LEFT JOIN tstravnici ON ((TSab.id_kategorie = 0) or (TSab.id_kategorie = tstravnici.kategorie_id)) "
                        + "LEFT JOIN tchody ON tobjednavky.Chod_Id = tchody.Chod_Id "
                        + "LEFT JOIN tkategorie ON tstravnici.kategorie_id = tkategorie.kategorie_id "
                        + "LEFT JOIN rtr_offsetvelikosti ON tkategorie.velikostPorce = rtr_offsetvelikosti.velikostPorce "
                        + "LEFT JOIN tvlastchodu ON tobjednavky.vlastchodu_id = tvlastchodu.vlastchodu_id "
                        + "LEFT JOIN rtr_symbols ON rtr_symbols.chod_id = tchody.chod_id AND (tkategorie.velikostPorce = rtr_symbols.velikostPorce or rtr_symbols.velikostPorce = 0) "
                        + "AND (rtr_symbols.VlastnostChodu_Id = tobjednavky.vlastChodu_id OR rtr_symbols.vlastnostChodu_Id is null) AND (indexCeny = 0 or rtr_symbols.indexCeny = IF((tobjednavky.kusuc1 = 1),1,2))"
                        + "where tobjednavky.stravnik_id = " + getUser().getId() + " "
                        + "and tobjednavky.datum = DATE_ADD(CURDATE(), INTERVAL " + interval + " DAY) "
                        + "and (DATE_ADD(CURDATE(), INTERVAL " + interval + " DAY) >= tstravnici.platnostod and (DATE_ADD(CURDATE(), INTERVAL " + interval + " DAY) <= tstravnici.platnostdo) "
                        + "or tstravnici.platnostdo = '00-00-00' or tstravnici.platnostdo is null) "
                        + "and tobjednavky.stravnik_id = tstravnici.stravnik_id "
                        + "and tobjednavky.platne >= 0 "
                        + "group by tobjednavky.chod_id "
                        + "ORDER BY priority desc, VydejPosledniCas DESC";
            }
            // getUser() must be non-null here, since its id is built into the SQL above.
            rs = stm.executeQuery(sql);
            rs.beforeFirst();
            // The first pass counts orders with pieces still to issue (Kusu > VydanoKusu), which
            // decides whether types 31, 32, 3 and 311 show a combined list, and builds the order
            // list for the log.
            int pocetZaznamu = 0; // musím iterovat nejdříve ten resultset, abych zjistil, jestli rs vrátil více než jediný nevydaný záznam
            String seznamObjednavek = "";
            while (rs.next()) {
                if (rs.getInt("Kusu") > rs.getInt("VydanoKusu")) {
                    pocetZaznamu++;
                    seznamObjednavek += " | Obj:" + rs.getInt("Objednavka_Id");
                } else {
                    seznamObjednavek += " | Vyd:" + rs.getInt("Objednavka_Id");
                }
            }
            // The result set is rewound so the second pass sees the same rows from the start.
            rs.beforeFirst();
            int hasOrdered = -1; // -3 nepovoleno na terminalu, -2 jen vydane, -1 nenalezeno, 1 k vydani
            int order = 0;
            getCredit(getUser().getId());

            while (rs.next()) {
                LOGGER.info(getTerminalID() + " " + "Objednavky UsrId:("
                        + getUser().getId() + "):" + seznamObjednavek);

                if (rs.getInt("Kusu") > rs.getInt("VydanoKusu")) {
                    LOGGER.info(getTerminalID() + " "
                            + "Nalezena objednavka na den:"
                            + rs.getString("Datum") + " ObjId: "
                            + rs.getInt("Objednavka_Id") + " " + rs.getString("ChodTxt"));

                    // A row is issuable when the terminal allows it and its issue place matches
                    // placeID, or always on types 31, 32, 3 and 311; each further issuable row
                    // overwrites order and the display fields, so the last one in sort order
                    // decides.
                    if (((this.isTerminalMealAlowed(rs.getInt("Objednavka_Id"), getTerminalID()) != -1
                            && rs.getInt("vydejna_id") == this.placeID)
                            || this.getType() == 31
                            || this.getType() == 32
                            || this.getType() == 3
                            || this.getType() == 311)) {

                        hasOrdered = 1;

                        order = rs.getInt("Objednavka_Id");

                        // zde rozhodnuti, zda to bude v jednom ci ve dvou radcich

                        if (this.getType() == 13) {
                            // On type 13 the segment is the course number, raised by
                            // offsetVelikosti for a non-zero portion size, and a special symbol
                            // replaces it outright.
                            setSegment(rs.getByte("CisloChodu"));
                            // zkratka chodu do pravého horního okna
                            setTempDisplayText(rs.getString("ZkratkaChodu") + " " + StringConvertor.latin1ToUTF(rs.getString("ZkratkaVlast")));
                            LOGGER.debug("Nastavuji vlastnost vydavaneho chodu");
                            if ((rs.getString("velikostPorce") != null) && (rs.getInt("velikostPorce") != 0)) {

                                setSegment((byte) (getSegment() + rs.getInt("offsetVelikosti")));
                                LOGGER.debug("Nastavuji offset velikosti porce o " + rs.getInt("offsetVelikosti"));
                            }

                            // doplňkový symbol
                            if (rs.getObject("specialSymbol") != null) {
                                setSegment(rs.getByte("specialSymbol"));
                                LOGGER.debug("Nastavuji zvlastni symbol z rtr_symbols: " + rs.getInt("offsetVelikosti"));
                            }
                        } else if ((this.getType() == 31
                                || this.getType() == 32
                                || this.getType() == 3
                                || this.getType() == 311)
                                && pocetZaznamu != 1) {
                            // Reached on those four types only with two or more open orders, since
                            // this row is itself open. The text collects "abbreviation:remaining"
                            // items joined by ";", e.g. "A:2;B:1", relying on the temporary text
                            // being null at the start as extendedPrimaryCheck leaves it.
                            setSegment((byte)29);
                            if (this.getTempDisplayText() == null) {
                                setTempDisplayText(rs.getString("ZkratkaChodu") + ":" + (rs.getInt("Kusu") - rs.getInt("VydanoKusu")));
                            } else {
                                setTempDisplayText(getTempDisplayText() + ";" + rs.getString("ZkratkaChodu") + ":" + (rs.getInt("Kusu") - rs.getInt("VydanoKusu")));
                            }

                        } else {
                            setSegment(rs.getByte("CisloChodu"));
                        
                            // More than one remaining piece shows "name:remaining/total ks"; for
                            // Kusu 3 and VydanoKusu 1 that is "name:2/3ks".
                            if ((rs.getInt("Kusu") - rs.getInt("VydanoKusu") > 1)) {

                                setTempDisplayText(StringConvertor.latin1ToUTF(rs.getString("ChodTxt"))
                                        + ":"
                                        + (rs.getInt("Kusu") - rs.getInt("VydanoKusu"))
                                        + "/" + rs.getInt("Kusu") + "ks");
                            } else {
                                // A single remaining piece with a non-zero portion size shows "P>"
                                // and the size before the name and adds offsetVelikosti to the
                                // segment.
                                if ((rs.getString("velikostPorce") != null) && (rs.getInt("velikostPorce") != 0)) {
                                setTempDisplayText("P>" + rs.getString("velikostPorce") + " "
                                        + StringConvertor.latin1ToUTF(rs.getString("ChodTxt")));
                                    // poslu zvetsene cislo chodu
                                setSegment((byte) (getSegment() + rs.getInt("offsetVelikosti")));
                                LOGGER.debug("Nastavuji offset velikosti porce o " + rs.getInt("offsetVelikosti"));
                                } else {
                            setTempDisplayText(StringConvertor.latin1ToUTF(rs.getString("ChodTxt")));
                                }
                            }

                            // doplňkový symbol
                            if (rs.getObject("specialSymbol") != null) {
                                // A special symbol row replaces any segment chosen above,
                                // including the size offset.
                                setSegment(rs.getByte("specialSymbol"));
                                LOGGER.debug("Nastavuji zvlastni symbol z rtr_symbols: " + rs.getInt("offsetVelikosti"));
                            }
                        }
                    } else if (hasOrdered != 1) {
                        LOGGER.info(getTerminalID() + " ObjId: " + rs.getInt("Objednavka_Id")
                                + " neni povoleno na TermId:" + getTerminalID());
                        setSegment((byte) 11);
                        hasOrdered = -3;
                        order = rs.getInt("Objednavka_Id");
                    }
                } else {

                    // Fully issued rows set -2 only when no open order was seen so far; the meal
                    // name written to MealOrder looks like "time--abbreviation:Nks".
                    if (hasOrdered != -3 && hasOrdered != 1) {
                        hasOrdered = -2;
                        order = rs.getInt("Objednavka_Id");
                        getMealOrder().setMealName(rs.getString("VydejPosledniCas") + "--" + rs.getString("ZkratkaChodu") + ":"
                                + rs.getInt("Kusu") + "ks");
                        getMealOrder().setRequestTime(rs.getString("VydejPosledniCas"));
                        LOGGER.debug(getTerminalID() + " " + "jen vydane: " + order);
                    } else {
                        LOGGER.debug(getTerminalID() + " " + "vydane, ale take v poradku: " + order);
                    }
                }
            }

            LOGGER.info(getTerminalID() + " Vysledek = ObjId: " + order + " rsId:" + hasOrdered);
            // With no rows at all, MealOrder receives order 0 and result -1.
            getMealOrder().setOrder(order, hasOrdered);
            return true;
        } catch (SQLException ex) {
            LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
            // A database error is reported to MealOrder as order 0 with result -99, and false is
            // returned instead of true.
            getMealOrder().setOrder(0, -99);
            return false;
        } finally {

            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignore) {
                }
            }
            rs = null;

            try {
                stm.close();
            } catch (SQLException e) {
            }
            stm = null;
        }
    }

    /**
     * Vrati: Cip_Id nalezeneho cipu, -1 jestlize cip nebyl nalezen
     *
     * @param chipCode kod cipu
     * @return Cip_Id nebo -1
     */
    public int isChipInDatabase(String chipCode) {
        // Only chips whose CipStav is not 2 are found; the Cip_Id of the first match is returned,
        // and -1 stands for both "not found" and a database error.
        ResultSet rs = null;
        LOGGER.debug(dbmanager.toString());
        Statement stm = dbmanager.getStatement();
        PreparedStatement pstm = null;
        LOGGER.debug("Hledam cip v databazi");
        try {
            // The statement is prepared on the connection of a fresh statement and made
            // scroll-insensitive, so the beforeFirst call below is allowed.
            pstm = stm.getConnection().prepareStatement("SELECT * FROM tcipy WHERE CipKod = ? AND CipStav <> 2",
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            pstm.setString(1, chipCode);
            rs = pstm.executeQuery();
            rs.beforeFirst();
            if (rs.next()) {
                return rs.getInt("Cip_Id");
            } else {
                return -1;
            }

        } catch (SQLException ex) {
            LOGGER.error("Neznama chyba pri vyhledavani prikazu v databazi.", ex);
            return -1;
        } finally {
            // Resources are closed in reverse order of creation: result set, prepared statement,
            // then the statement that supplied the connection.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }
            rs = null;
            if (pstm != null) {
                try {
                    pstm.close();
                } catch (SQLException e) {
                }
            }
            pstm = null;
            try {
                stm.close();
            } catch (SQLException e) {
            }
            stm = null;
        }
    }

    /**
     * Updates field watchstamp in rtr_terminals table
     *
     * @param terminalId
     */
    public void updateWatchDatabase(int terminalId) {
        // The stamp comes from the database clock through NOW(); errors are only logged, so
        // callers cannot tell whether the update happened.
        Statement stm = dbmanager.getStatement();

        try {
            stm.execute("UPDATE rtr_terminals SET watchStamp=NOW() WHERE ID="
                    + terminalId);
        } catch (SQLException ex) {
            LOGGER.error("Neznama chyba pri ukladani updateWatch do databaze.", ex);
            return;
        } finally {
            try {
                stm.close();
            } catch (SQLException e) {
            }
            stm = null;
        }
    }

    /**
     * The argument is an order id: VydanoKusu is raised by one and both the first and last issue
     * date and time are set to the database's current date and time. 1 is returned whether or not
     * the update succeeded.
     */
    public int requestMeal(int hasUserSpecifiedOrdered) {
        Statement stm = dbmanager.getStatement();
        try {
            LOGGER.debug("Stravnik jiz ma objednavku ObjednavkaId:"
                    + hasUserSpecifiedOrdered);

            stm.executeUpdate("UPDATE tobjednavky SET VydanoKusu=VydanoKusu + 1,"
                    + " VydejPrvniDatum = CURDATE(), vydejPrvniCas = CURTIME(),"
                    + " VydejPosledniDatum = CURDATE(), vydejPosledniCas = CURTIME(), VydanoZdroj = 4"
                    + " WHERE Objednavka_Id=" + hasUserSpecifiedOrdered);
        } catch (SQLException e) {
            LOGGER.error("Nepodarilo se oznacit ", e);
            return 1;
        } finally {
            try {
                stm.close();
            } catch (SQLException e) {
            }
            stm = null;

        }
        return 1;

    }

    /**
     * Returns 1 if the order is allowed on this terminal, -1 if not, -99 on a database error
     *
     * @param objednavkaId
     * @param terminalId
     * @return
     */
    public int isTerminalMealAlowed(int objednavkaId, int terminalId) {
        // An order is allowed when an rtr_meals row links this terminal to the order's course and
        // the current time is inside that row's window, or the window is open because a bound is
        // null or midnight.
        ResultSet rs = null;
        Statement stm = dbmanager.getStatement();

        try {
            rs = stm.executeQuery("SELECT * FROM rtr_meals, tobjednavky "
                    + "WHERE tobjednavky.objednavka_id =" + objednavkaId
                    + " AND terminal_id = "
                    + terminalId
                    + " AND chod_id = meal_id "
                    + " AND ((curtime() between time(vydejod) AND time(vydejdo)) "
                    + "OR vydejod IS NULL OR vydejdo IS NULL "
                    + " OR time(vydejod)='00:00:00' OR time(vydejdo)='00:00:00')");

            rs.beforeFirst();
            if (rs.next()) {
                return 1;
            } else {
                LOGGER.debug(terminalId + " Objednavku: " + objednavkaId
                        + " nelze vydat na tomto terminalu: " + terminalId);
                return -1;
            }
        } catch (SQLException ex) {
            LOGGER.error("Neznama chyba pri vyhledavani prikazu v databazi.", ex);
            return -99;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }
            rs = null;
            try {
                stm.close();
            } catch (SQLException e) {
            }
            stm = null;
        }
    }

    /**
     * Builds four count fields in fixed order, one per show position: order 1 reads positions 1,
     * 5, 2, 6 and any other value reads 3, 7, 4, 8. A position without an active rtr_messes row
     * for this terminal gives "0000".
     */
    public String getRestMess(int terminalId, int placeId, int order) { // realne bude zobrazovat
        // zbyvajici kusy nebo vyd
        // (je dano SQL),

        ResultSet rs = null;
        Statement stm = dbmanager.getStatement();
        String restMess = "";

        try {
            String[] meals = null;

            if (order == 1) {
                meals = new String[]{"1", "5", "2", "6"};
            } else {
                meals = new String[]{"3", "7", "4", "8"};
            }

            LOGGER.debug(terminalId + " " + "Pocitam vydane kusy");

            // Each position needs up to two queries on the same statement, so one call makes at
            // most eight queries.
            for (int i = 0; i < 4; i++) {
                rs = stm.executeQuery("SELECT * FROM rtr_messes WHERE showposition="
                        + meals[i]
                        + " AND terminal_id = "
                        + terminalId
                        + " AND (time(vydejod) < curtime() OR vydejod IS NULL) "
                        + " AND (time(vydejdo) > curtime() OR vydejdo IS NULL)");

                rs.beforeFirst();
                if (rs.next()) {
                    int meal_id = rs.getInt("meal_id");
                    boolean showrest = rs.getBoolean("showrest");

                    // The sums cover today's valid orders for the configured meal at placeId; a
                    // configured portion size of 0 matches every size.
                    String getRestMess = "select sum(tobjednavky.kusu) objednano, sum(tobjednavky.vydanokusu) vydano, "
                            + "sum(tobjednavky.kusu) - sum(tobjednavky.vydanokusu) zbyvavydat, "
                            + "tobjednavky.chod_id, tkategorie.velikostporce, tobjednavky.vydejna_Id from tobjednavky "
                            + "left join tstravnici on (tobjednavky.stravnik_id = tstravnici.stravnik_id) "
                            + "left join tkategorie on (tstravnici.kategorie_id = tkategorie.kategorie_id) "
                            + "left join tchody on (tobjednavky.chod_id=tchody.chod_id) "
                            + "where datum = CURDATE() AND tchody.chod_id = "
                            + meal_id
                            + " AND tobjednavky.Vydejna_Id = " + placeId + " "
                            + "and (tkategorie.velikostporce = " + rs.getInt("velikostPorce") + " or " + rs.getInt("velikostPorce") + " = 0) "
                            + "and (((tobjednavky.datum <=tstravnici.platnostdo) or "
                            + "(tstravnici.platnostdo IS NULL) or (tstravnici.platnostdo = '0000-00-00')) and "
                            + "(tobjednavky.datum >=tstravnici.platnostod)) "
                            + "and tobjednavky.platne >= 0 "
                            + "group by chod_id, vydejna_id";

                    // A non-zero portion size also groups by size; only the first group row
                    // returned is used.
                    if (rs.getInt("velikostPorce") != 0) {
                        getRestMess += ", tkategorie.velikostporce";
                    }

                    // meal_id, showrest and velikostPorce are all read before this close, because
                    // executing the second query on stm would close this result set anyway.
                    rs.close();
                    rs = stm.executeQuery(getRestMess);
                    rs.beforeFirst();

                    if (rs.next()) {

                            // showrest picks remaining pieces (ordered minus issued); otherwise
                            // the issued count is shown.
                            if (showrest) {
                            restMess += StringConvertor.addZerosToFourChars(rs.getString("zbyvavydat"));

                            } else {
                            restMess += StringConvertor.addZerosToFourChars(rs.getString("vydano"));
                            }

                    } else {
                        restMess += "0000";
                    }
                } else {
                    restMess += "0000";
                }
            }
            return restMess;

        } catch (SQLException ex) {
            LOGGER.error("Chyba pri pocitani poctu kusu.", ex);
            // On any database error the whole result is sixteen zeros, and fields already built
            // are discarded.
            return "0000000000000000";
        } finally {

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }
            try {
                stm.close();
            } catch (SQLException e) {
            }

        }
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * Must be set before init or getSelectDao for their by-name bean lookups to happen.
     */
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public JdbcSelectDao getSelectDao() {

        // Lazy fallback: the bean is fetched only when nothing was injected and a context is
        // available; later calls reuse the stored value.
        if ((getApplicationContext() != null) && (selectDao == null)) {
            setSelectDao((JdbcSelectDao) getApplicationContext().getBean(
                    "selectDao"));
        }
        return selectDao;
    }

    public void setSelectDao(JdbcSelectDao selectDao) {
        this.selectDao = selectDao;
    }

    public TerminalBaseDao getTerminalBaseDao() {
        return terminalBaseDao;
    }

    public void setTerminalBaseDao(TerminalBaseDao terminalBaseDao) {
        this.terminalBaseDao = terminalBaseDao;
    }

    /**
     * Base terminals report false here; subclasses can override it.
     */
    public boolean isPrinteable() {
        return false;
    }
}
