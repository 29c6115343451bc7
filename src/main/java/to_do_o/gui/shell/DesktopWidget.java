package to_do_o.gui.shell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import to_do_o.gui.IconProvider;
import to_do_o.gui.tree.AbstractItem;
import to_do_o.gui.tree.ToDoItem;
import to_do_o.gui.tree.ToDoTree;

/**
 * Small window of its own that lists the open to-dos of a tree.
 */
public class DesktopWidget implements Listener {

    private Display display;
    private Shell shell;
    private List list;
    private ToDoTree toDoTree;
    private MainShell mainShell;

    /**
     * setToDoTree must run before open(), which adds listeners to that tree.
     */
    public DesktopWidget(Display display, MainShell mainShell) {
        this.display = display;
        this.mainShell = mainShell;
    }

    /**
     * Also true before the first open().
     */
    public final boolean isDisposed() {
        return shell == null || shell.isDisposed();
    }

    /**
     * Sets the tree to list; an open widget shows the new tree at once.
     */
    public final void setToDoTree(ToDoTree toDoTree) {
        // The old tree stops updating this widget.
        removeListener();
        this.toDoTree = toDoTree;

        // A closed widget only keeps the tree; open() attaches to it later.
        if (!isDisposed()) {
            addListeners();
            update();
        }
    }

    public final void open() {
        // Each open makes a new shell; ON_TOP keeps it above other windows.
        shell = new Shell(display, SWT.TITLE | SWT.CLOSE | SWT.ON_TOP);
        shell.setText("To-Do-O");
        shell.setImage(IconProvider.getIconImage("/icons/small_icon.png"));
        shell.setLayout(new FillLayout());
        list = new List(shell, SWT.V_SCROLL);

        // The window's own close button disposes the shell too, so the tree listener goes here.
        shell.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                removeListener();
            }
        });

        addListeners();
        update();

        // 220 by 260 pixels.
        shell.setSize(220, 260);
        shell.open();
    }

    public final void close() {
        // Does nothing on a closed or never opened widget.
        if (!isDisposed()) {
            shell.dispose();
        }
    }

    /**
     * Handler: the tree changed, or was replaced by Load, Import or Sync.
     */
    public void handleEvent(Event e) {
        if (e.type == SWT.Dispose) {
            // the main window's new tree exists once the replacing menu entry has run
            display.asyncExec(new Runnable() {
                public void run() {
                    if (!isDisposed() && !mainShell.isDisposed()) {
                        setToDoTree(mainShell.getToDoTree());
                    }
                }
            });
        } else {
            // Any change refills the whole list.
            update();
        }
    }

    private void addListeners() {
        toDoTree.addListener(SWT.Modify, this);
        toDoTree.addListener(SWT.Dispose, this);
    }

    /**
     * A tree closed with the main window is disposed and has no listeners left to remove.
     */
    private void removeListener() {
        if (toDoTree != null && !toDoTree.getTree().isDisposed()) {
            toDoTree.getTree().removeListener(SWT.Modify, this);
            toDoTree.getTree().removeListener(SWT.Dispose, this);
        }
    }

    /**
     * Fills the list with the texts of the open to-dos, all levels.
     */
    private void update() {
        // Cleared first, so the list mirrors the tree exactly.
        list.removeAll();
        addOpenToDos(toDoTree.getTree().getItems());
    }

    private void addOpenToDos(TreeItem[] items) {
        for (int i = 0; i < items.length; i++) {
            // Every TreeItem carries its AbstractItem as data.
            AbstractItem item = (AbstractItem) items[i].getData();
            if (item instanceof ToDoItem && !((ToDoItem) item).isDone()) {
                list.add(item.getText());
            }
            // Children of done to-dos and notes are searched too, so an open to-do under a done
            // one is listed.
            addOpenToDos(items[i].getItems());
        }
    }
}
