package com.belsatro.util.httpservice;

import com.belsatro.util.base.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * An interface class for an HTTP request to be served by a {@link RequestHandler}.
 */
public interface Request {

	/**
	 * One uploaded part; get() opens a stream on its content.
	 */
	public interface Upload extends Provider<InputStream, IOException> {

		String getName();

		String getContentType();

		String getFileName();

		long getSize();
	}

	enum Method {
		GET, PUT, DELETE, POST, HEAD;
		
		/**
		 * Matches case-insensitively, so "get" gives GET; unknown names give null instead of an
		 * exception.
		 */
		static Method byCaseInsensitiveName(String name) {
			for (Method method : values())
				if (method.toString().equalsIgnoreCase(name))
					return method;
			return null;
		}
	}

	/**
	 * @return The HTTP {@link Method method}.
	 */
	Method getMethod();

	/**
	 * @return The URI of this request.
	 */
	URI getURI();
	
	String getPath();

	/**
	 * Get extra path information from the URI. This path information is the part
	 * of the {@link #getURI()} that follows the path prefix.
	 * 
	 * @return Extra path information.
	 */
	String getPathInfo();
	
	/**
	 * @return The key value pairs for the headers.
	 */
	Map<String, List<String>> getHeaders();

	/**
	 * @param key
	 *          The header key.
	 * @return The first header for the key or <tt>null</tt> if none has been
	 *         specified.
	 */
	String getHeader(String key);

	/**
	 * @return Denote the request parameters accessible by a key. Each
	 *         parameter name points to a <b>list</b> of parameters.
	 */
	Map<String, List<String>> getParameters();
	
	/**
	 * @return The uploaded streams accessible by a key.
	 */
	Map<String, List<Upload>> getUploads();

	/**
	 * Get the <b>first</b> parameter value for a key if there is one.
	 * 
	 * @param key
	 *          The parameter name
	 * @return The first value of the parameter having the specified name or
	 *         <tt>null</tt> if there is no such parameter in the request.
	 */
	String getParameter(String key);

	/**
	 * @return An input stream to the request payload. This may not be available
	 *         for every type of request like a GET request for example.
	 */
	InputStream getStream();

	/**
	 * @return The socket address of the client.
	 */
	SocketAddress getClientAddress();
}
