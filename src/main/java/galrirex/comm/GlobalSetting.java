/*
 * Loads application-wide feature flags and a few numeric and text settings from the key/value
 * table rtr_setting into one object. Each field starts with an initializer default, which stays in
 * force for any key the table lacks. The two constructors differ only in where the ResultSet comes
 * from. One uses a Statement from a DBManager. The other looks up the container DataSource
 * jdbc/CustomersDB over JNDI and also records the connection's metadata class name. Both hand the
 * rows to init, which matches each settingKey case-insensitively, assigns the matching field and
 * logs the final state. Database and naming errors are logged and swallowed, so construction never
 * fails; it can leave defaults, or only the values read before the error.
 */
package galrirex.comm;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

import galrirex.database.DBManager;

public class GlobalSetting 
{
	/**
	 * One logger is shared by all instances. init writes each recognised key at debug level and a
	 * full summary at info level.
	 */
	static Logger LOGGER = Logger.getLogger(GlobalSetting.class);
	
	/**
	 * Three-valued setting used only for showLastOrder. init maps the stored integers 0, 1 and 2
	 * to disabled, online and offline, in that declaration order.
	 */
	public static enum State
	{
		disabled,
		online,
		offline
	}
	
	/**
	 * These codes are also returned by the getSPEC_* instance getters further down, except
	 * SPEC_JEN_JEDNO_JIDLO_ALL, which has no getter.
	 */
	public static final int SPEC_JEN_JEDNO_JIDLO_DENNE = 1;
	
	public static final int SPEC_JEN_JEDNO_JIDLO_ALL = 2;
	
	public static final int SPEC_PEVNE_OBJEDNAVKY = 7;
	
	public static final int SPEC_CELY_DEN = 8;
	
	public static final int SPEC_NEMOZNOST_ODHLASEK = 9;
			
	/**
	 * Every initializer below is the value in effect when rtr_setting has no row for the key, or
	 * when loading fails before that key is reached.
	 */
	private boolean checkJidelnicek = true;
	
	private boolean weekends = false;
	
	private boolean showWeekends = true;
	
	private boolean useDonation = false;
	
	private boolean useRelations = false;
		
	private boolean runMesses = false;
	
	private boolean watchTerminals = false;
	
	private boolean burzaAvailable = false;
	
	private boolean mesicniAvailable = false;
	
	private boolean tydenniAvailable = false;
	
	private boolean denniAvailable = true;
	
	private boolean platbyAvailable = true;
	
	private boolean historieAvailable = true;
	
	private boolean objednavkyAvailable = true;
	
	/**
	 * Filled from the kreditAvailable row as an integer rather than a boolean: true when the
	 * stored number is greater than zero.
	 */
	private boolean kreditAvailable = true;
	
	/**
	 * Derived from the same kreditAvailable row as kreditAvailable: true only when the stored
	 * number is exactly 1. A stored 2 therefore gives kreditAvailable true but kreditAutomate
	 * false.
	 */
	private boolean kreditAutomate = true;
	
	private boolean usePlatne = false;
	
	private boolean spotrebaAvailable = true;
	
	private boolean ratingAvailable = false;
	
	private boolean messagingAvailable = false;
	
	private boolean picturesAvailable = true;
	
	private boolean alergensAvailable = true;
	
	private boolean flipCode = false;
	
	private boolean tiskAvailable = false;
	
	/**
	 * Must not be null, because isShowLastOrderOnline and isShowLastOrderOffline call equals on
	 * it.
	 */
	private State showLastOrder = State.disabled;
	
	private boolean showLastLogin = false;
	
	private boolean allowMultipleIncrement = false;

	private boolean useIps = false;
	
	/**
	 * Read from the settingDescription column, not settingValue. It stays null when the key is
	 * absent or that column cannot be read.
	 */
	private String infoUzivatele;
	
	/**
	 * Holds the class name of the connection's DatabaseMetaData implementation, not a configured
	 * driver name. Only initWeb sets it, so it stays null for the DBManager constructor.
	 */
	private String driverClassName;
	
	/**
	 * Read with getInt from the initialDayIncrement key. Any integer, including a negative one, is
	 * stored unchanged.
	 */
	private int initialDateIncrement = 0; // o kolik se posune defaultni den pri otevreni jidelnicku
	
