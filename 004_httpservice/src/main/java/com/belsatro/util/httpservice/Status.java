/*
 * Holds an HTTP status code and its reason phrase as an immutable value. It also offers shared
 * instances for the statuses used elsewhere, with their codes taken from the HttpURLConnection
 * constants.
 */
package com.belsatro.util.httpservice;

import java.net.HttpURLConnection;

/**
 * An HTTP status: code and reason phrase.
 */
public class Status {

	public static final Status FOUND = new Status(HttpURLConnection.HTTP_OK, "OK");
	public static final Status BAD_REQUEST = new Status(HttpURLConnection.HTTP_BAD_REQUEST, "Bad Request");
	public static final Status FORBIDDEN = new Status(HttpURLConnection.HTTP_FORBIDDEN, "Forbidden");
	public static final Status NOT_FOUND = new Status(HttpURLConnection.HTTP_NOT_FOUND, "Not Found");
	public static final Status SERVER_ERROR = new Status(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal Server Error");

	private final int code;

	private final String reason;

	public Status(int code, String reason) {
		this.code = code;
		this.reason = reason;
	}

	public int getCode() {
		return code;
	}

	public String getReason() {
		return reason;
	}
}
