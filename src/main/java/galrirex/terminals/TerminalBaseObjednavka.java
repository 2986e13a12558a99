package galrirex.terminals;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import galrirex.comm.OrderLimit;
import galrirex.database.SQLParam;
import galrirex.termutils.Relation;

public abstract class TerminalBaseObjednavka extends TerminalBaseButton implements TerminalCommonInterface {
	// promenna co uchovava posledni precetenou kartu pro terminal Objednavky
	private String chipReadedForObjednavkaTerminal;
	
	/**
	 * Character that marks a forbidden entry.
	 */
	protected final static char ZAKAZANY_SYMBOL = '*';    

	/**
	 * Ulozi cislo posledne precetene karty do globalni promenne
	 * ktera je urcena pro terminal Objednavky.
	 * @param chip Cislo nove precetene karty.
	 */
	protected void setChipReadedForObjednavkaTerminal(String chip) {
		// Clearing to null first has no effect; the field ends up holding chip, which may itself
		// be null.
		chipReadedForObjednavkaTerminal = null;
		chipReadedForObjednavkaTerminal = chip;
	}

	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String ENABLED = "enable";
	public static final String DISABLED = "disable";
	
	/**
	 * Ziska jiz precetenou kartu vlozenou v terminalu Objednavka.
	 * @return Cislo karty.
	 */
	protected String getChipReadedForObjednavkaTerminal() {
		return chipReadedForObjednavkaTerminal;
	}
	
	/**
	 * Nacte limity objednavani a ruseni z platne sablony s nejvyssi prioritou.
	 * @return limit, nebo <b>null</b> pokud nebyl nalezen nebo doslo k chybe.
	 */
	protected OrderLimit getLimit(int meal, int placeId, int interval) {
        ResultSet rs = null;
        Statement stm = dbmanager.getStatement();
        try {
            // Only the template valid on the target day (today plus interval) is used: it must
            // match this meal variant, this place, and either all categories (0) or the user's
            // category, and the highest Priority wins.
            rs = stm.executeQuery(
            		"SELECT *, TIME(objednatdo) as objednatDo, TIME(zrusitdo) as zrusitDo FROM  rtr_sablony"
                    + " WHERE rtr_sablony.variant =" + meal + " AND "
                    + " id_misto = " + placeId 
                    + " and (id_kategorie = 0 or id_kategorie = " + getUser().getKategorie() + ")"
                    + " AND platiOd <= DATE_ADD(CURDATE(), INTERVAL " + interval + " DAY)"
                    + " AND platiDo >= DATE_ADD(CURDATE(), INTERVAL " + interval + " DAY)"
                    + " ORDER BY Priority DESC LIMIT 1"
            );
            // Moves the cursor before the first row, so the next() below reads the single row
            // allowed by LIMIT 1.
            rs.beforeFirst();
            if (rs.next()) {
                return new OrderLimit(
                		rs.getInt("daysObjednat"), rs.getInt("daysZrusit"),
	                	rs.getTime("objednatDo"),
	                	rs.getTime("zrusitDo"),
	                    rs.getBoolean("absolutelimitobjednat"),
	                    rs.getBoolean("absolutelimitzrusit"));
            } else {
                LOGGER.error("Nebyl nalezen limit");
                return null;
            }
        } catch (SQLException ex) {
            LOGGER.error("Neznama chyba pri vyhledavani prikazu v databazi.", ex);
            return null;
        } catch (NullPointerException ex) {
            return null;
        }  finally {
        	if (rs != null) {
        		try {
        			rs.close();
        		} catch (SQLException e) {}
        		rs = null;
        	}
        	if (stm != null) {
        		try {
        			stm.close();
        		} catch (SQLException e) {}
        		stm = null;
        	}
        }
    }
	
