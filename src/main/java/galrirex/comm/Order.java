/*
 * Builds one command frame for a terminal from its address, the command text and the data. The
 * frame ends with this router's address and a CRC over every byte before it. setOrder must run
 * before getByteOrder, which otherwise returns null, and each call replaces the previous frame.
 */
package galrirex.comm;

import galrirex.util.CrcUtils;
import galrirex.util.StringConvertor;

/**
 * Sklada prikaz pro terminal: [adresa][delka vcetne CRC][prikaz][data][adresa serveru][CRC].
 */
public class Order {

    private final int serverAddress;
    private byte[] byteOrder;

    public Order(int serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setOrder(int address, String command, byte[] data) {
        byte[] cmd = command.getBytes();
        // Four extra bytes hold the address, the length, the server address and the CRC. Example:
        // command "H" with 2 data bytes gives 1 + 2 + 4 = 7 bytes, so order[1] is 7.
        byte[] order = new byte[cmd.length + data.length + 4];
        order[0] = (byte) address;
        // The length is stored in a single byte, so it counts the CRC byte too.
        order[1] = (byte) order.length;
        System.arraycopy(cmd, 0, order, 2, cmd.length);
        System.arraycopy(data, 0, order, 2 + cmd.length, data.length);
        order[order.length - 2] = (byte) serverAddress;
        byte[] withoutCrc = new byte[order.length - 1];
        System.arraycopy(order, 0, withoutCrc, 0, withoutCrc.length);
        // The CRC is computed from the hex text of all bytes except the last, which is the slot it
        // fills.
        order[order.length - 1] = CrcUtils.getByteCrcCode(CrcUtils.getIntegerCrcCode(StringConvertor.hexToString(withoutCrc)));
        this.byteOrder = order;
    }

    public byte[] getByteOrder() {
        return byteOrder;
    }
}
