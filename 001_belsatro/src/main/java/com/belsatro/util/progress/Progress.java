/*
 * Holds one task's progress: range, current value, note, status, determinate flag and cancel flag.
 * It mirrors these into a Swing model and progress bar that are created on first request. Each
 * setter checks the new value against the other bound, updates the model if one exists, and
 * setValue, setNote and setStatus publish ProgressEvents for the owning source through
 * ProgressManager. Because each bound is checked against the other, moving a range above the
 * current one requires setMaximum before setMinimum.
 */
package com.belsatro.util.progress;

import java.text.NumberFormat;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JProgressBar;

import org.apache.log4j.Logger;

public class Progress
{
	private Logger logger = Logger.getLogger(Progress.class);

	/**
	 * Only stored and read here; changing it fires no event.
	 */
	private boolean isCancelled = false;
	private int minimum = 0;
	private int maximum = 0;
	private int current = 0;
	private String note = null;
	private boolean determinate = false;
	private JProgressBar progressBar = null;
	private BoundedRangeModel rangeModel = null;
	private ProgressSource source;
	private String status = "";

	public Progress()
	{
	}

	/**
	 * The determinate flag is set before the value check, so an out-of-range current throws only
	 * for determinate progress; min 5 with max 3 throws in checkMinToSet.
	 */
	public Progress(int min, int max, int current, String note, boolean determinate, ProgressSource source)
	{
		this.note = note;
		this.determinate = determinate;
		this.source = source;
		// bounds are stored step by step so each check sees the new limits
		this.maximum = max;
		checkMinToSet(min);
		this.minimum = min;
		checkMaxToSet(max);
		checkCurrentToSet(current);
		this.current = current;
	}

	public void setMinimum(int min)
	{
		checkMinToSet(min);
		this.minimum = min;
		if (null != rangeModel)
			rangeModel.setMinimum(minimum);
	}

	/**
	 * A minimum equal to the maximum is allowed, which leaves an empty range.
	 */
	protected void checkMinToSet(int min) throws IllegalArgumentException
	{
		if (min > maximum)
			throw new IllegalArgumentException("min value > max value.");
	}

	public void setMaximum(int max)
	{
		checkMaxToSet(max);
		this.maximum = max;
		logger.debug("setMaximum() = " + max);
		if (null != rangeModel)
			rangeModel.setMaximum(maximum);
	}

	protected void checkMaxToSet(int max) throws IllegalArgumentException
	{
		if (max < minimum)
			throw new IllegalArgumentException("max value < min value.");
	}

	public int getMinimum()
	{
		return minimum;
	}

	public int getMaximum()
	{
		logger.debug("getMaximum() = " + this.maximum);
		return this.maximum;
	}

	public int getValue()
	{
		return this.current;
	}

	/**
	 * Fires progressChanged only while current is below maximum; on 0..10, setValue(10) fires no
	 * event, so completion must be reported through setStatus.
	 */
	public void setValue(int current)
	{
		logger.debug("setValue() = " + current);
		checkCurrentToSet(current);
		this.current = current;
		if (null != rangeModel)
			rangeModel.setValue(current);
		// A fraction of 0.25 formats as 25% in the default locale; an empty range yields -1, shown
		// as a negative percentage.
		NumberFormat percentFormatter = NumberFormat.getPercentInstance();
		String percentOut = percentFormatter.format(getPercentComplete());
		logger.debug("percentOut: " + percentOut);

		if (null != progressBar)
			progressBar.setString(percentOut);
		if (current < maximum)
			ProgressManager.getInstance().fireProgressEvent(
					new ProgressEvent(source, "progressChanged", "inProgress"));
	}

	/**
	 * Returns early only when the very same String object as the stored status is passed, since
	 * the comparison uses ==.
	 */
	public void setStatus(String status)
	{
		if (this.status == status)
			return;
		ProgressManager.getInstance().fireProgressEvent(
				new ProgressEvent(source, "statusChanged", status));
	}

	protected void checkCurrentToSet(int current) throws IllegalArgumentException
	{
		// One step past the maximum is accepted; on 0..10, 11 passes and 12 throws. Indeterminate
		// progress skips the check.
		if (determinate && (current < minimum || current > maximum + 1))
			throw new IllegalArgumentException("current[" + current + "] < min value[" + minimum + "] or current["
					+ current + "] > max value[" + maximum + "].");
	}

	/**
	 * On 0..4 with current 1 this returns 0.25; -1 marks a range with no width.
	 */
	public float getPercentComplete()
	{
		float diff = maximum - minimum;
		float done = current - minimum;
		if (diff <= 0)
			return (float) -1;
		float result = done / diff;
		logger.debug("getPercentComplete(): " + result);
		return result;
	}

	public String getNote()
	{
		return note;
	}

	/**
	 * Fires progressChanged even though the value is unchanged, so listeners refresh the note.
	 */
	public void setNote(String note)
	{
		this.note = note;
		ProgressManager.getInstance().fireProgressEvent(
				new ProgressEvent(source, "progressChanged", "inProgress"));
	}

	/**
	 * The current value is not checked again against the new mode.
	 */
	public void setDeterminate(boolean determinate)
	{
		this.determinate = determinate;
	}

	public boolean isDeterminate()
	{
		return this.determinate;
	}

	/**
	 * Creating the bar also creates the model; the text stays "0%" until the next setValue.
	 */
	public JProgressBar getProgressBar()
	{
		if (null == progressBar)
		{
			progressBar = new JProgressBar(getModel());
			progressBar.setStringPainted(true);
			progressBar.setString("0%");
		}
		return progressBar;
	}

	public BoundedRangeModel getModel()
	{
		// The model holds the value within its range, as its own setValue does: a value one step
		// past the maximum, or an indeterminate value outside the range, is shown at the nearer end.
		if (null == rangeModel)
			rangeModel = new DefaultBoundedRangeModel(Math.max(minimum, Math.min(current, maximum)), 0, minimum, maximum);
		return rangeModel;
	}

	/**
	 * Bounds are copied only for determinate progress. Moving from 20..30 to 0..10 fails in
	 * setMaximum, and the old model is restored, but bounds already set before a failing check
	 * stay changed.
	 */
	public void setModel(BoundedRangeModel model)
	{
		BoundedRangeModel oldModel = rangeModel;
		// A temporary model takes the place of the old one while the setters run; if any check
		// throws, the old model is restored, otherwise the given model is installed.
		rangeModel = new DefaultBoundedRangeModel();
		try
		{
			if (determinate)
			{
				setMaximum(model.getMaximum());
				setMinimum(model.getMinimum());
			}
			setValue(model.getValue());
			rangeModel = model;
		}
		catch (IllegalArgumentException x)
		{
			rangeModel = oldModel;
		}
		if (null != progressBar)
			progressBar.setModel(rangeModel);
	}

	/**
	 * The bar is not connected to the model here; setValue only writes the percentage text into
	 * it.
	 */
	public void setProgressBar(JProgressBar progressBar)
	{
		this.progressBar = progressBar;
	}

	public boolean isCancelled()
	{
		return isCancelled;
	}

	public void setCancelled(boolean isCancelled)
	{
		this.isCancelled = isCancelled;
	}
}
