package com.belsatro.util.httpservice;

import com.belsatro.util.base.Strings;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * HTTP output stream encoding content as chunked. Usage of this stream will
 * ensure that the content of the output stream gets chunked up if a certain
 * size is exceeded in write(byte[], int, int).
 */
public class ChunkedOutputStream extends BufferedOutputStream {
    private static final byte[] CRLF = Strings.asciiBytes("\r\n");
    /**
     * Makes close() idempotent, so the terminating chunk is written exactly once.
     */
    private boolean isClosed;

    /**
     * Creates a new ChunkedOutputStream writing through to the given output
     * stream. The buffer will have a capacity of the default java capacity for
     * this kind of stream (@see java.io.BufferedOutputStream).
     * 
     * @param out the output stream to write output to
     */
    public ChunkedOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Creates a new ChunkedOutputStream writing through to the given output
     * stream. The buffer will have a capacity of the given size.
     * 
     * @param out the output stream to write output to
     * @param bufferSize the buffer capacity
     */
    public ChunkedOutputStream(OutputStream out, int bufferSize) {
        super(out, bufferSize);
    }

    /**
     * Flushes the buffer by writing out one chunk containing all data in the
     * buffer.
     */
    public synchronized void flush() throws IOException {
        // An empty buffer writes nothing, because a zero-size chunk would end the body.
        if (count != 0) {
            writeChunk(buf, 0, count);
            count = 0;
        }
    }

    /**
     * Ends the chunked body: flushes the buffer, writes the terminating chunk
     * and flushes the internal stream, which stays open (it carries the
     * connection). <br/>
     * <b>The stream is not usable anymore after that method has been called</b>
     */
    @Override
    public void close() throws IOException {
        if (!isClosed) {
            flush();
            writeTerminatingChunk();
            // Only flushed, never closed: the underlying stream stays usable for the connection.
            out.flush();
            isClosed = true;
        }
    }

    /**
     * Stores the data in the buffer. If it does not fit into the remaining
     * buffer space, the buffer is first written out as one chunk; data larger
     * than the whole buffer is written out directly as a chunk of its own.
     * 
     * @param buffer the data to be written.
     * @param offset the offset to start writing data at
     * @param length the amount of data to be written
     * @throws IOException
     * @see BufferedOutputStream
     */
    public synchronized void write(byte buffer[], int offset, int length)
            throws IOException {
        if (length == 0) {
            /*
             * Avoid sending an empty chunk prematurely terminating the body in
             * the absence of an actual content.
             */
            return;
        }
        // Data that does not fit is preceded by a flush, so chunks keep the order of the writes.
        if (length > (buf.length - count)) {
            flush();
        }
        // With an 8192-byte buffer holding 8000 bytes, a 500-byte write sends an 8000-byte chunk
        // and buffers the 500; a 10000-byte write is sent directly as a chunk of 10000.
        if (length <= (buf.length - count)) {
            System.arraycopy(buffer, offset, buf, count, length);
            count += length;
        } else {
            writeChunk(buffer, offset, length);
        }
    }

    public synchronized void write(int b) throws IOException {
        // Single bytes take the buffered path, so each one does not become a chunk of its own.
        write(new byte[] { (byte) b }, 0, 1);
    }

    /**
     * Wrap the data into a chunk of right size (hex size) and write it to the
     * underlying stream.
     * 
     * @param buffer the buffer holding the data
     * @param offset the offset to start at
     * @param length the length of the data to write out
     * @throws IOException
     */
    private void writeChunk(byte buffer[], int offset, int length)
            throws IOException {
        // Size in lowercase hex without leading zeros, e.g. 255 becomes "ff"; both callers
        // guarantee a length above zero.
        out.write(Strings.asciiBytes(Integer.toHexString(length)));
        out.write(CRLF);
        out.write(buffer, offset, length);
        out.write(CRLF);
    }

    /**
     * Generate and write out a terminating chunk as defined by HTTP.
     * 
     * @throws IOException
     */
    private void writeTerminatingChunk() throws IOException {
        // The "0" size line, then an empty trailer section closed by the second CRLF.
        out.write(Strings.asciiBytes("0"));
        out.write(CRLF);
        out.write(CRLF);
    }
}
