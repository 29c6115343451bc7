package to_do_o.gui.dialog;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import to_do_o.core.settings.SettingsStore;

/**
 * Adds the desktop's settings: the tray and the address Sync asks for the other instance.
 */
public final class SWTSettingsDialog extends SettingsDialog {

    private Button showTray;
    private Button quitToTray;
    private Text syncAddress;

    public SWTSettingsDialog(Shell mainShell) {
        super(mainShell);
    }

    protected final void createFields() {
        // The shared fields come first; every field goes under the previous one, so call order is
        // screen order.
        super.createFields();
        // The tray icon is made at start, so a change shows after a restart.
        showTray = addCheckBox("Show tray icon (after restart)", "ShowTray");
        quitToTray = addCheckBox("Keep running in the tray after exit", "QuitToTray");
        syncAddress = addTextField("Sync address:", "SyncAddress");
    }

    protected final void storeFields(SettingsStore s) {
        // The shared keys first; the booleans are stored as "true" or "false", like the defaults.
        super.storeFields(s);
        s.set("ShowTray", String.valueOf(showTray.getSelection()));
        s.set("QuitToTray", String.valueOf(quitToTray.getSelection()));
        s.set("SyncAddress", syncAddress.getText());
    }
}
