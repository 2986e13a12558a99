/*
 * Runs a meal-ordering terminal session. A chip read at the reader logs a user in or out, and
 * keypad messages then pick a day, a meal and a piece count, and either order or cancel. doAction
 * is the single entry point: it decodes the pressed key and counts repeated presses of the same
 * key. setObjednavkaTerminal turns that count into a week offset for day keys or a piece count for
 * meal keys. From the chosen weekday the code derives a day offset from today, which the display,
 * limit, credit, relation and database calls all take as their interval. Session state stays in
 * fields until nullData clears it on logout.
 */
package galrirex.terminals;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import galrirex.comm.OrderLimit;
import galrirex.termutils.Display;
import galrirex.termutils.Relation;
import galrirex.termutils.TerminalData;
import galrirex.util.StringConvertor;

public class TerminalObjednavka extends TerminalBaseObjednavka implements TerminalCommonInterface 
{	
	private static final String terminalName = "Objednavka";
	/**
	 * Type code the constructor writes into terminalType; doAction tests terminalType against 6
	 * and 7, so those branches run only if the value is changed elsewhere.
	 */
	private static final int TERMINAL_TYPE = 5;
	
	/**
	 * How many times in a row the same key has been pressed, starting at 0 for the first press; it
	 * goes back to 0 when a different key arrives.
	 */
	protected int numberOfButtonTouched;
	/**
	 * Selected weekday, 1 for Monday through 7 for Sunday; 0 means no day is chosen yet, which
	 * blocks both ordering and cancelling.
	 */
	protected int dayOfWeek = 0;
	/**
	 * Raw repeat count of the day key, read through getDayIncrement, which halves it for the
	 * weekend key.
	 */
	protected int dayIncrement = 0;
	/**
	 * Set to true after a successful order; nothing in this class sets it back.
	 */
	protected boolean print;	
	
	/**
	 * Stored one lower than the piece count, because getMessIncrement adds 1, so 0 means one
	 * piece.
	 */
	protected int messIncrement = 0;
	protected Date datumObjednavky; // pouzito pro zkontrolovani zda objednavka byla pod limitem
		
	
	/**
	 * Copies address, ids, reset timeout and volume, starts with no answer pending, a fresh
	 * Display and the order date set to now, and fixes the terminal type code.
	 */
	public TerminalObjednavka(int adr, int type, boolean hasTerminalGraphicalDisplay, int placeID, int id, int ra, String vol)
	{
		super();
		setHasAnswer(false);
		adress = adr;
		this.type = type;
		this.hasTerminalGraphicalDisplay = hasTerminalGraphicalDisplay;
		this.placeID = placeID;
		terminal_id = id;
		resetLockedTerminalAfter = ra;
		setDisplay(new Display());
		setVolume(vol);
		datumObjednavky = new Date();
			
		terminalType = TERMINAL_TYPE;
	}
	
	/**
	 * Ends the user session by clearing the chip, reader code, display text, meal, the stored chip
	 * context, the user and all day, piece and repeat counters, and sets the order date back to
	 * now. Any exception is only logged, so a failure partway leaves the later fields as they
	 * were.
	 */
	public void nullData()
	{
		try
		{
			setHasAnswer(false);
			setChipCode(null);
		    setStrReader(null);
		    
		    setTempDisplayText(null);
		    setMealId(0);
		    
		    setChipReadedForObjednavkaTerminal(null);
		    getDisplay().nullDisplay();
		    
		    dayOfWeek = 0;
			
			dayIncrement = 0;
			setMessIncrement(0);
			numberOfButtonTouched = 0;
			
			setUser(null);
			datumObjednavky = new Date();
			}
		catch(Exception e)
		{
			LOGGER.error("Chyba nulovani dat terminalu");
		}
	}
	
	/**
	 * Returns false here, so the type 7 branch in doAction never reaches doSpecialChipAction
	 * unless this is overridden.
	 */
	public boolean isSpecialChip()
	{
		return false;
	}
	
	public void doSpecialChipAction()
	{}
	
	/**
	 * Called instead of the repeat counting when terminalType is 6; here it does nothing, so
	 * numberOfButtonTouched stays as it was.
	 */
	public void countMoreMealsButton(int lbt)
	{	}

