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
 * Asks a yes/no question.
 */
public final class UserQuestionDialog extends AbstractGenericDialog {

    private String message;
    /**
     * Set only by the Yes button; No and the window's close button leave it false.
     */
    private boolean yes = false;

    public UserQuestionDialog(Shell mainShell, String message) {
        super(mainShell);

        this.message = message;
    }

    /**
     * Blocks until the dialog ends; returns true only if Yes was pressed.
     */
    public final boolean answerYes() {

        setFormLayout("Question");

        Label msg = new Label(shell, SWT.CENTER);
        msg.setText(message);
        FormData d = new FormData();
        d.top = new FormAttachment(20, 0);
        d.left = new FormAttachment(10, 0);
        d.right = new FormAttachment(90, 0);
        msg.setLayoutData(d);

        Button yesButton = new Button(shell, SWT.PUSH);
        yesButton.setText("Yes");
        yesButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                yes = true;
                shell.dispose();
            }
        });

        Button noButton = new Button(shell, SWT.PUSH);
        noButton.setText("No");
        noButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                shell.dispose();
            }
        });

        // Yes takes the left half of the 10-90% width, No the right half.
        FormData d2 = new FormData();
        d2.top = new FormAttachment(msg, 30);
        d2.left = new FormAttachment(10, 0);
        d2.right = new FormAttachment(50, -5);
        yesButton.setLayoutData(d2);

        FormData d3 = new FormData();
        d3.top = new FormAttachment(msg, 30);
        d3.left = new FormAttachment(50, 5);
        d3.right = new FormAttachment(90, 0);
        noButton.setLayoutData(d3);

        layoutAndOpen();

        return yes;
    }
}
