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

/**
 * Shows a message with an OK button; the constructor blocks until the dialog ends.
 */
public final class InformationDialog extends AbstractGenericDialog {

    public InformationDialog(Shell mainShell, String message) {
        super(mainShell);

        setFormLayout("Information");

        Label msg = new Label(shell, SWT.CENTER);
        msg.setText(message);
        FormData d = new FormData();
        d.top = new FormAttachment(20, 0);
        d.left = new FormAttachment(10, 0);
        d.right = new FormAttachment(90, 0);
        msg.setLayoutData(d);

        Button ok = new Button(shell, SWT.PUSH);
        ok.setText("OK");
        ok.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                shell.dispose();
            }
        });

        FormData d2 = new FormData();
        d2.top = new FormAttachment(msg, 30);
        d2.left = new FormAttachment(10, 0);
        d2.right = new FormAttachment(90, 0);
        ok.setLayoutData(d2);

        layoutAndOpen();
    }
}
