/*
 * Reads the terminal rows of one router instance, ordered by address, and turns each into a
 * terminal object according to its numeric type code. The list is filled once in the constructor
 * and handed out by getTerminalAdresses. Rows of an unknown type are logged and skipped. A
 * database error is logged and leaves the terminals read before it, so construction itself never
 * fails. The reset count and volume from the caller go unchanged to every terminal.
 */
package galrirex.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import galrirex.terminals.TerminalClassical;
import galrirex.terminals.TerminalClassicalBonap;
import galrirex.terminals.TerminalClassicalBonapMundiBopak;
import galrirex.terminals.TerminalClassicalMeals;
import galrirex.terminals.TerminalClassicalServery;
import galrirex.terminals.TerminalCommonInterface;
import galrirex.terminals.TerminalMinutka;
import galrirex.terminals.TerminalObjednavka;
import galrirex.terminals.TerminalOrbisPristupCip;
import galrirex.terminals.TerminalVydej;
import galrirex.terminals.TerminalVydejPrintNextDay;

/**
 * Nacte terminaly teto instance z tabulky rtr_terminals, serazene podle adresy.
 */
public class Router {

    private static final Logger LOGGER = Logger.getLogger(Router.class);

    /**
     * Filled only by the constructor; the getter hands out this same list.
     */
    private final List<TerminalCommonInterface> terminals = new ArrayList<>();

    public Router(DBManager dbmanager, int instance, int resetAfter, String volume) {
        ResultSet rs = null;
        PreparedStatement pstm = null;
        try {
            // A failure here or while reading rows is caught below, so the caller gets an empty or
            // partial list instead of an exception.
            pstm = dbmanager.getPreparedStatement("SELECT * FROM rtr_terminals WHERE instance = ? ORDER BY address");
            pstm.setInt(1, instance);
            rs = pstm.executeQuery();
            while (rs.next()) {
                TerminalCommonInterface terminal = createTerminal(rs, resetAfter, volume);
                // Null comes from the default branch of createTerminal.
                if (terminal == null) {
                    LOGGER.error("Neznamy typ terminalu " + rs.getInt("type") + " na adrese " + rs.getInt("address"));
                } else {
                    LOGGER.info("Nacten terminal " + terminal.getTerminalName() + " ID: " + rs.getInt("ID") + " adresa: " + rs.getInt("address"));
                    terminals.add(terminal);
                }
            }
        } catch (SQLException e) {
            LOGGER.error("Nepodarilo se nacist terminaly z databaze", e);
        } finally {
            // The result set is closed before the statement. Close errors are ignored so that the
            // second close still runs.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ignore) {
                }
            }
            if (pstm != null) {
                try {
                    pstm.close();
                } catch (SQLException ignore) {
                }
            }
        }
    }

    /**
     * All common columns are read before the switch, so each must exist in the table even for
     * types that do not use it. JDBC getInt returns 0 for an SQL NULL.
     */
    private TerminalCommonInterface createTerminal(ResultSet rs, int ra, String vol) throws SQLException {
        int adr = rs.getInt("address");
        int type = rs.getInt("type");
        boolean display = rs.getBoolean("display");
        int placeID = rs.getInt("place_id");
        int id = rs.getInt("ID");
        int week = rs.getInt("week");
        String configuration = rs.getString("configuration");
        // Several codes share one class: 1, 3, 13, 31, 32 and 311 all give TerminalVydej. Any code
        // not listed, for example 7, gives null.
        switch (type) {
            case 1:
            case 3:
            case 13:
            case 31:
            case 32:
            case 311:
                return new TerminalVydej(adr, type, display, placeID, id, ra, vol);
            case 12:
                return new TerminalVydejPrintNextDay(adr, type, display, placeID, id, ra, vol);
            case 2:
                return new TerminalClassical(adr, type, display, placeID, week, id, ra, vol, configuration);
            case 21:
                return new TerminalClassicalBonap(adr, type, display, placeID, week, id, ra, vol, configuration);
            case 22:
                return new TerminalClassicalBonapMundiBopak(adr, type, display, placeID, week, id, ra, vol, configuration);
            case 23:
                return new TerminalClassicalMeals(adr, type, display, placeID, week, id, ra, vol, configuration);
            case 24:
                return new TerminalClassicalServery(adr, type, display, placeID, week, id, ra, vol, configuration);
            case 4:
                // The mode column is read as a boolean for type 4 and as an int for type 9.
                return new TerminalMinutka(adr, type, display, placeID, id, ra, vol, rs.getBoolean("mode"));
            case 5:
                return new TerminalObjednavka(adr, type, display, placeID, id, ra, vol);
            case 9:
                return new TerminalOrbisPristupCip(adr, type, display, placeID, rs.getInt("mode"), id, ra, vol);
            default:
                return null;
        }
    }

    public List<TerminalCommonInterface> getTerminalAdresses() {
        return terminals;
    }
}
