/*
 * Serves one client connection: run() repeatedly builds a Transaction, has it parse a request from
 * the shared buffered input, passes it to the server's handler and writes the response to the
 * shared buffered output, looping while the request asked for keep-alive. Parsing covers the
 * request line, headers and query string, and for POST either a url-encoded line or
 * multipart/form-data, whose plain fields go into the parameter map and whose files go into stream
 * buffers from the server's factory. Any exception ends the loop, is answered with a bare status
 * line where possible, and is logged. doClose, supplied by subclasses, runs at the end in every
 * case.
 */
package com.belsatro.util.httpservice;

import com.belsatro.util.base.Strings;
import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import javax.activation.MimeType;
import javax.activation.MimeTypeParameterList;
import javax.activation.MimeTypeParseException;

/**
 * This class represents a unit of work processing one (client) socket /
 * connection.
 * 
 * @see HTTPServer
 */
abstract class ClientSession implements Runnable {

    /**
     * Holds the parsed state of one request and serves it to the handler as a Request; receive()
     * must run first, because every getter reads fields that it sets.
     */
    protected class Transaction implements Request {

        private static final String CRLF = "\r\n";
        private Method method;
        private URI uri;
        private ProtocolVersion version;
        /**
         * Lower-cased header names mapped to their values in arrival order; simple requests get an
         * empty map.
         */
        private Map<String, List<String>> requestHeaders;
        private InputStream contentStream;
        /**
         * Query and form values by name; a name given without '=' gets an entry with an empty
         * list.
         */
        private final HashMap<String, List<String>> parameters = new HashMap<String, List<String>>();
        private final HashMap<String, List<Upload>> uploads = new HashMap<String, List<Upload>>();
        /**
         * Becomes true only when the Connection header is keep-alive and createContentStream finds
         * a way to frame the body.
         */
        private boolean keepAlive = false;

        /**
         * Returns false when no request line arrives (end of stream or an empty line), which makes
         * run stop; malformed input throws ServiceException with BAD_REQUEST.
         */
        boolean receive() throws IOException, MimeTypeParseException {
            final HeaderInputStream headerStream = new HeaderInputStream(in);
            try {
                String line = headerStream.readLine();
                if (line == null || line.length() == 0) {
                    logger.debug("Request processing aborted prematurely");
                    return false; // Preempted
                }

                // Split on single spaces: "GET /a HTTP/1.1" gives three parts, "GET /a" gives two
                // and is treated as a simple request.
                final String[] parts = line.split(" ");
                if (parts.length < 2 || parts.length > 3)
                    throw new ServiceException(Status.BAD_REQUEST, "Garbled request line: " + line);

                // The method name is matched case-insensitively; an unknown name leaves method
                // null and is rejected.
                this.method = Method.byCaseInsensitiveName(parts[0]);
                if (null == method) {
                    throw new ServiceException(Status.BAD_REQUEST, "Unsupported method " + parts[0]);
                }

                try {
                    this.uri = new URI(parts[1]);
                } catch (final URISyntaxException e) {
                    throw new ServiceException(Status.BAD_REQUEST, "Invalid path " + parts[1]);
                }

                // The version must match an id exactly; a three-part line with no match leaves
                // version null and is refused just below.
                this.version = null;
                if (parts.length != 2) {
                    for (final ProtocolVersion possibleVersion : ProtocolVersion.values()) {
                        if (possibleVersion.id.equals(parts[2])) {
                            this.version = possibleVersion;
                            break;
                        }
                    }
                } else {
                	this.version = ProtocolVersion.SIMPLE;
				}
                if (null == version && parts.length > 2) {
                    throw new ServiceException(Status.BAD_REQUEST, "Unsupported Version " + parts[2]);
                }

                // Simple requests carry no header block, so nothing more is read before the body.
                if (this.version != ProtocolVersion.SIMPLE) {
                    this.requestHeaders = parseHeaders(headerStream);
                } else {
                    this.requestHeaders = Collections.emptyMap();
                }
                // The raw query is passed on so that each name and value is URL-decoded only after
                // splitting, and an encoded '&' or '=' cannot split a value.
                if (null != uri.getRawQuery()) {
                    parseParameters(uri.getRawQuery());
                }

                // A single value such as "Keep-Alive" matches in any case; a comma-separated list
                // of tokens does not.
                keepAlive = "keep-alive".equalsIgnoreCase(getHeader("connection"));

                // Must come after keepAlive is set, since createContentStream clears it when the
                // body length can't be determined.
                this.contentStream = createContentStream(requestHeaders, in);

                // Only POST bodies are parsed here; for other methods the content stream is left
                // to the handler.
                switch (method) {
                case POST:
                    parsePOST(new HeaderInputStream(contentStream));
                    break;
                default:
                    break;
                }
            } finally {
                headerStream.close();
            }
            return true;
        }

