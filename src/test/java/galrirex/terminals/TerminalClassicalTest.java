/*
 * Logs a freshly reset terminal of a chosen type in with the test chip. For each variant it checks
 * what the keys do to tobjednavky and to the display lines. loggedIn must come first in every
 * test, since it inserts the only terminal row and fails unless the chip read returns 1.
 */
package galrirex.terminals;

import static galrirex.TestDatabase.CHIP;
import static galrirex.TestDatabase.chip;
import static galrirex.TestDatabase.key;
import static galrirex.TestDatabase.queryInt;
import static galrirex.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import galrirex.TestDatabase;

/**
 * The classical ordering terminal and its variants, each shown next week (week = 1).
 */
class TerminalClassicalTest {

    @BeforeEach
    void setUp() {
        TestDatabase.reset();
    }

    private TerminalCommonInterface loggedIn(int type) {
        sql("INSERT INTO rtr_terminals (ID, address, type, place_id, week) VALUES (1, 17, " + type + ", 1, 1)");
        TerminalCommonInterface terminal = TestDatabase.terminals().get(0);
        assertEquals(1, chip(terminal, CHIP));
        return terminal;
    }

    @Test
    void ordersAndCancelsMonday() {
        TerminalCommonInterface terminal = loggedIn(2);

        key(terminal, "0a");
        // In DAYOFWEEK, 2 is Monday, so key 0a put one piece on the Monday of the shown week.
        assertEquals(1, queryInt("SELECT Kusu FROM tobjednavky WHERE Chod_Id = 1 AND DAYOFWEEK(Datum) = 2"));
        assertEquals("Po   1  Ct   0  ", terminal.getDisplay().getEXPosition(3));

        key(terminal, "01");
        // Key 01 removes the row altogether rather than leaving a zero count.
        assertEquals(0, queryInt("SELECT COUNT(*) FROM tobjednavky"));
    }

    @Test
    void keepsTheOrderWhenTheCreditDoesNotCoverAnotherCourse() {
        sql("INSERT INTO tchody (Chod_Id, ChodTxt, CisloChodu, SymbolTerminalu, VybranySymbol, TypChodu) VALUES (2, 'Oběd 2', 2, 'O', 'V', 2)",
                "INSERT INTO tcenik (Kategorie_Id, Chod_Id, Cena1VcetneDPH, PlatnostCenyOd) VALUES (1, 2, 600, '2020-01-01')",
                "INSERT INTO rtr_sablony (variant, id_misto, platiOd, platiDo, objednatdo, zrusitdo, daysObjednat, daysZrusit)"
                        + " VALUES (2, 1, '2020-01-01', '2099-12-31', '23:59:59', '23:59:59', 0, 0)");
        TerminalCommonInterface terminal = loggedIn(2);
        key(terminal, "0a");

        // Course 2 at 600 is not taken, and 1a leaves the order on course 1.
        key(terminal, "1a");
        assertEquals(1, queryInt("SELECT Chod_Id FROM tobjednavky"));

        // With specialniPravidlo 2 and a course 3 order copied onto each order's date, the chip is
        // read twice. 1a then still creates no course 2 row.
        sql("UPDATE tkategorie SET specialniPravidlo = 2",
                "INSERT INTO tchody (Chod_Id, ChodTxt, CisloChodu, SymbolTerminalu, VybranySymbol, TypChodu) VALUES (3, 'Večeře', 1, 'V', 'V', 3)",
                "INSERT INTO tobjednavky (Stravnik_Id, Vydejna_Id, Datum, Chod_Id) SELECT 1, 1, Datum, 3 FROM tobjednavky");
        chip(terminal, CHIP);
        chip(terminal, CHIP);
        key(terminal, "1a");
        assertEquals(0, queryInt("SELECT COUNT(*) FROM tobjednavky WHERE Chod_Id = 2"));
    }

    @Test
    void bonapSwitchesMealsAndDrawsBigLines() {
        TerminalCommonInterface terminal = loggedIn(21);
        byte[] line1 = terminal.getDisplay().getFinalizedEXPosition(1, false);
        assertEquals((byte) 0x81, line1[0]);
        assertEquals("Po", new String(Arrays.copyOfRange(line1, 1, 3), Charset.forName("Windows-1250")));

        key(terminal, "1d");
        assertEquals("Vše             ", terminal.getDisplay().getEXPosition(8));
    }

    @Test
    void mundiBopakSwitchesToDinnerFirst() {
        TerminalCommonInterface terminal = loggedIn(22);

        key(terminal, "1d");
        // On this variant the first 1d lands on Večeře, not on the Vše seen for type 21.
        assertEquals("Večeře          ", terminal.getDisplay().getEXPosition(8));
    }

    @Test
    void mealsStepsToTheNextCourseOnARepeatedKey() {
        // Courses 2 and 3 get prices and templates so the repeated key has courses to step
        // through. Two presses of 1a leave a single order, on course 3.
        sql("INSERT INTO tchody (Chod_Id, ChodTxt, CisloChodu, SymbolTerminalu, VybranySymbol, TypChodu) VALUES"
                        + " (2, 'Oběd 2', 2, 'O', 'V', 2), (3, 'Oběd 3', 3, 'O', 'V', 2)",
                "INSERT INTO tcenik (Kategorie_Id, Chod_Id, Cena1VcetneDPH, PlatnostCenyOd) VALUES (1, 2, 50, '2020-01-01'), (1, 3, 50, '2020-01-01')",
                "INSERT INTO rtr_sablony (variant, id_misto, platiOd, platiDo, objednatdo, zrusitdo, daysObjednat, daysZrusit)"
                        + " VALUES (2, 1, '2020-01-01', '2099-12-31', '23:59:59', '23:59:59', 0, 0), (3, 1, '2020-01-01', '2099-12-31', '23:59:59', '23:59:59', 0, 0)");
        TerminalCommonInterface terminal = loggedIn(23);

        key(terminal, "1a");
        key(terminal, "1a");
        assertEquals(3, queryInt("SELECT Chod_Id FROM tobjednavky"));
    }
}
