package com.belsatro.util.swing.print;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;

/**
 * Chains several tables into one page sequence, one JTablePrinter per table, starting a new
 * printer whenever the current one runs out of pages.
 */
public class MultipleJTablesPrinter implements Printable{
	private JTable[] tables;
	private String[] pageTitles;
	
	JTablePrinter tablePrinter;
	
	private int currentTableIndex;
	private int pageIndexOffset;
	
	/**
	 * Assumes both lists have the same length. A shorter title list makes next() throw.
	 */
	public MultipleJTablesPrinter(List tableList, List titleList){
		
		Iterator tableIt = tableList.iterator();
		Iterator titleIt = titleList.iterator();
		
		int dimension = tableList.size();
		tables = new JTable[dimension];
		pageTitles = new String[dimension];
		
		for(int i = 0; i < tableList.size(); i++){
			tables[i] = (JTable)tableIt.next();
			pageTitles[i] = (String)titleIt.next();
		}
		
		tablePrinter = null;
		currentTableIndex = 0;
		pageIndexOffset = 0;
	}
	
	/**
	 * Prints the tables one after another; when the current table has no more pages,
	 * the next table continues at the current page index.
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		if(null == tablePrinter){
			pageIndexOffset = 0;
			tablePrinter = new JTablePrinter(tables[currentTableIndex],pageTitles[currentTableIndex], pageIndexOffset);
		}
		
		// Page indexes are made relative to the current table's first page.
		int pageExists = tablePrinter.print(g, pageFormat, pageIndex-pageIndexOffset);
		// Moves on while a table gives no page, so a table without rows is skipped.
		while(pageExists == Printable.NO_SUCH_PAGE){
			if(currentTableIndex >= tables.length) return NO_SUCH_PAGE;
			else{
				currentTableIndex++;
				// The first page index that the current printer did not have becomes the first
				// page of the next table, which also carries that offset into its page numbers.
				pageIndexOffset = pageIndex;
				if(currentTableIndex >= tables.length) return NO_SUCH_PAGE;
				else{
					tablePrinter = new JTablePrinter(tables[currentTableIndex],pageTitles[currentTableIndex], pageIndexOffset);
					pageExists = tablePrinter.print(g,pageFormat, pageIndex - pageIndexOffset);
				}
			}
		}
		return PAGE_EXISTS;
	}
}
