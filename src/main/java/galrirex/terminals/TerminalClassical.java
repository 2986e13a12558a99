/*
 * Drives a meal-ordering terminal: each incoming buffer is either a chip read (reader code "81")
 * or a button press (reader code "01"). A chip read logs a user in, or out on a second read,
 * rebuilds the per-course symbol table from the configuration string and draws the week's orders.
 * A button press is decoded into a day, a course number, a week offset or a course selection, and
 * then cancels or places orders for that day through SQL on the order and course tables. The
 * symbol table, week number, requested day and course number persist between presses, so
 * decodeLastButtonTouched must run before the cancel and order steps that read them.
 */
package galrirex.terminals;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import galrirex.comm.GlobalSetting;
import galrirex.comm.OrderLimit;
import galrirex.database.SQLParam;
import galrirex.termutils.Display;
import galrirex.util.StringConvertor;

public class TerminalClassical extends TerminalBaseObjednavka implements
		TerminalCommonInterface {
	private static final String terminalName = "Classical ";

	/**
	 * Number of course rows in chodSymbol; every loop walks all of them, and init writes
	 * configuration token i into row i, so the configuration must hold at most this many
	 * comma-separated symbols.
	 */
	protected static final int maxSymbols = 5;
	/**
	 * Upper bound checked before chodNumber is stepped in decodeLastButtonTouched.
	 */
	protected static final int maxChodNumber = 8;
	/* vychozi tyden (jednotky), hodnota >= 10 prepina na ctyrtydenni rezim */
	protected int impliciteWeek = 0; 
	/*cislo chodu - opakovane stisknuti*/
	protected int chodNumber, weekNumber = impliciteWeek;
	/*jaky den v tydnu je pozadovan*/
	protected int requestedDayNumber = 1;
	/* pole porovnavaných znaků, 3 sloupce - 0 symbol chodu, 1 je chod vybrán, 2 je povolena změna objednávky */
	protected String chodSymbol[][];
	/**
	 * Comma-separated course symbols, one per row of chodSymbol; a symbol "X" disables its row.
	 */
	protected String configuration;
	/**
	 * Toggle state for repeated presses of button "2e": 1 after a snack selection, 0 after a
	 * dessert selection or a reset.
	 */
	protected int numberOfButtonTouched = 0;

	/**
	 * Stores the terminal identity and layout; weekNumber takes only the units digit of
	 * impliciteWeek, e.g. 13 starts on week offset 3 in four-week mode, while 1 starts on next
	 * week in two-week mode.
	 */
	public TerminalClassical(int address, int type,
			boolean hasTerminalGraphicalDisplay, int placeID,
			int impliciteWeek, int id, int resetLockedAfter, String volume,
			String configuration) {
		super();
		// A new terminal starts with no pending answer, the same state nullData restores.
		setHasAnswer(false);

		this.adress = address;
		this.type = type;
		this.hasTerminalGraphicalDisplay = hasTerminalGraphicalDisplay;
		this.placeID = placeID;
		this.terminal_id = id;
		this.resetLockedTerminalAfter = resetLockedAfter;
		this.impliciteWeek = impliciteWeek;
		this.weekNumber = impliciteWeek % 10;
		this.configuration = configuration;

		setDisplay(new Display());
		setVolume(volume);
	}

	/**
	 * Ends the user session: clears chip, user and display state, returns to the default week and
	 * rebuilds the symbol table; any exception is only logged, so a failed reset leaves partially
	 * cleared state.
	 */
	public void nullData() {
		try {
			setHasAnswer(false);
			setChipCode(null);
			setStrReader(null);

			setTempDisplayText(null);

			setMealId(0);
			setUser(null);
			// With no chip stored, the next non-logout button press only shows the "attach chip"
			// prompt.
			setChipReadedForObjednavkaTerminal(null);

			getDisplay().nullDisplay();

			weekNumber = impliciteWeek % 10;
			numberOfButtonTouched = 0;

			// uvodni apl. inicializace polozek
			init();
		} catch (Exception ex) {
			LOGGER.error("Chyba nulovani dat terminalu", ex);
		}
	}

	@Override
	public void init() {
		// Rows are first filled with built-in defaults (lunch "O" the only enabled row); rows
		// beyond the configuration tokens keep these defaults.
		super.init();
		chodSymbol = new String[maxSymbols][3];
		/* symboly chodu */
		chodSymbol[0][0] = "S";
		chodSymbol[1][0] = "Sd";
		chodSymbol[2][0] = "O";
		chodSymbol[3][0] = "So";
		chodSymbol[4][0] = "V";
		/* povoleni zmen - default */
		chodSymbol[0][2] = "disable";
		chodSymbol[1][2] = "disable";
		chodSymbol[2][2] = "enable";
		chodSymbol[3][2] = "disable";
		chodSymbol[4][2] = "disable";
		// symboly podle konfigurace terminalu, symbol "X" je zakazan
		StringTokenizer tempStringTokenizer = new StringTokenizer(configuration);
		int i = 0;

		while (tempStringTokenizer.hasMoreTokens()) {
			chodSymbol[i][0] = tempStringTokenizer.nextToken(",");
			// With a user present a row is enabled only when its symbol is not "X" and existsCenik
			// finds it; without a user only "X" disables a row.
			if (getUser() != null) {
				// u prihlaseneho uzivatele se kontroluje i existence ceniku
				if (!chodSymbol[i][0].equalsIgnoreCase("X")
						&& existsCenik(chodSymbol[i][0])) {
					chodSymbol[i][2] = "enable";
				} else {
					chodSymbol[i][2] = "disable";
				}
			} else {
				if (chodSymbol[i][0].equalsIgnoreCase("X")) {
					chodSymbol[i][2] = "disable";
				} else {
					chodSymbol[i][2] = "enable";
				}
			}
			i++;
		}

		// Default selection after every rebuild: only row 2 is selected.
		init("false", "false", "true", "false", "false");
	}

	/* nastaveni vybranych chodu */
	protected void init(String sn, String sd, String ob, String so, String ve) {
		// The whole-day rule always selects every course and ignores the parameters.
		if (getUser() != null
				&& getUser().getSpecialniPravidlo() == GlobalSetting.SPEC_CELY_DEN) {
			// specialni pravidlo vybira vsechny chody
			chodSymbol[0][1] = "true"; // snidane
			chodSymbol[1][1] = "true"; // svaciny
			chodSymbol[2][1] = "true"; // obed
			chodSymbol[3][1] = "true"; // zakusky
			chodSymbol[4][1] = "true"; // vecere
		} else {
			// vyber podle parametru
			chodSymbol[0][1] = sn; // false;
			chodSymbol[1][1] = sd; // false;
			chodSymbol[2][1] = ob; // true;
			chodSymbol[3][1] = so; // false;
			chodSymbol[4][1] = ve; // false;
		}
	}

	public int doAction(final byte[] byteBuffer) {
		// Any result other than 1 from the base check is returned to the caller unchanged.
		int pchk = basePrimaryCheck(byteBuffer);
		if (pchk != 1) return pchk;
		
		int smess = sendMessesIgnoreVolume();
		/* neexistuji data pro ulozeni */
		if(smess == -2 && getStrReader().compareTo("01") == 0) return smess;
		
		if (getStrReader().compareTo("01") == 0) {
						
			setTempDisplayText(null);

			// The first two characters of the chip code carry the button code for button messages.
			decodeLastButtonTouched(getChipCode().substring(0, 2));
			if (getLastButtonTouched() == 0) {
				// tlacitko nula - logout
				nullData();
				getDisplay().setLogout(true);
				// Logout and the "attach chip" prompt both return -2 after setting up the display.
				return -2;
			} else if (getChipReadedForObjednavkaTerminal() == null) {
				// neni nactena karta - informacni panel
				getDisplay().setClear(true);
				getDisplay().setEXPosition(
						StringConvertor.addWhiteSpacesTo16("Prilozte cip!"), 6);
				return -2;
			} else {
				// jsme ve stavu zpracovani objednavek
				Calendar cal = Calendar.getInstance();
				int currentDayOfWeek;
				// Calendar numbers Sunday as 1 and Monday as 2, so Sunday is mapped to 7 and other
				// days shifted down by one to give Monday=1..Sunday=7.
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					currentDayOfWeek = 7; // je to nedele, v cal se nedele rovna 1 a ne 7,
				} else {
					currentDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
				}

				// Days from today to the requested day, e.g. today Wednesday (3), Monday requested
				// (1), weekNumber 1: (1 - 3) + 7 = 5, which is next Monday; with weekNumber 0 it
				// is -2, Monday of this week.
				int interval = (requestedDayNumber - currentDayOfWeek)
						+ (weekNumber * 7);
				// cal now holds the target date; the time-limit checks and the week label read it.
				cal.add(Calendar.DAY_OF_WEEK, interval);
				// 0 means every step so far succeeded; the helpers set -2 when a check fails and
				// never set it back.
				int result = 0;
				// Users who may not cancel cannot do so from the terminal, but they still go through
				// ordering below.
				if (getUser().getSpecialniPravidlo() == GlobalSetting.SPEC_NEMOZNOST_ODHLASEK) {
					// user s nemoznosti odhlaseni nemuze z terminalu odhlasovat
					LOGGER.debug("Nezle odhlásit z důvodu speciálního pravidla SPEC_NEMOZNOST_ODHLASEK");
					setTempDisplayText("Nelze odhlásit");
				} else {
					result = deleteOrderAndChcekButton(result, interval, cal);
				}
				// Runs after any cancellation, with its result, so ordering buttons and the
				// display refresh see the outcome of the cancel step.
				result = processMealButtons(result, interval, cal);
			}
		}

		// A separate if, but the reader code of a button message is "01", so only chip messages
		// enter this block.
		if (getStrReader().compareTo("81") == 0) {
			// 0 means the chip is unknown; any other value besides 1 is treated as a bad command.
			int echk = extendedPrimaryCheck();
			if (echk != 1) {
				if (echk == 0) {
					String chipCode = getChipCode();
					nullData(); 
					getDisplay().nullDisplay();
					setTempDisplayText("Čip nenalezen");
					getDisplay().setEXPosition(
							StringConvertor.addWhiteSpacesTo16(chipCode), 1);
				} else {
					nullData();
					setTempDisplayText("Chybný povel");
				}
				setInformationDisplayNM(true);
				return echk;
			}
			/* opetovne prilozeni cipu uzivatele odhlasi */
			if (getChipReadedForObjednavkaTerminal() != null) {
				setChipReadedForObjednavkaTerminal(null);
				decodeLastButtonTouched("00");
				nullData();
				setTempDisplayText("Uživatel odhlášen");
				getDisplay().setLogout(true);
				return 1;
			} else {
				setChipReadedForObjednavkaTerminal(getChipCode());
				init();
				refreshDisplayOrders(true);
			}
		}
		return 1;
	}

	protected int processMealButtons(int result, int interval, Calendar cal) {
		// Codes 11-15 come from buttons "0a"-"0e" (course 1) and 21-25 from "1a"-"1e" (course 2);
		// both place orders for the requested day.
		if (getLastButtonTouched() > 10 && getLastButtonTouched() < 16 ||
				getLastButtonTouched() > 20 && getLastButtonTouched() < 26) {
			/* stisknuto tlacitko objednani na den */
			result = checkAndMakeOrder(result, interval, cal);
		}
		
		// Codes 31-36 come from course-selection buttons, which only show the selected name and
		// change no orders.
		if (getLastButtonTouched() > 30 && getLastButtonTouched() <= 36) {
			// jsme ve stavu vyberu chodu
			setDisplayLastLine(StringConvertor.addWhiteSpacesTo16(getTempDisplayText()));
		} else {
			/* na displeji se zobrazi vysledky objednani */
			refreshDisplayOrders(false);
			if (result != 0) {
				if (gs.isWeekends()) {
					setInformationDisplayNM(true);
				} else {
					setDisplayLastLine(StringConvertor
							.addWhiteSpacesTo16(getTempDisplayText()));
				}
			} else {
				setDisplayLastLine(StringConvertor
						.addWhiteSpacesTo16(getTempDisplayText()));
				setDisplayWeekLine(getSelectedWeek(cal));
			}
		}
		return result;
	}
	
	/**
	 * Cancels the requested day's orders for every selected row, or every row under
	 * SPEC_JEN_JEDNO_JIDLO_ALL, that is enabled and has a course for the current chodNumber.
	 */
	private int deleteOrder(int result, int interval, Calendar cal) {
		for (int i = 0; i < maxSymbols; i++) {
			if (getUser().getSpecialniPravidlo() == GlobalSetting.SPEC_JEN_JEDNO_JIDLO_ALL
					|| "true".equalsIgnoreCase(chodSymbol[i][1])) {
				/* chod je vybrany a povoleny ke zmene */
				if (("enable".equalsIgnoreCase(chodSymbol[i][2]))) {
          /* existuje chod v konfiguraci */
					int meal = getChodId(chodSymbol[i][0], chodNumber);
					// getChodId returns 0 for no match and -99 on SQL error; both skip the row.
					if (meal > 0) {
						/* kontrola casu */
						OrderLimit limit = getLimit(meal, getPlaceID(),
								interval);

						// A missing limit is treated like an exceeded cancellation deadline.
						if (limit == null || limit.isLimitTimeCancelExceeded(cal.getTime(), gs.isWeekends())) {
							LOGGER.debug("Nelze zrusit objednavku, chodId: "
									+ meal + " je po limitu");
							setTempDisplayText("Po limitu");
							if (gs.isWeekends()) {
								setInformationDisplayNM(true);
							} else {
								setDisplayLastLine(StringConvertor
										.addWhiteSpacesTo16(getTempDisplayText()));
							}
							// result stays -2 for the rest of the loop, so once one row is past
							// its limit no later row is cancelled either.
							result = -2;
						}

						if ((result == 0)) {
							cancelSpecifiedDay(interval, i);
						}
					}
				}
			}
		}
		LOGGER.debug("Odhlasky probehly v poradku");
		
		return result;
	}

	protected int deleteOrderAndChcekButton(int result, int interval, Calendar cal) {
		// Only codes 1-6 cancel; 6 is assigned only when weekends are enabled.
		if ((getLastButtonTouched() > 0 && getLastButtonTouched() <= 6)) {
			/* stisknuto tlacitko odhlaseni na den */
			result = deleteOrder(result, interval, cal);
		}
		
		return result;
	}
	
	/**
	 * Runs the pre-order checks for row i: menu present, ordered count below the maximum, order
	 * deadline not passed, and no cancelled order with a star for the symbol. Each failing check
	 * overwrites the display text, so the last failure's message is the one shown, and a -2 passed
	 * in is never reset.
	 */
	protected int checkBeforeDelete(int result, int interval, int i, Calendar cal, int chodId) {
		/* kontrola jidelnicku */
		LOGGER.debug("Kontroluji jidelnicky");
		// The menu and count checks run only when checkJidelnicek is set; the time check always
		// runs.
		if (gs.isCheckJidelnicek()
				&& isSpecifiedJidelnicek(interval, chodId, true) == -1) {
			setTempDisplayText("Není jídelníček");
			LOGGER.debug("Nelze objednat: " + getTempDisplayText());
			result = -2;
		} 
		
		/* kontrola limitu poctu objednanych jidel */
		LOGGER.debug("Kontroluji limity");
		if (gs.isCheckJidelnicek()
				&& getOrderedMessesCount(interval, chodId) >= getMaxMesses(
						interval, chodId)) {
			setTempDisplayText("Vyčerpán limit");
			LOGGER.debug("Nelze objednat: " + getTempDisplayText());
			result = -2;
		} 
		
		/* kontrola casu */
		LOGGER.debug("Kontroluji casy");
		OrderLimit limit = getLimit(chodId, getPlaceID(), interval);
		if (limit == null || limit.isLimitTimeOrderExceeded(cal.getTime(), gs.isWeekends())) {
			setTempDisplayText("Po limitu");
			LOGGER.debug("Nelze objednat: " + getTempDisplayText());
			result = -2;
		}		
		
		// A row cancelled with a star (Kusu = 0) at this place blocks a new order for the symbol;
		// no display text is set here, so the previous message stays.
		if (isForbidenOrder(interval, chodSymbol[i][0])) {
			LOGGER.debug("Snaha o zruseni hvezdicky, nebude povoleno.");
			result = -2;
		}
		
		return result;
	}

	/**
	 * For each selected, enabled row with a course id: check, cancel the existing unissued order,
	 * apply special rules, check credit, then insert. result carries over between rows, so a
	 * failure on one row also stops cancellation and ordering on later rows.
	 */
	protected int checkAndMakeOrder(int result, int interval, Calendar cal) {
		// projde vsechny vybrane chody, zkontroluje je a objedna
		for (int i = 0; i < maxSymbols; i++) {
			// The course for the current chodNumber is tried first; if none is configured, course
			// number 1 of the same symbol is used.
			int chodId = getChodId(chodSymbol[i][0], chodNumber);
			/* alternativne chod s cislem 1 */
			if (chodId <= 0)
				chodId = getChodId(chodSymbol[i][0], 1);

			if ("true".equalsIgnoreCase(chodSymbol[i][1]) // je vybrano
					&& ("enable".equalsIgnoreCase(chodSymbol[i][2]))//  povoleno ke zmene
					&& chodId > 0) { // chod existuje v konfiguraci
				/*  puvodni objednavku odhlasim, protoze ji menim */
				result = checkBeforeDelete(result, interval, i, cal, chodId);
				
				LOGGER.debug("Odhlasuji predchozi objednavky");
				// The existing order for the symbol is cancelled first, so the insert below
				// replaces it rather than adding to it; it is restored if the credit check fails.
				List<int[]> unissued = getUnissuedOrders(interval);
				if (result == 0) {
					// probehly vsechny kontroly v objednani
					cancelSpecifiedDay(interval, i);
				}

				/* pokud uzivatel muze mit jedine jidlo na cely den, nastavim je na novy chod */

				if (getUser().getSpecialniPravidlo() == GlobalSetting.SPEC_JEN_JEDNO_JIDLO_ALL  // celoden
						&& hasUserAnyOrdered(interval)
						&& result == 0) { // je objednano jakekoli jidlo

					LOGGER.debug("Mohou mít jediné jídlo na celý den, měním chod za nový.");
					// Passes 0 so cancellation starts from a clean result, not from the checks
					// above. The new course is written below, after the credit check.
					result = deleteOrder(0, interval, cal);

				} else if (userHasTypeOrdered(interval, chodSymbol[i][0])) {
					/* uzivatel uz ma dany typ chodu objednany na jine alternative */
					if (getUser().getSpecialniPravidlo() == GlobalSetting.SPEC_NEMOZNOST_ODHLASEK
							|| getUser().getSpecialniPravidlo() == GlobalSetting.SPEC_CELY_DEN) {
						LOGGER.debug("Není možné odhlašovat, měním chod za nový.");
						/* zamenim objednany chod za novy */
						if (result == 0) {
							cancelSpecifiedDay(interval, i);
							orderSpecifiedDay(interval, i, chodId);
						}
					} else {
						setTempDisplayText("Objednaný typ");
						LOGGER.debug("Snaha o objednani chodu, jehoz typ již existuje na jiné výdejně.");
					}
					// Setting -2 here skips the credit check and the insert below, so in the swap
					// branch the order placed just above is the only write.
					result = -2;
				}

				/* kontrola kreditu */
				LOGGER.debug("Kontroluji kredit");
				// checkCredit returning -3 means the credit does not cover one portion; the orders
				// saved before cancellation are restored.
				if (result == 0 && checkCredit(1, interval, chodId) == -3) {
					setTempDisplayText("Není kredit");
					LOGGER.debug("Nelze objednat: " + getTempDisplayText());
					restoreOrders(interval, unissued);
					result = -2;
				} 

				/* zapisu objednane */
				if (result == 0) {
					LOGGER.debug("Zapisuji objednavky");
					orderSpecifiedDay(interval, i, chodId);				
				}
			}
		}	
		return result;
	}
	
	/**
	 * weekNumber 0 and 1 have fixed labels; higher offsets (four-week mode) show the Monday of the
	 * target week.
	 */
	protected String getSelectedWeek(Calendar weekCalendar) {
		if (this.weekNumber == 0) {
			return "Tento týden";
		} else if (this.weekNumber == 1) {
			return "Příští týden";
		} else {
			Calendar showCalendar = Calendar.getInstance();
			showCalendar.setTime(weekCalendar.getTime());
			// Moves to the Monday of the same calendar week, with week bounds following the
			// default locale's Calendar; MONTH is 0-based, hence the +1, e.g. a Monday on 8 March
			// prints "Týden 8. 3. ".
			showCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			return "Týden " + showCalendar.get(Calendar.DAY_OF_MONTH) + ". "
					+ (showCalendar.get(Calendar.MONTH) + 1) + ". ";
		}
	}

	/**
	 * Returns 1 when the row is not eligible (nothing is done) or the delete and repricing
	 * succeed, -1 if repricing fails, and -99 on an SQL error.
	 */
	protected int cancelSpecifiedDay(int interval, int i) {
		// pokud je symbol povolen, zrus objednavku
		Statement stm = dbmanager.getStatement();
		try {
			if ((getUser().getSpecialniPravidlo() == GlobalSetting.SPEC_JEN_JEDNO_JIDLO_ALL || chodSymbol[i][1].equalsIgnoreCase("true"))
					// je povoleno ke zmene
					&& ((chodSymbol[i][2].equalsIgnoreCase("enable")))) {
				// smazu nevydanou objednavku
				stm.executeUpdate("DELETE tobjednavky FROM tobjednavky "
						+ "LEFT JOIN tchody ON tobjednavky.chod_id = tchody.chod_id "
						+ "WHERE SymbolTerminalu = '" + chodSymbol[i][0]
						+ "' AND " + "stravnik_id=" + getUser().getId()
						+ " AND " + "datum = DATE_ADD(CURDATE(), INTERVAL "
						+ interval + " DAY) AND " + "VydanoKusu = 0 AND Kusu > 0");

				// Prices are recalculated for the day after every successful delete.
				if (!rewritePrices(interval)) {
					return -1;
				}
			}
			return 1;
		} catch (SQLException ex) {
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.",
					ex);
			return -99;
		} finally {
			try {
				stm.close();
			} catch (SQLException ex) {
			}
		}
	}

	@Override
	protected int orderSpecifiedDay(int interval, int i, int chodId) {

		// objednani chodu, pokud je symbol vybran a povolen
		Statement stm = dbmanager.getStatement();
		try {
			// Orders only when the course is selected and enabled, even for one-meal-a-day users,
			// unlike cancelSpecifiedDay.
			if (chodSymbol[i][1].equalsIgnoreCase("true")
					// je povoleno ke zmene
					&& ((chodSymbol[i][2].equalsIgnoreCase("enable")))) {
				LOGGER.info(getTerminalID() + " " + "Stravnik jeste nema na nasledujici den.");
				if (chodId > 0) {
					List<SQLParam> params = new ArrayList<SQLParam>();

					// Parameters fill the three ? placeholders in order: diner, serving place,
					// course.
					params.add(new SQLParam("Stravnik_Id", ""
							+ getUser().getId(), "int"));
					params.add(new SQLParam("Vydejna_Id", "" + getPlaceID(),
							"int"));
					params.add(new SQLParam("Chod_Id", "" + chodId, "int"));

					// Inserts one portion with a fixed canteen 0 and source 4; if the insert hits
					// an existing unique key, that row's Kusu is set back to 1 instead, which can
					// revive a cancelled row.
					dbmanager
							.doPreparedStatement(
									"INSERT into tobjednavky (Stravnik_Id, Jidelna_Id, Vydejna_Id, Datum, Chod_Id,"
											+ "Kusu, CasObj, ZdrojObj_Id, DatumObj)"
											+ " VALUES (?,0,?,DATE_ADD(CURDATE(), INTERVAL "
											+ interval
											+ " DAY),"
											+ "?,1,CURTIME(),4,CURDATE()) ON DUPLICATE KEY UPDATE kusu=1",
									params);
					params.clear();
					params = null;
				}
				LOGGER.debug("Prepocitavam kusy");
				// Repricing runs whenever the row is selected and enabled, even if chodId was not
				// positive and nothing was inserted.
				if (!rewritePrices(interval)) {
					return -1;
				}
			}
			return 1;
		} catch (SQLException ex) {
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.",
					ex);
			return -99;
		} finally {
			try {
				stm.close();
			} catch (SQLException ex) {
			}
		}
	}

	/**
	 * Returns the chod_id of the first course matching the symbol and course number, 0 when none
	 * matches and -99 on an SQL error; callers treat any value not above 0 as not configured.
	 */
	private int getChodId(String symbol, int chod) {
		ResultSet rs = null;
		Statement stm = this.dbmanager.getStatement();

		try {
			rs = stm.executeQuery("SELECT * FROM tchody WHERE SymbolTerminalu = '"
					+ symbol + "' " + "AND CisloChodu = " + chod);
			rs.beforeFirst();
			if (rs.next()) {
				return rs.getInt("chod_id");
			}
		} catch (SQLException ex) {
			LOGGER.error(
					"Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
			return -99;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException ex) {
			}
			rs = null;
			try {
				stm.close();
			} catch (SQLException ex) {
			}
			stm = null;
		}
		return 0;
	}

	/**
	 * Draws the order rows for the shown week: each day's offset from today is weekday -
	 * currentDayOfWeek + 7 * weekNumber, e.g. Thursday today (4), week 0, Monday gives -3.
	 */
	protected void refreshDisplayOrders(boolean lastLine) {

		Calendar cal = Calendar.getInstance();
		int currentDayOfWeek;
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			currentDayOfWeek = 7; // je to nedele, v cal se nedele rovna 1 a ne 7,
		} else {
			currentDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		}

		/* 16 znaku na radek, na kazdem radku objednavky dvou dnu */
		if (gs.isWeekends()) {
			getDisplay().setEXPosition(
					StringConvertor.addWhiteSpacesTo16("Po"
									+ composeDayOrders(1 - currentDayOfWeek + 7
											* weekNumber)
									+ " "
									+ "Pa"
									+ composeDayOrders(5 - currentDayOfWeek + 7
											* weekNumber)
									+ " "
									),
					3);

			getDisplay().setEXPosition(
					StringConvertor.addWhiteSpacesTo16("Ut"
									+ composeDayOrders(2 - currentDayOfWeek + 7
											* weekNumber)
									+ " "
									+ "So"
									+ composeDayOrders(6 - currentDayOfWeek + 7
											* weekNumber)
									+ " "),
					6);

			getDisplay().setEXPosition(
					StringConvertor.addWhiteSpacesTo16("St"
									+ composeDayOrders(3 - currentDayOfWeek + 7
											* weekNumber)
									+ " "
									+ "Ne"
									+ composeDayOrders(7 - currentDayOfWeek + 7
											* weekNumber)
									+ " "),
					7);

			if (lastLine) {
				getDisplay()
						.setEXPosition(
								StringConvertor
										.addWhiteSpacesTo16("Ct"
												+ composeDayOrders(4
														- currentDayOfWeek
														+ 7 * weekNumber)
												+ " "
												+
												StringConvertor.addKredit(""
														+ getCredit(getUser()
																.getId()))
												+ " Kc"), 8);
			}
		} else {
			getDisplay().setEXPosition(
					StringConvertor.addWhiteSpacesTo16("Po "
									+ composeDayOrders(1 - currentDayOfWeek + 7
											* weekNumber)
									+ "Ct "
									+ composeDayOrders(4 - currentDayOfWeek + 7
											* weekNumber) + ""),
					3);

			getDisplay().setEXPosition(
					StringConvertor.addWhiteSpacesTo16("Ut "
									+ composeDayOrders(2 - currentDayOfWeek + 7
											* weekNumber)
									+ "Pa "
									+ composeDayOrders(5 - currentDayOfWeek + 7
											* weekNumber) + ""),
					6);

			getDisplay().setEXPosition(
					StringConvertor.addWhiteSpacesTo16("St "
									+ composeDayOrders(3 - currentDayOfWeek + 7
											* weekNumber)
									+ ""
									+

									StringConvertor.addKredit(""
											+ getCredit(getUser().getId()))
									+ " Kc"),
					7);

			if (lastLine) {
				getDisplay()
						.setEXPosition(
								StringConvertor
										.addWhiteSpacesTo16(StringConvertor
												.internationalToEnglish(getUser()
														.getName())), 8);
			}
		}
	}

	/**
	 * zjisti s porovnavaci podminkou na TypChodu, zdali jiz neexistuje objednavka
	 * pro daný typ chodu
	 * 
	 * @param interval
	 * @param symbol
	 * 
	 * @return true pokud objednavka existuje
	 */
	protected boolean userHasTypeOrdered(int interval, String symbol) {
		ResultSet rs = null;
		Statement stm = dbmanager.getStatement();
		try {
			rs = stm
					.executeQuery("SELECT CisloChodu, SymbolTerminalu, VybranySymbol, VydanoKusu "
							+ "FROM tobjednavky "
							+ "LEFT JOIN tchody ON tobjednavky.chod_id = tchody.chod_id "
							+ "WHERE stravnik_id="
							+ getUser().getId()
							+ " AND "
							+ "datum = DATE_ADD(CURDATE(), INTERVAL "
							+ interval
							+ " DAY) "
							+ "AND Kusu > 0 AND Platne >= 0 AND TypChodu = "
							+ "(SELECT TypChodu FROM tchody WHERE SymbolTerminalu ='"
							+ symbol
							+ "' LIMIT 1) "
							+ "ORDER BY PoradiChodu, CisloChodu");
			rs.beforeFirst();
			if (rs.next()) {
				return true;
			}
		} catch (SQLException ex) {
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.",
					ex);
			return false;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException ex) {
			}
			try {
				stm.close();
			} catch (SQLException ex) {
			}
		}
		return false;
	}

	/**
	 * True when a cancelled row (Kusu = 0) for this symbol exists at this serving place on the
	 * date, the same rows composeDayOrders shows as '*'; an SQL error yields false.
	 */
	private boolean isForbidenOrder(int interval, String symbol) {
		ResultSet rs = null;
		Statement stm = dbmanager.getStatement();
		try {
			rs = stm
					.executeQuery("SELECT CisloChodu, SymbolTerminalu, VybranySymbol, VydanoKusu "
							+ "FROM tobjednavky "
							+ "LEFT JOIN tchody ON tobjednavky.chod_id = tchody.chod_id "
							+ "WHERE stravnik_id="
							+ getUser().getId()
							+ " AND "
							+ "datum = DATE_ADD(CURDATE(), INTERVAL "
							+ interval
							+ " DAY) "
							+ "AND vydejna_id = "
							+ getPlaceID()
							+ " AND Kusu = 0 AND Platne >= 0 AND SymbolTerminalu = '"
							+ symbol + "' " + "ORDER BY PoradiChodu, CisloChodu");
			rs.beforeFirst();
			if (rs.next()) {
				return true;
			}
		} catch (SQLException ex) {
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.",
					ex);
			return false;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException ex) {
			}
			try {
				stm.close();
			} catch (SQLException ex) {
			}
		}
		return false;
	}

	/**
	 * Builds one character per row: ' ' for a disabled row, '0' for an enabled row with no order,
	 * '*' if cancelled, the first character of VybranySymbol if issued, else the first digit of
	 * the course number. With configuration "S,X,O,X,V", breakfast cancelled and lunch course 2
	 * unissued, the result is "* 2 0".
	 */
	protected String composeDayOrders(int interval) {
		ResultSet rs = null;
		Statement stm = dbmanager.getStatement();

		char ret[] = new char[maxSymbols];
		// povolene chody vychozi '0', ostatni mezera
		for (int i = 0; i < maxSymbols; i++) {
			if (chodSymbol[i][2].equals("enable")) {
				ret[i] = '0';
			} else {
				ret[i] = ' ';
			}
		}

		try {
			rs = stm.executeQuery("SELECT Kusu, CisloChodu, SymbolTerminalu, VybranySymbol, VydanoKusu "
							+ "FROM tobjednavky "
							+ "LEFT JOIN tchody ON tobjednavky.chod_id = tchody.chod_id "
							+ "WHERE stravnik_id="
							+ getUser().getId()
							+ " AND "
							+ "datum = DATE_ADD(CURDATE(), INTERVAL "
							+ interval
							+ " DAY) "
							+ "AND vydejna_id = "
							+ getPlaceID()
							+ " AND Platne >= 0 "
							+ "ORDER BY PoradiChodu, CisloChodu");

			rs.beforeFirst();
			// Rows come ordered by PoradiChodu and CisloChodu, so when several orders share a
			// symbol the last one decides its character.
			while (rs.next()) {
				/* kontroluji symboly */
				for (int i = 0; i < maxSymbols; i++) {
					if (rs.getString("SymbolTerminalu").equalsIgnoreCase(chodSymbol[i][0])) {
						if (rs.getInt("Kusu") == 0) {
							// je zruseno
							ret[i] = '*';
						} else if (rs.getInt("VydanoKusu") > 0) {
							// je objednano a vydano
							ret[i] = rs.getString("VybranySymbol").charAt(0);
						} else {
							// je objednano a nevydano, zobrazi se cislo chodu
						  ret[i] = rs.getString("CisloChodu").charAt(0);
						}
					}
				}
			}

			return new String(ret);
		} catch (SQLException ex) {
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.",
					ex);
			// On an SQL error null is returned and concatenated into the display text by
			// refreshDisplayOrders.
			return null;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException ex) {
			}
			try {
				stm.close();
			} catch (SQLException ex) {
			}
		}
	}

