/*
 * Exercises the to-do tree's actions through the menu bar and the tree's popup menu on a fixed
 * tree. The actions covered are adding, editing, marking, copy, cut and paste, deleting, moving
 * done items, saving, loading, exporting and importing. Before each test the tree file is
 * rewritten and a new main shell loads it; after each, FileName is reset and the shell is
 * disposed. dump renders the tree as text and checks each widget against its model item, so most
 * assertions compare one string. Dialog answers are prepared with Ui.press and Ui.type before the
 * menu pick that opens the dialog.
 */
package to_do_o.gui.tree;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import to_do_o.Ui;
import to_do_o.core.config.SWTConstants;
import to_do_o.core.settings.SettingsStoreSingleton;
import to_do_o.gui.IconProvider;
import to_do_o.gui.shell.SWTMainShell;
import to_do_o.gui.tree.action.tree_item.DeleteDoneItemsAction;
import to_do_o.gui.tree.action.tree_item.EditItemAction;

class ToDoTreeTest {

    // one display for the class: IconProvider keeps its images
    static final Display display = new Display();
    /**
     * The fixture tree in dump form: A holds the done A1, the note A2 and A3, which holds the done
     * A31 and A32; B and C are done and D is open.
     */
    static final String TREE = "A(A1+ A2 A3(A31+ A32)) B+ C+ D";
    SWTMainShell main;
    Shell shell;

    @BeforeEach
    void open() throws Exception {
        // Removes what the export test writes, so each run's Export starts without the sub folder
        // or its file.
        new File(SWTConstants.FOLDER + "sub/x.xml").delete();
        new File(SWTConstants.FOLDER + "sub").delete();
        new File(SWTConstants.FOLDER).mkdirs();
        Files.writeString(Path.of(SWTConstants.DEFAULT_XML_FILE), "<to-do-o>"
                + "<to-do text='A' done='false' icon='red'><to-do text='A1' done='true' icon='blue'/>"
                + "<note text='A2'/><to-do text='A3' done='false' icon='blue'><to-do text='A31' done='true'"
                + " icon='blue'/><to-do text='A32' done='false' icon='blue'/></to-do></to-do>"
                + "<to-do text='B' done='true' icon='blue'/><to-do text='C' done='true' icon='blue'/>"
                + "<to-do text='D' done='false' icon='blue'/></to-do-o>");
        main = new SWTMainShell(display);
        shell = tree().getShell();
    }

    @AfterEach
    void close() {
        // This keeps a path set by one test, such as the missing file, from carrying into the
        // next.
        SettingsStoreSingleton.getInstance().set("FileName", SWTConstants.FOLDER + "export.xml");
        shell.dispose();
    }

    Tree tree() {
        return main.getToDoTree().getTree();
    }

    Menu bar() {
        return shell.getMenuBar();
    }

    Menu popup() {
        return tree().getMenu();
    }

    /** Clicks the item as a user would. */
    TreeItem select(TreeItem item) {
        tree().setSelection(item);
        // setSelection sends no event, so the Selection event is fired by hand to let the tree
        // react as it does to a user's click.
        tree().notifyListeners(SWT.Selection, new Event());
        return item;
    }

    /** The tree as text; "+" marks done items. */
    String dump(TreeItem[] items) {
        String s = "";
        for (TreeItem i : items) {
            // Each widget's data must be a model item that points back at the same widget and has
            // the same text, or dump fails right here.
            AbstractItem a = (AbstractItem) i.getData();
            assertSame(i, a.getTreeItem());
            assertEquals(a.getText(), i.getText());
            // For example, A3 with the done A31 and A32 renders as "A3(A31+ A32)"; the nested
            // result is trimmed to drop its leading space.
            s += " " + a.getText() + (a instanceof ToDoItem && ((ToDoItem) a).isDone() ? "+" : "")
                    + (i.getItemCount() > 0 ? "(" + dump(i.getItems()).trim() + ")" : "");
        }
        return s;
    }

    String dump() {
        return dump(tree().getItems()).trim();
    }

    void assertIcon(String icon, TreeItem item) {
        // This is an identity check, which relies on IconProvider handing out its kept image for
        // the same path.
        assertSame(IconProvider.getIconImage("/icons/" + icon + ".png"), item.getImage());
    }