	/**
	 * danému uživateli přidá požadované jídlo na daný den
	 * @param interval interval, kdy má být daný režaurs změněn
	 * @return  <b>1</b> - pokud objednání změny proběhlo v pořádku. </br>
	 * 			<b>-1</b> - pokud došlo k nějaké chybě. </br>
	 * 			<b>-99</b> - při vykonání dotazu do DB došlo k chybě.
	 */
	protected int orderSpecifiedDay(int interval, int mealid, int messes) {
		Statement stm = dbmanager.getStatement();
		try {
			int rcd = hasUserSpecifiedOrdered(interval, mealid);

			// hodnota vetsi nez 1 je Objednavka_Id existujici objednavky
			if (rcd > 1) {
				LOGGER.info(this.getTerminalID() + " " + "*Obj* Existuje objednavka StrID: " + getUser().getId() + " " + interval + " dni dopredu " + "ChdId:" + mealid + " objednavam +" + messes + "ks");
				// Adds messes to the existing row instead of inserting a second row, so one user
				// keeps one order per meal and day; messes of 0 leaves Kusu unchanged, and a
				// negative value reduces it.
				stm.executeUpdate("UPDATE tobjednavky, tchody SET Kusu=Kusu+" + messes + " " + "WHERE tchody.Chod_Id = tobjednavky.Chod_Id  AND "
						+ "Objednavka_Id=" + rcd);
				if (rewritePrices(interval)) {
					return 1;
				} else {
					return -1;
				}
			} else if (rcd == -1) {
				LOGGER.info(this.getTerminalID() + " " + "*Obj* Neexistuje objednavka StrID: " + getUser().getId() + " " + interval + " dni dopredu " + "ChdId:" + mealid + " objednavam " + messes + "ks");
				
				List<SQLParam> params= new ArrayList<>();
				
				params.add(new SQLParam("Stravnik_Id", getUser().getId() + "", "int"));
				params.add(new SQLParam("Vydejna_Id", getPlaceID() + "", "int"));
				params.add(new SQLParam("Chod_Id", mealid + "", "int"));
				params.add(new SQLParam("Kusu", messes + "", "int"));
				params.add(new SQLParam("VlastChodu_Id", getUser().getVlastnostChodu() + "", "int"));
				
				// The order date is today plus interval days, so interval 2 books the day after
				// tomorrow; Jidelna_Id is fixed at 0 and ZdrojObj_Id at 4 for orders from this
				// terminal.
				dbmanager.doPreparedStatement("INSERT into tobjednavky (Stravnik_Id, Jidelna_Id, Vydejna_Id, Datum, Chod_Id,"
						+ "Kusu, CasObj, ZdrojObj_Id, DatumObj, VlastChodu_Id) VALUES (?,0,?,"
						+ "DATE_ADD(CURDATE(), INTERVAL " + interval + " DAY)" + "," + "?, ?, "
						+ "CURTIME()," + " 4, CURDATE(), ?)", params); 
				params.clear();
				
				// Prices are recalculated after every change to the order; if that fails, the
				// changed order stays in the database but the caller gets -1.
				if (rewritePrices(interval)) {
					return 1;
				} else {
					return -1;
				}
			} else {
				// Results 0 and 1 from hasUserSpecifiedOrdered land here, so an order whose
				// Objednavka_Id is 1 is never topped up.
				return -1;
			}
		} catch (SQLException ex) {
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
			return -99;
		} finally {
			try {
				stm.close();
			} catch (SQLException e) {}
			stm = null;
		}
	}
	
	/**
	 * Subtractes order to specific date
	 *
	 * @param interval give interval is number of days from today .. today + n
	 * @param mealid give mealid
	 * @param messes give messes number
	 * @return <b>1</b> if the order was cancelled or reduced.
	 * <b>-1</b> order cannot be cancelled.
	 * <b>-99</b> SQL Exeption occurs.
	 */
	protected int cancelSpecifiedDay(int interval, int mealid, int messes) {
		ResultSet rs = null;
		Statement stm = dbmanager.getStatement();
		try {
			int dt = hasUserSpecifiedOrdered(interval, mealid);

			// pokud existuje objednávka
			if (dt > 1) {
				LOGGER.info(this.getTerminalID() + " " + "*Rus* Existuje objednavka StrID: " + getUser().getId() + " " + interval + " dni dopredu " + "ChdId:" + mealid + " rusim -" + messes + "ks" );
				// najednou vezmu dotaz pro vsechnz informace, abych setril dalsimi DB dotazy
				rs = stm.executeQuery("SELECT * FROM tobjednavky WHERE Objednavka_Id = " + dt);
				rs.beforeFirst();
				if (rs.next()) {
					// pokud je kusu vetsi nez pozadovaná hodnota.

					if (rs.getInt("Kusu") > messes) {
						// snizi o pozadovanou hodnotu poce v db.
						stm.executeUpdate("UPDATE tobjednavky, tchody SET Kusu=Kusu-" + messes + " " + "WHERE tchody.Chod_Id = tobjednavky.Chod_Id  AND "
								+ "Objednavka_Id=" + dt);
						// After a partial cancel, prices are recalculated only when donations are
						// in use; a full delete below always recalculates them.
						if (gs.isUseDonation()) {
							if (rewritePrices(interval)) {
								return 1;
							} else {
								return -1;
							}
						} else {
							return 1;
						}
					} else {
						// smaze objednavku z db

						stm.executeUpdate("DELETE FROM tobjednavky" + " WHERE Stravnik_Id =" + getUser().getId() + " AND Objednavka_id = " + dt);
						if (rewritePrices(interval)) {
							return 1;
						} else {
							return -1;
						}
					}

				} else {
					return -1;
				}
			} else {
				return -1;
			}

		} catch (SQLException ex) {
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
			return -99;
		} finally {
			// rs stays null when no order was found, so the NullPointerException from closing it
			// is caught here on purpose.
			try {
				rs.close();
			} catch (SQLException e) {
			} catch (NullPointerException e) {}
			rs = null;
			try {
				stm.close();
			} catch (SQLException e) {
			} catch (NullPointerException e) {}
			stm = null;
		}
	}
	
