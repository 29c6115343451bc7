package to_do_o.gui.tree;

import org.eclipse.swt.widgets.Composite;

import to_do_o.core.config.SWTConstants;

/**
 * Desktop tree: its record store is the file SWTConstants.DEFAULT_XML_FILE.
 */
public class SWTToDoTree extends ToDoTree {

    public SWTToDoTree(Composite parent) {
        super(parent);
    }

    public void saveTreeToRecordStore() {
        // The desktop keeps the tree in this file, not in a record store.
        saveTreeToXMLFile(SWTConstants.DEFAULT_XML_FILE);
    }
}
