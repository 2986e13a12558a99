/*
 * Runs the server side of a polled serial line to a set of terminals. communicate opens the
 * configured serial port and loops over the terminal list. For each terminal it raises RTS, sends
 * one main frame (a display or print response, a beep confirmation, a clock set or a plain poll),
 * drops RTS and enables data-available events. serialEvent receives the terminal's reply, checks
 * its CRC and finds the terminal by the source address in the frame. It calls doAction and sets
 * the flags hasAnswer, beepLength, requestOldData and lock, which the next pass of the send loop
 * reads. The constructor must run first, because it loads the terminals through Router and gives
 * each one the database manager and a shared GlobalSetting.
 */
package galrirex.comm;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;
import java.util.TooManyListenersException;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;

import galrirex.database.DBManager;
import galrirex.database.Router;
import galrirex.terminals.TerminalBase;
import galrirex.terminals.TerminalCommonInterface;
import galrirex.terminals.TerminalVydej;
import galrirex.terminals.TerminalVydejPrintNextDay;
import galrirex.termutils.Display;
import galrirex.util.CrcUtils;
import galrirex.util.StringConvertor;

/**
 * Hlavni smycka aplikace GalriRex. V teto tride probiha cela komunikace
 * pres seriovy port. Je nastaveno komunikacni schema. Zde se take odesila cas
 * do terminalu.
 */
public class MainPort implements SerialPortEventListener,Runnable {


    /**
     * Shown on a terminal display when that terminal is flagged to send its version. communicate
     * also writes the same text into the verze table, but as a separate literal, so the two must
     * be changed together.
     */
    public static final String VERSION="G1.8.10";
    private final static Logger LOGGER = Logger.getLogger(MainPort.class);
    /**
     * Static, so every MainPort instance shares it; createPort overwrites both fields while
     * scanning the system's ports.
     */
    private static CommPortIdentifier portId;
    private static Enumeration portList;
    private SerialPort serialPort;
    private final PortConfiguration portConfigurator;
    private String defaultPort;
    private boolean doCommunication=true;
    private final  DBManager dbmanager;
    /**
     * One frame builder is reused for every terminal and every order. Each setOrder call replaces
     * the previous frame, so a frame must be sent or copied through getByteOrder before the next
     * setOrder call.
     */
    private Order composeOrder;  
    private final Router router;
    private SerialPortCommunicator spc;
    /**
     * The constructor replaces this with Router's list. serialEvent looks terminals up by list
     * index equal to source address minus 17, so list position must match terminal address.
     */
    private List<TerminalCommonInterface> terminals=new ArrayList();
    /**
     * Size of the receive buffer in bytes. One read in serialEvent takes at most this many, and a
     * reply whose length byte is larger makes the copy fail.
     */
    private int maxIncommingLength=30;
    //komunikacni casovani
    private int afterSendTime;
    /**
     * Millisecond defaults; the constructor overwrites all six configurable timings from
     * ServerConfiguration.
     */
    private int afterRTSTrueTime=2;
    private int afterRTSFalseTime=2;
    private int afterCallSendTime=3;
    private int afterDataSendTime=35;    
    private int beforeReadTime=5;
    private int cycleTime=35;
    /**
     * Fixed pause after each display frame (Ek, Ec, E); unlike the timings above it does not come
     * from the configuration.
     */
    private final int afterDisplaySet=35;
    /**
     * Fixed pause after each of the five printer frames sent by printableTerminal.
     */
    private final int afterPrintSet=60;
    private InputStream inputStream;
    private final boolean debug;
    
    
    //ostatni nastaveni
    private final boolean localChars;
    /**
     * Minimum gap in milliseconds between two clock-set orders to one terminal, compared against
     * that terminal's lastClockSetTime.
     */
    private long timeSetInterval;
    
    /**
     * When true, communicate keeps the stream given through setInputStream instead of asking the
     * serial port for one on each pass.
     */
    private boolean test=false;

