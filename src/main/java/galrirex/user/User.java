/*
 * Immutable record of a logged-in diner: name, id, category, a credit-check switch with its limit,
 * a special-rule code, a course property and serving-place settings. Every field is set once by
 * the constructor. isOnlyOneMessPerMeal tests the special rule against one GlobalSetting constant.
 */
package galrirex.user;

import galrirex.comm.GlobalSetting;

/**
 * Stravnik prihlaseny cipem na terminalu.
 */
public class User {

    private final String jmeno;
    private final String prijmeni;
    private final int id;
    private final int kategorie;
    private final boolean kontrolovatKredit;
    private final double maxKredit;
    private final int specialniPravidlo;
    private final int vlastnostChodu;
    private final boolean hromadny;
    private final boolean fixVydejna;
    private final int vydejna;

    public User(String jmeno, String prijmeni, int id, int kategorie, boolean simulacekr, double limitkr,
            int specialniPravidlo, int vlastnostChodu, boolean hromadny, boolean fixVydejna, int vydejna) {
        this.jmeno = jmeno;
        this.prijmeni = prijmeni;
        this.id = id;
        this.kategorie = kategorie;
        // simulacekr is stored as kontrolovatKredit and limitkr as maxKredit. Argument order
        // matters, because neighbours share types, such as the booleans hromadny and fixVydejna.
        this.kontrolovatKredit = simulacekr;
        this.maxKredit = limitkr;
        this.specialniPravidlo = specialniPravidlo;
        this.vlastnostChodu = vlastnostChodu;
        this.hromadny = hromadny;
        this.fixVydejna = fixVydejna;
        this.vydejna = vydejna;
    }

    public String getName() {
        // First and last name are joined with one space; a null part prints as "null".
        return jmeno + " " + prijmeni;
    }

    public int getId() {
        return id;
    }

    public int getKategorie() {
        return kategorie;
    }

    public boolean isKontrolovatKredit() {
        return kontrolovatKredit;
    }

    public double getMaxKredit() {
        return maxKredit;
    }

    public int getSpecialniPravidlo() {
        return specialniPravidlo;
    }

    public boolean isOnlyOneMessPerMeal() {
        return specialniPravidlo == GlobalSetting.SPEC_JEN_JEDNO_JIDLO_DENNE;
    }

    public int getVlastnostChodu() {
        return vlastnostChodu;
    }

    public boolean isHromadny() {
        return hromadny;
    }

    public boolean isFixVydejna() {
        return fixVydejna;
    }

    public int getVydejna() {
        return vydejna;
    }
}
