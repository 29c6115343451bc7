package to_do_o.gui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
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
        // Starts with an empty text.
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
        // Selected, so typing replaces the preset text.
        input.selectAll();
        FormData d = new FormData();
        // The field's top lies at 20% of the dialog's height.
        d.top = new FormAttachment(20, 0);
        d.left = new FormAttachment(10, 0);
        d.right = new FormAttachment(90, 0);
        input.setLayoutData(d);

        // The text is read before dispose, which disposes the text field too.
        Button ok = addButton("OK", input, 10, 50, () -> result = input.getText());
        // Cancel has no action, so result stays null.
        addButton("Cancel", input, 50, 90, null);

        // Enter in the text field presses OK.
        shell.setDefaultButton(ok);

        layoutAndOpen();

        return result;
    }
}
