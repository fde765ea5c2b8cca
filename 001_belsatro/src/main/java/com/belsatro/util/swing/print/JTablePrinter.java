package com.belsatro.util.swing.print;

import com.belsatro.util.swing.TGASwingUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Prints one table across as many pages as it needs, at a single scale chosen so that the whole
 * table width fits the page.
 */
public class JTablePrinter implements Printable {

	private JTable table;
	private String pageTitle;
	private int pageOffset;
	private boolean pageInfoCalculated = false;
	
	private int fontHeight, fontDescent, VERT_SPACE_BELOW_TITLE = 25;
	private double pageHeight, pageWidth, tableWidth, titleHeight, titleWidth, scale, headerHeightOnPage, tableWidthOnPage, pageHeightForTable, oneRowHeight; 
	private int numRowsOnAPage, totalNumPages;

	private static final int DEFAULT_ROW_HEIGHT = 16;
	
	/**
	 * Constructor for the JTablePrinter
	 * @param table
	 * @param title If you want to print out multiple tables, you might want to give every table a title, 
	 * since there will be no visible gap between the two tables and with no title a user can't really 
	 * distinguish between the tables
	 */
	public JTablePrinter(JTable table, String title){
		this.table = table;
		this.pageTitle = title;
		this.pageOffset = 0;
	}
	
	public JTablePrinter(JTable table, String title, int pageOffset){
		this.table = table;
		this.pageTitle = title;
		this.pageOffset = pageOffset;
	}
	
	/**
	 * Runs once, on the first print call, with that call's graphics and page format. Later calls
	 * reuse these numbers even if the format changes.
	 */
	private void calculatePageInfo(Graphics2D g2, PageFormat pageFormat){
		//Calculate the content measures:
		fontHeight   = g2.getFontMetrics().getHeight();
		fontDescent  = g2.getFontMetrics().getDescent();
		titleWidth = g2.getFontMetrics().getStringBounds(pageTitle, 0, pageTitle.length(), g2).getWidth();
		titleHeight = fontHeight + VERT_SPACE_BELOW_TITLE;
		// Leaves room for the title block at the top and one text line at the bottom for the page
		// number.
		pageHeight = pageFormat.getImageableHeight() - fontHeight - titleHeight;
		pageWidth = pageFormat.getImageableWidth();
		
		// if necessary we scale down the table:
		tableWidth     = table.getColumnModel().getTotalColumnWidth();
		scale = 1;
		// Tables narrower than the page are never scaled up. Example: a 900 wide table on a 450
		// wide page gives a scale of 0.5.
		if(tableWidth >= pageWidth) {
			scale = pageWidth/ tableWidth;
		}
	
		//Form-Feeding: we need to trick the table, believing that it's now as high and wide as the page:
		table.updateUI();
		table.setRowHeight(DEFAULT_ROW_HEIGHT);
		table.setSize((int)tableWidth, table.getRowHeight() * table.getModel().getRowCount());
		table.getTableHeader().setSize((int)tableWidth,table.getTableHeader().getPreferredSize().height);
		
		//The contents of the table are scaled down, so our calculations must translate their width or height by the scaling factor: 
		headerHeightOnPage = table.getTableHeader().getHeight()*scale;
		tableWidthOnPage = tableWidth * scale;
		oneRowHeight = (table.getRowHeight()) * scale;
		// This is the number of whole rows per page, so a row is never split across pages.
		// Example: 600 of space at 16 per row gives 37 rows.
		numRowsOnAPage = (int)((pageHeight-headerHeightOnPage)/oneRowHeight);
		pageHeightForTable = oneRowHeight * numRowsOnAPage;
		// An empty table gives 0 pages, so print reports NO_SUCH_PAGE for page 0.
		totalNumPages = (int)Math.ceil((table.getRowCount())/(double)numRowsOnAPage);
		pageInfoCalculated = true;
	}
	
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// A print thread hands the call to the event thread, since the shown component is changed
		// and painted here.
		if(!SwingUtilities.isEventDispatchThread()) return TGASwingUtil.callNow(() -> print(g, pageFormat, pageIndex));
		Graphics2D g2d = (Graphics2D)g;
		g2d.setColor(Color.black);
		//calculate page layout once and only once:
		if(!pageInfoCalculated) calculatePageInfo(g2d, pageFormat);
		// Returns before anything is drawn, so a missing page leaves the graphics untouched.
		if(pageIndex >= totalNumPages) return NO_SUCH_PAGE;