        /**
         * Splits on '&' and then on the first '=': "a=1&a=2&b" gives a with [1, 2] and b with an
         * empty list. URLDecoder also turns '+' into a space.
         */
        private void parseParameters(String query) throws UnsupportedEncodingException {
            final StringTokenizer paramTokenizer = new StringTokenizer(query, "&");
            while (paramTokenizer.hasMoreTokens()) {
                final String parameter = paramTokenizer.nextToken();
                final int valueDelim = parameter.indexOf('=');
                String name = parameter;
                String value = null;
                if (valueDelim >= 0) {
                    name = parameter.substring(0, valueDelim);
                    value = parameter.substring(valueDelim + 1);
                }
                name = URLDecoder.decode(name, "UTF-8");
                if (null != value) {
                    value = URLDecoder.decode(value, "UTF-8");
                }
                List<String> values = parameters.get(name);
                if (null == values) {
                    values = new ArrayList<String>();
                    parameters.put(name, values);
                }
                if (null != value) {
                    values.add(value);
                }
            }
        }

        /**
         * Chooses the body framing: chunked when the first transfer-encoding value is "chunked",
         * else a limit of content-length bytes, else the raw connection stream read until close,
         * which rules out keep-alive.
         */
        private InputStream createContentStream(Map<String, List<String>> headers, InputStream inputStream)
                throws ServiceException, UnsupportedEncodingException {

            if (headers.containsKey("transfer-encoding") && headers.get("transfer-encoding").get(0).equalsIgnoreCase("chunked")) {
                return new ChunkDecoderInputStream(inputStream);
            } else if (headers.containsKey("content-length")) {
                // A non-numeric length throws NumberFormatException, which is not a
                // ServiceException and so reaches run's generic handler.
                final long contentLength = Integer.parseInt(headers.get("content-length").get(0));
                return new SizeLimitInputStream(inputStream, contentLength);
            }
            keepAlive = false;
            return inputStream;
        }

        /**
         * Reads header lines up to an empty line or the end of the stream; names are lower-cased,
         * values trimmed, and a repeated name adds to its list.
         */
        private Map<String, List<String>> parseHeaders(HeaderInputStream stream) throws IOException, ServiceException {
            final HashMap<String, List<String>> headers = new HashMap<String, List<String>>();
            String key = null;
            // key and index point at the last value added, so a folded continuation line can be
            // appended to it.
            int index = -1;
            while (true) {
                String line = stream.readLine();
                if (null == line || line.length() == 0) {
                    break;
                }

                // continuation line of a folded header
                if (Character.isWhitespace(line.charAt(0)) && key != null) {
                    // "X-A: one" followed by " two" gives "onetwo": the trim drops the leading
                    // whitespace and no space is inserted. A whitespace-led line before any header
                    // falls through to the colon check.
                    headers.get(key).set(index, headers.get(key).get(index) + line.trim());
                    continue;
                }

                final int colon = line.indexOf(':');
                // Rejects a line with no colon and one whose name would be empty.
                if (colon <= 0) {
                    throw new ServiceException(Status.BAD_REQUEST, "Invalid header line: " + line);
                }

                key = line.substring(0, colon).toLowerCase();
                final String value = line.substring(colon + 1).trim();
                List<String> values = headers.get(key);
                if (null == values) {
                    values = new LinkedList<String>();
                    headers.put(key, values);
                }
                values.add(value);
                index = values.size() - 1;
            }
            return headers;
        }

