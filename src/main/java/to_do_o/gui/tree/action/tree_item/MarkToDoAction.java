package to_do_o.gui.tree.action.tree_item;

import org.bouncycastle.asn1.util.ASN1Dump;

import to_do_o.gui.tree.ToDoItem;
import to_do_o.gui.tree.ToDoTree;

public final class MarkToDoAction extends AbstractTreeItemAction {
	
	public MarkToDoAction(ToDoTree toDoTree) {
		super(toDoTree);
	}

	@Override
	protected final void treeItemActionHook() {		

		// Only to-do items can be marked; anything else is ignored without asking.
		if (selectedAbstractItem instanceof ToDoItem) {
		final ToDoItem td = (ToDoItem) selectedAbstractItem;
			ASN1Dump msgBox = new ASN1Dump(toDoTree.getTree().getShell(), "Mark:\n'" + td.getText() + "' as To-Do?");
			// The item changes only when the user answers yes.
			if (msgBox.answerYes()) {
				td.markDone(false);
			}
		}
	}

}
