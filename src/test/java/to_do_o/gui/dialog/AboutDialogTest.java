/*
 * Checks that the About dialog's link shows an error message box when no browser can be launched,
 * and that the About dialog stays open afterwards. The test arms nested timer jobs with when
 * before it picks the About menu entry. The pick does not return while the dialog is open, so the
 * jobs run inside the dialog's event loop. The shown field carries the message text out to the
 * final assertion.
 */
package to_do_o.gui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import to_do_o.Ui;
import to_do_o.gui.shell.SWTMainShell;

class AboutDialogTest {

    /**
     * Text of the message box's first label, written by the inner job and read once the About
     * dialog has closed; it stays null if the message box never appears, and then the last
     * assertion fails.
     */
    String shown;

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void theLinkWithoutABrowserSaysSoWhileTheAboutDialogStays() {
        SWTMainShell main = new SWTMainShell(new Display());
        // This is armed before the menu pick because the pick returns only after the About dialog
        // closes, so every step inside the dialog must run from timers on the same display.
        when("Close", close -> {
            // This is armed before the link fires so that it can answer the message box the link
            // opens; pressing OK lets the link's handler return.
            when("OK", ok -> {
                shown = ((Label) ok.getShell().getChildren()[0]).getText();
                ok.notifyListeners(SWT.Selection, new Event());
            });
            // no browser is installed here, so Program.launch fails
            for (Control c : close.getShell().getChildren()) {
                if (c instanceof Link) {
                    c.notifyListeners(SWT.Selection, new Event());
                }
            }
            assertFalse(close.isDisposed());
            close.notifyListeners(SWT.Selection, new Event());
        });
        Ui.select(main.getToDoTree().getTree().getShell().getMenuBar(), "About");
        assertEquals("Could not open browser.", shown);
    }

    /** Runs the job as soon as a window shows the button. */
    static void when(String button, Consumer<Button> job) {
        // Display.getCurrent is null off the UI thread, so when must be called on the thread that
        // owns the display.
        Display display = Display.getCurrent();
        // Polls every 50 ms and reschedules itself through this until Ui.find returns the button,
        // then runs the job once; if the button never appears, only the test's 60-second timeout
        // ends the polling.
        display.timerExec(50, new Runnable() {
            public void run() {
                Button b = Ui.find(display, button);
                if (b == null) {
                    display.timerExec(50, this);
                } else {
                    job.accept(b);
                }
            }
        });
    }
}
