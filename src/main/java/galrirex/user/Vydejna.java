/*
 * Immutable serving place: id, short code and full name, set once in the constructor and only read
 * afterwards.
 */
package galrirex.user;

/**
 * Vydejna (misto vydeje), kterou si stravnik muze zvolit.
 */
public class Vydejna {

    private final int vydejnaId;
    private final String vydejnaZkratka;
    private final String vydejnaName;

    public Vydejna(int vydejnaId, String vydejnaZkratka, String vydejnaName) {
        this.vydejnaId = vydejnaId;
        this.vydejnaZkratka = vydejnaZkratka;
        this.vydejnaName = vydejnaName;
    }

    public int getVydejnaId() {
        return vydejnaId;
    }

    public String getVydejnaZkratka() {
        return vydejnaZkratka;
    }

    public String getVydejnaName() {
        return vydejnaName;
    }
}