	private boolean localeAvailable = false; // jestli se povoluje terminalove prepinane jazyku
	
	private boolean terminalLoginNameAvailable = false; // jestli je povolena terminalova autentizace na zaklade loginove jmeno i heslo
	
	/**
	 * Compared with the recorded metadata class name in isMssqlDriver, which selects the SQL
	 * dialect in getNowFunction.
	 */
	private static final String SQL_DRIVER_MSSQL = "net.sourceforge.jtds.jdbc.JtdsDatabaseMetaData";
		
	/**
	 * Konstruktor pro Pojo connector. 
	 * @param db
	 */
	public GlobalSetting(DBManager db) 
	{
		// No metadata class name is recorded on this path, so getNowFunction returns NOW() for
		// such an instance.
		initPojo(db);	
	}
	
	/**
	 * Default kontruktor. Pouzivan servlety.
	 */
	public GlobalSetting() 
	{
		// Needs a JNDI environment exposing java:comp/env. Without one the NamingException is
		// logged and every field keeps its default.
		initWeb();
	}

	/**
	 * Privatni metoda pro Pojo connector
	 */
	private void initPojo(DBManager dbManager)
	{
		ResultSet rs = null;
		// The Statement comes from the manager, but this method closes it in finally whatever the
		// outcome. The manager's connection is not touched here.
		Statement stm = dbManager.getStatement();
		try
		{
			// All rows are read in one query. Matching and filtering happen in init, not in SQL.
			rs = stm.executeQuery("SELECT * FROM rtr_setting");
			init(rs);
		}
		catch (SQLException ex) 
		{
			// The failure is only logged. The constructor still completes, with defaults or a
			// partly loaded state.
			LOGGER.error("Neznama chyba pri vyhledavani prikazu v databazi.", ex);
		}
		finally
		{
			if(rs != null)
			{
				try {rs.close();} catch (SQLException ignore) { }
			}
			try {stm.close();} catch (SQLException ignore) { }
		}
	}
	
	/**
	 * Privatni metoda pro servlety
	 */
	private void initWeb()
	{
		Context cntx = null;
		Connection con = null;
		Statement stm = null;
		ResultSet rs = null;
		
		try
		{
			Context init = new InitialContext();
			// This context is kept separately from the InitialContext so the finally block can
			// close it.
			cntx = (Context)init.lookup("java:comp/env");
			DataSource ds = (DataSource)cntx.lookup("jdbc/CustomersDB");
			con = ds.getConnection();
			stm = con.createStatement();	
			// The metadata class is recorded before the query runs, so isMssqlDriver answers
			// correctly even when the query itself fails.
			setDriverClassName(con.getMetaData().getClass().getName());	
			rs = stm.executeQuery("SELECT * FROM rtr_setting");
			
			init(rs);
		}
		catch (NamingException e) 
		{
			LOGGER.error("Nepodarilo se najit zdroj dat pro nastaveni.", e);
		}
		catch (SQLException e)
		{
			LOGGER.error("Neznama chyba pri vyhledavani prikazu v databazi.", e);
		}
		finally 
		{
			// Resources are closed in reverse order of acquisition. Each close has its own guard,
			// so one failing close does not skip the rest.
			if(rs != null)
			{
				try {rs.close();} catch (SQLException ignore) { }
			}
			if(stm != null)
			{
				try {stm.close();} catch (SQLException ignore) { }
			}	
			if(con != null)
			{
				try {con.close();} catch (SQLException ignore) { }
			}
			if(cntx != null)
			{
				// Context.close throws NamingException, which the broad Exception catch here
				// swallows like the others.
				try {cntx.close();} catch (Exception ignore) { }
			}
		}
	}
	
