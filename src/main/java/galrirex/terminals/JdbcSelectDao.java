/*
 * Two price queries through Spring's JdbcTemplate. The first gives a diner's credit as payments
 * minus priced orders. The second gives the price of the next portion of a course from the diner's
 * category price list valid on a date. A DataSource or JdbcTemplate must be set before use, as
 * JdbcDaoSupport requires.
 */
package galrirex.terminals;

import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class JdbcSelectDao extends JdbcDaoSupport {

    /**
     * Platby stravnika minus cena jeho objednavek podle ceniku jeho kategorie platneho v den objednavky.
     */
    public double getCredit(int idStravnik, boolean useDonation) {
        // With donation, the two portion counts of an order are priced at the two prices; without
        // it, one count is priced at the first price.
        String price = useDonation
                ? "TObj.KusuC1 * TCen.Cena1VcetneDPH + TObj.KusuC2 * TCen.Cena2VcetneDPH"
                : "TObj.Kusu * TCen.Cena1VcetneDPH";
        Double payments = getJdbcTemplate().queryForObject(
                "SELECT SUM(Castka) FROM tplatby WHERE Stravnik_Id = ?", Double.class, idStravnik);
        // Only orders with platne >= 0 count, and each is priced by the one-piece row valid on its
        // own date. An order with no matching price row drops out of the join and costs nothing.
        Double orders = getJdbcTemplate().queryForObject("SELECT SUM(" + price + ") FROM tobjednavky AS TObj"
                + " JOIN tstravnici AS TS ON TS.Stravnik_Id = TObj.Stravnik_Id"
                + " JOIN tcenik AS TCen ON TCen.Kategorie_Id = TS.Kategorie_Id AND TCen.Chod_Id = TObj.Chod_Id"
                + " AND TCen.PocetKusu = 1 AND TCen.PlatnostCenyOd <= TObj.Datum"
                + " AND (TCen.PlatnostCenyDo >= TObj.Datum OR TCen.PlatnostCenyDo IS NULL)"
                + " WHERE TObj.Stravnik_Id = ? AND TObj.platne >= 0", Double.class, idStravnik);
        // SUM over no rows is NULL and is read as 0. For example, 500 paid and no orders gives
        // 500.
        return (payments == null ? 0 : payments) - (orders == null ? 0 : orders);
    }

    /**
     * Cena kusu cislo numberOfMeals + 1 (pocitano od 0) z ceniku kategorie stravnika platneho v dany den, 0 pokud cena neni.
     */
    public double getMealPriceByChod(Date date, int idStravnik, int cid, int numberOfMeals) {
        // Picks the row with the largest PocetKusu not above numberOfMeals + 1. Example: rows for
        // 1 and 3 pieces with numberOfMeals 3 allow up to 4, so the 3-piece row wins.
        List<Double> prices = getJdbcTemplate().queryForList("SELECT TCen.Cena1VcetneDPH FROM tcenik AS TCen"
                + " JOIN tstravnici AS TS ON TS.Kategorie_Id = TCen.Kategorie_Id"
                + " WHERE TS.Stravnik_Id = ? AND TCen.Chod_Id = ? AND TCen.PocetKusu <= ?"
                + " AND TCen.PlatnostCenyOd <= DATE(?) AND (TCen.PlatnostCenyDo >= DATE(?) OR TCen.PlatnostCenyDo IS NULL)"
                + " ORDER BY TCen.PocetKusu DESC LIMIT 1", Double.class,
                idStravnik, cid, numberOfMeals + 1, date, date);
        // When no price row matches, the price is 0.
        return prices.isEmpty() ? 0 : prices.get(0);
    }
}
