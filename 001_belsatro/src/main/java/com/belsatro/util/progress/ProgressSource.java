package com.belsatro.util.progress;

/**
 * Something whose work is followed through a {@link Progress} and that may be cancelled or
 * aborted by the user.
 */
public interface ProgressSource
{
	/** Name of the work, shown for example as the title of a progress window. */
	public String getProgressSourceName();

	public Progress getProgress();

	/**
	 * Tells whether cancelling may be offered to the user.
	 */
	public boolean canCancel();

	public void cancel();

	public void abort();
}
