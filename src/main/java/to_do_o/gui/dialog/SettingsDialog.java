package to_do_o.gui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import to_do_o.core.settings.SettingsStore;
import to_do_o.core.settings.SettingsStoreSingleton;

/**
 * Shows the settings; OK sets and stores them, Cancel leaves them. One object is opened again
 * and again.
 */
public class SettingsDialog extends AbstractGenericDialog {

    private Button saveOnClose;
    private Button autoSaveOnClose;
    private Text fileName;
    /**
     * The lowest control so far; the next field is put under it.
     */
    private Control last;

    public SettingsDialog(Shell mainShell) {
        super(mainShell);
    }

    /**
     * Adds the fields, each filled with its current setting.
     */
    protected void createFields() {
        saveOnClose = addCheckBox("Save on exit", "SaveOnClose");
        autoSaveOnClose = addCheckBox("Save on exit without asking", "AutoSaveOnClose");
        fileName = addTextField("Import/Export file:", "FileName");
    }

    /**
     * Sets the settings from the fields; the caller stores them.
     */
    protected void storeFields(SettingsStore s) {
        s.set("SaveOnClose", String.valueOf(saveOnClose.getSelection()));
        s.set("AutoSaveOnClose", String.valueOf(autoSaveOnClose.getSelection()));
        s.set("FileName", fileName.getText());
    }

    /**
     * Preselected from the current setting and placed under the lowest control.
     */
    protected final Button addCheckBox(String text, String key) {
        Button b = new Button(shell, SWT.CHECK);
        b.setText(text);
        b.setSelection(SettingsStoreSingleton.getInstance().getBoolean(key));
        attach(b);
        return b;
    }

    protected final Text addTextField(String label, String key) {
        Label l = new Label(shell, SWT.NONE);
        l.setText(label);
        attach(l);
        Text t = new Text(shell, SWT.BORDER | SWT.SINGLE);
        // Shows the current value of the setting.
        t.setText(SettingsStoreSingleton.getInstance().get(key));
        attach(t);
        return t;
    }

    private void attach(Control c) {
        FormData d = new FormData();
        // The first control sits 5% from the top, each later one 10 pixels under the one before.
        d.top = last == null ? new FormAttachment(5, 0) : new FormAttachment(last, 10);
        d.left = new FormAttachment(10, 0);
        d.right = new FormAttachment(90, 0);
        c.setLayoutData(d);
        last = c;
    }

    /**
     * Blocks until the dialog ends.
     */
    public final void open() {

        // OK, Cancel and the close button dispose the shell, so a later open needs a new one,
        // with the flags of AbstractGenericDialog.
        if (shell.isDisposed()) {
            shell = new Shell(getParent(), SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL
                    | SWT.RESIZE | SWT.MIN | SWT.MAX);
        }

        setFormLayout("Settings");

        // Reset, so a reopened dialog starts at the top rather than under a control of the
        // disposed shell.
        last = null;
        createFields();

        // OK goes under the last field; the values are set and stored together, so Cancel changes
        // neither the settings nor the file.
        addButton("OK", last, 10, 50, () -> {
            SettingsStore s = SettingsStoreSingleton.getInstance();
            storeFields(s);
            s.storeSettings();
        });
        // Cancel has no action.
        addButton("Cancel", last, 50, 90, null);

        layoutAndOpen();
    }
}
