/*
 * Serving terminal variant built on TerminalVydej. Its order check calls the inherited
 * three-argument overload with false and 1, and it always reports itself printable. It also adds
 * getDateNext, which formats tomorrow's date.
 */
package galrirex.terminals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Vydejni terminal kuchynske linky: vydava objednavky na zitrek a tiskne k nim listek.
 */
public class TerminalVydejPrintNextDay extends TerminalVydej {

    private final static String terminalName = "Linka";

    public TerminalVydejPrintNextDay(int adr, int type, boolean hasTerminalGraphicalDisplay, int placeID, int id, int ra, String vol) {
        super(adr, type, hasTerminalGraphicalDisplay, placeID, id, ra, vol);
    }

    @Override
    protected boolean hasUserOrdered(int chipCode) {
        return hasUserOrdered(chipCode, false, 1);
    }

    @Override
    public boolean isPrinteable() {
        return true;
    }

    /**
     * @return zitrejsi datum ve tvaru yyyy-MM-dd
     */
    public String getDateNext() {
        Calendar cal = Calendar.getInstance();
        // Calendar rolls over months and years, so 31 December gives 1 January of the next year as
        // "yyyy-MM-dd".
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    @Override
    public String getTerminalName() {
        return terminalName;
    }
}
