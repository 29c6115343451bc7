/*
 * Checks that cancelling the wait of either sync menu entry leaves no thread running in a sync
 * class. No other instance is started, so each entry waits until the queued Cancel press ends it.
 */
package to_do_o.core.io.net;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import to_do_o.Ui;
import to_do_o.core.config.SWTConstants;
import to_do_o.gui.shell.SWTMainShell;

class SyncCancelTest {

    @Test
    void cancelEndsTheThreadOnEitherSide() throws IOException {
        SyncTest.prepare(SWTConstants.FOLDER, "");
        SWTMainShell shell = new SWTMainShell(Display.getDefault());
        for (String item : new String[] {"Wait For Sync", "Sync"}) {
            // nobody answers: the user cancels
            Ui.press("Cancel");
            Ui.select(shell.getToDoTree().getTree().getShell().getMenuBar(), "Tools", item);
            // Looks in every live thread for a run frame of a class named
            // to_do_o.core.io.net.Sync*.
            assertFalse(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                    .anyMatch(frame -> frame.getMethodName().equals("run") && frame.getClassName().startsWith("to_do_o.core.io.net.Sync")));
        }
    }
}
