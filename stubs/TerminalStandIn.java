// Stand-in for the canteen's chip terminals (the devices on the serial line), not a real device.
// It opens the terminal end of the line, prints every frame the router sends, decoded, and answers
// the router's polls with the chip reads and key presses typed on its standard input.
//
// Run: java stubs/TerminalStandIn.java LINE
// Commands, one a line: ADDRESS chip HEX8 | ADDRESS key HEX2 (up to HEX8) | ADDRESS repeat

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TerminalStandIn {

    private static final String USAGE = "usage: ADDRESS chip HEX8 | ADDRESS key HEX2 | ADDRESS repeat  (e.g. 17 chip 0a1b2c3d)";
    private static final int ROUTER = 0x01;
    private static final int ROUTER_REPEATED = 0x33;
    private static final Charset WINDOWS_1250 = Charset.forName("Windows-1250");

    private static final Map<Integer, byte[]> queued = new ConcurrentHashMap<>();
    private static final Map<Integer, byte[]> lastSent = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java stubs/TerminalStandIn.java LINE");
            System.exit(2);
        }
        InputStream line = new FileInputStream(args[0]);
        OutputStream out = new FileOutputStream(args[0]);
        Thread keyboard = new Thread(TerminalStandIn::readCommands);
        keyboard.setDaemon(true);
        keyboard.start();

        while (true) {
            int destination = line.read();
            int length = line.read();
            if (destination < 0 || length < 0) {
                return;
            }
            if (length < 5) {
                System.out.println("bad frame length " + length);
                continue;
            }
            byte[] frame = new byte[length];
            frame[0] = (byte) destination;
            frame[1] = (byte) length;
            for (int i = 2; i < length; ) {
                int n = line.read(frame, i, length - i);
                if (n < 0) {
                    return;
                }
                i += n;
            }
            if (crc(frame, length - 1) != frame[length - 1]) {
                System.out.println(destination + " CRC error: " + HexFormat.of().formatHex(frame));
                continue;
            }
            String command = decode(destination, frame);
            if (command.equals("U") || command.equals("ET")) {
                byte[] answer = queued.remove(destination);
                if (answer != null) {
                    out.write(answer);
                    out.flush();
                    lastSent.put(destination, answer);
                    System.out.println(destination + " <- sent " + HexFormat.of().formatHex(answer));
                }
            }
        }
    }

    /** Prints the frame and returns its command. */
    private static String decode(int destination, byte[] frame) {
        int commandLength = frame[2] == 'E' && Character.isLetter(frame[3]) ? 2 : 1;
        String command = new String(frame, 2, commandLength, WINDOWS_1250);
        int start = 2 + commandLength;
        int end = frame.length - 2;
        String text = end > start && frame[end - 1] == '$'
                ? new String(frame, start, end - start - 1, WINDOWS_1250) : "";
        String print;
        switch (command) {
            case "U":
                return command;
            case "E":
                int lineNumber = frame[start] & 0x7F;
                String big = (frame[start] & 0x80) != 0 ? " (big)" : "";
                print = "line " + lineNumber + big + ": " + text.substring(1);
                break;
            case "I":
                StringBuilder beeps = new StringBuilder();
                for (int i = start + 4; i + 1 < end && frame[i] != 0; i += 2) {
                    beeps.append(String.format(" %02x", frame[i]));
                }
                print = "segment " + frame[start + 1] + ", beeps:" + beeps;
                break;
            case "ET":
                print = "clock " + text.substring(4, 6) + "." + text.substring(2, 4) + ".20" + text.substring(0, 2)
                        + " day " + text.substring(6, 8) + " " + text.substring(8, 10) + ":" + text.substring(10, 12)
                        + ":" + text.substring(12, 14);
                break;
            case "Eh":
                print = "volume " + text;
                break;
            case "Ek":
                print = "logout";
                break;
            case "Ec":
                print = "clear";
                break;
            case "i":
                StringBuilder ticket = new StringBuilder();
                for (int i = start + 1; i < end - 1; i++) {
                    if (frame[i] == 0x1B) {
                        i += 2;
                    } else if (frame[i] >= 0x20 && frame[i] < 0x7F) {
                        ticket.append((char) frame[i]);
                    }
                }
                print = "ticket: " + ticket.toString().trim();
                break;
            default:
                print = text;
        }
        System.out.println(destination + " " + command + " " + print);
        return command;
    }

    private static void readCommands() {
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        try {
            String input;
            while ((input = stdin.readLine()) != null) {
                if (!input.isBlank() && !queue(input.trim().split("\\s+"))) {
                    System.out.println(USAGE);
                }
            }
        } catch (IOException e) {
            System.out.println("standard input closed: " + e.getMessage());
        }
    }

    private static boolean queue(String[] words) {
        int address;
        try {
            address = Integer.parseInt(words[0]);
        } catch (NumberFormatException e) {
            return false;
        }
        if (address < 1 || address > 255) {
            return false;
        }
        byte[] frame;
        if (words.length == 2 && words[1].equals("repeat")) {
            byte[] last = lastSent.get(address);
            if (last == null) {
                System.out.println(address + ": nothing sent yet to repeat");
                return true;
            }
            frame = last.clone();
            frame[0] = (byte) ROUTER_REPEATED;
        } else if (words.length == 3 && words[1].equals("chip") && words[2].matches("[0-9a-fA-F]{8}")) {
            frame = terminalFrame(address, words[2], 0x81);
        } else if (words.length == 3 && words[1].equals("key") && words[2].matches("([0-9a-fA-F]{2}){1,4}")) {
            frame = terminalFrame(address, String.format("%-8s", words[2]).replace(' ', '0'), 0x01);
        } else {
            return false;
        }
        frame[frame.length - 1] = crc(frame, frame.length - 1);
        queued.put(address, frame);
        return true;
    }

    /** [router][0A]['H'][4 data bytes][reader flag][terminal address][CRC] */
    private static byte[] terminalFrame(int address, String hex, int flag) {
        byte[] frame = new byte[10];
        frame[0] = (byte) ROUTER;
        frame[1] = 10;
        frame[2] = 'H';
        System.arraycopy(HexFormat.of().parseHex(hex), 0, frame, 3, 4);
        frame[7] = (byte) flag;
        frame[8] = (byte) address;
        return frame;
    }

    /** Sum of the first length bytes mod 256. */
    private static byte crc(byte[] frame, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum;
    }
}
