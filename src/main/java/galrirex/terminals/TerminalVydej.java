/*
 * Handles one chip read on a meal-issuing terminal. doAction runs the base checks, sends pending
 * messages, runs the extended checks and looks up the user's order, then either refuses with a
 * long beep and a display message or issues the meal with a beep count read from the database. The
 * MealOrder and Display objects are created once in the constructor and reused across reads, and
 * nullData puts the per-read state back between reads. doAction returns 1 when a meal is issued, 0
 * for a refusal, -1 for status -99, and otherwise whatever failed check result came back.
 */
package galrirex.terminals;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import galrirex.termutils.Display;
import galrirex.termutils.MealOrder;
import galrirex.util.StringConvertor;

public class TerminalVydej extends TerminalBase implements TerminalCommonInterface {

    private final static String terminalName = "Výdejní";

    /**
     * Konstruktor terminálu
     *
     * @param type Typ terminálu
     * @param adr Adresa terminálu
     * @param hasTerminalGraphicalDisplay znak má li dotyk. terminál [true] | nemá [false]
     * @param placeID ID místa na kterém je terminál instalován
     */
    public TerminalVydej(int adr, int type, boolean hasTerminalGraphicalDisplay, int placeID, int id, int ra, String vol) {
        // A new terminal starts with no answer, a short beep, an order with number 0 and status 0,
        // and an empty display.
        setHasAnswer(false);
        adress = adr;
        this.type = type;
        this.hasTerminalGraphicalDisplay = hasTerminalGraphicalDisplay;
        this.placeID = placeID;
        this.terminal_id = id;
        this.resetLockedTerminalAfter = ra;
        setMealBeep(BEEP_SHORT);
        setMealOrder(new MealOrder(0, 0));
        setDisplay(new Display());
        setVolume(vol);
    }

    @Override
    public void nullData() {
        // If any setter throws, the remaining resets are skipped and the error is only logged.
        try {
            setHasAnswer(false);
            setChipCode(null);
            setStrReader(null);
            setTempDisplayText(null);
            setUser(null);
            setMealBeep(BEEP_SHORT);
            // Only the status goes back to 0; the order number and meal name from the last read
            // stay in the MealOrder.
            getMealOrder().setStatus(0);
            getDisplay().nullDisplay();
        } catch (Exception e) {
            LOGGER.fatal("!!!!! Chyba nulovani dat terminalu !!!!!");
        }
    }

    @Override
    public int doAction(byte[] byteBuffer) {
        // Any result other than 1 from either check ends the read and is returned unchanged.
        int primaryCheck = basePrimaryCheck(byteBuffer);
        if (primaryCheck != 1) {
            return primaryCheck;
        }

        int sendResult = this.sendMessesIgnoreVolume();
        // A -2 from sending ends the read only when the reader string is "01"; for any other
        // reader, processing goes on to the extended check.
        if (sendResult == -2 && getStrReader().compareTo("01") == 0) {
            return sendResult;
        }

        primaryCheck = extendedPrimaryCheck();
        if (primaryCheck != 1) {
            return primaryCheck;
        }

        // The switch below reads the status of the shared MealOrder after this call, so a value
        // set there picks the branch.
        hasUserOrdered(getChipID());
        switch (getMealOrder().getStatus()) {
            // Status -99 is the only branch returning -1; each refusal sets its own display
            // segment, text and long beep before setInformationDisplay runs.
            case -99:
                setSegment((byte) 29);
                LOGGER.info(getTerminalID() + " " + "*Vydej* StrID: " + getUser().getId() + " || Syst. chyba");

                setTempDisplayText("Syst. chyba");
                setMealBeep(BEEP_LONG);
                this.setInformationDisplay();
                return -1;

            case -3:
                setSegment((byte) 11);
                LOGGER.info(getTerminalID() + " " + "*Vydej* StrID: " + getUser().getId() + " || Jiny terminal");
                setTempDisplayText("Jiný terminál");
                setMealBeep(BEEP_LONG);
                this.setInformationDisplay();
                return 0;

            case -2:
                setSegment((byte) 15);
                setTempDisplayText("Už vydáno");
                LOGGER.info(getTerminalID() + " " + "*Vydej* StrID: " + getUser().getId() + " || Uz vydano");

                setMealBeep(BEEP_LONG);
                this.setInformationDisplay();

                // Because this runs after setInformationDisplay, the meal name, padded to 16
                // characters, is the last thing written to display row 1.
                getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(getMealOrder().getMealName()), 1);
                return 0;

            case -1:
                setSegment((byte) 0);
                setTempDisplayText("NEOBJEDNÁNO");
                LOGGER.info(getTerminalID() + " " + "*Vydej* StrID: " + getUser().getId() + " || NEOBJEDNANO");

                setMealBeep(BEEP_LONG);
                this.setInformationDisplay();
                return 0;

            // Any other status, including 0, is treated as an issuable order: the beep is looked
            // up for the order number and the meal is requested before the display is set.
            default:
                LOGGER.info(getTerminalID() + " " + "*Vydej* StrID: " + getUser().getId() + " || Vydavam ObjId:" + getMealOrder().getOrderNumber());
                // This calls the overload that takes an order ID and queries the database; it is
                // not the plain beep getter.
                setMealBeep(this.getMealBeep(getMealOrder().getOrderNumber()));
                requestMeal(getMealOrder().getOrderNumber());
                this.setInformationDisplay();
                return 1;
        }
    }

    /**
     * Beep count is the digit character '0' + moreBeep, e.g. moreBeep 2 gives '2'. No matching row
     * gives BEEP_SHORT; an SQL error gives BEEP_LONG.
     */
    protected char getMealBeep(int objednavka) {
        ResultSet rs = null;
        Statement stm = dbmanager.getStatement();
        try {
            // Joins rtr_meals to the order on meal_id = chod_id and filters by order ID and this
            // terminal's ID; only the first row is read.
            rs = stm.executeQuery("SELECT moreBeep FROM rtr_meals "
                    + "LEFT JOIN tobjednavky ON rtr_meals.meal_id = tobjednavky.chod_id "
                    + "WHERE Objednavka_Id = " + objednavka + " AND rtr_meals.terminal_id= " + this.getTerminalID());
            if (!rs.next()) {
                LOGGER.info(getTerminalID() + " " + "Nezjisten pocet piskani-nastavuje se na 1");
                rs.close();
                return BEEP_SHORT;
            }
            return (char) (48 + rs.getInt("moreBeep"));

        } catch (SQLException ex) {
            LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
            return BEEP_LONG;
        } finally {
            // The result set and statement are closed on every path, and close errors are ignored;
            // closing the result set again after the no-row return is a no-op under JDBC.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            }
            try {
                stm.close();
            } catch (SQLException e) {
            }
        }
    }

    @Override
    public String getTerminalName() {
        return terminalName;
    }
}
