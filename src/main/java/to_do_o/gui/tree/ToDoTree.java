package to_do_o.gui.tree;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import to_do_o.gui.tree.action.Action;

/**
 * The to-do tree: an SWT Tree whose items carry their AbstractItem as data.
 */
public class ToDoTree {

    /**
     * Load and save must use the same store name.
     */
    private static final String RECORD_STORE = "To-Do_Tree";

    private Tree tree;

    public ToDoTree(Composite parent) {
        // SINGLE: at most one item is selected, which getSelection and executeAction rely on.
        tree = new Tree(parent, SWT.SINGLE);
    }

    public Tree getTree() {
        return tree;
    }

    public void dispose() {
        tree.dispose();
    }

    public void addSelectionListener(SelectionListener listener) {
        tree.addSelectionListener(listener);
    }

    public void addListener(int eventType, Listener listener) {
        tree.addListener(eventType, listener);
    }

    public void setMenu(Menu menu) {
        tree.setMenu(menu);
    }

    /**
     * Returns the item of the first selected TreeItem, or null.
     */
    public AbstractItem getSelection() {
        TreeItem[] selection = tree.getSelection();
        if (selection.length > 0)
            return (AbstractItem) selection[0].getData();
        return null;
    }

    /**
     * Adds a top-level item; type is "to-do" or "note".
     */
    public void createTreeEntry(String text, String type) {
        // Appended at the end of the top level.
        createItem(new TreeItem(tree, SWT.NONE), text, type);
        tree.notifyListeners(SWT.Modify, null);
    }

    /**
     * Adds a child to the selected item; type is "to-do" or "note".
     */
    public void createTreeItemEntry(String text, String type) {
        // Callers must make sure an item is selected; an empty selection throws here.
        TreeItem parent = tree.getSelection()[0];
        createItem(new TreeItem(parent, SWT.NONE), text, type);
        // show the new item
        parent.setExpanded(true);
        tree.notifyListeners(SWT.Modify, null);
    }

    private void createItem(TreeItem treeItem, String text, String type) {
        // Any type other than "note" gives a pending blue to-do.
        if ("note".equals(type))
            new NoteItem(treeItem, text);
        else
            new ToDoItem(treeItem, text, false, "blue");
    }

    /**
     * Puts from with its subtree right after to, under to's parent. With deleteFrom the items
     * move (keeping their AbstractItems), else they are copied.
     */
    public void moveTreeItem(TreeItem from, TreeItem to, boolean deleteFrom) {
        // the cut or copied item may have been deleted since
        if (from.isDisposed())
            return;
        // Null when to is a top-level item.
        TreeItem parentItem = to.getParentItem();

        // a cut item cannot go into its own subtree, it would be deleted with it
        if (deleteFrom) {
            // Example: with from = A and to = A/B/C, the walk meets A/B and then A, so nothing
            // moves.
            for (TreeItem ti = parentItem; ti != null; ti = ti.getParentItem()) {
                if (ti == from)
                    return;
            }
        }

        TreeItem copy;
        if (parentItem == null)
            copy = new TreeItem(tree, SWT.NONE, tree.indexOf(to) + 1);
        else
            copy = new TreeItem(parentItem, SWT.NONE, parentItem.indexOf(to) + 1);
        // Passing copy as root stops the recursion from copying the new item when it lies in
        // from's subtree, for example when A is copied next to its child A/B.
        copyTreeItem(from, copy, copy, deleteFrom);

        // Only after copying, since disposing from disposes its whole subtree.
        if (deleteFrom)
            from.dispose();
        tree.notifyListeners(SWT.Modify, null);
    }

    /**
     * Fills treeItem from source and its subtree. root, the new top item, lies in the source
     * subtree when a copy goes below itself; it is not copied again.
     */
    private void copyTreeItem(TreeItem source, TreeItem treeItem, TreeItem root, boolean move) {
        AbstractItem item = (AbstractItem) source.getData();
        // The AbstractItem itself moves, so references to it, such as the selection kept by
        // executeAction, stay valid.
        if (move)
            item.setTreeItem(treeItem);
        else
            item.copy(treeItem);

        TreeItem[] children = source.getItems();
        for (int i = 0; i < children.length; i++) {
            if (children[i] != root)
                copyTreeItem(children[i], new TreeItem(treeItem, SWT.NONE), root, move);
        }
    }

    /**
     * Runs the action on the selected item and, if recursive, on every item below it.
     */
    public void executeActionOnSelectedTreeItem(Action action, boolean recursive) {
        TreeItem[] selection = tree.getSelection();
        if (selection.length > 0)
            executeAction(action, new TreeItem[] { selection[0] }, recursive);
    }

    /**
     * Runs the action on every top-level item and, if recursive, on every item below them.
     */
    public void executeActionOnTree(Action action, boolean recursive) {
        executeAction(action, tree.getItems(), recursive);
    }

    /**
     * Makes each item the selection in turn and runs the action; items an earlier run deleted
     * are skipped, moved ones are found on their new TreeItem. Then the selection is restored.
     */
    private void executeAction(Action action, TreeItem[] treeItems, boolean recursive) {
        AbstractItem selected = getSelection();
        // Items are collected first, as AbstractItems, because actions may delete or move
        // TreeItems during the loop.
        Vector items = new Vector();
        collectItems(treeItems, recursive, items);

        for (int i = 0; i < items.size(); i++) {
            TreeItem treeItem = ((AbstractItem) items.elementAt(i)).getTreeItem();
            if (!treeItem.isDisposed()) {
                // Actions work on the selection, so it is set before each run.
                tree.setSelection(treeItem);
                action.execute();
            }
        }

        if (selected != null && !selected.getTreeItem().isDisposed())
            tree.setSelection(selected.getTreeItem());
        else
            tree.deselectAll();
        // the menus follow the restored selection
        tree.notifyListeners(SWT.Selection, new Event());
    }

