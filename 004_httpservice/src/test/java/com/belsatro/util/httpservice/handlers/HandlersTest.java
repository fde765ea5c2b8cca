package com.belsatro.util.httpservice.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsatro.util.httpservice.HTTPServer;
import com.belsatro.util.httpservice.Http;
import com.belsatro.util.httpservice.Request;
import com.belsatro.util.httpservice.RequestHandler;
import com.belsatro.util.httpservice.Response;
import com.belsatro.util.httpservice.ServiceException;
import com.belsatro.util.httpservice.Status;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HandlersTest {

	private final PathDispatcher dispatcher = new PathDispatcher();

	private HTTPServer server;

	/** Answers with its name and the path info it was given. */
	private static RequestHandler named(final String name) {
		return new RequestHandler() {
			public Response serve(Request request) {
				return Response.ok().body(name + ":" + request.getPathInfo()).build();
			}
		};
	}

	@Before
	public void setUp() throws Exception {
		server = Http.start(dispatcher);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test(timeout = 20000)
	public void dispatchesToLongestPrefixWithPathInfo() throws Exception {
		dispatcher.map("a", named("A")).map("/a/b", named("B"));
		assertEquals("B:/c/d", Http.body(Http.get(server, "/a/b/c/d")));
		assertEquals("A:/bc", Http.body(Http.get(server, "/a/bc")));
		assertEquals("A:", Http.body(Http.get(server, "/a")));
		assertTrue(Http.get(server, "/x/a").startsWith("HTTP/1.0 404 "));
	}

	@Test(timeout = 20000)
	public void servesClasspathResources() throws Exception {
		dispatcher.map("/static", new ResourceFileServer("/web"));
		String text = Http.get(server, "/static/hello.txt");
		assertTrue(text, text.contains("Content-Type: text/plain\r\n"));
		assertEquals("hello\n", Http.body(text));

		String index = Http.get(server, "/static/");
		assertTrue(index, index.contains("Content-Type: text/html\r\n"));
		assertEquals("<p>index</p>\n", Http.body(index));

		assertTrue(Http.get(server, "/static/../secret.txt").startsWith("HTTP/1.0 403 "));
		assertTrue(Http.get(server, "/static/missing.txt").startsWith("HTTP/1.0 404 "));
	}

	@Test(timeout = 20000)
	public void runsHandlerOnEventThreadAndPassesItsStatus() throws Exception {
		dispatcher.map("/edt", new OnEDTRequestHandler(new RequestHandler() {
			public Response serve(Request request) throws ServiceException {
				if (request.getPathInfo().equals("/deny"))
					throw new ServiceException(Status.FORBIDDEN);
				return Response.ok().body("on EDT: " + SwingUtilities.isEventDispatchThread()).build();
			}
		}));
		assertEquals("on EDT: true", Http.body(Http.get(server, "/edt/x")));
		assertTrue(Http.get(server, "/edt/deny").startsWith("HTTP/1.0 403 Forbidden\r\n"));
	}
}
