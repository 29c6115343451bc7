package to_do_o.gui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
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

        Label name = addMessage("To-Do-O");

        // The text between the a tags is shown as a clickable link; a click fires widgetSelected.
        Link link = new Link(shell, SWT.NONE);
        link.setText("<a>" + linkText + "</a>");
        link.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                linkClicked();
            }
        });
        FormData d = new FormData();
        // Placed 20 pixels under the name, with its left edge at 10% of the width.
        d.top = new FormAttachment(name, 20);
        d.left = new FormAttachment(10, 0);
        link.setLayoutData(d);

        // The Close button goes under the link and spans 10 to 90 percent of the width.
        addButton("Close", link, 10, 90, null);

        layoutAndOpen();
    }
}
