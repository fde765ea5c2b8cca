package com.belsatro.util.httpservice;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Input stream for reading header lines and MIME parts.
 */
final class HeaderInputStream extends FilterInputStream {

	private static final Logger logger = LoggerFactory
			.getLogger(HeaderInputStream.class);

	/**
	 * {@link HeaderInputStream#copyMimePart(OutputStream, String, AtomicLong)}
	 * works as a finite state machine like this...
	 */
	private enum State {
		/** Passing through the MIME body. */
		BODY,

		/** Matching a potential boundary after a newline. */
		MATCH_MARKER,

		/** Found a boundary, checking whether it is the terminating one. */
		MARKER_FOUND,

		/** Found the terminating boundary. */
		END_FOUND
	}

	public HeaderInputStream(InputStream is) throws UnsupportedEncodingException {
		super(is);
	}

	/**
	 * Returns null only when the stream ends before any byte; an empty line such as "\r\n" gives
	 * "".
	 */
	public String readLine() throws IOException {
		StringBuilder sb = new StringBuilder(100);
		readLineNoTrim(sb);
		if (sb.length() == 0)
			return null; // end of stream
		trimEOL(sb);
		return sb.toString();
	}

	/**
	 * Stops after '\n' and keeps it, so the caller can tell a final line without one.
	 */
	private void readLineNoTrim(StringBuilder sb) throws IOException {
		int c;
		while ((c = read()) >= 0) {
			sb.append((char) c);
			if (c == '\n')
				break;
		}
	}

	/**
	 * Removes one trailing LF and a CR directly before it; a lone trailing CR is kept.
	 */
	private void trimEOL(StringBuilder sb) {
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n') {
			sb.deleteCharAt(sb.length() - 1);
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r')
				sb.deleteCharAt(sb.length() - 1);
		}
	}

	/**
	 * Copy a MIME single part/multi-part.<br>
	 * 
	 * From RFC2046-MIME:<br>
	 * 
	 * <pre>
	 *      multipart-body := [preamble CRLF]
	 *                        dash-boundary transport-padding CRLF
	 *                        body-part *encapsulation
	 *                        close-delimiter transport-padding
	 *                        [CRLF epilogue]
	 *                        
	 *      encapsulation := delimiter transport-padding
	 *                       CRLF body-part
	 *                       
	 * 	    delimiter := CRLF dash-boundary
	 * 
	 *      close-delimiter := delimiter "--"      
	 * </pre>
	 * 
	 * @param stream
	 *          Where the part's content is copied to.
	 * @param boundary
	 *          The boundary marker delimiting the part.
	 * @param length
	 *          Incremented by the number of bytes copied.
	 * @return <tt>true</tt> if the terminating boundary has been reached.
	 * @throws IOException
	 *           If reading or writing fails or the stream ends early.
	 */
	public boolean copyMimePart(OutputStream stream, String boundary, AtomicLong length) throws IOException {
		final String finalBoundary = boundary + "--";
		// Holds the newline, the boundary, "--" and some padding; ensureCapacity grows it for
		// longer padding.
		byte[] buffer = new byte[finalBoundary.length() + 8]; // enough padding chars
		int bufEnd=0, boundaryPos=0, markerStart=0;
		State state = State.BODY;
		int c;
		while ((c = read()) >= 0) {
			switch (state) {
			case BODY:
				switch (c) {
				case '\n':
					// A newline is held back, since it may begin the delimiter in front of a
					// boundary.
					buffer[bufEnd++] = (byte) c;
					// might have reached a boundary start - accumulate...
					state = State.MATCH_MARKER; 
					continue;
				case '\r':
					// only the last carriage return can belong to a delimiter
					bufEnd = unbuffer(stream, length, buffer, bufEnd);
					buffer[bufEnd++] = (byte) c;
					continue;
				default:
					bufEnd = unbuffer(stream, length, buffer, bufEnd);
					stream.write(c);
					length.incrementAndGet();
					continue;
				}
				
			case MATCH_MARKER:
				// Bytes that match the boundary so far are held back rather than written.
				if (c == boundary.charAt(boundaryPos)) {
					++boundaryPos;
					buffer[bufEnd++] = (byte) c;
					if (boundaryPos == boundary.length()) {
						state = State.MARKER_FOUND; 
						// store where the marker starts for the final unbuffer
						markerStart = bufEnd-boundaryPos;
					}
					continue;
				}
				// does not continue a boundary marker
				bufEnd = unbuffer(stream, length, buffer, bufEnd);
				boundaryPos = 0;
				switch (c) {
				// A newline after a failed match may itself start a delimiter, so matching
				// restarts.
				case '\n':
					// keep newline on the place of padding
					buffer[bufEnd++] = (byte) c;
					continue;
				case '\r':
					// keep newline on the place of padding and continue searching
					buffer[bufEnd++] = (byte) c; 
					state = State.BODY;
					continue;
				default:
					// does no longer match a boundary
					state = State.BODY;
					stream.write(c);
					length.incrementAndGet();
					continue;
				}

			case MARKER_FOUND:
				// boundaryPos is now boundary.length(), so this matches only the trailing "--".
				if (c == finalBoundary.charAt(boundaryPos)) {
					++boundaryPos;
					if (boundaryPos == finalBoundary.length())
						state = State.END_FOUND;
					buffer[bufEnd++] = (byte) c;
					continue;
				}
				// Any other byte goes to the padding handling below.
				break;

			case END_FOUND:
				break;
			}
			// behind a boundary marker: padding up to the newline
			buffer = ensureCapacity(buffer, bufEnd);
			buffer[bufEnd++] = (byte) c;
			if (c == '\r' || c == ' ' || c == '\t')
				continue;
			// Example: boundary "--b" and input "data\r\n--b--\r\n" leave "\r\n--b--\r\n" in
			// buffer; markerStart drops from 2 to 0, nothing more is written and true is returned.
			if (c == '\n') {
				// drop the newline before the marker
				if (markerStart>0 && buffer[markerStart-1]=='\n') {
					--markerStart;
					if (markerStart>0 && buffer[markerStart-1]=='\r')
						--markerStart;
				}
				if (markerStart>0)
					unbuffer(stream, length, buffer, markerStart);
				return state == State.END_FOUND;
			}
			// Not a delimiter after all; the held bytes are body data.
			bufEnd = unbuffer(stream, length, buffer, bufEnd);
			state = State.BODY;
			boundaryPos = 0;
		}
		// Running out of input before a delimiter line ends the part is an error.
		throw new EOFException(
				"Unexpected EOF exception accessing a MIME multipart part");
	}

	private static byte[] ensureCapacity(byte[] buffer, int bufEnd) {
		// Doubles the array once bufEnd has reached its length.
		return bufEnd < buffer.length ? buffer : Arrays.copyOf(buffer, buffer.length * 2);
	}

	/**
	 * Writes buffer[0, bufEnd), adds that count to length and returns the new fill level, 0.
	 */
	private int unbuffer(OutputStream stream, AtomicLong length, byte[] buffer, int bufEnd)
			throws IOException {
		if (bufEnd > 0) {
			stream.write(buffer, 0, bufEnd);
			length.addAndGet(bufEnd);
			bufEnd = 0;
		}
		return bufEnd;
	}

	@Override
	public void close() throws IOException {
		// does not close the underlying stream
	}
}
