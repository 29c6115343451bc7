package to_do_o.gui.tree.action.tree_item;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import to_do_o.gui.tree.AbstractItem;
import to_do_o.gui.tree.ToDoTree;
import to_do_o.gui.tree.action.Action;

public abstract class AbstractTreeItemAction extends Action {
		
	protected TreeItem selection;
	
	private TreeItem parentItem;
	
	protected Tree parentTree;
	
	protected TreeItem[] children;
	
	protected AbstractItem selectedAbstractItem;	
		
	
	public AbstractTreeItemAction(ToDoTree toDoTree) {
		super(toDoTree);
	}

	/**
	 * Final, so subclasses only supply the hook; it runs after selection, parent and children are
	 * set.
	 */
	@Override
	public final void execute() {
		Tree tree = toDoTree.getTree();
		TreeItem[] selection = tree.getSelection();
		if (selection == null || selection.length <= 0) {
			// nothing selected: work on the top level of the tree
			parentTree = tree;
			children = parentTree.getItems();
			parentItem = null;		
			// no selection is kept from an earlier run
			this.selection = null;
			selectedAbstractItem = null;
		} else {
			this.selection = selection[0];
			// A null first entry ends the action without running the hook.
			if (this.selection == null) {
				return;
			}
			selectedAbstractItem = (AbstractItem) this.selection.getData();
			// Also false when the item has no data, so such items end the action silently.
			if (!(selectedAbstractItem instanceof AbstractItem)) {
				return;
			}
			this.parentItem = this.selection.getParentItem();
			parentTree = null;
			if (parentItem != null) {				
				children = parentItem.getItems();
			} else {
				parentTree = this.selection.getParent();
				children = parentTree.getItems();
			}
			// When something is selected, children ends up as the selected item's own items,
			// replacing the sibling list fetched above.
			children = this.selection.getItems();
		}
		
		treeItemActionHook();
	}

	/*
	 * What are we supposed to do with a selected item?
	 * 
	 * Called by execute() once the selected item, its parent and the current list of tree items 
	 * have been obtained - no need to re-implement that.
	 * 
	 */	
	protected abstract void treeItemActionHook();

}