    /**
     * Builds the runtime state: port name, timing, the database manager bean, the terminal list,
     * the frame builder and per-terminal setup.
     */
    public MainPort(String comPort, ServerConfiguration sConf, String volume, boolean guiTool,ApplicationContext ctx,boolean debug,boolean localChars){
        this.debug=debug;
        this.localChars=localChars;
        this.timeSetInterval=sConf.getTimeSetInterval();
        this.defaultPort=sConf.getDefaultPort();
        // comPort overrides the configured port only when it starts with com, COM or /dev/. Null
        // or any other value keeps sConf.getDefaultPort().
        if (comPort!=null){
            if (comPort.startsWith("com") || comPort.startsWith("COM") || comPort.startsWith("/dev/")){
                this.defaultPort=comPort;
            }
        }
        comPort=null;
        // Timing comes from ServerConfiguration and replaces the field defaults before the values
        // are logged below.
        this.afterRTSTrueTime=sConf.getAfterRTSTrueTime();
        this.afterRTSFalseTime=sConf.getAfterRTSFalseTime();
        this.afterCallSendTime=sConf.getAfterCallSendTime();
        this.afterDataSendTime=sConf.getAfterDataSendTime();
        this.beforeReadTime=sConf.getBeforeReadTime();
        this.cycleTime=sConf.getCycleTime();          
        
        
        LOGGER.info("Vytvarim komponenetu odpovednou za komunikaci s databazi");
        // The DBManager is looked up in the Spring context under the bean name DBManager, so that
        // bean must exist before construction.
        this.dbmanager = (DBManager) ctx.getBean("DBManager");
        
        LOGGER.info("Pouzivam casovani: "+afterRTSTrueTime+"_"+afterRTSFalseTime+"_"+afterCallSendTime+"_"+afterDataSendTime+"_"+beforeReadTime+"_"+cycleTime);
        LOGGER.info("Nacitam adresy terminalu z databaze");
        this.router=new Router(dbmanager,sConf.getInstanceNumber(),sConf.getResetAfter(),volume);
        // Router's list replaces the empty default, and its order fixes the address-to-index
        // mapping used in serialEvent.
        this.terminals=router.getTerminalAdresses();        

        LOGGER.info("Staruji odesilatele pozadavku...");
        this.portConfigurator=new PortConfiguration();
        this.composeOrder=new Order(sConf.getserverAddress());

        LOGGER.info("Nacitam globalni nastaveni programu...");
        // One GlobalSetting instance is shared by all terminals.
        GlobalSetting gs=new GlobalSetting(dbmanager);
          
        // The context, database manager and global settings are set on each terminal before its
        // init() call. The printer is set last, with the fixed device path /dev/lp0.
        for (TerminalCommonInterface tci : this.terminals) {
            //do beanu pridas thread kontext a v nem si nastavis DBManager
            tci.setApplicationContext(ctx);
            tci.setDBManager(dbmanager);
            tci.setGlobalSetting(gs);
            tci.init();
            tci.setPrinter(sConf.getPrinter(),"/dev/lp0");
        }
    }


