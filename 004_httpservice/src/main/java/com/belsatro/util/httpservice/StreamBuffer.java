/*
 * Pairs a sink for bytes with a provider of input streams that read them back.
 */
package com.belsatro.util.httpservice;

import com.belsatro.util.base.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamBuffer {

	OutputStream getOutputStream();

	Provider<InputStream, IOException> getInputStreamProvider();
}
