/*
 * Decodes an HTTP chunked transfer-coded body, returning only the chunk payload bytes and then -1
 * once the zero-size chunk and its trailer section have been read. read() is a state machine that
 * goes CHUNK_HEADER, then IN_CHUNK, then CHUNK_TRAILER and back to CHUNK_HEADER, and after a
 * zero-size header goes to TRAILER and then EOF. remainingInChunk carries the bytes still owed
 * between calls. A premature end or bad framing throws EOFException or IOException instead of
 * returning -1, and the bulk read is built on the single-byte read.
 */
package com.belsatro.util.httpservice;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * HTTP Decoder input stream for chunked inputStreams.
 */
final class ChunkDecoderInputStream extends InputStream {
    /**
     * Size lines and trailer lines go through readLine and payload bytes through read() of this
     * one wrapper, so both kinds of read advance the same position.
     */
    private final HeaderInputStream in;

    private static enum State {
        CHUNK_HEADER, IN_CHUNK, CHUNK_TRAILER, TRAILER, EOF
    }

    private State state = State.CHUNK_HEADER;
    /**
     * Stays -1 until the first size line is parsed; after that it holds the payload bytes still to
     * deliver from the current chunk.
     */
    private int remainingInChunk = -1;

    public ChunkDecoderInputStream(InputStream inputStream)
            throws UnsupportedEncodingException {
        this.in = new HeaderInputStream(inputStream);
    }

    @Override
    public int read() throws IOException {
        // Steps that produce no payload byte, such as a size line, a CRLF or the trailer, change
        // the state and loop again until a byte or -1 can be returned.
        while (true) {
            switch (state) {
            case CHUNK_HEADER:
                final String header = in.readLine();
                if (null == header)
                    throw new EOFException("Unexpected EOF in chunked stream");
                // Chunk extensions after ';' are ignored, e.g. "1a;name=x" gives "1a", which
                // parses to 26.
                final int chunkExtDelimiter = header.indexOf(";"); 
                String len = (chunkExtDelimiter >= 0) ? header.substring(0, chunkExtDelimiter) : header;
                try {
                    remainingInChunk = Integer.valueOf(len, 16);
                } catch (NumberFormatException e) {
                    throw new IOException("Invalid chunk header in chunked stream", e);
                }
                // Integer.valueOf accepts a leading sign, so "-1" would give -1 and "+a" would
                // give 10; both are rejected here.
                if (remainingInChunk < 0 || len.trim().startsWith("+")) {
                    throw new IOException("Invalid chunk header in chunked stream");
                }
                // A size of zero marks the last chunk, so no payload follows and the trailer
                // section comes next.
                if (remainingInChunk > 0) {
                    state = State.IN_CHUNK;
                } else {
                    state = State.TRAILER;
                }
                break;
            case IN_CHUNK:
                if (remainingInChunk == 0) {
                    state = State.CHUNK_TRAILER;
                } else {
                    // The counter is decremented before the read; when it reaches zero, the next
                    // call moves on to the CRLF after the payload.
                    remainingInChunk--;
                    final int b = in.read();
                    if (-1 == b)
                        throw new EOFException("Unexpected EOF in chunked stream");
                    return b;
                }
                break;
            // The payload must be followed by CRLF or by a bare LF; any other byte is treated as
            // garbled framing.
            case CHUNK_TRAILER:
                int c = in.read();
                switch (c) {
                case '\r':
                    c = in.read();
                    if (-1 == c)
                        throw new EOFException("Unexpected EOF in chunked stream");
                    switch (c) {
                    case '\n':
                        state = State.CHUNK_HEADER;
                        break;
                    default:
                        throw new EOFException("Garbled chunk stream");
                    }
                    break;
                case '\n':
                    state = State.CHUNK_HEADER;
                    break;
                case -1:
                    throw new EOFException("Unexpected EOF in chunked stream");
                default:
                    throw new EOFException("Garbled chunk stream");
                }
                break;
            case TRAILER:
                // discard trailers
                String line;
                // Trailer fields are read and dropped up to the empty line that ends the body.
                do {
                    line = in.readLine();
                    if (null == line) {
                        throw new EOFException("Unexpected EOF in chunked stream");
                    }
                } while (line.length() != 0);
                state = State.EOF;
                break;
            // EOF is final: every later read returns -1 without touching the source.
            case EOF:
                return -1;
            }
        }
    }

    /** As InputStream's, but an IOException after the first byte is thrown, not turned into a short read. */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Copies byte by byte until len bytes are read or read() returns -1, e.g. len 5 with 3
        // payload bytes left returns 3 and the next call returns -1; len 0 returns 0.
        int n = 0;
        for (int c; n < len && (c = read()) != -1; n++)
            b[off + n] = (byte) c;
        return (n == 0 && len > 0) ? -1 : n;
    }
}
