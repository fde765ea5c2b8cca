/*
 * Shows a window that follows one ProgressSource. The constructor registers this listener with
 * ProgressManager for "progressChanged|statusChanged" events, then builds a JFrame from the
 * source's current Progress: an image-based bar, a note label and, if the source can cancel, a
 * cancel button. It then centers and shows the frame. progressChanged moves the bar and refreshes
 * the note on "progressChanged" events, and closes the window on a "finished", "aborted" or
 * "cancelled" status. The inner bar keeps its own range, step and finished flag; its setters
 * ignore out-of-range values and repaint.
 */
package com.belsatro.util.progress;

import com.belsatro.util.messaging.dialog.DefaultTextResources;
import com.belsatro.util.swing.IconManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class BlueLineProgressEventListener extends DefaultProgressEventListener
{
	/** Biete Titel des Fensters an */

	private JFrame frame;
	/** Benutze cleane ProgressBar */
	private BlueLineProgressBar blPb;
	private JLabel noteLabel;

	/**
	 * Paints the progress image, covers it with the background colour from the current step
	 * onwards, draws an outline with quarter ticks, and shows the percentage in a text area on the
	 * right.
	 */
	public class BlueLineProgressBar extends JComponent
	{
		/**
		 * May be null when the icon is not found; the bar then gets no image fill and no fixed
		 * preferred size.
		 */
		private Image progressImage;
		private Dimension prefSize;
		private int minValue;
		private int maxValue;
		private int stepValue;
		/**
		 * Selects "Fertig" instead of the percentage; true exactly when the step equals maxValue.
		 */
		private boolean isFinished;
		private static final String percentStr = " %";
		private static final String theEndStr = "Fertig";

		public BlueLineProgressBar()
		{
			progressImage = IconManager.getInstance(BlueLineProgressEventListener.class, "common-icons").getImage(
					"progressBar");
			prefSize = null;
			minValue = 0;
			maxValue = 100;
			stepValue = 0;
			isFinished = false;
			setBackground(Color.lightGray);
			setEnabled(false);
			// Must run after progressImage is set, because it sizes the component from the image.
			setImage();
		}

		/**
		 * An actValue outside min..max is ignored by setAllValues and leaves the defaults; for
		 * example min 0, max 10, act 11 keeps 0..100 at step 0.
		 */
		public BlueLineProgressBar(int min, int max, int actValue)
		{
			this();
			setAllValues(min, max, actValue);
		}

		/**
		 * Matching the preferred size keeps layouts from shrinking the bar below the image.
		 */
		public Dimension getMinimumSize()
		{
			return getPreferredSize();
		}

		/**
		 * prefSize is only set by setImage, so without a loaded image this falls back to the
		 * current size.
		 */
		public Dimension getPreferredSize()
		{
			if (progressImage != null && prefSize != null) return prefSize;
			else
				return getSize();
		}

		public void makeAStep()
		{
			if (stepValue < maxValue)
			{
				stepValue++;
				if (stepValue == maxValue)
				{
					isFinished = true;
				}
				repaint();
			}
		}

		public void paint(Graphics g)
		{
			Dimension d = getSize();
			// The right fifth is kept for the text; width 400 gives emptyArea 80, a bar of 320 and
			// quarter ticks at 80, 160 and 240.
			int emptyArea = d.width / 5;
			d.width -= emptyArea;
			int aQuarter = d.width / 4;

			g.setColor((Color) UIManager.get("Label.background"));
			// Pixel end of the filled part, scaled to the bar width without the text area.
			// Example: width 400 leaves 320 for the bar; stepValue 50 of range 0..100 gives 160, as
			// does 150 of 100..200. If maxValue equals minValue the float division yields infinity
			// instead of throwing.
			int step = Math.round((stepValue - minValue) * ((1.0f * d.width) / (1.0f * (maxValue - minValue))));
			// compute where progress bar should end using current value
			if (progressImage != null)
			{
				// draw progress Image
				g.drawImage(progressImage, 0, 5, this);
				// fill the rest of progress bar to paint over area not draw
				// previously
				g.fillRect(step, 4, d.width + emptyArea - step, d.height - 9);
			}

			// Outline: full left and right edges, short corner stubs, and a vertical line at each
			// quarter.
			g.setColor(SystemColor.controlShadow);
			// draw outline of progress bar
			g.drawLine(0, 0, 0, d.height);
			g.drawLine(0, 0, 3, 0);
			g.drawLine(0, d.height - 1, 3, d.height - 1);
			g.drawLine(aQuarter, 0, aQuarter, d.height);
			g.drawLine(aQuarter * 2, 0, aQuarter * 2, d.height);
			g.drawLine(aQuarter * 3, 0, aQuarter * 3, d.height);
			g.drawLine(d.width, 0, d.width, d.height);
			g.drawLine(d.width, 0, d.width - 3, 0);
			g.drawLine(d.width, d.height - 1, d.width - 3, d.height - 1);

			g.setColor(Color.black);
			// draw progress string
			if (isFinished)
				g.drawString(theEndStr, d.width + emptyArea / 2, d.height - 3);
			else
			{
				int percent = (100 * (stepValue - minValue) / (maxValue - minValue));
				g.drawString(percent + percentStr, d.width + emptyArea / 2, d.height - 3);
			}
			// Runs after the bar is drawn so that child components paint over it.
			super.paint(g);
		}

		/**
		 * Calls with actValue outside min..max change nothing, so no separate min <= max check is
		 * needed.
		 */
		public void setAllValues(int min, int max, int actValue)
		{
			if (min <= actValue && actValue <= max)
			{
				minValue = min;
				maxValue = max;
				stepValue = actValue;
				if (actValue == max)
				{
					isFinished = true;
				}
				else
				{
					isFinished = false;
				}
				repaint();
			}
		}

		/**
		 * Blocks until the image has loaded; errors while waiting are swallowed and sizing
		 * proceeds.
		 */
		private void setImage()
		{
			if (progressImage != null)
			{
				MediaTracker mt = new MediaTracker(this);
				mt.addImage(progressImage, 0);
				try
				{
					mt.waitForAll();
				}
				catch (Exception ex)
				{}
				mt.removeImage(progressImage);
				mt = null;
				// Ten extra pixels of height leave room for the image drawn 5 pixels down.
				setSize(progressImage.getWidth(this), progressImage.getHeight(this) + 10);
				prefSize = getSize();
				invalidate();
				validate();
				repaint();
			}
		}

		/**
		 * Recomputes isFinished, so stepping back from the maximum shows the percentage again.
		 */
		public void setStepValue(int step)
		{
			if (minValue <= step && step <= maxValue)
			{
				stepValue = step;
				if (step == maxValue)
				{
					isFinished = true;
				}
				else
				{
					isFinished = false;
				}
				repaint();
			}
		}
	}
	/** Benutze eigene ProgressBar mit blauer Linie */

	public BlueLineProgressEventListener(final ProgressSource source)
	{
		// Registration comes before the bar exists; events that arrive meanwhile are dropped by
		// the null check in progressChanged.
		ProgressManager.getInstance().addProgressEventListener(this, source,
				"progressChanged|statusChanged");
		frame = new JFrame();
		int min = source.getProgress().getMinimum();
		int max = source.getProgress().getMaximum();
		int cur = source.getProgress().getValue();
		// Progress accepts a value one past the maximum, but this bar rejects it and keeps its
		// defaults.
		blPb = new BlueLineProgressBar(min, max, cur);
		frame.getContentPane().add(blPb, BorderLayout.NORTH);
		noteLabel = new JLabel(source.getProgress().getNote(), JLabel.CENTER);
		frame.getContentPane().add(noteLabel, BorderLayout.CENTER);

		// The button only asks the source to cancel; the window stays open until a closing status
		// event arrives.
		if (source.canCancel())
		{
			JButton cancelButton = new JButton(DefaultTextResources.getString("progress.cancel"));
			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					source.cancel();
				}
			});
			frame.getContentPane().add(cancelButton, BorderLayout.SOUTH);
		}

		frame.setTitle(source.getProgressSourceName());
		frame.pack();
		// Centers the frame, shifted 50 pixels up: on a 1920x1080 screen a 400x100 frame lands at
		// 760, 440.
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setLocation(screen.width / 2 - frame.getSize().width / 2, screen.height / 2 - frame.getSize().height / 2
				- 50);
		frame.setVisible(true);
		frame.toFront();
	}

	public void progressChanged(ProgressEvent e)
	{
		if (null != blPb)
		{
			// The value is read from the event's progress, but the note from the source's
			// progress.
			if (e.getEventType().equals("progressChanged"))
			{
				blPb.setStepValue(e.getProgress().getValue());
				noteLabel.setText(e.getSource().getProgress().getNote());
			}
			else if (e.getStatus().equals("finished"))
				dispose();
			else if (e.getStatus().equals("aborted"))
				dispose();
			else if (e.getStatus().equals("cancelled"))
				dispose();
		}
	}

	/**
	 * Unregisters first so that no further events reach a disposed frame.
	 */
	private void dispose()
	{
		ProgressManager.getInstance().removeProgressEventListener(this);

		if (null != frame)
			frame.dispose();
	}

	/**
	 * Also runs when the listener is garbage collected without a closing status.
	 */
	protected void finalize() throws Throwable
	{
		dispose();
		super.finalize();
	}
}
