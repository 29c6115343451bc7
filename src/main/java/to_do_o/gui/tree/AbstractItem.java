package to_do_o.gui.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * An entry of the ToDoTree, shown by the TreeItem whose data it is.
 */
public abstract class AbstractItem {

    /**
     * Package-visible, so the subclasses' copy can read it.
     */
    String text;
    private TreeItem treeItem;

    /**
     * Subclasses set their state, then call setTreeItem.
     */
    AbstractItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Fires no SWT.Modify; the caller does.
     */
    public void setText(String text) {
        this.text = text;
        // setTreeItem must have run before.
        treeItem.setText(text);
    }

    /**
     * Removes the item with its subtree.
     */
    public void delete() {
        // The tree is fetched first: a disposed TreeItem throws on getParent.
        Tree tree = treeItem.getParent();
        // Disposes the children's TreeItems too.
        treeItem.dispose();
        tree.notifyListeners(SWT.Modify, null);
    }

    public TreeItem getTreeItem() {
        return treeItem;
    }

    /**
     * Shows this item on the given TreeItem; a moved item gets its new one here.
     */
    void setTreeItem(TreeItem treeItem) {
        this.treeItem = treeItem;
        // The data lets the tree find the item from its TreeItem; a move sets it again on the new
        // one.
        treeItem.setData(this);
        treeItem.setText(text);
        // Reads the subclass's fields, which is why they must be set before this call.
        updateImage();
    }

    /**
     * Tells the tree's listeners that this item changed.
     */
    void modified() {
        treeItem.getParent().notifyListeners(SWT.Modify, null);
    }

    abstract void updateImage();

    /**
     * Puts a new item with the same state on the given TreeItem.
     */
    abstract void copy(TreeItem treeItem);
}
