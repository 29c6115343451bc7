/*
 * Opens the dialog's link with the platform's default program and shows an InformationDialog over
 * this dialog when Program.launch reports failure.
 */
package to_do_o.gui.dialog;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

public final class SWTAboutDialog extends AboutDialog {

    public SWTAboutDialog(Shell mainShell) {
        super(mainShell);
    }

    protected final void linkClicked() {
        if (!Program.launch(linkText)) {
            new InformationDialog(shell, "Could not open browser.");
        }
    }
}
