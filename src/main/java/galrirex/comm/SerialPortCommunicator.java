/*
 * Writes a prepared byte frame to the serial port's output stream and flushes it at once. In debug
 * mode each sent frame is logged as hex. A write failure is logged rather than thrown, so the
 * caller cannot tell whether the frame was sent.
 */
package galrirex.comm;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

import gnu.io.SerialPort;
import galrirex.util.StringConvertor;

/**
 * Odesila prikazy na seriovy port.
 */
public class SerialPortCommunicator {

    private static final Logger LOGGER = Logger.getLogger(SerialPortCommunicator.class);

    private final SerialPort serialPort;
    private boolean debug = false;

    public SerialPortCommunicator(SerialPort serialPort) {
        this.serialPort = serialPort;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void sendMessage(byte[] message) {
        try {
            OutputStream out = serialPort.getOutputStream();
            out.write(message);
            out.flush();
            if (debug) {
                LOGGER.debug("Odeslano: " + StringConvertor.hexToString(message));
            }
        } catch (IOException e) {
            LOGGER.error("Chyba pri odesilani prikazu", e);
        }
    }
}
