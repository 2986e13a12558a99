/*
 * Typed getters over the router's Properties, each with a default for a missing key. Values are
 * trimmed before parsing, so trailing spaces in the file do no harm. A value that is present but
 * not a number makes the getter throw NumberFormatException.
 */
package galrirex.comm;

import java.util.Properties;

/**
 * Nastaveni routeru ze souboru galrirex.properties.
 */
public class ServerConfiguration {

    private final Properties properties;

    public ServerConfiguration(Properties properties) {
        this.properties = properties;
    }

    private int getInt(String key, int defaultValue) {
        // The default is turned into text so that missing and present keys take the same parse
        // path. For example, without "resetAfter" the text "20" is parsed to 20.
        return Integer.parseInt(properties.getProperty(key, Integer.toString(defaultValue)).trim());
    }

    public String getDefaultPort() {
        return properties.getProperty("port", "/dev/ttyS0").trim();
    }

    public int getserverAddress() {
        return getInt("serverAddress", 1);
    }

    public int getInstanceNumber() {
        return getInt("instance", 1);
    }

    public int getResetAfter() {
        return getInt("resetAfter", 20);
    }

    public long getTimeSetInterval() {
        return Long.parseLong(properties.getProperty("timeSetInterval", "3600000").trim());
    }

    public boolean getPrinter() {
        // Boolean.parseBoolean gives true only for "true" in any letter case; anything else means
        // no printer.
        return Boolean.parseBoolean(properties.getProperty("printer", "false").trim());
    }

    public int getAfterRTSTrueTime() {
        return getInt("afterRTSTrueTime", 2);
    }

    public int getAfterRTSFalseTime() {
        return getInt("afterRTSFalseTime", 2);
    }

    public int getAfterCallSendTime() {
        return getInt("afterCallSendTime", 3);
    }

    public int getAfterDataSendTime() {
        return getInt("afterDataSendTime", 35);
    }

    public int getBeforeReadTime() {
        return getInt("beforeReadTime", 5);
    }

    public int getCycleTime() {
        return getInt("cycleTime", 35);
    }
}
