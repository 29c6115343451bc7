package to_do_o.gui.shell;

import to_do_o.gui.dialog.UserQuestionDialog;
import org.eclipse.ercp.swt.mobile.Command;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import to_do_o.core.Constants;
import to_do_o.core.io.net.SyncClient;
import to_do_o.core.settings.SettingsStore;
import to_do_o.core.settings.SettingsStoreSingleton;
import to_do_o.gui.dialog.AboutDialog;
import to_do_o.gui.dialog.CancelDialog;
import to_do_o.gui.dialog.SettingsDialog;
import to_do_o.gui.dialog.TextInputDialog;
import to_do_o.gui.dialog.TodoIconSelectorDialog;
import to_do_o.gui.tree.AbstractItem;
import to_do_o.gui.tree.NoteItem;
import to_do_o.gui.tree.ToDoItem;
import to_do_o.gui.tree.ToDoTree;
import to_do_o.gui.tree.action.tree_item.DeleteDoneItemsAction;
import to_do_o.gui.tree.action.tree_item.EditItemAction;
import to_do_o.gui.tree.action.tree_item.MarkDoneAction;
import to_do_o.gui.tree.action.tree_item.MarkToDoAction;
import to_do_o.gui.tree.action.tree_item.MoveDoneItemsToBottomAction;

/**
 * Main shell of To-Do-O.
 */
public class MainShell implements SelectionListener, Listener {

    /**
     * Instance variables
     */
    protected Shell shell;
    /**
     * Only openShell reads this, to build the shell on it.
     */
    private Display display;
    /**
     * Set by the first Modify event in handleEvent and cleared by unsetChanged. lstExit reads it
     * to decide whether closing needs a question or a save.
     */
    private boolean hasChanged = false;
    /**
     * Replaced by createTree on every Load, Import and Sync, so a reference kept elsewhere points
     * at a disposed tree after any of them.
     */
    protected ToDoTree toDoTree;
    protected SettingsDialog settingsDialog;
    
    // cut & paste
    private AbstractItem from;
    /**
     * Paired with from, the item picked by the last Cut or Copy. It is true after Cut, so Paste
     * moves the item, and false after Copy, so Paste duplicates it. lstPaste hands the flag to
     * moveTreeItem as its third argument.
     */
    private boolean deleteFrom = false;
    
    /**
     * All menus
     */
    // menu
    private Command cmdExit;
    /**
     * Every menu and item field below is assigned anew by each createMenu call, and the objects
     * from the previous call are disposed along with their menu bar or pop-up.
     */
    private Menu menuBar; 
    private Menu menuItem;
    private Menu menuFile;
    private Menu menuNew;
    private Menu menuNewSub;
    protected Menu menuTools;
    private MenuItem itmMenuItem;
    private MenuItem itmMenuFile;
    private MenuItem itmMenuNew;
    private MenuItem itmMenuTools;
    protected MenuItem itmMenuAbout;
    private MenuItem itmLoad;
    private MenuItem itmSave;
    private MenuItem itmImport;
    private MenuItem itmExport;
    private MenuItem itmSettings;
    private MenuItem itmExit;
    private MenuItem itmNewMainTodo;
    private MenuItem itmMenuNewSub;
    private MenuItem itmNewSubTodo;
    private MenuItem itmNewSubNote;
    private MenuItem itmEdit;
    private MenuItem itmSetTodoIcon;
    private MenuItem itmMarkDone;
    private MenuItem itmMarkAllDone;
    private MenuItem itmMarkTodo;
    private MenuItem itmMarkAllTodo;
    private MenuItem itmCut;
    private MenuItem itmCopy;
    private MenuItem itmPaste;
    private MenuItem itmDelete;
    private MenuItem itmClearSelection;
    private MenuItem itmMoveDoneToBottom;
    private MenuItem itmMoveAllDoneToBottom;
    private MenuItem itmDeleteDone;
    private MenuItem itmDeleteAllDone;
    private MenuItem itmSync;
    /**
     * Only created in embedded mode, where the Item menu hangs from it instead of from the menu
     * bar. It is set as the menu of whichever tree existed when createMenu ran.
     */
    protected Menu popupMenu;
    
