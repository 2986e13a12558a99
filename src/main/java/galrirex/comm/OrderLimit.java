/*
 * Decides whether a meal day can still be ordered or cancelled. The deadline is the configured
 * time of day on the meal day, moved back by a number of days, and it is compared with the current
 * time. While counting back, Saturdays and Sundays are skipped unless the caller passes weekends
 * or the limit is absolute.
 */
package galrirex.comm;

import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

/**
 * Casove limity objednavani a ruseni objednavek na jeden den. Objednat (zrusit) jidlo na den lze
 * do casu objednatDo (zrusitDo) daysObjednat (daysZrusit) dni predem; sobota a nedele se do techto
 * dni nepocitaji, pokud se o vikendech nevydava nebo limit neni absolutni.
 */
public class OrderLimit {

    private final int daysObjednat;
    private final int daysZrusit;
    private final Time objednatDo;
    private final Time zrusitDo;
    private final boolean absoluteObjednat;
    private final boolean absoluteZrusit;

    public OrderLimit(int daysObjednat, int daysZrusit, Time objednatDo, Time zrusitDo,
            boolean absoluteObjednat, boolean absoluteZrusit) {
        this.daysObjednat = daysObjednat;
        this.daysZrusit = daysZrusit;
        this.objednatDo = objednatDo;
        this.zrusitDo = zrusitDo;
        this.absoluteObjednat = absoluteObjednat;
        this.absoluteZrusit = absoluteZrusit;
    }

    public boolean isLimitTimeOrderExceeded(Date day, boolean weekends) {
        // Weekends count when either the caller's flag or absoluteObjednat is set; cancelling uses
        // absoluteZrusit the same way.
        return new Date().after(getLimit(day, daysObjednat, objednatDo, weekends || absoluteObjednat));
    }

    public boolean isLimitTimeCancelExceeded(Date day, boolean weekends) {
        return new Date().after(getLimit(day, daysZrusit, zrusitDo, weekends || absoluteZrusit));
    }

    /**
     * Example: meal on Monday, days 1, time 14:00, weekends not counted. Stepping back reaches
     * Sunday and Saturday without counting them, then counts Friday, so the deadline is Friday
     * 14:00:00.
     */
    private static Date getLimit(Date day, int days, Time time, boolean countWeekends) {
        Calendar limitTime = Calendar.getInstance();
        limitTime.setTime(time);
        Calendar limit = Calendar.getInstance();
        limit.setTime(day);
        // Only the hour, minute and second of the Time are taken; its date part is ignored.
        limit.set(Calendar.HOUR_OF_DAY, limitTime.get(Calendar.HOUR_OF_DAY));
        limit.set(Calendar.MINUTE, limitTime.get(Calendar.MINUTE));
        limit.set(Calendar.SECOND, limitTime.get(Calendar.SECOND));
        limit.set(Calendar.MILLISECOND, 0);
        // i grows only on counted days. With days 0 or less the loop does not run and the deadline
        // falls on the meal day itself.
        for (int i = 0; i < days; ) {
            limit.add(Calendar.DAY_OF_MONTH, -1);
            int dayOfWeek = limit.get(Calendar.DAY_OF_WEEK);
            if (countWeekends || (dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY)) {
                i++;
            }
        }
        return limit.getTime();
    }
}
