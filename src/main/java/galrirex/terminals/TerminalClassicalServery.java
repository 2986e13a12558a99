/*
 * Drives a meal-ordering terminal with a keypad and a chip reader. doAction receives each message:
 * a chip read (reader code "81") logs the diner in or out, and a key press (reader code "01") is
 * turned by decodeLastButtonTouched into a button number. That number selects a day, a week, a
 * course, a serving place (vydejna), a cancellation or an order. Session state lives in fields:
 * chodSymbol holds up to four course symbols with their shown flag, enable flag and chosen
 * serving-place abbreviation, while requestedDayNumber, weekNumber and composeCalendar fix the day
 * being worked on. getTimeInterval turns that day into a day offset from today, which every query,
 * limit check and display row uses. init() must run once a chip is accepted, because later key
 * presses read the chodSymbol and composeCalendar it builds; nullData() clears the session and
 * calls init() again.
 */
package galrirex.terminals;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import galrirex.comm.OrderLimit;
import galrirex.database.SQLParam;
import galrirex.termutils.Display;
import galrirex.user.Vydejna;
import galrirex.util.StringConvertor;

public class TerminalClassicalServery extends TerminalBaseObjednavka {

    private static final String TERMINAL_NAME = "Policie";
    /**
     * Size of the first dimension of chodSymbol and length of the composed day string: four symbol
     * rows at indexes 0, 3, 6 and 9, each owning three display characters.
     */
    private static int MAX_SYMBOLS = 12;
    /**
     * Serving place picked for the session; 0 means none, and getPlaceID then falls back to
     * placeID. It is set from the user in init(), from a row's abbreviation by the place keys, and
     * advanced by switchVydejna.
     */
    private int vydejnaId;
    /**
     * Course id chosen by the last meal key; checkOrder orders this id rather than looking it up
     * from the symbol, so a meal key must be decoded before checkOrder runs.
     */
    private int chodId;
    /**
     * Course number (CisloChodu) behind chodId; repeated presses of a row's third meal key step it
     * upward from 3, and it filters the place list offered by the place keys.
     */
    private int chodNumber;

    /**
     * Datumovy objekt slouzici k ulozeni aktualniho nastaveni
     */
    Calendar composeCalendar;
    /**
     * implicitni aktualni tyden
     */
    protected int impliciteWeek = 0;
    /**
     * akualni nastaveny tyden
     */
    protected int weekNumber = impliciteWeek;
    /**
     * aktualni den ktery vybral uzivatel
     */
    protected int requestedDayNumber;
    /**
     * symboly chodu a vydejen
     */
    protected String[][] chodSymbol;
    /**
     * konfigurace terminalu
     */
    protected String configuration;
    /**
     * pocet stlaceni jednoho tlacitka
     */
    protected int numberOfButtonTouched = 0;

    /**
     * Constructor of object
     *
     * @param address - address of terminal
     * @param type - type of terminal
     * @param hasTerminalGraphicalDisplay
     * @param placeID
     * @param impliciteWeek
     * @param terminalId
     * @param resetAfter
     * @param volume
     * @param configuration
     */
    public TerminalClassicalServery(int address, int type,
            boolean hasTerminalGraphicalDisplay, int placeID,
            int impliciteWeek, int terminalId, int resetAfter, String volume,
            String configuration) {
        // Only copies settings; init() is not run here, so chodSymbol and composeCalendar stay
        // null until nullData() or an accepted chip calls it.
        this.setHasAnswer(false);
        this.adress = address;
        this.type = type;
        this.hasTerminalGraphicalDisplay = hasTerminalGraphicalDisplay;
        this.placeID = placeID;
        this.terminal_id = terminalId;
        this.resetLockedTerminalAfter = resetAfter;
        this.impliciteWeek = impliciteWeek;
        // The ones digit is the starting week offset and the tens digit picks the cycle length
        // used by button 16. For example, 11 starts at next week (1) and cycles over four weeks,
        // while 1 starts at 1 and cycles over two.
        this.weekNumber = impliciteWeek % 10;
        this.configuration = configuration;
        this.setDisplay(new Display());
        this.setVolume(volume);
        // Today's weekday, Monday 1 to Sunday 7, so getTimeInterval starts at offset 0 plus any
        // starting week.
        this.requestedDayNumber = computeRequestedDayNumber();

    }

    public void nullData() {
        // Ends the session: it clears chip, user, meal and serving place, resets the week and the
        // Saturday/Sunday toggle, rebuilds chodSymbol through init() with no user, and resets the
        // day to today. An exception stops the remaining steps and is only logged.
        try {
            this.setHasAnswer(false);
            this.setChipCode(null);
            this.setStrReader(null);
            this.setTempDisplayText(null);
            this.setMealId(0);
            this.setUser(null);
            this.vydejnaId = 0;
            this.setChipReadedForObjednavkaTerminal(null);
            this.getDisplay().nullDisplay();
            this.weekNumber = impliciteWeek % 10;
            numberOfButtonTouched = 0;
            init();
            // Runs after init(), so when init() moved a weekend start to Monday,
            // requestedDayNumber is replaced here by today's weekday while weekNumber keeps the
            // value init() set.
            this.requestedDayNumber = computeRequestedDayNumber();
        } catch (Exception e) {
            LOGGER.error("Chyba nulovani dat terminalu", e);
        }
    }

    /**
     * Inicializacni metoda
     */
    @Override
    public void init() {
        // With a logged-in user the session starts at the user's home serving place.
        if (this.getUser() != null) {
            this.vydejnaId = this.getUser().getVydejna();
        }
        // A fresh array drops every stored serving-place abbreviation in column 3;
        // composeDayOrders refills them from the orders or from the first allowed place. Columns:
        // 0 symbol, 1 shown flag, 2 enable flag, 3 place abbreviation.
        chodSymbol = new String[MAX_SYMBOLS][4];
        // Default symbols used when the configuration has fewer than four entries; X marks an
        // unused row and is kept disabled.
        chodSymbol[0][0] = "S";
        chodSymbol[3][0] = "O";
        chodSymbol[6][0] = "V";
        chodSymbol[9][0] = "X";

        chodSymbol[0][2] = "disable";
        chodSymbol[3][2] = "enable";
        chodSymbol[6][2] = "disable";
        chodSymbol[9][2] = "disable";

        // The first hasMoreTokens check uses the default whitespace delimiters, and nextToken(",")
        // switches the delimiter to comma for all later calls. With "S,O,V", rows 0, 3 and 6 get
        // S, O and V and row 9 keeps the default X.
        StringTokenizer tempStringTokenizer = new StringTokenizer(configuration);
        // i steps 0, 3, 6, 9, so at most four configured symbols are read and further entries are
        // ignored.
        for (int i = 0; tempStringTokenizer.hasMoreTokens() && i < MAX_SYMBOLS; i += 3) {
            this.chodSymbol[i][0] = tempStringTokenizer.nextToken(",");
            if (this.getUser() != null) {
                // With a user, a symbol is usable only if it is not X and existsCenik finds it;
                // before login only X is disabled, so every configured row is shown.
                this.chodSymbol[i][2] = !this.chodSymbol[i][0].equalsIgnoreCase("X") && this.existsCenik(this.chodSymbol[i][0]) ? "enable" : "disable";
            } else {
                this.chodSymbol[i][2] = this.chodSymbol[i][0].equalsIgnoreCase("X") ? "disable" : "enable";
            }
        }

        // Marks all four rows as shown; every handler in doAction requires both this flag and the
        // enable flag before acting on a row.
        init("true", "true", "true", "true");

        // Holds today's date; the day keys move its weekday, and refreshDisplayOrders reads that
        // weekday to name and place the three display rows.
        composeCalendar = Calendar.getInstance();
        // Without weekend ordering, a weekend start jumps to the next Monday. The displayed day,
        // requestedDayNumber and a week offset of 0 (this week) are moved together.
        if (!gs.isWeekends()) {
            if (composeCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                composeCalendar.add(Calendar.DAY_OF_WEEK, 2);
                // On Saturday today's weekday is 6, so Monday with week 1 gives 1 - 6 + 7 = 2 days
                // ahead, matching the calendar moved by two days.
                this.requestedDayNumber = 1;
                this.weekNumber = Math.max(this.weekNumber, 1);
            } else if (composeCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                composeCalendar.add(Calendar.DAY_OF_WEEK, 1);
                // On Sunday (weekday 7) the same settings give 1 - 7 + 7 = 1 day ahead, the next
                // Monday.
                this.requestedDayNumber = 1;
                this.weekNumber = Math.max(this.weekNumber, 1);
            }
        }
    }

