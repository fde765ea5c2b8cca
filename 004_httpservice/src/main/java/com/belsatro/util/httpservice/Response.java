package com.belsatro.util.httpservice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * HTTP responses.
 */
public abstract class Response {

	/**
	 * Writes the payload; an InputStreamBody can be sent only once, since it reads its stream to
	 * the end and closes it.
	 */
	public interface Body {
		void send(OutputStream outputStream) throws IOException;
	}
	
	public static ResponseBuilder ok() {
		return new ResponseBuilder(Status.FOUND);
	}
	
	public static ResponseBuilder error() {
		return new ResponseBuilder(Status.SERVER_ERROR);
	}

	public static ResponseBuilder error(String reason) {
		return new ResponseBuilder(new Status(HttpURLConnection.HTTP_INTERNAL_ERROR, reason));
	}
	
	/**
	 * The status reason is the message of t; the body is its stack trace as UTF-8 text.
	 */
	public static ResponseBuilder error(Throwable t) {
		return new ResponseBuilder(new Status(HttpURLConnection.HTTP_INTERNAL_ERROR, t.getMessage())).cause(t);
	}

	public static ResponseBuilder notFound() {
		return new ResponseBuilder(Status.NOT_FOUND);
	}

	/**
	 * The response gets no body; a non-200 status then gets a default error page when sent.
	 */
	public static ResponseBuilder status(Status status) {
		return new ResponseBuilder(status);
	}

	public abstract Body getPayload();

	public abstract Map<String, List<String>> getHeaders();

	public abstract Status getStatus();

	public abstract String getMimeType();

	/**
	 * Send the headers and then the document. Will send only the
	 * {@link #getPayload()} without headers when {@link ProtocolVersion#SIMPLE}
	 * is used.
	 * 
	 * @param protocolVersion
	 *          The protocol version to answer.
	 * @param outputStream
	 *          Where to send the document to.
	 * @throws IOException
	 *           Anything could happen.
	 * @see #sendHeadersOnly(ProtocolVersion, OutputStream)
	 */
	protected abstract void send(ProtocolVersion protocolVersion, OutputStream outputStream)
			throws IOException;

	/**
	 * Send the headers only. Typically only for method HEAD.
	 * 
	 * @param protocolVersion
	 *          The protocol version to answer.
	 * @param outputStream
	 *          Where to send the headers to.
	 * @throws IOException
	 *           Anything could happen.
	 * @throws IllegalArgumentException
	 *           If send is requested for SIMPLE or HTTP/0.9 requests.
	 * @see #send(ProtocolVersion, OutputStream)
	 */
	protected abstract void sendHeadersOnly(ProtocolVersion protocolVersion,
			OutputStream outputStream) throws IOException;
}
