/*
 * Drives a type 24 terminal, built from rtr_terminals and logged in with the test chip. Its keys
 * order, move an order to another serving place and cancel it, and some keys return -2. Each test
 * resets the database, and results are read back from tobjednavky and the display.
 */
package galrirex.terminals;

import static galrirex.TestDatabase.CHIP;
import static galrirex.TestDatabase.chip;
import static galrirex.TestDatabase.key;
import static galrirex.TestDatabase.queryInt;
import static galrirex.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import galrirex.TestDatabase;

class TerminalClassicalServeryTest {

    /**
     * week fills the row's week column. The login must succeed, which means chip returns 1.
     */
    private TerminalCommonInterface loggedIn(int week) {
        sql("INSERT INTO rtr_terminals (ID, address, type, place_id, week, configuration) VALUES (1, 17, 24, 1, " + week + ", 'O')");
        TerminalCommonInterface terminal = TestDatabase.terminals().get(0);
        assertEquals(1, chip(terminal, CHIP));
        return terminal;
    }

    @Test
    void ordersMovesToAnotherServingPlaceAndCancels() {
        TestDatabase.reset();
        // Place 2, together with a template for it, is the second serving place that key 0e moves
        // the order to.
        sql("INSERT INTO tvydejny VALUES (2, 'K', 'Kantýna')",
                "INSERT INTO rtr_sablony (variant, id_misto, platiOd, platiDo, objednatdo, zrusitdo, daysObjednat, daysZrusit)"
                        + " VALUES (1, 2, '2020-01-01', '2099-12-31', '23:59:59', '23:59:59', 0, 0)");
        TerminalCommonInterface terminal = loggedIn(1);
        key(terminal, "01");

        assertEquals(1, key(terminal, "0b"));
        assertEquals(1, queryInt("SELECT Vydejna_Id FROM tobjednavky WHERE Chod_Id = 1 AND DAYOFWEEK(Datum) = 2"));

        assertEquals(1, key(terminal, "0e"));
        assertEquals(2, queryInt("SELECT Vydejna_Id FROM tobjednavky"));
        // The display drops the accent from the name stored in tvydejny and pads it to 16
        // characters.
        assertEquals("Kantyna         ", terminal.getDisplay().getEXPosition(8));

        assertEquals(1, key(terminal, "0a"));
        assertEquals(0, queryInt("SELECT COUNT(*) FROM tobjednavky"));
    }

    @Test
    void ordersThisWeeksDayOrNextMondayAtTheWeekendAndRefusesTheSaturdayKey() {
        TestDatabase.reset();
        TerminalCommonInterface terminal = loggedIn(0);

        assertEquals(1, key(terminal, "0b"));
        // Datum >= CURDATE() holds whether 0b picked a day of this week or, at the weekend, next
        // Monday.
        assertEquals(1, queryInt("SELECT COUNT(*) FROM tobjednavky WHERE Datum >= CURDATE()"));
        assertNotEquals('F', terminal.getMealBeep());

        assertEquals(-2, key(terminal, "06"));
    }

    @Test
    void keepsTheOrderWhenTheCreditDoesNotCoverAnotherCourseAndSwitchesNoServingPlaceWithoutOne() {
        TestDatabase.reset();
        // Course 2 costs 600, and the checks below expect key 0c to return -2 and leave the order
        // on course 1.
        sql("INSERT INTO tchody (Chod_Id, ChodTxt, CisloChodu, SymbolTerminalu, VybranySymbol, TypChodu) VALUES (2, 'Oběd 2', 2, 'O', 'V', 2)",
                "INSERT INTO tcenik (Kategorie_Id, Chod_Id, Cena1VcetneDPH, PlatnostCenyOd) VALUES (1, 2, 600, '2020-01-01')",
                "INSERT INTO rtr_sablony (variant, id_misto, platiOd, platiDo, objednatdo, zrusitdo, daysObjednat, daysZrusit)"
                        + " VALUES (2, 1, '2020-01-01', '2099-12-31', '23:59:59', '23:59:59', 0, 0)");
        TerminalCommonInterface terminal = loggedIn(1);
        key(terminal, "01");
        assertEquals(1, key(terminal, "0b"));

        assertEquals(-2, key(terminal, "0c"));
        assertEquals(1, queryInt("SELECT Chod_Id FROM tobjednavky"));

        // Tying the template to category 2 leaves no serving place to switch to, and 0e returns
        // -2.
        sql("UPDATE rtr_sablony SET id_kategorie = 2");
        assertEquals(-2, key(terminal, "0e"));
    }
}