	/**
	 * Privatni spolecna metoda
	 */
	private void init(ResultSet rs) throws SQLException
	{
		LOGGER.debug("------------------ Nastavuje z rtr_setting ------------------");
		// Rows are applied in the order the query returns them. If a key appears more than once,
		// the last matching row wins.
		while(rs.next()) 
		{
			// Rows with a null key are skipped. Otherwise the key is compared ignoring case, so
			// "USEWEEKENDS" matches useWeekends. A key that matches no branch is ignored.
			if(rs.getString("settingKey") == null)	continue;
			
			if(rs.getString("settingKey").equalsIgnoreCase("checkJidelnicek"))
			{
				// Boolean values go through JDBC getBoolean, so the column's SQL type decides how
				// a stored value converts.
				this.checkJidelnicek = rs.getBoolean("settingValue");
				LOGGER.debug("Kontrolovat schvaleny jidelnicek (checkJidelnicek) -- " + isCheckJidelnicek());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("useWeekends"))
			{
				// The table key useWeekends fills the field weekends. The next key, showWeekends,
				// is a separate flag.
				this.weekends = rs.getBoolean("settingValue");
				LOGGER.debug("Povoleny jidla o vikendech (useWeekends) -- " + isWeekends());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("showWeekends"))
			{
				this.showWeekends = rs.getBoolean("settingValue");
				LOGGER.debug("Zobrazovat vikendy v kalendáři (showWeekends) -- " + isShowWeekends());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("useDonation"))
			{
				this.useDonation = rs.getBoolean("settingValue");
				LOGGER.debug("Pouzivat dotace (useDonation) -- " + isUseDonation());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("useRelations"))
			{
				this.useRelations = rs.getBoolean("settingValue");
				LOGGER.debug("Pouzivat relace mezi chody (useRelations) -- " + isUseRelations());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("runMesses"))
			{
				this.runMesses = rs.getBoolean("settingValue");
				LOGGER.debug("Prubezne posilani poctu porci (runMesses) -- " + isRunMesses());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("watchTerminals"))
			{
				this.watchTerminals = rs.getBoolean("settingValue");
				LOGGER.debug("Sledovani dostupnosti terminalu (watchTerminals) -- " + isWatchTerminals());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("useBurza"))
			{
				// The table key useBurza fills burzaAvailable.
				setBurzaAvailable(rs.getBoolean("settingValue"));
				LOGGER.debug("Povolena burza (useBurza) -- " + isBurzaAvailable());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("mesicniAvailable"))
			{
				setMesicniAvailable(rs.getBoolean("settingValue"));
				LOGGER.debug("Povolen zobrazovat menu mesicni (mesicniAvailable) -- " + isMesicniAvailable());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("platbyAvailable"))
			{
				setPlatbyAvailable(rs.getBoolean("settingValue"));
				LOGGER.debug("Povoleno zobrazovat platby (platbyAvailable) -- " + isPlatbyAvailable());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("historieAvailable"))
			{
				setHistorieAvailable(rs.getBoolean("settingValue"));
				LOGGER.debug("Povoleno zobrazovat historii (historieAvailable) -- " + isHistorieAvailable());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("tydenniAvailable"))
			{
				setTydenniAvailable(rs.getBoolean("settingValue"));
				LOGGER.debug("Povoleno zobrazovat menu tydenni (tydenniAvailable) -- " + isTydenniAvailable());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("denniAvailable"))
			{
				// This key has no debug line of its own; its value appears only in the info
				// summary below.
				setDenniAvailable(rs.getBoolean("settingValue"));
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("messagingAvailable"))
			{
				setMessagingAvailable(rs.getBoolean("settingValue"));
				LOGGER.debug("Povoleno přijímání zpráv od jídelny (messagingAvailable) -- " + isMessagingAvailable());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("picturesAvailable"))
			{
				setPicturesAvailable(rs.getBoolean("settingValue"));
				LOGGER.debug("Povoleno zobrazovat fotografie jídel (picturesAvailable) -- " + isPicturesAvailable());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("alergensAvailable"))
			{
				setAlergensAvailable(rs.getBoolean("settingValue"));
				LOGGER.debug("Zobrazovat alergeny (alergensAvailable) -- " + isAlergensAvailable());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("objednavkyAvailable"))
			{
				setObjednavkyAvailable(rs.getBoolean("settingValue"));
				LOGGER.debug("Povoleno zobrazovat menu objednavky (objednavkyAvailable) -- " + isObjednavkyAvailable());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("kreditAvailable"))
			{
				// kreditAvailable is read twice as an integer. A value of 1 sets both flags true;
				// 2 sets kreditAvailable true and kreditAutomate false; 0 or a negative number
				// sets both false.
				setKreditAvailable(rs.getInt("settingValue") > 0);
				setKreditAutomate(rs.getInt("settingValue") == 1);
				LOGGER.debug("Zobrazovat kredit (kreditAvailable) -- " + isKreditAvailable());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("useValidity"))
			{
				// The table key useValidity fills usePlatne.
				setUsePlatne(rs.getBoolean("settingValue"));
				LOGGER.debug("Pouzivat platnost (useValidity) -- " + isUsePlatne());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("useIps"))
			{
				setUseIps(rs.getBoolean("settingValue"));
				LOGGER.debug("Je povoleno propojení na IPS (useIps) -- " + isUseIps());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("spotrebaAvailable"))
			{
				setSpotrebaAvailable(rs.getBoolean("settingValue"));
				LOGGER.debug("Zobrazovat spotrebu (spotrebaAvailable) -- " + isSpotrebaAvailable());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("ratingAvailable"))
			{
				setRatingAvailable(rs.getBoolean("settingValue"));
				LOGGER.debug("Zobrazovat rating (ratingAvailable) -- " + isRatingAvailable());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("tiskAvailable"))
			{
				setTiskAvailable(rs.getBoolean("settingValue"));
				LOGGER.debug("Povolen tisk výdejky (tiskAvailable) -- " + isTiskAvailable());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("localeAvailable"))
			{
				setLocaleAvailable(rs.getBoolean("settingValue"));
				LOGGER.debug("Povoleno přepínání jazyků (localeAvailable) -- " + isLocaleAvailable());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("terminalLoginNameAvailable"))
			{
				setTerminalLoginNameAvailable(rs.getBoolean("settingValue"));
				LOGGER.debug("Povoleno přihlašování na terminálu (terminalLoginNameAvailable) -- " + isTerminalLoginNameAvailable());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("lastLoginAvailable"))
			{
				// The table key lastLoginAvailable fills showLastLogin.
				setShowLastLogin(rs.getBoolean("settingValue"));
				LOGGER.debug("Zobrazovat datum posledního přihlášení (lastLoginAvailable) -- " + isShowLastLogin());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("lastOrderAvailable"))
			{
				// An integer outside 0 to 2 matches no case, so showLastOrder keeps its earlier
				// value (disabled by default). A SQL NULL reads as 0 under getInt and so gives
				// disabled.
				switch(rs.getInt("settingValue"))
				{
					// 0 - zobrazuj poslední objednávku disabled
					case 0: setShowLastOrder(State.disabled); break;
					// 1 - zobrazuj poslední objednávku prihlášení (online)
					case 1: setShowLastOrder(State.online); break;
					// 2 - zobrazuj poslední objednávku (offline)
					case 2: setShowLastOrder(State.offline); break;
				}
				// The log shows the collapsed boolean isShowLastOrder, which is true for both
				// online and offline.
				LOGGER.debug("Zobrazovat datum poslední objednávky (lastOrderAvailable) -- " + isShowLastOrder());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("useMultipleIncrement"))
			{
				// The table key useMultipleIncrement fills allowMultipleIncrement.
				setAllowMultipleIncrement(rs.getBoolean("settingValue"));
				LOGGER.debug("Je povoleno propojení na IPS (useMultipleIncrement) -- " + isAllowMultipleIncrement());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("initialDayIncrement"))
			{
				// getInt returns 0 for SQL NULL, so a null value means no shift of the opening
				// day.
				setInitialDateIncrement(rs.getInt("settingValue"));
				LOGGER.debug("Posun dní o X (initialDayIncrement) -- " + getInitialDateIncrement());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("flipCode"))
			{
				setFlipCode(rs.getBoolean("settingValue"));
				LOGGER.debug("Je nastaveno obracení kódu čipu (flipCode) -- " + isFlipCode());
			}
			else if(rs.getString("settingKey").equalsIgnoreCase("infoUzivatele"))
			{
				try 
				{
					// Any exception from reading settingDescription, for example a missing column,
					// leaves infoUzivatele null instead of aborting the whole load.
					setInfoUzivatele(rs.getString("settingDescription"));
				} 
				catch (Exception ignore)
				{
					setInfoUzivatele(null);
				}
			}
		}
		// The summary runs only when the loop finished. A SQLException thrown during the loop
		// propagates to the caller before reaching it. infoUzivatele and driverClassName are not
		// part of the summary.
		LOGGER.info("------------------ Program setting ------------------");
		LOGGER.info("Kontrolovat schvaleny jidelnicek (checkJidelnicek) -- " + isCheckJidelnicek());
		LOGGER.info("Povoleny jidla o vikendech (useWeekends) -- " + isWeekends());
		LOGGER.info("Zobrazovat vikendy v kalendáři (showWeekends) -- " + isShowWeekends());
		LOGGER.info("Pouzivat dotace (useDonation) -- " + isUseDonation());
		LOGGER.info("Pouzivat relace mezi chody (useRelations) -- " + isUseRelations());
		LOGGER.info("Prubezne posilani poctu porci (runMesses) -- " + isRunMesses());
		LOGGER.info("Sledovani dostupnosti terminalu (watchTerminals) -- " + isWatchTerminals());
		LOGGER.info("Povolena burza (useBurza) -- " + isBurzaAvailable());
		LOGGER.info("Povolen zobrazovat menu mesicni (mesicniAvailable) -- " + isMesicniAvailable());
		LOGGER.info("Povoleno zobrazovat platby (platbyAvailable) -- " + isPlatbyAvailable());
		LOGGER.info("Povoleno zobrazovat historii (historieAvailable) -- " + isHistorieAvailable());
		LOGGER.info("Povoleno zobrazovat menu tydenni (tydenniAvailable) -- " + isTydenniAvailable());
		LOGGER.info("Povoleno zobrazovat menu denni (denniAvailable) -- " + isDenniAvailable());
		LOGGER.info("Povoleno přijímání zpráv od jídelny (messagingAvailable) -- " + isMessagingAvailable());
		LOGGER.info("Povoleno zobrazovat fotografie jídel (picturesAvailable) -- " + isPicturesAvailable());
		LOGGER.info("Zobrazovat alergeny (alergensAvailable) -- " + isAlergensAvailable());
		LOGGER.info("Povoleno zobrazovat menu objednavky (objednavkyAvailable) -- " + isObjednavkyAvailable());
		LOGGER.info("Zobrazovat kredit (kreditAvailable) -- " + isKreditAvailable());
		LOGGER.info("Pouzivat platnost (useValidity) -- " + isUsePlatne());
		LOGGER.info("Je povoleno propojení na IPS (useIps) -- " + isUseIps());
		LOGGER.info("Zobrazovat spotrebu (spotrebaAvailable) -- " + isSpotrebaAvailable());
		LOGGER.info("Zobrazovat rating (ratingAvailable) -- " + isRatingAvailable());
		LOGGER.info("Povolen tisk výdejky (tiskAvailable) -- " + isTiskAvailable());
		LOGGER.info("Povoleno přepínání jazyků (localeAvailable) -- " + isLocaleAvailable());
		LOGGER.info("Povoleno přihlašování na terminálu (terminalLoginNameAvailable) -- " + isTerminalLoginNameAvailable());
		LOGGER.info("Zobrazovat datum posledního přihlášení (lastLoginAvailable) -- " + isShowLastLogin());
		LOGGER.info("Zobrazovat datum poslední objednávky (lastOrderAvailable) -- " + isShowLastOrder());
		LOGGER.info("Je povoleno propojení na IPS (useMultipleIncrement) -- " + isAllowMultipleIncrement());
		LOGGER.info("Posun dní o X (initialDayIncrement) -- " + getInitialDateIncrement());
		LOGGER.info("Je nastaveno obracení kódu čipu (flipCode) -- " + isFlipCode());
		LOGGER.info("-------------------------------------------------------");
	}
	
