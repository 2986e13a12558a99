/*
 * Seeds rtr_setting before each test and checks that GlobalSetting turns those rows into the same
 * flags and message, whether it gets TestDatabase.DB directly or finds a DataSource through JNDI.
 * Both tests share assertApplied and also expect "NOW()" as the now function.
 */
package galrirex.comm;

import static galrirex.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import galrirex.TestDatabase;

class GlobalSettingTest {

    @BeforeEach
    void setUp() {
        TestDatabase.reset();
        // The rows include a NULL key and lastOrderAvailable twice, first with 2 and then with 7.
        // The assertions only require the reader to get past both and end with
        // isShowLastOrderOffline true.
        sql("INSERT INTO rtr_setting (settingKey, settingValue, settingDescription) VALUES ('USEWEEKENDS', 1, NULL),"
                + " (NULL, 1, NULL), ('kreditAvailable', 2, NULL), ('lastOrderAvailable', 2, NULL), ('lastOrderAvailable', 7, NULL),"
                + " ('infoUzivatele', 0, 'Dnes zavreno')");
    }

    /**
     * The info text comes from settingDescription, since that row's settingValue is 0.
     */
    private void assertApplied(GlobalSetting gs) {
        assertTrue(gs.isWeekends());
        assertFalse(gs.isCheckJidelnicek());
        assertTrue(gs.isKreditAvailable());
        assertFalse(gs.isKreditAutomate());
        assertTrue(gs.isShowLastOrderOffline());
        assertEquals("Dnes zavreno", gs.getInfoUzivatele());
    }

    @Test
    void appliesSettingsFromDatabase() {
        GlobalSetting gs = new GlobalSetting(TestDatabase.DB);

        assertApplied(gs);
        assertEquals("NOW()", gs.getNowFunction());
    }

    @Test
    void appliesSettingsThroughJndiDataSource() throws Exception {
        // An in-memory JNDI context is shared, so the InitialContext that GlobalSetting opens sees
        // the binding made here, and "/" splits java:comp/env/jdbc into nested subcontexts.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        System.setProperty("org.osjava.sj.delimiter", "/");
        InitialContext jndi = new InitialContext();
        jndi.createSubcontext("java:comp");
        jndi.createSubcontext("java:comp/env").createSubcontext("jdbc").bind("CustomersDB", TestDatabase.CONTEXT.getBean("dataSource"));

        GlobalSetting gs = new GlobalSetting();

        assertApplied(gs);
        assertEquals("NOW()", gs.getNowFunction());
    }
}
