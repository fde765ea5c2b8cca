/*
 * Routes each request to the handler registered under the longest path prefix that matches its
 * path info, and hides that prefix from the chosen handler. Prefixes are normalized by map to
 * start and end with "/" and kept in a sorted map. serve normalizes the request path the same way
 * before matching, so a mapped "/api/" also receives a bare "/api". No match yields a not-found
 * response.
 */
package com.belsatro.util.httpservice.handlers;

import com.belsatro.util.httpservice.Request;
import com.belsatro.util.httpservice.RequestHandler;
import com.belsatro.util.httpservice.Response;
import com.belsatro.util.httpservice.ServiceException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class PathDispatcher implements RequestHandler
{
  private final TreeMap<String, RequestHandler> prefixMap = new TreeMap<String, RequestHandler>();

  @Override
  public Response serve( final Request request ) throws ServiceException {
    String rpi = request.getPathInfo();

    if( !rpi.startsWith( "/" ) ) {
      rpi = "/" + rpi;
    }

    if( !rpi.endsWith( "/" ) ) {
      rpi += "/";
    }

    // headMap keeps keys sorted at or before the request path and descendingMap walks them from
    // the largest down, so the longest matching prefix is tried first. For example, with "/a/" and
    // "/a/b/" mapped, "/a/b/c/" hits "/a/b/" before "/a/". Keys that sort early but are not
    // prefixes fail the startsWith check and are skipped.
    for( Map.Entry<String, RequestHandler> entry : prefixMap.headMap( rpi, true ).descendingMap( ).entrySet( ) ) {
      if( rpi.startsWith( entry.getKey( ) ) ) {
        final String prefix = entry.getKey( );
        final String requestPath = request.getPathInfo( );


        return entry.getValue( ).serve( new RequestWrapper( request ) {
          @Override
          public String getPathInfo() {
            // from keeps the prefix's trailing slash as the first character of the remainder.
            // Prefix "/api/" with "/api/users" gives from 4 and "/users". "api/users" lacks the
            // slash, so from is 3, also giving "/users". A bare "/api" gives from 4, equal to its
            // length, so the path is "".
            int from = prefix.length( ) - ( !requestPath.startsWith( "/" ) ? 1 : 0 ) - 1;
            if( from < requestPath.length( ) ) {
              return requestPath.substring( from );
            }
            else {
              return "";
            }
          }
        } );
      }
    }

    return Response.notFound( ).build( );
  }

  /**
   * For example, "api/./v1" is stored as "/api/v1/". Mapping an existing prefix again replaces its
   * handler. Returning this lets calls be chained.
   */
  public PathDispatcher map( String prefix, RequestHandler handler ) {
    URI uri;
    try {
      uri = new URI( prefix.startsWith( "/" ) ? prefix : ( "/" + prefix ) ).normalize( );
      String path = uri.getPath( );

      if( !path.endsWith( "/" ) ) {
        path += "/";
      }
      prefixMap.put( path, handler );
      return this;
    }
    catch( URISyntaxException e ) {
      throw new IllegalArgumentException( "Invalid prefix path", e );
    }
  }

  /**
   * The key is removed exactly as given, so it must be the normalized form that map stored, such
   * as "/api/".
   */
  public void unmap( String path ) {
    prefixMap.remove( path );
  }

  public Map<String, RequestHandler> getMap() {
    return Collections.unmodifiableMap( prefixMap );
  }

  @Override
  public String toString( ) {
    return prefixMap.toString( );
  }
}
