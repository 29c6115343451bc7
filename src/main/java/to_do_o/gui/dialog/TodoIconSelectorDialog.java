package to_do_o.gui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import to_do_o.gui.IconProvider;

/**
 * Lets the user pick the icon colour of a to-do.
 */
public final class TodoIconSelectorDialog extends AbstractGenericDialog {

    private static final String[] COLORS = { "red", "yellow", "green", "blue" };

    /**
     * Set by a colour button; closing the window leaves it null.
     */
    private String color = null;

    public TodoIconSelectorDialog(Shell mainShell) {
        super(mainShell);
    }

    /**
     * Blocks until the dialog ends; returns the chosen colour or null.
     */
    public final String open() {

        setFormLayout("Set Icon");

        // One button per colour, stacked from the top.
        Control above = null;
        for (int i = 0; i < COLORS.length; i++) {
            // A final copy, so each listener keeps the colour of its own iteration.
            final String c = COLORS[i];
            Button b = new Button(shell, SWT.PUSH);
            b.setText(c);
            b.setImage(IconProvider.getIconImage("/icons/todo_" + c + ".png"));
            b.addSelectionListener(new SelectionListener() {
                public void widgetDefaultSelected(SelectionEvent e) {}

                public void widgetSelected(SelectionEvent e) {
                    color = c;
                    // Disposing the shell ends the dialog, so open returns this colour.
                    shell.dispose();
                }
            });

            FormData d = new FormData();
            // The first button sits at 10% from the top, each next one 10 pixels lower.
            d.top = above == null ? new FormAttachment(10, 0) : new FormAttachment(above, 10);
            d.left = new FormAttachment(10, 0);
            d.right = new FormAttachment(90, 0);
            b.setLayoutData(d);
            above = b;
        }

        layoutAndOpen();

        return color;
    }
}
