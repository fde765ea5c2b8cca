/*
 * Tests the handlers package through a live server whose single handler is a PathDispatcher. It
 * covers prefix mapping with path info, ResourceFileServer serving classpath resources (including
 * from a folder whose name holds a space), and OnEDTRequestHandler running a handler on the Swing
 * event thread. Each test maps its handlers on the shared dispatcher before sending HTTP/1.0 GETs.
 */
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

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HandlersTest {

	private final PathDispatcher dispatcher = new PathDispatcher();

	private HTTPServer server;

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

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
		// "a" has no leading slash yet still serves /a paths. map returns the dispatcher, which is
		// what allows the chained call.
		dispatcher.map("a", named("A")).map("/a/b", named("B"));
		// The longer prefix /a/b wins, and the rest of the path becomes the path info.
		assertEquals("B:/c/d", Http.body(Http.get(server, "/a/b/c/d")));
		// /a/bc does not fall under /a/b, so A handles it with path info /bc. A bare /a gives
		// empty path info, and an unmapped path gets a 404.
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

		// A path ending in "/" serves the directory's index page, typed text/html.
		String index = Http.get(server, "/static/");
		assertTrue(index, index.contains("Content-Type: text/html\r\n"));
		assertEquals("<p>index</p>\n", Http.body(index));

		// A path that climbs out of the root with ".." is refused with 403, while a missing
		// resource gives 404.
		assertTrue(Http.get(server, "/static/../secret.txt").startsWith("HTTP/1.0 403 "));
		assertTrue(Http.get(server, "/static/missing.txt").startsWith("HTTP/1.0 404 "));
	}

	@Test(timeout = 20000)
	public void servesResourcesWhosePathsHoldASpace() throws Exception {
		// a class loaded from "a b/" finds its resources there, under escaped URLs
		Path root = folder.newFolder("a b").toPath();
		Path classFile = root.resolve(RequestHandler.class.getName().replace('.', '/') + ".class");
		Files.createDirectories(classFile.getParent());
		Files.copy(RequestHandler.class.getResourceAsStream("RequestHandler.class"), classFile);
		Files.createDirectories(root.resolve("web/sub"));
		Files.write(root.resolve("web/sub/index.html"), "<p>sub</p>".getBytes("ASCII"));
		Files.write(root.resolve("web/a b.txt"), "a b".getBytes("ASCII"));
		// With a null parent, this loader takes RequestHandler from the class file copied into "a
		// b", so resources are looked up relative to that folder.
		Class<?> base = new URLClassLoader(new URL[] { root.toUri().toURL() }, null).loadClass(RequestHandler.class.getName());
		dispatcher.map("/space", new ResourceFileServer(base, "/web"));
		assertEquals("<p>sub</p>", Http.body(Http.get(server, "/space/sub/")));
		// %20 in the request decodes to the space in the file name "a b.txt".
		assertEquals("a b", Http.body(Http.get(server, "/space/a%20b.txt")));
	}

	@Test(timeout = 20000)
	public void runsHandlerOnEventThreadAndPassesItsStatus() throws Exception {
		// The wrapped handler's ServiceException status passes through, so /deny answers 403
		// Forbidden.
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
