/*
 * Finds the chip code of the diner with a given evidence number by joining diners to chips.
 * Spring's queryForObject demands exactly one row.
 */
package galrirex.terminals;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class TerminalBaseDao extends JdbcDaoSupport {

    /**
     * @throws org.springframework.dao.IncorrectResultSizeDataAccessException kdyz cislu neodpovida prave jeden cip
     */
    public String getChipCodeByUserEvidenceNumber(Integer evidenceNumber) {
        return getJdbcTemplate().queryForObject("SELECT tcipy.CipKod FROM tcipy"
                + " JOIN tstravnici ON tstravnici.Cip_Id = tcipy.Cip_Id"
                + " WHERE tstravnici.EvidencniCislo = ?", String.class, evidenceNumber);
    }
}