    /**
     * Blocks for the life of the server. It records the version in the database, opens the port,
     * registers this object as the port listener, then polls the terminals until doCommunication
     * is false, and finally closes the port. If createPort fails it returns without polling.
     */
    public void communicate() {
        Statement stm = this.dbmanager.getStatement();
            try{
                // A database failure here is only logged at debug level; polling still starts.
                stm.executeUpdate("UPDATE verze set ur = 'G1.8.10'");
            }
            catch (SQLException e){
                LOGGER.debug("Neni spojeni s databazi",e);
            }
            finally{
                try{
                    stm.close();
                } catch (SQLException e) {
                }
            stm=null;
            }
        if (this.createPort()){
            this.spc=new SerialPortCommunicator(this.getSerialPort());
            this.spc.setDebug(this.debug);
            try {
                // Registers serialEvent for port events. A failure is only logged, and then
                // replies are not processed.
                this.getSerialPort().addEventListener(this);
            } catch (TooManyListenersException e) {
                LOGGER.error("Prilis mnoho posluchacu");
            }
            ResultSet rs = null;
            TimeZone tz=TimeZone.getDefault();

            Calendar cal=Calendar.getInstance();

            // Pass counter used to space out the database checks.
            int cyc=0;
            while (doCommunication){
                cyc++;
                // isConnected stays 1 on ordinary passes. On a check pass it becomes the database
                // time in milliseconds (the date part plus the time part of NOW()), or 0 when the
                // query fails. It also feeds the clock calendar further down.
                long isConnected=1;

                // cyc first reaches 100 on pass 100. A successful check resets it to 1, so the
                // next check comes 99 passes later (passes 100, 199, 298). After a failed check
                // cyc is not reset, and the next check waits until cyc reaches 200.
                if (cyc%100==0){
                    stm = this.dbmanager.getStatement();
                    rs = null;
                    try{
                        rs = stm.executeQuery("SELECT NOW() as now");
                        rs.first();
                        isConnected=rs.getDate("now").getTime()+rs.getTime("now").getTime();
                        cyc=1;
                    }
                    catch (SQLException e){
                        LOGGER.warn("Neni spojeni s databazi");
                        isConnected=0;
                    }
                    catch (Exception e){
                        LOGGER.error(e);
                    }
                    finally{
                        if (rs!=null){
                            try {
                                rs.close();
                            } catch (Exception ignore) {
                            }
                        }
                        rs=null;
                        if (stm != null) {
                            try {
                                stm.close();
                            } catch (SQLException e) {
                            }
                        }
                        stm=null;
                    }
                }

                
                
                // Each terminal gets one main frame per pass: either the stored retransmission
                // copy or the composed frame. Any display, volume or print frames in its turn are
                // sent before it.
                for (TerminalCommonInterface tci : this.getTerminals()) {
                    
                    // Runs only after a failed database check. The text reaches the terminal only
                    // in a pass where hasAnswer is set, because display lines are sent only in
                    // that branch.
                    if (isConnected==0 && tci.getHasTerminalDisplay()){
                        tci.getDisplay().setEXPosition("Neni databaze", 1);
                        tci.getDisplay().setEXPosition("Neni databaze", 3);
                    }


                    if (tci.isSendVersion()){
                        if (tci.getHasTerminalDisplay()){
                            tci.getDisplay().setEXPosition("T: "+StringConvertor.addSpecifiedChars(tci.getTerminalName(), 12, ""), 1);
                            tci.getDisplay().setEXPosition("V: "+StringConvertor.addSpecifiedChars(VERSION, 12, " "), 3);
                        }
                        tci.setHasAnswer(true);
                        tci.setSendVersion(false);
                    }
                    
                    
                    
                    //zapnuti MAX rs232 do pozice send

                    this.getSerialPort().setRTS(true);
                    // Waits afterRTSTrueTime ms after RTS goes high before the first byte is sent.
                    try{
                        Thread.sleep(this.afterRTSTrueTime);
                    }catch (Exception e){}
                    if (tci.getHasAnswer()){
                        this.afterSendTime=this.afterDataSendTime;
                        if (tci.getHasTerminalDisplay()){
                            // A logout sends Ek and empties the local display copy before the text
                            // positions are checked, so no old lines are sent after it.
                            if (tci.getDisplay().getLogout()){
                                byte[] bt={0x04};
                                composeOrder.setOrder(tci.getAdress(), "Ek", bt);
                                tci.getDisplay().setLogout(false);
                                tci.getDisplay().nullDisplay();
                                spc.sendMessage(composeOrder.getByteOrder());
                                bt=null;
                                try{
                                    Thread.sleep(this.afterDisplaySet);
                                }catch (Exception e){}
                            }

                            // A clear request sends Ec with the same single byte as logout but
                            // keeps the local display positions, so any set lines still follow.
                            if (tci.getDisplay().getClear()){
                                byte[] bt={0x04};
                                composeOrder.setOrder(tci.getAdress(), "Ec", bt);
                                tci.getDisplay().setClear(false);
                                spc.sendMessage(composeOrder.getByteOrder());
                                bt=null;
                                try{
                                    Thread.sleep(this.afterDisplaySet);
                                }catch (Exception e){}
                            }

                            // Positions run from 1 to getDisplaySize inclusive. Only non-null
                            // positions are sent, each as its own E frame followed by the
                            // afterDisplaySet pause.
                            for (int i = 1; i <= tci.getDisplay().getDisplaySize(); i++) {
                                if (tci.getDisplay().getEXPosition(i)!=null){
                                    byte [] bt=tci.getDisplay().getFinalizedEXPosition(i,localChars);
                                    composeOrder.setOrder(tci.getAdress(),"E", bt);
                                    bt=null;
                                    spc.sendMessage(composeOrder.getByteOrder());
                                    LOGGER.info(tci.getTerminalID()+" Odesílám odpověď: "+StringConvertor.hexToString(composeOrder.getByteOrder()));
                                    try{
                                        Thread.sleep(this.afterDisplaySet);
                                    }catch (Exception e){}
                                }
                            }
                        }

                        // Printing runs before the beep frame is composed, because
                        // printableTerminal calls setOrder itself and would overwrite it.
                        if (tci.isPrinteable()){
                            printableTerminal(tci);
                        }
                        //nastaveni piknuti
                        if (debug)
                            LOGGER.debug(tci.getTerminalID()+" Posilam potvrzeni do terminal");
                        byte[] b1={0x01,tci.getSegment(),0x01,0x05};
                        int numberBeeps;
                        //prevedeni poctu piknuti
                        if (tci.getSegment()>0 && tci.getSegment()<10){
                            if (tci.getMealBeep()==TerminalBase.BEEP_LONG){
                                numberBeeps=1;
                            }
                            else{                            
                                numberBeeps=Character.getNumericValue(tci.getMealBeep());
                            }
                        }
                        else{
                            numberBeeps=1;
                        }
                        // Four header bytes plus two bytes per beep; the frame keeps 14 bytes up to
                        // five beeps and grows for a larger digit in mealBeep.
                        byte[]returnOrder=new byte[b1.length+2*Math.max(5,numberBeeps)];
                        System.arraycopy(b1, 0, returnOrder, 0, b1.length);
                        byte[] b2=new byte[2];
                        b2[1]=0x01;
                        // Trace for 3 beeps: the frame is 4+2*5=14 bytes, bytes 4 to 9 hold three
                        // (beepLength, 0x01) pairs, and bytes 10 to 13 stay 0.
                        for (int bIn = 0; bIn < numberBeeps; bIn++) {
                                    b2[0]=tci.getBeepLength();
                                    System.arraycopy(b2,0,returnOrder,b1.length+bIn*2,2);
                                    LOGGER.debug(tci.getTerminalID()+" Pridavam piskani");
                                }
                        composeOrder.setOrder(tci.getAdress(),"I",returnOrder);                        
                        // Cleared here, so the next pass sends a lock, clock or poll frame unless
                        // serialEvent sets the flag again.
                        tci.setHasAnswer(false);
                        b1=null;b2=null;returnOrder=null;
                    }

                    else{
                        if (tci.getLock()){
                            try {
                                // The text is encoded as Windows-1250 before finalizeByteArray. If
                                // encoding fails, setOrder is skipped and composeOrder keeps its
                                // previous frame.
                                if (tci.getHasTerminalDisplay())
                                    composeOrder.setOrder(tci.getAdress(),"Er",Display.finalizeByteArray("Načítám data...".getBytes("Windows-1250")));
                                else
                                    composeOrder.setOrder(tci.getAdress(),"U",new byte[]{0x00});
                            } catch (UnsupportedEncodingException ex) {
                                java.util.logging.Logger.getLogger(MainPort.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            this.afterSendTime=this.afterDataSendTime;
                            // Counts one pass for each cycle this terminal spends locked.
                            tci.addCycles();
                        }
                        else{
                            
                            //Nastaveni hlasitosti piskani
                            if (tci.getVolume().compareTo("-1")!=0){
                                LOGGER.info(tci.getTerminalID()+" Nastavuji hlasitost piskani");
                                try {
                                    composeOrder.setOrder(tci.getAdress(),"Eh",Display.finalizeByteArray(tci.getVolume().getBytes("Windows-1250")));
                                } catch (UnsupportedEncodingException ex) {
                                    java.util.logging.Logger.getLogger(MainPort.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                tci.setVolume("-1");
                                this.spc.sendMessage(this.composeOrder.getByteOrder());
                                try{
                                    Thread.sleep(this.afterDataSendTime);
                                }catch (Exception e){}
                            }
                            
                            tz=TimeZone.getDefault();

                            // The calendar is loaded from isConnected plus the zone's raw offset.
                            // The interval test and the time string below use this value, not the
                            // local system clock.
                            cal.setTimeInMillis(isConnected+tz.getRawOffset());
                            //nastaveni casu do terminaluce
                                if (tci.getLastClockSetTime()+this.timeSetInterval<cal.getTimeInMillis()){
                                    //nedele ma v terminalu hodnotu 7, pondeli 1

                                    int dayOfWeek;
                                    // Calendar numbers days from Sunday 1 to Saturday 7, so Monday
                                    // 2 becomes 1 and Saturday 7 becomes 6.
                                    if (cal.get(Calendar.DAY_OF_WEEK)==1){
                                        dayOfWeek=7;
                                    }else{
                                        dayOfWeek=cal.get(Calendar.DAY_OF_WEEK)-1;
                                    }

                                    // Builds 14 digits: the last two digits of the year, then two
                                    // digits each for month (MONTH is zero-based, hence +1), day,
                                    // weekday, hour of the 24-hour day, minute and second.
                                    String timeSet=(cal.get(Calendar.YEAR)+"").substring(2, 4)+StringConvertor.addZerosTo2((cal.get(Calendar.MONTH)+1)+"")+StringConvertor.addZerosTo2(cal.get(Calendar.DAY_OF_MONTH)+"")+StringConvertor.addZerosTo2(dayOfWeek+"")+StringConvertor.addZerosTo2(cal.get(Calendar.HOUR_OF_DAY)+"")+StringConvertor.addZerosTo2(cal.get(Calendar.MINUTE)+"")+StringConvertor.addZerosTo2(cal.get(Calendar.SECOND)+"");
                                    // Stored before sending, so the next clock set waits
                                    // timeSetInterval even if this frame is lost.
                                    tci.setLastClockSetTime(cal.getTimeInMillis());
                                    LOGGER.debug(tci.getTerminalID()+" Cekam, nez nastavim cas");
                                    
                                    byte [] bt;
                                    try {
                                        bt = Display.finalizeByteArray(timeSet.getBytes("Windows-1250"));
                                    } catch (UnsupportedEncodingException ex) {
                                        java.util.logging.Logger.getLogger(MainPort.class.getName()).log(Level.SEVERE, null, ex);
                                        // On an encoding error bt stays null and setOrder below
                                        // receives null.
                                        bt=null;
                                    }
                                    this.composeOrder.setOrder(tci.getAdress(),"ET",bt);
                                    bt=null;
                                    this.afterSendTime=this.afterDataSendTime;
                                }
                                else{
                                    // Plain poll: U with a single zero byte, followed by the
                                    // shorter afterCallSendTime pause.
                                    byte[] bt={0x00};
                                    this.composeOrder.setOrder(tci.getAdress(),"U",bt);
                                    bt=null;
                                    this.afterSendTime=this.afterCallSendTime;
                                }

                        }
                    }
                    // requestOldData is set by serialEvent on result -4. In that case the stored
                    // copy from getCommByte is resent instead of the frame composed in this pass,
                    // and printable terminals print again.
                    if (tci.getRequestOldData()){
                            this.spc.sendMessage(tci.getCommByte());
                            LOGGER.info(tci.getTerminalID()+" Odesílám odpověď: "+StringConvertor.hexToString(tci.getCommByte()));
                            if (tci.isPrinteable()){
                                LOGGER.debug(tci.getTerminalID()+" Pokus o opakovaný tisk");
                                printableTerminal(tci);
                            }
                            tci.setRequestOldData(false);
                    }
                    else{
                        //normalni rezim odesilani dat
                        this.spc.sendMessage(this.composeOrder.getByteOrder());
                        // A frame whose byte at index 2 is 0x55 or 0x45 is not kept. Any other
                        // frame replaces the terminal's commByte as the copy resent on a -4 reply.
                        if (composeOrder.getByteOrder()[2] != 0x55 && composeOrder.getByteOrder()[2] != 0x45){
                            tci.setCommByte(this.composeOrder.getByteOrder());
                            LOGGER.debug(tci.getTerminalID()+" Ukládám stará data pro případ chyby: "+StringConvertor.hexToString(composeOrder.getByteOrder()));
                        }
                    }
                    // Gives the frame afterSendTime ms on the line before RTS is dropped.
                    try{
                        Thread.sleep(this.afterSendTime);
                    }catch (Exception e){}
                    //vypnuti max rs232 do pozice read
                    this.getSerialPort().setRTS(false);
                    // After RTS drops, waits afterRTSFalseTime ms before receive events are
                    // enabled.
                    try{
                        Thread.sleep(this.afterRTSFalseTime);
                    }catch (Exception e){}
                    // Outside test mode a fresh stream is taken from the port on each pass;
                    // serialEvent reads through getInputStream.
                    if (!isTest()){                   
                        try {
                            inputStream= this.getSerialPort().getInputStream();
                        } catch (IOException e) {
                            LOGGER.error("Chyba pri vytvareni input streamu");
                        }
                    }

                    // Enables DATA_AVAILABLE events, which reach serialEvent. The cycleTime pause
                    // that ends the pass leaves room for the reply.
                    this.getSerialPort().notifyOnDataAvailable(true);

                    try {
                        this.getInputStream().close();
                    } catch (IOException e) {
                        LOGGER.error("Nepodarilo se uzavrit input stream");
                    }
                    try{
                        Thread.sleep(this.cycleTime);
                    }catch (Exception e){}
                }
            }
            // Reached once doCommunication is false; the loop waits 2 s and then closes the port.
            try{
                Thread.sleep(2000);
            }catch (Exception e){}
            LOGGER.info("Zaviram seriovy port");
            this.getSerialPort().close();
        }//port
    }

    /**
     * Scans all ports known to the comm library and opens the serial port whose name equals
     * defaultPort, with owner GalriRex and a 2000 ms open timeout. It then applies baud, data
     * bits, stop bits and parity from PortConfiguration. Returns false when no such port exists or
     * it is in use; a parameter error is only logged and the result stays true.
     */
    private boolean createPort(){
        boolean portFound=false;
        portList = CommPortIdentifier.getPortIdentifiers();
        while (portList.hasMoreElements()) {
            portId = (CommPortIdentifier) portList.nextElement();
                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    if (portId.getName().equals(this.defaultPort)) {
                        portFound = true;
                        LOGGER.info("Nalezen port: "+this.defaultPort);
                        try {
                            serialPort = (SerialPort) portId.open("GalriRex",2000);
                        }
                        catch (PortInUseException e) {
                            LOGGER.error("Bohuzel port je jiz vyuzivan.");
                            portFound=false;
                            // Keeps scanning after a busy port, with portFound reset, so the error
                            // message below is logged unless another match opens.
                            continue;
                        }
                        try {
                            serialPort.setSerialPortParams(portConfigurator.getBaud(),
                                    portConfigurator.getDataBits(),
                                    portConfigurator.getStopBits(),
                                    portConfigurator.getParity());
                        }
                        catch (UnsupportedCommOperationException e) {
                            LOGGER.error("Chyba pri nastavovani portu. Port takovou hodnotu nepodporuje",e);
                        }
                    }
                }
            }
        
        if (!portFound) {
            LOGGER.error("port "
                    + this.defaultPort
                    + " nebyl nalezen, nebo je zablokovan. "
                    + "Overte take, zda mate na port prava. Pokud jste je nenastavovali "
                    + "zkuste chmod 777 /dev/ttyS0 (resp. jiny port).");            
        }
        return portFound;
    }
    
    
    /**
     * Sends a receipt to the terminal's printer as five 20-byte i frames: the date, the display
     * text, the user name, the print time, and finally line feeds with a cut command. Each chunk
     * writes all 20 bytes of the reused buffer, so nothing from the previous chunk remains, and
     * each is followed by the afterPrintSet pause. Returns without printing when the terminal has
     * no user.
     */
    private void printableTerminal(TerminalCommonInterface tci){
                TerminalVydej terminalVydej=(TerminalVydej)tci;
                if (tci.getUser()==null)
                    return;
                // EEEE is the full weekday name in the default locale; kk is the hour of the day
                // from 1 to 24.
                SimpleDateFormat formatterDate = new SimpleDateFormat("EEEE dd.MM.yy");
                SimpleDateFormat parserDate = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatterTime = new SimpleDateFormat("kk:mm dd.MM.");
                String date=formatterDate.format(Calendar.getInstance().getTime());
                //Pro kuchynskou linku nastavi datum na zitrek
                if (terminalVydej instanceof TerminalVydejPrintNextDay){
                    // getDateNext must use the yyyy-MM-dd form. If parsing fails, the warning is
                    // logged and today's date is kept.
                    try {
                        String dateNext=((TerminalVydejPrintNextDay)terminalVydej).getDateNext();
                        date=formatterDate.format(parserDate.parse(dateNext));
                    } catch (ParseException ex) {
                        LOGGER.warn(tci.getTerminalID()+" Nepodařilo se zformátovat datum",ex);
                    }
                    
                    
                }
                String time=formatterTime.format(Calendar.getInstance().getTime());
                byte[] bt=new byte[20];
                try{
                    //Vypise datum
                    bt[0]=0x01;
                    bt[1]=0x1B;//escape
                    bt[2]=0x57;//Big pismo
                    bt[3]=0x31;//Big pismo - 1 =   ON
                    // The date is padded to 15 characters and exactly 15 bytes are copied into
                    // bytes 4 to 18, so a longer date is cut. If internationalToEnglish returns
                    // fewer than 15 bytes, arraycopy throws and the catch at the end abandons the
                    // remaining chunks.
                    System.arraycopy(StringConvertor.internationalToEnglish(StringUtils.rightPad(date, 15)).getBytes(), 0, bt, 4, 15);
                    bt[19]=0x24;//konec
                    composeOrder.setOrder(tci.getAdress(),"i",bt);
                    this.spc.sendMessage(this.composeOrder.getByteOrder());

                    try{
                        Thread.sleep(this.afterPrintSet);
                        }catch (Exception ignore){}


                    //vypise text z displeje
                    bt[0]=0x01;
                    bt[1]=0x0D;//CR
                    bt[2]=0x0A;//LF
                    // Fourteen bytes of display text fill bytes 3 to 16, between the CR LF pair
                    // and the closing CR LF.
                    System.arraycopy(StringConvertor.internationalToEnglish(StringUtils.rightPad(terminalVydej.getTempDisplayText(), 14)).getBytes(), 0, bt, 3, 14);
                    bt[17]=0x0D;//konec
                    bt[18]=0x0A;//konec
                    bt[19]=0x24;//konec
                    composeOrder.setOrder(tci.getAdress(),"i",bt);
                    this.spc.sendMessage(this.composeOrder.getByteOrder());

                    try{
                        Thread.sleep(this.afterPrintSet);
                        }catch (Exception ignore){}



                    //vypise jmeno uzivatele
                    bt[0]=0x01;

                    // The user name is padded to 17 bytes and fills bytes 1 to 17. This overwrites
                    // the CR LF left in bytes 1 and 2 by the previous chunk.
                    System.arraycopy(StringConvertor.internationalToEnglish(StringUtils.rightPad(terminalVydej.getUser().getName(), 17)).getBytes(), 0, bt, 1, 17);
                    bt[18]=0x0D;//konec
                    bt[19]=0x24;//konec
                    composeOrder.setOrder(tci.getAdress(),"i",bt);
                    this.spc.sendMessage(this.composeOrder.getByteOrder());

                    try{
                        Thread.sleep(this.afterPrintSet);
                        }catch (Exception ignore){}


                    //vypise cas tisku
                    bt[0]=0x01;
                    bt[1]=0x0A;//LF
                    // The pattern kk:mm dd.MM. yields 12 characters, so the pad adds nothing and
                    // bytes 2 to 13 are filled.
                    System.arraycopy(StringUtils.rightPad(time, 12).getBytes(), 0, bt, 2, 12);
                    bt[14]=0x0D;//CR
                    bt[15]=0x0A;//LF
                    bt[16]=0x0D;//CR
                    bt[17]=0x0A;//LF
                    bt[18]=0x0A;//LF
                    bt[19]=0x24;//konec
                    composeOrder.setOrder(tci.getAdress(),"i",bt);
                    this.spc.sendMessage(this.composeOrder.getByteOrder());
                    try{
                        Thread.sleep(this.afterPrintSet);
                        }catch (Exception ignore){}

                    //doplneni pomocnych bytu pro zachovani delky
                    bt[0]=0x01;
                    bt[1]=0x0A;//LF
                    // Copies 8 of the 12 pad spaces into bytes 2 to 9, which keeps the chunk at 20
                    // bytes.
                    System.arraycopy(StringUtils.rightPad("", 12).getBytes(), 0, bt, 2, 8);

                    //posune o radku
                    bt[10]=0x0A;//LF
                    bt[11]=0x0A;//LF
                    bt[12]=0x0A;//LF
                    bt[13]=0x0A;//LF
                    bt[14]=0x0A;//LF
                    bt[15]=0x0A;//LF

                    bt[16]=0x1B; //  	Kód odřezu
                    bt[17]=0x64; //Definuje zastřižení
                    bt[18]=0x31; //Hodnota posunu

                    bt[19]=0x24;//konec

                    composeOrder.setOrder(tci.getAdress(),"i",bt);
                    this.spc.sendMessage(this.composeOrder.getByteOrder());

                    try{
                        Thread.sleep(this.afterPrintSet);
                        }catch (Exception ignore){}
                    LOGGER.debug(tci.getTerminalID()+"TISK: "+terminalVydej.getTempDisplayText()+", "+terminalVydej.getUser().getName());
                }
                catch (ArrayIndexOutOfBoundsException ignore){
                }
                
                bt=null;                
                
    }


    /**
     * Handles port events. BI, OE, FE, PE and RI fall through to a bare break and are ignored.
     * DATA_AVAILABLE reads one reply, checks it and updates the sending terminal's flags for the
     * next pass of communicate.
     */
    public void serialEvent(SerialPortEvent event) throws RuntimeException{
        switch (event.getEventType()) {
         case SerialPortEvent.BI:

         case SerialPortEvent.OE:

         case SerialPortEvent.FE:

         case SerialPortEvent.PE:

         case SerialPortEvent.RI:
           break;

         case SerialPortEvent.DATA_AVAILABLE:
             //zřízení bufferu pro příjem znaků ze sériového portu
             byte[] readBuffer = new byte[this.maxIncommingLength];
             // Waits beforeReadTime ms so more of the reply is buffered before the single read
             // call.
             try{
                Thread.sleep(this.beforeReadTime);
             }catch (Exception e){}
             try {
                 
                 //naplnení bufferu daty
                 this.getInputStream().read(readBuffer);
                 // Byte 1 of the reply gives the frame length, and values below 2 end processing.
                 // Bytes above 0x7F read as negative and are dropped too. Example: a length of 12
                 // copies bytes 0 to 11 into b3. A length above maxIncommingLength makes arraycopy
                 // throw ArrayIndexOutOfBoundsException, which is logged at debug level.
                 int length=readBuffer[1];
                if (length<2)
                     break;
                 byte []b3=new byte[length];
                 System.arraycopy(readBuffer, 0, b3, 0, length);
                 String ord=StringConvertor.hexToString(b3);
                 // The CRC is checked on the hex text of b3; a failure drops the reply without
                 // touching any terminal flags.
                 if (!CrcUtils.isCorrect(ord)){
                     LOGGER.error("CRC kod nesouhlasi. Prikaz byl pravdepodobne poskozen pri prenosu nebo je neuplny. Zkontrolujte linku, prevodnik a predevsim casovani: "+ord+ " ["+ord.length()+"]");
                     break;
                 }
                 LOGGER.info("CRC kod souhlasi. Prikaz byl prijat a bude zpracovavan. Prijato "+ord);
                 // A short frame is only logged; processing continues.
                 if(!(ord.length()>=20)){
                     LOGGER.debug("Prikaz ma delku jen: "+ord.length());
                }
                    
                //dohladani terminalu dle source adresy, ktera je vzdy na stejnem miste
                int sourceAdress=Integer.parseInt(ord.substring(16,18),16);
                // Characters 16 and 17 of the hex text give the source address, and the terminal
                // is taken from list index address minus 17 (address 0x12, or 18, gives index 1).
                // An index outside the list throws and is logged by the catch blocks. An address
                // mismatch is only logged, and the terminal is still used.
                TerminalCommonInterface tempTerminal = this.getTerminals().get(sourceAdress-17);
                if (tempTerminal.getAdress()!=sourceAdress){
                    LOGGER.fatal("Nesouhlasi adresy terminalu. Kriticka chyba.");
                }
                else{
                    LOGGER.debug("Rovnaji se");
                }

                int orderResult=-1;
                // Characters 14 and 15 of the hex text are handed to setStrReader before doAction
                // runs.
                tempTerminal.setStrReader(ord.substring(14, 16));
                // The lock stays set while doAction runs. The send loop checks it, and while it is
                // set that loop sends a "loading data" display text instead of polling; a terminal
                // without display is polled.
                tempTerminal.setLock(true);
                
                // Cleared first, so only a -4 result from this reply turns retransmission on.
                tempTerminal.setRequestOldData(false);
                // doAction receives the whole 30-byte buffer, not the trimmed b3.
                orderResult=tempTerminal.doAction(readBuffer);

                switch (orderResult){
                    case 1:
                        LOGGER.debug("Signal rozpoznan jako prikaz a uspesne zpracovan");
                        tempTerminal.setBeepLength((byte)0x82);
                        tempTerminal.setHasAnswer(true);
                        break;
                    case 0:
                        LOGGER.debug("Signal rozpoznan jako prikaz, ale cip nenalezen v databazi, nebo nema uzivatel platnou objednavku");
                        tempTerminal.setBeepLength((byte)0x88);
                        tempTerminal.setHasAnswer(true);
                        
                        break;
                    case -1:
                        LOGGER.warn("Prikaz byl pravdepodobne poskozen. Pro vice informaci prepnete logger do modu debug");
                        //error order
                        tempTerminal.setHasAnswer(true);
                        if (tempTerminal.getHasTerminalDisplay()){
                            tempTerminal.getDisplay().nullDisplay();
                            tempTerminal.getDisplay().setEXPosition("Chyba dat", 3);

                            tempTerminal.getDisplay().setEXPosition("Chyba dat", 1);
                        }
                        break;
                    case -2:
                        LOGGER.debug("Sberac chybovych hlaseni pro vypis na terminal - obvykle pri tlacitku");
                        tempTerminal.setBeepLength((byte)0x88);
                        tempTerminal.setHasAnswer(true);

                        break;
                    case -4:
                        LOGGER.info("Zadost o poslani starych dat");
                        tempTerminal.setRequestOldData(true);
                        tempTerminal.setHasAnswer(true);
                        
                        break;
                }
                
                // Reached only when doAction returns; an exception jumps to the catch blocks with
                // the lock still set.
                tempTerminal.setLock(false);

                tempTerminal=null;
                b3=null;
                ord=null;

                }catch(IOException e){
                    LOGGER.fatal("Chyba pri nacitani prikazu.",e);
                }
                catch(ArrayIndexOutOfBoundsException ignore){
                    LOGGER.debug("Chyba pri zpracovani prikazu.",ignore);
                }
                catch(Exception e){
                    LOGGER.fatal("Chyba pri zpracovani prikazu.",e);
                }
                readBuffer=null;
                break;
        }
    }
    

    
    
    /**
     * Returns the field itself, so callers see and change the same list that communicate and
     * serialEvent use.
     */
    public List<TerminalCommonInterface> getTerminals() {
        return this.terminals;
    }

    /**
     * A replacement list must keep terminals ordered by address, since serialEvent indexes by
     * address minus 17.
     */
    public void setTerminals(List<TerminalCommonInterface> terminals) {
        this.terminals = terminals;
    }

    /**
     * Runnable entry point; runs communicate on the calling thread until its loop ends.
     */
    public void run() {
        this.communicate();
        
    }

    public SerialPort getSerialPort() {
        return serialPort;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Used together with setTest(true): communicate then keeps this stream, and serialEvent reads
     * from it instead of the port's.
     */
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }   
}
