/*
 * Checks that a type 9 terminal in mode 3 lets a known chip through and refuses an unknown one,
 * logging one row for each. A second frame with the same known chip gets -4 and adds no log row.
 */
package galrirex.terminals;

import static galrirex.TestDatabase.CHIP;
import static galrirex.TestDatabase.chip;
import static galrirex.TestDatabase.queryInt;
import static galrirex.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import galrirex.TestDatabase;

class TerminalOrbisPristupCipTest {

    @Test
    void permitsKnownChipDeniesUnknownAndLogsBoth() {
        TestDatabase.reset();
        // Address 17 matches the frame built below, and mode 3 is the value the log row of the
        // known chip must carry.
        sql("INSERT INTO rtr_terminals (ID, address, type, place_id, mode) VALUES (1, 17, 9, 1, 3)");
        TerminalCommonInterface terminal = TestDatabase.terminals().get(0);

        assertEquals(1, chip(terminal, CHIP));
        // The same chip, sent in a frame whose first argument is 51, returns -4. The final count
        // of 2 shows that this read logs nothing.
        assertEquals(-4, TestDatabase.receive(terminal, TestDatabase.frame(51, 17, CHIP, 0x81)));
        assertEquals(0, chip(terminal, "ffffffff"));

        assertEquals(1, queryInt("SELECT clovek_id FROM log_terminalu WHERE chip = '" + CHIP + "' AND result = 1 AND mode = 3"));
        assertEquals(1, queryInt("SELECT COUNT(*) FROM log_terminalu WHERE chip = 'ffffffff' AND result = 0"));
        assertEquals(2, queryInt("SELECT COUNT(*) FROM log_terminalu"));
    }
}