	/**
	 * Handles one terminal message. It returns 1 when handled and -2 when the action is rejected
	 * or ignored, usually with a message and a long beep. When basePrimaryCheck or
	 * extendedPrimaryCheck fails, it returns their code instead. Messages with reader code 01
	 * carry a key press in the first two characters of the chip code. Any reader code other than
	 * 01 and 81 falls through with 1.
	 */
	public int doAction(byte[] byteBuffer)
	{
		int pchk = this.basePrimaryCheck(byteBuffer);
		if(pchk != 1)
		{
			// Any result other than 1 from basePrimaryCheck is passed back unchanged.
			return pchk;
		}
		// A -2 here ends processing only for 01 messages; 81 messages go on regardless.
		int smess = this.sendMessesIgnoreVolume();
		if(smess == -2 && this.getStrReader().compareTo("01") == 0)
		{
			return smess;
		}
		
		if(this.getStrReader().compareTo("01") == 0)
		{			
			// The chip code must have at least two characters here, or substring throws.
			if(this.getChipCode().substring(0, 2).compareTo("00") == 0) // 00 = uzivatel se odhlasuje
			{
				this.nullData();
				getDisplay().setLogout(true);
				// A keypad logout clears the session and flags the display, yet still returns -2.
				return -2;
			}
			// The weekend key code 06 is ignored unless the global settings enable weekends.
			if(this.getChipCode().substring(0, 2).compareTo("06") == 0 && !gs.isWeekends())
			{
				return -2;
			}
			// Keys are accepted only after a chip has been read and stored as the session context.
			if(this.getChipReadedForObjednavkaTerminal() == null)
			{
				this.getDisplay().setClear(true);
				getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16("Priložte čip!"), 6);
				return -2;
			}
			
			// The previous key is captured before decoding so the new key can be compared with it.
			int lbt = this.getLastButtonTouched();
			// Dekóduje poslední stisknutou klávesu
			this.decodeLastButtonTouched(this.getChipCode().substring(0, 2));
			
			if(this.terminalType == 6)
			{
				countMoreMealsButton(lbt);
			}
			else if(this.getLastButtonTouched() == lbt)
			{
				// Repeated presses count 0, 1, 2 and so on; three presses of the Monday key leave
				// 2, which setObjednavkaTerminal turns into a two-week offset.
				this.incrementNumberOfButtonTouched();
			}
			else
			{
				// Any change of key restarts the count, so switching from a meal key to another
				// meal key starts again at one piece.
				this.setNumberOfButtonTouched(0);
			}
			
			// setObjednavkaTerminal returns a positive key number only for meal, cancel and
			// confirm keys (0 for day keys, -2 for unknown keys), so this branch runs for those
			// keys once a day is chosen.
			if(this.setObjednavkaTerminal() > 0 && this.getDayOfWeek() != 0)
			{
				if(this.getLastButtonTouched() != 16 && this.getLastButtonTouched() != 26)
				{
					// Cancel and confirm keep the meal chosen earlier; any other meal key looks up
					// its meal and gets the piece count appended, e.g. ":2ks" after a second
					// press.
					this.getMealOnButton();
					this.setTempDisplayText(this.getTempDisplayText() + ":" + getMessIncrement() + "ks");
					if(this.getMealId() != 0)
					{
						// The price here uses interval 0; it is recomputed below with the real day
						// offset.
						getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(sumMealPriceString(getMessIncrement(),0,this.getMealId()) + " Kč"), 7);
					}
				}
			}
			else if(this.getDayOfWeek() == 0)
			{
				this.setTempDisplayText("Zvolte den");
			}
			else
			{
				this.setTempDisplayText("Zvolte jídlo");
			}
			
			Calendar cal;
			
