package com.belsatro.util.swing.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JDesktopPane;

/**
 * JDesktopPane which cares about Drop Events by acting as DropTarget.<br>
 * 
 */
public abstract class DropDesktopPane extends JDesktopPane
{

	// ==============================================================
	// DragDrop functionality
	// ==============================================================
	/**
	 * @see DragGestureListener
	 */
	private class DragDropListener implements DragGestureListener, DropTargetListener
	{
		public void dragGestureRecognized(DragGestureEvent dge)
		{
		}

		public void dragEnter(DropTargetDragEvent dtde)
		{
		}

		public void dragExit(DropTargetEvent dte)
		{
		}

		public void dragOver(DropTargetDragEvent dtde)
		{
		}

		public void dropActionChanged(DropTargetDragEvent dtde)
		{
		}

		/**
		 * Accepts the drop if it offers the supported data flavor and hands the
		 * transferred data to processDrop(Object); otherwise the drop is
		 * rejected.<br>
		 * 
		 * @see DropTargetListener#drop(DropTargetDropEvent)
		 */
		public void drop(DropTargetDropEvent dtde)
		{
			// With no supported flavor set, the drop is neither accepted nor rejected here.
			if (getSupportedFlavor() != null)
			{
				boolean accepted = false;
				try
				{
					Transferable tr = dtde.getTransferable();
					if (tr.isDataFlavorSupported(getSupportedFlavor()))
					{
						// The drop must be accepted before getTransferData is called, and
						// dropComplete follows only after processDrop returns.
						dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
						accepted = true;
						processDrop(tr.getTransferData(getSupportedFlavor()));
						dtde.getDropTargetContext().dropComplete(true);
					}
					else
						dtde.rejectDrop();
				}
				catch (Throwable t)
				{
					// A failure before acceptDrop rejects the drop; one during transfer or
					// processDrop ends the accepted drop as failed.
					if (accepted)
						dtde.dropComplete(false);
					else
						dtde.rejectDrop();
				}
			}
		}
	}

	// ================================================================
	// Attributes
	// =================================================================
	/** The data flavor which is supported by this component */
	private DataFlavor supportedFlavor = null;

	//	===============================================================
	//	 Constructors
	//	===============================================================
	/**
	 * Create a DropDesktopPane with Drop-Support for a specific DataFlavor.<br>
	 * The given DataFlavor is saved as supported data flavor for all drop
	 * operations.
	 * 
	 * @param supportedFlavor
	 */
	public DropDesktopPane(DataFlavor supportedFlavor)
	{
		super();
		// set one default property for outline drag
		putClientProperty("JDesktopPane.dragMode", "outline");

		this.setSupportedFlavor(supportedFlavor);
		DragDropListener dropListener = new DragDropListener();

		// The pane registers itself as drop target and drag gesture source, both served by the one
		// listener.
		new DropTarget(this, dropListener);
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, dropListener);
	}

	//	===============================================================
	//	 Public Methods
	//	===============================================================

	/**
	 * get the DataFlavor which is current supported by this DropDesktopPane.<br>
	 * 
	 * @return the supported data flavor
	 */
	public DataFlavor getSupportedFlavor()
	{
		return supportedFlavor;
	}

	/**
	 * Set the data flavor which is supported by this component. All data of this
	 * flavor dropped onto this component will be fetched through the abstract
	 * processDrop(Object) method.<br>
	 * 
	 * @param supportedFlavor
	 */
	public void setSupportedFlavor(DataFlavor supportedFlavor)
	{
		this.supportedFlavor = supportedFlavor;
	}

	/**
	 * This called on drop (after transfer).<br>
	 * 
	 * @param obj
	 */
	public abstract void processDrop(Object obj);
}
