/*
 * Hands out statements on one shared JDBC connection from the injected DataSource. The connection
 * is opened on first use and reopened whenever it is found closed. setDataSource must be called
 * before the first statement is requested. Callers own the statements they receive and must close
 * them; doPreparedStatement closes its own.
 */
package galrirex.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Spojeni programu s databazi. Drzi jedno spojeni a po jeho uzavreni otevre nove.
 */
public class DBManager {

    private static final Logger LOGGER = Logger.getLogger(DBManager.class);

    private DataSource dataSource;
    private Connection connection;

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Synchronized so that the closed check and the reopen happen together, and two threads cannot
     * both open a connection.
     */
    private synchronized Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            LOGGER.info("Otviram spojeni s databazi");
            connection = dataSource.getConnection();
        }
        return connection;
    }

    /**
     * @return posuvny Statement, nebo null kdyz neni spojeni s databazi
     */
    public Statement getStatement() {
        try {
            // Scroll-insensitive and read-only, so callers can move back and forth through the
            // result.
            return getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (SQLException e) {
            LOGGER.error("Nepodarilo se vytvorit spojeni s databazi", e);
            // On failure callers get null rather than an exception and must check for it.
            return null;
        }
    }

    public PreparedStatement getPreparedStatement(String sql) throws SQLException {
        return getConnection().prepareStatement(sql);
    }

    /**
     * Navaze parametry v danem poradi a provede prikaz.
     */
    public int doPreparedStatement(String sql, List<SQLParam> params) throws SQLException {
        PreparedStatement pstm = getPreparedStatement(sql);
        try {
            // JDBC parameters count from 1, so list item i binds at i + 1. Example:
            // [("a","5","int"), ("b","x","text")] gives setInt(1, 5) and setString(2, "x").
            for (int i = 0; i < params.size(); i++) {
                if ("int".equals(params.get(i).getType())) {
                    // A value that is not a number under type "int" throws NumberFormatException;
                    // the finally block still closes the statement.
                    pstm.setInt(i + 1, Integer.parseInt(params.get(i).getValue()));
                } else {
                    pstm.setString(i + 1, params.get(i).getValue());
                }
            }
            return pstm.executeUpdate();
        } finally {
            pstm.close();
        }
    }
}