	/**
	 * Nevydane objednavky stravnika na dany den jako {Chod_Id, Vydejna_Id, Kusu}, aby je slo
	 * obnovit, kdyz se po jejich zruseni nova objednavka nezapise.
	 */
	protected List<int[]> getUnissuedOrders(int interval) {
		List<int[]> orders = new ArrayList<int[]>();
		PreparedStatement pstm = null;
		try {
			pstm = dbmanager.getPreparedStatement("SELECT Chod_Id, Vydejna_Id, Kusu FROM tobjednavky WHERE Stravnik_Id = ? "
					+ "AND Datum = DATE_ADD(CURDATE(), INTERVAL ? DAY) AND VydanoKusu = 0 AND Kusu > 0 AND platne >= 0");
			pstm.setInt(1, getUser().getId());
			pstm.setInt(2, interval);
			ResultSet rs = pstm.executeQuery();
			while (rs.next()) {
				orders.add(new int[] {rs.getInt("Chod_Id"), rs.getInt("Vydejna_Id"), rs.getInt("Kusu")});
			}
		} catch (SQLException ex) {
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
		} finally {
			try {
				if (pstm != null) pstm.close();
			} catch (SQLException e) {}
		}
		return orders;
	}

	/**
	 * Znovu zapise objednavky z getUnissuedOrders, ktere byly mezitim zruseny.
	 */
	protected void restoreOrders(int interval, List<int[]> orders) {
		try {
			for (int[] order : orders) {
				List<SQLParam> params = new ArrayList<SQLParam>();
				params.add(new SQLParam("Stravnik_Id", getUser().getId() + "", "int"));
				params.add(new SQLParam("Vydejna_Id", order[1] + "", "int"));
				params.add(new SQLParam("interval", interval + "", "int"));
				params.add(new SQLParam("Chod_Id", order[0] + "", "int"));
				params.add(new SQLParam("Kusu", order[2] + "", "int"));
				dbmanager.doPreparedStatement("INSERT INTO tobjednavky (Stravnik_Id, Jidelna_Id, Vydejna_Id, Datum, Chod_Id, Kusu, CasObj, ZdrojObj_Id, DatumObj)"
						+ " VALUES (?,0,?,DATE_ADD(CURDATE(), INTERVAL ? DAY),?,?,CURTIME(),4,CURDATE()) ON DUPLICATE KEY UPDATE Kusu = Kusu", params);
			}
			rewritePrices(interval);
		} catch (SQLException ex) {
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
		}
	}