	public void setWatchTerminals(boolean watchTerminals) 
	{
		this.watchTerminals = watchTerminals;
	}

	public boolean isWatchTerminals() 
	{
		return watchTerminals;
	}

	public boolean isRunMesses() 
	{
		return runMesses;
	}
	
	public boolean isWeekends() 
	{
		return weekends;
	}

	public void setWeekends(boolean weekends) 
	{
		this.weekends = weekends;
	}
	
	public boolean isUseDonation() 
	{
		return useDonation;
	}

	public void setUseDonation(boolean useDonation) 
	{
		this.useDonation = useDonation;
	}
	
	public boolean isCheckJidelnicek() 
	{
		return checkJidelnicek;
	}

	public void setCheckJidelnicek(boolean checkJidelnicek) 
	{
		this.checkJidelnicek = checkJidelnicek;
	}

	public boolean isUseRelations() 
	{
		return useRelations;
	}

	public void setUseRelations(boolean useRelations) 
	{
		this.useRelations = useRelations;
	}
	
	public boolean isBurzaAvailable() 
	{
		return burzaAvailable;
	}

	public void setBurzaAvailable(boolean burzaAvailable) 
	{
		this.burzaAvailable = burzaAvailable;
	}

	/**
	 * Null for instances built from a DBManager, or when initWeb failed before recording it.
	 */
	public String getDriverClassName() 
	{
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) 
	{
		this.driverClassName = driverClassName;
	}
	
