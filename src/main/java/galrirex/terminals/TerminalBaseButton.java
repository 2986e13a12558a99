package galrirex.terminals;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Calendar;

import galrirex.util.StringConvertor;

public abstract class TerminalBaseButton extends TerminalBase implements TerminalCommonInterface {

	private int mealId = 0;
	/* Zde se ukladaji posledni stisknute tlacitko */
	private int lastButtonTouched;

	protected void setMealId(int meal) {
		this.mealId = meal;
	}

	protected int getMealId() {
		return mealId;
	}

	public int getLastButtonTouched() {
		return lastButtonTouched;
	}

	protected void setLastButtonTouched(int lbt) {
		this.lastButtonTouched = lbt;
	}

	/**
	 * Vrati soucet cen jidel v podobě stringu.
	 */
	protected String sumMealPriceString(int numberOfMeals, int interval, int meal) {
		// Without a user the fixed text "000.00" is returned; the formatted branch uses "###.##",
		// which drops trailing zeros, so 12.5 becomes "12.5", not "12.50".
		if (getUser() == null) {
			return "000.00";
		}else{
			DecimalFormat myFormatter = new DecimalFormat("###.##");
			return myFormatter.format(sumMealPrice(numberOfMeals, interval, meal));
		}
	}

	/**
	 * Vrati cenu jidel v podobe double.
	 * 
	 * @param numberOfMeals, interval, meal
	 */
	protected double sumMealPrice(int numberOfMeals, int interval, int meal) {
		double mealPrice = 0;
		for (int i = 0; i < numberOfMeals; i++) {
			// The loop index is passed as the fourth argument of getMealPrice, so each successive
			// meal of the same kind can be priced separately.
			mealPrice += getMealPrice(meal, getUser().getId(), interval, i);
		}
		return mealPrice;
	}

	/**
	 * Ziska hodnotu ceny daneho druhu jidla pro uzivatele v urcity den s daty ze selectDao
	 * 
	 * @param cid, idStravnik, interval, numberOfMeals  	 
	 * @return price
	 */
	protected double getMealPrice(int cid, int idStravnik, int interval, int numberOfMeals) {
		Calendar calendar = Calendar.getInstance();
		// interval counts days from now, 0 meaning today and 1 tomorrow; the price is looked up
		// for that calendar day.
		calendar.add(Calendar.DAY_OF_YEAR, interval);
		return getSelectDao().getMealPriceByChod(calendar.getTime(), idStravnik, cid, numberOfMeals);
	}

	/**
	 * Checks if users credit is sufficient for buying a meal
	 * @param interval  On wich day to check credit: 0=today, 1=tomorrow, ...
	 * @return  1=success, <0 if failed
	 */
	protected int checkCredit(int numberOfMeals, int interval, int meal) {
		/* Je potreba zjistit zda stravnik ma dostatek kreditu na to aby zaplatil tato jidla */
		double mealPrice;
		/* Zda se ma kontrolovat ci je stravnik v kladnem kreditu (nemusi mit minusový kredit) */
		if (getUser().isKontrolovatKredit()) {
			/* Mam kontrolovat kredit */
			mealPrice = sumMealPrice(numberOfMeals, interval, meal);
		} else {
			/* Nemam kontrolovat kredit */
			try {
				// Without the credit check the allowed debt is added to the price, so a user with
				// credit -50 and a limit of 200 can still buy a 40 meal, since -50 >= 40 - 200.
				mealPrice = (sumMealPrice(numberOfMeals, interval, meal) + getUser().getMaxKredit());
			} catch (Exception e) {
				// If the limit cannot be read the threshold becomes -100000, which lets nearly any
				// credit balance through.
				mealPrice = -100000;
				LOGGER.error(getTerminalID() + "Nepodarilo se zjistit limit kreditu pro konkretniho stravnika, nastaven na 100000");
			}
		}
		// The result is 1 on success and -3 on insufficient credit; callers compare against these
		// exact codes.
		if (getCredit(getUser().getId()) >= mealPrice) {
			return 1;
		} else {
			LOGGER.info(getTerminalID() + " " + "Uzivatel UsrID: " + getUser().getId() + "nema dostatek kreditu na objednani tohoto jidla ChID:" + meal);
			return -3;
		}
	}

