/*
 * Checks that when the properties turn the tray off, closing the main window ends the program even
 * with QuitToTray set. Ui.start returns only once the program ends, so a window that stayed open
 * would run into the 30-second timeout.
 */
package to_do_o;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import to_do_o.core.config.SWTConstants;

class ToDoONoTrayTest {

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void withoutTrayIconClosingTheMainWindowEndsTheProgramDespiteQuitToTray() throws Throwable {
        new File(SWTConstants.FOLDER).mkdirs();
        Files.writeString(Path.of(SWTConstants.DEFAULT_XML_FILE), "<to-do-o/>");
        Files.writeString(Path.of(SWTConstants.PROPERTIES_FILE), "ShowTray=false\nQuitToTray=true\n");

        Ui.start(display -> display.syncExec(() -> {
            assertEquals(0, display.getSystemTray().getItemCount());
            display.getShells()[0].close();
        }));
    }
}
