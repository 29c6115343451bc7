/*
 * Lets the user rewrite the selected item's text in a dialog prefilled with its current text, then
 * stores a non-null result and fires a Modify event on the tree.
 */
package to_do_o.gui.tree.action.tree_item;

import org.eclipse.swt.SWT;

import to_do_o.gui.dialog.TextInputDialog;
import to_do_o.gui.tree.ToDoTree;

public final class EditItemAction extends AbstractTreeItemAction {
	
	public EditItemAction(ToDoTree toDoTree) {
		super(toDoTree);
	}

	@Override
	protected final void treeItemActionHook() {
		// nothing selected: nothing to edit
		if (selectedAbstractItem == null) {
			return;
		}
		TextInputDialog tid = new TextInputDialog(toDoTree.getTree().getShell(), "Edit", selectedAbstractItem.getText());
		String newText = tid.open();
		if (newText != null) {
			selectedAbstractItem.setText(newText);
			// Tree listeners learn of the changed text.
			toDoTree.getTree().notifyListeners(SWT.Modify, null);			
		}
	}

}