    /**
     * Listener / Handler:
     */
    protected SelectionListener lstAbout = new SelectionListener() {
        public final void widgetSelected(SelectionEvent arg0) {
            new AboutDialog(shell).open();
        }

        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }
    };

    protected SelectionListener lstCut = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {            
            // nothing to do
        }

        public final void widgetSelected(SelectionEvent arg0) {
            // Only a reference to the selected item is kept. updateMenu enables Cut only while a
            // to-do or note is selected.
            from = toDoTree.getSelection();
            deleteFrom = true;
            enablePaste();
        }
    };

    protected SelectionListener lstCopy = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {
          // nothing to do
        }

        public final void widgetSelected(SelectionEvent arg0) {
            // Same as Cut except that deleteFrom is false. A later Paste therefore leaves the
            // source in place, and Paste stays enabled for further copies.
            from = toDoTree.getSelection();
            deleteFrom = false;
            enablePaste();
        }
    };

    protected SelectionListener lstPaste = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }

        public final void widgetSelected(SelectionEvent arg0) {
            AbstractItem to;
            // The target is the current selection. Cutting an item onto itself is refused, while
            // copying an item onto itself goes ahead. For example, Cut on item A followed by Paste
            // with A still selected does nothing.
            if ((to = toDoTree.getSelection()) != null
                    && (to != from || !deleteFrom)) {
                toDoTree.moveTreeItem(from.getTreeItem(),
                        to.getTreeItem(), deleteFrom);
                // After a move, Paste is disabled until the next Cut or Copy. After a Copy it
                // stays enabled, so one source can be pasted several times.
                if (deleteFrom)
                    disablePaste();
            }
        }
    };

    protected SelectionListener lstMarkTodo = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }

        public final void widgetSelected(SelectionEvent arg0) {
            // Mark To-Do and Mark All To-Do use the same action and entry point and differ only in
            // this boolean: false here, true in lstMarkAllTodo.
            toDoTree.executeActionOnSelectedTreeItem(new MarkToDoAction(
                    toDoTree), false);
        }
    };

    protected SelectionListener lstMarkAllTodo = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }
        
        public final void widgetSelected(SelectionEvent arg0) {
            toDoTree.executeActionOnSelectedTreeItem(new MarkToDoAction(toDoTree), true);
        }
    };

    protected SelectionListener lstMarkDone = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }

        public final void widgetSelected(SelectionEvent arg0) {
            // Same pattern as Mark To-Do with MarkDoneAction. lstMarkAllDone differs only by
            // passing true.
            toDoTree.executeActionOnSelectedTreeItem(new MarkDoneAction(toDoTree),
                    false);
        }
    };

    protected SelectionListener lstMarkAllDone = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }

        public final void widgetSelected(SelectionEvent arg0) {
            toDoTree.executeActionOnSelectedTreeItem(new MarkDoneAction(toDoTree), true);
        }
    };

    protected SelectionListener lstEdit = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }

        public final void widgetSelected(SelectionEvent arg0) {
            // Edit goes through the same entry point as the mark actions, with the flag set to
            // false.
            toDoTree.executeActionOnSelectedTreeItem(new EditItemAction(toDoTree),
                    false);
        }
    };

    protected SelectionListener lstDelete = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }

        public final void widgetSelected(SelectionEvent arg0) {
            // updateMenu disables Delete when nothing is selected. The item's text is quoted in
            // the question, and delete is only called after a yes.
            AbstractItem tid = toDoTree.getSelection();

            UserQuestionDialog uqd = new UserQuestionDialog(shell, "Delete:\n'"
                    + tid.getText() + "' ?");
            
            if (uqd.answerYes())
                tid.delete();
        }
    };

    protected SelectionListener lstSetIcon = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }

        public final void widgetSelected(SelectionEvent arg0) {
            TodoIconSelectorDialog tisd = new TodoIconSelectorDialog(shell);

            String color;
            if ((color = tisd.open()) != null) {
                AbstractItem ti;
                if ((ti = toDoTree.getSelection()) instanceof ToDoItem) {
                    ((ToDoItem) ti).setIconColor(color);
                }
            }
        }
    };
    
    private SelectionListener lstSync = new SelectionListener() {

        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }

        public final void widgetSelected(SelectionEvent arg0) {
            try {
                // The sync client runs on its own thread and receives the dialog. Meanwhile open
                // blocks the UI thread until the dialog returns.
                CancelDialog cd = new CancelDialog(shell, "Performing sync...");
                final SyncClient client = new SyncClient(cd);
                final Thread thread = new Thread(client);
                thread.start();
                // A true result from open ends the sync early. If the thread is still running, its
                // sockets are closed and the thread is joined, and the method then returns without
                // touching the tree.
                if (cd.open()) {
                    if (thread.isAlive()) {
                        client.closeSockets();
                        try {
                            thread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                
                // Otherwise the tree is reread from the record store and the same steps as File >
                // Load follow: layout, rebuild the menus for the new tree, refresh the entries,
                // and clear the unsaved flag, since the tree now matches what is stored.
                loadTreeFromRecordStore();
                shell.layout();
                createMenu();
                MainShell.this.widgetSelected(null);
                unsetChanged();
                
            } catch (Throwable t) {
                // Any throwable, checked or not, leaves the listener unwrapped. sneakyThrow's
                // declared return type exists only so this line can be written as a throw
                // statement.
                throw sneakyThrow(t);
            }
        }

        /**
         * Rethrows any throwable without wrapping it.
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
            // The cast to the type variable is unchecked and erased, so no cast happens at run
            // time. The compiler infers T as RuntimeException at the call site and therefore
            // requires no throws clause.
            throw (T) t;
        }
    };

    protected SelectionListener lstNewSubTodo = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }

        public final void widgetSelected(SelectionEvent e) {
            // Both New Sub entries need a selected parent and do nothing without one.
            // createTreeItemEntry receives the entry kind as the string "to-do" here and "note" in
            // lstNewSubNote.
            if (toDoTree.getSelection() != null) {
                TextInputDialog nsd = new TextInputDialog(shell,
                        "New Sub To-Do");

                String text;
                if ((text = nsd.open()) != null) {
                    toDoTree.createTreeItemEntry(text, "to-do");
                }
            }
        }
    };

    protected SelectionListener lstNewSubNote = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }

        public final void widgetSelected(SelectionEvent e) {
            if (toDoTree.getSelection() != null) {
                TextInputDialog nsd = new TextInputDialog(shell, "New Note");

                String text;
                if ((text = nsd.open()) != null) {
                    toDoTree.createTreeItemEntry(text, "note");
                }
            }
        }
    };

    private SelectionListener lstExit = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }

        public final void widgetSelected(SelectionEvent e) {
            // Without unsaved changes the shell is disposed at once. Otherwise two settings
            // decide: if SaveOnClose is false, the user is asked whether to exit without saving.
            // If SaveOnClose is true and AutoSaveOnClose is false, the user is asked to save and
            // exit. If both are true, the tree is saved and the shell closed without asking. A no
            // answer leaves the shell open with its changes.
            if (hasChanged) {
                SettingsStore in = SettingsStoreSingleton.getInstance();

                if (!in.getBoolean("SaveOnClose")) {
                    UserQuestionDialog uqd = new UserQuestionDialog(shell,
                            "Exit without saving?");
                    if (uqd.answerYes()) {
                        shell.dispose();
                    }
                } else {
                    if (!in.getBoolean("AutoSaveOnClose")) {
                        UserQuestionDialog uqd = new UserQuestionDialog(shell,
                                "Save and exit?");
                        if (uqd.answerYes()) {
                            toDoTree.saveTreeToRecordStore();
                            shell.dispose();
                        }
                    } else {
                        toDoTree.saveTreeToRecordStore();
                        shell.dispose();
                    }
                }
            } else {
                shell.dispose();
            }
        }
    };

    protected SelectionListener lstMoveDoneToBottom = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }

        public final void widgetSelected(SelectionEvent arg0) {
            UserQuestionDialog uqd = new UserQuestionDialog(shell,
                    "Move items marked as done to the bottom?");
            // This variant runs the action once through execute, not through
            // executeActionOnSelectedTreeItem like the All variant below.
            if (uqd.answerYes()) {
                new MoveDoneItemsToBottomAction(toDoTree).execute();
            }
        }
    };

    protected SelectionListener lstMoveAllDoneToBottom = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }

        public final void widgetSelected(SelectionEvent arg0) {            
            UserQuestionDialog uqd = new UserQuestionDialog(shell,
                    "Move all items, including subitems, marked as done to the bottom?");
            if (uqd.answerYes()) {
                // The All variant passes the same action to the selected-item entry point with
                // true.
                toDoTree.executeActionOnSelectedTreeItem(
                        new MoveDoneItemsToBottomAction(toDoTree), true);
            }
        }
    };

    protected SelectionListener lstDeleteDone = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }

        public final void widgetSelected(SelectionEvent arg0) {
            UserQuestionDialog uqd = new UserQuestionDialog(shell,
                    "Delete items marked as done?");
            if (uqd.answerYes()) {
                // Delete Done acts through the selection with false. Delete All Done below uses
                // executeActionOnTree instead.
                toDoTree.executeActionOnSelectedTreeItem(
                        new DeleteDoneItemsAction(toDoTree), false);
            }
        }
    };

    protected SelectionListener lstDeleteAllDone = new SelectionListener() {
        public final void widgetDefaultSelected(SelectionEvent arg0) {
            // nothing to do
        }

        public final void widgetSelected(SelectionEvent arg0) {
            UserQuestionDialog uqd = new UserQuestionDialog(shell,
                    "Delete all items from the whole tree which are marked as done?");
            if (uqd.answerYes()) {
                toDoTree.executeActionOnTree(
                        new DeleteDoneItemsAction(toDoTree), true);
            }
        }
    };
    
    /**
     * Creates a <code>MainShell</code> object including creation of the UI.
     * 
     * @param display
     *            Used display.
     */
    public MainShell(Display display) {
        // openShell runs inside the constructor, so an override of it runs before any subclass
        // field initializers.
        this.display = display;

        openShell();
    }

    /**
     * Adds listeners.
     */
    private void addListeners() {
        // Registers the shell on the current tree object. Every path that calls createTree calls
        // this afterwards, because the registrations were made on the replaced tree.
        toDoTree.addSelectionListener(this);
        // Modify events reach handleEvent and selection events reach widgetSelected, and both end
        // in updateMenu.
        toDoTree.addListener(SWT.Modify, this);
    }

    /**
     * Closes the shell the same way as the Exit menu entry.
     */
    public final void closeShell() {
        // A shell already closed to the tray has nothing left to close.
        if (isDisposed())
            return;
        // Reuses the Exit logic, so closing through this method asks and saves exactly as the menu
        // entry does.
        lstExit.widgetSelected(null);
    }

    /**
     * Creates the UI menu.
     */
    protected void createMenu() {
        /**
         * Creates the menu.
         */
        // The menus of an earlier call go with their items and submenus.
        if (menuBar != null)
            menuBar.dispose();
        // The pop-up exists only in embedded mode and is disposed here before a new one is set on
        // the current tree.
        if (popupMenu != null)
            popupMenu.dispose();
        // The new bar replaces the old one on the shell.
        menuBar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(menuBar);

        menuFile = new Menu(menuBar);
        itmMenuFile = new MenuItem(menuBar, SWT.CASCADE);
        itmMenuFile.setText("File");
        itmMenuFile.setMenu(menuFile);

        menuNew = new Menu(menuBar);
        itmMenuNew = new MenuItem(menuBar, SWT.CASCADE);
        itmMenuNew.setText("New");
        itmMenuNew.setMenu(menuNew);
        
        if (!Constants.EMBEDDED) {
            menuItem = new Menu(menuBar);
            itmMenuItem = new MenuItem(menuBar, SWT.CASCADE);
        } else {
            popupMenu = new Menu(shell, SWT.POP_UP);
            menuItem = new Menu(popupMenu);
            itmMenuItem = new MenuItem(popupMenu, SWT.CASCADE);
            toDoTree.setMenu(popupMenu);
        }
        
        itmMenuItem.setText("Item");
        itmMenuItem.setMenu(menuItem);

        // Submenu behind New > Sub, holding the To-Do and Note entries.
        menuNewSub = new Menu(menuNew);

        menuTools = new Menu(menuBar);
        itmMenuTools = new MenuItem(menuBar, SWT.CASCADE);
        itmMenuTools.setText("Tools");
        itmMenuTools.setMenu(menuTools);

        // About is a push item placed directly on the bar, with no submenu.
        itmMenuAbout = new MenuItem(menuBar, SWT.PUSH);
        itmMenuAbout.setText("About");
        
        itmMenuAbout.addSelectionListener(lstAbout);

        /**
         * File menu
         */
       
        itmLoad = new MenuItem(menuFile, SWT.PUSH);
        itmLoad.setText("Load");        
        itmLoad.addSelectionListener(new SelectionListener() {
            public final void widgetDefaultSelected(SelectionEvent arg0) {
                // nothing to do
            }

            public final void widgetSelected(SelectionEvent arg0) {
                // After a yes, loadTreeFromRecordStore replaces the tree and selects its first
                // item. createMenu then builds menus for the new tree, widgetSelected sets the
                // entries from that selection, and unsetChanged clears the star, because the tree
                // now equals the record store.
                UserQuestionDialog uqd = new UserQuestionDialog(shell, "Load?");
                if (uqd.answerYes()) {
                    loadTreeFromRecordStore();
                    shell.layout();
                    createMenu();
                    MainShell.this.widgetSelected(null);
                    unsetChanged();
                }
            }
        });

        itmSave = new MenuItem(menuFile, SWT.PUSH);
        itmSave.setText("Save");        
        itmSave.addSelectionListener(new SelectionListener() {
            public final void widgetDefaultSelected(SelectionEvent arg0) {
                // nothing to do
            }

            public final void widgetSelected(SelectionEvent e) {
                // After a yes the tree is written to the record store, so the unsaved flag and the
                // star are cleared.
                UserQuestionDialog uqd = new UserQuestionDialog(shell, "Save?");
                if (uqd.answerYes()) {
                    toDoTree.saveTreeToRecordStore();
                    unsetChanged();
                }
            }
        });

        new MenuItem(menuFile, SWT.SEPARATOR);
        
        itmImport = new MenuItem(menuFile, SWT.PUSH);
        itmImport.setText("Import");        
        itmImport.addSelectionListener(new SelectionListener() {
            public final void widgetDefaultSelected(SelectionEvent arg0) {
                // nothing to do
            }

            public final void widgetSelected(SelectionEvent arg0) {
                UserQuestionDialog uqd = new UserQuestionDialog(shell,
                        "Import File?");
                if (uqd.answerYes()) {
                    SettingsStore s = SettingsStoreSingleton.getInstance();
                    // The file name comes from the FileName setting, not from a file chooser.
                    // Export reads the same setting.
                    loadTreeFromXMLFile(s.get("FileName"));
                    // The tree was replaced, so the menus are rebuilt. Unlike Load, no first item
                    // is selected and unsetChanged is not called.
                    createMenu();
                    shell.layout();
                    
                    //Notify the tree's listeners of the change.
                    toDoTree.getTree().notifyListeners(SWT.Modify, null);
                }
            }
        });

        itmExport = new MenuItem(menuFile, SWT.PUSH);
        itmExport.setText("Export");        
        itmExport.addSelectionListener(new SelectionListener() {
            public final void widgetDefaultSelected(SelectionEvent arg0) {
                // nothing to do
            }

            public final void widgetSelected(SelectionEvent arg0) {
                UserQuestionDialog uqd = new UserQuestionDialog(shell,
                        "Export File?");
                if (uqd.answerYes()) {
                    SettingsStore s = SettingsStoreSingleton.getInstance();
                    // Export writes only the XML file, so the unsaved flag, which tracks the
                    // record store, is left as it is.
                    toDoTree.saveTreeToXMLFile(s.get("FileName"));
                    shell.layout();
                }
            }
        });

        new MenuItem(menuFile, SWT.SEPARATOR);
        
        itmSettings = new MenuItem(menuFile, SWT.PUSH);
        itmSettings.setText("Settings");        
        itmSettings.addSelectionListener(new SelectionListener() {
            public final void widgetDefaultSelected(SelectionEvent arg0) {
                // nothing to do
            }

            public final void widgetSelected(SelectionEvent e) {
                // The dialog is created once at the end of openShell and reused for every open.
                settingsDialog.open();
            }
        });

        /**
         * New menu
         */
        
        itmNewMainTodo = new MenuItem(menuNew, SWT.PUSH);
        itmNewMainTodo.setText("Main To-Do Entry");        
        itmNewMainTodo.addSelectionListener(new SelectionListener() {
            public final void widgetDefaultSelected(SelectionEvent arg0) {
                // nothing to do
            }

            public final void widgetSelected(SelectionEvent e) {
                TextInputDialog nmd = new TextInputDialog(shell,
                        "New Main To-Do Entry");

                String text;
                if ((text = nmd.open()) != null) {
                    // A main entry needs no selection and goes through createTreeEntry rather than
                    // createTreeItemEntry.
                    toDoTree.createTreeEntry(text, "to-do");
                }
            }
        });

        itmMenuNewSub = new MenuItem(menuNew, SWT.CASCADE);
        itmMenuNewSub.setText("Sub");
        itmMenuNewSub.setMenu(menuNewSub);

        itmNewSubTodo = new MenuItem(menuNewSub, SWT.PUSH);
        itmNewSubTodo.setText("To-Do");        
        itmNewSubTodo.addSelectionListener(lstNewSubTodo);

        itmNewSubNote = new MenuItem(menuNewSub, SWT.PUSH);
        itmNewSubNote.setText("Note");        
        itmNewSubNote.addSelectionListener(lstNewSubNote);

        /**
         * Item menu
         */
        
        itmEdit = new MenuItem(menuItem, SWT.PUSH);
        itmEdit.setText("Edit");        
        itmEdit.addSelectionListener(lstEdit);

        itmSetTodoIcon = new MenuItem(menuItem, SWT.PUSH);
        itmSetTodoIcon.setText("Set Icon");        
        itmSetTodoIcon.addSelectionListener(lstSetIcon);

        itmMarkDone = new MenuItem(menuItem, SWT.PUSH);
        itmMarkDone.setText("Mark Done");        
        itmMarkDone.addSelectionListener(lstMarkDone);

        itmMarkAllDone = new MenuItem(menuItem, SWT.PUSH);
        itmMarkAllDone.setText("Mark All Done");         
        itmMarkAllDone.addSelectionListener(lstMarkAllDone);

        itmMarkTodo = new MenuItem(menuItem, SWT.PUSH);
        itmMarkTodo.setText("Mark To-Do");        
        itmMarkTodo.addSelectionListener(lstMarkTodo);

        itmMarkAllTodo = new MenuItem(menuItem, SWT.PUSH);
        itmMarkAllTodo.setText("Mark All To-Do");        
        itmMarkAllTodo.addSelectionListener(lstMarkAllTodo);

        new MenuItem(menuItem, SWT.SEPARATOR);

        itmCut = new MenuItem(menuItem, SWT.PUSH);
        itmCut.setText("Cut");
        itmCut.addSelectionListener(lstCut);

        itmCopy = new MenuItem(menuItem, SWT.PUSH);
        itmCopy.setText("Copy");        
        itmCopy.addSelectionListener(lstCopy);

        itmPaste = new MenuItem(menuItem, SWT.PUSH);
        itmPaste.setText("Paste");        
        // Paste starts disabled after every rebuild, even if something was cut or copied earlier.
        // A new Cut or Copy enables it again.
        itmPaste.setEnabled(false);
        itmPaste.addSelectionListener(lstPaste);

        new MenuItem(menuItem, SWT.SEPARATOR);

        itmClearSelection = new MenuItem(menuItem, SWT.PUSH);
        itmClearSelection.setText("Clear Selection");        
        itmClearSelection.addSelectionListener(new SelectionListener() {
            public final void widgetSelected(SelectionEvent arg0) {
                // SWT does not send selection events for programmatic deselection, so the menu is
                // refreshed directly afterwards.
                toDoTree.getTree().deselectAll();
                MainShell.this.widgetSelected(null);
            }

            public final void widgetDefaultSelected(SelectionEvent arg0) {
                // nothing to do right here
            }
        });

        new MenuItem(menuItem, SWT.SEPARATOR);
        
        itmDelete = new MenuItem(menuItem, SWT.PUSH);
        itmDelete.setText("Delete");
        itmDelete.addSelectionListener(lstDelete);

        /**
         * Tools menu
         */
        
        itmMoveDoneToBottom = new MenuItem(menuTools, SWT.PUSH);
        itmMoveDoneToBottom.setText("Move Done To Bottom");
        itmMoveDoneToBottom.addSelectionListener(lstMoveDoneToBottom);

        itmMoveAllDoneToBottom = new MenuItem(menuTools, SWT.PUSH);
        itmMoveAllDoneToBottom.setText("Move All Done To Bottom");
        itmMoveAllDoneToBottom.addSelectionListener(lstMoveAllDoneToBottom);

        new MenuItem(menuTools, SWT.SEPARATOR);
        
        itmDeleteDone = new MenuItem(menuTools, SWT.PUSH);
        itmDeleteDone.setText("Delete Done Items");
        itmDeleteDone.addSelectionListener(lstDeleteDone);

        itmDeleteAllDone = new MenuItem(menuTools, SWT.PUSH);
        itmDeleteAllDone.setText("Delete All Done Items");
        itmDeleteAllDone.addSelectionListener(lstDeleteAllDone);

        new MenuItem(menuTools, SWT.SEPARATOR);
        
        itmSync = new MenuItem(menuTools, SWT.PUSH);
        itmSync.setText("Sync");        
        itmSync.addSelectionListener(lstSync);

        /**
         * Exit menu
         */
        if (Constants.EMBEDDED) {
            // Embedded mode exits through a Command of kind EXIT, and desktop mode through a File
            // menu entry. Both run lstExit.
            this.cmdExit = new Command(shell, Command.EXIT, 0);
            cmdExit.setText("Exit");
            cmdExit.addSelectionListener(this.lstExit);
        } else {    
            new MenuItem(menuFile, SWT.SEPARATOR);
            itmExit = new MenuItem(menuFile, SWT.PUSH);
            itmExit.setText("Exit");        
            itmExit.addSelectionListener(this.lstExit);
        }
    }

    /**
     * Creates the tree.
     */
    protected void createTree() {
        // Disposing the old tree leaves the shell's FillLayout with a single tree to fill.
        if (toDoTree != null)
            toDoTree.dispose();

        toDoTree = new ToDoTree(shell);
    }
    
    /**
     * Disables paste manually.
     */
    protected void disablePaste() {
        // Needs itmPaste, which is only set once createMenu has run.
        if (itmPaste.getEnabled()) {
            itmPaste.setEnabled(false);
        }
    }
    
    /**
     * Enables paste manually.
     */
    protected void enablePaste() {
        if (!itmPaste.getEnabled()) {
            itmPaste.setEnabled(true);
        }
    }
    
    /**
     * Returns <code>ToDoTree</code> object of shell.
     * 
     * @return <code>ToDoTree</code> object of shell.
     */
    public final ToDoTree getToDoTree() {
        return this.toDoTree;
    }

    /**
     * Handler.
     */
    public void handleEvent(Event e) {
        // Only Modify is handled. The first change sets the flag and stars the title, and every
        // change refreshes the menu, since the selected item's state may have changed.
        if (e.type == SWT.Modify) {
            if (!hasChanged) {
                hasChanged = true;
                shell.setText("To-Do-O *");
            }
            widgetSelected(null);
        }
    }

    /**
     * Checks if shell is disposed.
     * 
     * @return <code>true</code> if shell is disposed.
     */
    public final boolean isDisposed() {
        return shell.isDisposed();
    }

    /**
     * Loads shell information from storage.
     */
    protected void loadTreeFromRecordStore() {
        createTree();
        toDoTree.loadTreeFromRecordStore();
        this.addListeners();
        
        TreeItem ti = null;
        Tree tree = null;
        // Each step is guarded against null and disposed objects. With an empty tree nothing is
        // selected. Otherwise the first top-level item is selected, so updateMenu finds an item
        // after Load or Sync.
        if ((tree = this.toDoTree.getTree()) != null && !tree.isDisposed()) {
            if ((tree.getItems() != null && tree.getItems().length > 0)
                    && ((ti = tree.getItems()[0]) != null && !ti.isDisposed())) {
                tree.setSelection(new TreeItem[] {ti});
            }
        }
    }

    /**
     * Loads shell from XML file.
     * 
     * @param fileName Name of XML file.
     */
    protected final void loadTreeFromXMLFile(String fileName) {
        // Unlike loadTreeFromRecordStore, nothing is selected after loading the XML file.
        createTree();
        toDoTree.loadTreeFromXMLFile(fileName);
        this.addListeners();
    }
    
    /**
     * Creates the <code>MainShell</code> object itself.
     * 
     * This method can be overwritten to create a custom MainShell.
     */
    public void openShell() {
        // The shell can be closed, minimized, maximized and resized, and it shows a title bar.
        shell = new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);
        shell.setText("To-Do-O");
        // The tree is read anew, so nothing is changed yet.
        hasChanged = false;
        // A vertical FillLayout makes the single tree fill the whole shell.
        shell.setLayout(new FillLayout(SWT.VERTICAL));
        // Order matters here. The tree must exist before createMenu, which in embedded mode sets
        // the pop-up on it. The menu items must exist before widgetSelected, which enables and
        // disables them.
        loadTreeFromRecordStore();
        createMenu();

        shell.layout();
        shell.open();

        // Created after the shell is open and kept for the File > Settings entry.
        settingsDialog = new SettingsDialog(shell);

        widgetSelected(null);
    }
    
    /**
     * Sets it to: has not changed.
     */
    final void unsetChanged() {
        // Package-private. It resets both the flag and the title that handleEvent set.
        hasChanged = false;
        shell.setText("To-Do-O");
    }

    /**
     * Updates corresponding menu entries which have to e.g.
     * be enabled or disabled.
     */
    protected void updateMenu() {
        AbstractItem ti = null;
        
        if ((ti = this.toDoTree.getSelection()) instanceof ToDoItem || ti instanceof NoteItem) {
            this.itmDelete.setEnabled(true);
            this.itmClearSelection.setEnabled(true);
            this.itmEdit.setEnabled(true);
            this.itmCopy.setEnabled(true);
            this.itmCut.setEnabled(true);
            
            if (ti instanceof ToDoItem) {
                this.itmMenuNewSub.setEnabled(true);
                ToDoItem tdi = (ToDoItem) ti;
                if (!tdi.isDone()) {
                    this.itmSetTodoIcon.setEnabled(true);
                    this.itmMarkDone.setEnabled(true);
                    this.itmMarkTodo.setEnabled(false);
                } else {
                    this.itmSetTodoIcon.setEnabled(false);
                    this.itmMarkDone.setEnabled(false);
                    this.itmMarkTodo.setEnabled(true);
                }
            } else if (ti instanceof NoteItem) {
                this.itmMenuNewSub.setEnabled(false);
                this.itmSetTodoIcon.setEnabled(false);
                this.itmMarkDone.setEnabled(false);
                this.itmMarkTodo.setEnabled(false);
            }
        } else {
            // With no to-do or note selected, the item entries are disabled, but Mark Done and
            // Mark To-Do stay enabled.
            this.itmDelete.setEnabled(false);
            this.itmClearSelection.setEnabled(false);
            this.itmEdit.setEnabled(false);
            this.itmCopy.setEnabled(false);
            this.itmCut.setEnabled(false);
            this.itmSetTodoIcon.setEnabled(false);
            this.itmMenuNewSub.setEnabled(false);
            
            this.itmMarkDone.setEnabled(true);
            this.itmMarkTodo.setEnabled(true);
        }
    }

    /**
     * Handler.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        // nothing to do right here
    }

    /**
     * Handler.
     */
    public void widgetSelected(SelectionEvent e) {
        // The event is ignored, so callers pass null simply to refresh the menu.
        updateMenu();
    }
}