	/**
	 * driverClassName is assigned only in initWeb. An instance built with the DBManager
	 * constructor, or one whose initWeb failed before that step, has null here and counts as
	 * not MSSQL.
	 */
	public boolean isMssqlDriver()
	{
		return SQL_DRIVER_MSSQL.equals(driverClassName);
	}
	
	/**
	 * Returns a SQL fragment that callers splice into query text: getDate() when the jTDS metadata
	 * class was recorded, NOW() in every other case, including a null class name.
	 */
	public String getNowFunction()
	{
		if(isMssqlDriver())
			return "getDate()";
		else // MySQL (default)
			return "NOW()";
	}

	public boolean isMesicniAvailable() 
	{
		return mesicniAvailable;
	}

	public void setMesicniAvailable(boolean mesicniAvailable) 
	{
		this.mesicniAvailable = mesicniAvailable;
	}

	public boolean isTydenniAvailable() 
	{
		return tydenniAvailable;
	}

	public void setTydenniAvailable(boolean tydenniAvailable) 
	{
		this.tydenniAvailable = tydenniAvailable;
	}

	public boolean isDenniAvailable() 
	{
		return denniAvailable;
	}

	public void setDenniAvailable(boolean denniAvailable) 
	{
		this.denniAvailable = denniAvailable;
	}

