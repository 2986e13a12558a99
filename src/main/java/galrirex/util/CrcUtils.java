/*
 * Static versions of the same checksum helpers. A code passes isCorrect when its last two hex
 * digits equal the sum of the byte pairs before them, modulo 256. getCrcCode sums raw character
 * codes, and getCrc32Code returns the CRC-32 of the Windows-1250 bytes as a decimal string.
 */
package galrirex.util;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;

public class CrcUtils {

    public static boolean isCorrect(String code) {
        // Codes of two characters or fewer return false, but an odd-length payload such as "A01"
        // still throws inside getIntegerCrcCode.
        if (code.length() > 2) {
            String order = code.substring(0, code.length() - 2);
            String crc = new Character((char) Integer.parseInt(code.substring(code.length() - 2, code.length()), 16)).toString();

            if (getNonUnicodeCrcCode(getIntegerCrcCode(order)).compareTo(crc) == 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static String getNonUnicodeCrcCode(int word) {
      return new Character((char) (word % 256)).toString();
    }

    public static int getIntegerCrcCode(String source) {
        int word = 0, code = 0;
        String hex = null;

        for (int i = 0; i < source.length(); i += 2) {
            hex = source.substring(i, i + 2);
            code = Integer.parseInt(hex, 16);
            word = word + code;
        }

        return word % 256;
    }

    /**
     * Only the low 8 bits are kept.
     */
    public static byte getByteCrcCode(int word) {
        return (byte) (word & 255);
    }

    public static String getCrcCode(String source) {
        int word = 0, code = 0;
        char chr;
        // Example: "AB" sums 65 + 66 = 131, which is returned as the single character with code
        // 131.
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

    public static String getCrc32Code(String source) {
        try {
            CRC32 crc = new CRC32();
            crc.update(source.getBytes("Windows-1250"));
            // CRC32.getValue is never negative, so the text has no minus sign; null is returned
            // only if the charset is unsupported.
            return Long.toString(crc.getValue());
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(CrcUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
