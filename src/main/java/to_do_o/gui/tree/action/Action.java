package to_do_o.gui.tree.action;

import to_do_o.gui.tree.ToDoTree;

public abstract class Action {
	
	protected ToDoTree toDoTree;	
	
	public Action(ToDoTree toDoTree) {
		this.toDoTree = toDoTree;
	}
	
	public Action() {
	}
	
	public abstract void execute();
	
	/**
	 * Store integer in byte array (Big-endian order)
	 *
	 * @param value Integer
	 * @param buf buffer to store integer in.
	 * @param start point in buffer
	 */
		
	public static void intToBigEndian(int value, byte[] buf, int start) {		
		// Writes the int as four bytes, high byte first, into buf[start..start+3]; 0x0A0B0C0D
		// gives 0A 0B 0C 0D.
		buf[start++] = (byte) (value >> 24);
		buf[start++] = (byte) (value >>> 16);
		buf[start++] = (byte) (value >>> 8);
		buf[start++] = (byte) value;
	}

}