    private void collectItems(TreeItem[] treeItems, boolean recursive, Vector items) {
        for (int i = 0; i < treeItems.length; i++) {
            // A parent comes before its children, so when an action deletes a parent, its children
            // are skipped.
            items.addElement(treeItems[i].getData());
            if (recursive)
                collectItems(treeItems[i].getItems(), true, items);
        }
    }

    /**
     * A missing or unreadable file leaves the tree empty.
     */
    public void loadTreeFromXMLFile(String fileName) {
        // The stream is closed on every path; errors are only printed.
        try (InputStream is = new FileInputStream(fileName)) {
            loadTree(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the tree as XML; the file's folder is created.
     */
    public void saveTreeToXMLFile(String fileName) {
        // Absolute, so a bare file name still has a parent folder.
        File file = new File(fileName).getAbsoluteFile();
        file.getParentFile().mkdirs();
        // An existing file is overwritten.
        try (OutputStream os = new FileOutputStream(file)) {
            writeTree(os);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the tree's XML from the one record of the record store.
     */
    public void loadTreeFromRecordStore() {
        try {
            RecordStore recStore = RecordStore.openRecordStore(RECORD_STORE, true);
            // Only the first record is read; save keeps exactly one.
            RecordEnumeration records = recStore.enumerateRecords(null, null, false);
            if (records.hasNextElement())
                loadTree(new ByteArrayInputStream(records.nextRecord()));
            recStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the tree's XML as the one record of a fresh record store.
     */
    public void saveTreeToRecordStore() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The XML is built in memory before the old store is deleted, so a failing write
            // leaves the old record.
            writeTree(bos);

            try {
                // The store is deleted and made again, so it never holds more than one record.
                RecordStore.deleteRecordStore(RECORD_STORE);
            } catch (RecordStoreNotFoundException e) {
                // first save
            }
            RecordStore recStore = RecordStore.openRecordStore(RECORD_STORE, true);
            recStore.addRecord(bos.toByteArray(), 0, bos.size());
            recStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the items of the XML document; fires nothing.
     */
    private void loadTree(InputStream is) throws Exception {
        // The whole document is parsed before any item is added, so a malformed file adds nothing.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
                .getDocumentElement();
        // The root's child elements become top-level items.
        loadItems(root, null);
    }

    private void loadItems(Element parent, TreeItem parentItem) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element element = (Element) nodes.item(i);

            TreeItem treeItem;
            if (parentItem == null)
                treeItem = new TreeItem(tree, SWT.NONE);
            else
                treeItem = new TreeItem(parentItem, SWT.NONE);

            // Any tag other than note is read as a to-do.
            if ("note".equals(element.getTagName())) {
                new NoteItem(treeItem, element.getAttribute("text"));
            } else {
                // A missing icon attribute gives blue, the colour new to-dos get.
                String icon = element.getAttribute("icon");
                new ToDoItem(treeItem, element.getAttribute("text"),
                        "true".equals(element.getAttribute("done")),
                        icon.length() > 0 ? icon : "blue");
            }
            loadItems(element, treeItem);
        }
    }

    private void writeTree(OutputStream os) throws XMLStreamException {
        // The writer's encoding and the declaration's must match.
        XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(os, "UTF-8");
        writer.writeStartDocument("UTF-8", "1.0");
        // The stream writer adds no line breaks or indents, so they are written by hand.
        writer.writeCharacters("\n");
        writer.writeStartElement("to-do-o");
        // Each level indents two more spaces: "\n  " for top-level items, "\n    " for their
        // children.
        writeItems(writer, tree.getItems(), "\n  ");
        writer.writeCharacters("\n");
        writer.writeEndElement();
        writer.writeCharacters("\n");
        writer.writeEndDocument();
        writer.close();
    }

    private void writeItems(XMLStreamWriter writer, TreeItem[] treeItems, String indent)
            throws XMLStreamException {
        for (int i = 0; i < treeItems.length; i++) {
            AbstractItem item = (AbstractItem) treeItems[i].getData();
            TreeItem[] children = treeItems[i].getItems();
            String name = item instanceof NoteItem ? "note" : "to-do";

            writer.writeCharacters(indent);
            // A leaf is written as an empty element; the attributes that follow attach to
            // whichever element was just started.
            if (children.length == 0)
                writer.writeEmptyElement(name);
            else
                writer.writeStartElement(name);
            writer.writeAttribute("text", item.getText());
            if (item instanceof ToDoItem) {
                // Written as "true" or "false", the form loadItems reads.
                writer.writeAttribute("done", String.valueOf(((ToDoItem) item).done));
                writer.writeAttribute("icon", ((ToDoItem) item).iconColor);
            }
            if (children.length > 0) {
                writeItems(writer, children, indent + "  ");
                // The end tag lines up with its start tag.
                writer.writeCharacters(indent);
                writer.writeEndElement();
            }
        }
    }
}