	public boolean isPlatbyAvailable() 
	{
		return platbyAvailable;
	}

	public void setPlatbyAvailable(boolean platbyAvailable) 
	{
		this.platbyAvailable = platbyAvailable;
	}

	public boolean isObjednavkyAvailable() 
	{
		return objednavkyAvailable;
	}

	public void setObjednavkyAvailable(boolean objednavkyAvailable) 
	{
		this.objednavkyAvailable = objednavkyAvailable;
	}

	public boolean isUsePlatne() 
	{
		return usePlatne;
	}

	public void setUsePlatne(boolean usePlatne) 
	{
		this.usePlatne = usePlatne;
	}

	public boolean isSpotrebaAvailable() 
	{
		return spotrebaAvailable;
	}

	public void setSpotrebaAvailable(boolean spotrebaAvailable) 
	{
		this.spotrebaAvailable = spotrebaAvailable;
	}

	/**
	 * Reflects only whether the stored kreditAvailable integer was greater than zero. See
	 * isKreditAutomate for the value-1 case.
	 */
	public boolean isKreditAvailable() 
	{
		return kreditAvailable;
	}

	public void setKreditAvailable(boolean kreditAvailable) 
	{
		this.kreditAvailable = kreditAvailable;
	}

	/**
	 * True only when the stored kreditAvailable value was exactly 1, or after
	 * setKreditAutomate(true).
	 */
	public boolean isKreditAutomate() 
	{
		return kreditAutomate;
	}

	public void setKreditAutomate(boolean kreditAutomate) 
	{
		this.kreditAutomate = kreditAutomate;
	}

	public boolean isFlipCode() 
	{
		return flipCode;
	}

	public void setFlipCode(boolean flipCode) 
	{
		this.flipCode = flipCode;
	}

	public boolean isHistorieAvailable() 
	{
		return historieAvailable;
	}

	public void setHistorieAvailable(boolean historieAvailable) 
	{
		this.historieAvailable = historieAvailable;
	}

	/**
	 * May be null. It comes from the settingDescription column of the infoUzivatele row.
	 */
	public String getInfoUzivatele() 
	{
		return infoUzivatele;
	}

	public void setInfoUzivatele(String infoUzivatele) 
	{
		this.infoUzivatele = infoUzivatele;
	}

	public boolean isTiskAvailable() 
	{
		return tiskAvailable;
	}

	public void setTiskAvailable(boolean tiskAvailable) 
	{
		this.tiskAvailable = tiskAvailable;
	}

	/**
	 * True when the state is online or offline; false only for disabled.
	 */
	public boolean isShowLastOrder() 
	{
		return isShowLastOrderOffline() || isShowLastOrderOnline();
	}
	