        private void handleMultipartFormData(final String boundary, HeaderInputStream stream) throws IOException {
            // The factory is checked up front, before any part is read, because file parts are
            // stored in buffers it creates.
            if (null == httpServer.getStreamBufferFactory()) {
                throw new ServiceException("Can't handle multipart/form-data: no stream buffer factory");
            }
            // For boundary "xyz" the part delimiter line is "--xyz" and the closing one is
            // "--xyz--".
            final String delimiter = "--" + boundary;
            // Skip leading data as specified in 
            // http://www.w3.org/Protocols/rfc1341/7_2_Multipart.html
            if (!findSectionStart(stream, delimiter)) {
                return;  // empty multipart/form-data
            }
            while (!handleMultipartSection(stream, delimiter));
        }

        /**
         * Returns true at a delimiter line and false at the closing delimiter, and skips only
         * blank lines in between; also used after a nested multipart/mixed part to find the next
         * outer section.
         */
        private boolean findSectionStart(HeaderInputStream stream, final String delimiter) throws IOException,
                ServiceException {
            /*
             * Skip leading data as specified in
             * http://www.w3.org/Protocols/rfc1341/7_2_Multipart.html
             */
            final String closeDelimiter = delimiter + "--";
            for (;;) {
                final String line = stream.readLine();
                if (null == line) {
                    throw new ServiceException("Unexpected end of stream parsing multipart/form-data");
                }
                final String trimmedLine = line.trim();
                if (trimmedLine.equals(closeDelimiter)) {
                     return false; // empty multipart/form-data
                }
                if (trimmedLine.equals(delimiter)) {
                    return true;  // beginning of a multipart section
                }
                if (trimmedLine.length() != 0) {
                    throw new ServiceException("Unexpected data found parsing multipart/form-data: " + trimmedLine);
                }
            }
        }

        /**
         * Parses one part's headers and sends its body to a handler chosen by disposition and
         * content type; returns true when the boundary after the part was the closing one, which
         * ends the loop in handleMultipartFormData.
         */
        private boolean handleMultipartSection(HeaderInputStream stream, final String delimiter) throws IOException,
                ServiceException {
            final Map<String, List<String>> headers = parseHeaders(stream);

            // next line: Content-Disposition: form-data; name="comment"
            final List<String> contentDispHeaderValues = headers.get("content-disposition");
            if (null == contentDispHeaderValues) {
                throw new ServiceException("Missing content-disposition header parsing multipart/form-data");
            }
            String contentDisposition = contentDispHeaderValues.get(0);
            // For "form-data; name=\"comment\"" the parameter list is parsed from ";" on, giving
            // name "comment", and the disposition becomes "form-data"; a ';' at index 0 is not
            // split off.
            int index = contentDisposition.indexOf(";");
            final String name;
            final MimeTypeParameterList params;
            try {
                if (index > 0) {
                    params = new MimeTypeParameterList(contentDisposition.substring(index));
                    contentDisposition = contentDisposition.substring(0, index);
                } else {
                    params = new MimeTypeParameterList("");
                }
            } catch (MimeTypeParseException e) {
                throw new ServiceException("Invalid header found parsing multipart/form-data: " + e.getMessage());
            }

            boolean isLastMimePart = false;

            try {
                name = params.get("name");
                final String filename = params.get("filename");

                // A part without its own content type is taken as text/plain.
                MimeType itemContentType = new MimeType("text/plain");
                if (headers.get("content-type") != null) {
                    itemContentType = new MimeType(headers.get("content-type").get(0));
                }

                // Compared case-sensitively: a nested multipart/mixed part holds several files, a
                // filename parameter marks one file, and anything else is a plain text value.
                if (contentDisposition.equals("form-data")) {
                    if (itemContentType.match("multipart/mixed")) {
                        final String multiFileBoundary = itemContentType.getParameter("boundary");
                        if (null == multiFileBoundary) {
                            throw new ServiceException("Invalid multipart/mixed part missing boundary found parsing multipart/form-data");
                        }
                        final String multiFileDelimiter = "--" + multiFileBoundary;
                        isLastMimePart = handleMultiFileUpload(stream, headers, name, multiFileDelimiter, delimiter);

                    } else if (params.get("filename") != null) {
                        isLastMimePart = handleFileUpload(stream, headers, name, filename, delimiter);

                    } else {
                        isLastMimePart = handleFormDataValue(stream, itemContentType, name, delimiter);

                    }
                } else if (contentDisposition.equals("file")) {
                    // A top-level "file" disposition is stored as an upload in the same way as a
                    // form-data part with a filename.
                    isLastMimePart = handleFileUpload(stream, headers, name, filename, delimiter);

                } else {
                    throw new ServiceException("Invalid content-disposition found parsing multipart/form-data: "
                            + contentDisposition);

                }
            } catch (MimeTypeParseException e) {
                throw new ServiceException("Invalid content-type found parsing multipart/form-data: " + e.getMessage());
            }
            return isLastMimePart;
        }

