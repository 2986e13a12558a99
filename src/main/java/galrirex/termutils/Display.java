/*
 * Holds the text lines queued for a terminal display, with per-line flags for keeping national
 * characters and for big text, plus a clear flag and a logout flag. Lines are indexed 0 to
 * DISPLAY_SIZE, and a null line means nothing is sent for it. getFinalizedEXPosition turns one
 * line into the bytes sent to the terminal, and nullDisplay empties every line and flag.
 */
package galrirex.termutils;

import java.nio.charset.Charset;

import galrirex.util.StringConvertor;

/**
 * Radky displeje terminalu, ktere se maji odeslat. Radek s hodnotou null se neposila.
 */
public class Display {

    private static final int DISPLAY_SIZE = 8;
    private static final byte END_MARK = 0x24;
    private static final Charset WINDOWS_1250 = Charset.forName("Windows-1250");

    /**
     * The arrays are one longer than DISPLAY_SIZE so that indices 0 through 8 all fit; index 9 or
     * higher throws ArrayIndexOutOfBoundsException.
     */
    private final String[] lines = new String[DISPLAY_SIZE + 1];
    private final boolean[] national = new boolean[DISPLAY_SIZE + 1];
    private final boolean[] big = new boolean[DISPLAY_SIZE + 1];
    private boolean clear = false;
    private boolean logout = false;

    public int getDisplaySize() {
        return DISPLAY_SIZE;
    }

    public void setEXPosition(String text, int line) {
        setEXPosition(text, line, false);
    }

    /**
     * @param national radek si ponecha ceske znaky
     */
    public void setEXPosition(String text, int line, boolean national) {
        this.lines[line] = text;
        this.national[line] = national;
        // Setting a line always clears its big flag, so a line once set big turns normal when it
        // is rewritten here.
        this.big[line] = false;
    }

    public void setEXPositionBig(String text, int line) {
        this.lines[line] = text;
        // Big lines always keep national characters.
        this.national[line] = true;
        this.big[line] = true;
    }

    public String getEXPosition(int line) {
        return lines[line];
    }

    public void nullDisplay() {
        for (int i = 0; i <= DISPLAY_SIZE; i++) {
            lines[i] = null;
            national[i] = false;
            big[i] = false;
        }
    }

    /**
     * Cislo radku (velky radek + 0x80), text v kodovani Windows-1250 a koncova znacka.
     */
    public byte[] getFinalizedEXPosition(int line, boolean localChars) {
        // Diacritics are removed unless the global localChars switch or the line's own flag is on.
        // The line must not be null, because getBytes is called on it.
        String text = (localChars || national[line]) ? lines[line] : StringConvertor.internationalToEnglish(lines[line]);
        byte[] textBytes = text.getBytes(WINDOWS_1250);
        byte[] bytes = new byte[textBytes.length + 1];
        bytes[0] = (byte) (big[line] ? line + 0x80 : line);
        System.arraycopy(textBytes, 0, bytes, 1, textBytes.length);
        return finalizeByteArray(bytes);
    }

    /**
     * Appends END_MARK after the bytes; for example {0x02, 'A'} becomes {0x02, 'A', 0x24}.
     */
    public static byte[] finalizeByteArray(byte[] bytes) {
        byte[] finalized = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, finalized, 0, bytes.length);
        finalized[bytes.length] = END_MARK;
        return finalized;
    }

    public boolean getClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }

    public boolean getLogout() {
        return logout;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }
}
