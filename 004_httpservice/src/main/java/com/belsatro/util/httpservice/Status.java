package com.belsatro.util.httpservice;

/**
 * An HTTP status: code and reason phrase.
 */
public class Status {

	public static final Status FOUND = new Status(200, "OK");
	public static final Status BAD_REQUEST = new Status(400, "Bad Request");
	public static final Status FORBIDDEN = new Status(403, "Forbidden");
	public static final Status NOT_FOUND = new Status(404, "Not Found");
	public static final Status SERVER_ERROR = new Status(500, "Internal Server Error");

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
