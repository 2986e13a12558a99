/*
 * Each test resets the data and adds a type 5 terminal with button 11 bound to meal 1. It orders
 * two pieces for Monday through chooseTwoOnMonday, then checks tobjednavky, the display and the
 * split into KusuC1 and KusuC2.
 */
package galrirex.terminals;

import static galrirex.TestDatabase.CHIP;
import static galrirex.TestDatabase.chip;
import static galrirex.TestDatabase.key;
import static galrirex.TestDatabase.queryInt;
import static galrirex.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import galrirex.TestDatabase;

class TerminalObjednavkaTest {

    /**
     * This field is set only by chooseTwoOnMonday, so a test must call that before touching the
     * terminal.
     */
    private TerminalCommonInterface terminal;

    @BeforeEach
    void setUp() {
        TestDatabase.reset();
        sql("INSERT INTO rtr_terminals (ID, address, type, place_id) VALUES (1, 17, 5, 1)",
                "INSERT INTO rtr_buttons (terminal_id, button, meal_id) VALUES (1, 11, 1)");
    }

    /** Chip, Monday, the meal key twice, then the final key. */
    private int chooseTwoOnMonday(String lastKey) {
        terminal = TestDatabase.terminals().get(0);
        assertEquals(1, chip(terminal, CHIP));
        key(terminal, "01");
        key(terminal, "0a");
        key(terminal, "0a");
        return key(terminal, lastKey);
    }

    @Test
    void ordersTwoPiecesForMondayAndCancelsThem() {
        assertEquals(1, chooseTwoOnMonday("1f"));
        assertEquals(2, queryInt("SELECT Kusu FROM tobjednavky WHERE Stravnik_Id = 1 AND Chod_Id = 1 AND DAYOFWEEK(Datum) = 2"));
        assertEquals("  400", terminal.getDisplay().getEXPosition(2));

        key(terminal, "0a");
        key(terminal, "0a");
        assertEquals(1, key(terminal, "0f"));
        assertEquals(0, queryInt("SELECT COUNT(*) FROM tobjednavky"));
    }

    @Test
    void refusesOrderPastItsDeadline() {
        // The rtr_sablony row comes from the reset data. Raising daysObjednat to 30 puts Monday
        // past the order deadline.
        sql("UPDATE rtr_sablony SET daysObjednat = 30");

        assertEquals(-2, chooseTwoOnMonday("1f"));

        assertEquals(0, queryInt("SELECT COUNT(*) FROM tobjednavky"));
        assertEquals("Po limitu       ", terminal.getDisplay().getEXPosition(6));
    }

    @Test
    void splitsPiecesIntoSubsidisedAndFullPrice() {
        // With pocetDot, DotChod and PocetKusuDo all set to 1, the two pieces split into one in
        // KusuC1 and one in KusuC2.
        sql("UPDATE tkategorie SET pocetDot = 1", "UPDATE tcenik SET DotChod = 1, PocetKusuDo = 1");

        assertEquals(1, chooseTwoOnMonday("1f"));

        assertEquals(1, queryInt("SELECT KusuC1 FROM tobjednavky"));
        assertEquals(1, queryInt("SELECT KusuC2 FROM tobjednavky"));
    }
}
