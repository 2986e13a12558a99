/*
 * Behaves like TerminalClassicalBonap but with its own meal-switch cycle and reported name.
 */
package galrirex.terminals;

//rozsireni s jinym poradim prepinani zvoleneho jidla
public class TerminalClassicalBonapMundiBopak extends TerminalClassicalBonap
{
    /**
     * Hides the parent's static name, so getTerminalName is overridden below to report this one.
     */
    private static final String terminalName = "Bupak";

    public TerminalClassicalBonapMundiBopak(int adr, int type, boolean hasTerminalGraphicalDisplay,
                                  int placeID, int impliciteWeek, int id, int ra, String vol, String configuration)
    {
        super(adr, type, hasTerminalGraphicalDisplay, placeID, impliciteWeek, id, ra, vol, configuration);
    }

    /**
     * Cycles DEFAULT, VECERE, BALENE, OBEDY, then back to VECERE; BALENE sets only the fourth
     * flag. SNIDANE and VSE have no case, so the call leaves them unchanged.
     */
    protected void switchZvoleneJidlo()
    {
        switch (zvoleneJidlo)
        {
            case DEFAULT:
                init("false","false","true","false","false");
                setTempDisplayText("Ve\u010de\u0159e");
                zvoleneJidlo = MEALS.VECERE;
                break;

            case VECERE:
                init("false","false","false","true","false");
                setTempDisplayText("Balen\u00e9");
                zvoleneJidlo = MEALS.BALENE;
                break;

            case BALENE:
                init("false","true","false","false","false");
                setTempDisplayText("Ob\u011bdy");
                zvoleneJidlo = MEALS.OBEDY;
                break;

            case OBEDY:
                init("false","false","true","false","false");
                setTempDisplayText("Ve\u010de\u0159e");
                zvoleneJidlo = MEALS.VECERE;
                break;
        }
    }

    public String getTerminalName()
    {
        return terminalName;
    }
}
