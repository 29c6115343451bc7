package to_do_o.gui.dialog;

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

        // The buttons attach under the message, so a long message pushes them down.
        Label msg = addMessage(message);
        // Yes takes the left half of the 10-90% width, No the right half.
        addButton("Yes", msg, 10, 50, () -> yes = true);
        addButton("No", msg, 50, 90, null);

        // Returns only after the dialog ends, so yes holds the final answer.
        layoutAndOpen();

        return yes;
    }
}
