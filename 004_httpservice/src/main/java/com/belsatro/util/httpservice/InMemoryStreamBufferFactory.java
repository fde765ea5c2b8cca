/*
 * Produces StreamBuffers kept wholly in memory. Each create returns a fresh, independent buffer
 * whose bytes are read back through providers.
 */
package com.belsatro.util.httpservice;

import com.belsatro.util.base.Factory;
import com.belsatro.util.base.Provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InMemoryStreamBufferFactory implements Factory<StreamBuffer, IOException> {

	private final class Buffer implements StreamBuffer {
		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		
		public OutputStream getOutputStream() {
			return buffer;
		}

		public Provider<InputStream, IOException> getInputStreamProvider() {
			return new Provider<InputStream, IOException>() {
				public InputStream get() throws IOException {
					// toByteArray copies the bytes written so far, so each call returns a new
					// stream over a snapshot, and the buffer can be read several times.
					return new ByteArrayInputStream(buffer.toByteArray());
				}
			};
		}
	}


	public StreamBuffer create() throws IOException {
		return new Buffer();
	}
}
