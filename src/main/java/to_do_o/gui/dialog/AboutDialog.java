package to_do_o.gui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the program's name and its home address as a link.
 */
public class AboutDialog extends AbstractGenericDialog {

    /**
     * The program's home address; none is known, so this is a placeholder.
     */
    protected String linkText = "https://example.org/";

    public AboutDialog(Shell mainShell) {
        super(mainShell);
    }

    /**
     * Called when the link is clicked, while this dialog is still open. The embedded build has
     * no browser to open, so nothing happens here.
     */
    protected void linkClicked() {
    }

    /**
     * Blocks until the dialog ends.
     */
    public final void open() {

        setFormLayout("About");

        Label name = new Label(shell, SWT.CENTER);
        name.setText("To-Do-O");
        FormData d = new FormData();
        d.top = new FormAttachment(20, 0);
        d.left = new FormAttachment(10, 0);
        d.right = new FormAttachment(90, 0);
        name.setLayoutData(d);

        Link link = new Link(shell, SWT.NONE);
        link.setText("<a>" + linkText + "</a>");
        link.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                linkClicked();
            }
        });
        FormData d2 = new FormData();
        d2.top = new FormAttachment(name, 20);
        d2.left = new FormAttachment(10, 0);
        link.setLayoutData(d2);

        Button close = new Button(shell, SWT.PUSH);
        close.setText("Close");
        close.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                shell.dispose();
            }
        });
        FormData d3 = new FormData();
        d3.top = new FormAttachment(link, 30);
        d3.left = new FormAttachment(10, 0);
        d3.right = new FormAttachment(90, 0);
        close.setLayoutData(d3);

        layoutAndOpen();
    }
}
