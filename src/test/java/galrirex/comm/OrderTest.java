/*
 * Checks the bytes Order builds: the address, a total length of 8, the one- or two-letter command,
 * the payload, then 0x01 from the constructor and a final check byte.
 */
package galrirex.comm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class OrderTest {

    @Test
    void buildsFrameWithLengthRouterAddressAndCrc() {
        Order order = new Order(1);

        order.setOrder(0x11, "E", new byte[] {0x01, 'A', '$'});
        assertArrayEquals(new byte[] {0x11, 8, 'E', 0x01, 'A', '$', 0x01, (byte) 0xC5}, order.getByteOrder());

        order.setOrder(0x12, "Eh", new byte[] {'5', '$'});
        assertArrayEquals(new byte[] {0x12, 8, 'E', 'h', '5', '$', 0x01, 0x21}, order.getByteOrder());
    }
}
