/*
 * Puts an icon in the system tray when the ShowTray setting is true and wires it to the main shell
 * and the desktop widget. Clicking the icon reopens a disposed main shell or closes an open one; a
 * right click builds a fresh popup menu with a check item for the desktop widget and an Exit item.
 * A close from the tray forces QuitToTray to true, and quitToTraySetting keeps the user's value so
 * that restoreQuitToTray can put it back on reopen, on a refused close and before Exit saves the
 * settings.
 */
package to_do_o.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

import to_do_o.core.settings.SettingsStoreSingleton;
import to_do_o.gui.shell.DesktopWidget;
import to_do_o.gui.shell.MainShell;

public class ToDoOTray {

    Display display;

    MainShell mainShell;
    DesktopWidget desktopWidget;
    TrayItem trayItem;
    // the popup menu of the last right click
    Menu menu;
    
    // false only while a close from the tray has forced QuitToTray on
    private boolean quitToTraySetting = true;

    public ToDoOTray(Display display, MainShell mainShell, DesktopWidget desktopWidget) {
        this.display = display;
        this.mainShell = mainShell;
        this.desktopWidget = desktopWidget;
        
        // With ShowTray false or no system tray, trayItem stays null and isDisposed reports true.
        if (SettingsStoreSingleton.getInstance().getBoolean("ShowTray")) {

            final Tray tray = this.display.getSystemTray();

            if (tray == null) {
                //no system tray found
            } else {

                // isDisposed is true while no live tray item exists, so an item is created only
                // when none is live.
                if (!isDisposed()) {
                    return;
                }

                trayItem = new TrayItem(tray, SWT.NONE);
                trayItem.setToolTipText("To-Do-O Tray");
                trayItem.setImage(IconProvider.getIconImage("/icons/small_icon.png"));
                trayItem.addSelectionListener(new SelectionListener() {
                    public void widgetDefaultSelected(SelectionEvent e) {
                    }

                    public void widgetSelected(SelectionEvent e) {
                        // A disposed main shell is reopened, any QuitToTray value forced by the
                        // close is put back, and an open desktop widget gets the new shell's to-do
                        // tree.
                        if (ToDoOTray.this.mainShell.isDisposed()) {
                            ToDoOTray.this.mainShell.openShell();
                            
                            restoreQuitToTray();

                            if (!ToDoOTray.this.desktopWidget.isDisposed()) {
                                ToDoOTray.this.desktopWidget.setToDoTree(ToDoOTray.this.mainShell.getToDoTree());
                            }
                        } else {
                            // The user's value is saved first; if it is false, QuitToTray is set
                            // true only for this close. Example: stored false, so
                            // quitToTraySetting becomes false and the setting becomes true, and a
                            // later reopen sets it back to false.
                            quitToTraySetting = SettingsStoreSingleton.getInstance().getBoolean("QuitToTray"); 
                            
                            if (!quitToTraySetting) { // it is false
                                SettingsStoreSingleton.getInstance().set("QuitToTray",
                                        String.valueOf(true));
                            }
                            
                            ToDoOTray.this.mainShell.closeShell();

                            // A refused close leaves the shell open with the user's value.
                            if (!ToDoOTray.this.mainShell.isDisposed()) {
                                restoreQuitToTray();
                            }
                        }
                    }
                });
                trayItem.addMenuDetectListener(new MenuDetectListener() {
                    public void menuDetected(MenuDetectEvent e) {

                        // The menu needs a parent shell; the first of the display's shells is
                        // used, and with no shells the right click does nothing.
                        Shell[] shells = ToDoOTray.this.display.getShells();
                        
                        if (shells == null || shells.length <= 0)
                            return;
                        
                        final Shell shell = shells[0];
                        // Disposing the previous menu keeps a single popup menu alive across right
                        // clicks.
                        if (menu != null)
                            menu.dispose();
                        menu = new Menu(shell, SWT.POP_UP);
                        menu.setVisible(true);

                        MenuItem desktopWidgetMi = new MenuItem(menu, SWT.CHECK);
                        desktopWidgetMi.setText("Show Desktop Widget");
                        // Checked whenever the desktop widget is open, that is, not disposed.
                        desktopWidgetMi.setSelection(!ToDoOTray.this.desktopWidget.isDisposed());
                        desktopWidgetMi.addSelectionListener(new SelectionListener() {
                            public void widgetDefaultSelected(SelectionEvent e) {
                            }
                            public void widgetSelected(SelectionEvent e) {
                                MenuItem mi = (MenuItem)e.widget;
                                if (mi.getSelection()) {
                                    // The tree is handed over before open, so the widget shows the
                                    // main shell's current to-do tree.
                                    ToDoOTray.this.desktopWidget.setToDoTree(ToDoOTray.this.mainShell.getToDoTree());
                                    ToDoOTray.this.desktopWidget.open();
                                }
                                else {
                                    ToDoOTray.this.desktopWidget.close();
                                }
                            }
                        });
                        
                        new MenuItem(menu, SWT.SEPARATOR);

                        MenuItem exitMi = new MenuItem(menu, SWT.PUSH);
                        exitMi.setText("Exit");
                        exitMi.addSelectionListener(new SelectionListener() {
                            public void widgetDefaultSelected(SelectionEvent e) {
                            }

                            public void widgetSelected(SelectionEvent e) {

                                trayItem.dispose();
                                ToDoOTray.this.desktopWidget.close();
                                // A shell closed from the tray has stored the forced value.
                                restoreQuitToTray();
                                // Saving after restoreQuitToTray means that a QuitToTray value
                                // forced true by an earlier tray close is not what gets written.
                                SettingsStoreSingleton.getInstance().storeSettings();
                                ToDoOTray.this.mainShell.closeShell();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * quitToTraySetting holds the QuitToTray value read before the last close from the tray; if it
     * was false, that value is restored now.
     */
    private void restoreQuitToTray() {
        if (!quitToTraySetting) {
            SettingsStoreSingleton.getInstance().set("QuitToTray",
                    String.valueOf(quitToTraySetting));
            // Resetting to true makes later calls do nothing until the next tray close records a
            // false value.
            quitToTraySetting = true;
        }
    }

    public final boolean isDisposed() {
        if (trayItem == null || trayItem.isDisposed()) {
            return true; //can open one
        }
        return false;
    }

    public ToDoOTray() {}

    /**
     * Null-safe: gives true only for "true" in any letter case, so null, empty or any other text
     * gives false.
     */
    public static boolean getBooleanValue(String s) {
        if (s != null && s.equalsIgnoreCase(String.valueOf(true)))
            return true;
        else
            return false;
    }
}
