/*
 * Checks the names getTerminalName gives for types 1, 5 and 1024, its "neurčeno" fallback for 9,
 * and that getSelectedTerminalType maps 6 to 100.
 */
package galrirex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GUIUtilsTest {

    @Test
    void namesTerminalTypes() {
        GUIUtils utils = new GUIUtils();
        assertEquals("výdejový", utils.getTerminalName(1));
        assertEquals("objednávkový nový", utils.getTerminalName(5));
        assertEquals("pevi", utils.getTerminalName(1024));
        assertEquals("neurčeno", utils.getTerminalName(9));
        assertEquals(100, utils.getSelectedTerminalType(6));
    }
}
