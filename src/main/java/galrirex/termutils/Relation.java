/*
 * Holds six values fixed at construction: the ints mainChod and relationChod, an auto flag, a
 * count, and pocetHlavni and pocetZavisly. There are no setters, so an instance never changes
 * after it is built.
 */
package galrirex.termutils;

public class Relation {

  private int mainChod;
  private int relationChod;
  private boolean auto;
  private int count;
  private int pocetHlavni;
  private int pocetZavisly;

  public Relation(int mainChod, int relationChod, boolean auto, int count, int pocetHlavni, int pocetZavisly) {
    this.mainChod = mainChod;
    this.relationChod = relationChod;
    this.auto = auto;
    this.count = count;
    this.pocetHlavni = pocetHlavni;
    this.pocetZavisly = pocetZavisly;
  }

  public int getMainChod() {
    return mainChod;
  }

  public int getRelationChod() {
    return relationChod;
  }

  public boolean getAuto() {
    return auto;
  }

  public int getCount() {
    return count;
  }

  public int getPocetHlavni() {
    return pocetHlavni;
  }

  public int getPocetZavisly() {
    return pocetZavisly;
  }
}