        /**
         * Reads the nested parts between inner delimiters; each must have disposition "file" and
         * is stored as an upload under the outer field name. After the inner closing delimiter it
         * searches for the next outer delimiter and returns true only if the outer closing
         * delimiter comes first.
         */
        private boolean handleMultiFileUpload(HeaderInputStream stream, final Map<String, List<String>> headers,
                final String name, final String delimiter, final String outerDelimiter) throws IOException {
            final String endDelimiter = delimiter + "--";
            String line = stream.readLine();
            for (;;) {
                if (null == line) {
                    throw new ServiceException("Unexpected end of stream parsing multipart/mixed");
                }
                final String trimmedLine = line.trim();
                if (trimmedLine.equals(endDelimiter)) {
                    // findSectionStart returns false at the outer closing delimiter, so the
                    // negation reports that this was the last outer part.
                    return !findSectionStart(stream, outerDelimiter);
                }
                if (trimmedLine.equals(delimiter)) {
                    final Map<String, List<String>> partHeader = parseHeaders(stream);
                    final List<String> disposition = partHeader.get("content-disposition");
                    if (null == disposition) {
                        throw new ServiceException(
                                "Missing content-disposition in a multipart/mixed part within multipart/form-data");
                    }
                    final String paramString = disposition.get(0);
                    final int index = paramString.indexOf(";");
                    final String dispositionType = (index > 0) ? paramString.substring(0, index) : paramString;
                    if (!dispositionType.equals("file")) {
                        throw new ServiceException(
                                "Unexpected content-disposition in a multipart/mixed part within multipart/form-data: "
                                        + disposition.get(0));
                    }

                    final MimeTypeParameterList params;
                    try {
                        if (index > 0) {
                            params = new MimeTypeParameterList(paramString.substring(index));
                        } else {
                            params = new MimeTypeParameterList("");
                        }
                    } catch (MimeTypeParseException e) {
                        throw new ServiceException("Invalid header found parsing multipart/form-data: "
                                + e.getMessage());
                    }
                    final String filename = params.get("filename");

                    // the file's copy has read the boundary line after it: this one again, or the closing one
                    line = handleFileUpload(stream, partHeader, name, filename, delimiter) ? endDelimiter : delimiter;
                } else {
                    // Any line other than an inner delimiter is skipped until one appears.
                    line = stream.readLine();
                }
            }
        }

        /**
         * Collects the part's bytes in memory and accepts only text/plain, decoding with the
         * part's charset parameter or ASCII when none is given, e.g. charset=UTF-8 decodes
         * multibyte text.
         */
        private boolean handleFormDataValue(HeaderInputStream stream, final MimeType itemContentType, final String name,
                final String delimiter) throws IOException, MimeTypeParseException {
            final ByteArrayOutputStream collectedValue = new ByteArrayOutputStream();
            // copyMimePart reports whether the closing delimiter ended the part; the size counter
            // is not used here.
            boolean isLastSection = stream.copyMimePart(collectedValue, delimiter, new AtomicLong());
            final byte[] data = collectedValue.toByteArray();
            if (itemContentType.match("text/plain")) {
                List<String> values = parameters.get(name);
                if (null == values) {
                    values = new ArrayList<String>();
                    parameters.put(name, values);
                }
                String charset = itemContentType.getParameter("charset");
                if (charset == null)
                    charset = "ASCII";
                values.add(new String(data, charset));
            } else {
                throw new ServiceException("Invalid content-type found parsing multipart/form-data: "
                        + itemContentType);
            }
            return isLastSection;
        }

