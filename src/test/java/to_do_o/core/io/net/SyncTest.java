package to_do_o.core.io.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static to_do_o.core.data.xmlmerge.ToDoOMergerTest.xml;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import to_do_o.Ui;
import to_do_o.core.config.SWTConstants;
import to_do_o.gui.shell.SWTMainShell;
import to_do_o.gui.tree.AbstractItem;
import to_do_o.gui.tree.ToDoItem;

class SyncTest {

    /**
     * A second home two levels above the program folder, given to the client through user.home so
     * its files sit apart.
     */
    static final String HOME = new File(SWTConstants.FOLDER).getParentFile().getParent() + "/client";

    @BeforeEach
    void clean() throws IOException {
        prepare(SWTConstants.FOLDER, "<to-do text='Common' done='false' icon='red'><note text='n1'/></to-do>"
                + "<to-do text='Server' done='false' icon='blue'/>");
        prepare(HOME + "/.to-do-o/", "<to-do text='Client' done='false' icon='blue'/>"
                + "<to-do text='Common' done='true' icon='blue'><note text='n2'/></to-do>");
    }

    @Test
    void syncsWithASecondInstanceAndBothKeepTheMergedTree() throws Exception {
        Display display = Display.getDefault();
        SWTMainShell server = new SWTMainShell(display);
        Process[] client = new Process[1];
        // the client starts once the server waits for it; gives up after a minute
        display.timerExec(100, new Runnable() {
            public void run() {
                // The Cancel button shows the server is waiting, and until it appears the check
                // repeats every 100 ms.
                if (Ui.find(display, "Cancel") == null) {
                    display.timerExec(100, this);
                    return;
                }
                try {
                    client[0] = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                            System.getProperty("java.class.path"), "-Duser.home=" + HOME, SyncTest.class.getName())
                            .redirectErrorStream(true).redirectOutput(new File(HOME, "client.log")).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Cancels the wait after a minute if the client never connects.
                display.timerExec(60000, () -> Ui.press("Cancel"));
            }
        });
        Ui.press("Merged");
        try {
            Ui.select(server.getToDoTree().getTree().getShell().getMenuBar(), "Tools", "Wait For Sync");
            // Common is false here and true on the client, which gives true, and its notes n1 and
            // n2 are both kept; Server stays, and Client is appended.
            assertEquals("Common true(n1()n2())Server false()Client false()", tree(server.getToDoTree().getTree().getItems()));
            assertTrue(client[0].waitFor(30, TimeUnit.SECONDS));
            String merged = "to-do Common true red(note n1  ()note n2  ())to-do Server false blue()to-do Client false blue()";
            assertEquals(merged, xml(SWTConstants.DEFAULT_XML_FILE));
            assertEquals(merged, xml(HOME + "/.to-do-o/to-do-o.xml"));
        } finally {
            // Null when the client never started.
            if (client[0] != null) {
                client[0].destroy();
            }
        }
    }

    /** The client: answers the trust question with Yes and syncs. */
    public static void main(String[] args) {
        Display display = new Display();
        SWTMainShell client = new SWTMainShell(display);
        Ui.press("Yes");
        Ui.select(client.getToDoTree().getTree().getShell().getMenuBar(), "Tools", "Sync");
        display.dispose();
    }

    /**
     * Deletes the folder's files before writing a properties file and a tree built from the given
     * entries.
     */
    static void prepare(String folder, String todos) throws IOException {
        new File(folder).mkdirs();
        for (File f : new File(folder).listFiles()) {
            f.delete();
        }
        Files.writeString(Path.of(folder, "to-do-o.properties"), "SyncAddress=127.0.0.1\n");
        Files.writeString(Path.of(folder, "to-do-o.xml"), "<to-do-o>" + todos + "</to-do-o>");
    }

    /**
     * Prints the text, the done flag of to-do items and the children in brackets, read from each
     * item's data.
     */
    static String tree(TreeItem[] items) {
        String s = "";
        for (TreeItem i : items) {
            AbstractItem a = (AbstractItem) i.getData();
            s += a.getText() + (a instanceof ToDoItem t ? " " + t.isDone() : "") + "(" + tree(i.getItems()) + ")";
        }
        return s;
    }
}
