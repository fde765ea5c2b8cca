package com.belsatro.util.httpservice;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: a server on 127.0.0.1 with a free port, and a raw socket client.
 */
public final class Http {

	private Http() {
	}

	public static HTTPServer start(RequestHandler handler) throws IOException {
		// Port 0 picks a free port; the socket is bound to the loopback address only, with a
		// backlog of 50.
		HTTPServer server = new HTTPServer(new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")));
		server.setHandler(handler);
		server.start();
		return server;
	}

	public static Socket connect(HTTPServer server) throws IOException {
		Socket socket = new Socket("127.0.0.1", server.getPort());
		// A 5-second read timeout makes a silent server fail the test instead of hanging it.
		socket.setSoTimeout(5000);
		return socket;
	}

	/** Sends the raw request and returns all the server writes until it closes the connection. */
	public static String exchange(HTTPServer server, String request) throws IOException {
		try (Socket socket = connect(server)) {
			socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
			// Returns only when the server closes, so the request must lead it to close, e.g.
			// HTTP/1.0 or a final request without keep-alive.
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A GET over HTTP/1.0, after which the server closes the connection. */
	public static String get(HTTPServer server, String path) throws IOException {
		return exchange(server, "GET " + path + " HTTP/1.0\r\n\r\n");
	}

	public static String body(String response) {
		// Everything after the first blank line; a chunked body comes back with its framing.
		return response.substring(response.indexOf("\r\n\r\n") + 4);
	}
}
