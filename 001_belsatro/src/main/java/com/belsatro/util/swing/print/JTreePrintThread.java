/*
 * Prints one JTree on a thread of its own: the JTreePrinter is set on the job before the dialog,
 * and printing runs only if the user confirms it.
 */
package com.belsatro.util.swing.print;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JTree;

public class JTreePrintThread extends Thread {

	private JTree tree;
	private String title = "";
	
	public JTreePrintThread(JTree tree, String title){
		this.tree = tree;
		this.title = title;
	}
	public JTreePrintThread(JTree tree){
		this(tree, "");
	}
	
	public void run() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(new JTreePrinter(tree,title));
		if(job.printDialog()) {
			try{
				job.print();
			}
			catch(PrinterException ex){
				ex.printStackTrace();
			}
		}
	}

}
