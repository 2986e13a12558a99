package galrirex.terminals;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import galrirex.termutils.Display;
import galrirex.termutils.MealOrder;

/**
 * Abstraktní třída pro terminál ORBIS_PRISTUP.
 */
public abstract class TerminalOrbisPristup extends TerminalBase implements TerminalCommonInterface {
	
	/**
	 * Mod, ve kterém chceme terminál spustit
	 */
	private int mode;
	
	/** Konstruktor */
	public TerminalOrbisPristup(int adr, int type, boolean hasTerminalGraphicalDisplay, int placeID, int mode, int id, int ra, String vol) {
		this.setHasAnswer(false);
		this.setMode(mode);
		this.adress = adr;
		this.type = type;
		this.hasTerminalGraphicalDisplay = hasTerminalGraphicalDisplay;
		this.placeID = placeID;
		this.terminal_id = id;
		this.resetLockedTerminalAfter = ra;
		this.setMealOrder(new MealOrder(0, 0));
		this.setDisplay(new Display());
		this.setVolume(vol);
	}
	
	/**
	 * Vrací informaci, zda uživatel je oprávněn vstoupit/dobrat jídlo
	 * @param chipCode ID čipu uživatele
	 * @return true/false
	 */
	protected abstract boolean isPermitted(String chipCode);
	
	/**
	 * Funkce, která vynuluje globální proměnné.
	 */
	public void nullData() {
		try {
			this.setHasAnswer(false);
			this.setChipCode(null);
			this.setStrReader(null);
			this.setUser(null);
		} catch (Exception e) {
			System.out.println("Chyba nulovani dat terminalu");
		}
	}

	/**
	 * Nastavuje mod terminálu
	 * @param mode mod terminálu
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Vrátí mod terminálu
	 * @return mod terminálu
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Algoritmus terminalu Orbis Pristup
	 */
	public int doAction(byte[] byteBuffer) {
		// The previous chip is kept before the reset, so a repeated frame can be recognised.
		String previousChipCode = this.getChipCode();
		this.nullData();
		//Proved zakladni kontroly
		int pchk = this.basePrimaryCheck(byteBuffer);
		if (pchk != 1)
			return pchk;
		
		// Je poslano opakovane ?
		boolean repeated = false;
		if (this.sendedTwice(this.adr)) {
			repeated = true;
			if (this.getChipCode().equals(previousChipCode)) {
				LOGGER.debug("Cipy se rovnaji, opravdu poslat stara data");
				// -4 makes the caller send the acknowledgement again instead of processing the
				// data twice.
				return -4;
			} else
				LOGGER.debug("Cipy se nerovnaji, Neprijata data");
		}
		
		// A repeated frame skips the address check because it was already accepted once.
		if (!repeated && !this.isForMe(this.adr))
			// Neni pro mne
			return -2;
		
		// "H" is the only command this terminal handles; the result is 1 when the chip is
		// permitted and 0 when it is denied.
		if (this.command.compareTo("H") == 0) {
			LOGGER.info(this.getTerminalID() + " " + "Overuji cip");
			boolean permitted = this.isPermitted(this.getChipCode());
			if (permitted)
				LOGGER.info(this.getTerminalID() + " " + "Cip " + this.getChipCode() + " povolen");
			else
				LOGGER.info(this.getTerminalID() + " " + "Cip " + this.getChipCode() + " zakazan");
			LOGGER.debug(this.getTerminalID() + " " + "Potvrzuji zpracovani");
			return (permitted ? 1 : 0);
		} else {
			// Neznamy prikaz
			this.setSegment((byte) 14);
			this.nullData();
			LOGGER.error("Neznamy prikaz: " + this.command);
			return -1;
		}
	}
	
	/**
	 * Zalogování do tabulky log_terminalu
	 * @param id_clovek ID člověka
	 * @param popis Popis zprávy
	 * @param result průchod z pohledu uživatele
	 */
	protected void log(int id_clovek, String popis, boolean result) {
		LOGGER.info(this.getTerminalID() + " " + popis);
		try {
			// The chip is bound as a string parameter; mode is stored so that log rows can be
			// split by terminal mode.
			String query = "INSERT INTO log_terminalu (cas, chip, adress, type, place_id, mode, result, clovek_id, popis) Values (NOW(), ?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement pstmt = dbmanager.getPreparedStatement(query);
			try {
				pstmt.setString(1, this.getChipCode());
				pstmt.setInt(2, this.getAdress());
				pstmt.setInt(3, this.getType());
				pstmt.setInt(4, this.getPlaceID());
				pstmt.setInt(5, this.getMode());
				pstmt.setInt(6, (result ? 1 : 0));
				pstmt.setInt(7, id_clovek);
				pstmt.setString(8, popis);
				pstmt.executeUpdate();
			} finally {
				pstmt.close();
				pstmt = null;
			}
		} catch (SQLException ex) {
			LOGGER.error("Chyba v ukladani do logu", ex);
		}

	}
}
