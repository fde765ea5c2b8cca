/*
 * Forwards every Request method, unchanged, to a wrapped request, so a subclass overrides only the
 * answers it alters and inherits the rest. The wrapped request is the only state held, and each
 * result is whatever that request returns.
 */
package com.belsatro.util.httpservice.handlers;

import com.belsatro.util.httpservice.Request;

import java.io.InputStream;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A request that hands every call on to the wrapped request; subclasses override what they change.
 */
public class RequestWrapper implements Request
{
  /**
   * Set once at construction; every method calls through it.
   */
  private final Request request;

  public RequestWrapper( Request request ) {
    this.request = request;
  }

  public Method getMethod( ) {
    return request.getMethod( );
  }

  public URI getURI( ) {
    return request.getURI( );
  }

  public String getPath( ) {
    return request.getPath( );
  }

  public String getPathInfo( ) {
    return request.getPathInfo( );
  }

  public Map<String, List<String>> getHeaders( ) {
    return request.getHeaders( );
  }

  public String getHeader( String key ) {
    return request.getHeader( key );
  }

  public Map<String, List<String>> getParameters( ) {
    return request.getParameters( );
  }

  public Map<String, List<Upload>> getUploads( ) {
    return request.getUploads( );
  }

  public String getParameter( String key ) {
    return request.getParameter( key );
  }

  /**
   * This is the very stream object the wrapped request returns, so bytes read through either one
   * are gone for both.
   */
  public InputStream getStream( ) {
    return request.getStream( );
  }

  public SocketAddress getClientAddress( ) {
    return request.getClientAddress( );
  }
}
