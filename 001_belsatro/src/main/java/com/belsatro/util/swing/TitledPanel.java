package com.belsatro.util.swing;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * A TitledPanel consists of a default titlebar and
 * a {@link JComponent} as a content panel. The content panel
 * is exchangeable. 
 * 
 */
public class TitledPanel extends JPanel
{
	private static final EmptyBorder BORDER = new EmptyBorder(2, 2, 2, 2);
	
	private JComponent contentPanel;
	private PanelTitleBar panelTitleBar;
	
	/**
	 * Creates a titled panel without title and the given content panel.
	 * @param contentPanel The content panel.
	 */
	public TitledPanel( JComponent contentPanel )
	{
		this( contentPanel, "" );
	}
	
	/**
	 * Creates a titled panel with a title and without content panel.
	 * @param title title of the titled panel.
	 */
	public TitledPanel( String title )
	{
		this( null, title );
	}
	
	/**
	 * Creates a titled panel with a title and a content panel.
	 * @param contentComponent The content panel.
	 * @param title The title of the titled panel.
	 */
	public TitledPanel( JComponent contentComponent, String title )
	{
		// The field is set before setContentPanel() runs, so that call removes the same component
		// it is about to add; removing a component that is not yet a child does nothing.
		this.contentPanel = contentComponent;
		this.setLayout( new BorderLayout() );
		this.setBorder( UIManager.getBorder("TitledPanel.border") );
		
		panelTitleBar = new PanelTitleBar(title);
		this.add( panelTitleBar, BorderLayout.NORTH );
		if( null != contentComponent )
			setContentPanel( contentComponent );
	}
	
	/**
	 * Set a new content panel. The old content panel is replaced by this new content panel.
	 * @param contentComponent The new content panel.
	 */
	public void setContentPanel( JComponent contentComponent )
	{
		// A null argument throws NullPointerException after the old panel has already been
		// removed.
		if( null != contentPanel )
			this.remove( contentPanel );
		// The content panel's own border is replaced with a 2 pixel empty border.
		contentComponent.setBorder(BORDER);
		this.add( contentComponent, BorderLayout.CENTER );
		contentPanel = contentComponent;
	}
	
	/**
	 * Set a new title for the content panel.
	 * @param title The new title.
	 */
	public void setTitle( String title )
	{
		panelTitleBar.setTitle(title);
	}

}
