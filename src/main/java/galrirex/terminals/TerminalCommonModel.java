package galrirex.terminals;

import galrirex.comm.GlobalSetting;
import galrirex.database.DBManager;
import galrirex.termutils.Display;
import galrirex.user.User;

/**
 * Base state shared by all terminals: addressing, lock and cycle counters, display, reader and
 * beep settings. Most fields are plain accessors.
 */
public abstract class TerminalCommonModel implements TerminalCommonInterface
{
    protected String printerDevice = "/dev/lp0";
    protected int resetLockedTerminalAfter = 20;
    protected int adress;
    protected int type;
    private boolean hasAnswer = false;
    private boolean lock = false;
    protected int lockedCycles = 0;
    protected int placeID;
    private User user = null;
    private String volume = "-1";
    private boolean requestOldData = false;
    private byte[] commByte = null;
    private long lastClockSetTime;
    protected boolean hasTerminalGraphicalDisplay;
    private Display display;
    private byte segment = 0;
    private char mealBeep;
    private byte beepLength;
    private String strReader;
    private String chipCode;
    private int chipID = 0;
    protected int sourceAdress;

    /**
     * Nastavi uzivatele, ktery se ma zobrazit na terminalu
     * @param user Uzivatel k nastaveni
     */
    public void setUser(User user)
    {
        // Setting the field to null before reassigning it has no visible effect; the result is
        // simply the new user.
        this.user = null;
        this.user = user;
    }

    /**
     * Vraci uzivatele, ktery je nastaven na terminalu
     * @return uzivatel ulozeny na terminalu
     */
    public User getUser()
    {
        return this.user;
    }

    /**
     * Adresa terminalu
     * @return adresa terminalu
     */
    public int getAdress()
    {
        return this.adress;
    }

    /**
     * Nastavi hodnotu jestli ma terminal prijmout zpravu kterou vysilame
     * @param ans zda co ma vratit
     */
    public void setHasAnswer(boolean ans)
    {
        this.hasAnswer = ans;
    }

    /**
     * Jestli ma terminal prijmout zpravu kterou vysilame
     * @return zda co ma vratit
     */
    public boolean getHasAnswer()
    {
        return this.hasAnswer;
    }

    /**
     * Typ terminalu
     * @return typ terminalu
     */
    public int getType()
    {
        return this.type;
    }

    /**
     * Vrati byty, ktere vysila nebo naposledy vyslal interni terminal.
     * @return Pole bytu, ktere vysila.
     */
    public byte[] getCommByte()
    {
        return this.commByte;
    }

    public void setCommByte(byte[] commOrder)
    {
        commByte = commOrder;
    }

    /**
     * Nastavi parametr zda je terminal zamknut pro dalsi prikazy
     * @param lock
     */
    public void setLock(boolean lock)
    {
        this.lock = lock;
    }

    /**
     * Vraci zda je terminal zamknut pro dalsi prikazy
     * @return zda je zamknut
     */
    public boolean getLock()
    {
        return lock;
    }

    /**
     * Pocet ubehnutych cyklu kdy byl terminal zamknuty
     * @return pocet ubehnutych cyklu
     */
    public int getLockedCycles()
    {
        return this.lockedCycles;
    }

    /**
    * Pridava cykly pro vypocet zda je potreba odemknout terminal pokud je zamcen
    */
    public void addCycles()
    {
        //jestlize interval zamknuti terminalu prekroci ra - "reset after", terminal se odemkne
        if (lockedCycles > resetLockedTerminalAfter)
        {
            lockedCycles = 0;
            lock = false;
        }
        else
        {
            //jinak se zamyka o dalsi cyklus
            lockedCycles++;
        }
    }

    /**
    * Nastavuje pocet cyklu po kterych se ma terminal odemknout
    */
    public void setResetAfter(int ra)
    {
        resetLockedTerminalAfter = ra;
    }

    /**
     * Urcuje kdy byly nastaveny hodiny na terminalu naposledy
     * @param timeInMillis kdy byly nastaveny nove hodiny
     */
    public void setLastClockSetTime(long timeInMillis)
    {
        lastClockSetTime = timeInMillis;
    }

    /**
     * Vraci cas kdy byly nastaveny hodiny na terminalu naposledy
     * @return cas kdy byly nastaveny hodiny na terminalu naposledy
     */
    public long getLastClockSetTime()
    {
        return lastClockSetTime;
    }

    /**
     * Nastavi objekt se kterym se bude pracovat na displejich
     * @param display Objekt se kterym bude pracovat
     */
    public void setDisplay(Display display)
    {
        this.display = display;
    }

    /**
     * Vrati zobrazovaci element terminalu kterym se ridi displeje
     * @return Display
     */
    public Display getDisplay()
    {
        return this.display;
    }

