/*
 * Shows a message with a single Cancel button and reports how it ended: open blocks until the
 * shell is disposed and returns true unless close was called first. Pressing Cancel or closing the
 * window leaves canceled true, while close sets it false before disposing.
 */
package to_do_o.gui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class CancelDialog extends AbstractGenericDialog {

    private String message;
    private boolean canceled = true;

    public CancelDialog(Shell mainShell, String message) {
        super(mainShell);

        this.message = message;
    }

    public final void close() {
        canceled = false;
        shell.dispose();
    }
    
    public final boolean open() {

        shell.setText("Cancel?");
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
        d.top = new FormAttachment(20, 0);
        d.left = new FormAttachment(10, 0);
        d.right = new FormAttachment(90, 0);
        msg.setLayoutData(d);
        
        Button cancel = new Button(shell, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                shell.dispose();
            }
        });
        
        FormData d2 = new FormData();
        // The button sits 30 pixels below the message and spans 10 to 90 percent of the width.
        d2.top = new FormAttachment(msg, 30);
        d2.left = new FormAttachment(10, 0);
        d2.right = new FormAttachment(90, 0);
        cancel.setLayoutData(d2);

        // Blocks here until the shell is disposed, so close must run from an event handled on this
        // UI thread while open waits.
        layoutAndOpen();
        
        return canceled;
    }
}
