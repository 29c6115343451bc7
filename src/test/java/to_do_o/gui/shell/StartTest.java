/*
 * Checks a full start and close of the program. A stored tree file and stored window bounds are
 * written, and Ui.start runs the program. A job on the UI thread checks the title, icon, bounds
 * and loaded items, then moves and closes the window. After the close, the properties file must
 * hold the new bounds.
 */
package to_do_o.gui.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import to_do_o.Ui;
import to_do_o.core.config.SWTConstants;

class StartTest {

    @Test
    void opensTheStoredTreeAtTheStoredSizeAndPlace() throws Throwable {
        new File(SWTConstants.FOLDER).mkdirs();
        Files.writeString(Path.of(SWTConstants.DEFAULT_XML_FILE), "<to-do-o><to-do text=\"Pay rent\" done=\"false\" icon=\"red\">"
                + "<note text=\"by Friday\"/></to-do></to-do-o>");
        // The stored position 50,60 and size 500 by 400, which the window must open with.
        Files.writeString(Path.of(SWTConstants.PROPERTIES_FILE),
                "MainShellX=50\nMainShellY=60\nMainShelltWidth=500\nMainShelltHeight=400\n");

        // syncExec runs the checks on the UI thread, the only thread that SWT allows to touch
        // these widgets.
        Ui.start(display -> display.syncExec(() -> {
            Shell shell = display.getShells()[0];
            assertEquals("To-Do-O", shell.getText());
            assertNotNull(shell.getImage());
            assertEquals(new Rectangle(50, 60, 500, 400), shell.getBounds());
            // The tree is the shell's first child; its first item must be the to-do and its first
            // child the note.
            Tree tree = (Tree) shell.getChildren()[0];
            assertEquals("Pay rent", tree.getItem(0).getText());
            assertEquals("by Friday", tree.getItem(0).getItem(0).getText());
            // the user moves and resizes the window, then closes it
            shell.setBounds(70, 80, 600, 450);
            shell.close();
        }));

        // the next start reads these, as checked above
        Properties stored = new Properties();
        stored.load(new FileInputStream(SWTConstants.PROPERTIES_FILE));
        assertEquals("70 80 600 450", stored.getProperty("MainShellX") + " " + stored.getProperty("MainShellY") + " "
                + stored.getProperty("MainShelltWidth") + " " + stored.getProperty("MainShelltHeight"));
    }
}
