/*
 * Checks that a hex string counts as correct when the sum of all bytes but the last, modulo 256,
 * equals the last byte. It also checks that CrC gives the same results as CrcUtils.
 */
package galrirex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CrcTest {

    @Test
    void crcUtilsChecksSumOfBytesModulo256() {
        assertTrue(CrcUtils.isCorrect("010203"));
        // 0xff + 0x02 = 257, which is 1 modulo 256, so the last byte 01 matches.
        assertTrue(CrcUtils.isCorrect("ff0201"));
        assertFalse(CrcUtils.isCorrect("010204"));
        // A lone byte 03 is rejected.
        assertFalse(CrcUtils.isCorrect("03"));
        // The integer code of ff02 (257) reduces to the byte code 1.
        assertEquals(1, CrcUtils.getByteCrcCode(CrcUtils.getIntegerCrcCode("ff02")));
    }

    @Test
    void crcChecksTheSameWay() {
        CrC crc = new CrC();
        assertTrue(crc.isCorrect("ff0201"));
        assertFalse(crc.isCorrect("010204"));
        assertEquals(crc.getIntegerCrcCode("0a0b"), CrcUtils.getIntegerCrcCode("0a0b"));
        assertEquals(CrcUtils.getCrc32Code("Oběd"), crc.getCrc32Code("Oběd"));
    }
}
