package galrirex.terminals;

/**
 * Stisknute tlacitko neni na terminalu aktivni.
 */
public class NoSuchButton extends Exception {
}
