/*
 * Handles a terminal whose buttons pick days, courses, weeks and meal programs. init builds the
 * course symbol table from the comma-separated configuration. decodeLastButtonTouched turns each
 * two-character button code into a button number and updates the day, course and week fields,
 * which persist between presses. refreshDisplayOrders and the line setters write that state to
 * display rows 1–3, 7 and 8. The meal-switch button advances zvoleneJidlo through a fixed cycle,
 * and processMealButtons then shows the chosen program's name on row 8.
 */
package galrirex.terminals;

import java.util.Calendar;
import java.util.StringTokenizer;

import galrirex.util.StringConvertor;

public class TerminalClassicalBonap extends TerminalClassical
{
    /**
     * Selected meal program. init resets it to DEFAULT, and the cycle in switchZvoleneJidlo never
     * returns to DEFAULT.
     */
    protected MEALS zvoleneJidlo;
    /**
     * Static fields are not polymorphic, so each subclass declares its own name and also overrides
     * getTerminalName to report it.
     */
    private static final String terminalName = "Class.Graf.";

    protected enum MEALS { SNIDANE, OBEDY, VECERE, VSE, BALENE, DEFAULT };

    public TerminalClassicalBonap(int adr, int type, boolean hasTerminalGraphicalDisplay,
                                  int placeID, int impliciteWeek, int id, int ra, String vol, String configuration)
    {
        super(adr, type, hasTerminalGraphicalDisplay, placeID, impliciteWeek, id, ra, vol, configuration);
    }    

    public void init()
    {
        super.init();
        zvoleneJidlo = MEALS.DEFAULT;

        //pro zobrazeni zkratek chodu, ktere terminal posila
        chodSymbol = new String[maxSymbols][3];
        // Column 0 of each row holds a course symbol and column 2 its "enable"/"disable" flag;
        // column 1 is not set here. Rows past index 4 stay null unless the configuration fills
        // them.
        chodSymbol[0][0] = "S"; // (snidane)
        chodSymbol[1][0] = "O"; // (obed)
        chodSymbol[2][0] = "V"; // (vecere)
        chodSymbol[3][0] = "Sd";
        chodSymbol[4][0] = "So";

        //na zacatku jediny povoleny je program Obed
        chodSymbol[0][2] = "disable";
        chodSymbol[1][2] = "enable";
        chodSymbol[2][2] = "disable";
        chodSymbol[3][2] = "disable";
        chodSymbol[4][2] = "disable";

        // Configuration must not be null and may list at most maxSymbols symbols, filling rows
        // from index 0. The first hasMoreTokens uses whitespace delimiters, so a blank
        // configuration keeps every default. Rows it does not reach keep the defaults above.
        StringTokenizer tempStringTokenizer = new StringTokenizer(configuration);

        int i = 0;
        while (tempStringTokenizer.hasMoreTokens())
        {
            chodSymbol[i][0] = tempStringTokenizer.nextToken(",");

            // With a user set, a symbol is enabled only if it is not X (any case) and existsCenik
            // finds it; without a user, every symbol but X is enabled. Example: "S,X,V" with no
            // user enables rows 0 and 2 and disables row 1.
            if (getUser() != null)
            {
                //dokud uzivatel nezada hodnotu X, ktere znaci, ze chod je zakazan
                //zjisti z DB ci existuje prislusny chod
                chodSymbol[i][2] = !chodSymbol[i][0].equalsIgnoreCase("X") && existsCenik(chodSymbol[i][0]) ?
                                    "enable" : "disable";
            }
            else
            {
                chodSymbol[i][2] = chodSymbol[i][0].equalsIgnoreCase("X") ? "disable" : "enable";
            }
            i++;
        }

        // Starts with only the second of the five flags true, the same set switchZvoleneJidlo
        // applies for OBEDY, while zvoleneJidlo is still DEFAULT.
        init("false","true","false","false","false");
    }

    protected void refreshDisplayOrders(boolean lastLine)
    {
        Calendar cal = Calendar.getInstance();
        int currentDayOfWeek;
        // Calendar numbers Sunday 1 to Saturday 7; this remaps to Monday 1 through Sunday 7 for
        // the weekday arithmetic below.
        if (cal.get(Calendar.DAY_OF_WEEK) == 1)
        {
            currentDayOfWeek = 7;
        }
        else
        {
            currentDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        }

        getDisplay().setClear(true);

        // Each composeDayOrders argument is the offset in days from today to weekday d of the week
        // weekNumber weeks ahead. Example: on Wednesday (3) with weekNumber 1, day 1 gives 1-3+7 =
        // 5 and day 4 gives 8. Row 3 also shows the credit, so a user must be set.
        getDisplay().setEXPositionBig(StringConvertor.addWhiteSpacesTo16(
                                                    "Po " + composeDayOrders(1-currentDayOfWeek+7*weekNumber) + "\u010ct " + composeDayOrders(4-currentDayOfWeek+7*weekNumber) + ""), 1);
        getDisplay().setEXPositionBig(StringConvertor.addWhiteSpacesTo16(
                                                    "\u00dat " + composeDayOrders(2-currentDayOfWeek+7*weekNumber) + "P\u00e1 " + composeDayOrders(5-currentDayOfWeek+7*weekNumber) + ""), 2);
        getDisplay().setEXPositionBig(StringConvertor.addWhiteSpacesTo16(
                                              "St " + composeDayOrders(3-currentDayOfWeek+7*weekNumber) + "" + StringConvertor.addKredit("" + getCredit(getUser().getId())) + " K\u010d"), 3);
                                              
        getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(getSelectedWeek(cal)), 7, true);

