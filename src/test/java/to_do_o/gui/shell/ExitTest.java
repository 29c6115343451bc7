/*
 * Checks how File Exit behaves under the SaveOnClose and AutoSaveOnClose settings. Each case
 * builds a main shell on the shared display and adds an entry, so the tree counts as changed. It
 * then picks Exit with a prepared answer and checks whether the shell closed and whether the tree
 * file holds the new entry. The settings are written to the shared store between cases, so each
 * case keeps the ones set before it.
 */
package to_do_o.gui.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import to_do_o.Ui;
import to_do_o.core.config.SWTConstants;
import to_do_o.core.settings.SettingsStore;
import to_do_o.core.settings.SettingsStoreSingleton;

class ExitTest {

    /**
     * The tree file that an exit may write and that saved reads.
     */
    static final Path XML = Path.of(SWTConstants.DEFAULT_XML_FILE);
    Display display;

    @BeforeEach
    void clean() throws Exception {
        // Both files are removed so the first shell starts with no stored tree or settings, and
        // saved reports false until an exit writes the file.
        new File(SWTConstants.PROPERTIES_FILE).delete();
        Files.deleteIfExists(XML);
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void exitAsksAsTheSaveSettingsSay() throws Exception {
        display = new Display();
        SettingsStore s = SettingsStoreSingleton.getInstance();

        SWTMainShell main = new SWTMainShell(display);
        // An unchanged tree exits without any question.
        exit(main, null);
        assertTrue(main.isDisposed());

        s.set("SaveOnClose", "false");
        main = changed();
        // With SaveOnClose off, No keeps the shell open and Yes closes it without writing the
        // file.
        exit(main, "No");
        assertFalse(main.isDisposed());
        exit(main, "Yes");
        assertTrue(main.isDisposed());
        assertFalse(saved());

        s.set("SaveOnClose", "true");
        main = changed();
        // With SaveOnClose on, No leaves the shell open and the file unwritten, while Yes writes
        // the entry and closes.
        exit(main, "No");
        assertFalse(main.isDisposed());
        assertFalse(saved());
        exit(main, "Yes");
        assertTrue(main.isDisposed());
        assertTrue(saved());

        // The file from the case before must go, or saved would pass without this exit writing
        // anything.
        Files.delete(XML);
        // SaveOnClose is still true, and with AutoSaveOnClose also on, Exit saves and closes
        // without a question.
        s.set("AutoSaveOnClose", "true");
        main = changed();
        exit(main, null);
        assertTrue(main.isDisposed());
        assertTrue(saved());
    }

    /**
     * Adds a top-level entry through the New menu and checks that the title gains the star for
     * unsaved changes.
     */
    SWTMainShell changed() {
        SWTMainShell main = new SWTMainShell(display);
        Ui.type("Buy milk", "OK");
        Ui.select(main.getToDoTree().getTree().getShell().getMenuBar(), "New", "Main To-Do Entry");
        assertEquals("To-Do-O *", main.getToDoTree().getTree().getShell().getText());
        return main;
    }

    /**
     * A null answer prepares no press, for cases where Exit must not ask anything.
     */
    static void exit(SWTMainShell main, String answer) {
        if (answer != null) {
            Ui.press(answer);
        }
        // Ui.select reads the picked entry's submenu after the pick, which fails once Exit has
        // disposed the shell, so the entry is picked here
        Menu file = main.getToDoTree().getTree().getShell().getMenuBar().getItem(0).getMenu();
        for (MenuItem item : file.getItems()) {
            if (item.getText().equals("Exit")) {
                item.notifyListeners(SWT.Selection, new Event());
            }
        }
    }

    static boolean saved() throws Exception {
        // True only when the file exists and contains the entry that changed added.
        return Files.exists(XML) && Files.readString(XML).contains("Buy milk");
    }
}
