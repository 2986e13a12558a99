/*
 * Access terminal variant that grants entry when the presented chip is found in the database. It
 * logs each decision together with the holder's diner id. It supplies only the permission check
 * and the name; everything else is inherited from TerminalOrbisPristup.
 */
package galrirex.terminals;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Pristupovy terminal: vstup povoli cipu, ktery je v databazi.
 */
public class TerminalOrbisPristupCip extends TerminalOrbisPristup {

    private final static String terminalName = "Pristup";

    public TerminalOrbisPristupCip(int adr, int type, boolean hasTerminalGraphicalDisplay, int placeID, int mode, int id, int ra, String vol) {
        super(adr, type, hasTerminalGraphicalDisplay, placeID, mode, id, ra, vol);
    }

    @Override
    protected boolean isPermitted(String chipCode) {
        int cipId = isChipInDatabase(chipCode);
        // isChipInDatabase signals an unknown chip with -1; any other value is the chip id.
        boolean permitted = cipId != -1;
        // For a rejected chip the id -1 matches no diner, so the log gets diner 0.
        log(getStravnikId(cipId), permitted ? "Vstup povolen" : "Vstup zakazan", permitted);
        return permitted;
    }

    /**
     * @return Stravnik_Id drzitele cipu, 0 kdyz cip nikomu nepatri
     */
    private int getStravnikId(int cipId) {
        try {
            PreparedStatement pstmt = dbmanager.getPreparedStatement("SELECT Stravnik_Id FROM tstravnici WHERE Cip_Id = ?");
            try {
                pstmt.setInt(1, cipId);
                ResultSet rs = pstmt.executeQuery();
                // Only the first matching row is used if several diners share the chip.
                return rs.next() ? rs.getInt("Stravnik_Id") : 0;
            } finally {
                pstmt.close();
            }
        } catch (SQLException ex) {
            // An SQL error is logged and treated as no holder, so the access decision itself is
            // not affected.
            LOGGER.error("Chyba pri hledani drzitele cipu", ex);
            return 0;
        }
    }

    @Override
    public String getTerminalName() {
        return terminalName;
    }
}
