package to_do_o.gui.tree.action.tree_item;

import to_do_o.gui.dialog.UserQuestionDialog;

import to_do_o.gui.tree.ToDoItem;
import to_do_o.gui.tree.ToDoTree;

public final class MarkToDoAction extends AbstractTreeItemAction {
	
	public MarkToDoAction(ToDoTree toDoTree) {
		super(toDoTree);
	}

	@Override
	protected final void treeItemActionHook() {		

		if (selectedAbstractItem instanceof ToDoItem) {
		final ToDoItem td = (ToDoItem) selectedAbstractItem;
			UserQuestionDialog msgBox = new UserQuestionDialog(toDoTree.getTree().getShell(), "Mark:\n'" + td.getText() + "' as To-Do?");
			// Only a yes answer changes the item.
			if (msgBox.answerYes()) {
				td.markDone(false);
			}
		}
	}

}
