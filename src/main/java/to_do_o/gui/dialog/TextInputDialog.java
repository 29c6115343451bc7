package to_do_o.gui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for one line of text.
 */
public final class TextInputDialog extends AbstractGenericDialog {

    private String title;
    private String text;
    /**
     * Set only by the OK button, so Cancel and the window's close button give null.
     */
    private String result = null;

    public TextInputDialog(Shell mainShell, String title) {
        this(mainShell, title, "");
    }

    public TextInputDialog(Shell mainShell, String title, String text) {
        super(mainShell);

        this.title = title;
        this.text = text;
    }

    /**
     * Blocks until the dialog ends; returns the entered text on OK, otherwise null.
     */
    public final String open() {

        setFormLayout(title);

        final Text input = new Text(shell, SWT.BORDER | SWT.SINGLE);
        input.setText(text);
        input.selectAll();
        FormData d = new FormData();
        d.top = new FormAttachment(20, 0);
        d.left = new FormAttachment(10, 0);
        d.right = new FormAttachment(90, 0);
        input.setLayoutData(d);

        Button ok = new Button(shell, SWT.PUSH);
        ok.setText("OK");
        ok.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                // Read before dispose, which disposes the text field too.
                result = input.getText();
                shell.dispose();
            }
        });

        Button cancel = new Button(shell, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                shell.dispose();
            }
        });

        FormData d2 = new FormData();
        d2.top = new FormAttachment(input, 30);
        d2.left = new FormAttachment(10, 0);
        d2.right = new FormAttachment(50, -5);
        ok.setLayoutData(d2);

        FormData d3 = new FormData();
        d3.top = new FormAttachment(input, 30);
        d3.left = new FormAttachment(50, 5);
        d3.right = new FormAttachment(90, 0);
        cancel.setLayoutData(d3);

        // Enter in the text field presses OK.
        shell.setDefaultButton(ok);

        layoutAndOpen();

        return result;
    }
}
