/*
 * Starts the router: reads the switches, loads galrirex.properties from the classpath, builds the
 * Spring context, runs a MainPort on the chosen port until run returns, and then closes the
 * context. The root logger level is set before anything else logs, so that with -debug the startup
 * messages already show at DEBUG.
 */
package galrirex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import galrirex.comm.MainPort;
import galrirex.comm.ServerConfiguration;

/**
 * Spusteni routeru: GalriRex [port] [hlasitost] [-debug] [-national]
 */
public class GalriRex {

    private static final Logger LOGGER = Logger.getLogger(GalriRex.class);

    public static void main(String[] args) throws IOException {
        // Stays null when no positional argument is given and is handed to MainPort as is; volume
        // keeps "-1" unless a second positional argument is given.
        String port = null;
        String volume = "-1";
        boolean debug = false;
        boolean localChars = false;
        // Counts arguments that are neither switch. The first becomes the port and each later one
        // overwrites the volume, so "ttyS1 5 7" ends with volume "7".
        int positional = 0;
        for (String arg : args) {
            if (arg.equals("-debug")) {
                debug = true;
            } else if (arg.equals("-national")) {
                localChars = true;
            } else if (positional++ == 0) {
                port = arg;
            } else {
                volume = arg;
            }
        }

        if (debug) {
            Logger.getRootLogger().setLevel(Level.DEBUG);
        }
        Properties properties = new Properties();
        try (InputStream in = GalriRex.class.getResourceAsStream("/galrirex.properties")) {
            properties.load(in);
        }
        LOGGER.info("Startuji GalriRex " + MainPort.VERSION);
        ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("galrirex-context.xml");
        new MainPort(port, new ServerConfiguration(properties), volume, false, ctx, debug, localChars).run();
        ctx.close();
    }
}
