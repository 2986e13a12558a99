/*
 * Decodes the two-character button codes of a terminal with a different key layout from
 * TerminalClassicalBonap. Codes 01–06 and 0a–0e select days with course 1, 0f changes the week,
 * and 1a–1e cycle courses. Codes 2a–2e switch the visible programs directly through init's five
 * flags and store a name as temporary display text. Day, course and week state live in inherited
 * fields and persist across presses. So do the last button and numberOfButtonTouched, which the
 * repeat-press logic reads before overwriting.
 */
package galrirex.terminals;

public class TerminalClassicalMeals extends TerminalClassical
{
    private static final String terminalName = "ClassicalMl";

    public TerminalClassicalMeals(int adr, int type, boolean hasTerminalGraphicalDisplay,
                                  int placeID, int impliciteWeek, int id, int ra, String vol, String configuration)
    {
        super(adr, type, hasTerminalGraphicalDisplay, placeID, impliciteWeek, id, ra, vol, configuration);
    }
    
    /**
     * Unknown codes, and 06 when weekends are off, leave every field unchanged, including the
     * recorded last button.
     */
    protected void decodeLastButtonTouched(String lastButtonTouched)
    {
        if (lastButtonTouched.equalsIgnoreCase("00"))
        {
            setLastButtonTouched(0);
        }

        else if (lastButtonTouched.equalsIgnoreCase("01"))
        {
            setLastButtonTouched(1);
            requestedDayNumber = 1;
            chodNumber = 1;
        }
        else if (lastButtonTouched.equalsIgnoreCase("02"))
        {
            setLastButtonTouched(2);
            requestedDayNumber = 2;
            chodNumber = 1;
        }
        else if (lastButtonTouched.equalsIgnoreCase("03"))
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
        else if (lastButtonTouched.equalsIgnoreCase("05"))
        {
            setLastButtonTouched(5);
            requestedDayNumber = 5;
            chodNumber = 1;
        }
        else if (lastButtonTouched.equalsIgnoreCase("06")) // jen pokud jsou povoleny vikendy
        {
            // Day 6 is reachable only when gs reports weekends; gs must be non-null by the time 06
            // arrives.
            if (gs.isWeekends())
            {
                setLastButtonTouched(6);
                requestedDayNumber = 6;
                chodNumber = 1;
            }
        }

        else if (lastButtonTouched.equalsIgnoreCase("0a"))
        {
            // Buttons 11 to 15 select days 1 to 5 with course 1, just like buttons 1 to 5.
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
        else if (lastButtonTouched.equalsIgnoreCase("0c"))
        {
            setLastButtonTouched(13);
            requestedDayNumber = 3;
            chodNumber = 1;
        }
        else if (lastButtonTouched.equalsIgnoreCase("0d"))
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
        else if (lastButtonTouched.equalsIgnoreCase("0f"))
        {
            // The week wraps within 2 (0, 1) when impliciteWeek is below 10, else within 4 (0–3).
            // Example: impliciteWeek 5 and weekNumber 1 give 2 % 2 = 0.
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
        else if (lastButtonTouched.equalsIgnoreCase("1a"))
        {
            requestedDayNumber = 1;

            // The previous button is read before setLastButtonTouched(21) replaces it. Only a
            // repeated press, with chodNumber above 1, moves to the next course that has a price
            // list and stays within maxChodNumber; otherwise the course restarts at 2.
            if (chodNumber > 1 && (getLastButtonTouched() == 21) && (chodNumber < maxChodNumber) && existsCenikByNumber(chodNumber + 1))
            {
                chodNumber++;
            }
            else
            {
                chodNumber = 2;
            }
            setLastButtonTouched(21);
        }
        else if (lastButtonTouched.equalsIgnoreCase("1b"))
        {
            // 1b to 1e apply the same cycling to days 2 to 5 as buttons 22 to 25.
            requestedDayNumber = 2;

            if (chodNumber > 1 && (getLastButtonTouched() == 22) && (chodNumber < maxChodNumber) && existsCenikByNumber(chodNumber + 1))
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

            if (chodNumber > 1 && (getLastButtonTouched() == 23) && (chodNumber < maxChodNumber) && existsCenikByNumber(chodNumber + 1))
            {
                chodNumber++;
            }
            else
            {
                chodNumber = 2;
            }
            setLastButtonTouched(23);
        }
        else if (lastButtonTouched.equalsIgnoreCase("1d"))
        {
            requestedDayNumber = 4;

            if (chodNumber > 1 && (getLastButtonTouched() == 24) && (chodNumber < maxChodNumber) && existsCenikByNumber(chodNumber + 1))
            {
                chodNumber++;
            }
            else
            {
                chodNumber = 2;
            }
            setLastButtonTouched(24);
        }
        else if (lastButtonTouched.equalsIgnoreCase("1e"))
        {
            requestedDayNumber = 5;

            if (chodNumber > 1 && (getLastButtonTouched() == 25) && (chodNumber < maxChodNumber) && existsCenikByNumber(chodNumber + 1))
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
            // 1f and 2f are only recorded, as buttons 26 and 36.
            setLastButtonTouched(26);
        }

        //zmena viditelnych programu
        else if (lastButtonTouched.equalsIgnoreCase("2a"))
        {
            // Each program button passes five flags to init: 2a sets all five, 2b only the first,
            // 2c only the third and 2d only the fifth.
            setLastButtonTouched(31);
            init("true","true","true","true","true");
            setTempDisplayText("Vse");
        }
        else if (lastButtonTouched.equalsIgnoreCase("2b"))
        {
            setLastButtonTouched(32);
            init("true","false","false","false","false");
            setTempDisplayText("Snidane");
        }
        else if (lastButtonTouched.equalsIgnoreCase("2c"))
        {
            setLastButtonTouched(33);
            init("false","false","true","false","false");
            setTempDisplayText("Obedy");
        }
        else if (lastButtonTouched.equalsIgnoreCase("2d"))
        {
            setLastButtonTouched(34);
            init("false","false","false","false","true");
            setTempDisplayText("Vecere");
        }
        else if (lastButtonTouched.equalsIgnoreCase("2e"))
        {
            //opakovany stisk tlacitka zobrazi zakusky
            if (getLastButtonTouched() == 35 && numberOfButtonTouched == 1)
            {
                // numberOfButtonTouched is 1 only right after the Svaciny branch, so presses
                // alternate Svaciny, Zakusky, Svaciny. Another button in between breaks the
                // last-button check and restarts at Svaciny.
                init("false","false","false","true","false");
                setTempDisplayText("Zakusky");
                numberOfButtonTouched = 0;
            }
            //jinak zobrazi svaciny
            else
            {
                init("false","true","false","false","false");
                setTempDisplayText("Svaciny");
                numberOfButtonTouched = 1;
            }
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
