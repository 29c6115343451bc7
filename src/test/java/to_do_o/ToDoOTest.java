/*
 * Drives the running program through its tray icon: it opens the desktop widget from the icon's
 * menu, closes and reopens the main window with QuitToTray on and off, adds entries, and exits
 * from the tray. The helpers fake a right-click on the icon and catch the popup menu it shows
 * through a display filter that fills the shared popup field. They click entries by flipping their
 * check state before sending Selection. Deleting the properties file first makes the run start
 * with no stored settings.
 */
package to_do_o;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import to_do_o.core.config.SWTConstants;
import to_do_o.core.settings.SettingsStoreSingleton;

@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ToDoOTest {

    /**
     * Last menu shown on the display, set by the SWT.Show filter on the UI thread and read by
     * menu().
     */
    static Menu popup;

    @Test
    void trayIconClosesAndReopensTheMainWindowAndItsMenuShowsTheWidgetAndExits() throws Throwable {
        new File(SWTConstants.FOLDER).mkdirs();
        Files.deleteIfExists(Path.of(SWTConstants.PROPERTIES_FILE));
        Files.writeString(Path.of(SWTConstants.DEFAULT_XML_FILE),
                "<to-do-o><to-do text=\"Pay rent\" done=\"false\" icon=\"red\"/></to-do-o>");

        Ui.start(display -> {
            TrayItem icon = display.syncCall(() -> display.getSystemTray().getItem(0));
            display.syncExec(() -> {
                // Every shown menu is recorded here, while other widgets leave popup as it was.
                display.addFilter(SWT.Show, e -> popup = e.widget instanceof Menu ? (Menu) e.widget : popup);
                click(item(menu(icon), "Show Desktop Widget"));
                assertArrayEquals(new String[] {"Pay rent"}, ((List) find(display, List.class)).getItems());
                // QuitToTray on: closing the window leaves the program in the tray
                SettingsStoreSingleton.getInstance().set("QuitToTray", "true");
                ((Tree) find(display, Tree.class)).getShell().close();
            });
            display.syncExec(() -> {
                icon.notifyListeners(SWT.Selection, new Event());
                assertTrue(SettingsStoreSingleton.getInstance().getBoolean("QuitToTray"));
                SettingsStoreSingleton.getInstance().set("QuitToTray", "false");
                // With QuitToTray now off this click closes the window, yet the setting reads true
                // again afterwards.
                icon.notifyListeners(SWT.Selection, new Event());
                assertNull(find(display, Tree.class));
                assertTrue(SettingsStoreSingleton.getInstance().getBoolean("QuitToTray"));
            });
            // runs only while the program goes on in the tray
            display.syncExec(() -> {
                icon.notifyListeners(SWT.Selection, new Event());
                assertEquals("Pay rent", ((Tree) find(display, Tree.class)).getItem(0).getText());
                assertFalse(SettingsStoreSingleton.getInstance().getBoolean("QuitToTray"));
                assertTrue(item(menu(icon), "Show Desktop Widget").getSelection());
                // changes, closed from the tray with "Save and exit?" answered Yes
                for (String text : new String[] {"Rent paid", "Gas"}) {
                    Shell shell = ((Tree) find(display, Tree.class)).getShell();
                    // Queued before the menu pick, since the entry dialog blocks in its own event
                    // loop until the timer types the text and presses OK.
                    Ui.type(text, "OK");
                    Ui.select(shell.getMenuBar(), "New", "Main To-Do Entry");
                    assertEquals("To-Do-O *", shell.getText());
                    // Answers the question the tray click below raises when it closes the changed
                    // window; for the first text a second click reopens the window, so the next
                    // round finds the tree again.
                    Ui.press("Yes");
                    icon.notifyListeners(SWT.Selection, new Event());
                    if (text.equals("Rent paid")) {
                        icon.notifyListeners(SWT.Selection, new Event());
                    }
                }
                click(item(menu(icon), "Exit"));
            });
        });
        // the value forced by the close from the tray is not the one stored
        assertTrue(Files.readString(Path.of(SWTConstants.PROPERTIES_FILE)).contains("QuitToTray=false"));
    }

    /**
     * Looks only at direct children of each shell and returns the first match, or null when no
     * shell has one.
     */
    static Object find(Display display, Class type) {
        for (Shell s : display.getShells()) {
            for (Control c : s.getChildren()) {
                if (type.isInstance(c)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Right-clicks the icon; returns the menu that shows. */
    static Menu menu(TrayItem icon) {
        popup = null;
        icon.notifyListeners(SWT.MenuDetect, new Event());
        // Runs the event loop until the Show filter has set popup, and fails after ten seconds
        // otherwise.
        Ui.await(() -> popup != null);
        // Hidden again so no popup stays open while the test goes on.
        popup.setVisible(false);
        return popup;
    }

    static MenuItem item(Menu menu, String text) {
        for (MenuItem i : menu.getItems()) {
            if (text.equals(i.getText())) {
                return i;
            }
        }
        throw new AssertionError(text);
    }

    /** Ui.select does not flip check entries as a click does. */
    static void click(MenuItem i) {
        i.setSelection(!i.getSelection());
        i.notifyListeners(SWT.Selection, new Event());
    }
}
