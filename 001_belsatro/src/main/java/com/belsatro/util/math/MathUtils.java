package com.belsatro.util.math;

/**
 * Some basic math functions
 */
public class MathUtils
{
	private MathUtils()
	{
	}

	/**
	 * Divide two ints, rounding the result upwards (towards infinity)
	 * 
	 * @param dividend of the division
	 * @param divisor of the division
	 * @return ceil(dividend/divisor)
	 */
	public static int ceilDiv(int dividend, int divisor)
	{
		// Example: ceilDiv(7, 2) gives (7+1)/2 = 4. Assumes a positive divisor and non-negative
		// dividend; large values can overflow.
		return (dividend + divisor - 1) / divisor;
	}
}
