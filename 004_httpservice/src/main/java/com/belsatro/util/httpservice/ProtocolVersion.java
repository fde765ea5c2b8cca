/*
 * HTTP versions a response answers with; SIMPLE has an empty id.
 */
package com.belsatro.util.httpservice;

enum ProtocolVersion {

	HTTP11("HTTP/1.1"),
	HTTP10("HTTP/1.0"),
	SIMPLE("");

	public final String id;

	private ProtocolVersion(String id) {
		this.id = id;
	}
}