    @Test
    void newEntriesEditAndIcon() {
        assertEquals("To-Do-O", shell.getText());
        Ui.type("E", "OK");
        Ui.select(bar(), "New", "Main To-Do Entry");
        assertEquals("To-Do-O *", shell.getText());
        // A3 is A's third child; with it selected, New Sub adds inside A3, while Main To-Do Entry
        // added E at the top level.
        TreeItem a3 = select(tree().getItem(0).getItem(2));
        Ui.type("A33", "OK");
        Ui.select(bar(), "New", "Sub", "To-Do");
        Ui.type("A34", "OK");
        // New from the popup also adds inside the selected A3, so the note A34 lands after A33.
        Ui.select(popup(), "New", "Note");
        assertEquals("A(A1+ A2 A3(A31+ A32 A33 A34)) B+ C+ D E", dump());
        assertTrue(a3.getExpanded());
        assertIcon("todo_blue", a3.getItem(2));
        assertIcon("note", a3.getItem(3));

        // Edit renames the selected A3, and Set Icon with green swaps its image.
        Ui.type("A3 new", "OK");
        Ui.select(bar(), "Item", "Edit");
        Ui.press("green");
        Ui.select(popup(), "Set Icon");
        assertEquals("A3 new", a3.getText());
        assertIcon("todo_green", a3);
    }

    @Test
    void markDoneAndToDo() {
        TreeItem a3 = select(tree().getItem(0).getItem(2));
        Ui.press("Yes");
        Ui.select(bar(), "Item", "Mark Done");
        assertIcon("done", a3);
        Ui.press("Yes");
        Ui.select(popup(), "Mark Todo");
        assertIcon("todo_blue", a3);
        assertEquals(TREE, dump());

        // asked once for each to-do of the subtree; the menus follow A again afterwards
        TreeItem a = select(tree().getItem(0));
        // A's subtree holds five to-dos: the first answer, No, is for A, which stays open, and the
        // four Yes answers mark A1, A3, A31 and A32.
        Ui.press("No");
        for (int i = 0; i < 4; i++)
            Ui.press("Yes");
        Ui.select(popup(), "Mark All Done");
        assertEquals("A(A1+ A2 A3+(A31+ A32+)) B+ C+ D", dump());
        assertSame(a, tree().getSelection()[0]);
        Ui.press("Yes");
        Ui.select(bar(), "Item", "Mark Done");
        assertTrue(dump().startsWith("A+("));
        // Five Yes answers cover every to-do in A's subtree, so A1 and A31, which started done,
        // are reopened too.
        for (int i = 0; i < 5; i++)
            Ui.press("Yes");
        Ui.select(bar(), "Item", "Mark All To-Do");
        assertEquals("A(A1 A2 A3(A31 A32)) B+ C+ D", dump());
    }

    @Test
    void copyAndCutPasteRightAfterTheSelection() {
        TreeItem a3 = select(tree().getItem(0).getItem(2));
        Object a = tree().getItem(0).getData(), a1 = tree().getItem(0).getItem(0).getData();
        Ui.select(bar(), "Item", "Copy");
        // With A31 selected, the copy goes right after it, inside A3, which is the copied item's
        // own subtree.
        select(a3.getItem(0));
        // a copy may go into its own subtree
        Ui.select(popup(), "Paste");
        String copied = "A3(A31+ A3(A31+ A32) A32)";
        assertEquals("A(A1+ A2 " + copied + ") B+ C+ D", dump());
        // The pasted item has its own model object and does not reuse A3's.
        assertNotSame(a3.getData(), a3.getItem(1).getData());
        // The fourth top-level item is D, so the second copy goes after it.
        select(tree().getItem(3));
        Ui.select(popup(), "Paste");
        assertEquals("A(A1+ A2 " + copied + ") B+ C+ D " + copied, dump());

        select(tree().getItem(0));
        Ui.select(popup(), "Cut");
        select(tree().getItem(1));
        Ui.select(bar(), "Item", "Paste");
        // The cut moves A from first to second, keeping its model objects, as the identity checks
        // below show.
        String cut = "B+ A(A1+ A2 " + copied + ") C+ D " + copied;
        assertEquals(cut, dump());
        assertSame(a, tree().getItem(1).getData());
        assertSame(a1, tree().getItem(1).getItem(0).getData());
        // A cut item can be pasted only once; a second Paste pick makes Ui.select fail.
        assertThrows(AssertionError.class, () -> Ui.select(bar(), "Item", "Paste"));

        // a cut item pasted into its own subtree stays where it is
        select(tree().getItem(1));
        Ui.select(bar(), "Item", "Cut");
        // A1 lies inside the cut A's own subtree, so this paste leaves the tree unchanged.
        select(tree().getItem(1).getItem(0));
        Ui.select(bar(), "Item", "Paste");
        assertEquals(cut, dump());
    }