        /**
         * Streams the part into a new buffer from the server's factory and records an Upload whose
         * getters read the captured headers, file name and the size counted by copyMimePart.
         */
        private boolean handleFileUpload(HeaderInputStream stream, final Map<String, List<String>> partHeaders,
                final String name, final String filename, final String delimiter) throws IOException {
            final StreamBuffer streamBuffer = httpServer.getStreamBufferFactory().create();
            final OutputStream out = streamBuffer.getOutputStream();
            final AtomicLong size = new AtomicLong();
            boolean isLastSection = stream.copyMimePart(out, delimiter, size);

            // The output side is closed once the copy ends; the Upload later reads the data back
            // through the buffer's input stream provider.
            out.close();
            
            List<Upload> valueUploads = uploads.get(name);
            if (null == valueUploads) {
                valueUploads = new ArrayList<Upload>();
                uploads.put(name, valueUploads);
            }
            valueUploads.add(new Upload() {
                public InputStream get() throws IOException {
                    return streamBuffer.getInputStreamProvider().get();
                }
                public String getName() {
                    return name;
                }
                public String getFileName() {
                    return filename;
                }
                public String getContentType() {
                    final List<String> contentTypes = partHeaders.get("content-type");
                    // A file part without its own content type reports application/octet-stream.
                    return (null != contentTypes) ? contentTypes.get(0) : "application/octet-stream";
                }
                public long getSize() {
                    return size.get();
                }
            });
            return isLastSection;
        }

        /**
         * A missing content-type becomes the placeholder "unknown/unknown", which fails the
         * multipart match, so the body is read as url-encoded.
         */
        private void parsePOST(HeaderInputStream stream) throws MimeTypeParseException, IOException {
            String contentType = getHeader("content-type");
            final MimeType contentTypeHeader;
            if (null != contentType) {
                contentTypeHeader = new MimeType(contentType);
            } else {
                contentTypeHeader = new MimeType("unknown", "unknown");
            }

            if (null != contentTypeHeader && contentTypeHeader.match("multipart/form-data")) {
                final String boundary = contentTypeHeader.getParameter("boundary");
                if (null == boundary) {
                    throw new ServiceException(Status.BAD_REQUEST, "multipart/form-data has no boundary parameter");
                }
                handleMultipartFormData(boundary, stream);

            } else {
                // assume default url form encoded
                String line = stream.readLine();
                // Only the first line of the body is parsed as url-encoded parameters; an empty
                // body adds none.
                if (null != line) {
                    line = line.trim();
                    parseParameters(line);
                }
            }
        }

        public Method getMethod() {
            return method;
        }

        public URI getURI() {
            return uri;
        }

        public String getPath() {
            return uri.getPath();
        }

        public Map<String, List<String>> getHeaders() {
            return requestHeaders;
        }

        /**
         * The name is lower-cased to match the keys from parseHeaders, so lookup ignores case;
         * only the first value is returned.
         */
        public String getHeader(final String name) {
            final List<String> values = requestHeaders.get(name.toLowerCase());
            return (values != null && !values.isEmpty()) ? values.get(0) : null;
        }

        public Map<String, List<String>> getParameters() {
            return parameters;
        }

        /**
         * Returns null for a name given without '=', such as "b" in "a=1&b", because its list is
         * empty.
         */
        public String getParameter(final String name) {
            final List<String> values = parameters.get(name);
            return (values != null && !values.isEmpty()) ? values.get(0) : null;
        }

        public InputStream getStream() {
            return contentStream;
        }

        public ProtocolVersion getVersion() {
            return version;
        }

