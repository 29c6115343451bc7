package to_do_o.gui.shell;

import ch.elca.el4j.services.xmlmerge.AbstractXmlMergeException;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import to_do_o.core.config.SWTConstants;
import to_do_o.core.data.xmlmerge.ToDoOMerger;
import to_do_o.core.io.net.SyncServer;
import to_do_o.core.pki.CA;
import to_do_o.core.settings.SettingsStore;
import to_do_o.core.settings.SettingsStoreSingleton;
import to_do_o.gui.IconProvider;
import to_do_o.gui.dialog.CancelDialog;
import to_do_o.gui.dialog.NonClosableInformationDialog;
import to_do_o.gui.dialog.SWTAboutDialog;
import to_do_o.gui.dialog.SWTSettingsDialog;
import to_do_o.gui.dialog.TreeMergeDialog;
import to_do_o.gui.tree.AbstractItem;
import to_do_o.gui.tree.NoteItem;
import to_do_o.gui.tree.SWTToDoTree;
import to_do_o.gui.tree.ToDoItem;

public final class SWTMainShell extends MainShell {

	/** Menu item: New (popup menu). */
	private MenuItem itmPopupMenuNew;

	/** Menu item: New sub-To-Do (popup menu). */
	private MenuItem itmPopupNewSubTodo;

	/** Menu item: New sub note (popup menu). */
	private MenuItem itmPopupNewSubNote;

	/** Menu item: Edit (popup menu). */
	private MenuItem itmPopupEdit;

	/** Menu item: Set To-Do icon (popup menu). */
	private MenuItem itmPopupSetTodoIcon;

	/** Menu item: Mark To-Do done (popup menu). */
	private MenuItem itmPopupMarkDone;

	/** Menu item: Mark all To-Dos done (popup menu). */
	private MenuItem itmPopupMarkAllDone;

	/** Menu item: Mark To-Do todo (popup menu). */
	private MenuItem itmPopupMarkTodo;

	/** Menu item: Mark all To-Dos todo (popup menu). */
	private MenuItem itmPopupMarkAllTodo;

	/** Menu item: Cut (popup menu). */
	private MenuItem itmPopupCut;

	/** Menu item: Copy (popup menu). */
	private MenuItem itmPopupCopy;

	/** Menu item: Paste (popup menu). */
	private MenuItem itmPopupPaste;

	/** Menu item: Delete (popup menu). */
	private MenuItem itmPopupDelete;

	/** Menu item: Tools (popup menu). */
	private MenuItem itmPopupMenuTools;

	/** Menu item: Move done to the bottom (popup menu). */
	private MenuItem itmPopupMoveDoneToBottom;

	/** Menu item: Move all done to the bottom (popup menu). */
	private MenuItem itmPopupMoveAllDoneToBottom;

	/** Menu item: Delete done To-Dos (popup menu). */
	private MenuItem itmPopupDeleteDone;

	/** Menu item: Delete all done To-Dos (popup menu). */
	private MenuItem itmPopupDeleteAllDone;

	/** Menu item: Wait for sync (menu bar). */
	private MenuItem itmWaitForSync;

	private int x;
	private int y;

	/**
	 * Creates a new {@link SWTMainShell} with the given {@link Display}.
	 * 
	 * @param display
	 *            the {@link Display} to create this shell with
	 */
	public SWTMainShell(Display display) {
		super(display);

		// The listener set up by the base class is removed first, so only the SWTAboutDialog opens
		// for About.
		itmMenuAbout.removeSelectionListener(lstAbout);

		lstAbout = new SelectionListener() {
			@Override
			public final void widgetSelected(SelectionEvent event) {
				(new SWTAboutDialog(shell)).open();
			}

			@Override
			public final void widgetDefaultSelected(SelectionEvent event) {
			}
		};

		itmMenuAbout.addSelectionListener(lstAbout);

	}

