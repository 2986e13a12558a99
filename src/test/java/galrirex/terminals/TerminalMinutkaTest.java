/*
 * Sets up a type 4 terminal in mode 1, with button 1 bound to meal 1 and a jidlo row for today,
 * and sends its printer output to a temp file. The test then picks the meal by key and reads the
 * chip. It checks both the issued order and the printed receipt.
 */
package galrirex.terminals;

import static galrirex.TestDatabase.CHIP;
import static galrirex.TestDatabase.chip;
import static galrirex.TestDatabase.key;
import static galrirex.TestDatabase.queryInt;
import static galrirex.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import galrirex.TestDatabase;

class TerminalMinutkaTest {

    @Test
    void chosenMealIsOrderedAsIssuedAndReceiptPrinted(@TempDir Path dir) throws Exception {
        TestDatabase.reset();
        sql("INSERT INTO rtr_terminals (ID, address, type, place_id, mode) VALUES (1, 17, 4, 1, 1)",
                "INSERT INTO rtr_buttons (terminal_id, button, meal_id) VALUES (1, 1, 1)",
                "INSERT INTO jidlo (Id_misto, Datum, cid, jidel_max, schvaleno) VALUES (1, CURDATE(), 1, 10, 1)");
        TerminalCommonInterface terminal = TestDatabase.terminals().get(0);
        Path printer = dir.resolve("lp0");
        terminal.setPrinter(true, printer.toString());

        assertEquals(-2, key(terminal, "01"));
        assertTrue(terminal.getDisplay().getEXPosition(3).startsWith("Oběd 1"));
        assertEquals(1, chip(terminal, CHIP));

        assertEquals(1, queryInt("SELECT VydanoKusu FROM tobjednavky WHERE Kusu = 1 AND Datum = CURDATE()"));
        // The file exists only if the terminal printed. Its lines carry the diner's name with 1,
        // the meal with its piece count, and the 50.0 daily sum.
        String receipt = Files.readString(printer);
        assertTrue(receipt.contains("Jan Novak 1"));
        assertTrue(receipt.contains("Obed 1 1 ks"));
        assertTrue(receipt.contains("Denni suma: 50.0 Kc"));
    }
}
