/*
 * Keeps the settings in a properties file rather than a record store: the SWT defaults come first,
 * the file's entries are laid over them, and storeSettings writes the whole table back to the same
 * file.
 */
package to_do_o.core.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import to_do_o.core.config.SWTConstants;

public final class SWTSettingsStore extends SettingsStore {

    private File propertiesFile;
    
    public SWTSettingsStore() {
        // The superclass constructor has already run this class's loadSettings once, which set
        // propertiesFile; this line replaces that table with the SWT defaults, and the second load
        // lays the file over them.
        settings = SWTConstants.getDefaultSettings();
        loadSettings();
    }
    
    protected final void loadSettings() {
        if (propertiesFile == null) {
            propertiesFile = new File(SWTConstants.PROPERTIES_FILE);
            
            // A missing file is created empty, with its parent folders, so the read below finds a
            // file; a failed creation is only printed.
            if (!propertiesFile.exists()) {
                File propertyFolder = new File(propertiesFile.getParent());
                propertyFolder.mkdirs();
                
                try {
                    propertiesFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        FileInputStream is = null;
        try {
            is = new FileInputStream(propertiesFile);
            Properties properties = new Properties();
            properties.load(is);
            is.close();

            // File entries replace defaults that have the same key; keys absent from the file keep
            // their default value.
            settings.putAll(properties);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void storeSettings() {
        FileOutputStream os;
        try {
            os = new FileOutputStream(propertiesFile);
            Properties p = new Properties();
            p.putAll(settings);
            p.store(os, "To-Do-O Settings");
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