	/**
	 * Creates the menu for this shell.
	 */
	@Override
	public final void createMenu() {
		super.createMenu();

		// Popup menu
		popupMenu = new Menu(shell, SWT.POP_UP);
		// Enable states are recomputed each time the popup menu is shown, so they follow the
		// current tree selection.
		popupMenu.addMenuListener(new MenuListener() {
			@Override
			public final void menuHidden(MenuEvent event) {
			}

			@Override
			public final void menuShown(MenuEvent event) {
				updateMenu();
			}
		});

		itmPopupMenuNew = new MenuItem(popupMenu, SWT.CASCADE);
		itmPopupMenuNew.setText("New");

		Menu menuNew = new Menu(popupMenu);

		itmPopupMenuNew.setMenu(menuNew);

		itmPopupNewSubTodo = new MenuItem(menuNew, SWT.PUSH);
		itmPopupNewSubTodo.setText("To-Do");
		itmPopupNewSubTodo.addSelectionListener(lstNewSubTodo);

		itmPopupNewSubNote = new MenuItem(menuNew, SWT.PUSH);
		itmPopupNewSubNote.setText("Note");
		itmPopupNewSubNote.addSelectionListener(lstNewSubNote);

		itmPopupEdit = new MenuItem(popupMenu, SWT.PUSH);
		itmPopupEdit.setText("Edit");
		itmPopupEdit.addSelectionListener(lstEdit);

		itmPopupSetTodoIcon = new MenuItem(popupMenu, SWT.PUSH);
		itmPopupSetTodoIcon.setText("Set Icon");
		itmPopupSetTodoIcon.addSelectionListener(lstSetIcon);

		itmPopupMarkDone = new MenuItem(popupMenu, SWT.PUSH);
		itmPopupMarkDone.setText("Mark Done");
		itmPopupMarkDone.addSelectionListener(lstMarkDone);

		itmPopupMarkAllDone = new MenuItem(popupMenu, SWT.PUSH);
		itmPopupMarkAllDone.setText("Mark All Done");
		itmPopupMarkAllDone.addSelectionListener(lstMarkAllDone);

		itmPopupMarkTodo = new MenuItem(popupMenu, SWT.PUSH);
		itmPopupMarkTodo.setText("Mark Todo");
		itmPopupMarkTodo.addSelectionListener(lstMarkTodo);

		itmPopupMarkAllTodo = new MenuItem(popupMenu, SWT.PUSH);
		itmPopupMarkAllTodo.setText("Mark All Todo");
		itmPopupMarkAllTodo.addSelectionListener(lstMarkAllTodo);

		new MenuItem(popupMenu, SWT.SEPARATOR);

		itmPopupCut = new MenuItem(popupMenu, SWT.PUSH);
		itmPopupCut.setText("Cut");
		itmPopupCut.addSelectionListener(lstCut);

		itmPopupCopy = new MenuItem(popupMenu, SWT.PUSH);
		itmPopupCopy.setText("Copy");
		itmPopupCopy.addSelectionListener(lstCopy);

		itmPopupPaste = new MenuItem(popupMenu, SWT.PUSH);
		itmPopupPaste.setText("Paste");
		// Paste starts disabled; only enablePaste() turns it on.
		itmPopupPaste.setEnabled(false);
		itmPopupPaste.addSelectionListener(lstPaste);

		new MenuItem(popupMenu, SWT.SEPARATOR);

		itmPopupDelete = new MenuItem(popupMenu, SWT.PUSH);
		itmPopupDelete.setText("Delete");
		itmPopupDelete.addSelectionListener(lstDelete);

		new MenuItem(popupMenu, SWT.SEPARATOR);

		itmPopupMenuTools = new MenuItem(popupMenu, SWT.CASCADE);
		itmPopupMenuTools.setText("Tools");

		Menu menuPopupTools = new Menu(popupMenu);

		itmPopupMenuTools.setMenu(menuPopupTools);

		itmPopupMoveDoneToBottom = new MenuItem(menuPopupTools, SWT.PUSH);
		itmPopupMoveDoneToBottom.setText("Move Done To Bottom");
		itmPopupMoveDoneToBottom.addSelectionListener(lstMoveDoneToBottom);

		itmPopupMoveAllDoneToBottom = new MenuItem(menuPopupTools, SWT.PUSH);
		itmPopupMoveAllDoneToBottom.setText("Move All Done To Bottom");
		itmPopupMoveAllDoneToBottom.addSelectionListener(lstMoveAllDoneToBottom);

		new MenuItem(menuPopupTools, SWT.SEPARATOR);

		itmPopupDeleteDone = new MenuItem(menuPopupTools, SWT.PUSH);
		itmPopupDeleteDone.setText("Delete Done");
		itmPopupDeleteDone.addSelectionListener(lstDeleteDone);

		itmPopupDeleteAllDone = new MenuItem(menuPopupTools, SWT.PUSH);
		itmPopupDeleteAllDone.setText("Delete All Done");
		itmPopupDeleteAllDone.addSelectionListener(lstDeleteAllDone);

		// The popup menu belongs to the current tree; a tree created by createTree() needs
		// createMenu() to run again.
		toDoTree.setMenu(popupMenu);

		itmWaitForSync = new MenuItem(menuTools, SWT.PUSH);
		itmWaitForSync.setText("Wait For Sync");
		itmWaitForSync.addSelectionListener(new SelectionListener() {
			@Override
			public final void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public final void widgetSelected(SelectionEvent event) {
				try {
					// First make sure that the certificate exists.
					if (!CA.isCreated()) {
						// Create the info dialog.
						final NonClosableInformationDialog infoDialog =
								new NonClosableInformationDialog(shell,
										"Creating certificate for encrypted data exchange.\n"
												+ "This is only done once.", "Creating certificate...");

						// Create the certificate and close the dialog.
						Display.getCurrent().asyncExec(new Runnable() {
							@Override
							public void run() {
								// asyncExec runs this only after infoDialog.open() has entered its
								// event loop below, so the certificate is built while the dialog
								// is on screen, and close() then ends that loop.
								CA.getInstance();
								infoDialog.close();
							}
						});

						// Open the dialog; it is closed once the certificate exists.
						infoDialog.open();
					} else {
						// Simply create an instance.
						CA.getInstance();
					}

					CancelDialog dialog =
							new CancelDialog(shell, "Waiting for sync...\n"
									+ "You can now start sync in the To-Do-O\n" + "instance you want to sync with.");

					SyncServer server = new SyncServer(dialog);
					Thread serverThread = new Thread(server);

					serverThread.start();

					// The merge branch runs only when open() returns false; the other result just
					// stops the server.
					boolean canceled = dialog.open();

					if (!canceled) {
						ToDoOMerger merger = new ToDoOMerger();

						// Merge the files.
						try {
							// A merge failure is only printed; the merge dialog below still opens
							// with whatever files exist.
							merger.merge(SWTConstants.DEFAULT_XML_FILE, SWTConstants.INCOMING_XML_FILE,
								SWTConstants.MERGED_XML_FILE);
						} catch (AbstractXmlMergeException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} // try/catch

						TreeMergeDialog mergeDialog =
								new TreeMergeDialog(shell, SWTConstants.DEFAULT_XML_FILE, SWTConstants.INCOMING_XML_FILE,
										SWTConstants.MERGED_XML_FILE);

						String file = mergeDialog.open();

						// Send the result back.
						try {
							// The chosen file goes back over the still-open connection, so it must
							// be sent before stopSyncServer closes the sockets.
							server.sendNewFile(file);
						} catch (IOException e) {
							e.printStackTrace();
						}

						stopSyncServer(server, serverThread);

						// Load the merged tree.
						loadTreeFromXMLFile(file);
						// The merged tree is saved right away, and unsetChanged() below clears the
						// changed flag for it.
						toDoTree.saveTreeToRecordStore();
						shell.layout();
						// Rebuilding the menus and refreshing the selection state ties the popup
						// menu and items to the newly loaded tree.
						createMenu();
						SWTMainShell.this.widgetSelected(null);

						// The merged tree has just been saved.
						unsetChanged();
					} else {
						// If the server thread was interrupted, the handler returns without
						// closing the sockets or joining the thread.
						if (serverThread.isInterrupted()) {
							return;
						}

						stopSyncServer(server, serverThread);
					} // if/else
				} catch (Exception e) {
					e.printStackTrace();
				} // try/catch
			} // widgetSelected()
		}); // addSelectionListener()
	} // createMenu()

