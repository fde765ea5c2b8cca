/*
 * Exercises HTTPServer end to end over real sockets on 127.0.0.1. One handler chooses its answer
 * by request path: an error status, a summary of multipart uploads, a chunked echo of the request
 * body, or by default an echo of the method, path and two parameters. Tests send raw request text
 * through the Http helpers or HttpURLConnection and check status lines, headers and bodies. They
 * cover keep-alive, HTTP/1.0, HEAD, URL-encoded and multipart forms, chunked transfer in both
 * directions, and error replies, and they also test ChunkDecoderInputStream on its own.
 */
package com.belsatro.util.httpservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belsatro.util.base.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HTTPServerTest {

	private HTTPServer server;

	/** Answers by path; the default echoes method, path and parameters. */
	private final RequestHandler handler = new RequestHandler() {
		public Response serve(Request request) throws ServiceException {
			try {
				if (request.getPath().equals("/fail"))
					throw new ServiceException(Status.NOT_FOUND);
				if (request.getPath().equals("/upload")) {
					String text = "";
					// For each upload of field "f", appends the file name, content type, size and
					// content, each followed by "|"; the comment parameter ends the text.
					for (Request.Upload upload : request.getUploads().get("f"))
						text += upload.getFileName() + "|" + upload.getContentType() + "|" + upload.getSize() + "|"
								+ new String(upload.get().readAllBytes(), "ASCII") + "|";
					return Response.ok().body(text + request.getParameter("comment")).build();
				}
				if (request.getPath().equals("/chunks")) {
					// Read in full before the response is built, because the chunked body is
					// written later, from send.
					final byte[] received = request.getStream().readAllBytes();
					return Response.ok().body(new Response.Body() {
						public void send(OutputStream out) throws IOException {
							out.write(Strings.asciiBytes("got "));
							for (int i = 0; i < 1000; i++) // more single bytes than the chunk buffer holds
								for (byte b : received)
									out.write(b);
						}
					}).chunked().build();
				}
				// In the default echo an absent parameter prints as null, for example "GET /a null
				// [1]" for /a?x=1.
				return Response.ok().body(request.getMethod() + " " + request.getPath() + " "
						+ request.getParameter("Name") + " " + request.getParameters().get("x")).build();
			} catch (ServiceException e) {
				// A ServiceException is rethrown as is so its own status reaches the client. Any
				// other exception is wrapped, so serve only ever throws ServiceException.
				throw e;
			} catch (Exception e) {
				throw new ServiceException(e.toString());
			}
		}
	};

	@Before
	public void setUp() throws IOException {
		server = Http.start(handler);
	}

	@After
	public void tearDown() {
		if (null != server)
			server.stop();
	}

	/** Reads one response with a Content-Length body from a connection that stays open. */
	private static String readResponse(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		// Reads the head one byte at a time so nothing past the blank line is consumed, leaving
		// the body and any following response in the stream.
		while (!head.toString("ASCII").endsWith("\r\n\r\n"))
			head.write(in.read());
		String text = head.toString("ASCII");
		// 16 is the length of "Content-Length: ", so start points at the first digit.
		int start = text.indexOf("Content-Length: ") + 16;
		int length = Integer.parseInt(text.substring(start, text.indexOf("\r\n", start)));
		// Reads exactly the stated body length, leaving the connection positioned at the start of
		// the next response.
		return text + new String(in.readNBytes(length), StandardCharsets.UTF_8);
	}

	@Test(timeout = 20000)
	public void servesGetPostHeadKeepAliveAndHttp10UntilStopped() throws Exception {
		server.stop();
		// Replaces the server from setUp with one started by startOnRandomLocalPort.
		server = HTTPServer.startOnRandomLocalPort();
		server.setHandler(handler);

		try (Socket socket = Http.connect(server)) {
			// Two requests are pipelined in a single write; the POST body "Name=v&x=2\n" is
			// exactly the declared 11 bytes.
			socket.getOutputStream().write(Strings.asciiBytes("GET /a?x=1 HTTP/1.1\r\nConnection: keep-alive\r\nContent-Length: 0\r\n\r\n"
					+ "POST /b HTTP/1.1\r\nContent-Type: application/x-www-form-urlencoded\r\n"
					+ "Content-Length: 11\r\n\r\nName=v&x=2\n"));
			String first = readResponse(socket.getInputStream());
			assertTrue(first, first.startsWith("HTTP/1.1 200 OK\r\n"));
			assertTrue(first, first.contains("Connection: Keep-Alive\r\n"));
			assertTrue(first, first.contains("Content-Type: text/plain; charset=utf-8\r\n"));
			assertEquals("GET /a null [1]", Http.body(first));
			// The second request asks for no keep-alive, so the server answers with Connection:
			// Close and then closes the socket, which the read of -1 confirms.
			String second = readResponse(socket.getInputStream());
			assertEquals("POST /b v [2]", Http.body(second));
			assertTrue(second, second.contains("Connection: Close\r\n"));
			assertEquals(-1, socket.getInputStream().read());
		}

		String head = Http.exchange(server, "HEAD /a HTTP/1.0\r\n\r\n");
		assertTrue(head, head.startsWith("HTTP/1.0 200 OK\r\n"));
		// The header gives the length the echo body would have, "HEAD /a null null" being 17
		// bytes, yet no body follows the headers.
		assertTrue(head, head.endsWith("Content-Length: 17\r\n\r\n"));

		int port = server.getPort();
		server.stop();
		server = null;
		// the listening socket goes away once the accept call it blocks has returned
		while (true) {
			try {
				// Connections keep succeeding until the listening socket is closed. The first
				// ConnectException ends the loop, and the test timeout bounds it.
				new Socket("127.0.0.1", port).close();
				Thread.sleep(10);
			} catch (ConnectException expected) {
				break;
			}
		}
	}

	@Test(timeout = 20000)
	public void readsUrlEncodedParametersAndMultipartUploads() throws Exception {
		// %C3%BC is the UTF-8 encoding of ü, and the repeated x collects both of its values in
		// order.
		assertEquals("GET /p J\u00fcrgen [1, 2]", Http.body(Http.get(server, "/p?Name=J%C3%BCrgen&x=1&x=2")));

		String multipart = "--XYZ\r\nContent-Disposition: form-data; name=\"comment\"\r\n\r\nhi there\r\n"
				+ "--XYZ\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nline1\r\n--XY line2\r\n--XYZ--\r\n";
		// The file content "line1\r\n--XY line2" is 17 bytes long. "--XY" matches only part of the
		// boundary "--XYZ", so it stays in the content.
		assertEquals("a.txt|text/plain|17|line1\r\n--XY line2|hi there", upload("XYZ", multipart));
	}

	private String upload(String boundary, String multipart) throws IOException {
		// Content-Length uses the character count, which equals the byte count because the body is
		// ASCII. HTTP/1.0 makes the server close after replying, which ends exchange's read.
		return Http.body(Http.exchange(server, "POST /upload HTTP/1.0\r\nContent-Type: multipart/form-data; boundary="
				+ boundary + "\r\nContent-Length: " + multipart.length() + "\r\n\r\n" + multipart));
	}

	@Test(timeout = 20000)
	public void readsEachFileOfAMultipartMixedFieldAndTheFieldsAfter() throws Exception {
		String file = "\r\n--BbC04y\r\nContent-Disposition: file; filename=\"%s.txt\"\r\n\r\n%s";
		// Field f holds a multipart/mixed part with its own boundary, containing two files that
		// declare no content type.
		String multipart = "--AaB03x\r\nContent-Disposition: form-data; name=\"f\"\r\n"
				+ "Content-Type: multipart/mixed; boundary=BbC04y\r\n" + String.format(file, "1", "one")
				+ String.format(file, "2", "two") + "\r\n--BbC04y--\r\n"
				+ "--AaB03x\r\nContent-Disposition: form-data; name=\"comment\"\r\n\r\nafter\r\n--AaB03x--\r\n";
		// Each file without a Content-Type is reported as application/octet-stream, and the
		// comment field after the nested part is still read.
		assertEquals("1.txt|application/octet-stream|3|one|2.txt|application/octet-stream|3|two|after",
				upload("AaB03x", multipart));
	}

	@Test(timeout = 20000)
	public void truncatedMultipartBodyGetsErrorReply() throws Exception {
		try (Socket socket = Http.connect(server)) {
			// Declares 500 body bytes but sends only two, then half-closes the socket, so the
			// server meets end of stream mid-body and replies with 500.
			socket.getOutputStream().write(Strings.asciiBytes("POST /upload HTTP/1.0\r\n"
					+ "Content-Type: multipart/form-data; boundary=XYZ\r\nContent-Length: 500\r\n\r\n\r\n"));
			socket.shutdownOutput();
			String response = new String(socket.getInputStream().readAllBytes(), "ASCII");
			assertTrue(response, response.startsWith("HTTP/1.0 500 "));
		}
	}

	@Test(timeout = 20000)
	public void decodesChunkedRequestAndSendsChunkedResponse() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ "/chunks").openConnection();
		connection.setRequestMethod("PUT");
		connection.setDoOutput(true);
		// A chunk size of 4 makes "abcdefghij" arrive as chunks of 4, 4 and 2 bytes, which the
		// server must join back together.
		connection.setChunkedStreamingMode(4);
		connection.setReadTimeout(5000);
		connection.getOutputStream().write(Strings.asciiBytes("abcdefghij"));
		assertEquals(200, connection.getResponseCode());
		assertEquals("chunked", connection.getHeaderField("Transfer-Encoding"));
		// The body is "got " followed by the ten bytes repeated 1000 times, 10004 bytes in all.
		assertEquals("got " + "abcdefghij".repeat(1000), new String(connection.getInputStream().readAllBytes(), "ASCII"));
		connection.disconnect();
	}

	@Test(timeout = 20000)
	public void keepsTheConnectionAfterAChunkedResponse() throws Exception {
		String response = Http.exchange(server, "GET /chunks HTTP/1.1\r\nConnection: keep-alive\r\nContent-Length: 0\r\n\r\n"
				+ "GET /a HTTP/1.1\r\nContent-Length: 0\r\n\r\n");
		// The request body is empty, so the chunked reply is a single 4-byte chunk, "got ", then
		// the zero-length last chunk. The second response follows directly on the same connection.
		assertTrue(response, response.contains("4\r\ngot \r\n0\r\n\r\nHTTP/1.1 200 OK\r\n"));
		// The second request sends no keep-alive, so the server closes after answering it and
		// exchange returns.
		assertTrue(response, response.endsWith("\r\n\r\nGET /a null null"));
	}

	@Test(timeout = 20000)
	public void garbledChunkLineReachesTheReader() throws Exception {
		// "xyz" is not a chunk size, so the /chunks handler fails while reading the body, and the
		// wrapped error reaches the client as a 500.
		String response = Http.exchange(server, "PUT /chunks HTTP/1.1\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\nxyz\r\n");
		assertTrue(response, response.startsWith("HTTP/1.1 500 "));
	}

	@Test(timeout = 20000)
	public void chunkedBodyCutOffIsAnEOFError() throws Exception {
		for (String cut : new String[] { "5\r\nab", "3\r\nabc\r\n" }) // within a chunk, where a chunk header is due
			try {
				// "5\r\nab" stops two bytes into a five-byte chunk, and "3\r\nabc\r\n" stops where
				// the next chunk header is due.
				new ChunkDecoderInputStream(new ByteArrayInputStream(Strings.asciiBytes(cut))).readAllBytes();
				fail(cut);
			} catch (EOFException expected) {
			}
	}

	@Test(timeout = 20000)
	public void serviceExceptionAndGarbledRequestGetErrorStatus() throws Exception {
		String response = Http.get(server, "/fail");
		assertTrue(response, response.startsWith("HTTP/1.0 404 Not Found\r\n"));

		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger(HTTPServer.class).addAppender(appender);
		try {
			// A garbled request line should get a 400 and an error log entry; SimpleLayout writes
			// that entry as the level, a dash and the message.
			response = Http.exchange(server, "this is not a request line\r\n\r\n");
		} finally {
			// Removed in finally so later logging is not captured, even if the exchange throws.
			Logger.getLogger(HTTPServer.class).removeAppender(appender);
		}
		assertTrue(response, response.startsWith("HTTP/1.0 400 Bad Request\r\n"));
		assertTrue(log.toString(), log.toString().contains("ERROR - HTTP request refused"));
	}
}
