/*
 * Drives MainPort end to end. The database is seeded once and socat links two pseudo-terminals.
 * MainPort runs on a daemon thread at one end, and a reader thread at the other end cuts the bytes
 * into frames. Each frame goes to fromRouter, which until drains and filters by address, and also
 * to received, which keeps everything. A test writes its answer only after a "U" frame for the
 * address and then reads up to the "I" frame. All tests share one router and one database, so
 * counts such as VydanoKusu carry over between them.
 */
package galrirex.comm;

import static galrirex.TestDatabase.CHIP;
import static galrirex.TestDatabase.frame;
import static galrirex.TestDatabase.queryInt;
import static galrirex.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import galrirex.TestDatabase;
import galrirex.terminals.TerminalCommonInterface;

/**
 * The router over a socat line: this test stands at the terminals' end of the line.
 */
class MainPortTest {

    private static final String ROUTER_END = "/tmp/galrirex-test-router";
    private static final String TERMINAL_END = "/tmp/galrirex-test-terminal";
    private static final Charset WINDOWS_1250 = Charset.forName("Windows-1250");

    private static Process socat;
    private static MainPort mainPort;
    private static Thread router;
    private static OutputStream toRouter;
    private static final BlockingQueue<byte[]> fromRouter = new LinkedBlockingQueue<>();
    /**
     * This list is never cleared, so a test can find frames sent before it started. It is
     * copy-on-write because the reader thread appends while tests iterate over it.
     */
    private static final List<byte[]> received = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startRouter() throws Exception {
        TestDatabase.reset();
        // ur is emptied so the first test can see the router fill it in. Terminals 17, 18 and 19
        // get types 1, 12 and 1, and terminal 19 (row ID 3) has display 0 and moreBeep 7. Every
        // diner has an order today, and diner 1 has another one tomorrow.
        sql("UPDATE verze SET ur = ''",
                "INSERT INTO tstravnici (Stravnik_Id, Kategorie_Id, Cip_Id, PlatnostOd) VALUES (2, 1, 2, '2020-01-01')",
                "INSERT INTO tstravnicistat (Stravnik_Id, StravnikJmeno, StravnikPrijmeni) VALUES (2, 'Eva', 'Malá')",
                "INSERT INTO tcipy (Cip_Id, CipKod) VALUES (2, '0c0c0c0c'), (3, '0d0d0d0d')",
                "INSERT INTO tstravnici (Stravnik_Id, Kategorie_Id, Cip_Id, PlatnostOd) VALUES (3, 1, 3, '2020-01-01')",
                "INSERT INTO tstravnicistat (Stravnik_Id, StravnikJmeno, StravnikPrijmeni) VALUES (3, 'Petr', 'Dvořák')",
                "INSERT INTO rtr_terminals (ID, address, type, place_id, display) VALUES (1, 17, 1, 1, 1), (2, 18, 12, 1, 1), (3, 19, 1, 1, 0)",
                "INSERT INTO rtr_meals (terminal_id, meal_id, moreBeep) VALUES (1, 1, 1), (2, 1, 1), (3, 1, 7)",
                "INSERT INTO tobjednavky (Stravnik_Id, Vydejna_Id, Datum, Chod_Id) VALUES (1, 1, CURDATE(), 1),"
                        + " (2, 1, CURDATE(), 1), (1, 1, DATE_ADD(CURDATE(), INTERVAL 1 DAY), 1), (3, 1, CURDATE(), 1)");

        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + ROUTER_END, "pty,raw,echo=0,link=" + TERMINAL_END).start();
        // Waits at most 50 × 100 ms = 5 s for both links to appear, and goes on without failing if
        // they have not.
        for (int i = 0; i < 50 && !(Files.exists(Path.of(ROUTER_END)) && Files.exists(Path.of(TERMINAL_END))); i++) {
            Thread.sleep(100);
        }
        System.setProperty("gnu.io.rxtx.SerialPorts", ROUTER_END);
        toRouter = new FileOutputStream(TERMINAL_END);
        Thread reader = new Thread(() -> readFrames(TERMINAL_END));
        reader.setDaemon(true);
        reader.start();

