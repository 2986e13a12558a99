/*
 * Handles one frame from a meal terminal that has a touch display and a chip reader. A display
 * touch only stores and shows the chosen meal button. A later chip read either orders that meal
 * or, when no meal is chosen, issues a meal the user already ordered. doAction is the entry point:
 * it runs the base class checks and then branches on where the frame came from. The chosen button
 * is kept between frames, and most outcomes reset it with decodeLastButtonTouched("00"). Orders
 * are written to tobjednavky by orderSpecifiedMinutes, and if printer is set a receipt with the
 * day's total from getDayMoney is printed.
 */
package galrirex.terminals;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import galrirex.database.SQLParam;
import galrirex.termutils.Display;
import galrirex.termutils.MealOrder;
import galrirex.util.StringConvertor;

public class TerminalMinutka extends TerminalBaseButton implements
		TerminalCommonInterface {
	/**
	 * Nazev terminalu
	 */
	private static final String terminalName = "Minutka";
	/**
	 * Uchovava hodnotu internalu noOutputType.
	 */
	private final boolean noOutputType;
	/**
	 * Konstruktor terminalu Minutka
	 * @param adr adresa
	 * @param type typ
	 * @param hasTerminalGraphicalDisplay ma graficky displej
	 * @param placeID ID kuchyne
	 * @param id ID terminalu
	 * @param ra doba, po ktere se zamceny terminal resetuje
	 * @param vol hlasitost
	 * @param orderType objednavka se rovnou zapise jako vydana
	 */
	public TerminalMinutka(int adr, int type, boolean hasTerminalGraphicalDisplay, int placeID, int id, int ra, String vol, boolean orderType) {
		// The constructor creates a MealOrder(0, 0) and a Display up front, so doAction and
		// nullData can call getMealOrder() and getDisplay() without null checks.
		this.setHasAnswer(false);
		this.adress = adr;
		this.type = type;
		this.hasTerminalGraphicalDisplay = hasTerminalGraphicalDisplay;
		this.placeID = placeID;
		this.terminal_id = id;
		this.resetLockedTerminalAfter = ra;
		this.noOutputType = orderType;
		this.setMealOrder(new MealOrder(0, 0));
		this.setDisplay(new Display());
		this.setVolume(vol);
	}
	/**
	 * Vynuluje data o terminalu a cipu
	 */
	public void nullData() {
		// nullData clears the state of one read but not the last touched button or the segment, so
		// a meal chosen on the display is still selected at the next chip read. Any exception here
		// is only logged.
		try {
			this.setHasAnswer(false);
			this.setChipCode(null);
			this.setStrReader(null);
			this.setTempDisplayText(null);
			this.setMealId(0);
			this.setUser(null);
			this.getMealOrder().setStatus(0);
			this.getDisplay().nullDisplay();
		} catch (Exception e) {
			LOGGER.error("Chyba nulovani dat terminalu");
		}
	}
	/**
	 * Jedna operace terminalu
	 * @param byteBuffer buffer dat
	 * @return navratova hodnota, -4 = vraceni acknowledge, 1 = ok, -1 = chyba, 0 = nema misto, -2 = neni pro mne
	 */
	public int doAction(byte[] byteBuffer) {
		// Provedeni zakladnich kontrol
		int pchk = this.basePrimaryCheck(byteBuffer);
		// Any code other than 1 from the base check (such as -4 for an acknowledge or -2 for a
		// frame not meant for this terminal) is handed back to the caller unchanged.
		if (pchk != 1)
			return pchk;
		
		// A -2 from sendMessesIgnoreVolume ends processing only for display frames. Reader frames
		// go on.
		int smess = this.sendMessesIgnoreVolume();
		if (smess == -2 && this.isSignalFromDisplay())
			return smess;
		
		// Defaults to the "can issue" beep; every rejection path below overwrites it with BEEP_LONG.
		this.setMealBeep(BEEP_SHORT); // Mozne vydat
		// Both display branches return -2, so a touch never creates an order. It only stores the
		// selection that the next chip read uses.
		if (this.isSignalFromDisplay()) {
			// Signal z dotykoveho displeje
			this.decodeLastButtonTouched(this.getChipCode().substring(0, 2));
			// Button 0 (code "00") just clears the display and shows no meal.
			if (this.getLastButtonTouched() == 0)
				this.getDisplay().nullDisplay();
			else {
				this.getMealOnButton();
				this.getDisplay().nullDisplay();
				// The selected meal name is padded to 14 characters and followed by segment '\020',
				// then written to display position 3.
				this.getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo14(this.getTempDisplayText()) + '\020' + ADDITIONAL_DISPLAY_SHOW + BEEP_SHORT, 3);
			}
			return -2;
		} else if (this.isSignalFromReader()) {
			// Signal z ctecky
			// Provedeni zakladnich kontrol
			int echk = this.extendedPrimaryCheck();
			// As with the basic check, any result other than 1 is returned unchanged.
			if (echk != 1)
				return echk;
			
			// Buttons 0 and 100 (code "7a") mean no meal is chosen, so this read issues an
			// existing order. Any other button orders the selected meal.
			if (this.getLastButtonTouched() != 0 && this.getLastButtonTouched() != 100) {
				// Zvoleno jidlo
				if (this.getMealId() == 0) {
					// Nic nezvoleno
					LOGGER.info(this.getTerminalID() + " *Obj* StrID: " + this.getUser().getId() + " || Nevybrano jidlo");
					this.setTempDisplayText("Zvolte chod");
					this.setSegment((byte) 0);
					this.setMealBeep(BEEP_LONG);
					this.setInformationDisplay();
					return 0;
				}
				// A result of -3 means too little credit, and 1 means the user is a valid diner
				// with credit. Any other value falls to the final else, which shows "Není
				// strávník".
				int checkCredit = this.checkCredit(1, 0, this.getMealId());
				if (checkCredit == -3) {
					// Malo kreditu
					this.setSegment((byte) 0);
					LOGGER.info(this.getTerminalID() + " *Min* StrID: " + this.getUser().getId() + " || Neni kredit");
					this.setTempDisplayText("Není kredit");
					this.setMealBeep(BEEP_LONG);
					this.setInformationDisplay();
					this.decodeLastButtonTouched("00");
					return 0;
				} else if (checkCredit == 1 || checkCredit == -3) {
					// Ma kredit a je stravnik
					if (gs.isCheckJidelnicek() && this.isSpecifiedJidelnicek(0, this.getMealId(), false) == -1) {
						// Je zapnuto pouzivat jidelnicky a nema ho
						LOGGER.info(this.getTerminalID() + " *Obj* StrID: " + this.getUser().getId() + " || Neni jidelnicek");
						this.setTempDisplayText("Není jídelníček");
						this.setSegment((byte) 0);
						this.setMealBeep(BEEP_LONG);
						this.setInformationDisplay();
						return -2;
					}
					
					// Check na zakazaný chod
					if (this.getMealOnButton() != 1)
						return -2;
					else if (this.isMealForUserForbidden(this.getMealId())) {
						LOGGER.info(this.getTerminalID() + " *Obj* StrID: " + this.getUser().getId() + " || Zakazany chod");
						this.setTempDisplayText("Zakázaný chod");
						this.setSegment((byte) 0);
						this.setMealBeep(BEEP_LONG);
						this.setInformationDisplay();
						this.decodeLastButtonTouched("00");
						return -2;
					}
					// A repeat order of the same meal is refused only if the user has
					// isOnlyOneMessPerMeal() set and isHromadny() is false. This case uses segment
					// 35, while most other refusals use 0.
					if (this.hasUserTypeOrdered(0, this.getMealId()) &&
							this.getUser().isOnlyOneMessPerMeal() &&
							!this.getUser().isHromadny()) {
						LOGGER.info(this.getTerminalID() + " *Obj* StrID: " + this.getUser().getId() + " || Jiz objednano");
						this.setTempDisplayText("Již objednáno");
						this.setSegment((byte) 35);
						this.setMealBeep(BEEP_LONG);
						this.setInformationDisplay();
						this.decodeLastButtonTouched("00");
						return -2;
					} else if (this.getOrderedMessesCount(0, this.getMealId()) >= this.getMaxMesses(0, this.getMealId())) {
						// Vycerpan limit
						this.setSegment((byte) 0);
						LOGGER.info(this.getTerminalID() + " *Min* StrID: " + this.getUser().getId() + " || Vycerpan limit");
						this.setTempDisplayText("Vyčerpán limit");
						this.setMealBeep(BEEP_LONG);
						this.setInformationDisplay();
						this.decodeLastButtonTouched("00");
						return 0;
					}
					// Vytvori objednavku
					int ret = this.orderSpecifiedMinutes(0, this.getChipID(), this.getMealId());
					// #tisk
					if (printer) {
						// The receipt has a separator, the date and time, the user's name and id,
						// the meal text with " 1 ks", the day's total and six ". " lines. Time
						// parts are not zero padded, so 9:05:03 prints as "9:5:3". An SQLException
						// from getDayMoney is caught by the catch below and only logged.
						try (FileOutputStream os = new FileOutputStream(printerDevice);
							PrintStream ps = new PrintStream(os)) {
							ps.println("-----------------");
							Calendar cal = Calendar.getInstance();
							DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
							ps.println(StringConvertor.internationalToEnglish(df.format(cal.getTime()) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND)));
							ps.println(StringConvertor.internationalToEnglish(getUser().getName() + " " + getUser().getId()));
							ps.println(StringConvertor.internationalToEnglish(this.getTempDisplayText() + " 1 ks"));
							ps.println("Denni suma: " + this.getDayMoney() + " Kc");
							ps.println(". ");
							ps.println(". ");
							ps.println(". ");
							ps.println(". ");
							ps.println(". ");
							ps.println(". ");
						} catch (Exception e) {
							LOGGER.error("Nebylo mozne tisknout", e);
						}
					}
					return ret;
				} else {
					// Neni stravnik
					this.setSegment((byte) 0);
					LOGGER.info(this.getTerminalID() + " *Min* StrID: " + this.getUser().getId() + " || Neni stravnik");
					this.setTempDisplayText("Není strávník");
					this.setMealBeep(BEEP_LONG);
					this.setInformationDisplay();
					this.decodeLastButtonTouched("00");
					return 0;
				}
			} else {
				// Nezvoleno jidlo, vydej objednaneho
				hasUserOrdered(this.getChipID());
				// Zde zjistit zda ma nebo nema vydano
				switch (this.getMealOrder().getStatus()) {
				// The status codes are: -99 system error, -3 issued at another terminal, -2
				// already issued, -1 not ordered, and a positive value is an order to issue. A
				// status of 0 only refreshes the display and returns 1.
				case -99: // Syst. chyba
					this.setSegment((byte) 29);
					LOGGER.info(this.getTerminalID() + " *Min* StrID: " + this.getUser().getId() + " || Syst. chyba");
					this.setTempDisplayText("Syst. chyba");
					this.setMealBeep(BEEP_LONG);
					this.setInformationDisplay();
					return -1;
				case -3: // Jiny terminal = "vydano"
					this.setSegment((byte) 11);
					LOGGER.info(this.getTerminalID() + " *Min* StrID: " + this.getUser().getId() + " || Jiny terminal");
					this.setTempDisplayText("Jiný terminál");
					this.setMealBeep(BEEP_LONG);
					this.setInformationDisplay();
					return 0;
				case -2: // Vydano
					this.setSegment((byte) 15);
					LOGGER.info(this.getTerminalID() + " *Min* StrID: " + this.getUser().getId() + " || Uz vydano");
					this.setTempDisplayText("Už vydáno");
					this.setMealBeep(BEEP_LONG);
					this.setInformationDisplay();
					// Under the "Už vydáno" text, the name of the issued meal is padded to 16
					// characters and written to display position 1.
					this.getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(this.getMealOrder().getMealName()), 1);
					return 0;
				case -1: // Neobjednano
					this.setSegment((byte) 0);
					LOGGER.info(this.getTerminalID() + " *Min* StrID: " + this.getUser().getId() + " || NEOBJEDNANO");
					this.setTempDisplayText("NEOBJEDNÁNO");
					this.setMealBeep(BEEP_LONG);
					this.setInformationDisplay();
					return 0;
				default:
					// A positive status is the order whose number is passed to requestMeal to
					// trigger issuing.
					if (this.getMealOrder().getStatus() > 0) {
						this.setInformationDisplay();
						// Vysli signal k vydeji
						this.requestMeal(this.getMealOrder().getOrderNumber());
						// #tisk
						if (printer) {
							try (FileOutputStream os = new FileOutputStream(printerDevice);
								PrintStream ps = new PrintStream(os)) {
								ps.println("-----------------");
								Calendar cal = Calendar.getInstance();
								DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
								ps.println(StringConvertor.internationalToEnglish(df.format(cal.getTime()) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND)));
								ps.println(StringConvertor.internationalToEnglish(this.getUser().getName() + " " + this.getUser().getId()));
								ps.println(StringConvertor.internationalToEnglish(this.getTempDisplayText() + " 1 ks"));
								ps.println("Denni suma: " + this.getDayMoney() + " Kc");
								ps.println(". ");
								ps.println(". ");
								ps.println(". ");
								ps.println(". ");
								ps.println(". ");
								ps.println(". ");
							} catch (Exception e) {
								LOGGER.error("Nebylo mozne tisknout", e);
							}
						}
						return 1;
					} else {
						this.setInformationDisplay();
						return 1;
					}
				}
			}
		}
		// A frame that came neither from the display nor from the reader ends here with 1.
		return 1;
	}
	/**
	 * Prevod LastBattomTouched na interni zpracovani
	 * @param lastButtonTouched LastButtonTouched z terminalu
	 */
	private void decodeLastButtonTouched(String lastButtonTouched) {
		// Codes "00"–"06" map to buttons 0–6, "0a"–"0f" to 11–16 and "1a"–"1f" to 21–26. For
		// example, "1c" becomes 23 with segment 9. Only 00–03, 0a–0c and 1a–1c also set a segment;
		// the other codes and "7a" (100) keep the current one. A code that matches none of these
		// changes nothing, so the previous selection stays.
		if (lastButtonTouched.equalsIgnoreCase("00")) {
			this.setLastButtonTouched(0);
			this.setSegment((byte) 16);
		}
		if (lastButtonTouched.equalsIgnoreCase("01")) {
			this.setLastButtonTouched(1);
			this.setSegment((byte) 1);
		}
		if (lastButtonTouched.equalsIgnoreCase("02")) {
			this.setLastButtonTouched(2);
			this.setSegment((byte) 2);
		}
		if (lastButtonTouched.equalsIgnoreCase("03")) {
			this.setLastButtonTouched(3);
			this.setSegment((byte) 3);
		}
		if (lastButtonTouched.equalsIgnoreCase("04")) {
			this.setLastButtonTouched(4);
		}
		if (lastButtonTouched.equalsIgnoreCase("05")) {
			this.setLastButtonTouched(5);
		}
		if (lastButtonTouched.equalsIgnoreCase("06")) {
			this.setLastButtonTouched(6);
		}
		if (lastButtonTouched.equalsIgnoreCase("0a")) {
			this.setLastButtonTouched(11);
			this.setSegment((byte) 4);
		}
		if (lastButtonTouched.equalsIgnoreCase("0b")) {
			this.setLastButtonTouched(12);
			this.setSegment((byte) 5);
		}
		if (lastButtonTouched.equalsIgnoreCase("0c")) {
			this.setLastButtonTouched(13);
			this.setSegment((byte) 6);
		}
		if (lastButtonTouched.equalsIgnoreCase("0d")) {
			this.setLastButtonTouched(14);
		}
		if (lastButtonTouched.equalsIgnoreCase("0e")) {
			this.setLastButtonTouched(15);
		}
		if (lastButtonTouched.equalsIgnoreCase("0f")) {
			this.setLastButtonTouched(16);
		}
		if (lastButtonTouched.equalsIgnoreCase("1a")) {
			this.setLastButtonTouched(21);
			this.setSegment((byte) 7);
		}
		if (lastButtonTouched.equalsIgnoreCase("1b")) {
			this.setLastButtonTouched(22);
			this.setSegment((byte) 8);
		}
		if (lastButtonTouched.equalsIgnoreCase("1c")) {
			this.setLastButtonTouched(23);
			this.setSegment((byte) 9);
		}
		if (lastButtonTouched.equalsIgnoreCase("1d")) {
			this.setLastButtonTouched(24);
		}
		if (lastButtonTouched.equalsIgnoreCase("1e")) {
			this.setLastButtonTouched(25);
		}
		if (lastButtonTouched.equalsIgnoreCase("1f")) {
			this.setLastButtonTouched(26);
		}
		if (lastButtonTouched.equalsIgnoreCase("7a")) {
			this.setLastButtonTouched(100);
		}
		// Setting this to null only clears the local parameter. The caller's string is not
		// affected.
		lastButtonTouched = null;
	}
	/**
	 * Vytvori objednavku pro danou chip ID na buton. Interval znamena pocet dni dopredu
	 * @param interval pocet dni dopredu
	 * @param chipCode ID cipu
	 * @param mealid ID chodu
	 * @return 1 = ok, -1 = chyba prepoctu cen, -99 = chyba SQL
	 */
	private int orderSpecifiedMinutes(int interval, int chipCode, int mealid) {
		// hasUserSpecifiedOrdered is read as follows: above 1 is the id of an existing order,
		// below -1 is the negated id of an order that also gets Kusu increased, and -1 means no
		// order exists. Values 0 and 1 write nothing but still go on to the price update.
		int hasUserSpecifiedOrdered = 0;
		Statement stm = this.dbmanager.getStatement();
		try {
			hasUserSpecifiedOrdered = this.hasUserSpecifiedOrdered(interval, mealid);
			// Only when noOutputType is set, the existing order gets one more issued piece, with
			// the first and last issue date and time set to now.
			if (hasUserSpecifiedOrdered > 1 && this.noOutputType) {
				LOGGER.info(this.getTerminalID() + " " + "Stravnik: " + this.getUser().getId() + " jiz ma objednavku " + interval + " dni dopredu.");
				stm.executeUpdate("UPDATE tobjednavky SET VydanoKusu=VydanoKusu+1, " +
						"VydejPrvniDatum = CURDATE(), vydejPrvniCas = CURTIME()," +
						"VydejPosledniDatum = CURDATE(), vydejPosledniCas = CURTIME(), " +
						"VydanoZdroj = 4 WHERE Objednavka_Id=" + hasUserSpecifiedOrdered);
			}
			// Here the id is negated back. For example, -57 updates order 57, adding one ordered
			// and one issued piece. This path is skipped for users limited to one meal.
			if (hasUserSpecifiedOrdered < -1 && this.noOutputType && !this.getUser().isOnlyOneMessPerMeal()) {
				LOGGER.info(this.getTerminalID() + " " + "Stravnik jiz ma objednavku " + interval + " dni dopredu.");
				stm.executeUpdate("UPDATE tobjednavky, tchody SET VydanoKusu=VydanoKusu+1, Kusu=Kusu+1, " +
						"VydejPrvniDatum = CURDATE(), vydejPrvniCas = CURTIME()," +
						"VydejPosledniDatum = CURDATE(), vydejPosledniCas = CURTIME(), VydanoZdroj = 4 WHERE tchody.Chod_Id = tobjednavky.Chod_Id AND Objednavka_Id=" + -hasUserSpecifiedOrdered);
			}
			if (hasUserSpecifiedOrdered == -1) {
				// Neexistuje objednavka, je nutne vytvorit novou
				LOGGER.info(this.getTerminalID() + " " + "Stravnik: " + this.getUser().getId() + " jeste nema na nasledujici den.");
				// The three values bind in order to the ? placeholders for Stravnik_Id, Vydejna_Id
				// and Chod_Id. Jidelna_Id is fixed at 0, and interval is concatenated into the
				// date, so 0 gives today.
				List<SQLParam> params = new ArrayList<SQLParam>();
				params.add(new SQLParam("Stravnik_Id", Integer.toString(this.getUser().getId()), "int"));
				params.add(new SQLParam("Vydejna_Id", Integer.toString(this.getPlaceID()), "int"));
				params.add(new SQLParam("Chod_Id", Integer.toString(mealid), "int"));
				LOGGER.info(this.getTerminalID() + " " + "Objednavam " + interval + " dni dopredu ChodId:" + mealid + ".");
				if (this.noOutputType) {
					this.dbmanager.doPreparedStatement(
						"INSERT into tobjednavky (Stravnik_Id, Jidelna_Id, Vydejna_Id, Datum, Chod_Id," +
						"Kusu, CasObj, ZdrojObj_Id, DatumObj, VydanoKusu, VydejPrvniDatum, VydejPosledniDatum, " +
						"VydejPrvniCas, VydejPosledniCas, VydanoZdroj) " +
						"VALUES (?,0,?,DATE_ADD(CURDATE(), INTERVAL " + interval + " DAY)," +
						"?,1,CURTIME(),4,CURDATE(), 1,CURDATE(),CURDATE()," +
						"CURTIME(),CURTIME(), 4)", params);
				} else {
					this.dbmanager.doPreparedStatement(
						"INSERT into tobjednavky (Stravnik_Id, Jidelna_Id, Vydejna_Id, Datum, Chod_Id," +
						"Kusu, CasObj, ZdrojObj_Id, DatumObj) " +
						"VALUES (?,0,?,DATE_ADD(CURDATE(), INTERVAL " + interval + " DAY)," +
						"?,1,CURTIME(),4,CURDATE())", params);
				}
				params.clear();
				params = null;
			}
			// Prices are recalculated on every path, even when no row was written. If
			// rewritePrices returns false, the result is -1 and the selected button is kept.
			if (!this.rewritePrices(interval))
				return -1;
			else {
				this.setInformationDisplay();
				this.decodeLastButtonTouched("00");
				return 1;
			}
		} catch (SQLException ex) {
			// An SQL error gives -99. The finally block still closes the statement and ignores
			// errors from closing it.
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
			return -99;
		} finally {
			try {
				stm.close();
			} catch (SQLException e) {}
			stm = null;
		}
	}
	/**
	 * Vrati denni sumu
	 * @return suma vydanych jidel za dnesni den na vydejne
	 * @throws SQLException
	 */
	private double getDayMoney() throws SQLException {
		// Sums issued pieces times the price including VAT for today's valid orders at this place.
		// Only price rows for one piece that are valid today count, and only diners whose validity
		// covers today. For example, 3 pieces at 45 and 2 at 30 give 195. A null sum gives 0, and
		// a result with no row throws SQLException.
		ResultSet rs = null;
		Statement stm = this.dbmanager.getStatement();
		String getDayMoney = "select sum(ifnull(tobj.vydanokusu,0) * tcen.cena1vcetnedph) as celkem " +
				"from tcenik as tcen left join tstravnici as ts on (ts.kategorie_id = tcen.kategorie_id) " +
				"left join tobjednavky as tobj on (ts.stravnik_id = tobj.stravnik_id) and (tcen.chod_id = tobj.chod_id) " +
				"left join tchody as tch on (tch.chod_id = tobj.chod_id) " +
				"where  (tobj.datum = CURDATE()) " +
				"and (((tobj.datum <=ts.platnostdo) or (ts.platnostdo is null) or (ts.platnostdo = \"0000-00-00\") ) and (tobj.datum >=ts.platnostod)) " +
				"and ((tcen.platnostcenyod <= tobj.datum) and  ((tcen.platnostcenydo >= tobj.datum) or (tcen.platnostcenydo is null ))) " +
				"and (tcen.pocetkusu = 1) and tobj.platne >= 0 and tobj.vydejna_id = " + this.getPlaceID();
		
		try {
			rs = stm.executeQuery(getDayMoney);
			if (rs.next()) {
				if (rs.getObject("celkem") != null)
					return rs.getDouble("celkem");
				else
					return 0;
			}
			throw new SQLException("Nepodarilo se vypocitat denni sumu.");
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e1) {
			}
			rs = null;
			getDayMoney = null;
			// An exception from closing here goes to the caller. In doAction that caller is the
			// printing catch, which only logs it.
			stm.close();
			stm = null;
		}
	}
	
	@Override
	public String getTerminalName() {
		return terminalName;
	}
}
