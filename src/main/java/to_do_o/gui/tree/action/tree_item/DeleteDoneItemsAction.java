package to_do_o.gui.tree.action.tree_item;

import to_do_o.gui.tree.AbstractItem;
import to_do_o.gui.tree.ToDoItem;
import to_do_o.gui.tree.ToDoTree;

public final class DeleteDoneItemsAction extends AbstractTreeItemAction {
	
	public DeleteDoneItemsAction(ToDoTree toDoTree) {
		super(toDoTree);
	}

	@Override
	protected final void treeItemActionHook() {				
		ToDoItem td;
		AbstractItem abstractItem = selectedAbstractItem;
		// Only to-do items are handled and notes end the action; with nothing selected the top
		// level is checked.
		if (abstractItem != null &&
				!(abstractItem instanceof ToDoItem)) 
		{
			return;
		}
		
		td = (ToDoItem) abstractItem;		
		
		// the selected item is done - delete it
		if (td != null && td.isDone()) {
			td.delete();			
			return;
		}					
		
		// the selected item is pending - check its children for done-items							
		ToDoItem tdI;										
		// Only direct children are checked; deeper levels are left as they are.
		for (int i = 0; i < children.length; ++i) {
			abstractItem = (AbstractItem) children[i].getData();
			if (abstractItem instanceof ToDoItem) {
				tdI = (ToDoItem) abstractItem; 
				if (tdI.isDone()) {
					tdI.delete();
				}
			}
		}
	}

}
