/*
 * Stand-in for the command class of the embedded (eRCP) SWT runtime, which no registry serves.
 * MainShell creates one only in the embedded build (Constants.EMBEDDED); the desktop build never
 * does. Showing a command and firing its listeners is the device runtime's work, so this one only
 * takes its owner, type, text and listener.
 */
package org.eclipse.ercp.swt.mobile;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;

public class Command {

  public static final int EXIT = 7;

  public Command(Control control, int type, int priority) {
  }

  public void setText(String text) {
  }

  public void addSelectionListener(SelectionListener listener) {
  }
}
