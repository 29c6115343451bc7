package to_do_o.gui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import to_do_o.gui.tree.ToDoTree;

/**
 * Shows the local, the incoming and the merged tree side by side; the user takes one of them.
 */
public final class TreeMergeDialog extends AbstractGenericDialog {

    private String local;
    private String incoming;
    private String merged;
    /** The file taken; the local one unless a button is pressed. */
    private String choice;

    public TreeMergeDialog(Shell mainShell, String local, String incoming, String merged) {
        super(mainShell);

        this.local = local;
        this.incoming = incoming;
        this.merged = merged;
        // Closing the window without a button keeps the local tree.
        choice = local;
    }

    /**
     * Blocks until the dialog ends; returns the path of the file taken.
     */
    public final String open() {

        setFormLayout("Merge");

        // Three columns of a third each: 0-33, 33-67 and 67-100 percent.
        addTree(local, "Local", 0, 33);
        addTree(incoming, "Incoming", 33, 67);
        addTree(merged, "Merged", 67, 100);

        layoutAndOpen();

        return choice;
    }

    /**
     * Adds a column from left to right percent: the tree of the file above the button taking it.
     */
    private void addTree(final String file, String text, int left, int right) {
        Composite column = new Composite(shell, SWT.NONE);
        column.setLayout(new FormLayout());
        FormData d = new FormData();
        d.top = new FormAttachment(0, 0);
        d.bottom = new FormAttachment(100, 0);
        // A 5-pixel inset on each side leaves 10 pixels between neighbouring columns.
        d.left = new FormAttachment(left, 5);
        d.right = new FormAttachment(right, -5);
        column.setLayoutData(d);

        Button take = new Button(column, SWT.PUSH);
        take.setText(text);
        take.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                choice = file;
                // Disposing the shell ends the dialog, so open returns this file.
                shell.dispose();
            }
        });
        FormData d2 = new FormData();
        d2.bottom = new FormAttachment(100, 0);
        d2.left = new FormAttachment(0, 0);
        d2.right = new FormAttachment(100, 0);
        take.setLayoutData(d2);

        // Each column reads its own tree from the file; a missing file shows an empty tree.
        ToDoTree tree = new ToDoTree(column);
        tree.loadTreeFromXMLFile(file);
        FormData d3 = new FormData();
        d3.top = new FormAttachment(0, 0);
        // The tree fills the column down to 5 pixels above its button.
        d3.bottom = new FormAttachment(take, -5);
        d3.left = new FormAttachment(0, 0);
        d3.right = new FormAttachment(100, 0);
        tree.getTree().setLayoutData(d3);
    }
}
