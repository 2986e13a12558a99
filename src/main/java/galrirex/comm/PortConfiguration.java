package galrirex.comm;

import gnu.io.SerialPort;

/**
 * Parametry serioveho portu terminalu: 9600 Bd, 8 datovych bitu, 1 stop bit, bez parity.
 */
public class PortConfiguration {

    /**
     * Constant values, not read from galrirex.properties or any other configuration.
     */
    public int getBaud() {
        return 9600;
    }

    public int getDataBits() {
        return SerialPort.DATABITS_8;
    }

    public int getStopBits() {
        return SerialPort.STOPBITS_1;
    }

    public int getParity() {
        return SerialPort.PARITY_NONE;
    }
}
