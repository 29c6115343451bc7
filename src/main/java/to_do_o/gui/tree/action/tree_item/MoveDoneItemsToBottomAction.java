package to_do_o.gui.tree.action.tree_item;

import to_do_o.gui.tree.AbstractItem;
import to_do_o.gui.tree.NoteItem;
import to_do_o.gui.tree.ToDoItem;
import to_do_o.gui.tree.ToDoTree;

public final class MoveDoneItemsToBottomAction extends AbstractTreeItemAction {
	
	public MoveDoneItemsToBottomAction(ToDoTree toDoTree) {
		super(toDoTree);
	}

	@Override
	protected final void treeItemActionHook() {
		
		// get last pending item of TreeItems list
		int lastPending = -1;		
		AbstractItem abstractItem;
		for (int i = 0; i < children.length; ++i) {
			abstractItem = (AbstractItem) children[i].getData();
			// Notes count as pending, so done items end up below them too.
			if ((abstractItem instanceof NoteItem) || ((abstractItem instanceof ToDoItem) && !(((ToDoItem) abstractItem).isDone()))) {
				lastPending = i;
			}
		}				
		
		// if no pending item can be found, any items present must be done-items
		if (lastPending == -1) {
			return;
		}		
		
		// move done-items below lastPending		
		for (int i = 0, to = lastPending; i < to; ++i) {
			abstractItem = (AbstractItem) children[i].getData();			
			if (abstractItem instanceof ToDoItem) {				
				if (((ToDoItem) abstractItem).isDone()) {
					toDoTree.moveTreeItem(children[i], children[lastPending], true);
					// the moved item left this position: revisit it and shrink the range
					to--;
					i--;									
					// update children
					if (this.selection != null) {
						// Moving reorders the items, so the array is re-read before the next
						// index.
						this.children = this.selection.getItems();
					} else if (parentTree != null) {
						this.children = parentTree.getItems();
					}				
				}
			}
		}		
		
	}

}
