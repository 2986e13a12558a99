package galrirex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The router's start on a port that is not there returns at once; -debug has by then switched the root
 * logger to DEBUG, and without it the level stays as log4j.properties sets it.
 */
class GalriRexTest {

    /**
     * JUnit creates a new instance per test, so this captures the level before each test for the
     * restore.
     */
    private final Level configured = Logger.getRootLogger().getLevel();

    @AfterEach
    void restoreLevel() {
        Logger.getRootLogger().setLevel(configured);
    }

    @Test
    void debugSwitchesTheRootLoggerToDebug() throws Exception {
        GalriRex.main(new String[] {"/dev/galrirex-none"});
        assertEquals(configured, Logger.getRootLogger().getLevel());

        // Must run after the plain call, since nothing lowers the level again within the test.
        GalriRex.main(new String[] {"/dev/galrirex-none", "-debug"});
        assertEquals(Level.DEBUG, Logger.getRootLogger().getLevel());
    }
}
