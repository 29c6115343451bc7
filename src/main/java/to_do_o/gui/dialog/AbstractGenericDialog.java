/*
 * Base for modal dialogs over a parent shell: the constructor creates the dialog's own
 * application-modal shell, subclasses add widgets with setFormLayout, addMessage and addButton or
 * on their own, and layoutAndOpen shows the shell. layoutAndOpen then runs the event loop until
 * the shell is disposed, so opening blocks the caller, and result fields are settled once open
 * returns. On an embedded build the dialog follows the parent's client area instead of taking a
 * fixed size.
 */
package to_do_o.gui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import to_do_o.core.Constants;

public class AbstractGenericDialog extends Dialog {
    protected Shell mainShell;
    protected Shell shell;

    public AbstractGenericDialog(Shell mainShell){
        super(mainShell, SWT.NONE);
        this.mainShell = mainShell;
        // The shell is created here rather than in open, so subclass constructors and close
        // methods can reach it.
        shell = new Shell(getParent(), SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.MIN | SWT.MAX);
    }

    public final boolean isDisposed() {
        return shell.isDisposed();
    }

    /**
     * Titles the dialog and gives it the FormLayout, 17 pixels on every edge.
     */
    protected final void setFormLayout(String title) {
        shell.setText(title);
        FormLayout layout = new FormLayout();
        layout.marginHeight = 7;
        layout.marginWidth = 7;
        layout.marginTop = 10;
        layout.marginBottom = 10;
        layout.marginRight = 10;
        layout.marginLeft = 10;
        shell.setLayout(layout);
    }

    /**
     * Adds the dialog's message, centred, a fifth of the way down.
     */
    protected final Label addMessage(String message) {
        Label msg = new Label(shell, SWT.CENTER);
        msg.setText(message);
        FormData d = new FormData();
        d.top = new FormAttachment(20, 0);
        d.left = new FormAttachment(10, 0);
        d.right = new FormAttachment(90, 0);
        msg.setLayoutData(d);
        return msg;
    }

    /**
     * Adds a button 30 pixels under the control, from left to right percent of the width; two
     * buttons meeting at the middle keep 10 pixels apart. Pressing it runs the action, if any,
     * then closes the dialog.
     */
    protected final Button addButton(String text, Control above, int left, int right, final Runnable action) {
        Button button = new Button(shell, SWT.PUSH);
        button.setText(text);
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (action != null)
                    action.run();
                // Disposing the shell ends the loop in layoutAndOpen, so the method that opened
                // the dialog returns.
                shell.dispose();
            }
        });
        FormData d = new FormData();
        d.top = new FormAttachment(above, 30);
        d.left = new FormAttachment(left, left == 50 ? 5 : 0);
        d.right = new FormAttachment(right, right == 50 ? -5 : 0);
        button.setLayoutData(d);
        return button;
    }

    protected final void layoutAndOpen() {
        
        shell.layout();
        shell.open();
    
        if (Constants.EMBEDDED) {
            final ControlListener listener = new ControlListener() {
                public void controlMoved(ControlEvent e) {
                }

                // Fills the parent's client area and places the dialog past the parent's trim. For
                // example, with parent bounds of 240x320 and a client area of 240x300, the dialog
                // becomes 240x300 at (0, 20).
                public void controlResized(ControlEvent e) {
                    Rectangle clientArea = mainShell.getClientArea();
                    Rectangle r = mainShell.getBounds();
                    shell.setBounds(clientArea);
                    shell.setLocation(r.width - clientArea.width, r.height - clientArea.height);
                    shell.layout(true);
                }
            };
    
            mainShell.addControlListener(listener);
            // Removing the listener on dispose stops later parent resizes from touching the
            // disposed dialog shell, which SWT would reject with an exception.
            shell.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent arg0) {
                    mainShell.removeControlListener(listener);
                }});
        }
        else {
            // Outside embedded builds the size is fixed at 640 by 480 after opening.
            shell.setSize(640, 480);
        }
        
        Display display = shell.getDisplay();
        // A nested event loop: it dispatches all pending events, including those of other windows,
        // and sleeps when idle, until the shell is disposed.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
    }
}