	/** {@inheritDoc} */
	@Override
	protected final void createTree() {
		// The previous tree widget is disposed so that two trees never stay in the shell.
		if (toDoTree != null) {
			toDoTree.dispose();
		}

		toDoTree = new SWTToDoTree(shell);
	}

	/** {@inheritDoc} */
	@Override
	protected final void disablePaste() {
		super.disablePaste();

		// disable popup menu item.
		if (itmPopupPaste.getEnabled()) {
			itmPopupPaste.setEnabled(false);
		} // if

	} // disablePaste()

	/** {@inheritDoc} */
	@Override
	protected final void enablePaste() {
		super.enablePaste();

		// enable popup menu item.
		if (!itmPopupPaste.getEnabled()) {
			itmPopupPaste.setEnabled(true);
		} // if

	} // enablePaste()

	/** {@inheritDoc} */
	@Override
	protected final void loadTreeFromRecordStore() {
		// Here the record store is the default XML file.
		loadTreeFromXMLFile(SWTConstants.DEFAULT_XML_FILE);
	} // loadTreeFromRecordStore()

	/**
	 * Opens the shell, adds the required listeners and adjust the geometry to
	 * the value stored on last exit.
	 */
	@Override
	public final void openShell() {
		super.openShell();

		// Initialize the settings store and the settings dialog.
		final SettingsStore settingsStore = SettingsStoreSingleton.getInstance();
		// The settings dialog is created after the base shell is open, since it uses the shell as
		// its parent.
		settingsDialog = new SWTSettingsDialog(shell);

		// Add listeners to the shell.
		shell.addShellListener(new ShellListener() {

			@Override
			public final void shellActivated(ShellEvent event) {
			}

			/**
			 * Override to prevent the dispose of the frame.
			 */
			@Override
			public final void shellClosed(ShellEvent e) {
				// Vetoing the close keeps the shell from being disposed by the window system, so
				// closeShell() alone decides how the window goes away.
				e.doit = false;
				closeShell();
			}

			@Override
			public final void shellDeactivated(ShellEvent event) {
			}

			@Override
			public final void shellDeiconified(ShellEvent event) {
			}

			@Override
			public final void shellIconified(ShellEvent event) {
			}

		});

		shell.addControlListener(new ControlListener() {

			@Override
			public final void controlMoved(ControlEvent event) {
				// The last position is tracked on every move so the dispose listener can store it.
				// Without a move and without a valid stored position, the fields stay 0.
				x = shell.getLocation().x;
				y = shell.getLocation().y;
			}

			@Override
			public final void controlResized(ControlEvent event) {
			}
		});

		shell.addDisposeListener(new DisposeListener() {

			@Override
			public final void widgetDisposed(DisposeEvent event) {
				// Store location of this shell in the settings store.
				settingsStore.set("MainShellX", String.valueOf(x));
				settingsStore.set("MainShellY", String.valueOf(y));
				// Size is stored at no less than 400x300, the same minimum openShell() requires
				// before restoring it. These keys must match the ones read below.
				settingsStore.set("MainShelltWidth", String.valueOf(Math.max(400, shell.getSize().x)));
				settingsStore.set("MainShelltHeight", String.valueOf(Math.max(300, shell.getSize().y)));
				settingsStore.storeSettings();

			}

		});

		// Adjust the location and size of this shell.
		int x = settingsStore.getInt("MainShellX");
		int y = settingsStore.getInt("MainShellY");

		// A negative stored coordinate leaves the window at its default location.
		if ((x >= 0) && (y >= 0)) {
			shell.setLocation(x, y);

			// Seeding the fields means a window that is never moved writes back the same position
			// it was opened at.
			this.x = x;
			this.y = y;
		}

		int width = settingsStore.getInt("MainShelltWidth");
		int height = settingsStore.getInt("MainShelltHeight");

		// Stored sizes below 400x300 are ignored and the default size is kept.
		if ((width >= 400) && (height >= 300)) {
			shell.setSize(width, height);
		}

		// Set the main shell's icon image.
		shell.setImage(IconProvider.getIconImage("/icons/small_icon.png"));

	} // openShell()

