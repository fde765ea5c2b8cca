package com.belsatro.util.httpservice;

import com.belsatro.util.base.Factory;
import com.belsatro.util.base.Objects;
import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public class HTTPServer {

	private static final Logger logger = LoggerFactory.getLogger(HTTPServer.class);

	/**
	 * Start a server on a random local port. Port numbers are allocated in the
	 * range [20000, 65000).
	 * 
	 * @return The server instance that has been created for the port.
	 * @throws IOException
	 *           If anything goes wrong with the port allocation.
	 */
	public static HTTPServer startOnRandomLocalPort() throws IOException {
		ServerSocket serverSocket = null;
		// At most 101 binds are tried. Each failure tests and decrements tries, and only the
		// failure that finds it at 0 falls through to break with serverSocket still null.
		int tries = 100;
		do {
			try {
				InetAddress loopbackAddress = InetAddress.getByName(null);
				// Math.random() * 45000 truncates to 0..44999, so ports run from 20000 to 64999.
				// The backlog is 10, and getByName(null) yields the loopback address.
				serverSocket = new ServerSocket((int) (Math.random() * 45000) + 20000,
						10, loopbackAddress);
			} catch (IOException e) {
				if (tries-- > 0)
					continue;
			}
			break;
		} while (true);
		if (null == serverSocket)
			throw new IOException("Failed to allocate a random local port");
		// The socket is adopted, not rebound, so getPort reports the port picked above.
		HTTPServer server = new HTTPServer(serverSocket);
		server.start();
		return server;
	}

	/**
	 * Each instance starts itself in its constructor, so creating one is enough to begin
	 * accepting.
	 */
	private class ServerThread extends Thread {

		private final ServerSocket serverSocket;

		private final AtomicBoolean shutdownRequested = new AtomicBoolean();

		public ServerThread(InetSocketAddress bindAddress) throws IOException {
			super("HTTP server");
			// Uses a backlog of 50. A bind failure throws here, before start is reached, so no
			// thread runs.
			serverSocket = new ServerSocket(bindAddress.getPort(), 50,
					bindAddress.getAddress());
			start();
		}

		public ServerThread(ServerSocket serverSocket) throws IOException {
			super("HTTP server");
			this.serverSocket = serverSocket;
			start();
		}

		public void run() {
			logger.info("Launching server on: " + serverSocket.getLocalSocketAddress() + " / server=" + this);
			// Reads the outer server's bindAddress, not this socket's address.
			super.setName("HTTP server on port " + bindAddress);
			while (true) {
				try {
					logger.debug("Accept loop");
					final Socket socket = serverSocket.accept();
					try {
						logger.debug("Connection from " + socket.getInetAddress()
								+ ". Is local: " + socket.getInetAddress().isAnyLocalAddress() + ", is loop: "
								+ socket.getInetAddress().isLoopbackAddress());
						// The anonymous subclass ties closing the session to closing its socket.
						ClientSession session = new ClientSession(HTTPServer.this,
								socket.getRemoteSocketAddress(), socket.getInputStream(),
								socket.getOutputStream()) {
							@Override
							void doClose() {
								try {
									socket.close();
								} catch (IOException e) {
									logger.error("Failed to close a socket", e);
								}
							}
						};
						Thread thread = new Thread(session);
						// As daemon threads, sessions do not keep the JVM running on their own.
						thread.setDaemon(true);
						thread.setName("HTTP session with " + socket.getInetAddress());
						thread.start();
					} catch (Exception e) {
						logger.error("HTTP session failed", e);
						try {
							socket.close();
						} catch (Exception ignore) {
						}
					}
				} catch (IOException e) {
					// Any accept failure ends the loop. The flag only decides whether it is logged
					// as fatal, because shutdownServer closing the socket also makes accept throw.
					if (!shutdownRequested.get())
						logger.fatal("Server failed - exiting", e);
					break;
				}
			}
			try {
				// Closing an already closed ServerSocket has no effect, so this is harmless after
				// shutdownServer.
				serverSocket.close();
			} catch (IOException ignore) {
			}
		}

		public void shutdownServer() {
			try {
				// The flag is set before the close so that run already sees it when accept throws.
				shutdownRequested.set(true);
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Read when start binds and when the server thread names itself.
	 */
	private InetSocketAddress bindAddress = new InetSocketAddress("127.0.0.1", 58080);

	/**
	 * Non-null between start and stop. It is volatile so that a call on another thread sees the
	 * current value.
	 */
	private volatile ServerThread serverThread;

	/**
	 * Non-null only when the server was built from a bound socket, and start then uses it instead
	 * of binding bindAddress.
	 */
	private ServerSocket preconfiguredSocket;

	private RequestHandler handler;

	private Factory<StreamBuffer, IOException> streamBufferFactory = new InMemoryStreamBufferFactory();

	public HTTPServer() {
	}

	public HTTPServer(ServerSocket serverSocket) {
		preconfiguredSocket = serverSocket;
		// Taken from the socket so that getPort and getBindAddress report where it is actually
		// bound.
		bindAddress = (InetSocketAddress) serverSocket.getLocalSocketAddress();
	}

	public InetAddress getBindAddress() {
		return bindAddress.getAddress();
	}

	public void setBindAddress(InetAddress bindAddress) {
		Objects.assertNotNull("Bind address", bindAddress);
		// Keeps the current port.
		this.bindAddress = new InetSocketAddress(bindAddress, this.bindAddress
				.getPort());
	}

	public int getPort() {
		return bindAddress.getPort();
	}

	public void setPort(int port) {
		// Accepts 1..65535, so 0, which asks the system for any free port, is rejected.
		if (port <= 0 || port > 65535)
			throw new IllegalArgumentException("Invalid port number: " + port);
		bindAddress = new InetSocketAddress(this.bindAddress.getAddress(), port);
	}

	public void start() throws IOException {
		// Only one server thread may exist at a time. stop clears it.
		if (null != serverThread)
			throw new IllegalStateException("Server has already been started");
		serverThread = null == preconfiguredSocket ? new ServerThread(bindAddress)
				: new ServerThread(preconfiguredSocket);
	}

	public void stop() {
		if (null == serverThread)
			throw new IllegalStateException("Server is not running");
		serverThread.shutdownServer();
		serverThread = null;
	}

	public RequestHandler getHandler() {
		return handler;
	}

	public void setHandler(RequestHandler handler) {
		this.handler = handler;
	}

	public Factory<StreamBuffer, IOException> getStreamBufferFactory() {
		return streamBufferFactory;
	}

	public void setStreamBufferFactory(
			Factory<StreamBuffer, IOException> streamBufferFactory) {
		this.streamBufferFactory = streamBufferFactory;
	}
}
