/*
 * Names the desktop build's data files, each a path inside one folder under the user's home
 * directory. It also extends the shared default settings with the desktop's own keys.
 */
package to_do_o.core.config;

import java.io.File;
import java.util.Hashtable;

import to_do_o.core.Constants;

/**
 * Files and default settings of the desktop build; all files lie in one folder under user.home.
 */
public final class SWTConstants {

    public static final String FOLDER = System.getProperty("user.home") + File.separator + ".to-do-o" + File.separator;

    public static final String DEFAULT_XML_FILE = FOLDER + "to-do-o.xml";
    public static final String INCOMING_XML_FILE = FOLDER + "incoming.xml";
    public static final String MERGED_XML_FILE = FOLDER + "merged.xml";
    public static final String PROPERTIES_FILE = FOLDER + "to-do-o.properties";
    public static final String TRUSTSTORE_FILE = FOLDER + "truststore.jks";
    public static final String KEYSTORE_FILE = FOLDER + "keystore.jks";

    /**
     * Starts from the shared defaults and adds the desktop keys to that same table; a key put here
     * would replace a shared one of the same name.
     */
    public static Hashtable getDefaultSettings() {
        Hashtable settings = Constants.getDefaultSettings();
        settings.put("ShowTray", "true");
        settings.put("QuitToTray", "false");
        settings.put("FileName", FOLDER + "export.xml");
        settings.put("MainShellX", "-1");
        settings.put("MainShellY", "-1");
        settings.put("MainShelltWidth", "640");
        settings.put("MainShelltHeight", "480");
        // where Sync asks for the other instance
        settings.put("SyncAddress", "255.255.255.255");
        return settings;
    }
}
