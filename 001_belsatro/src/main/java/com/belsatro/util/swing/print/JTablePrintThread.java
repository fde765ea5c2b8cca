/*
 * Prints one or more JTables on a thread of its own: run shows the printer dialog and, only when
 * the user confirms, hands the job a Printable with the default page. Tables and titles pair up by
 * list position.
 */
package com.belsatro.util.swing.print;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class JTablePrintThread extends Thread {

	private List tables = new ArrayList();
	private List titles = new ArrayList();
	
	public JTablePrintThread(JTable table, String title){
		tables.add(table);
		titles.add(title);
	}
	public JTablePrintThread(JTable table){
		this(table, "");
	}
	public JTablePrintThread(List tables, List titles){
		try{
			this.tables = tables;
			this.titles = titles;
			//throw exception if tables list and titles list have different length:
			if(tables.size() != titles.size()) throw new Exception("Tables list must have the same length as the titles list!");
		}
		catch(Exception e){
			System.err.println(e.getMessage());
		}
	}
	
	public void run() {
		PrinterJob job = PrinterJob.getPrinterJob();
		if(job.printDialog()) {
			// A single table goes to JTablePrinter; an empty list or several tables go to
			// MultipleJTablesPrinter.
			if(tables.size() == 1){
				job.setPrintable(new JTablePrinter((JTable)tables.get(0),(String)titles.get(0)), job.defaultPage());
			}
			else{
				job.setPrintable(new MultipleJTablesPrinter(tables, titles), job.defaultPage());
			}
			try {
				job.print();
			}
			catch(PrinterException e) {
				e.printStackTrace();
			}
		}
	}
			
}
