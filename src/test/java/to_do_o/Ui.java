package to_do_o;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TrayItem;

/**
 * Drives the program's windows as a user would: picks menu entries and presses dialog buttons.
 */
public final class Ui {

    /**
     * Starts the program (ToDoO.main) on this thread and returns when it ends; the driver works its
     * windows from another thread, through display.syncExec, once the main window is open.
     */
    public static void start(Consumer<Display> driver) throws Throwable {
        Thread ui = Thread.currentThread();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                Display display;
                while ((display = Display.findDisplay(ui)) == null) {
                    Thread.sleep(20);
                }
                Display d = display;
                boolean[] open = new boolean[1];
                // The check runs on the UI thread through syncExec, because SWT widgets may be
                // touched only there.
                while (!open[0]) {
                    Thread.sleep(20);
                    d.syncExec(() -> open[0] = d.getShells().length > 0 && d.getShells()[0].isVisible());
                }
                driver.accept(d);
            } catch (Throwable t) {
                failure.set(t);
                // ends the program so that the test fails instead of hanging
                Display d = Display.findDisplay(ui);
                d.asyncExec(() -> {
                    for (TrayItem item : d.getSystemTray().getItems()) {
                        item.dispose();
                    }
                    for (Shell shell : d.getShells()) {
                        shell.dispose();
                    }
                });
            }
        });
        // Daemon, so a driver still waiting cannot keep the JVM alive after main returns.
        thread.setDaemon(true);
        thread.start();
        // Blocks until the program's event loop ends.
        ToDoO.main(new String[0]);
        // Waits at most ten seconds for the driver. A failure recorded after that is not seen.
        thread.join(10000);
        // Rethrows the driver's failure here, so assertions made on the driver thread fail the
        // test.
        if (failure.get() != null) {
            throw failure.get();
        }
    }

    /** Presses the button with this text as soon as a window shows one. */
    public static void press(String button) {
        type(null, button);
    }

    /** Types the input into the text field of the window that shows the button, then presses it. */
    public static void type(String input, String button) {
        // Must run on the UI thread, because Display.getCurrent() is null anywhere else.
        Display display = Display.getCurrent();
        // A modal dialog's open() runs its own event loop, and that loop still fires these timers.
        // This is why the press can be queued before the dialog opens.
        display.timerExec(50, new Runnable() {
            Button seen;

            public void run() {
                Button b = find(display, button);
                // pressed a tick after it shows: a press while the dialog's open() runs breaks it
                if (b == null || b != seen) {
                    // The press happens only when the same button is found on two ticks in a row,
                    // so at least 50 ms after it first shows.
                    seen = b;
                    display.timerExec(50, this);
                    return;
                }
                if (input != null) {
                    // Fills every Text directly in the button's shell. Text fields nested in
                    // composites are not reached.
                    for (Control c : b.getShell().getChildren()) {
                        if (c instanceof Text) {
                            ((Text) c).setText(input);
                        }
                    }
                }
                // Check and radio buttons flip their state first, as a click would.
                if ((b.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
                    b.setSelection(!b.getSelection());
                }
                b.notifyListeners(SWT.Selection, new Event());
            }
        });
    }

    public static Button find(Display display, String text) {
        for (Shell shell : display.getShells()) {
            Button b = find(shell, text);
            // A button in a hidden shell is skipped, and the search goes on to the next shell.
            if (b != null && shell.isVisible()) {
                return b;
            }
        }
        return null;
    }

    /**
     * Depth first, in child order. The first match wins.
     */
    private static Button find(Composite parent, String text) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Button && text.equals(((Button) c).getText())) {
                return (Button) c;
            }
            if (c instanceof Composite) {
                Button b = find((Composite) c, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Picks the entry at this path of the menu, e.g. "File", "Save" on the menu bar. */
    public static void select(Menu menu, String... path) {
        for (int i = 0; i < path.length; i++) {
            MenuItem found = null;
            // When two entries share a text, the last one is picked.
            for (MenuItem item : menu.getItems()) {
                if (path[i].equals(item.getText())) {
                    found = item;
                }
            }
            if (found == null) {
                throw new AssertionError("no menu entry " + path[i]);
            }
            if (i == path.length - 1) {
                // A disabled entry fails the test instead of firing, since a user could not pick
                // it.
                if (!found.isEnabled()) {
                    throw new AssertionError("menu entry disabled: " + path[i]);
                }
                // Only listeners are notified. A check entry keeps its state, unlike in click().
                found.notifyListeners(SWT.Selection, new Event());
            } else {
                menu = found.getMenu();
            }
        }
    }

    /** Runs the event loop until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (!display.readAndDispatch()) {
                // The empty timer wakes sleep() within 20 ms, so the condition is checked again
                // even when no events arrive.
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
