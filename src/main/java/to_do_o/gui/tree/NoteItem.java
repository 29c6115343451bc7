/*
 * A note entry of the tree holds only text and always shows the note icon; copy puts a new note
 * with that text on the given TreeItem.
 */
package to_do_o.gui.tree;

import org.eclipse.swt.widgets.TreeItem;

import to_do_o.gui.IconProvider;

/**
 * A note: text only, no children.
 */
public class NoteItem extends AbstractItem {

    NoteItem(TreeItem treeItem, String text) {
        super(text);
        setTreeItem(treeItem);
    }

    void updateImage() {
        getTreeItem().setImage(IconProvider.getIconImage("/icons/note.png"));
    }

    void copy(TreeItem treeItem) {
        new NoteItem(treeItem, text);
    }
}
