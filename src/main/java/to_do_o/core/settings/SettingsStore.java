/*
 * Holds settings as a Hashtable of string keys to string values, starting from the Constants
 * defaults and overlaid with records from the "To-Do_Settings" record store, each record being two
 * UTF strings, key then value. set changes only the table; nothing reaches the store until
 * storeSettings deletes it and writes one record per entry.
 */
package to_do_o.core.settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import to_do_o.core.Constants;
import to_do_o.gui.ToDoOTray;

public class SettingsStore {
    protected Hashtable settings = Constants.getDefaultSettings();
    private RecordStore recStore;

    public SettingsStore() {
        loadSettings();
    }
    
    public final String get(String key) {
    	return (String) settings.get(key);
    }

    /**
     * True only when the value equals "true" in any letter case; a missing key gives false.
     */
    public final boolean getBoolean(String key) {
        return ToDoOTray.getBooleanValue((String) settings.get(key));
    }
    
    /**
     * A missing key or a non-numeric value makes parseInt throw NumberFormatException.
     */
    public final int getInt(String key) {
    	return Integer.parseInt((String) settings.get(key));
    }

    protected void loadSettings() {
        try {
            recStore = RecordStore.openRecordStore("To-Do_Settings", true);

            RecordEnumeration e = recStore.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                byte[] bytes = e.nextRecord();

                DataInputStream is = new DataInputStream(new ByteArrayInputStream(bytes));
                // Reads the key and then the value, the order storeSettings writes them; a later
                // record with the same key overwrites an earlier one.
                String key = is.readUTF();
                String val = is.readUTF();

                set(key, val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void set(String key, String value) {
        if (settings.containsKey(key)) {
            settings.remove(key);
        }
        settings.put(key, value);
    }
    
    public void storeSettings() {
        try {
            recStore.closeRecordStore();
            // Deleting and recreating the store drops every old record, so afterwards it holds
            // exactly the current table.
            RecordStore.deleteRecordStore("To-Do_Settings");
            recStore = RecordStore.openRecordStore("To-Do_Settings", true);
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bos);

            Enumeration keys = settings.keys();

            while (keys.hasMoreElements()) {
                // Resetting the buffer keeps each record to a single entry; without it every
                // record would also carry all earlier entries.
                bos.reset();

                String key = (String) keys.nextElement();
                os.writeUTF(key);
                os.writeUTF((String) settings.get(key));
                os.flush();

                recStore.addRecord(bos.toByteArray(), 0, bos.toByteArray().length);
            }
            recStore.closeRecordStore();
            bos.close();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