	/**
	 * Vraci pro dany Chod_Id(M), parove chody(Z) s podminkou, ze pro M - Z musi
	 * byt ukladan zaznam v tobjednavkách.
	 *
	 * @param meal Chod_Id pro M.
	 * @param placeId Vydejna_Id pro M.
	 * @param interval pocet dni od dnesniho dne.
	 * @return pomoci Relation(modelu dvou dvojic. M-Z a Z-M) vrati obsah DB dle
	 * dotazu.
	 */
	protected List<Relation> getMealRelations(int meal, int placeId, int interval) {
		List<Relation> lrel = null;
		ResultSet rs = null;
		Statement stm = dbmanager.getStatement();
		try {
			// Each row pairs a main course with a dependent one; the two subqueries count how many
			// of each the user already holds for the target day at this place, counting only rows
			// with platne >= 0.
			rs = stm.executeQuery(
					  "SELECT hlavni_chod_id, zavisly_chod_id,automat,chody_cnt, "
					+ " (SELECT SUM(kusu) FROM tobjednavky where vydejna_id = " + placeId + " AND chod_id = rtr_relace.hlavni_chod_id AND stravnik_id = " + getUser().getId() + " " 
					+ " AND platne >= 0 AND datum = DATE_ADD(CURDATE(), INTERVAL "+ interval +" DAY) GROUP BY stravnik_id) as pocetHlavni, "
					+ " (SELECT SUM(kusu) FROM tobjednavky where vydejna_id = " + placeId + " AND chod_id = "
					+ " rtr_relace.zavisly_chod_id AND stravnik_id = " + getUser().getId() + " AND datum = DATE_ADD(CURDATE(), INTERVAL "+ interval +" DAY)"
					+ " AND platne >= 0 "
					+ " GROUP BY stravnik_id) as pocetZavisly FROM "
					+ " rtr_sablony, rtr_relace WHERE rtr_sablony.relace_id=rtr_relace.relace_id "
					+ " AND rtr_sablony.variant =" + meal + " AND "
					+ " id_misto = " + placeId 
					+ " AND platiOd <= DATE_ADD(CURDATE(), INTERVAL " + interval + " DAY)"
					+ " AND platiDo >= DATE_ADD(CURDATE(), INTERVAL "  + interval + " DAY)" 
					+ " GROUP BY rtr_sablony.id, hlavni_chod_id, zavisly_chod_id, "
					+ " rtr_relace.relace_id "
					+ "ORDER BY Priority"); 
			// The list is created only once the query has succeeded, so null means an SQL error
			// and an empty list means no relations.
			lrel = new ArrayList<>();
			rs.beforeFirst();
			while (rs.next()) {
				// pocetHlavni and pocetZavisly are NULL when the user has no such order, and
				// getInt reads that as 0.
				lrel.add(new Relation(rs.getInt("hlavni_chod_id"), rs.getInt("zavisly_chod_id"),
						rs.getBoolean("automat"), rs.getInt("chody_cnt"), rs.getInt("pocetHlavni"), rs.getInt("pocetZavisly")));
			}

		} catch (SQLException ex) {
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
			return null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {}
			}
			rs = null;
			try {
				stm.close();
			} catch (SQLException e) {}
			stm = null;
		}
		return lrel;
	}

	/**
	 * Existuje ceník na kombinaci symbolu terminalu a kategorie uzivatele.
	 * @param symbol Symbol terminalu
	 * @return <b>true</b> pokud existuje cenik pro symbol a kategorie ID.
	 */
	protected boolean existsCenik(String symbol) {
		ResultSet rs = null;
		Statement stm = dbmanager.getStatement();
		PreparedStatement pstm = null;
		try {
			// The category is put straight into the SQL text and only the terminal symbol is bound
			// as a parameter; a price list without an end date counts as still valid.
			pstm = stm.getConnection().prepareStatement("SELECT count(*) as pocet FROM tcenik JOIN tchody ON tchody.chod_id = tcenik.chod_id WHERE tcenik.kategorie_id = " + getUser().getKategorie() + " "
					+ "AND ((tcenik.platnostcenydo >= CURDATE()) OR (tcenik.platnostcenydo IS NULL)) "
					+ "AND SymbolTerminalu = ? " 
					);
			pstm.setString(1, symbol);
			rs = pstm.executeQuery();
			if (rs.next()) {
				return rs.getInt("pocet") > 0;
			} else {
				return false;
			}
		} catch (SQLException ex) {
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
			return false;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {}
			}
			rs = null;
			if (pstm != null) {
				try {
					pstm.close();
				} catch (SQLException e) {}
			}
			// stm serves only to reach the connection here, but it is closed as well so the
			// statement taken from dbmanager is released.
			try {
				stm.close();
			} catch (SQLException e) {}
			stm = null;
		}
	}
	
	/**
	 * Existuje ceník na kombinaci cisla chodu a kategorie uzivatele.
	 * @param number Cislo chodu
	 * @return <b>true</b> pokud existuje cenik pro cislo chodu a kategorie ID.
	 */
	protected boolean existsCenikByNumber(int number) {
		ResultSet rs = null;
		Statement stm = dbmanager.getStatement();
		try {
			rs = stm.executeQuery("SELECT count(*) as pocet FROM tcenik JOIN tchody ON tchody.chod_id = tcenik.chod_id WHERE tcenik.kategorie_id = " + getUser().getKategorie() + " "
					+ "AND ((tcenik.platnostcenydo >= CURDATE()) OR (tcenik.platnostcenydo IS NULL)) "
					+ "AND CisloChodu = " + number);
			if (rs.next()) {
				return rs.getInt("pocet") > 0;
			} else {
				return false;
			}
		} catch (SQLException ex) {
			LOGGER.error("Chyba v SQL dotazu. Prosim overte jeho spravnost.", ex);
			return false;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {}
			}
			rs = null;
			try {
				stm.close();
			} catch (SQLException e) {}
			stm = null;
		}
	}

}
