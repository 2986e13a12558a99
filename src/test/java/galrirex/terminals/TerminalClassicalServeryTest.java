package galrirex.terminals;

import static galrirex.TestDatabase.CHIP;
import static galrirex.TestDatabase.chip;
import static galrirex.TestDatabase.key;
import static galrirex.TestDatabase.queryInt;
import static galrirex.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import galrirex.TestDatabase;

class TerminalClassicalServeryTest {

    @Test
    void ordersMovesToAnotherServingPlaceAndCancels() {
        TestDatabase.reset();
        sql("INSERT INTO tvydejny VALUES (2, 'K', 'Kantýna')",
                "INSERT INTO rtr_sablony (variant, id_misto, platiOd, platiDo, objednatdo, zrusitdo, daysObjednat, daysZrusit)"
                        + " VALUES (1, 2, '2020-01-01', '2099-12-31', '23:59:59', '23:59:59', 0, 0)",
                "INSERT INTO rtr_terminals (ID, address, type, place_id, week, configuration) VALUES (1, 17, 24, 1, 1, 'O')");
        TerminalCommonInterface terminal = TestDatabase.terminals().get(0);
        assertEquals(1, chip(terminal, CHIP));
        key(terminal, "01");

        assertEquals(1, key(terminal, "0b"));
        assertEquals(1, queryInt("SELECT Vydejna_Id FROM tobjednavky WHERE Chod_Id = 1 AND DAYOFWEEK(Datum) = 2"));

        assertEquals(1, key(terminal, "0e"));
        assertEquals(2, queryInt("SELECT Vydejna_Id FROM tobjednavky"));
        assertEquals("Kantyna         ", terminal.getDisplay().getEXPosition(8));

        assertEquals(1, key(terminal, "0a"));
        assertEquals(0, queryInt("SELECT COUNT(*) FROM tobjednavky"));
    }
}
