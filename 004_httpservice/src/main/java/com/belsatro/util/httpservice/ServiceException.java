/*
 * An IOException that carries the HTTP Status to answer with. The reason-only constructor uses
 * SERVER_ERROR. toResponse builds a response with no body, so an error status gets the default
 * text page when sent.
 */
package com.belsatro.util.httpservice;

import java.io.IOException;

public class ServiceException extends IOException {

	private static final long serialVersionUID = 1L;

	private final Status status;

	public ServiceException(String reason) {
		this(Status.SERVER_ERROR, reason);
	}

	public ServiceException(Status status, String reason) {
		super(reason);
		this.status = status;
	}

	public ServiceException(Status status) {
		super(status.getReason());
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}

	public Response toResponse() {
		return Response.status(status).build();
	}
}