    @Test
    void deleteAndClearSelection() {
        select(tree().getItem(0).getItem(2));
        Ui.select(bar(), "Item", "Copy");
        Ui.press("Yes");
        // Delete removes A3 together with its children after the confirmation.
        Ui.select(popup(), "Delete");
        assertEquals("A(A1+ A2) B+ C+ D", dump());
        // the copied item is gone: Paste does nothing
        select(tree().getItem(0));
        Ui.select(bar(), "Item", "Paste");
        assertEquals("A(A1+ A2) B+ C+ D", dump());
        Ui.select(bar(), "Item", "Clear Selection");
        assertNull(main.getToDoTree().getSelection());
        // With nothing selected, picking Delete makes Ui.select fail.
        assertThrows(AssertionError.class, () -> Ui.select(bar(), "Item", "Delete"));
        // run with nothing selected: nothing to edit, done items go from the top level
        new EditItemAction(main.getToDoTree()).execute();
        new DeleteDoneItemsAction(main.getToDoTree()).execute();
        // Run directly with no selection, Edit changes nothing, and Delete Done Items removes the
        // done B and C but leaves the nested A1.
        assertEquals("A(A1+ A2) D", dump());
    }

    @Test
    void moveDoneToBottomKeepsTheirOrder() {
        Ui.select(bar(), "Item", "Clear Selection");
        Ui.press("Yes");
        // With no selection only the top level is reordered: B and C move below D in their old
        // order, and A's children stay put.
        Ui.select(bar(), "Tools", "Move Done To Bottom");
        assertEquals("A(A1+ A2 A3(A31+ A32)) D B+ C+", dump());
        Object a1 = tree().getItem(0).getItem(0).getData();
        select(tree().getItem(0));
        Ui.press("Yes");
        Ui.select(popup(), "Tools", "Move All Done To Bottom");
        // Move All Done reaches the whole subtree: A1 goes to the end of A and A31 to the end of
        // A3, the same object is moved, and A stays selected.
        assertEquals("A(A2 A3(A32 A31+) A1+) D B+ C+", dump());
        assertSame(a1, tree().getItem(0).getItem(2).getData());
        assertSame(tree().getItem(0), tree().getSelection()[0]);
    }

    @Test
    void deleteDoneThenAllDone() {
        Ui.press("Yes");
        // Delete Done Items removes only A1, A's direct done child, while Delete All Done then
        // also removes the nested A31 and the top-level B and C.
        Ui.select(bar(), "Tools", "Delete Done Items");
        assertEquals("A(A2 A3(A31+ A32)) B+ C+ D", dump());
        Ui.press("Yes");
        Ui.select(popup(), "Tools", "Delete All Done");
        assertEquals("A(A2 A3(A32)) D", dump());
    }

    @Test
    void saveAndLoad() throws Exception {
        Ui.press("Yes");
        // Marks A done, which the Load below shows as A+.
        Ui.select(popup(), "Mark Done");
        Ui.press("Yes");
        Ui.select(bar(), "File", "Save");
        assertEquals("To-Do-O", shell.getText());
        String xml = Files.readString(Path.of(SWTConstants.DEFAULT_XML_FILE));
        // The saved file starts with an XML declaration and uses two-space indentation; after
        // saving, the title loses its star.
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<to-do-o>\n"
                + "  <to-do text=\"A\" done=\"true\" icon=\"red\">\n"
                + "    <to-do text=\"A1\" done=\"true\" icon=\"blue\"/>\n    <note text=\"A2\"/>"), xml);

        Ui.press("Yes");
        // Deleting a top-level item changes the tree, so the Load that follows must restore the
        // saved state with A marked done.
        Ui.select(bar(), "Item", "Delete");
        Ui.press("Yes");
        Ui.select(bar(), "File", "Load");
        assertEquals("A+(A1+ A2 A3(A31+ A32)) B+ C+ D", dump());
        assertEquals("To-Do-O", shell.getText());
    }

    @Test
    void exportImportAndImportOfAMissingFile() {
        // Export writes to the path in FileName, a sub folder that open removed before the test.
        SettingsStoreSingleton.getInstance().set("FileName", SWTConstants.FOLDER + "sub/x.xml");
        Ui.press("Yes");
        Ui.select(bar(), "File", "Export");
        Ui.press("Yes");
        Ui.select(bar(), "Item", "Delete");
        Ui.press("Yes");
        Ui.select(bar(), "File", "Import");
        assertEquals(TREE, dump());

        // Importing a file that does not exist leaves an empty tree, and adding entries still
        // works afterwards.
        SettingsStoreSingleton.getInstance().set("FileName", SWTConstants.FOLDER + "missing.xml");
        Ui.press("Yes");
        Ui.select(bar(), "File", "Import");
        assertEquals(0, tree().getItemCount());
        Ui.type("E", "OK");
        Ui.select(bar(), "New", "Main To-Do Entry");
        assertEquals("E", dump());
    }
}
