/*
 * Runs JdbcSelectDao from the test context against freshly reset data. It checks the credit summed
 * for diner 1 and the price picked for a given piece count.
 */
package galrirex.terminals;

import static galrirex.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

import galrirex.TestDatabase;

class JdbcSelectDaoTest {

    private final JdbcSelectDao dao = (JdbcSelectDao) TestDatabase.CONTEXT.getBean("selectDao");

    @Test
    void creditIsPaymentsLessPricedOrdersWithOrWithoutDonations() {
        TestDatabase.reset();
        // A 999 price valid only until 2019 and an order with platne -1 sit among the rows. The
        // expected 400 and 370 hold with both of them present.
        sql("INSERT INTO tcenik (Kategorie_Id, Chod_Id, PocetKusu, Cena1VcetneDPH, PlatnostCenyOd) VALUES (1, 1, 2, 30, '2020-01-01')",
                "INSERT INTO tcenik (Kategorie_Id, Chod_Id, Cena1VcetneDPH, PlatnostCenyOd, PlatnostCenyDo) VALUES (1, 1, 999, '2010-01-01', '2019-12-31')",
                "INSERT INTO tobjednavky (Stravnik_Id, Vydejna_Id, Datum, Chod_Id, Kusu, KusuC1, KusuC2) VALUES"
                        + " (1, 1, CURDATE(), 1, 2, 1, 1)",
                "INSERT INTO tobjednavky (Stravnik_Id, Vydejna_Id, Datum, Chod_Id, Kusu, platne) VALUES (1, 2, CURDATE(), 1, 5, -1)");

        assertEquals(400, dao.getCredit(1, false));
        assertEquals(370, dao.getCredit(1, true));
    }

    @Test
    void priceOfTheNthPieceTakesTheRowForThatCount() {
        TestDatabase.reset();
        sql("INSERT INTO tcenik (Kategorie_Id, Chod_Id, PocetKusu, Cena1VcetneDPH, PlatnostCenyOd) VALUES (1, 1, 2, 30, '2020-01-01')");

        // Index 0 gives 50 from the reset data, and index 1 hits the PocetKusu 2 row. Index 4 lies
        // past that row and still gets 30. Course 2 has no price, so it gives 0.
        assertEquals(50, dao.getMealPriceByChod(new Date(), 1, 1, 0));
        assertEquals(30, dao.getMealPriceByChod(new Date(), 1, 1, 1));
        assertEquals(30, dao.getMealPriceByChod(new Date(), 1, 1, 4));
        assertEquals(0, dao.getMealPriceByChod(new Date(), 1, 2, 0));
    }
}