        /**
         * Writes the status line and the server's headers as ISO-8859-1 text, then hands the
         * output to the response. A simple request gets only "code reason" and the body; otherwise
         * Connection, Content-Type, Date and Server follow the status line.
         */
        public void send(Response response) throws IOException {
        	final OutputStreamWriter responseHeaders = new OutputStreamWriter(out, "iso8859-1");
            final Status status = response.getStatus();
            if (version == ProtocolVersion.SIMPLE) {
            	responseHeaders.write(status.getCode() + " " + status.getReason() + CRLF);
				// The writer buffers characters, so it is flushed before the response writes to
				// out directly; otherwise the header text could land after the body.
				responseHeaders.flush();
                response.send(version, out);
                return;
            }
            responseHeaders.write(version.id + " " + status.getCode() + " " + status.getReason() + CRLF);

            if (isKeepAlive()) {
                responseHeaders.write("Connection: Keep-Alive" + CRLF);
            } else {
                responseHeaders.write("Connection: Close" + CRLF);
            }
            responseHeaders.write("Content-Type: " + response.getMimeType() + CRLF);
            responseHeaders.write("Date: " + httpDateFormat.format(new Date()) + CRLF);
            responseHeaders.write("Server: belsatro utils HTTP server/1.0" + CRLF);
            responseHeaders.flush();
 
            // A HEAD request goes to sendHeadersOnly instead of send.
            if (!method.equals(Method.HEAD)) {
                response.send(version, out);
            } else {
                response.sendHeadersOnly(version, out);
            }
            out.flush();
        }

        public SocketAddress getClientAddress() {
            return socketAddress;
        }

        public boolean isKeepAlive() {
            return keepAlive;
        }

        public String getPathInfo() {
            return getPath();
        }

        public Map<String, List<Upload>> getUploads() {
            return uploads;
        }
    }

    /**
     * Logs under the HTTPServer category.
     */
    private static final Logger logger = LoggerFactory.getLogger(HTTPServer.class);
    private final HTTPServer httpServer;
    /**
     * Set to GMT in the constructor; each session has its own instance, since SimpleDateFormat is
     * not thread-safe.
     */
    private final SimpleDateFormat httpDateFormat = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    private final SocketAddress socketAddress;

    /**
     * input and output streams are buffered so that the HTTP handler's methods
     * can freely use unbuffered access.
     */
    private final BufferedInputStream in;
    private final BufferedOutputStream out;

    public ClientSession(HTTPServer httpServer, SocketAddress socketAddress, InputStream inputStream, OutputStream outputStream) throws IOException {
        this.httpServer = httpServer;
        this.socketAddress = socketAddress;
        this.httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Buffers input with a capacity of 8500 bytes.
        this.in = new BufferedInputStream(inputStream, 8500); // input buffer size
        this.out = new BufferedOutputStream(outputStream);
    }

    /**
     * Handles requests in turn on this connection until one lacks keep-alive, the client stops
     * sending, or an exception ends the session.
     */
    public void run() {
        Transaction tx = null;
        try {
            do {
                tx = new Transaction();
                // With no request to read it returns at once, and the finally block still closes
                // the session.
                if (!tx.receive()) {
                    return;
                }

                try {
                    Response response = httpServer.getHandler().serve(tx);
                    if (null != response) {
                        tx.send(response);
                    }
                } catch (ServiceException e) {
                    tx.send(e.toResponse());
                }
                out.flush();
            } while (tx.isKeepAlive());

        } catch (Exception e) {
            try {
                // Failures in parsing or sending get a bare status line: the exception's own
                // response, or Response.error() for anything else.
                send(tx, e instanceof ServiceException ? ((ServiceException) e).toResponse() : Response.error().build());
                out.flush();
            } catch (IOException e1) {
                // in doubt this is ok, the client has gone.
            }
            // Logged after the reply attempt, whether or not the reply reached the client.
            logger.error(e instanceof ServiceException ? "HTTP request refused" : "Internal HTTP server error", e);
        } finally {
            try {
                // Runs on every exit path, including the early return when no request arrives.
                doClose();
            } catch (IOException e) {
                logger.error("Failed to terminate session", e);
            }
        }
    }

    /**
     * Closes the internal streams. Needs to be implemented in lower level
     * subclasses.
     * 
     * @throws IOException
     */
    abstract void doClose() throws IOException;

    /**
     * Writes the version id, a space, the code, the reason and a blank line, with no headers; a
     * null version, left when parsing failed early, falls back to HTTP10 and a simple request
     * omits the version.
     */
    private void send(Transaction tx, Response response) throws IOException {
        if (tx.getVersion() != ProtocolVersion.SIMPLE)
            out.write(Strings.utf8Bytes((null != tx.getVersion() ? tx.getVersion() : ProtocolVersion.HTTP10).id + " "));
        final Status status = response.getStatus();
        out.write(Strings.utf8Bytes(status.getCode() + " " + status.getReason() + Transaction.CRLF + Transaction.CRLF));
    }
}