        Properties properties = new Properties();
        properties.setProperty("port", ROUTER_END);
        // The "5" argument comes back as the text "5$" of the Eh frame checked in
        // setsVolumeAndClock.
        mainPort = new MainPort(null, new ServerConfiguration(properties), "5", false, TestDatabase.CONTEXT, false, false);
        router = new Thread(mainPort);
        router.setDaemon(true);
        router.start();
    }

    @AfterAll
    static void stopRouter() throws Exception {
        // Clearing the private doCommunication flag by reflection ends MainPort's loop. join waits
        // up to 10 s, and then killing socat closes both pty ends.
        java.lang.reflect.Field doCommunication = MainPort.class.getDeclaredField("doCommunication");
        doCommunication.setAccessible(true);
        doCommunication.set(mainPort, false);
        router.join(10000);
        socat.destroy();
    }

    /**
     * Byte 0 of a frame is its destination and byte 1 its total length, counting those two bytes.
     * A length of 8 means six more bytes follow, and read may deliver them in pieces, hence the
     * inner loop.
     */
    private static void readFrames(String line) {
        try (InputStream in = new FileInputStream(line)) {
            while (true) {
                int destination = in.read();
                // On a closed line read gives -1. The negative array size or bad offset that
                // follows throws, and the catch takes that as the end.
                int length = in.read();
                byte[] frame = new byte[length];
                frame[0] = (byte) destination;
                frame[1] = (byte) length;
                for (int i = 2; i < length; ) {
                    i += in.read(frame, i, length - i);
                }
                fromRouter.add(frame);
                received.add(frame);
            }
        } catch (IOException | RuntimeException e) {
            // the line is closed
        }
    }

    private static String command(byte[] frame) {
        // A letter right after 'E' makes a two-byte command such as "Eh" or "ET". A display frame
        // {17, len, 'E', 1, ...} has the line byte 1 after 'E', so its command is just "E".
        return frame[2] == 'E' && Character.isLetter(frame[3]) ? new String(frame, 2, 2) : new String(frame, 2, 1);
    }

    /** Frames to the address until one with the command; the others to the address are returned too. */
    private static List<byte[]> until(int address, String command) throws InterruptedException {
        List<byte[]> frames = new ArrayList<>();
        while (true) {
            // Frames for other addresses are taken off the queue and lost. Each wait lasts up to
            // 30 s, and a timeout fails the test.
            byte[] frame = fromRouter.poll(30, TimeUnit.SECONDS);
            assertNotNull(frame, "no " + command + " frame for " + address);
            if (frame[0] == address) {
                frames.add(frame);
                if (command(frame).equals(command)) {
                    return frames;
                }
            }
        }
    }

    /** Waits for a poll of the address and answers it. */
    private static List<byte[]> answerPoll(int address, byte[] answer) throws Exception {
        until(address, "U");
        toRouter.write(answer);
        toRouter.flush();
        // The result holds every frame sent to the address up to and including the "I" frame.
        // Tests search it for display text and take its last entry as the confirmation.
        return until(address, "I");
    }

    private static String text(List<byte[]> frames, String command, int line) {
        for (byte[] frame : frames) {
            if (command(frame).equals(command) && (line == 0 || frame[3] == line)) {
                // Skips the address, the length, the command and, when line is not 0, the line
                // byte, then leaves off the two trailing bytes. For an 8-byte "Eh" frame carrying
                // "5$", start is 2 + 2 + 0 = 4 and the text length is 8 - 4 - 2 = 2.
                int start = 2 + command.length() + (line == 0 ? 0 : 1);
                return new String(frame, start, frame.length - start - 2, WINDOWS_1250);
            }
        }
        return null;
    }

    @Test
    void answersChipReadWithDisplayAndBeepsAndRepeatedFrameWithStoredFrame() throws Exception {
        List<byte[]> answer = answerPoll(17, frame(1, 17, CHIP, 0x81));
        assertEquals("G1.8.10", TestDatabase.JDBC.queryForObject("SELECT ur FROM verze", String.class));
        assertEquals("Jan Novak       $", text(answer, "E", 1));
        byte[] confirmation = answer.get(answer.size() - 1);
        assertEquals((byte) 0x82, confirmation[7]);
        assertEquals(1, queryInt("SELECT VydanoKusu FROM tobjednavky WHERE Stravnik_Id = 1 AND Datum = CURDATE()"));

        // Only frame's first argument changes, 51 instead of 1. The router answers with the same
        // confirmation bytes and VydanoKusu stays 1, so the repeat issues nothing new.
        List<byte[]> repeated = answerPoll(17, frame(51, 17, CHIP, 0x81));
        assertArrayEquals(confirmation, repeated.get(repeated.size() - 1));
        assertEquals(1, queryInt("SELECT VydanoKusu FROM tobjednavky WHERE Stravnik_Id = 1 AND Datum = CURDATE()"));
    }

    @Test
    void pollsLockedTerminalWithoutDisplayAndSendsItsSevenBeeps() throws Exception {
        TerminalCommonInterface terminal = mainPort.getTerminals().get(2);
        terminal.setLock(true);
        fromRouter.clear();
        until(19, "U");
        // The poll must arrive while the lock still holds, which shows that a locked terminal is
        // still sent "U" frames.
        assertTrue(terminal.getLock(), "no frame for the locked terminal until its lock ran out");
        terminal.setLock(false);

        List<byte[]> answer = answerPoll(19, frame(1, 19, "0d0d0d0d", 0x81));
        // 4 + 2 × 7 + 5 = 23 bytes, where the 7 matches the moreBeep of terminal row 3, address
        // 19.
        assertEquals(4 + 2 * 7 + 5, answer.get(answer.size() - 1).length);
    }

    @Test
    void ignoresFrameWithBadCrc() throws Exception {
        byte[] corrupted = frame(1, 17, "0c0c0c0c", 0x81);
        corrupted[9]++;
        until(17, "U");
        toRouter.write(corrupted);
        toRouter.flush();
        // Over five more poll cycles only "U", "ET" and "Eh" frames may reach 17. A display or
        // confirmation frame would fail the test, and diner 2's count below must stay 0.
        for (int i = 0; i < 5; i++) {
            for (byte[] frame : until(17, "U")) {
                assertTrue(command(frame).startsWith("U") || command(frame).startsWith("ET") || command(frame).equals("Eh"),
                        "the router answered a corrupted frame with " + command(frame));
            }
        }
        assertEquals(0, queryInt("SELECT VydanoKusu FROM tobjednavky WHERE Stravnik_Id = 2"));
    }

    @Test
    void kitchenLineIssuesTomorrowsOrderAndPrintsTicketWithTomorrowsDate() throws Exception {
        List<String> ticket = new ArrayList<>();
        for (byte[] frame : answerPoll(18, frame(1, 18, CHIP, 0x81))) {
            if (command(frame).equals("i")) {
                ticket.add(new String(frame, 3, frame.length - 5, WINDOWS_1250));
            }
        }

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Expects five ticket lines, the first with tomorrow's dd.MM and the third with the
        // diner's name. The issued row is the one dated tomorrow, the only such row in the seed.
        assertEquals(5, ticket.size());
        assertTrue(ticket.get(0).contains(new SimpleDateFormat("dd.MM").format(tomorrow.getTime())));
        assertTrue(ticket.get(2).contains("Jan Novak"));
        assertEquals(1, queryInt("SELECT VydanoKusu FROM tobjednavky WHERE Datum = DATE_ADD(CURDATE(), INTERVAL 1 DAY)"));
    }

    @Test
    void setsVolumeAndClock() throws Exception {
        // Polls received for up to 300 × 100 ms = 30 s. received keeps every frame since startup,
        // so ET and Eh frames sent before this test are still found.
        for (int i = 0; i < 300 && text(received, "ET", 0) == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("5$", text(received, "Eh", 0));
        String today = new SimpleDateFormat("yyMMdd").format(Calendar.getInstance().getTime());
        assertTrue(text(received, "ET", 0).startsWith(today));
    }
}
