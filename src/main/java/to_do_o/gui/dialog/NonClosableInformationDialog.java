/*
 * Shows a titled message with no buttons; open blocks in layoutAndOpen until the shell is
 * disposed, and close disposes it so that open can return.
 */
package to_do_o.gui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class NonClosableInformationDialog extends AbstractGenericDialog {

    private String message;
    private String title;

    public NonClosableInformationDialog(Shell mainShell, String message, String title) {
        super(mainShell);

        this.message = message;
        this.title = title;
    }

    public final void close() {
        shell.dispose();
    }
    
    public final void open() {

        shell.setText(title);
        FormLayout layout = new FormLayout();
        layout.marginHeight = 7;
        layout.marginWidth = 7;
        layout.marginTop = 10;
        layout.marginBottom = 10;
        layout.marginRight = 10;
        layout.marginLeft = 10;
        shell.setLayout(layout);
        
        Label msg = new Label(shell, SWT.CENTER);
        msg.setText(message);
        FormData d = new FormData();
        // The message sits 30 percent of the way down and spans 10 to 90 percent of the width.
        d.top = new FormAttachment(30, 0);
        d.left = new FormAttachment(10, 0);
        d.right = new FormAttachment(90, 0);
        msg.setLayoutData(d);

        layoutAndOpen();        
    }
}