		//Do two things: center the printing area, and position the whole thing, so
		//that we can write into the header
		g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

		//print the page number at the bottom...
		printPageNumber(g2d, pageFormat, pageIndex);	

		//..and the pageTitle at the top:
		g2d.drawString(pageTitle, (int)(pageWidth/2.0-titleWidth/2.0), (fontHeight-fontDescent));
		
		//position g2d, so that a Title can be printed:
		g2d.translate(0,titleHeight);
				
		//Print the content below the header, then the header itself:
		g2d.translate(0, headerHeightOnPage);
		// Shifts the table up so that this page's rows line up under the header. The next two
		// lines undo the shift before the header is painted.
		g2d.translate(0, -pageIndex*pageHeightForTable);
		printTableContent(g2d, pageIndex);
		g2d.translate(0, pageIndex*pageHeightForTable);
		g2d.translate(0, -headerHeightOnPage);
		printTableHeader(g2d);
		
		//everything seems fine:
		return Printable.PAGE_EXISTS;
	}	

	private void printPageNumber(Graphics2D g2, PageFormat pageFormat, int pageIndex){
		//print the page number at the bottom...
		String pageNoString = "Seite " + (pageOffset+pageIndex+1);
		double pageNoWidth = g2.getFontMetrics().getStringBounds(pageNoString, 0, pageNoString.length(), g2).getWidth();
		g2.drawString(pageNoString,(int)(pageWidth/2.0-pageNoWidth/2.0),(int)(pageHeight+titleHeight+fontHeight-fontDescent));		
	}

	private void printTableContent(Graphics2D g2, int pageIndex){
		// The last page clips to the remaining rows only, so no blank table area is painted below
		// them.
		if(pageIndex + 1 == totalNumPages){
			//Clip to the last fraction of a page:
			int lastRowPrinted = numRowsOnAPage*pageIndex;
			int numRowsLeft = (table.getRowCount()) - lastRowPrinted;
			g2.setClip(0, (int)(pageHeightForTable*pageIndex), (int)Math.ceil(tableWidthOnPage),(int)Math.ceil(oneRowHeight*numRowsLeft));
		}
		else{
			//Clip to fit exactly one page: this is the standard case, because a table will 
			//seldom be exactly the height of all the pages that will be printed:
			g2.setClip(0, (int)(pageHeightForTable*pageIndex),(int)Math.ceil(tableWidthOnPage),(int)Math.ceil(pageHeightForTable));
		}
		//scale by the calculated or default value:
		g2.scale(scale, scale);
		table.paint(g2);
		//scale back for the next paintings (header, page no.)
		g2.scale(1/scale, 1/scale);
	}
	
	/**
	 * A NullPointerException while painting the header is logged and printing continues. The scale
	 * is restored either way.
	 */
	private void printTableHeader(Graphics2D g2) {
		//print the tableHeader at the top of the page:
		g2.setClip(0, 0, (int)Math.ceil(tableWidthOnPage), (int)Math.ceil(headerHeightOnPage));
		g2.scale(scale, scale);
		try {
			table.getTableHeader().paint(g2);
		}
		catch (NullPointerException npe) {
			Logger.getLogger(JTablePrinter.class).error(
					"Probably neglectable exception painting table header.",
					npe);
		}
		g2.scale(1/scale, 1/scale);

	}
}
