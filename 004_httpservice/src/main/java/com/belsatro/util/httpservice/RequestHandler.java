package com.belsatro.util.httpservice;

/**
 * Implement a request handler.
 */
public interface RequestHandler {

	/**
	 * A ServiceException carries the status to answer with; its toResponse builds a response with
	 * only that status.
	 */
	Response serve(Request request) throws ServiceException;
}
