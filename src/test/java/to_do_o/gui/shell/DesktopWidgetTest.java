/*
 * Checks that the DesktopWidget lists the open to-dos of the stored tree at every level and keeps
 * that list current. The test writes a tree file and opens the main shell and the widget on one
 * display. It finds the widget's List among the shells, then marks items done through the main
 * window's menu. After File Load replaces the main window's tree, marking done again must still
 * update the same List.
 */
package to_do_o.gui.shell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import to_do_o.Ui;
import to_do_o.core.config.SWTConstants;

class DesktopWidgetTest {

    @Test
    void listsTheOpenToDosOfAllLevelsAndFollowsAChange() throws Exception {
        new File(SWTConstants.FOLDER).mkdirs();
        // Removing the properties file keeps settings stored by another test from applying here.
        Files.deleteIfExists(Path.of(SWTConstants.PROPERTIES_FILE));
        // Move, its child Clean and Shop are open; Pack and Call are done and the note is no
        // to-do, which gives the first expected list.
        Files.writeString(Path.of(SWTConstants.DEFAULT_XML_FILE), "<to-do-o>"
                + "<to-do text=\"Move\" done=\"false\" icon=\"blue\"><to-do text=\"Pack\" done=\"true\" icon=\"blue\"/>"
                + "<note text=\"keys\"/><to-do text=\"Clean\" done=\"false\" icon=\"red\"/></to-do>"
                + "<to-do text=\"Call\" done=\"true\" icon=\"blue\"/><to-do text=\"Shop\" done=\"false\" icon=\"blue\"/></to-do-o>");
        Display display = new Display();
        SWTMainShell main = new SWTMainShell(display);
        DesktopWidget widget = new DesktopWidget(display, main);
        widget.setToDoTree(main.getToDoTree());
        widget.open();
        List list = null;
        // The widget's window is taken to be the shell whose first child is a List; if several
        // match, the last one found wins.
        for (Shell s : display.getShells()) {
            if (s.getChildren().length > 0 && s.getChildren()[0] instanceof List) {
                list = (List) s.getChildren()[0];
            }
        }
        assertArrayEquals(new String[] {"Move", "Clean", "Shop"}, list.getItems());

        Tree tree = main.getToDoTree().getTree();
        Shell window = tree.getShell();
        // The first top-level item is Move; marking it done leaves Clean and Shop listed, even
        // though Clean is its child.
        tree.setSelection(tree.getItem(0));
        Ui.press("Yes");
        Ui.select(window.getMenuBar(), "Item", "Mark Done");
        assertArrayEquals(new String[] {"Clean", "Shop"}, list.getItems());

        // Load puts a new tree in the main window: the widget follows it
        Ui.press("Yes");
        Ui.select(window.getMenuBar(), "File", "Load");
        List shown = list;
        // The test waits until all three open items reappear after Load. The local copy exists
        // because a lambda can only capture effectively final variables.
        Ui.await(() -> shown.getItemCount() == 3);
        // The tree is fetched again because Load put a new one in place.
        tree = main.getToDoTree().getTree();
        tree.setSelection(tree.getItem(0));
        Ui.press("Yes");
        Ui.select(window.getMenuBar(), "Item", "Mark Done");
        assertArrayEquals(new String[] {"Clean", "Shop"}, list.getItems());
        display.dispose();
    }
}
