/*
 * Shows a small borderless window with a line of text just below a component while the mouse is
 * over it. addToolTip hooks a mouse listener onto the component: entering calls show, which sizes
 * the window to the text, displays it and starts a timer thread, while leaving the component or
 * the timer running out disposes it. The colors are static and read at paint time, so every
 * tooltip shares them.
 */
package com.belsatro.util.AWT;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AWTToolTip extends Window {
	private String text;
	private Component component;

	//colors shared by all tooltips
	private static Color toolTipBackground = Color.white;
	/**
	 * Changing either color through the static setters affects every tooltip from its next repaint
	 * on.
	 */
	private static Color toolTipForeground = SystemColor.textText;

	/**
	 * Mouse listener that responds to appropriate mouse actions to show this
	 * tooltip frame.
	 */
	private class ToolTipMouseListener extends MouseAdapter {
		// Show the tooltip below the component
		public void mouseEntered(MouseEvent e) {
			// Disabled components get no tooltip at all.
			if (component.isEnabled()) {
				Point loc = component.getLocationOnScreen();
				Dimension dComp = component.getSize();
				// For example, a component at screen y=100 with height 20 puts the tooltip's top
				// edge at y=122, two pixels below it.
				setLocation(loc.x, loc.y + dComp.height + 2);
				show();
			}
		}

		// Hide the tooltip.
		// (maybe it was already hidden -- no prob.)
		public void mouseExited(MouseEvent e) {
			if (AWTToolTip.this.isShowing())
				AWTToolTip.this.dispose();
		}
	}
	
	/** Instance of our Mouse listener */
	private final ToolTipMouseListener myMouseListener = new ToolTipMouseListener();
	
	/** A private thread that will sleep the appropriate time
	* and then dispose of the tooltip frame.
	*/
	private class ToolTipTimerTask extends Thread {
		public ToolTipTimerTask() {
			// The name is built when show creates the thread, so it uses the text current at that
			// moment.
			super("AWTToolTip timer: " + text);
		}
		
		public void run() {
			long sleep;
			synchronized(AWTToolTip.this) {
				timerThreadRunningAndNotYetDone = true;
				sleep = 3000L;
			}
			// An interrupt does not end the wait early: the time already slept is subtracted and
			// the loop sleeps again, so an interrupt after 1000 ms leads to 2000 ms more.
			while(sleep > 0) {
				try {
					long sleepStart = System.currentTimeMillis();
					sleep(sleep);
					sleep -= System.currentTimeMillis() - sleepStart;
				}
				catch(InterruptedException e) {
				}
			}
			// The flag is cleared before disposing, so a later show can start a fresh timer.
			synchronized(AWTToolTip.this) {
				AWTToolTip.this.timerThreadRunningAndNotYetDone = false;
			}
			if (AWTToolTip.this.isShowing())
				AWTToolTip.this.dispose();
		}
	}
	
	/**
	 * Flag to indicate whether an appropriate tooltip timer thread
	 * is already running: We don't want more than one of these
	 * thread running at once!
	 */
	private boolean timerThreadRunningAndNotYetDone = false;

	public AWTToolTip(Component comp, String text) {
		// comp must be non-null here, because getFrame calls getParent on it, even though
		// addToolTip itself quietly ignores null.
		super(getFrame(comp));
		addToolTip(comp,text);
	}

	public Dimension getPreferredSize() {
		// Needs a displayable window for getGraphics; show calls pack first, which gives the
		// window its peer before asking for the preferred size.
		Graphics g = getGraphics();
		FontMetrics fm = g.getFontMetrics();
		// Adds 4 pixels to each dimension, a 2-pixel margin on every side that paint relies on
		// when placing the text at x=2 and ascent+2.
		Dimension d = new Dimension(fm.stringWidth(text)+4, fm.getHeight()+4);
		g.dispose();
		return d;
	}

	public void paint(Graphics g) {
		Dimension size = getSize();
		FontMetrics fm = g.getFontMetrics();
		Color oldColor = g.getColor();
		g.setColor(getToolTipBackground());
		g.fillRect(0, 0, size.width-1, size.height-1);
		g.setColor(getToolTipForeground());
		g.drawRect(0, 0, size.width-1, size.height-1);
		g.drawString(text, 2, fm.getAscent()+2);
		g.setColor(oldColor);
	}

	public void show() {
		pack();
		super.show();
		synchronized(this) {
			// At most one timer runs per tooltip, so showing again while one runs does not restart
			// the three seconds.
			if (!timerThreadRunningAndNotYetDone) {
				new ToolTipTimerTask().start();
			}
		}
	}

	public void dispose() {
		super.dispose();
	}

	public void addToolTip(Component comp, String text) {
		if ((comp != null) && (text != null)) {
			// Detaches the listener from any earlier component so only one component ever triggers
			// this tooltip.
			removeToolTip();
			this.text = text;
			this.component = comp;
			component.addMouseListener(this.myMouseListener);
		}
	}
	public void removeToolTip() {
		if (component != null) {
			component.removeMouseListener(this.myMouseListener);
			text = null;
			component = null;
		}
	}

	private static Frame getFrame(Component c) {
		Frame frame = null;
		// The loop runs to the top of the hierarchy, so the outermost Frame ancestor wins, not the
		// nearest; without any, a new unshown Frame becomes the owner.
		while ((c = c.getParent()) != null) {
			if (c instanceof Frame) {
				frame = (Frame)c;
			}
		}
		if (frame == null) {
			frame = new Frame();
		}
		return frame;
	}
	public static void main(String[] args) {
		Frame f = new Frame("Test ToolTips");
		f.setLayout(new FlowLayout());
		Label l = new Label("ein Label");
		f.add(l);
		TextField t = new TextField("ein TextField");
		f.add(t);
		Button b = new Button("ein Knopf");
		f.add(b);
		final AWTToolTip tTip1 = new AWTToolTip(l, "Label ToolTip");
		final AWTToolTip tTip2 = new AWTToolTip(t, "Text ToolTip");
		final AWTToolTip tTip3 = new AWTToolTip(b, "Button ToolTip");
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				tTip1.removeToolTip();
				tTip2.removeToolTip();
				tTip3.removeToolTip();
				System.exit(0);
			}
		});
	f.pack();
	f.setVisible(true);
	// After six seconds the demo changes the shared colors, visible on the next tooltip shown.
	new Thread() {
		public void run() {
			try {
				sleep(6000);
			}
			catch (Exception e) {
			}
			AWTToolTip.setToolTipBackground(Color.orange);
			AWTToolTip.setToolTipForeground(Color.blue);
		}
	}.start();
	}
/**
 * @return Returns the toolTipForeground.
 */
public static Color getToolTipForeground() {
	return toolTipForeground;
}
/**
 * @param toolTipForeground The toolTipForeground to set.
 */
public static void setToolTipForeground(Color toolTipForeground) {
	AWTToolTip.toolTipForeground = toolTipForeground;
}
/**
 * @return Returns the toolTipBackground.
 */
public static Color getToolTipBackground() {
	return toolTipBackground;
}
/**
 * @param toolTipBackground The toolTipBackground to set.
 */
public static void setToolTipBackground(Color toolTipBackground) {
	AWTToolTip.toolTipBackground = toolTipBackground;
}

public String getToolTipText() {
	return text;
}

public void setToolTipTextText(String text) {
	this.text = text;
	// The window size is recomputed only when show packs it again, so longer text may be clipped
	// until then.
	invalidate();
	repaint();
}
}
