package galrirex.comm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Time;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * Next Monday, with a limit of as many days as there are until it, closes today at 23:59:59 when every day
 * counts; counting only working days it closed before today, as a weekend lies in between.
 */
class OrderLimitTest {

    private static final Time END_OF_DAY = Time.valueOf("23:59:59");

    @Test
    void weekendsCountOnlyWhenServedOrLimitIsAbsolute() {
        // days ends as the number of calendar days to the next Monday, from 1 to 7 (7 when today
        // is Monday).
        Calendar monday = Calendar.getInstance();
        int days = 0;
        do {
            monday.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        } while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);

        // Only the final boolean changes. With false, the weekend days are not counted, so the
        // deadline fell before today. With true, it is today at 23:59:59 and not yet passed.
        OrderLimit limit = new OrderLimit(days, days, END_OF_DAY, END_OF_DAY, false, false);
        assertTrue(limit.isLimitTimeOrderExceeded(monday.getTime(), false));
        assertTrue(limit.isLimitTimeCancelExceeded(monday.getTime(), false));
        assertFalse(limit.isLimitTimeOrderExceeded(monday.getTime(), true));
        assertFalse(limit.isLimitTimeCancelExceeded(monday.getTime(), true));

        // With the two absolute flags set, every day counts even when the final argument is false.
        OrderLimit absolute = new OrderLimit(days, days, END_OF_DAY, END_OF_DAY, true, true);
        assertFalse(absolute.isLimitTimeOrderExceeded(monday.getTime(), false));
        assertFalse(absolute.isLimitTimeCancelExceeded(monday.getTime(), false));
    }
}
