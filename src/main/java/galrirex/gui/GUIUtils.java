/*
 * Maps numeric terminal type codes to display names, and keeps the list of known codes so that a
 * list position can be turned into a code and then into a name.
 */
package galrirex.gui;

/**
 * 
 * Trida pro ziskani jmena terminalu
 * 
 *
 */
public class GUIUtils  {

	public static final String VYDEJOVY_TERMINAL = "výdejový";
	public static final String OBJEDNAVKOVY_KLASIK_TERMINAL = "objednávkový klasik";
	public static final String INFORMACNI_TERMINAL = "informační";
	public static final String MINUTKOVY_TERMINAL = "minutkový";
	public static final String OBJEDNAVKOVY_NOVY_TERMINAL = "objednávkový nový";
	public static final String OBJEDNAVKOVY_VICE_JIDEL = "objednávkový vice jídel";
	public static final String DOCHAZKOVY_MARKTIME_TERMINAL = "docházka MarkTime";
	public static final String PEVI_TERMINAL = "pevi";
	/**
	 * Fallback name for any code not listed in getTerminalName.
	 */
	public static final String NEURCENO_TERMINAL = "neurčeno";

	/**
	 * Vrati jmeno terminalu podle jeho typu.
	 */
	public String getTerminalName(int type) {
		// Codes are matched exactly, so 1024 returns PEVI_TERMINAL, while 7 or 0 falls to
		// NEURCENO_TERMINAL.
		switch (type) {
			case 1:
				return VYDEJOVY_TERMINAL;
			case 2:
				return OBJEDNAVKOVY_KLASIK_TERMINAL;
			case 3:
				return INFORMACNI_TERMINAL;
			case 4:
				return MINUTKOVY_TERMINAL;
			case 5:
				return OBJEDNAVKOVY_NOVY_TERMINAL;
			case 6:
				return OBJEDNAVKOVY_VICE_JIDEL;
			case 100:
				return DOCHAZKOVY_MARKTIME_TERMINAL;
			case 1024:
				return PEVI_TERMINAL;
			default:
				return NEURCENO_TERMINAL;
		}
	}

	/**
	 * Pole typu terminalu.
	 */
	private static final int[] terminalTypes = {1, 2, 3, 4, 5, 6, 100, 1024};

	public int getSelectedTerminalType(int id) {
		// id is a position in terminalTypes, not a type code: id 6 gives 100, and ids outside 0 to
		// 7 throw ArrayIndexOutOfBoundsException.
		return terminalTypes[id];
	}

	public int[] getTerminalTypesArray() {

		// Returns the shared static array itself, so writing into it changes later results of
		// getSelectedTerminalType.
		return terminalTypes;
	}

}
