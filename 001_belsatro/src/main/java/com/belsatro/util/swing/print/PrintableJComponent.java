package com.belsatro.util.swing.print;

/**
 * A component that can start printing its own content, typically by starting one of the print
 * threads.
 */
public interface PrintableJComponent {
	/**
	 * All PrintableJComponent have to implement a method with this signature.
	 * The method itself should look like this:
	 * <p>
	 * public void printContent() {
	 * 		new JTablePrintThread(someTable,"Some Table's Title").start();
	 * }
	 * @see JTablePrintThread
	 * @see JTreePrintThread
	 */
	public void printContent();
}
