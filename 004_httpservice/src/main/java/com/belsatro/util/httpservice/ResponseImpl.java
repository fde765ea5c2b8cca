/*
 * Holds a response's status, headers, MIME type and body, and writes the response to a stream. For
 * every version except SIMPLE, send writes the added headers, then a Transfer-Encoding or
 * Content-Length line, a blank line that ends the header block, and then the body. For SIMPLE it
 * writes only the body. A payload length of -1 means unknown, and in that case the body is first
 * rendered into memory to count its bytes. An error status with no body gets a generated text
 * page.
 */
package com.belsatro.util.httpservice;

import com.belsatro.util.base.Strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ResponseImpl extends Response {	
	static class InputStreamBody implements Body {
		private final InputStream is;

		public InputStreamBody(InputStream is) {
			this.is = is;
		}

		public void send(OutputStream outputStream) throws IOException {
			byte []buffer = new byte[4096];
			int n;
			// Copies in 4 KB blocks until read returns -1, then closes the source, so this body
			// can be sent only once.
			while ((n = is.read(buffer)) > 0)
				outputStream.write(buffer, 0, n);
			is.close();
		}
	}

	static class BytesBody implements Body {
		private final byte[] bytes;

		public BytesBody(final byte []bytes) {
			this.bytes = bytes;
		}

		public void send(OutputStream outputStream) throws IOException {
			outputStream.write(bytes);
		}
	}

	private final Status status;

	private final Map<String, List<String>> headers = new HashMap<String, List<String>>();

	private String mimeType = "text/plain";

	private Body payload;
	
	/**
	 * -1 means unknown. A non-negative value is written as Content-Length without rendering the
	 * body first.
	 */
	private int payloadLength = -1;

	private boolean chunked;

	
	public ResponseImpl(Status status) {
		this.status = status;
		payload = null;
	}

	public Body getPayload() {
		return payload;
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	public void addHeader(String key, String value) {
		List<String> headerList = headers.get(key);
		if (null == headerList) {
			headerList = new ArrayList<String>();
			headers.put(key, headerList);
		}
		// Each value is kept, so adding the same key twice sends two header lines.
		headerList.add(value);
	}

	public Status getStatus() {
		return status;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getPayloadLength() {
		return payloadLength;
	}

	public void setPayloadLength(int payloadLength) {
		this.payloadLength = payloadLength;
	}

	@Override
	protected void send(ProtocolVersion protocolVersion, OutputStream outputStream) throws IOException {
		if (protocolVersion == ProtocolVersion.SIMPLE) {
			if (chunked)
				throw new IllegalArgumentException("Can't send chunked for SIMPLE or HTTP/0.9 request");
			if (payload!=null)
				payload.send(outputStream);
			return;
		}
		sendHeaders(outputStream);
		
		// Runs after the headers but before the length is written, so the generated page is
		// counted by sendPlain.
		if (payload == null && status.getCode() != HttpURLConnection.HTTP_OK)
			createDefaultErrorPage(outputStream);
		
		if (isChunked())
			sendChunked(outputStream);
		else
			sendPlain(outputStream);
	}

	private void createDefaultErrorPage(OutputStream outputStream) {
		StringBuilder body = new StringBuilder();
		// For example, code 404 with reason "Not Found" gives "404 Not Found\r\n", which is 15
		// bytes.
		body.append(status.getCode()).append(" ").append(status.getReason());
		body.append("\r\n");
		byte[] bytes;
		try {
			bytes = body.toString().getBytes("iso8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Encoding iso8859-1 not available");
		}
		payload = new BytesBody(bytes);
		payloadLength = bytes.length;
		mimeType = "text/plain; charset=iso8859-1";
	}
	
	private void sendChunked(OutputStream outputStream) throws IOException {
		// Header lines are already written, so this line and the blank line that follows complete
		// the header block.
		outputStream.write(Strings.asciiBytes("Transfer-Encoding: chunked\r\n"));
		outputStream.write(Strings.asciiBytes("\r\n"));
		ChunkedOutputStream chunkedStream = new ChunkedOutputStream(outputStream);
		getPayload().send(chunkedStream);
		chunkedStream.close();
	}

	private void sendPlain(OutputStream os) throws IOException {
		if (payload == null)
			payloadLength = 0;
		if (payloadLength >= 0) {
			os.write(Strings.asciiBytes("Content-Length: " + payloadLength + "\r\n"));
			os.write(Strings.asciiBytes("\r\n"));
			if (payload != null)
				payload.send(os);
		} else {
			// unknown payload length - we buffer to produce the correct count here...
			ByteArrayOutputStream tmp = new ByteArrayOutputStream(1024);
			payload.send(tmp);
			os.write(Strings.asciiBytes("Content-Length: " + tmp.size() + "\r\n"));
			os.write(Strings.asciiBytes("\r\n"));
			os.write(tmp.toByteArray());
		}
	}

	protected void sendHeaders(OutputStream outputStream) throws IOException {
		// HashMap iteration gives no fixed header order.
		for (Map.Entry<String, List<String>> header : headers.entrySet())
			for (String value : header.getValue()) {
				outputStream.write(Strings.asciiBytes(header.getKey()));
				outputStream.write(Strings.asciiBytes(": "));
				outputStream.write(Strings.asciiBytes(value));
				outputStream.write(Strings.asciiBytes("\r\n"));
			}
	}

	@Override
	protected void sendHeadersOnly(ProtocolVersion protocolVersion,	OutputStream outputStream) throws IOException {
		if (protocolVersion == ProtocolVersion.SIMPLE)
			throw new IllegalArgumentException("Can't send only headers with SIMPLE or HTTP/0.9 protocol");
		sendHeaders(outputStream);
		// No default error page is generated here, so a missing body reports length 0.
		if (payload == null)
			payloadLength = 0;
		if (payloadLength >= 0) {
			outputStream.write(Strings.asciiBytes("Content-Length: " + payloadLength + "\r\n"));
			outputStream.write(Strings.asciiBytes("\r\n"));
		} else {
			ByteArrayOutputStream tmp = new ByteArrayOutputStream(1024);
			// The body is rendered only to count its bytes and is then discarded. An
			// InputStreamBody is consumed and closed by this.
			payload.send(tmp);
			outputStream.write(Strings.asciiBytes("Content-Length: " + tmp.size() + "\r\n"));
			outputStream.write(Strings.asciiBytes("\r\n"));
		}
	}

	public void setPayload(Body payload) {
		this.payload = payload;
	}

	public boolean isChunked() {
		return chunked;
	}

	public void setChunked(boolean chunked) {
		this.chunked = chunked;
	}
}
