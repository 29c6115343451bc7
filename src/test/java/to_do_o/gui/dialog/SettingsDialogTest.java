/*
 * Drives the Settings dialog twice through the File menu and checks which values reach the
 * properties file and the shared store. The first pass toggles two checkboxes, types a name and
 * confirms with OK, and a freshly built SWTSettingsStore must read the new values. The second pass
 * toggles one checkbox again, types another name and cancels. Both the shared store and a fresh
 * one must then still hold the first pass's values.
 */
package to_do_o.gui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import to_do_o.Ui;
import to_do_o.core.config.SWTConstants;
import to_do_o.core.settings.SWTSettingsStore;
import to_do_o.core.settings.SettingsStore;
import to_do_o.core.settings.SettingsStoreSingleton;
import to_do_o.gui.shell.SWTMainShell;

class SettingsDialogTest {

    @BeforeEach
    void clean() {
        // Without a stored file, each run toggles the checkboxes from the same starting state.
        new File(SWTConstants.PROPERTIES_FILE).delete();
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void okStoresTheChangedSettingsAndCancelLeavesThemAtTheNextOpen() {
        SWTMainShell main = new SWTMainShell(new Display());
        Menu bar = main.getToDoTree().getTree().getShell().getMenuBar();

        // The presses and the typing are prepared before the menu pick, because the pick opens the
        // dialog that they act on.
        Ui.press("Save on exit");
        Ui.press("Keep running in the tray after exit");
        // types into both text fields
        Ui.type("x.xml", "OK");
        Ui.select(bar, "File", "Settings");
        // a new run reads the stored file
        SettingsStore read = new SWTSettingsStore();
        assertFalse(read.getBoolean("SaveOnClose"));
        assertFalse(read.getBoolean("AutoSaveOnClose"));
        assertTrue(read.getBoolean("ShowTray"));
        assertTrue(read.getBoolean("QuitToTray"));
        assertEquals("x.xml", read.get("FileName"));
        assertEquals("x.xml", read.get("SyncAddress"));

        // The save checkbox is flipped back before Cancel, so any change that leaked through
        // Cancel would show up as SaveOnClose being true.
        Ui.press("Save on exit");
        Ui.type("y.xml", "Cancel");
        Ui.select(bar, "File", "Settings");
        assertFalse(SettingsStoreSingleton.getInstance().getBoolean("SaveOnClose"));
        assertEquals("x.xml", SettingsStoreSingleton.getInstance().get("FileName"));
        assertFalse(new SWTSettingsStore().getBoolean("SaveOnClose"));
    }
}
