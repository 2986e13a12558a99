package galrirex.termutils;

/**
 * Texty pro displeje terminalu.
 */
public class TerminalData {

    private static final String[] WEEK_DAY_NAMES = {"Pondělí", "Úterý", "Středa", "Čtvrtek", "Pátek", "Sobota", "Neděle"};

    /**
     * @param day 1 = pondeli ... 7 = nedele
     * @return jmeno dne, pro jine hodnoty prazdny retezec
     */
    public static String getWeekDayName(int day) {
        // Numbered Monday = 1, unlike Calendar.DAY_OF_WEEK, where Sunday is 1.
        if (day < 1 || day > 7) {
            return "";
        }
        return WEEK_DAY_NAMES[day - 1];
    }
}
