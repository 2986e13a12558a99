/*
 * Computes simple checksums over strings. isCorrect splits a code into a hex payload and a final
 * two-digit hex checksum, sums the payload's byte pairs modulo 256 with getIntegerCrcCode, and
 * compares the result, as a one-character string, with the checksum character. getCrcCode sums
 * character codes instead, and getCrc32Code gives a CRC-32 over Windows-1250 bytes. The finally
 * blocks only clear local references after the result is computed.
 */
package galrirex.util;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;

public class CrC {

    public boolean isCorrect(String code) {
        // Example: "010203" gives payload "0102", sum 1 + 2 = 3, and checksum 0x03, so it matches.
        // A code shorter than two characters throws instead of returning false.
        String order = code.substring(0, code.length() - 2);
        String crc = new Character((char) Integer.parseInt(code.substring(code.length() - 2, code.length()), 16)).toString();
        try {
            if (getNonUnicodeCrcCode(getIntegerCrcCode(order)).compareTo(crc) == 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            crc = null;
            order = null;
            code = null;
        }
    }

    public String getNonUnicodeCrcCode(int word) {
        String text = new Character((char) (word % 256)).toString();
        try {
            return text;
        } finally {
            text = null;
        }
    }

    public int getIntegerCrcCode(String source) {
        int word = 0, code = 0;
        String hex = null;

        // The source must have even length and contain only hex digits, or substring or parseInt
        // throws; "FF01" sums to 256 and returns 0.
        for (int i = 0; i < source.length(); i += 2) {
            hex = source.substring(i, i + 2);
            code = Integer.parseInt(hex, 16);
            word = word + code;
        }
        try {
            return word % 256;
        } finally {
            hex = null;
            source = null;
        }
    }

    public byte getByteCrcCode(int word) {
        // Keeps the low 8 bits, so 300 becomes 44.
        return (byte) (word & 255);
    }

    public String getCrcCode(String source) {
        int word = 0, code = 0;
        char chr = " ".toCharArray()[0];
        for (int i = 0; i < source.length(); i++) {
            chr = source.charAt(i);
            code = chr;
            word = word + code;
        }
        String text = new Character((char) (word % 256)).toString();
        try {
            return text;
        } finally {
            text = null;
            source = null;
        }
    }

    public String getCrc32Code(String source) {
        try {
            CRC32 crc = new CRC32();
            crc.update(source.getBytes("Windows-1250"));
            String text = Long.toString(crc.getValue());
            return text;
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(CrC.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
