/*
 * Caps reads from a wrapped stream at a byte count and reports end of stream once that count is
 * used up. For example, a limit of 10 followed by a 4-byte read leaves 6. available reports the
 * remaining count, not what the wrapped stream holds.
 */
package com.belsatro.util.httpservice;

import java.io.IOException;
import java.io.InputStream;

final class SizeLimitInputStream extends InputStream {

	private final InputStream in;

	private long length;
	
	public SizeLimitInputStream(InputStream in, long length) {
		this.in = in;
		this.length = length;
	}

	@Override
	public int read() throws IOException {
		if (length <= 0)
			return -1;
		--length;
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (length <= 0)
			return -1;
		// The cast is safe because len is larger than length, which keeps length within int range.
		if (len > length)
			len = (int) length;
		final int read = in.read(b, off, len);
		length -= read;
		return read;
	}

	@Override
	public int available() throws IOException {
		return (int) length;
	}
}