	/**
	 * Enables/disables certain menu items, depending on the currently selected
	 * tree item.
	 */
	@Override
	protected final void updateMenu() {
		super.updateMenu();

		AbstractItem item = toDoTree.getSelection();

		// This branch covers any other selection, including no selection at all.
		if ((item instanceof ToDoItem) || (item instanceof NoteItem)) {
			// enable some menu items.
			itmPopupDelete.setEnabled(true);
			itmPopupEdit.setEnabled(true);
			itmPopupCopy.setEnabled(true);
			itmPopupCut.setEnabled(true);

			if (item instanceof ToDoItem) {
				// Only To-Dos can get sub items.
				itmPopupMenuNew.setEnabled(true);

				ToDoItem todo = (ToDoItem) item;

				// The icon can be set only on open To-Dos, and each To-Do offers only the mark
				// action that changes its state.
				if (!todo.isDone()) {
					itmPopupSetTodoIcon.setEnabled(true);
					itmPopupMarkTodo.setEnabled(false);
					itmPopupMarkDone.setEnabled(true);
				} else {
					itmPopupSetTodoIcon.setEnabled(false);
					itmPopupMarkTodo.setEnabled(true);
					itmPopupMarkDone.setEnabled(false);
				} // if/else
			} else if (item instanceof NoteItem) {
				// Notes can not be made done.
				itmPopupSetTodoIcon.setEnabled(false);
				itmPopupMarkDone.setEnabled(false);
				itmPopupMarkTodo.setEnabled(false);

				// Notes may not have sub items.
				itmPopupMenuNew.setEnabled(false);
			} // if/else
		} else { // no To-Do or note selected
			// disable some menu items.
			itmPopupDelete.setEnabled(false);
			itmPopupEdit.setEnabled(false);
			itmPopupCopy.setEnabled(false);
			itmPopupCut.setEnabled(false);
			itmPopupSetTodoIcon.setEnabled(false);
			itmPopupMarkDone.setEnabled(false);
			itmPopupMarkTodo.setEnabled(false);
			itmPopupMenuNew.setEnabled(false);
		} // if/else

	} // updateMenu()

	/**
	 * Closing the sockets first lets the server thread finish, so join() can return; joining
	 * before that could block the UI thread.
	 */
	private static void stopSyncServer(SyncServer server, Thread serverThread) {
		server.closeSockets();

		try {
			serverThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