			try
			{
				cal = Calendar.getInstance();
				int currentDayOfWeek;
				int interval;
				if(cal.get(Calendar.DAY_OF_WEEK) == 1) // pokud je currentDayOfWeek receno ze je nedele, tak je cislo 1; pokud je pondeli, tak 2 atd... mam to proto radsi upravit
				{
					currentDayOfWeek = 7;
				}
				else
				{
					currentDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
				}
				
				if(this.getDayOfWeek() < currentDayOfWeek) // vybrany den uz v tomto tydnu byl, posune se do dalsiho tydne
				{
					// Example: today is Wednesday (3) and Monday (1) is chosen with no repeat,
					// giving 7 - 3 + 1 = 5 days ahead, and each repeat adds 7 more. With no day
					// chosen, dayOfWeek 0 also takes this branch and lands on the coming Sunday (7
					// - 3 + 0 = 4).
					interval = (7 - currentDayOfWeek + getDayOfWeek() + 7 * getDayIncrement());
					cal.add(Calendar.DAY_OF_WEEK, interval); // prida pocet dni
				}
				else
				{
					// Example: today is Wednesday and Friday (5) was pressed twice, so the
					// increment is 1 and the offset is 5 - 3 + 7 = 9 days; choosing today's
					// weekday with no repeat gives 0, today.
					interval = (getDayOfWeek() - currentDayOfWeek + 7 * getDayIncrement());
					cal.add(Calendar.DAY_OF_WEEK, interval); // prida pocet dni;
				}
				
				// The second call of setObjednavkaTerminal re-derives day, week offset and piece
				// count from counters that have not changed, so it gives the same state as the
				// first.
				if(this.setObjednavkaTerminal() > 0 && this.getDayOfWeek() != 0 && this.getMealId() != 0)
				{
					getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(sumMealPriceString(getMessIncrement(),interval,this.getMealId()) + " Kč"), 7);
				}
				// Existing orders for the target day are shown only for key numbers below 10, i.e.
				// the logout and day keys, and only when hasUserSpecifiedOrdered does not return
				// -1.
				if(this.getUser()!=null && hasUserSpecifiedOrdered(interval, -1) != -1 && getLastButtonTouched() < 10)
				{
					// pokud je uzivatel jen ma nejake objednavky
					String temp = getUserOrderes(interval);
					if(temp != null && temp.length()>16)
					{
						setTempDisplayText(temp.substring(0,temp.indexOf(";",11)));
						try
						{
							getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(temp.substring(temp.indexOf(";",11)+1, temp.length()-1)),7);
						} catch(Exception e)
						{}
					}
					else
					{
						setTempDisplayText(temp);
					}
				}
				
				DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
				
						
				getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(TerminalData.getWeekDayName(getDayOfWeek()) + " " + df.format(cal.getTime())), 3);
    
				datumObjednavky = cal.getTime(); // zkopiruje datum objednavky pro porovnani s limitnim casem objednani
			   
			    getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(getPlaceName() + "  *" + cal.get(Calendar.WEEK_OF_YEAR) +"*"),4);
				
			    this.setInformationDisplayNM(true);
				
			    if(this.getLastButtonTouched() == 16) // storno znamena ruseni
				{
					// Cancelling needs a chosen day and meal, a limit that exists and whose cancel
					// deadline has not passed, the relation checks when relations are enabled, and
					// finally a successful cancelSpecifiedDay.
					if(this.getDayOfWeek()==0)
					{
						LOGGER.info(getTerminalID() + " " + "*Rus* StrId:" + getUser().getId() + " pri ruseni nevybral den a pokusil se zrusit");
						
						this.setTempDisplayText("Nevybrán den");
						setMealBeep(BEEP_LONG);
						this.setInformationDisplayNM(true);
						
						return -2;
					}
					if(this.getMealId() == 0)
					{
						LOGGER.info(getTerminalID() + " " + "*Rus* StrId:" + getUser().getId() + " pri ruseni nevybral jidlo a pokusil se zrusit");
						
						this.setTempDisplayText("Nevybráno jídlo");
						setMealBeep(BEEP_LONG);
						this.setInformationDisplayNM(true);
						
						return -2;
					}
					
					// A missing limit is treated like a passed deadline, so the cancel is refused.
					OrderLimit limit = getLimit(getMealId(), getPlaceID(), interval);
					if(limit == null || limit.isLimitTimeCancelExceeded(datumObjednavky, gs.isWeekends()))
					{
						LOGGER.info(getTerminalID() + " " + "*Rus* StrID: " + getUser().getId() + " || Po limitu");
						setTempDisplayText("Po limitu");
						setMealBeep(BEEP_LONG);
						this.setInformationDisplayNM(false);
						return -2;
					}
					
					if(gs.isUseRelations())
					{
						List relations = getMealRelations(getMealId(), getPlaceID(),interval);
						
						Iterator i = relations.iterator();
						Relation tempRelation = null;
						
						boolean relChod = false;
						boolean mainChod = false;
						boolean auto = false;
						
						int subPocetHlavnich = 0;
						int countZavislost = 0;
						
						// For each relation in which the chosen meal is not the dependent course,
						// auto compares the dependent count with what remains allowed. Example:
						// getPocetZavisly 2, getPocetHlavni 1, getCount 2, one piece and nothing
						// subtracted yet gives 2 > 2 - 1, so auto is true. Only the last such
						// relation decides auto, while subPocetHlavnich accumulates over all of
						// them.
						while(i.hasNext())
						{
							tempRelation = (Relation)i.next();
							if(tempRelation.getRelationChod() == getMealId()) // pokud zavisly chod je vybrany chod
							{
								relChod = true;
							}
							else
							{
								if((tempRelation.getPocetZavisly() - subPocetHlavnich) > ((tempRelation.getPocetHlavni() * tempRelation.getCount()) - getMessIncrement()))
								{
									auto = true;
								}
								else
								{
									auto = false;
								}

								subPocetHlavnich += (tempRelation.getPocetHlavni() * tempRelation.getCount());
								mainChod = true;
							}
							countZavislost++;
						}
						// With no relations the meal counts as a main course, so the relation
						// rules do not block it.
						if(countZavislost == 0)
						{
							mainChod = true;
						}
						if(!(relChod || mainChod))
						{
							LOGGER.info(getTerminalID() + " " + "*Rus* StrID: " + getUser().getId() + " || Zavisly chod");
							setTempDisplayText("Závisly chod");
							setMealBeep(BEEP_LONG);
							this.setInformationDisplayNM(true);
							
							return -2;
						}
						// auto is only set inside the loop, so tempRelation is non-null here and
						// is the last relation read; its dependent course is cancelled with the
						// same piece count before the chosen meal.
						if(mainChod && auto)
						{
							if(this.cancelSpecifiedDay(interval, tempRelation.getRelationChod(), getMessIncrement()) == -1)
							{
								LOGGER.info(getTerminalID() + " " + "*Rus* StrID: " + getUser().getId() + " || Nelze zrusit");
								setTempDisplayText("Nelze zrušit");
								setMealBeep(BEEP_LONG);
								this.setInformationDisplayNM(true);
								
								return -2;
							}
							
						}
						i = null;
						relations.clear();
						relations = null;
					}
							
					// The chosen meal is cancelled last; success returns 1 and shows the cancelled
					// count.
					if(this.cancelSpecifiedDay(interval, this.getMealId(), getMessIncrement()) != -1)
					{
						LOGGER.info(getTerminalID() + " " + "***ZRUSENO*** dni:" + interval + " | ChdId:" + this.getMealId());							
						setTempDisplayText("Zrušeno " + getMessIncrement() + "ks");
						this.setInformationDisplayNM(true);
						
						return 1;
					}
					else
					{
						LOGGER.info(getTerminalID() + " " + "*Rus* StrID: " + getUser().getId() + " || Nelze zrusit");
						setTempDisplayText("Nelze zrušit");
						setMealBeep(BEEP_LONG);
						this.setInformationDisplayNM(true);
						
						return -2;
					}
					
				}
				// Every key other than cancel and confirm stops here with 1, after the display has
				// been updated. For confirm, the checks below run in order and the first failure
				// rejects with -2: day, meal, repeat order, piece count, menu, capacity, limit,
				// credit, relations.
				if(this.getLastButtonTouched() != 26) // objednava se jen tlacitkem potvrdit
				{
					return 1;
				}
				// ======== Zacatek poradani podminek pro objedndavani ========
				if(this.getDayOfWeek()==0)
				{
					// getUser is tested for null only for this log line; the later rejections use
					// it directly.
					if(getUser() != null)
					{
						LOGGER.info(getTerminalID() + " " + "*Obj* StrId:" + getUser().getId() + " pri objednavani nevybral den a pokusil se objednat");
					}
					
					setTempDisplayText("Nevybrán den");
					setMealBeep(BEEP_LONG);
					this.setInformationDisplayNM(true);
					
					return -2;
				}

				if(this.getMealId()==0)
				{
					// For terminal type 7, a confirm with no meal chosen can still succeed through
					// the special-chip hook.
					if(this.terminalType == 7 && this.getLastButtonTouched() == 26 && this.isSpecialChip())
					{
						this.doSpecialChipAction();
						this.setInformationDisplayNM(true);
						return 1;
					}
					
					LOGGER.info(getTerminalID() + " " + "*Obj* StrId:" + getUser().getId() + " pri objednavani nevybral jidlo a pokusil se objednat");
					setTempDisplayText("Nevybráno jídlo");
					setMealBeep(BEEP_LONG);
					this.setInformationDisplayNM(true);
					
					return -2;
				}
				
				// A user limited to one piece per meal and not marked hromadny cannot order a meal
				// already ordered for that day, nor more than one piece at a time.
				if(this.hasUserTypeOrdered(interval, this.getMealId()) && getUser().isOnlyOneMessPerMeal() && !getUser().isHromadny())
				{
					LOGGER.info(getTerminalID() + " " + "*Obj* StrID: " + getUser().getId() + " || Jiz objednano");
					setTempDisplayText("Již objednáno");
					setMealBeep(BEEP_LONG);
					this.setInformationDisplayNM(true);
					
					return -2;
				}
				
				if(this.getMessIncrement() > 1 && getUser().isOnlyOneMessPerMeal() && !getUser().isHromadny() )
				{
					LOGGER.info(getTerminalID() + " " + "*Obj* StrID: " + getUser().getId() + " || Mnoho kusu");
					setTempDisplayText("Mnoho kusu");
					setMealBeep(BEEP_LONG);
					this.setInformationDisplayNM(true);
					
					return -2;
				}
				
				// The menu check and the capacity check apply only when the global jidelnicek
				// check is on. For example, 48 already ordered plus 3 requested against a maximum
				// of 50 is refused.
				if(this.isSpecifiedJidelnicek(interval, this.getMealId(), true)==-1 && gs.isCheckJidelnicek())
				{
					LOGGER.info(getTerminalID() + " " + "*Obj* StrID: " + getUser().getId() + " || Neni jidelnicek");
					setTempDisplayText("Není jídelníček");
					setMealBeep(BEEP_LONG);
					this.setInformationDisplayNM(true);
					
					return -2;
				}

				if(this.getOrderedMessesCount(interval, this.getMealId()) + this.getMessIncrement() > getMaxMesses(interval, this.getMealId()) && gs.isCheckJidelnicek())
				{
					LOGGER.info(getTerminalID() + " " + "*Obj* StrID: " + getUser().getId() + " || Vycerpan limit");
					setTempDisplayText("Vyčerpán limit");
					setMealBeep(BEEP_LONG);
					this.setInformationDisplayNM(true);
					
					return -2;
				}
				
				OrderLimit limit = getLimit(getMealId(), getPlaceID(), interval);
				// As with cancelling, a missing limit rejects the order.
				if(limit == null || limit.isLimitTimeOrderExceeded(datumObjednavky, gs.isWeekends()))
				{
					setTempDisplayText("Po limitu");
					setMealBeep(BEEP_LONG);
					this.setInformationDisplayNM(true);
					
					return -2;
				}
				
				// A result of -3 from checkCredit means not enough credit; any other result lets
				// the order go on.
				if(checkCredit(this.getMessIncrement(), interval, this.getMealId()) == -3)
				{
					setTempDisplayText("Není kredit");
					setMealBeep(BEEP_LONG);
					this.setInformationDisplayNM(true);
					
					return -2;
				}
				
				if(gs.isUseRelations())
				{
					List relations = getMealRelations(getMealId(), getPlaceID(), interval);
					
					Iterator i = relations.iterator();
					Relation tempRelation = null;
					
					boolean relChod = false;
					boolean mainChod = false;
					boolean auto = false;
					int subPocetHlavnich = 0;
					int countZavislost = 0;
					
					// Where the chosen meal is the dependent course, the order passes only if the
					// dependent total stays within the main count. Example: getPocetZavisly 1, one
					// piece, getPocetHlavni 1, getCount 2 gives 1 + 1 - 0 <= 2, so relChod is
					// true. Each such relation adds its main count to subPocetHlavnich, which
					// later relations subtract.
					while(i.hasNext())
					{
						tempRelation = (Relation)i.next();
						if(tempRelation.getRelationChod() == getMealId()) // pokud zavisly chod je vybrany chod
						{
							if((tempRelation.getPocetZavisly() + getMessIncrement() - subPocetHlavnich) <= (tempRelation.getPocetHlavni() * tempRelation.getCount()))
							{
								relChod = true;
							}
							
							subPocetHlavnich += (tempRelation.getPocetHlavni() * tempRelation.getCount());
						}
						// Where the chosen meal is a relation's main course, mainChod is set, and
						// auto is set if any such relation has getAuto true.
						if(tempRelation.getMainChod() == getMealId())
						{
							if(tempRelation.getAuto())
							{
								auto = true;
							}
							
							mainChod = true;
						}
						countZavislost++;
					}
					if(countZavislost == 0)
					{
						mainChod = true;
					}
					if(!(relChod || mainChod))
					{
						setTempDisplayText("Závislý chod");
						setMealBeep(BEEP_LONG);
						this.setInformationDisplayNM(true);
						
						return -2;
					}
					// For an automatic relation, the dependent course of the last relation read is
					// credit-checked and ordered first, with the same piece count, before the
					// chosen meal itself.
					if(mainChod && auto)
					{
						if(this.checkCredit(this.getMessIncrement(), interval, tempRelation.getRelationChod()) == -3)
						{
							LOGGER.info(getTerminalID() + " " + "*Obj* StrID: " + getUser().getId() + " || Neni kredit");
							setTempDisplayText("Není kredit");
							setMealBeep(BEEP_LONG);
							this.setInformationDisplayNM(true);
						
							return -2;
						}
						if(this.orderSpecifiedDay(interval, tempRelation.getRelationChod(), getMessIncrement()) == -1)
						{
							LOGGER.info(getTerminalID() + " " + "*Obj* StrID: " + getUser().getId() + " || Nelze objednat");
							setTempDisplayText("Nelze objednat");
							setMealBeep(BEEP_LONG);
							this.setInformationDisplayNM(false);
							
							return -2;
						}
					}
					
					i = null;
					relations.clear();
					relations = null;
				}
							
							
				// Success returns 1 and marks the order for printing.
				if(this.orderSpecifiedDay(interval, this.getMealId(), getMessIncrement()) != -1)
				{
					LOGGER.info(getTerminalID() + " " + "***OBJEDNANO*** dni:" + interval + " | ChdId:" + this.getMealId() + " | kusu:" + this.getMessIncrement());							
					setTempDisplayText("Objednáno " + getMessIncrement() + "ks");
					this.setInformationDisplayNM(true);
					// nastavi se tisknuti na vydejne
					this.print = true;
					return 1;
				}
				else
				{
					LOGGER.info(getTerminalID() + " " + "*Obj* StrID: " + getUser().getId() + " || Nelze objednat");
					setTempDisplayText("Nelze objednat");
					setMealBeep(BEEP_LONG);
					this.setInformationDisplayNM(false);
					
					return -2;
				}
				// ======== Konec poradani podminek pro objedndavani ========
			}
			finally{
				cal = null;
			}
		}
		else
		{
			if(this.getStrReader().compareTo("81") == 0) // 81 = cteni ze ctecky(reader)
			{
				int echk = extendedPrimaryCheck();
				if(echk != 1) // extendedPrimaryCheck vraci 1 = zadna chyba, 0 = cip nenalezen, jinak chybny povel
				{
					if(echk == 0)
					{
						this.getDisplay().nullDisplay();
						setTempDisplayText("Čip nenalezen");
						setMealBeep(BEEP_LONG);
						getDisplay().setEXPosition(StringConvertor.addWhiteSpacesTo16(getChipCode()), 1);
										
					}
					else
					{
						setMealBeep(BEEP_LONG);
						setTempDisplayText("Chybný povel");
					}
					this.setInformationDisplayNM(true);
					return echk;
				}
				
				// pokud je uzivatel prihlasen a uloi se context, tak se uzivatel chce odhlasit a vynulujou se data
				if(this.getChipReadedForObjednavkaTerminal() != null)
				{
					// A chip read while a session is open logs out: the last key is set to 0, and
					// then nullData clears the rest.
					this.setChipReadedForObjednavkaTerminal(null);
					this.decodeLastButtonTouched("00");
					this.nullData();
					
					LOGGER.info(getTerminalID() + " " + "***KONEC OBJEDNAVANI***");
					
					setTempDisplayText("Uživatel odhlášen");
					getDisplay().setLogout(true);
					
					
				}// jinak se uchova kontext prihlaseneho cipu a nacte se kredit uzivatele
				else
				{
					// The first read stores the chip as the session context and loads the user's
					// credit; getUser is dereferenced, so the user must be set by this point.
					this.setChipReadedForObjednavkaTerminal(this.getChipCode());
					getCredit(this.getUser().getId());
					
					setTempDisplayText("Zvolte den");
					this.setInformationDisplayNM(true);
				}
			}
		}
		return 1;
	}
	
	protected void incrementNumberOfButtonTouched()
	{
		this.numberOfButtonTouched++;
	}
	
	protected void setNumberOfButtonTouched(int num)
	{
		this.numberOfButtonTouched = num;
	}
	
	public int getNumberOfButtonTouched()
	{
		return this.numberOfButtonTouched;
	}
	
	protected void setDayOfWeek(int day)
	{
		this.dayOfWeek = day;
	}
	
	protected int getDayOfWeek()
	{
		return this.dayOfWeek;
	}
	
	// jak moc se mnozi aktualni pocet objednavek
	protected int getMessIncrement()
	{
		// Example: two presses of a meal key store 1 here and report 2 pieces.
		return this.messIncrement + 1;
	}
	
	public void decodeLastButtonTouched(String lastButtonTouched)
	{
		// Maps a two-character key code, ignoring case, to a key number. "00" to "07" become 0 to
		// 7; "0a" to "0f" become 11 to 16, "1a" to "1f" become 21 to 26, "2a" to "2f" become 31 to
		// 36, and "7a" becomes 100. Unlisted codes such as "08" leave the previous key number
		// unchanged.
		if(lastButtonTouched.equalsIgnoreCase("00"))
		{
			this.setLastButtonTouched(0);
		}
		if(lastButtonTouched.equalsIgnoreCase("01"))
		{
			this.setLastButtonTouched(1);
		}
		if(lastButtonTouched.equalsIgnoreCase("02"))
		{
			this.setLastButtonTouched(2);
		}
		if(lastButtonTouched.equalsIgnoreCase("03"))
		{
			this.setLastButtonTouched(3);
		}
		if(lastButtonTouched.equalsIgnoreCase("04"))
		{
			this.setLastButtonTouched(4);
		}
		if(lastButtonTouched.equalsIgnoreCase("05"))
		{
			this.setLastButtonTouched(5);
		}
		if(lastButtonTouched.equalsIgnoreCase("06"))
		{
			this.setLastButtonTouched(6);
		}
		if(lastButtonTouched.equalsIgnoreCase("07"))
		{
			this.setLastButtonTouched(7);
		}
		if(lastButtonTouched.equalsIgnoreCase("0a"))
		{
			this.setLastButtonTouched(11);
		}
		if(lastButtonTouched.equalsIgnoreCase("0b"))
		{
			this.setLastButtonTouched(12);
		}
		if(lastButtonTouched.equalsIgnoreCase("0c"))
		{
			this.setLastButtonTouched(13);
		}
		if(lastButtonTouched.equalsIgnoreCase("0d"))
		{
			this.setLastButtonTouched(14);
		}
		if(lastButtonTouched.equalsIgnoreCase("0e"))
		{
			this.setLastButtonTouched(15);
		}
		if(lastButtonTouched.equalsIgnoreCase("0f"))
		{
			this.setLastButtonTouched(16);
		}
		if(lastButtonTouched.equalsIgnoreCase("1a"))
		{
			this.setLastButtonTouched(21);
		}
		if(lastButtonTouched.equalsIgnoreCase("1b"))
		{
			this.setLastButtonTouched(22);
		}
		if(lastButtonTouched.equalsIgnoreCase("1c"))
		{
			this.setLastButtonTouched(23);
		}
		if(lastButtonTouched.equalsIgnoreCase("1d"))
		{
			this.setLastButtonTouched(24);
		}
		if(lastButtonTouched.equalsIgnoreCase("1e"))
		{
			this.setLastButtonTouched(25);
		}
		if(lastButtonTouched.equalsIgnoreCase("1f"))
		{
			this.setLastButtonTouched(26);
		}
		if(lastButtonTouched.equalsIgnoreCase("2a"))
		{
			this.setLastButtonTouched(31);
		}
		if(lastButtonTouched.equalsIgnoreCase("2b"))
		{
			this.setLastButtonTouched(32);
		}
		if(lastButtonTouched.equalsIgnoreCase("2c"))
		{
			this.setLastButtonTouched(33);
		}
		if(lastButtonTouched.equalsIgnoreCase("2d"))
		{
			this.setLastButtonTouched(34);
		}
		if(lastButtonTouched.equalsIgnoreCase("2e"))
		{
			this.setLastButtonTouched(35);
		}
		if(lastButtonTouched.equalsIgnoreCase("2f"))
		{
			this.setLastButtonTouched(36);
		}
		if(lastButtonTouched.equalsIgnoreCase("7a"))
		{
			this.setLastButtonTouched(100);
		}
		lastButtonTouched = null;
	}

	// Vrati zvoleny pocet dni
	// V pripade vikendove vydejne vrati jen ze polovinu vybraneho poctu dni
	protected int getDayIncrement()
	{
		// Weekday keys use the raw repeat count as whole weeks.
		if(this.getDayOfWeek() >= 1 && this.getDayOfWeek() <= 5)
		{
			return this.dayIncrement;
		}
		else if(this.getDayOfWeek() >= 6 && this.getDayOfWeek() <= 7)
		{
			// The weekend key alternates Saturday and Sunday, so counts 0 and 1 fall in this week
			// and counts 2 and 3 in the next: 3 / 2 = 1 week.
			return this.dayIncrement / 2;
		}
		// With no day chosen the offset is 0.
		return 0;
	}

	protected int setObjednavkaTerminal()
	{
		// Day keys 1 to 5 set the weekday, take the repeat count as the week offset and end with
		// 0. Meal keys set the piece count from the repeat count and return their key number.
		// Cancel (16) and confirm (26) return their number without changing anything. Any other
		// key returns -2.
		switch(this.getLastButtonTouched())
		{
			case 1: // po
			{
				this.setDayOfWeek(1);
				dayIncrement = this.getNumberOfButtonTouched();
				break;
			}
			case 2: // ut
			{
				this.setDayOfWeek(2);
				dayIncrement = this.getNumberOfButtonTouched();
				break;
			}
			case 3: // st
			{
				this.setDayOfWeek(3);
				dayIncrement = this.getNumberOfButtonTouched();
				break;
			}
			case 4: // ct
			{
				this.setDayOfWeek(4);
				dayIncrement = this.getNumberOfButtonTouched();
				break;
			}
			case 5: // pa
			{
				this.setDayOfWeek(5);
				dayIncrement = this.getNumberOfButtonTouched();
				break;
			}
			case 6: // vikendy
			{
				dayIncrement = this.getNumberOfButtonTouched();
				// Even counts choose Saturday and odd counts Sunday, so the second press (count 1)
				// moves to Sunday.
				if(this.getNumberOfButtonTouched() % 2 == 0) // objedna se sobota
				{
					this.setDayOfWeek(6);
				}
				if(this.getNumberOfButtonTouched() % 2 == 1) // objedna se nedele
				{
					this.setDayOfWeek(7);
				}
					
				break;
			}
			case 11:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 12:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 13:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 14:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 15:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 16: // storno
			{
				return this.getLastButtonTouched();
			}
			case 21:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 22:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 23:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 24:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 25:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 26: // Potvrdit
			{
				return this.getLastButtonTouched();
			}
			case 31:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 32:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 33:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 34:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 35:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 36:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			
			// Key numbers 111 to 225 are handled the same way as the other meal keys.
			case 111:
			{ 
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 112:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 113:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 114:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 115:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			
			case 121:
			{ 
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 122:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 123:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 124:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 125:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			
			case 211:
			{ 
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 212:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 213:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 214:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 215:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			
			case 221:
			{ 
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 222:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 223:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 224:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			case 225:
			{
				setMessIncrement(getNumberOfButtonTouched());
				return this.getLastButtonTouched();
			}
			default:
			{
				return -2;
			}
		}
		// Reached only after a day key, because every other case returns.
		return 0;
	}
	
	/** Vrati uzivateli jeho objednavky (pro dany den) v podobe jednoho stringu
	  * Retezec je oddelen ze strany dvojtecky (:) ze leva je zkratka chodu a z prava je kolik kusu je objedneno. Dalsi info se oddeluje strednikem (;) 
	  */
	protected String getUserOrderes(int interval)
	{
		// Lists the user's orders at this place for the day interval days from today, skipping
		// rows with platne below 0. With one row, the full meal name and count are written. With
		// more rows, each entry is an abbreviation and a count, and every entry ends in ';'. Fully
		// issued orders show *Vy* instead of a count, so two rows give e.g. "X:2;Y:*Vy*;". No rows
		// give "", and an SQL error gives null.
		ResultSet rs = null;
		// vytvoreni statementu
		Statement stm = dbmanager.getStatement();
		try
		{
			stm.execute("SET NAMES 'utf8'");
			// The date is computed by the database's CURDATE plus the offset, not by the Calendar
			// used in doAction.
			String sql = "select * from tobjednavky,tchody WHERE Stravnik_Id = " + this.getUser().getId() + " AND Vydejna_Id = " +  this.getPlaceID() +" "
						+ "AND Datum = DATE_ADD(CURDATE(), INTERVAL " + interval + " DAY) AND tchody.chod_id=tobjednavky.chod_id and tobjednavky.platne >= 0";
			rs = stm.executeQuery(sql);
			sql = null;
			// vrati kurzor pred prvni zaznam
			rs.beforeFirst();
			int pocetZaznamu = 0;
			// Counts every row, issued or not, and then rewinds, which needs a scrollable result
			// set; one issued row plus one open row still uses abbreviations.
			while(rs.next())
			{
				pocetZaznamu++;
			}
			rs.beforeFirst();
			String result = "";
			while(rs.next())
			{
				if(rs.getInt("Kusu")>rs.getInt("VydanoKusu"))
				{
					if(pocetZaznamu <= 1) // pokud je objednán jen jeden chod tak se místo jeho zkrácené verze výpisuje celý název
					{
						result += "" + StringConvertor.latin1ToUTF(rs.getString("chodtxt")) + " " + rs.getInt("Kusu") + "ks;";
					}
					else
					{
						// pokud je objednáno vice chodu tak se výpisují zkratky.
						result += "" + rs.getString("ZkratkaChodu") + ":" + rs.getInt("Kusu") + ";";
					}
				}
				else
				{
					if(pocetZaznamu <= 1)
					{
						result += "" + StringConvertor.latin1ToUTF(rs.getString("chodtxt")) + " *Vy*;";
					}
					else
					{
						result += "" + rs.getString("ZkratkaChodu") + ":*Vy*;";
					}
				}
			}
			
			return result;
		}
		catch (SQLException ex) 
		{
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
        }
		finally 
		{    
            try 
            {
                if (rs != null) rs.close();
            } 
            catch (SQLException e) 
            { /* ignored */ }
            rs = null;
            try 
            {
                stm.close();
            } 
            catch (SQLException e) 
            { /* ignored */ }
            stm = null;
		}
		return null;
	}
	
	/**
	 * Looks up the place text by id and returns "" both when no row matches and when the query
	 * fails, so callers cannot tell the two apart.
	 */
	protected String getPlaceName()
	{
		ResultSet rs = null;
		// vytvoreni statementu
		Statement stm = dbmanager.getStatement();
		try
		{
			rs = stm.executeQuery("SELECT * FROM tvydejny WHERE Vydejna_Id = " + this.getPlaceID() + "");
			rs.beforeFirst();
			if(rs.next())
		    {
		    	// hledana vydejna byla nalezena
		    	String temp =  rs.getString("VydejnaTxt");
		    	return temp;
		    }
			else
			{
		    	//nebyl nalezen zadny zaznam tak chyba
				LOGGER.error("Nebyla nalezena vydejna id: " + this.getPlaceID() );
				return "";
			}

		}
        catch (SQLException ex) 
        {
            LOGGER.error("Neznama chyba pri vyhledavani prikazu v databazi.",ex);
        }       
		finally 
		{    
            try 
            {
                if (rs != null) rs.close();
            } 
            catch (SQLException e) 
            { /* ignored */}
            rs = null;
            try 
            {
                stm.close();
            } 
            catch (SQLException e) 
            { /* ignored */ }
            stm = null;
		}
		return "";
	}
	
	/**
	 * Builds a 16-character summary "S: total* B: remaining* ". The first sum counts all pieces
	 * with platne of 0 or more, and the second counts pieces not yet issued for dates after today.
	 * A missing row or a null sum counts as 0, so 12 and 3 give "S: 12* B: 3* ". An SQL error
	 * returns null.
	 */
	protected String getSummedOrders()
	{
		Statement stm = dbmanager.getStatement();		
		ResultSet rs = null;
		
		try
		{
			String ret = "S: ";
			rs = stm.executeQuery("SELECT SUM(Kusu) as PocetObjednavekCelkem FROM tobjednavky WHERE stravnik_id=" + this.getUser().getId() + " and platne >= 0 GROUP BY stravnik_id");
			if(rs.next())
			{
				if(rs.getString("PocetObjednavekCelkem") == null)
				{
					ret += "0* ";
				}
				else
				{
					ret += rs.getString("PocetObjednavekCelkem") + "* ";
				}
				// The first result set is closed before the same statement runs the second query.
				rs.close();
			}
			else
			{
				ret += "0* ";
			}
			ret += "B: ";
			rs = stm.executeQuery("SELECT SUM((Kusu-VydanoKusu)) as PocetObjednavekBude FROM tobjednavky WHERE stravnik_id=" + this.getUser().getId() + " AND VydanoKusu<Kusu AND datum>CURDATE() GROUP BY stravnik_id");
			
			if(rs.next())
			{
				if(rs.getString("PocetObjednavekBude") == null)
				{
					ret += "0* ";
				}
				else
				{
					ret += rs.getString("PocetObjednavekBude") + "* ";
				}
				rs.close();
			}
			else
			{
				ret += "0* ";
			}
			return StringConvertor.addWhiteSpacesTo16(ret);
		}
		catch (SQLException e) 
        {
            LOGGER.error("Nepodarilo se sumarizovat objednavky", e);
        }
		finally
		{
			if(rs != null)
			{
				try
				{
					rs.close();
				}
				catch(Exception ignore)
				{}
			}
			rs = null;
			try
			{
				stm.close();
			}
			catch(SQLException e)
			{}
			stm = null;
		}
		return null;
	}
	
	/**
	 * Takes the stored value, one below the piece count that getMessIncrement reports.
	 */
	public void setMessIncrement(int messIncrement) {
		this.messIncrement = messIncrement;
	}
	/**
	 * Returns the fixed name "Objednavka".
	 */
	@Override
	public String getTerminalName() {
		return TerminalObjednavka.terminalName;
	}
	
}
