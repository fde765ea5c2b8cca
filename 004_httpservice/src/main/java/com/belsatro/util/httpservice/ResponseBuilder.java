/*
 * Fluent builder around a single ResponseImpl created by the constructor. Each method mutates that
 * response and returns this builder. build returns the same instance, so later calls still change
 * a response already handed out.
 */
package com.belsatro.util.httpservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

public class ResponseBuilder {

	private final ResponseImpl response;

	/**
	 * Create a builder for a response with the supplied status.
	 * 
	 * @param status
	 *          The status of the response.
	 */
	public ResponseBuilder(Status status) {
		this.response = new ResponseImpl(status);
	}

	/**
	 * Build and return the {@link Response response}.
	 * 
	 * @return the built {@link Response response}
	 */
	public Response build() {
		return response;
	}

	public ResponseBuilder body(InputStream inputStream) {
		// No length is set here, so the body length stays unknown and the response buffers it to
		// count the bytes when sending.
		response.setPayload(new ResponseImpl.InputStreamBody(inputStream));
		return this;
	}

	public ResponseBuilder body(String text) {
		try {
			// Runs the three-argument overload with text/plain and utf-8, turning its checked
			// exceptions into runtime errors.
			return body(text, "text/plain", "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 encoding not available");
		} catch (MimeTypeParseException e) {
			throw new RuntimeException("Can't parse text/plain");
		}
	}

	public ResponseBuilder body(InputStream inputStream, String mimeType) {
		response.setPayload(new ResponseImpl.InputStreamBody(inputStream));
		response.setMimeType(mimeType);
		return this;
	}

	public ResponseBuilder body(final String text, String mimeType, String charset) 
	throws UnsupportedEncodingException, MimeTypeParseException {
		// Encoding once up front gives the exact byte count for Content-Length. For example,
		// "héllo" in utf-8 is 6 bytes.
		final byte []bytes = text.getBytes(charset);
		response.setPayload(new Response.Body() {
			public void send(OutputStream outputStream) throws IOException {
				outputStream.write(bytes);
			}});
		response.setPayloadLength(bytes.length);
		MimeType mime = new MimeType(mimeType);
		// For example, "text/html" with "utf-8" becomes "text/html; charset=utf-8".
		mime.setParameter("charset", charset);
		response.setMimeType(mime.toString());
		return this;
	}

	public ResponseBuilder body(Response.Body body) {
		response.setPayload(body);
		return this;
	}
	
	public ResponseBuilder header(String key, String value) {
		response.addHeader(key, value);
		return this;
	}

	public ResponseBuilder type(String mimeType) throws MimeTypeParseException {
		// Parsing with MimeType rejects a malformed type, unlike mimeType, which stores the string
		// as given.
		response.setMimeType(new MimeType(mimeType).toString());
		return this;
	}
	
	public ResponseBuilder chunked() throws MimeTypeParseException {
		response.setChunked(true);
		return this;
	}
	
	public ResponseBuilder cause(Throwable t) {
		StringWriter tmp = new StringWriter();
		t.printStackTrace(new PrintWriter(tmp));
		// The stack trace becomes a text/plain body, replacing any earlier body.
		return body(tmp.getBuffer().toString());
	}
	
	public ResponseBuilder mimeType(String mimeType) {
		response.setMimeType(mimeType);
		return this;
	}

	public ResponseBuilder noCache() {
		// Sets three headers that tell HTTP/1.1 clients, HTTP/1.0 clients and proxies not to cache
		// the response.
		header("Cache-Control", "no-cache, no-store, must-revalidate");
		header("Pragma", "no-cache");
		return header("Expires", "0");
	}
}
