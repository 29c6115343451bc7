package to_do_o.core;

import java.util.Hashtable;

public final class Constants {

    /** False: this is the desktop build. */
    public static final boolean EMBEDDED = false;

    /**
     * Defaults of the settings the shared code reads.
     */
    public static Hashtable getDefaultSettings() {
        // Each call returns a new table, so callers may add their own keys to it.
        Hashtable settings = new Hashtable();
        settings.put("SaveOnClose", "true");
        settings.put("AutoSaveOnClose", "false");
        return settings;
    }
}
