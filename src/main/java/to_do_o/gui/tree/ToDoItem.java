package to_do_o.gui.tree;

import org.eclipse.swt.widgets.TreeItem;

import to_do_o.gui.IconProvider;

/**
 * A to-do: done or pending, with an icon colour ("red", "yellow", "green" or "blue").
 */
public class ToDoItem extends AbstractItem {

    boolean done;
    String iconColor;

    ToDoItem(TreeItem treeItem, String text, boolean done, String iconColor) {
        super(text);
        this.done = done;
        // Set before setTreeItem, whose updateImage reads iconColor.
        this.iconColor = iconColor;
        setTreeItem(treeItem);
    }

    public boolean isDone() {
        return done;
    }

    public void markDone(boolean done) {
        this.done = done;
        updateImage();
        // Image first, so listeners see the new state.
        modified();
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
        updateImage();
        modified();
    }

    /**
     * A done item shows the done icon whatever its colour.
     */
    void updateImage() {
        getTreeItem().setImage(IconProvider.getIconImage(done ? "/icons/done.png"
                : "/icons/todo_" + iconColor + ".png"));
    }

    void copy(TreeItem treeItem) {
        new ToDoItem(treeItem, text, done, iconColor);
    }
}
