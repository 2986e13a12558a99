/*
 * Drives a meal-issue terminal (type 1, address 17) through chip reads and key frames against a
 * freshly reset database. It checks the return code, the orders table and the display positions.
 * setUp seeds the terminal and its meal before every test, and order() adds today's order rows.
 * The last test checks how many cycles it takes to release a lock.
 */
package galrirex.terminals;

import static galrirex.TestDatabase.CHIP;
import static galrirex.TestDatabase.chip;
import static galrirex.TestDatabase.key;
import static galrirex.TestDatabase.queryInt;
import static galrirex.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import galrirex.TestDatabase;

class TerminalVydejTest {

    private TerminalCommonInterface terminal;

    @BeforeEach
    void setUp() {
        TestDatabase.reset();
        // Meal 1 gets moreBeep 2 on terminal 1, which the first test expects back as the meal beep
        // '2'.
        sql("INSERT INTO rtr_terminals (ID, address, type, place_id) VALUES (1, 17, 1, 1)",
                "INSERT INTO rtr_meals (terminal_id, meal_id, moreBeep) VALUES (1, 1, 2)");
        terminal = TestDatabase.terminals().get(0);
    }

    /**
     * Adds an order of meal 1 for diner 1 at place 1, dated today, with kusu pieces ordered and
     * vydano already issued. So order(1, 1) is an order with nothing left to issue.
     */
    private void order(int kusu, int vydano) {
        sql("INSERT INTO tobjednavky (Stravnik_Id, Vydejna_Id, Datum, Chod_Id, Kusu, VydanoKusu) VALUES (1, 1, CURDATE(), 1, "
                + kusu + ", " + vydano + ")");
    }

    @Test
    void issuesTodaysOrderAndShowsNameCreditAndMeal() {
        order(1, 0);

        assertEquals(1, chip(terminal, CHIP));

        assertEquals(1, queryInt("SELECT VydanoKusu FROM tobjednavky"));
        // The name is padded to 16 characters, and the credit is right-aligned in 5.
        assertEquals("Jan Novák       ", terminal.getDisplay().getEXPosition(1));
        assertEquals("  450", terminal.getDisplay().getEXPosition(2));
        assertTrue(terminal.getDisplay().getEXPosition(3).startsWith("Oběd 1        "));
        assertEquals('2', terminal.getMealBeep());
    }

    @Test
    void refusesUnknownChipMissingOrderAndIssuedOrder() {
        // No reader signal is set before any chip has been read.
        assertFalse(((TerminalCommonModel) terminal).isSignalFromReader());
        assertEquals(0, chip(terminal, "ffffffff"));
        assertTrue(terminal.getDisplay().getEXPosition(3).startsWith("Čip nenalezen"));

        assertEquals(0, chip(terminal, CHIP));
        assertTrue(terminal.getDisplay().getEXPosition(3).startsWith("NEOBJEDNÁNO"));

        order(1, 1);
        assertEquals(0, chip(terminal, CHIP));
        assertTrue(terminal.getDisplay().getEXPosition(3).startsWith("Už vydáno"));
        // The refused read leaves the already issued count at 1.
        assertEquals(1, queryInt("SELECT VydanoKusu FROM tobjednavky"));
    }

    @Test
    void kitchenLineRefusesCancelledOrderForTomorrow() {
        sql("UPDATE rtr_terminals SET type = 12",
                "INSERT INTO tobjednavky (Stravnik_Id, Vydejna_Id, Datum, Chod_Id, platne) VALUES (1, 1, DATE_ADD(CURDATE(), INTERVAL 1 DAY), 1, -1)");

        // A new terminal list is needed because the field was built while the row still had type
        // 1.
        assertEquals(0, chip(TestDatabase.terminals().get(0), CHIP));
        assertEquals(0, queryInt("SELECT VydanoKusu FROM tobjednavky"));
    }

    @Test
    void displayKey7aShowsIssuedCounts() {
        order(3, 2);
        sql("INSERT INTO rtr_messes (terminal_id, meal_id, showposition, showrest) VALUES (1, 1, 5, 0)");

        assertEquals(-2, key(terminal, "7a"));

        // With three ordered and two issued, the issued count 2 fills the first eight digits of
        // position 4, and position 5 stays all zeros.
        assertEquals("0000000200000000", terminal.getDisplay().getEXPosition(4));
        assertEquals("0000000000000000", terminal.getDisplay().getEXPosition(5));
    }

    @Test
    void displayKey7bFindsChipByEvidenceNumber() {
        order(1, 0);

        // The digits after 7b are an evidence number. 001234 finds the seeded diner and issues the
        // order, while 009999 finds none and appears on position 1 as #9999.
        assertEquals(1, TestDatabase.receive(terminal, TestDatabase.frame(1, 17, "7b001234", 0x01)));
        assertEquals(1, queryInt("SELECT VydanoKusu FROM tobjednavky"));

        assertEquals(0, TestDatabase.receive(terminal, TestDatabase.frame(1, 17, "7b009999", 0x01)));
        assertEquals("#9999           ", terminal.getDisplay().getEXPosition(1));
    }

    @Test
    void lockedTerminalUnlocksAfterResetAfterCycles() {
        terminal.setLock(true);
        // Twenty-one cycles (i from 0 to 20) keep the lock, and the twenty-second releases it.
        for (int i = 0; i <= 20; i++) {
            terminal.addCycles();
        }
        assertTrue(terminal.getLock());
        terminal.addCycles();
        assertFalse(terminal.getLock());
    }
}
