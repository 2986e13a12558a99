/*
 * Contract between the main loop and every kind of terminal. Setters inject the application
 * context, the database manager, global settings and the printer. init prepares the terminal, and
 * doAction handles one received frame and returns a result code. The remaining members expose
 * per-terminal state that is read and updated between frames, such as answer, lock, clock-set
 * time, beep and the command bytes to send. TestDatabase.terminals sets the context, the manager
 * and the settings before init, and the printer after it.
 */
package galrirex.terminals;

import org.springframework.context.ApplicationContext;

import galrirex.comm.GlobalSetting;
import galrirex.database.DBManager;
import galrirex.termutils.Display;
import galrirex.user.User;

/**
 * Terminal, jak ho obsluhuje hlavni smycka MainPort.
 */
public interface TerminalCommonInterface {

    void init();

    void nullData();

    int doAction(byte[] byteBuffer);

    String getTerminalName();

    void setApplicationContext(ApplicationContext applicationContext);

    void setDBManager(DBManager db);

    void setGlobalSetting(GlobalSetting globalSetting);

    void setPrinter(boolean printer, String printerDevice);

    boolean isPrinteable();

    int getAdress();

    int getTerminalID();

    User getUser();

    Display getDisplay();

    boolean getHasTerminalDisplay();

    boolean getHasAnswer();

    void setHasAnswer(boolean ans);

    boolean isSendVersion();

    void setSendVersion(boolean sendVersion);

    boolean getLock();

    void setLock(boolean lock);

    void addCycles();

    byte getSegment();

    char getMealBeep();

    byte getBeepLength();

    void setBeepLength(byte bl);

    String getVolume();

    void setVolume(String vol);

    long getLastClockSetTime();

    void setLastClockSetTime(long timeInMillis);

    boolean getRequestOldData();

    void setRequestOldData(boolean rqOldData);

    byte[] getCommByte();

    void setCommByte(byte[] commOrder);

    void setStrReader(String reader);
}
