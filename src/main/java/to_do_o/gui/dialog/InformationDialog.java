package to_do_o.gui.dialog;

import org.eclipse.swt.widgets.Shell;

/**
 * Shows a message with an OK button; the constructor blocks until the dialog ends.
 */
public final class InformationDialog extends AbstractGenericDialog {

    public InformationDialog(Shell mainShell, String message) {
        super(mainShell);

        setFormLayout("Information");

        // The OK button sits under the message and spans 10 to 90 percent of the width.
        addButton("OK", addMessage(message), 10, 90, null);

        layoutAndOpen();
    }
}