	public boolean isShowLastOrderOnline() 
	{
		// Throws NullPointerException if setShowLastOrder was given null.
		return showLastOrder.equals(State.online);
	}
	
	public boolean isShowLastOrderOffline() 
	{
		return showLastOrder.equals(State.offline);
	}

	/**
	 * Pass a non-null State. A null value makes the three isShowLastOrder methods throw.
	 */
	public void setShowLastOrder(State showLastOrder) 
	{
		this.showLastOrder = showLastOrder;
	}

	public boolean isAllowMultipleIncrement() 
	{
		return allowMultipleIncrement;
	}

	public void setAllowMultipleIncrement(boolean allowMultipleIncrement) 
	{
		this.allowMultipleIncrement = allowMultipleIncrement;
	}

	public boolean isUseIps() 
	{
		return useIps;
	}

	public void setUseIps(boolean useIps) 
	{
		this.useIps = useIps;
	}
	
	/**
	 * These instance getters return the static codes unchanged and keep no per-instance state.
	 */
	public int getSPEC_JEN_JEDNO_JIDLO_DENNE() 
	{
		return SPEC_JEN_JEDNO_JIDLO_DENNE;
	}

	public int getSPEC_PEVNE_OBJEDNAVKY()
	{
		return SPEC_PEVNE_OBJEDNAVKY;
	}

	public int getSPEC_CELY_DEN() 
	{
		return SPEC_CELY_DEN;
	}

	public int getSPEC_NEMOZNOST_ODHLASEK() 
	{
		return SPEC_NEMOZNOST_ODHLASEK;
	}

	/**
	 * Comes from the initialDayIncrement key. The default 0 means the opening day is not moved.
	 */
	public int getInitialDateIncrement() 
	{
		return initialDateIncrement;
	}

	/**
	 * No range check is applied; the value is stored as given.
	 */
	public void setInitialDateIncrement(int initialDateIncrement) 
	{
		this.initialDateIncrement = initialDateIncrement;
	}

	public boolean isLocaleAvailable() 
	{
		return localeAvailable;
	}

	public void setLocaleAvailable(boolean localeAvailable) 
	{
		this.localeAvailable = localeAvailable;
	}

	/**
	 * Set from the terminalLoginNameAvailable key; false unless the table enables it.
	 */
	public boolean isTerminalLoginNameAvailable()
	{
		return terminalLoginNameAvailable;
	}

	public void setTerminalLoginNameAvailable(boolean terminalLoginNameAvailable)
	{
		this.terminalLoginNameAvailable = terminalLoginNameAvailable;
	}

	/**
	 * Separate from isWeekends: that one comes from the useWeekends key, while this one comes from
	 * the showWeekends key.
	 */
	public boolean isShowWeekends() {
		return showWeekends;
	}

	public void setShowWeekends(boolean showWeekends) {
		this.showWeekends = showWeekends;
	}

	/**
	 * Set from the lastLoginAvailable key; false by default.
	 */
	public boolean isShowLastLogin() {
		return showLastLogin;
	}

	public void setShowLastLogin(boolean showLastLogin) {
		this.showLastLogin = showLastLogin;
	}

	/**
	 * Set from the ratingAvailable key; false by default.
	 */
	public boolean isRatingAvailable() {
		return ratingAvailable;
	}

	public void setRatingAvailable(boolean ratingAvailable) {
		this.ratingAvailable = ratingAvailable;
	}

	/**
	 * Set from the messagingAvailable key; false by default.
	 */
	public boolean isMessagingAvailable() {
		return messagingAvailable;
	}

	public void setMessagingAvailable(boolean messagingAvailable) {
		this.messagingAvailable = messagingAvailable;
	}

	/**
	 * Set from the picturesAvailable key; true by default.
	 */
	public boolean isPicturesAvailable() {
		return picturesAvailable;
	}

	public void setPicturesAvailable(boolean picturesAvailable) {
		this.picturesAvailable = picturesAvailable;
	}

	/**
	 * Set from the alergensAvailable key; true by default.
	 */
	public boolean isAlergensAvailable() {
		return alergensAvailable;
	}

	public void setAlergensAvailable(boolean alergensAvailable) {
		this.alergensAvailable = alergensAvailable;
	}
}
