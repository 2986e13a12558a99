package galrirex.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;

import org.apache.commons.lang.StringUtils;

/**
 * Prevody textu pro displeje terminalu a pro prikazy na seriove lince.
 */
public class StringConvertor {

    /**
     * Bajty jako hexa retezec, dve mala pismena na bajt.
     */
    public static String hexToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xFF keeps negative bytes to two digits: (byte) -1 gives "ff".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public static String addWhiteSpacesTo16(String text) {
        return addSpecifiedChars(text, 16, " ");
    }

    public static String addWhiteSpacesTo14(String text) {
        return addSpecifiedChars(text, 14, " ");
    }

    public static String addZerosTo2(String text) {
        return StringUtils.leftPad(text, 2, '0');
    }

    public static String addZerosToFourChars(String text) {
        return StringUtils.leftPad(text, 4, '0');
    }

    /**
     * Zkrati text na delku a doplni ho zprava vyplni; prazdna vypln nedoplnuje nic.
     */
    public static String addSpecifiedChars(String text, int length, String filler) {
        // null becomes empty and longer text is cut. Example: ("Oběd", 6, ".") gives "Oběd..", and
        // a multi-character filler repeats.
        String cut = StringUtils.left(StringUtils.defaultString(text), length);
        return filler.isEmpty() ? cut : StringUtils.rightPad(cut, length, filler);
    }

    /**
     * Kredit v celych korunach zarovnany doprava na 5 znaku.
     */
    public static String addKredit(String kredit) {
        // The fraction is truncated toward zero: "123.9" gives "  123". Longer numbers are not
        // cut, and non-numeric input throws NumberFormatException.
        return StringUtils.leftPad(Long.toString((long) Double.parseDouble(kredit)), 5);
    }

    /**
     * Odstrani ceskou diakritiku.
     */
    public static String internationalToEnglish(String text) {
        if (text == null) {
            return null;
        }
        // NFD splits letters into a base letter and combining marks, which are then removed:
        // "Čtvrtek" becomes "Ctvrtek".
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * Text v UTF-8, ktery se z databaze vratil precteny jako Latin-1, precte znovu jako UTF-8.
     * Jiny text vrati beze zmeny.
     */
    public static String latin1ToUTF(String text) {
        // Text with characters outside Latin-1 cannot be misread UTF-8, so it is returned
        // unchanged.
        if (text == null || !StandardCharsets.ISO_8859_1.newEncoder().canEncode(text)) {
            return text;
        }
        try {
            return StandardCharsets.UTF_8.newDecoder()
                    .decode(ByteBuffer.wrap(text.getBytes(StandardCharsets.ISO_8859_1))).toString();
        } catch (CharacterCodingException e) {
            return text;
        }
    }
}