    /**
     * Pomocna metoda pro plneni dat
     */
    private void init(String sn, String sd, String ob, String so) {
        // Sets the shown flag of rows 0, 3, 6 and 9; handlers compare these strings with "true",
        // ignoring case.
        chodSymbol[0][1] = sn;
        chodSymbol[3][1] = sd;
        chodSymbol[6][1] = ob;
        chodSymbol[9][1] = so;
    }

    public int doAction(byte[] byteBuffer) {
        // Standardni kontrola serveru a spojeni
        int pchk = this.basePrimaryCheck(byteBuffer);
        if (pchk != 1) {
            return pchk;
        }

        // Ulozi zpravu ignorujic slider
        int smess = this.sendMessesIgnoreVolume();
        // When sendMessesIgnoreVolume returns -2, a key press is not processed further, while a
        // chip read still continues below.
        if ((smess == -2) && ((getStrReader().compareTo("01") == 0))) {
            return smess;
        }

        // Zjisteni a rozpoznani stisklych tlacitek
        if (getStrReader().compareTo("01") == 0) {
            try {
                // For key presses the first two characters of the chip code field carry the key
                // code; an inactive or unconfigured key throws NoSuchButton.
                this.decodeLastButtonTouched(getChipCode().substring(0, 2));
            } catch (NoSuchButton ex) {
                // Tlacitko neni aktivni
                return -2;
            }

            // Rozpoznani akce logout
            if (this.getLastButtonTouched() == 0) {
                // Button 0 (code "00") ends the session even when no chip has been read.
                nullData();
                this.getDisplay().setLogout(true);
                return -2;
            }

            // Neni zaznamenano prilozeny cip
            if (this.getChipReadedForObjednavkaTerminal() == null) {
                // Every later key needs a logged-in diner, because the handlers below read
                // getUser().
                this.getDisplay().setClear(true);
                this.getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16("Prilozte cip!"), 6);
                return -2;
            }

            // Pokud je stisknuto tlacitko datum
            if (this.getLastButtonTouched() >= 1 && this.getLastButtonTouched() <= 6) {
                // Day keys 1 to 6 prepare a header of the chosen date and the diner's credit,
                // shown on display row 8 after the refresh below. For example, with today
                // Wednesday and Friday pressed, the date is two days ahead.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_WEEK, this.getTimeInterval());
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.");
                String formatedDate = formatter.format(cal.getTime());
                setTempDisplayText(StringConvertor.addWhiteSpacesTo16(formatedDate + " " + StringConvertor.addKredit("" + this.getCredit(this.getUser().getId())) + "Kc"));
            }

            // Pokud bylo stisknuto tlacitko vyber vydejny pro symbol nabiz vydejny jinak preskocit
            if (this.getLastButtonTouched() == 15 && !this.getUser().isFixVydejna()) {
                // kontrola jestli nedochazi ke stisknuti tlacitka s maskovanym symbolem
                if ("true".equalsIgnoreCase(chodSymbol[0][1]) && "enable".equalsIgnoreCase(chodSymbol[0][2])) {
                    // The place list is filtered by chodNumber, the course from the last meal key;
                    // while it is still 0 no course filter is added. A fixed-place user skips this
                    // branch and gets only the display refresh.
                    return this.switchVydejna(0, getAllowedVydejnaForSymbol(chodSymbol[0][0], this.chodNumber));
                } else {
                    return -2;
                }
            } else if (this.getLastButtonTouched() == 25 && !this.getUser().isFixVydejna()) {
                if ("true".equalsIgnoreCase(chodSymbol[3][1]) && "enable".equalsIgnoreCase(chodSymbol[3][2])) {
                    return this.switchVydejna(3, getAllowedVydejnaForSymbol(chodSymbol[3][0], this.chodNumber));
                } else {
                    return -2;
                }
            } else if (this.getLastButtonTouched() == 35 && !this.getUser().isFixVydejna()) {
                if ("true".equalsIgnoreCase(chodSymbol[6][1]) && "enable".equalsIgnoreCase(chodSymbol[6][2])) {
                    return this.switchVydejna(6, getAllowedVydejnaForSymbol(chodSymbol[6][0], this.chodNumber));
                } else {
                    return -2;
                }
            }

            // One offset for the cancel and order handlers, taken from the day and week already
            // set by earlier key presses.
            int interval = this.getTimeInterval();
            // Pokud je stisknuto tlacitko zruseni
            if (this.getLastButtonTouched() == 11) {
                if ("true".equalsIgnoreCase(chodSymbol[0][1]) && "enable".equalsIgnoreCase(chodSymbol[0][2])) {
                    // The place comes from the abbreviation stored in column 3 of the row, kept by
                    // composeDayOrders or switchVydejna; a fixed-place user always gets the home
                    // place from getVydejnaId.
                    return cancelLocal(chodSymbol[0][0], interval, getVydejnaId(chodSymbol[0][3]));
                } else {
                    return -2;
                }
            } else if (this.getLastButtonTouched() == 21) {
                if ("true".equalsIgnoreCase(chodSymbol[3][1]) && "enable".equalsIgnoreCase(chodSymbol[3][2])) {
                    return cancelLocal(chodSymbol[3][0], interval, getVydejnaId(chodSymbol[3][3]));
                } else {
                    return -2;
                }
            } else if (this.getLastButtonTouched() == 31) {
                if ("true".equalsIgnoreCase(chodSymbol[6][1]) && "enable".equalsIgnoreCase(chodSymbol[6][2])) {
                    return cancelLocal(chodSymbol[6][0], interval, getVydejnaId(chodSymbol[6][3]));
                } else {
                    return -2;
                }

                // Pokud je stisknuto tlacitko menu
            } else if ((this.getLastButtonTouched() > 11) && (this.getLastButtonTouched() < 15)) {
                if ("true".equalsIgnoreCase(chodSymbol[0][1]) && "enable".equalsIgnoreCase(chodSymbol[0][2])) {
                    // Buttons 12 to 14 are the meal keys of row 0; decodeLastButtonTouched has
                    // already set chodId for the chosen course.
                    return checkOrder(chodSymbol[0][0], interval, getVydejnaId(chodSymbol[0][3]));
                } else {
                    return -2;
                }

            } else if (this.getLastButtonTouched() > 21 && this.getLastButtonTouched() < 25) {
                if ("true".equalsIgnoreCase(chodSymbol[3][1]) && "enable".equalsIgnoreCase(chodSymbol[3][2])) {
                    return checkOrder(chodSymbol[3][0], interval, getVydejnaId(chodSymbol[3][3]));
                } else {
                    return -2;
                }

            } else if (this.getLastButtonTouched() > 31 && this.getLastButtonTouched() < 35) {
                if ("true".equalsIgnoreCase(chodSymbol[6][1]) && "enable".equalsIgnoreCase(chodSymbol[6][2])) {
                    return checkOrder(chodSymbol[6][0], interval, getVydejnaId(chodSymbol[6][3]));
                } else {
                    return -2;
                }
            }

            // Pokud nedoslo k jine akci, obnovit displej a zobrazit zpravu
            refreshDisplayOrders(false);
            // tempDisplayText may hold the date header of a day key or the week label of button
            // 16; it goes to display row 8 after the refresh.
            if (this.getTempDisplayText() != null) {
                this.getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(this.getTempDisplayText()), 8);
            }
        }

        // Zjisteni a rozpoznani cipu
        if (this.getStrReader().compareTo("81") == 0) {
            // A result of 0 means the chip is unknown; any other result besides 1 is reported as a
            // bad command.
            int echk = this.extendedPrimaryCheck();
            if (echk != 1) {
                if (echk == 0) {
                    // Read before nullData(), which clears the chip code, so the unknown code can
                    // still be shown on display row 1.
                    String chipCode = getChipCode();
                    this.nullData();
                    getDisplay().nullDisplay();
                    this.setTempDisplayText("Cip nenalezen");
                    this.getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(chipCode), 1);
                } else {
                    this.nullData();
                    this.setTempDisplayText("Chybny povel");
                }
                // Both refusals end the session and mark the display for an information message.
                this.setInformationDisplayNM(true);
                return echk;
            }

            // Stravnik se odhlasil opetovnym prilozenim cipu
            if (this.getChipReadedForObjednavkaTerminal() != null) {
                // A second chip touch while logged in logs out; decoding "00" resets the
                // remembered button to 0 and that branch never throws.
                this.setChipReadedForObjednavkaTerminal(null);
                try {
                    this.decodeLastButtonTouched("00");
                } catch (NoSuchButton ex) {
                    return -2;
                }
                this.nullData();
                this.setTempDisplayText("Uzivatel odhlasen");
                this.getDisplay().setLogout(true);
                // Returns 1 with the logout flag set on the display.
                return 1;
            }

            // Zapise ID cipu
            this.setChipReadedForObjednavkaTerminal(this.getChipCode());
            // The chip is stored first so that later key presses pass the login check. init() then
            // rebuilds chodSymbol, checking the price list when a user is set, and
            // refreshDisplayOrders(true) also writes the user's name.
            this.init();
            this.refreshDisplayOrders(true);
        }
        return 1;
    }

    /**
     * Metoda pro ziskani vybrane doby objednavky (vychozi nebo tyden dopredu) Provede prepocet pro sobotu a nedeli
     *
     * @return pocet dni od dneska do objednavaneho dne
     */
    private int getTimeInterval() {
        // Converts Calendar's Sunday-first numbering to Monday 1 … Sunday 7 so it can be
        // subtracted from requestedDayNumber.
        int interval = 0;
        Calendar cal = Calendar.getInstance();
        int currentDayOfWeek;
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            currentDayOfWeek = 7;
        } else {
            currentDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        }

        // Example: today Thursday (4), Tuesday pressed (2), next week (1) gives 2 - 4 + 7 = 5 days
        // ahead. An earlier day of the current week gives a negative offset, e.g. Monday on a
        // Thursday with week 0 gives -3.
        interval = requestedDayNumber - currentDayOfWeek + (weekNumber * 7);
        return interval;
    }

    /**
     * Metoda pro zjisteni  vybraneho tydne (dnes nebo tyden dopredu) a upraveni zpravy
     *
     * @param weekCalendar datumovy objekt pro ktery zjistuji zda pripada k tomuto dnesku nebo je to dalsi tyden
     */
    protected void refreshWeeks(Calendar weekCalendar) {
        // Offsets 0 and 1 get fixed labels; offsets 2 and 3, reachable only with the four-week
        // cycle, show the selected day's date, e.g. 14 March gives "Tyden 14. 3. ".
        if (weekNumber == 0) {
            setTempDisplayText("Tento tyden");
        } else if (weekNumber == 1) {
            setTempDisplayText("Pristi tyden");
        } else {
            setTempDisplayText("Tyden " + weekCalendar.get(Calendar.DAY_OF_MONTH) + ". " + (weekCalendar.get(Calendar.MONTH) + 1) + ". ");
        }
    }

    /**
     * Hlavni metoda pro kontrolu a objednavku chodu
     *
     * @param symbolChodu nastaveny symbol pro volani s terminalu na objednavkovy sluzbe standardni
     * @return kod akce
     */
    protected int checkOrder(String symbolChodu, int interval, int vydejna) {
        // Every check runs even after one fails, so the message shown comes from the last failing
        // check, and result stays 0 only if all pass. Returns makeOrder's code or -2.
        int result = 0;

        LOGGER.debug("Kontroluji jidelnicky");
        // kontrola jestli je z konfigu povoleno kontrolovat "jidelnicek"
        if (gs.isCheckJidelnicek()) {
            // kontrola jestli je pro dany interval je definovan jidelnicek pokud neni je result < 0
            if (this.isSpecifiedJidelnicek(interval, chodId, true) == -1) {
                /*nastaveni zpravy o chybe jidelniceku a vraceni kodu zastaveni akce -2*/
                this.setTempDisplayText("Neni jidelnicek");
                result = -2;
            }
        }

        LOGGER.debug("Kontroluji limity");
        if (gs.isCheckJidelnicek()) {
            // testuj pokud je pocet objednanych chodu mensi nez povoleny nastaveny v jidelnicku
            if (getOrderedMessesCount(interval, chodId) >= getMaxMesses(interval, chodId)) {
                this.setTempDisplayText("Vycerpan limit");
                result= -2;

            }
        }

        LOGGER.debug("Kontroluji casy");
        // nacist datum a prepocitat na datum podle intervalu
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_WEEK, interval);
        // A missing limit row is treated the same as a passed ordering deadline.
        OrderLimit limit = getLimit(chodId, vydejna, interval);
        if (limit == null || limit.isLimitTimeOrderExceeded(cal.getTime(), gs.isWeekends())) {
            this.setTempDisplayText("Po limitu");
            result = -2;
            // zkontrolovat hvezdicku
        }
        // A cancelled order (Kusu 0) of this symbol on that day at the current place blocks a new
        // order.
        if (isForbidenOrder(interval, symbolChodu)) {
            LOGGER.debug("Snaha o zruseni hvezdicky, nebude povoleno.");
            result= -2;
        }
        
        LOGGER.debug("Odhlasuji predchozi objednavky");
        // Snapshot of the orders not yet issued, taken before any cancellation so that
        // restoreOrders can put them back if the credit check fails.
        List<int[]> unissued = getUnissuedOrders(interval);
        // An order of this symbol found at any place goes through cancelLocal before the new one
        // is written, so choosing another course of the same symbol first cancels the old one.
        if (result==0 && hasUserOrderedWithoutVydejna(interval, symbolChodu, -1) != -1){
            this.cancelLocal(symbolChodu, interval, vydejna);
        }
        
        LOGGER.debug("Kontroluji kredit");
        // Credit is checked after the old order is cancelled, so the refund from that order counts
        // toward the new order; the old order is restored when the credit does not suffice.
        if (result == 0 && checkCredit(1, interval, this.chodId) == -3) {
            setTempDisplayText("Neni kredit");
            restoreOrders(interval, unissued);
            result = -2;
        }

        LOGGER.debug("Zapisuji objednavky");
        // The credit text is read after makeOrder, so it reflects the price rewrite done there.
        if (result == 0) {
            result = makeOrder(interval, chodId, vydejna);
            setTempDisplayText(StringConvertor.addKredit("" + this.getCredit(this.getUser().getId())) + " Kc");
        }
        // Rewrites display rows 3, 6 and 7 and puts the message on display row 8, whatever the
        // result.
        refreshDisplayOrders(false);
        this.getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(this.getTempDisplayText()), 8);
        return result;
    }

    /**
     * Metoda zruseni objednavky chodu daneho stravnika
     *
     * @param interval pocet dni dopredu
     * @return navratovy kod akce
     */
    private int cancelLocal(String symbol, int interval, int vydejna) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_WEEK, interval);
        int result = 0;

         // Uses the cancel deadline of the first course found for the symbol (no course-number
         // filter) at the given place; a missing limit counts as a passed deadline.
         OrderLimit limit = getLimit(getMealId(symbol, -1), vydejna, interval);
        if (limit == null || limit.isLimitTimeCancelExceeded(cal.getTime(), gs.isWeekends())) {
            this.setTempDisplayText("Po limitu");
            result = -2;
        }else{
            // Only a positive id is cancellable. A negative id (fully issued, or Kusu 0 with
            // nothing left to issue) and -1 (no order) both give "Nelze zrusit" with a long beep.
            int orderId = hasUserOrderedWithoutVydejna(interval, symbol, -1);
            // jestlize je vubec nejaka objednavka
            if (orderId > 0) {
                LOGGER.info(this.getTerminalID() + " " + "***ZRUSENO***" + " dni:" + interval + " | ChdId:" + this.getMealId());
                result = deleteOrder(interval, orderId);
                this.setTempDisplayText(StringConvertor.addKredit("" + this.getCredit(this.getUser().getId())) + " Kc");
                // nemohu zrusit
            } else {
                LOGGER.info(this.getTerminalID() + " " + "*Rus* StrID: " + this.getUser().getId() + " || Nelze zrusit");
                this.setTempDisplayText("Nelze zrusit");
                setMealBeep(BEEP_LONG);
                result = -2;
            }
        }
        // The message is written before the refresh, which here rewrites only display rows 3, 6
        // and 7, so it stays visible.
        this.getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(this.getTempDisplayText()), 8);
        refreshDisplayOrders(false);
        return result;
    }

    /**
     * Metoda pro smazani bezvydejne objednavky
     *
     * @param interval pocet dni dopredu
     * @param orderId id objednavky
     * @return navratovy kod akce
     */
    private int deleteOrder(int interval, int orderId) {
        // Deletes only a row still in the cancellable state for that date: valid, nothing issued
        // and at least one piece ordered.
        Statement stm = this.dbmanager.getStatement();

        try {
           
            stm.executeUpdate("DELETE FROM tobjednavky WHERE objednavka_id = " + orderId + " "
                    + " AND datum = DATE_ADD(CURDATE(), INTERVAL "
                    + interval + " DAY)"
                    + " AND platne >= 0 AND VydanoKusu = 0 AND kusu > 0");
                

            // Prices are recalculated for the day after the delete, whether or not a row was
            // removed. Returns 1 when that succeeds, -1 when rewritePrices reports failure and -99
            // on an SQL error.
            if (rewritePrices(interval)) {
                return 1;
            }

            return -1;

        } catch (SQLException ex) {
            LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
            return -99;
        } finally {
            try {
                // A failing close or a null statement is swallowed, so the result computed above
                // stands.
                stm.close();
            } catch (SQLException ex) {
            } catch (java.lang.NullPointerException ex) {
            }
            stm = null;
        }
    }

    /**
     * Metoda zajistujici objednavku
     *
     * @param interval pocet dni dopredu
     * @param chodId id chodu
     * @param vydejna id vydejny
     * @return navratovy kod akce
     */
    private int makeOrder(int interval, int chodId, int vydejna) {
        Statement stm = this.dbmanager.getStatement();

        try {
            LOGGER.info(this.getTerminalID() + " " + "Stravnik jeste nema na nasledujici den.");
            // Diner, place and course go in as typed parameters, while the day offset is built
            // into the statement text.
            List<SQLParam> params = new ArrayList<SQLParam>();
            params.add(new SQLParam("Stravnik_Id", "" + this.getUser().getId(), "int"));
            params.add(new SQLParam("Vydejna_Id", "" + vydejna, "int"));
            params.add(new SQLParam("Chod_Id", "" + chodId, "int"));
 
                // Inserts one piece from order source 4, with the order time and date taken from
                // the database clock. On a duplicate key the existing row's Kusu becomes 1, so a
                // cancelled row with Kusu 0 becomes ordered again.
                this.dbmanager.doPreparedStatement("INSERT into tobjednavky (Stravnik_Id, Jidelna_Id, Vydejna_Id, Datum, Chod_Id,Kusu, CasObj, ZdrojObj_Id, DatumObj) VALUES (?,0,?,DATE_ADD(CURDATE(), INTERVAL "
                        +interval+" DAY),"
                        +"?,1,CURTIME(),4,CURDATE()) "
                                +  "ON DUPLICATE KEY UPDATE kusu=1", params);
 
                params.clear();
                params = null;

            LOGGER.debug("Prepocitavam kusy");
            // Same return codes as deleteOrder: 1, -1 or -99.
            if (rewritePrices(interval)) {
                return 1;
            }
            return -1;

        } catch (SQLException ex) {
            LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
            return -99;
        } finally {
            try {
                stm.close();
            } catch (SQLException ex) {
            }
            stm = null;
        }
    }

    /**
     * Metoda pro obnoveni zobrazovacu.
     *
     * @param lastLine Bude vypisovat i radek se jmenem uzivatele
     */
    protected void refreshDisplayOrders(boolean lastLine) {
        // Display row 3 shows the selected day and, with setVydejna true, stores each row's
        // ordered place; rows 6 and 7 show the next two days. Without weekend ordering,
        // getWeekIncrement moves weekend days two forward in both label and offset: selecting
        // Friday shows Pa, then Po at offset +3 and Ut at +4.
        this.getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(
                getDayName(getWeekIncrement(composeCalendar.get(Calendar.DAY_OF_WEEK), true))
                + ": " + composeDayOrders(getTimeInterval() + getWeekIncrement(composeCalendar.get(Calendar.DAY_OF_WEEK), false), true)), 3);
        this.getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(
                getDayName(getWeekIncrement(composeCalendar.get(Calendar.DAY_OF_WEEK) + 1, true))
                + ": " + this.composeDayOrders(1 + getTimeInterval() + getWeekIncrement(composeCalendar.get(Calendar.DAY_OF_WEEK) + 1, false), false)), 6);
        this.getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(
                getDayName(getWeekIncrement(composeCalendar.get(Calendar.DAY_OF_WEEK) + 2, true))
                + ": " + this.composeDayOrders(2 + getTimeInterval() + getWeekIncrement(composeCalendar.get(Calendar.DAY_OF_WEEK) + 2, false), false)), 7);
        // The user's name goes on display row 8 only on login; other refreshes leave row 8 for
        // messages.
        if (lastLine) {
            this.getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(StringConvertor.internationalToEnglish(this.getUser().getName())), 8);
        }
    }

    /**
     * Metoda vracici posun objednavaneho dne pres vikend
     *
     * @param day objendavany den
     * @param alsoIncrement
     * @return pocet dni dopredu k objednavanemu dni
     */
    private int getWeekIncrement(int day, boolean alsoIncrement) {
        // Values 0, 1, 7 and 8 are those getDayName names So, Ne, So, Ne. For them, without
        // weekend ordering, alsoIncrement returns the label index moved by two and otherwise the
        // two-day offset; e.g. day 8 gives 10 (Ut) or 2.
        if (((day == 0) || (day == 1) || (day == 7) || (day == 8)) && !gs.isWeekends()) {
            return alsoIncrement ? day + 2 : 2;
        }
        return alsoIncrement ? day + 0 : 0;
    }

    /**
     * Jednoduchy povor mezi slovni a cislenou oznacitelny dni
     *
     * @param day den v cislenem tvaru
     * @return den v textovem tvaru
     */
    private static String getDayName(int day) {
        // Takes Calendar weekday numbers 1 to 7 plus 0 and 8 to 11, which wrap around the week so
        // that values shifted by getWeekIncrement still get a name; anything else gives XX.
        switch (day) {
            case 0:
                return "So";
            case Calendar.SUNDAY:
                return "Ne";
            case Calendar.MONDAY:
                return "Po";
            case Calendar.TUESDAY:
                return "Ut";
            case Calendar.WEDNESDAY:
                return "St";
            case Calendar.THURSDAY:
                return "Ct";
            case Calendar.FRIDAY:
                return "Pa";
            case 7:
                return "So";
            case 8:
                return "Ne";
            case 9:
                return "Po";
            case 10:
                return "Ut";
            case 11:
                return "St";
            default:
                return "XX";
        }
    }

    /**
     * Zjisti, zda ma stravnik na dany den a symbol odhlaseny chod (hvezdicku), ktery nelze znovu objednat
     */
    private boolean isForbidenOrder(int interval, String symbol) {
        ResultSet rs = null;
        // Matches Kusu 0 rows only at the place from getPlaceID(), so a cancelled order at another
        // place does not block. An SQL error is logged and reported as not forbidden.
        Statement stm = this.dbmanager.getStatement();
        try {
            rs = stm.executeQuery("SELECT CisloChodu, SymbolTerminalu, VybranySymbol, VydanoKusu FROM tobjednavky LEFT JOIN tchody ON tobjednavky.chod_id = tchody.chod_id "
                    + "WHERE stravnik_id=" + this.getUser().getId() + " AND datum = DATE_ADD(CURDATE(), INTERVAL "
                    + interval + " DAY) "
                    + "AND vydejna_id = " + this.getPlaceID()
                    + " AND Kusu = 0 AND Platne >= 0 AND SymbolTerminalu = '" + symbol + "' "
                    + "ORDER BY PoradiChodu, CisloChodu");
            rs.beforeFirst();
            // Pokud neni v seznamu konec
            if (!rs.next()) {
                return false;
            }

            return true;

        } catch (SQLException ex) {
            LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
            return false;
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

    }

    /**
     * Metoda pro sestaveni objednavky pro dany den
     *
     * @param interval pocet dni dopredu k objednavanemu dni
     * @param setVydejna
     * @return retezec se stavem objednavek pro jednotlive symboly chodu
     */
    protected String composeDayOrders(int interval, boolean setVydejna) {
        ResultSet rs = null;
        // Builds a 12-character string with three characters per row: status, first letter of the
        // serving place, space. An enabled row with at least one allowed place defaults to '0'
        // plus its stored or first allowed place; other rows stay blank.
        Statement stm = this.dbmanager.getStatement();

        // Vychozi stavy
        char ret[] = new char[MAX_SYMBOLS];
        List<Vydejna> vydejny = null;
        for (int i = 0; i < MAX_SYMBOLS; i = i + 3) {
            if ("enable".equals(chodSymbol[i][2])) {
                // Places are listed without a course filter, and the first one becomes the row's
                // place only when none is stored yet.
                vydejny = getAllowedVydejnaForSymbol(chodSymbol[i][0], -1);
                if (vydejny.size() > 0) {
                    ret[i] = '0';
                    if (this.chodSymbol[i][3] == null) {
                        this.chodSymbol[i][3] = vydejny.get(0).getVydejnaZkratka();
                    }
                    // Only the first character of the abbreviation fits the slot.
                    ret[i + 1] = this.chodSymbol[i][3].charAt(0);
                    ret[i + 2] = ' ';
                } else {
                    ret[i] = ' ';
                    ret[i + 1] = ' ';
                    ret[i + 2] = ' ';
                }
            } else {
                ret[i] = ' ';
                ret[i + 1] = ' ';
                ret[i + 2] = ' ';
            }
        }

        try {
            rs = stm.executeQuery("SELECT Kusu, CisloChodu, SymbolTerminalu, VybranySymbol, VydanoKusu, ZkrV FROM tobjednavky LEFT JOIN tchody ON tobjednavky.chod_id = tchody.chod_id "
                    + "LEFT JOIN tvydejny ON tobjednavky.vydejna_id = tvydejny.vydejna_id WHERE stravnik_id=" + this.getUser().getId() + " AND datum = DATE_ADD(CURDATE(), INTERVAL "
                    + interval + " DAY) "
                    + "AND Platne >= 0 "
                    + "ORDER BY PoradiChodu, CisloChodu");
            rs.beforeFirst();

            // Pokud neni v seznamu konec
            while (rs.next()) {
                // Each order row overwrites the slot of its symbol, so with several courses of one
                // symbol the last one in PoradiChodu, CisloChodu order is shown.
                for (int i = 0; i < MAX_SYMBOLS; i = i + 3) {
                    if (rs.getString("SymbolTerminalu").equalsIgnoreCase(chodSymbol[i][0])) {
                        // Odhlaseno, hvezdicka
                        if (rs.getInt("Kusu") == 0) {
                            // A cancelled order shows '*', an issued one shows VybranySymbol, and
                            // an ordered one shows CisloChodu; e.g. course 2 ordered at a place
                            // abbreviated "A…" gives "2A ".
                            ret[i] = '*';
                            ret[i + 1] = rs.getString("ZkrV").charAt(0);
                        } else {
                            // Vydano, zobrazi vybrany symbol
                            if (rs.getInt("VydanoKusu") > 0) {
                                ret[i] = rs.getString("VybranySymbol").charAt(0);
                                ret[i + 1] = rs.getString("ZkrV").charAt(0);

                                // Objednano, zobrazi cislo chodu
                            } else {
                                ret[i] = rs.getString("CisloChodu").charAt(0);
                                ret[i + 1] = rs.getString("ZkrV").charAt(0);
                            }

                            // Zapamatuje vydejnu objednaneho chodu
                            if (setVydejna) {
                                // Only the selected day's row passes true, so the place of that
                                // day's order becomes the row's place for later cancel, order and
                                // switch keys; a cancelled order does not change it.
                                this.chodSymbol[i][3] = rs.getString("ZkrV");
                            }
                        }
                    }

                }
            }

            // Vrati retezec
            String composed = new String(ret);
            ret = null;
            return composed;

        } catch (SQLException ex) {
            LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
            // Returns null on an SQL error.
            return null;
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
    }

    /**
     * Poskitne seznam vydejen platnych pro uzivatele
     *
     * @param symbol symbol pro ktery chci nacist vydejny
     * @param chodNumber cislo chodu pro ktery chci ziskat vydejny
     * @return vrati seznam dostupnych vydejen
     */
    private List<Vydejna> getAllowedVydejnaForSymbol(String symbol, int chodNumber) {
        // Lists distinct places from templates valid today that serve the symbol and are open to
        // the user's category or to all (null or 0); a positive chodNumber also limits them to
        // that course. An SQL error returns what was collected so far, and callers treat an empty
        // list as no place.
        ResultSet rs = null;
        Statement stm = this.dbmanager.getStatement();
        List<Vydejna> vydejny = new ArrayList<Vydejna>();
        try {
            // dotaz SELECT rozliseny podle kategorie stravnika a platnosti sablony
            String sql = "SELECT DISTINCT vydejna_id, ZkrV, vydejnaTxt "
                    + "FROM rtr_sablony JOIN tvydejny "
                    + "ON rtr_sablony.id_misto = tvydejny.vydejna_id JOIN tchody "
                    + "ON rtr_sablony.variant = tchody.chod_id "
                    + "WHERE (id_kategorie is null OR id_kategorie = 0 OR id_kategorie = " + this.getUser().getKategorie() + ") "
                    + "AND " + "platiOd <= CURDATE() AND (platiDo >= CURDATE() or platiDo is null) ";
            if (chodNumber > 0) {
                sql += "AND CisloChodu = " + chodNumber + " ";
            }
            sql += " AND SymbolTerminalu = '" + symbol + "'";
            rs = stm.executeQuery(sql);
            rs.beforeFirst();
            // Pokud neni v seznamu konec
            while (rs.next()) {
                // Each row becomes a Vydejna of id, abbreviation and name;
                // getAllowedVydejnaForSymbol keeps the query order, which switchVydejna cycles
                // through.
                vydejny.add(new Vydejna(rs.getInt("vydejna_Id"), rs.getString("ZkrV"), rs.getString("VydejnaTxt")));
            }
            return vydejny;
        } catch (SQLException ex) {
            LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
            return vydejny;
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
    }

    /**
     * Metoda vracici objednavku stravnika na dany den a symbol bez ohledu na vydejnu.
     *
     * @param interval pocet dni dopredu k objednavanemu dni
     * @return ID objednavky, pokud jeste nebyla vydana; zaporne ID, pokud uz byla vydana; -1 pokud objednavka neni nebo pri chybe.
     */
    protected int hasUserOrderedWithoutVydejna(int interval, String symbol, int number) {
        ResultSet rs = null;
        // Only the first matching row is read; with number -1, as in every call here, any course
        // of the symbol matches, at any place.
        Statement stm = this.dbmanager.getStatement();
        try {
            String sql = "select * from tobjednavky "
                    + "JOIN tchody ON tobjednavky.chod_id = tchody.chod_id "
                    + "WHERE Stravnik_Id = " + this.getUser().getId() + " "
                    + "AND Datum = DATE_ADD(CURDATE(), INTERVAL " + interval + " DAY) "
                    + "AND platne >= 0 "
                    + "AND symbolTerminalu = '" + symbol + "' ";
            if (number > 0) {
                sql += " AND cisloChodu = " + number;
            }
            rs = stm.executeQuery(sql);

            // neobjednal
            if (!rs.next()) {
                LOGGER.info(this.getTerminalID() + " " + "Stravnik StrId:" + this.getUser().getId() + " nema objednavku na vydejne" + " VydId:" + vydejnaId + " " + interval + " dni dopredu");
                return -1;
            } else {
                // jeste nebylo vse vydano
                if (rs.getInt("Kusu") > rs.getInt("VydanoKusu")) {
                    return rs.getInt("Objednavka_Id");
                    // uz bylo vydano
                } else {
                    return -rs.getInt("Objednavka_Id");
                }
            }
        } catch (SQLException ex) {
            LOGGER.error(this.getTerminalID() + "Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
            return -1;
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
    }

    /**
     * Prepne na dalsi vydejnu ze seznamu a pripadne na ni presune existujici objednavku
     *
     * @param poradiNastaveniChodu index symbolu chodu v poli chodSymbol
     * @param vydejny seznam dostupnych vydejen pro stravnika a symbol
     * @return 1 pokud byla objednavka presunuta, 0 pokud nebylo co presunout, -2 pokud je po limitu, -99 pri chybe SQL
     */
    private int switchVydejna(int poradiNastaveniChodu, List<Vydejna> vydejny) {
        // An empty list leaves the current place and returns -2.
        if (vydejny.isEmpty()) {
            return -2;
        }
        String vydejnaName = "";
        boolean seted = false;
        // Moves to the place after the current vydejnaId, and wraps to the first when the current
        // one is last or not listed. For places with ids 3, 5, 8: 5 goes to 8 and 8 goes to 3.
        for (int i = 0; i < vydejny.size(); i++) {
            if (vydejny.get(i).getVydejnaId() == vydejnaId && vydejny.size() > i + 1) {
                vydejnaId = vydejny.get(i + 1).getVydejnaId();
                vydejnaName = vydejny.get(i + 1).getVydejnaName();
                chodSymbol[poradiNastaveniChodu][3] = vydejny.get(i + 1).getVydejnaZkratka();
                seted = true;
                break;
            }
        }
        if (!seted) {
            vydejnaId = vydejny.get(0).getVydejnaId();
            vydejnaName = vydejny.get(0).getVydejnaName();
            chodSymbol[poradiNastaveniChodu][3] = vydejny.get(0).getVydejnaZkratka();
        }

        // ziskam interval pro ktery chci zmenu
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_WEEK, getTimeInterval());
        int result = 0;
        // The new place and abbreviation are already kept at this point, even when the deadline
        // check below fails, so the display and later keys use them. The check uses the deadline
        // of the symbol's first course at the new place for the selected day.
        OrderLimit limit = getLimit(getMealId(chodSymbol[poradiNastaveniChodu][0], -1), vydejnaId, getTimeInterval());

        if (limit == null || limit.isLimitTimeOrderExceeded(cal.getTime(), gs.isWeekends())) {
            this.setTempDisplayText("Po limitu");
            result = -2;
        } else {
            // Only an order not yet issued is moved. For -1 the new place is just shown for the
            // next order, and a negative id shows "Nelze zmenit"; both cases return 0.
            int objednavkaId = hasUserOrderedWithoutVydejna(this.getTimeInterval(), chodSymbol[poradiNastaveniChodu][0], -1);

            // pokud je nejaka objednavka
            if (objednavkaId > 0) {
                Statement stm = this.dbmanager.getStatement();
                try {
                    // Moves the existing order to the new place by its id; the day and course stay
                    // the same.
                    String sql = "UPDATE tobjednavky set Vydejna_Id = " + vydejnaId + " WHERE Objednavka_id = " + objednavkaId;
                    stm.execute(sql);
                    this.setTempDisplayText(StringConvertor.internationalToEnglish(vydejnaName));

                    result = 1;
                } catch (SQLException ex) {
                    LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
                    result = -99;
                } finally {
                    try {
                        stm.close();
                    } catch (SQLException ex) {
                    }
                    stm = null;
                }
                // nebylo co zmenit
            } else if (objednavkaId == -1) {
                this.setTempDisplayText(StringConvertor.internationalToEnglish(vydejnaName));
            } else { // objednavka uz byla vydana
                this.setTempDisplayText("Nelze zmenit");
            }

        }
        refreshDisplayOrders(false);
        this.getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(this.getTempDisplayText()), 8);
        return result;

    }

    /**
     * Metoda rozpoznavajici stisknute tlacitko podle jeho kodu.
     *
     * @param lastButtonTouched kod stisknuteho tlacitka
     */
    protected void decodeLastButtonTouched(String lastButtonTouched) throws NoSuchButton {
        // Codes "01"-"06" map to days 1-6. In "0a"-"0f", "1a"-"1f" and "2a"-"2f" the first digit
        // picks chodSymbol row 0, 3 or 6 and gives button tens 1, 2 or 3: a is cancel, b to d meal
        // keys, e place switch, and 0f the week switch. Unlisted codes leave the button number
        // unchanged and throw nothing.
        if (lastButtonTouched.equalsIgnoreCase("00")) {
            this.setLastButtonTouched(0);
        } else if (lastButtonTouched.equalsIgnoreCase("01")) {
            this.setLastButtonTouched(1);
            // Day keys set both the offset day and composeCalendar's weekday, so the order offset
            // and the display rows agree.
            requestedDayNumber = 1;
            composeCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else if (lastButtonTouched.equalsIgnoreCase("02")) {
            this.setLastButtonTouched(2);
            requestedDayNumber = 2;
            composeCalendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        } else if (lastButtonTouched.equalsIgnoreCase("03")) {
            this.setLastButtonTouched(3);
            requestedDayNumber = 3;
            composeCalendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        } else if (lastButtonTouched.equalsIgnoreCase("04")) {
            this.setLastButtonTouched(4);
            requestedDayNumber = 4;
            composeCalendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        } else if (lastButtonTouched.equalsIgnoreCase("05")) {
            this.setLastButtonTouched(5);
            requestedDayNumber = 5;
            composeCalendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        } else if (lastButtonTouched.equalsIgnoreCase("06")) {
            // Without weekend ordering, "06" is not an active button.
            if (gs.isWeekends()) {
                // opakovane stisknuti prepne na nedeli
                if (this.getLastButtonTouched() == 6 && this.numberOfButtonTouched == 0) {
                    // The first press selects Saturday; a second press right after selects Sunday
                    // (7, Calendar day 1), and a third goes back to Saturday because the counter
                    // is reset there.
                    requestedDayNumber = 7;
                    composeCalendar.set(Calendar.DAY_OF_WEEK, 1);
                    this.numberOfButtonTouched = 1;
                    // jinak sobota
                } else {
                    requestedDayNumber = 6;
                    composeCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                    numberOfButtonTouched = 0;
                }
                this.setLastButtonTouched(6);
            } else {
                throw new NoSuchButton();
            }
        } else if (lastButtonTouched.equalsIgnoreCase("0a")) {
            this.setLastButtonTouched(11);
        } else if (lastButtonTouched.equalsIgnoreCase("0b")) {
            // The button number is set before the check, so a refused press still leaves 12 as the
            // last button.
            this.setLastButtonTouched(12);
            // A meal key counts as configured only when a limit exists for its course at the row's
            // place on the selected day; otherwise NoSuchButton makes doAction return -2.
            if (getLimit(getMealId(chodSymbol[0][0], 1), getVydejnaId(chodSymbol[0][3]), getTimeInterval()) == null) {
                LOGGER.warn("Na tlacitku neni nastaveny zadny chod");
                throw new NoSuchButton();
            } else {
                this.chodNumber = 1;
                this.chodId = getMealId(chodSymbol[0][0], chodNumber);
            }
        } else if (lastButtonTouched.equalsIgnoreCase("0c")) {
            this.setLastButtonTouched(13);
            if (getLimit(getMealId(chodSymbol[0][0], 2), getVydejnaId(chodSymbol[0][3]), getTimeInterval()) == null) {
                LOGGER.warn("Na tlacitku neni nastaveny zadny chod");
                throw new NoSuchButton();
            } else {
                this.chodNumber = 2;
                this.chodId = getMealId(chodSymbol[0][0], chodNumber);
            }
        } else if (lastButtonTouched.equalsIgnoreCase("0d")) {
            // Repeated presses step through further courses: the first gives course 3, the next 4,
            // and so on while a limit exists. Pressing any other key in between starts again at 3.
            if (this.chodNumber > 1 && this.getLastButtonTouched() == 14) {
                if (getLimit(getMealId(chodSymbol[0][0], chodNumber + 1), getVydejnaId(chodSymbol[0][3]), getTimeInterval()) == null) {
                    LOGGER.warn("Na tlacitku neni nastaveny zadny chod");
                    throw new NoSuchButton();
                } else {
                    this.chodNumber++;
                    this.chodId = getMealId(chodSymbol[0][0], chodNumber);
                }
            } else {
                if (getLimit(getMealId(chodSymbol[0][0], 3), getVydejnaId(chodSymbol[0][3]), getTimeInterval()) == null) {
                    LOGGER.warn("Na tlacitku neni nastaveny zadny chod");
                    throw new NoSuchButton();
                } else {
                    this.chodNumber = 3;
                    this.chodId = getMealId(chodSymbol[0][0], chodNumber);
                }
            }
            this.setLastButtonTouched(14);
        } else if (lastButtonTouched.equalsIgnoreCase("0e")) {
            this.setLastButtonTouched(15);
            // switchVydejna then starts from the place shown for the row, so the cycle advances
            // from what the diner sees.
            this.vydejnaId = getVydejnaId(chodSymbol[0][3]);
        } else if (lastButtonTouched.equalsIgnoreCase("0f")) {
            this.setLastButtonTouched(16);
            // prepnuti tydne, podle nastaveni mezi 2 nebo 4 tydny
            this.weekNumber++;
            if (impliciteWeek < 10) {
                this.weekNumber = this.weekNumber % 2;
            } else {
                this.weekNumber = this.weekNumber % 4;
            }
            Calendar cal = Calendar.getInstance();
            // The label is built from the selected day in the new week.
            cal.add(Calendar.DAY_OF_WEEK, getTimeInterval());
            refreshWeeks(cal);
        } else if (lastButtonTouched.equalsIgnoreCase("1a")) {
            this.setLastButtonTouched(21);
        } else if (lastButtonTouched.equalsIgnoreCase("1b")) {
            if (getLimit(getMealId(chodSymbol[3][0], 1), getVydejnaId(chodSymbol[3][3]), getTimeInterval()) == null) {
                LOGGER.warn("Na tlacitku neni nastaveny zadny chod");
                throw new NoSuchButton();
            } else {
                this.chodNumber = 1;
                this.chodId = getMealId(chodSymbol[3][0], chodNumber);
                // Unlike the row-0 meal keys, the button number here is set only after the check
                // passes.
                this.setLastButtonTouched(22);
            }
        }
        // These are separate ifs after the chain; each code string equals at most one of the
        // tested codes, so at most one branch acts on a key.
        if (lastButtonTouched.equalsIgnoreCase("1c")) {
            if (getLimit(getMealId(chodSymbol[3][0], 2), getVydejnaId(chodSymbol[3][3]), getTimeInterval()) == null) {
                LOGGER.warn("Na tlacitku neni nastaveny zadny chod");
                throw new NoSuchButton();
            } else {
                this.chodNumber = 2;
                this.chodId = getMealId(chodSymbol[3][0], chodNumber);
                this.setLastButtonTouched(23);
            }
        }
        if (lastButtonTouched.equalsIgnoreCase("1d")) {
            if (this.chodNumber > 1 && this.getLastButtonTouched() == 24) {
                if (getLimit(getMealId(chodSymbol[3][0], chodNumber + 1), getVydejnaId(chodSymbol[3][3]), getTimeInterval()) == null) {
                    LOGGER.warn("Na tlacitku neni nastaveny zadny chod");
                    throw new NoSuchButton();
                } else {
                    this.chodNumber++;
                    this.chodId = getMealId(chodSymbol[3][0], chodNumber);
                }
            } else {
                if (getLimit(getMealId(chodSymbol[3][0], 3), getVydejnaId(chodSymbol[3][3]), getTimeInterval()) == null) {
                    LOGGER.warn("Na tlacitku neni nastaveny zadny chod");
                    throw new NoSuchButton();
                } else {
                    this.chodNumber = 3;
                    this.chodId = getMealId(chodSymbol[3][0], chodNumber);
                }
            }
            this.setLastButtonTouched(24);
        }
        if (lastButtonTouched.equalsIgnoreCase("1e")) {
            this.setLastButtonTouched(25);
            this.vydejnaId = getVydejnaId(chodSymbol[3][3]);
        }
        if (lastButtonTouched.equalsIgnoreCase("1f")) {
            // Buttons 26 and 36 only record the number; doAction has no handler for them besides
            // the display refresh.
            this.setLastButtonTouched(26);
        }
        if (lastButtonTouched.equalsIgnoreCase("2a")) {
            this.setLastButtonTouched(31);
        }
        if (lastButtonTouched.equalsIgnoreCase("2b")) {
            this.setLastButtonTouched(32);
            if (getLimit(getMealId(chodSymbol[6][0], 1), getVydejnaId(chodSymbol[6][3]), getTimeInterval()) == null) {
                LOGGER.warn("Na tlacitku neni nastaveny zadny chod");
                throw new NoSuchButton();
            } else {
                this.chodNumber = 1;
                this.chodId = getMealId(chodSymbol[6][0], chodNumber);
            }
        }
        if (lastButtonTouched.equalsIgnoreCase("2c")) {
            this.setLastButtonTouched(33);
            if (getLimit(getMealId(chodSymbol[6][0], 2), getVydejnaId(chodSymbol[6][3]), getTimeInterval()) == null) {
                LOGGER.warn("Na tlacitku neni nastaveny zadny chod");
                throw new NoSuchButton();
            } else {
                this.chodNumber = 2;
                this.chodId = getMealId(chodSymbol[6][0], chodNumber);
            }
        }
        if (lastButtonTouched.equalsIgnoreCase("2d")) {
            if (this.chodNumber > 1 && this.getLastButtonTouched() == 34) {
                if (getLimit(getMealId(chodSymbol[6][0], chodNumber + 1), getVydejnaId(chodSymbol[6][3]), getTimeInterval()) == null) {
                    LOGGER.warn("Na tlacitku neni nastaveny zadny chod");
                    throw new NoSuchButton();
                } else {
                    this.chodNumber++;
                    this.chodId = getMealId(chodSymbol[6][0], chodNumber);
                }
            } else {
                if (getLimit(getMealId(chodSymbol[6][0], 3), getVydejnaId(chodSymbol[6][3]), getTimeInterval()) == null) {
                    LOGGER.warn("Na tlacitku neni nastaveny zadny chod");
                    throw new NoSuchButton();
                } else {
                    this.chodNumber = 3;
                    this.chodId = getMealId(chodSymbol[6][0], chodNumber);
                }
            }
            this.setLastButtonTouched(34);
        }
        if (lastButtonTouched.equalsIgnoreCase("2e")) {
            this.setLastButtonTouched(35);
            this.vydejnaId = getVydejnaId(chodSymbol[6][3]);
        }
        if (lastButtonTouched.equalsIgnoreCase("2f")) {
            this.setLastButtonTouched(36);
        }
    }

    /**
     * Metoda vraci textove oznaceni terminalu
     *
     * @return textove oznaceni terminalu
     */
    public String getTerminalName() {
        return TERMINAL_NAME;
    }

    /**
     * Metoda pro ziskani hodnoty ID vydejny na kterem pracuje
     *
     * @return hodnota ID vydejny na kterem pracuje
     */
    @Override
    public int getPlaceID() {
        // isForbidenOrder and any other caller of getPlaceID follow the session's chosen place
        // once vydejnaId is non-zero.
        if (this.vydejnaId == 0) {
            return this.placeID;
        } else {
            return this.vydejnaId;
        }
    }

    /**
     * Vrati aktualni den v tydnu (1 = pondeli, 7 = nedele)
     *
     * @return cislo dne v tydnu
     */
    private int computeRequestedDayNumber() {
        // Same Monday-first conversion as getTimeInterval: Monday 1, Saturday 6, Sunday 7.
        Calendar cal = Calendar.getInstance();
        int currentDayOfWeek;
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            currentDayOfWeek = 7;
        } else {
            currentDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        }
        return currentDayOfWeek;

    }

    /**
     * Metoda vracici ID chodu podle symbolu chodu
     *
     * @param symbol symbol chodu
     * @return ID chodu podle zadaneho symbolu
     */
    public int getMealId(String symbol, int chodNumber) {
        ResultSet rs = null;
        Statement stm = this.dbmanager.getStatement();
        try {
            // A chodNumber of -1 drops the course filter and takes the first course found; 0 or
            // more filters on CisloChodu. Returns -1 when nothing matches or on an SQL error.
            String sql = "SELECT chod_id FROM tchody WHERE SymbolTerminalu = '" + symbol + "' ";
            if (chodNumber > -1) {
                sql += "AND CisloChodu = " + chodNumber + " ";
            }

            rs = stm.executeQuery(sql);
            rs.beforeFirst();
            // Pokud neni v seznamu konec
            int id;
            if (!rs.next()) {
                id = -1;
                return id;
            } else {
                return rs.getInt("chod_id");
            }

        } catch (SQLException ex) {
            LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
            return -1;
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

    }

    /**
     * Metoda vracici ID vydejny podle jeji zkratky
     *
     * @param symbol zkratka vydejny
     * @return ID vydejny podle zadane zkratky
     */
    public int getVydejnaId(String symbol) {
        // A user fixed to a place with a positive id always gets that place, whatever abbreviation
        // is passed, so per-row place choices do not change where that user's orders go.
        if (this.getUser() != null && this.getUser().isFixVydejna() && this.getUser().getVydejna() > 0) {
            return this.getUser().getVydejna();
        }
        ResultSet rs = null;
        Statement stm = this.dbmanager.getStatement();
        try {
            // Otherwise returns the first place with this abbreviation, or -1 when none matches or
            // on an SQL error.
            String sql = "SELECT vydejna_id FROM tvydejny WHERE ZkrV = '" + symbol + "'";

            rs = stm.executeQuery(sql);
            rs.beforeFirst();
            // Pokud neni v seznamu konec
            int id;
            if (!rs.next()) {
                id = -1;
                return id;
            } else {
                return rs.getInt("vydejna_id");
            }

        } catch (SQLException ex) {
            LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
            return -1;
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

    }
}
