/*
 * Stand-in for the command class of the embedded (eRCP) SWT runtime, which no registry serves.
 * MainShell creates one only in the embedded build (Constants.EMBEDDED); the desktop build never
 * does, so it carries no behaviour.
 */
package org.eclipse.ercp.swt.mobile;

public class Command {
}