	/**
	 * Nacist jidlo dane tlacitkem a terminalem - pro vycet tlacitek, vraci jednicku v pripade probehnuti obsluhy
	 * 
	 * @return 1 = success, -1 = tlacitko bez jidla nebo Error executing SQL
	 */
	protected int getMealOnButton() {
		return getMealOnButtonByTerminal(getLastButtonTouched(), getTerminalID());
	}

	/**
	 * Ziska jidlo prirazene tlacitku na terminalu
	 * 
	 * @param buttonId, terminalId  tlačítko a terminal na kterem bylo stisknuto
	 * @return 1 = success, -1 = tlacitko bez jidla nebo Error executing SQL
	 */
	private int getMealOnButtonByTerminal(int buttonId, int terminalId) {
		ResultSet rs = null;
		Statement stm = dbmanager.getStatement();

		try {
			/* UTF-8 jinak nebydi spravne */
			stm.execute("SET NAMES 'utf8'");
			rs = stm.executeQuery("SELECT *, tchody.ChodTxt, tchody.CisloChodu, tchody.Chod_Id FROM rtr_buttons, tchody " + "WHERE terminal_id =" + terminalId + " AND" + " button =" + buttonId
					+ " AND rtr_buttons.meal_id = tchody.chod_id ");
			rs.beforeFirst();
			// Only the first matching row is used; further meals on the same button and terminal
			// are ignored.
			if (rs.next()) {
				setMealId(rs.getInt("meal_id"));
				/* Zjisti z databaze kolikate jidlo v rade to je */
				setSegment(rs.getByte("CisloChodu"));
				setTempDisplayText(StringConvertor.latin1ToUTF(rs.getString("ChodTxt")));
				return 1;
			} else {
				LOGGER.warn(getTerminalID() + " " + "Neni nadefinovane zadne jidlo na tlacitku " + getLastButtonTouched());
				getDisplay().nullDisplay();
				// On a button with no meal the segment and meal id are reset to 0, so a later
				// order cannot reuse the meal from a previous press.
				setSegment((byte) 0);
				setMealId(0);
				setTempDisplayText("Špatné tlačítko");
				return -1;
			}
		} catch (SQLException e) {
			LOGGER.error(getTerminalID() + "Chyba pri parovani tlacitka s jidlem");
			return -1;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException sqlEx) {
			} // ignore
			rs = null;
			try {
				stm.close();
			} catch (SQLException sqlEx) {
			} // ignore
			stm = null;
		}
	}

	/**
	 * Urci zda je dane jidlo zakazane
	 * 
	 * @return true (
	 *         objednavka je zakazana)/false (
	 *         objednavka neni zakazana)
	 */
	protected boolean isMealForUserForbidden(int meal) {
		ResultSet rs = null;
		Statement stm = dbmanager.getStatement();
		String sql;
		try {
			sql = "select * from tzasji WHERE Stravnik_Id = " + getUser().getId() + " " + "AND chod_id = " + meal + "";
			rs = stm.executeQuery(sql);
			sql = null;
			// Any row in tzasji for this user and meal means the meal is forbidden; an SQL failure
			// reports it as allowed.
			if (!rs.next()) {
				LOGGER.debug(getTerminalID() + " " + "Stravnik nema chod " + meal + " zakazany");
				return false;
			} else {
				return true;
			}
		} catch (SQLException ex) {
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
			return false;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException sqlEx) {
			} // ignore
			rs = null;
			try {
				stm.close();
			} catch (SQLException sqlEx) {
			} // ignore
			stm = null;
		}
	}

	/**
	 * Ziska typ daneho jidla jehoz je uzivatel objednavan
	 * 
	 * @param interval, meal
	 * @return true - uzivatel uz si takovou objednavku v danem intervalu opdesílal / false - uzivatel takovouto objednavku nema
	 */
	protected boolean hasUserTypeOrdered(int interval, int meal) {
		ResultSet rs = null;
		Statement stm = dbmanager.getStatement();
		String sql;
		try {
			// Matches by SymbolTerminalu, so an order of any meal sharing the same terminal symbol
			// on that day counts, not only this exact meal; rows with platne below 0 are excluded.
			sql = "select * from tobjednavky " + "LEFT JOIN tchody ON tobjednavky.chod_id=tchody.chod_id " + "WHERE Stravnik_Id = " + getUser().getId() + " " + "AND Datum = DATE_ADD(CURDATE(), INTERVAL "
					+ interval + " DAY) AND " + "tchody.SymbolTerminalu = " + "(SELECT SymbolTerminalu FROM tchody WHERE chod_id = " + meal + " LIMIT 1) " + "AND platne >= 0";

			rs = stm.executeQuery(sql);
			sql = null;
			if (!rs.next()) {
				LOGGER.debug(getTerminalID() + " " + "Stravnik jeste nema tento typ objednavky");
				return false;
			} else {
				return true;
			}
		} catch (SQLException ex) {
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
			return false;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException sqlEx) {
			} // ignore
			rs = null;
			try {
				stm.close();
			} catch (SQLException sqlEx) {
			} // ignore
			stm = null;
		}
	}

	/**
	 * Ziska informaci zda ma uzivatel zadanou nejakou objednavku na dany den
	 * 
	 * @param interval
	 * @return true - uzivatel uz si takovou objednavku v danem intervalu opdesílal / false - uzivatel takovouto objednavku nema
	 */
	protected boolean hasUserAnyOrdered(int interval) {
		ResultSet rs = null;
		Statement stm = dbmanager.getStatement();
		String sql;
		try {
			// Counts any valid order of the user on the given day regardless of place or meal.
			sql = "select * from tobjednavky " + "LEFT JOIN tchody ON tobjednavky.chod_id=tchody.chod_id " + "WHERE Stravnik_Id = " + getUser().getId() + " " + "AND Datum = DATE_ADD(CURDATE(), INTERVAL "
					+ interval + " DAY) " + "AND platne >= 0";

			rs = stm.executeQuery(sql);
			if (!rs.next()) {
				LOGGER.debug(getTerminalID() + " " + "Stravnik jeste nema tento typ objednavky");
				return false;
			} else {
				return true;
			}
		} catch (SQLException ex) {
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
			return false;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException sqlEx) {} // ignore
			rs = null;
			try {
				stm.close();
			} catch (SQLException sqlEx) {} // ignore
			stm = null;
		}
	}

	protected int getMaxMesses(int interval, int meal) {
		ResultSet rs = null;
		Statement stm = dbmanager.getStatement();
		String sql;
		try {
			sql = "select jidel_max from jidlo LEFT JOIN tchody ON jidlo.cid=tchody.Chod_Id WHERE Id_misto = " + getPlaceID() + " " + "AND Datum = DATE_ADD(CURDATE(), INTERVAL " + interval
					+ " DAY) AND cid = " + meal;
			rs = stm.executeQuery(sql);
			// With no menu row the maximum is 0; -99 marks an SQL error, so callers must tell
			// these apart.
			if (!rs.next()) {
				LOGGER.warn(getTerminalID() + " " + "Nezjisten maximalni pocet jidel");
				return 0;
			} else {
				return rs.getInt("jidel_max");
			}
		} catch (SQLException ex) {
			LOGGER.error(getTerminalID() + "Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
			return -99;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException sqlEx) {} // ignore
			rs = null;
			try {
				stm.close();
			} catch (SQLException sqlEx) {} // ignore
			stm = null;
		}
	}

	/**
	 * Ziska informaci zda ma uzivatel zadanou nejakou objednavku na dany den
	 * 
	 * @param interval, meal
	 * @return >0 - objednavka neni vydana, <0 - objednavka vydana, -1 - objednavka neni vytvorena, -99 - chyba sql
	 */
	protected int hasUserSpecifiedOrdered(int interval, int meal) {
		ResultSet rs = null;
		Statement stm = dbmanager.getStatement();
		String sql;
		try {
			sql = "select * from tobjednavky " + "WHERE Stravnik_Id = " + getUser().getId() + " " + "AND Vydejna_Id = " + getPlaceID() + " " + "AND Datum = DATE_ADD(CURDATE(), INTERVAL " + interval
					+ " DAY) AND platne >= 0";
			// A meal of 0 or less drops the meal filter and checks any order at this place on that
			// day; only the first row found is evaluated.
			if (meal > 0) {
				sql += " AND chod_id = " + meal;
			}
			
			rs = stm.executeQuery(sql);
			sql = null;
			if (!rs.next()) {
				LOGGER.info(getTerminalID() + " " + "Stravnik StrId:" + getUser().getId() + " nema objednavku na vydejne" + " VydId:" + getPlaceID() + " " + interval + " dni dopredu");
				return -1;
			}

			// The sign carries the state: a positive order id means pieces are still to be issued,
			// a negated id means all are issued; -1 means no order and -99 an SQL error, which can
			// clash with real order ids 1 and 99.
			if (rs.getInt("Kusu") > rs.getInt("VydanoKusu")) {
				return rs.getInt("Objednavka_Id");
			} else {
				return -rs.getInt("Objednavka_Id");
			}
		} catch (SQLException ex) {
			LOGGER.error(getTerminalID() + "Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
			return -99;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException sqlEx) {} // ignore
			rs = null;
			try {
				stm.close();
			} catch (SQLException sqlEx) {} // ignore
			stm = null;
		}
	}

	/**
	 * Ziska z databaze predpokladan/objednan pocet jidel
	 * 
	 * @return pocet kusu predpokladan/objednana na den interval na terminalu
	 */
	protected int getOrderedMessesCount(int interval, int meal) {
		ResultSet rs = null;
		Statement stm = dbmanager.getStatement();
		try {
			// Sums pieces of the meal itself and of every meal in the same SkupChodu group at this
			// place for that day.
			rs = stm.executeQuery("SELECT SUM(Kusu) as ks FROM tobjednavky JOIN tchody ON tobjednavky.chod_id = tchody.chod_id " + "WHERE (tobjednavky.Chod_Id=" + meal
					+ " OR tchody.SkupChodu_id = (SELECT SkupChodu_id from tchody where chod_id = " + meal + ")) AND " + "Datum=DATE_ADD(CURDATE(), INTERVAL " + interval + " DAY) "
					+ "AND platne >= 0 AND tobjednavky.vydejna_Id = " + getPlaceID());
			if (!rs.next()) {
				LOGGER.warn(getTerminalID() + " " + "Nezjisten pocet objednanych jidel");
				return 0;
			} else {
				// SUM over no rows yields NULL, which getInt reads as 0, so an empty day returns 0
				// rather than reaching the warning branch.
				return rs.getInt("ks");
			}
		} catch (SQLException ex) {
			LOGGER.error(getTerminalID() + "Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
			return -99;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException sqlEx) {} // ignore
			rs = null;
			try {
				stm.close();
			} catch (SQLException sqlEx) {} // ignore
			stm = null;
		}
	}

	/**
	 * Zjisti zda je specifikovane jidlo v jidelnicku v dany den
	 * 
	 * @param interval, meal, checkVisibility
	 * @return 1 (je v jidelnicku), -1 (neni v jidelnicku), -99 (chyba sql)
	 */
	protected int isSpecifiedJidelnicek(int interval, int meal, boolean checkVisibility) {
		ResultSet rs = null;
		Statement stm = dbmanager.getStatement();
		String sql;
		try {
			sql = "select * from jidlo LEFT JOIN tchody ON jidlo.cid=tchody.Chod_Id WHERE Id_misto = " + getPlaceID() + " AND Datum = DATE_ADD(CURDATE(), INTERVAL " + interval
					+ " DAY) AND schvaleno = 1 AND cid = " + meal;
			// With checkVisibility the meal must also be marked for display, not only approved
			// with schvaleno = 1.
			if (checkVisibility) {
				sql += " AND ZobrazitChod=1 ";
			}
			rs = stm.executeQuery(sql);
			if (!rs.next()) {
				LOGGER.error(getTerminalID() + " " + "Neni vypsan jidelnicek a je zapnuta jeho kontrola");
				return -1;
			} else {
				return 1;
			}
		} catch (SQLException ex) {
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
			return -99;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException sqlEx) {} // ignore
			try {
				stm.close();
			} catch (SQLException sqlEx) {} // ignore
		}
	}

}