/**
 * Maps the two-character button code to a numeric code and the shared day, course and week state:
 * "00" logout, "01"-"06" cancel Monday-Saturday, "0a"-"0e" order course 1 Monday-Friday, "0f" next
 * week, "1a"-"1e" order course 2, "2a"-"2e" course selections, "1f" and "2f" without further state
 * change. Unknown codes leave everything unchanged.
 */
protected void decodeLastButtonTouched(String lastButtonTouched) {
    if (lastButtonTouched.equalsIgnoreCase("00")) {
        setLastButtonTouched(0);
    } else if (lastButtonTouched.equalsIgnoreCase("01")) {
        setLastButtonTouched(1);
        requestedDayNumber = 1;
        chodNumber = 1;
    } else if (lastButtonTouched.equalsIgnoreCase("02")) {
        setLastButtonTouched(2);
        requestedDayNumber = 2;
        chodNumber = 1;
    } else if (lastButtonTouched.equalsIgnoreCase("03")) {
        setLastButtonTouched(3);
        requestedDayNumber = 3;
        chodNumber = 1;
    } else if (lastButtonTouched.equalsIgnoreCase("04")) {
        setLastButtonTouched(4);
        requestedDayNumber = 4;
        chodNumber = 1;
    } else if (lastButtonTouched.equalsIgnoreCase("05")) {
        setLastButtonTouched(5);
        requestedDayNumber = 5;
        chodNumber = 1;
    } else if (lastButtonTouched.equalsIgnoreCase("06")) {
        // Without weekends "06" changes nothing, so the previous button code and day stay in
        // effect.
        if (gs.isWeekends()) {
            setLastButtonTouched(6);
            requestedDayNumber = 6;
            chodNumber = 1;
        }
    } else if (lastButtonTouched.equalsIgnoreCase("0a")) {
        setLastButtonTouched(11);
        requestedDayNumber = 1;
        chodNumber = 1;
    } else if (lastButtonTouched.equalsIgnoreCase("0b")) {
        setLastButtonTouched(12);
        requestedDayNumber = 2;
        chodNumber = 1;
    } else if (lastButtonTouched.equalsIgnoreCase("0c")) {
        setLastButtonTouched(13);
        requestedDayNumber = 3;
        chodNumber = 1;
    } else if (lastButtonTouched.equalsIgnoreCase("0d")) {
        setLastButtonTouched(14);
        requestedDayNumber = 4;
        chodNumber = 1;
    } else if (lastButtonTouched.equalsIgnoreCase("0e")) {
        setLastButtonTouched(15);
        requestedDayNumber = 5;
        chodNumber = 1;
    } else if (lastButtonTouched.equalsIgnoreCase("0f")) {
        // prepnuti na dalsi tyden
        setLastButtonTouched(16);
        // Cycles the offset, e.g. in two-week mode 1 becomes (1 + 1) % 2 = 0; in four-week mode 3
        // returns to 0 after 4 % 4.
        weekNumber++;
        // impliciteWeek < 10 - dvoutydenni rezim, jinak ctyrtydenni
        if (impliciteWeek < 10) {
            weekNumber %= 2;
        } else {
            weekNumber %= 4;
        }
    } else if (lastButtonTouched.equalsIgnoreCase("1a")) {
        // Same days as "0a"-"0e", but the button code 21-25 routes the press through
        // checkAndMakeOrder for course number 2.
        requestedDayNumber = 1;
        if (chodNumber > 1 && getLastButtonTouched() == 21 && chodNumber < maxChodNumber && existsCenikByNumber(chodNumber + 1)) {
            chodNumber++;
        } else {
            chodNumber = 2;
        }
        chodNumber = 2;
        // Set after the check above, which compares against the previous button code.
        setLastButtonTouched(21);
    } else if (lastButtonTouched.equalsIgnoreCase("1b")) {
        requestedDayNumber = 2;
        if (chodNumber > 1 && getLastButtonTouched() == 22 && chodNumber < maxChodNumber && existsCenikByNumber(chodNumber + 1)) {
            chodNumber++;
        } else {
            chodNumber = 2;
        }
        chodNumber = 2;
        setLastButtonTouched(22);
    } else if (lastButtonTouched.equalsIgnoreCase("1c")) {
        requestedDayNumber = 3;
        if (chodNumber > 1 && getLastButtonTouched() == 23 && chodNumber < maxChodNumber && existsCenikByNumber(chodNumber + 1)) {
            chodNumber++;
        } else {
            chodNumber = 2;
        }
        chodNumber = 2;
        setLastButtonTouched(23);
    } else if (lastButtonTouched.equalsIgnoreCase("1d")) {
        requestedDayNumber = 4;
        if (chodNumber > 1 && getLastButtonTouched() == 24 && chodNumber < maxChodNumber && existsCenikByNumber(chodNumber + 1)) {
            chodNumber++;
        } else {
            chodNumber = 2;
        }
        chodNumber = 2;
        setLastButtonTouched(24);
    } else if (lastButtonTouched.equalsIgnoreCase("1e")) {
        requestedDayNumber = 5;
        if (chodNumber > 1 && getLastButtonTouched() == 25 && chodNumber < maxChodNumber && existsCenikByNumber(chodNumber + 1)) {
            chodNumber++;
        } else {
            chodNumber = 2;
        }
        chodNumber = 2;
        setLastButtonTouched(25);
    } else if (lastButtonTouched.equalsIgnoreCase("1f")) {
        setLastButtonTouched(26);
    } else if (lastButtonTouched.equalsIgnoreCase("2a")) {
        setLastButtonTouched(31);
        // The selection presets use init's positional mapping, so "2b" selects row 0 and "2d" row
        // 4 whatever symbols the configuration put there.
        init("true", "true", "true", "true", "true");
        setTempDisplayText("Vse");
    } else if (lastButtonTouched.equalsIgnoreCase("2b")) {
        setLastButtonTouched(32);
        init("true", "false", "false", "false", "false");
        setTempDisplayText("Snidane");
    } else if (lastButtonTouched.equalsIgnoreCase("2c")) {
        setLastButtonTouched(33);
        init("false", "false", "true", "false", "false");
        setTempDisplayText("Obedy");
    } else if (lastButtonTouched.equalsIgnoreCase("2d")) {
        setLastButtonTouched(34);
        init("false", "false", "false", "false", "true");
        setTempDisplayText("Vecere");
    } else if (lastButtonTouched.equalsIgnoreCase("2e")) {
        // opakovane stisknuti prepina mezi svacinami (Sd) a zakusky (So)
        if (getLastButtonTouched() == 35 && numberOfButtonTouched == 1) {
            init("false", "false", "false", "true", "false");
            setTempDisplayText("Zakusky");
            numberOfButtonTouched = 0;
        } else {
            init("false", "true", "false", "false", "false");
            setTempDisplayText("Svaciny");
            numberOfButtonTouched = 1;
        }
        setLastButtonTouched(35);
    } else if (lastButtonTouched.equalsIgnoreCase("2f")) {
        setLastButtonTouched(36);
    }
}
	
	protected void setDisplayLastLine(String text) {
		getDisplay().setEXPosition(
				StringConvertor
						.internationalToEnglish(StringConvertor
								.addWhiteSpacesTo16(text)),
				8);
		LOGGER.debug("*Display* dpos:8 " + getTempDisplayText());
	}

	protected void setDisplayWeekLine(String text) {
		getDisplay().setEXPosition(
				StringConvertor
						.internationalToEnglish(StringConvertor
								.addWhiteSpacesTo16(text)),
				8);
		LOGGER.debug("*Display* dpos:8 " + getTempDisplayText());
	}

	public String getTerminalName() {
		return terminalName;
	}
}
