package com.belsatro.util.swing.print;

import com.belsatro.util.swing.TGASwingUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Prints the whole tree on a single page, scaled to at most 0.8 and smaller if needed to fit.
 */
public class JTreePrinter implements Printable{

	private boolean pageInfoCalculated = false;
	
	private JTree tree;
	
	private String pageTitle = "";
	
	private double fontHeight, fontDescent, pageWidth, pageHeight, titleWidth, scale = DEFAULT_SCALE; 
	
	private static final int VERT_SPACE_BELOW_TITLE = 25;
	private static final double DEFAULT_SCALE = 0.8;
	
	public JTreePrinter(JTree tree, String title){
		this.tree = tree;
		this.pageTitle = title;
	}
	
	private void calculatePageInfo(Graphics2D g2, PageFormat pageFormat){
		//Calculate the content measures:
		fontHeight   = g2.getFontMetrics().getHeight();
		fontDescent  = g2.getFontMetrics().getDescent();
		titleWidth = g2.getFontMetrics().getStringBounds(pageTitle, 0, pageTitle.length(), g2).getWidth();
		pageHeight = pageFormat.getImageableHeight() - fontHeight - VERT_SPACE_BELOW_TITLE;
		pageWidth = pageFormat.getImageableWidth();
		// The tree takes its preferred size first, so the scale fits the whole tree.
		tree.updateUI();
		tree.setSize(tree.getPreferredSize().width,tree.getPreferredSize().height);
		
		double treeWidth = tree.getWidth();
		double treeHeight = tree.getHeight();
		// The scale only ever shrinks, so the smaller of the width fit and the height fit wins.
		if(treeWidth >= pageWidth && pageWidth/treeWidth<scale){
			scale = pageWidth/treeWidth;
		}
		if(treeHeight >= pageHeight && pageHeight/treeHeight<scale){
			scale = pageHeight/treeHeight;
		}
		pageInfoCalculated = true;
	}
	
	/**
	 * Rows are expanded on every call. The loop bound grows as rows expand, so nested nodes get
	 * expanded too.
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// A print thread hands the call to the event thread, since the shown component is changed
		// and painted here.
		if(!SwingUtilities.isEventDispatchThread()) return TGASwingUtil.callNow(() -> print(g, pageFormat, pageIndex));
		//expand all nodes:
		for(int i = 0; i < tree.getRowCount(); i ++){
			tree.expandRow(i);
		}
		
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor(Color.black);
		//calculate page layout once and only once:
		if(!pageInfoCalculated)calculatePageInfo(g2, pageFormat);
		// Only page 0 exists. Anything that does not fit is clipped.
		if(pageIndex >= 1) return NO_SUCH_PAGE;

		//move the image to the center of the page:
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		//Print the title
		g2.drawString(pageTitle, (int)(pageWidth/2.0-titleWidth/2.0), (int)(fontHeight-fontDescent));
		g2.translate(0,fontHeight + VERT_SPACE_BELOW_TITLE);
		g2.setClip(0,0, (int)pageWidth, (int)pageHeight);
		g2.scale(scale,scale);
		//print the tree:
		tree.paint(g2);
		
		return PAGE_EXISTS;
		
	}
}