        // Without lastLine, row 8 keeps its earlier text, such as a program name.
        if (lastLine)
        {
            getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(getUser().getName()), 8, true);
        }
    }

    /**
     * Runs the superclass first. Then, if the last press was the meal switch (61, recorded for
     * "1d"), it shows on row 8 the name switchZvoleneJidlo stored as temporary text.
     */
    protected int processMealButtons(int result, int interval, Calendar cal)
    {
        int res = super.processMealButtons(result, interval, cal);

        if (getLastButtonTouched() == 61) // po prepnuti jidla --> zobrazeni nazvu zvoleneho jidla
        {
            setDisplayLastLine(StringConvertor.addWhiteSpacesTo16(getTempDisplayText()));
        }
        return res;
    }

    //nastaveni posledniho radku na displeji
    protected void setDisplayLastLine(String text)
    {
        getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(text), 8, true);
        LOGGER.debug("*Display* dpos:8 " + text);
    }

    //nastaveni textu aktualniho tydne
    protected void setDisplayWeekLine(String text)
    {
        getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(text), 7, true);
        LOGGER.debug("*Display* dpos:7 " + text);
    }

    /**
     * Each call moves one step: DEFAULT, VSE, SNIDANE, OBEDY, VECERE, then back to VSE. BALENE has
     * no case, so the call changes nothing for it. VSE sets the first four flags, each single meal
     * sets one of flags one to three, and the fifth flag stays false.
     */
    protected void switchZvoleneJidlo()
    {
        switch (zvoleneJidlo)
        {
            case DEFAULT:
                init("true","true","true","true","false");
                setTempDisplayText("V\u0161e");
                zvoleneJidlo = MEALS.VSE;
                break;

            case VSE:
                init("true","false","false","false","false");
                setTempDisplayText("Sn\u00eddan\u011b");
                zvoleneJidlo = MEALS.SNIDANE;
                break;

            case SNIDANE:
                init("false","true","false","false","false");
                setTempDisplayText("Ob\u011bdy");
                zvoleneJidlo = MEALS.OBEDY;
                break;

            case OBEDY:
                init("false","false","true","false","false");
                setTempDisplayText("Ve\u010de\u0159e");
                zvoleneJidlo = MEALS.VECERE;
                break;

            case  VECERE:
                init("true","true","true","true","false");
                setTempDisplayText("V\u0161e");
                zvoleneJidlo = MEALS.VSE;
                break;
        }
    }
    
    /**
     * Maps each code to a button number and updates requestedDayNumber, chodNumber or weekNumber;
     * an unknown code changes nothing. Each day has three codes, e.g. day 1 is "01" (button 1),
     * "02" (button 11) and "03" (button 21).
     */
    protected void decodeLastButtonTouched(String lastButtonTouched)
    {
        LOGGER.debug("Posledni stisknute tlacitko: " + lastButtonTouched);

        if (lastButtonTouched.equalsIgnoreCase("00"))
        {
            setLastButtonTouched(0);
        }
        else if (lastButtonTouched.equalsIgnoreCase("01"))
        {
            // Buttons 1–5 and 11–15 both select days 1–5 with course 1.
            setLastButtonTouched(1);
            requestedDayNumber = 1;
            chodNumber = 1;
        }
        else if (lastButtonTouched.equalsIgnoreCase("0a"))
        {
            setLastButtonTouched(2);
            requestedDayNumber = 2;
            chodNumber = 1;
        }
        else if (lastButtonTouched.equalsIgnoreCase("1a"))
        {
            setLastButtonTouched(3);
            requestedDayNumber = 3;
            chodNumber = 1;
        }
        else if (lastButtonTouched.equalsIgnoreCase("04"))
        {
            setLastButtonTouched(4);
            requestedDayNumber = 4;
            chodNumber = 1;
        }
        else if (lastButtonTouched.equalsIgnoreCase("0d"))
        {
            setLastButtonTouched(5);
            requestedDayNumber = 5;
            chodNumber = 1;
        }
        else if (lastButtonTouched.equalsIgnoreCase("1d")) // prepnuti zvoleneho jidla
        {
            // The program switches before 61 is recorded, and processMealButtons later checks for
            // 61 to show the new name.
            switchZvoleneJidlo();
            setLastButtonTouched(61);
        }
        else if (lastButtonTouched.equalsIgnoreCase("02"))
        {
            setLastButtonTouched(11);
            requestedDayNumber = 1;
            chodNumber = 1;
        }
        else if (lastButtonTouched.equalsIgnoreCase("0b"))
        {
            setLastButtonTouched(12);
            requestedDayNumber = 2;
            chodNumber = 1;
        }
        else if (lastButtonTouched.equalsIgnoreCase("1b"))
        {
            setLastButtonTouched(13);
            requestedDayNumber = 3;
            chodNumber = 1;
        }
        else if (lastButtonTouched.equalsIgnoreCase("05"))
        {
            setLastButtonTouched(14);
            requestedDayNumber = 4;
            chodNumber = 1;
        }
        else if (lastButtonTouched.equalsIgnoreCase("0e"))
        {
            setLastButtonTouched(15);
            requestedDayNumber = 5;
            chodNumber = 1;
        }
        //zmena tydnu
        else if (lastButtonTouched.equalsIgnoreCase("1e"))
        {
            // Example: with impliciteWeek 12, weekNumber 3 becomes 4 % 4 = 0 and wraps to the
            // current week. Below 10, weekNumber only alternates between 0 and 1.
            setLastButtonTouched(16);
            weekNumber++;
            //pokud je implicitni tyden mensi nez 10 --> rotace zobrazeni 2 tydnu
            //jinak --> rotace zobrazeni 4 tydnu
            if (impliciteWeek < 10)
            {
                weekNumber = weekNumber % 2;
            }
            else
            {
                weekNumber = weekNumber % 4;
            }
        }
        //opakovany stisk prepina na dalsi existujici chod
        else if (lastButtonTouched.equalsIgnoreCase("03"))
        {
            requestedDayNumber = 1;

            // The previous button is read before setLastButtonTouched(21) overwrites it. Only a
            // repeated press of this button advances, while the next course has a price list and
            // stays within maxChodNumber; otherwise the course restarts at 2. Example: with
            // maxChodNumber 4 and price lists for 3 and 4, repeated presses give 2, 3, 4, 2.
            if (chodNumber > 1 && getLastButtonTouched() == 21 && chodNumber < maxChodNumber && existsCenikByNumber(chodNumber + 1))
            {
                chodNumber++;
            }
            else
            {
                chodNumber = 2;
            }
            setLastButtonTouched(21);
        }
        else if (lastButtonTouched.equalsIgnoreCase("0c"))
        {
            // Buttons 22 to 25 repeat this cycling for days 2 to 5.
            requestedDayNumber = 2;

            if (chodNumber > 1 && getLastButtonTouched() == 22 && chodNumber < maxChodNumber && existsCenikByNumber(chodNumber + 1))
            {
                chodNumber++;
            }
            else
            {
                chodNumber = 2;
            }
            setLastButtonTouched(22);
        }
        else if (lastButtonTouched.equalsIgnoreCase("1c"))
        {
            requestedDayNumber = 3;

            if (chodNumber > 1 && getLastButtonTouched() == 23 && chodNumber < maxChodNumber && existsCenikByNumber(chodNumber + 1))
            {
                chodNumber++;
            }
            else
            {
                chodNumber = 2;
            }
            setLastButtonTouched(23);
        }
        else if (lastButtonTouched.equalsIgnoreCase("06"))
        {
            requestedDayNumber = 4;

            if (chodNumber > 1 && getLastButtonTouched() == 24 && chodNumber < maxChodNumber && existsCenikByNumber(chodNumber + 1))
            {
                chodNumber++;
            }
            else
            {
                chodNumber = 2;
            }
            setLastButtonTouched(24);
        }
        else if (lastButtonTouched.equalsIgnoreCase("0f"))
        {
            requestedDayNumber = 5;

            if (chodNumber > 1 && getLastButtonTouched() == 25 && chodNumber < maxChodNumber && existsCenikByNumber(chodNumber + 1))
            {
                chodNumber++;
            }
            else
            {
                chodNumber = 2;
            }
            setLastButtonTouched(25);
        }
        else if (lastButtonTouched.equalsIgnoreCase("1f"))
        {
            // Buttons 26 and 31 to 36 are only recorded; no other field changes for them.
            setLastButtonTouched(26);
        }
        else if (lastButtonTouched.equalsIgnoreCase("2a"))
        {
            setLastButtonTouched(31);
        }
        else if (lastButtonTouched.equalsIgnoreCase("2b"))
        {
            setLastButtonTouched(32);
        }
        else if (lastButtonTouched.equalsIgnoreCase("2c"))
        {
            setLastButtonTouched(33);
        }
        else if (lastButtonTouched.equalsIgnoreCase("2d"))
        {
            setLastButtonTouched(34);
        }
        else if (lastButtonTouched.equalsIgnoreCase("2e"))
        {
            setLastButtonTouched(35);
        }
        else if (lastButtonTouched.equalsIgnoreCase("2f"))
        {
            setLastButtonTouched(36);
        }
    }

    public String getTerminalName()
    {
        return terminalName;
    }
}