    /**
     * Nastavi cislo segmentu pro posilani
     * @param seg Cislo segmentu
     */
    public void setSegment(byte seg)
    {
        segment = seg;
    }

    /**
     * Cislo segmentu pro posilani
     * @return Cislo segmentu
     */
    public byte getSegment()
    {
        return segment;
    }

    /**
     * Jestli ma terminal graficky displej
     * @return
     */
    public boolean getHasTerminalDisplay()
    {
        return this.hasTerminalGraphicalDisplay;
    }

    /**
     * Nastavi na terminalu ze chci stara data z presence nebo mam posilat nova
     * @param rqOldData ne=false(nova);ano=true(stara)
     */
    public void setRequestOldData(boolean rqOldData)
    {
        requestOldData = rqOldData;
    }

    /**
     * Jestli ma terminal posilat stara nebo nova data z displeje
     * @return ne=false(vraci nova data);ano=true(stara data z presence)
     */
    public boolean getRequestOldData()
    {
        return requestOldData;
    }

    /**
     * Nastavuje zda pipnout pri stisknuti tlacitka jidla
     * @param num zda pipnout nebo ne
     */
    public void setMealBeep(char num)
    {
        mealBeep = num;
    }

    /**
    * Zda se ma pri stisknuti tlacitka jidla pipnout
    */
    public char getMealBeep()
    {
        return mealBeep;
    }

    /**
     * Hlasitost pipnuti pri stisknuti tlacitka jidla
     * @param vol hlasitost
     */
    public void setVolume(String vol)
    {
        volume = vol;
    }

    /**
    * Hlasitost pipnuti pri stisknuti tlacitka jidla
    */
    public String getVolume()
    {
        return volume;
    }

    /**
     * Nastavuje delku pipnuti pri stisku tlacitka jidla
     * @param bl delka pipnuti pri stisku tlacitka jidla
     */
    public void setBeepLength(byte bl)
    {
        beepLength = bl;
    }

    /**
    * Delka pipnuti pri stisku tlacitka jidla
    */
    public byte getBeepLength()
    {
        return beepLength;
    }

    /**
    * Signal string reader/display nastavuje co pote posila
    */
    public void setStrReader(String reader)
    {
        strReader = reader;
    }

    /**
     * 01 pokud ma terminal posilat data z displeje
     * 81 pokud ma terminal ze ctecky posilat zmereny signal
     */
    public String getStrReader()
    {
        return strReader;
    }

    /**
    * Jestli je skutecne terminal zrovna v modu odesilani dat z displeje (01)
    */
    public boolean isSignalFromDisplay()
    {
        return "01".equals(this.getStrReader());
    }

    /**
    * Jestli je skutecne terminal zrovna v modu odesilani dat ze ctecky (81)
    */
    public boolean isSignalFromReader()
    {
        return "81".equals(this.getStrReader());
    }

    /**
     * Nastavi kod ctecky
     * @param cc Kod ctecky (tag) v hexa
     */
    public void setChipCode(String cc)
    {
        chipCode = cc;
    }

    /**
    * Vraci kod ctecky
    */
    public String getChipCode()
    {
        return chipCode;
    }

    /**
     * Nastavi ID cipu
     * @param id TagID v atribute
     */
    public void setChipID(int id)
    {
        chipID = id;
    }

    /**
     * Vraci ID cipu
     */
    public int getChipID()
    {
        return chipID;
    }

    /**
    * Adresa zdroje (presence serialu nebo ctecky) odkud se prijimaji data pro terminal
    */
    public void setSourceAddress(int src)
    {
        sourceAdress = src;
    }

    /**
     * Adresa zdroje (presence serialu nebo ctecky) odkud se prijimaji data pro terminal
     * @return Adresa
     */
    public int getSourceAdress()
    {
        return sourceAdress;
    }

    protected int terminal_id;

    /**
     * ID terminalu
     * @return id terminalu
     */
    public int getTerminalID()
    {
        return terminal_id;
    }

    /**
     * Id geografickeho umisteni terminalu
     */
    public int getPlaceID()
    {
        return placeID;
    }

    // zda se ma posilat verze terminalu
    private boolean sendVersion = true;

    protected GlobalSetting gs;
    public void setGlobalSetting(GlobalSetting globalSetting)
    {
        gs = globalSetting;
    }

    protected DBManager dbmanager;
    public void setDBManager(DBManager db)
    {
        dbmanager = db;
    }

    protected boolean printer = false;
    /**
     * Replaces the default "/dev/lp0" with printerDevice even when printer is false.
     */
    public void setPrinter(boolean printer, String printerDevice)
    {
        this.printer = printer;
        this.printerDevice = printerDevice;
    }

    public boolean isSendVersion()
    {
        return sendVersion;
    }

    //nastaveni zda se ma posilat verze terminalu
    public void setSendVersion(boolean sendVersion)
    {
        this.sendVersion = sendVersion;
    }
}
