package com.belsatro.util.AWT;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A ProgressBar is a simple progress bar component which can
 * be put into a Container that uses a Layout Manager that
 * respects the Minimum- and MaximumSizes of components.
 */
 
public class ProgressBar extends Canvas {
	/**
	 * The assigned property change listeners
	 */
	protected transient PropertyChangeSupport propertyChange;
	
	/**
	 * The setters keep minimum <= value <= maximum.
	 */
	private int fieldMinimum = 0;  //the smallest value of progress (0 %)
	private int fieldMaximum = 0;  //the biggest value of progress (100 %)
	private int fieldValue = 0;    //the current value of progress
	
	private Color fieldLeftColor = new Color(0);    //the Color for already processed things (drawn left)
	private Color fieldRightColor = new Color(0xffffff);   //the Color for not (yet) processed things (drawn right), white beside the black of the left
	private int fieldTickWidth = 5;  //the width of a tick
	private int fieldSpaceWidth = 2; //the width of a space between ticks
	/**
	 * Create a ProgressBar using default parameters
	 */
	public ProgressBar() {
		// Defaults to a range of 0..100 with the value at 50.
		this(0, 100, 50);
	}
	/**
	 * Create a ProgressBar using the given minimum and maximum progress
	 */
	public ProgressBar(int min, int max) {
		// Starts at the midpoint, using integer division: (10, 20) gives 15.
		this(min, max, (min + max) / 2);
	}
	/**
	 * Create a ProgressBar using the given minimum, maximum and current progress
	 */
	public ProgressBar(int min, int max, int current) {
		// Minimum is set first. setMaximum then raises or lowers it as needed, and setValue clamps
		// the value into the final range.
		setMinimum(min);
		setMaximum(max);
		setValue(current);
	}
	/**
	 * Adds a listener for property changes on this panel
	 * @param listener a listener
	 * @see PropertyChangeListener
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChange().addPropertyChangeListener(listener);
	}
	/**
	 * Sends notification of a property change to all registered listeners.
	 *
	 * @param propertyName the property that changed
	 * @param oldValue it's old value
	 * @param newValue it's new value
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
	}
	/**
	 * @return Returns the fieldLeftColor.
	 */
	public Color getLeftColor() {
		return fieldLeftColor;
	}
	/**
	 * @return Returns the fieldMaximum.
	 */
	public int getMaximum() {
		return fieldMaximum;
	}
	/**
	 * @return Returns the fieldMinimum.
	 */
	public int getMinimum() {
		return fieldMinimum;
	}	
	/**
	 * Get the values of this components property change listeners
	 * @return the property change listeners
	 */
	protected PropertyChangeSupport getPropertyChange() {
		// Created lazily because the field is transient, so after deserialization it is rebuilt on
		// first use.
		if (propertyChange == null) {
			propertyChange = new PropertyChangeSupport(this);
		}
		return propertyChange;
	}
	/**
	 * @return Returns the fieldRightColor.
	 */
	public Color getRightColor() {
		return fieldRightColor;
	}
	/**
	 * @return Returns the fieldSpaceWidth.
	 */
	public int getSpaceWidth() {
		return fieldSpaceWidth;
	}
	/**
	 * @return Returns the fieldTickWidth.
	 */
	public int getTickWidth() {
		return fieldTickWidth;
	}
	/**
	 * @return Returns the fieldValue.
	 */
	public int getValue() {
		return fieldValue;
	}
	/**
	 * The usual test routine main()
	 */
	public static void main(String[] args) {
		Frame f = new Frame("Test ProgressBar");
		f.setSize(200, 200);
		f.setLayout(new FlowLayout());
		f.setVisible(true);
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		ProgressBar mll1 = new ProgressBar();
		mll1.setPreferredSize(new Dimension(100, 20));
		f.add(mll1);
		Button b = new Button("Dummy");
		f.add(b);
		ProgressBar mll2 = new ProgressBar();
		mll2.setPreferredSize(new Dimension(100, 20));
		mll2.setForeground(Color.yellow);
		mll2.setBackground(Color.black);
		f.add(mll2);
		f.validate();
	}
	/**
	 * Paints the bar without erasing the background first
	 */
	public void paint(Graphics g) {
		// Delegates to update() so that the background is not cleared, which avoids flicker.
		update(g);
	}
	/**
	 * Remove <code>listener</code> from property change listener list.
	 * @param listener the listener to delete
	 * @see PropertyChangeListener
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChange().removePropertyChangeListener(listener);
	}
	/**
	 * @param leftColor The fieldLeftColor to set.
	 */
	public void setLeftColor(Color leftColor) {
		this.fieldLeftColor = leftColor;
	}
	/**
	 * Set the maximum possible (100%) progress to <code>maximum</code>
	 * @param maximum
	 */
	public void setMaximum(int maximum) {
		this.fieldMaximum = maximum;
		// A maximum below the current minimum pulls the minimum down with it. A value above the
		// new maximum is clipped and a "value" change is fired.
		if (fieldMinimum > maximum) {
			fieldMinimum = maximum;
		}
		if (fieldValue > maximum) {
			int oldFieldValue = fieldValue;
			fieldValue = maximum;
			firePropertyChange("value", new Integer(oldFieldValue), new Integer(fieldValue));
		}
		repaint();
	}
	/**
	 * Set the minimum possible (0%) progress to <code>minimum</code>
	 * @param minimum
	 */
	public void setMinimum(int minimum) {
		fieldMinimum = minimum;
		// A minimum above the current maximum pushes the maximum up. A value below the new minimum
		// is raised and a "value" change is fired.
		if (fieldMaximum < minimum) {
			fieldMaximum = minimum;
		}
		if (fieldValue < minimum) {
			int oldFieldValue = fieldValue;
			fieldValue = minimum;
			firePropertyChange("value", new Integer(oldFieldValue), new Integer(fieldValue));
		}
		repaint();
	}
	/**
	 * @param rightColor The fieldRightColor to set.
	 */
	public void setRightColor(Color rightColor) {
		this.fieldRightColor = rightColor;
	}
	/**
	 * @param spaceWidth The fieldSpaceWidth to set.
	 */
	public void setSpaceWidth(int spaceWidth) {
		this.fieldSpaceWidth = spaceWidth;
	}
	/**
	 * @param tickWidth The fieldTickWidth to set.
	 */
	public void setTickWidth(int tickWidth) {
		this.fieldTickWidth = tickWidth;
	}
	/**
	 * Set the current value (the state of the progress bar)
	 * Will fire property change listener on change. 
	 * @param value The fieldValue to set.
	 */
	public void setValue(int value) {
		// The value is clamped into [minimum, maximum]. PropertyChangeSupport does not deliver an
		// event when the old and new values are equal.
		int oldValue = this.fieldValue;
		this.fieldValue = value;
		if (fieldValue < fieldMinimum) {
			fieldValue = fieldMinimum;
		}
		if (fieldValue > fieldMaximum) {
			fieldValue = fieldMaximum;
		}		
		firePropertyChange("value", new Integer(oldValue), new Integer(fieldValue));	
		repaint();
	}
	/**
	 * Paints the progress bar without clearing the background first.
	 */
	public void update(Graphics g) {
		// first we must determine the area, in which we want to paint
		Dimension d = getSize();
		// if area is less than a rectangle of the dimension 1 / 1 we don't paint at all ...
		if (d.width < 1 || d.height < 1) return;
		
		// Cuts the width down to whole tick and space steps. For example, width 103 with space 2
		// and tick 5 gives 103 - (101 % 7) = 100.
		d.width = d.width - ((d.width-fieldSpaceWidth) % (fieldSpaceWidth+fieldTickWidth)); //trim the width to whole tick/space steps
		
		// paint the spaces between the ticks in the current color
		for (int i = 0; i < d.width; i += fieldSpaceWidth + fieldTickWidth) {
			// The gaps are drawn in the color the Graphics arrives with, before any of the colors
			// below are set.
			g.fillRect(i, 1, fieldSpaceWidth, d.height-2);
		}
		
		// then we paint the left side (with long lines and small spaces as specified
		// which is drawn in this class' left color
		g.setColor(fieldLeftColor);
		int x = fieldSpaceWidth;
		// Left-color ticks run up to the position proportional to the value. For example, value 50
		// in 0..100 on width 100 stops before x=50. The product is taken in long so that large ranges
		// do not overflow, and a range of zero width draws no left-color ticks.
		for (x = fieldSpaceWidth; x < (((long) (fieldValue - fieldMinimum) * d.width) / Math.max(1, fieldMaximum - fieldMinimum)); x += fieldSpaceWidth + fieldTickWidth) {
			g.fillRect(x, 1, fieldTickWidth, d.height-2);
		}
		// finally the right side is in this class' right color,
		// continuing where the left side ended
		g.setColor(fieldRightColor);
		// Right-color ticks start at the first tick position the left loop did not reach.
		for (; x < d.width-1; x += fieldSpaceWidth + fieldTickWidth) {
			g.fillRect(x, 1, fieldTickWidth, d.height-2);
		}
		
		// now we want a small border at the edges of our component
		g.setColor(getForeground());
		// The border uses the trimmed width, so it encloses only the whole tick steps.
		g.drawRect(0, 0, d.width-1, d.height-1);
	}
}
