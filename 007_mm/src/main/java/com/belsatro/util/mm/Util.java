/*
 * Turns a byte count into readable text in 1024-based units, using one shared locale-default
 * formatter that prints up to two decimals.
 */
package com.belsatro.util.mm;

import java.text.NumberFormat;

public class Util {

	private static final NumberFormat SIZE_FORMAT = NumberFormat.getInstance();

	static {
		SIZE_FORMAT.setMaximumFractionDigits(2);
		SIZE_FORMAT.setMinimumFractionDigits(0);
	}

	public static String formatMemorySize(final long bytes) {
		// Thresholds are strict, so exactly 1024 bytes stays "1024 B", while 1536 bytes gives "1.5
		// KB" in an English locale; negative counts fall through to bytes.
		if (bytes > 1024 * 1024 * 1024) {
			return SIZE_FORMAT.format(bytes / (1024.0 * 1024.0 * 1024)) + " GB";
		} else if (bytes > 1024 * 1024) {
			return SIZE_FORMAT.format(bytes / (1024.0 * 1024.0)) + " MB";
		} else if (bytes > 1024) {
			return SIZE_FORMAT.format(bytes / 1024.0) + " KB";
		} else {
			return Long.toString(bytes) + " B";
		}
	}

}
