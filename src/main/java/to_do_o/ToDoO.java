package to_do_o;

import org.eclipse.swt.widgets.Display;

import to_do_o.core.settings.SettingsStoreSingleton;
import to_do_o.gui.IconProvider;
import to_do_o.gui.ToDoOTray;
import to_do_o.gui.shell.DesktopWidget;
import to_do_o.gui.shell.SWTMainShell;

/**
 * Starts To-Do-O: the main window, the desktop widget and the tray icon.
 */
public final class ToDoO {

    public static void main(String[] args) {
        Display display = new Display();
        SWTMainShell mainShell = new SWTMainShell(display);
        DesktopWidget desktopWidget = new DesktopWidget(display, mainShell);
        ToDoOTray tray = new ToDoOTray(display, mainShell, desktopWidget);

        // With QuitToTray on, a closed main window leaves the program running in the tray.
        while (!mainShell.isDisposed()
                || (SettingsStoreSingleton.getInstance().getBoolean("QuitToTray") && !tray.isDisposed())) {
            // readAndDispatch returns false when no event is waiting; sleep then waits for the
            // next one instead of spinning.
            if (!display.readAndDispatch())
                display.sleep();
        }
        // Reached once the main window is closed and, with QuitToTray on, the tray is disposed as
        // well.
        IconProvider.disposeImages();
        display.dispose();
    }
}
