/*
 * Serves GET requests from classpath resources under a base path. The base path is resolved from
 * the request's path info and loaded through a chosen class's getResource. Paths that escape the
 * base are refused. Directories are never listed; for them the configured index files are tried
 * instead. The content type is taken from the file extension through a per-instance map seeded
 * from the defaults.
 */
package com.belsatro.util.httpservice.handlers;

import com.belsatro.util.httpservice.Request;
import com.belsatro.util.httpservice.RequestHandler;
import com.belsatro.util.httpservice.Response;
import com.belsatro.util.httpservice.ServiceException;
import com.belsatro.util.httpservice.Status;
import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ResourceFileServer implements RequestHandler
{
  private static final Logger                    LOG               = LoggerFactory
                                                                       .getLogger( ResourceFileServer.class );

  private final URI                              basePath;
  private final Class<?>                         baseClass;
  /**
   * Tried in this order when the requested path is missing or a directory; the first one found is
   * served.
   */
  private String[]                               indexFileNames    = new String[]
                                                                       {
      "index.html", "index.htm"                                 };

  private static Map<String, String>             DEFAULT_MIME_TYPES = new HashMap<String, String>( );
  /**
   * Starts as a copy of the defaults, so changing it does not touch other instances.
   */
  private Map<String, String>                    mimeTypeMap;

  static {
    DEFAULT_MIME_TYPES.put( "html", "text/html" );
    DEFAULT_MIME_TYPES.put( "htm", "text/html" );
    DEFAULT_MIME_TYPES.put( "txt", "text/plain" );

    DEFAULT_MIME_TYPES.put( "gif", "image/gif" );
    DEFAULT_MIME_TYPES.put( "jpg", "image/jpeg" );
    DEFAULT_MIME_TYPES.put( "png", "image/png" );

    DEFAULT_MIME_TYPES.put( "js", "application/javascript" );
  }

  public ResourceFileServer( String pathPrefix ) throws URISyntaxException {
    this( null, pathPrefix );
  }

  public ResourceFileServer( Class<?> baseClass, String pathPrefix ) throws URISyntaxException {
    mimeTypeMap = new HashMap<String, String>( DEFAULT_MIME_TYPES );

    this.baseClass = baseClass;
    // A trailing "/" is added so that later resolve calls treat the prefix as a directory rather
    // than replacing its last segment; a null prefix becomes "./".
    this.basePath = new URI( pathPrefix != null ? ( pathPrefix.endsWith( "/" ) ? pathPrefix : pathPrefix + "/" ) : "./" ).normalize( );
  }

  public Response serve( Request request ) throws ServiceException {
    // Any method other than GET gets a 404 status carrying a message naming the method.
    if( request.getMethod( ) != Request.Method.GET ) {
      return Response
          .status( new Status( HttpURLConnection.HTTP_NOT_FOUND, "Unsupported method " + request.getMethod( ) ) )
          .body( "Unsupported method " + request.getMethod( ) ).build( );
    }

    String requestPath = request.getPathInfo( );
    try {
      // Prefixing "." makes the request path relative, so "/a/b.html" becomes "./a/b.html" and
      // resolves under basePath instead of replacing it.
      final URI requestURI = new URI( null, null, "." + requestPath, null ).normalize( );

      final String path = basePath.resolve( requestURI ).normalize( ).getPath( );
      // For example, base "/web/" with request "/../x" resolves to "/x", which lies outside the
      // base, so the request gets a forbidden response.
      if( !path.startsWith( basePath.getPath( ) ) ) {
        return Response.status( Status.FORBIDDEN ).build( );
      }

      URL file = (null != baseClass ? baseClass : getClass( )).getResource( path );
      if( null != file ) {
        // A file URL can be checked on disk directly. A jar entry cannot, so one whose name ends
        // in "/" is treated as a directory. Otherwise the same path plus "/" is probed, and if
        // that opens, the entry is a directory too.
        if( file.getProtocol( ).equals( "file" ) ) {
          if( new File( file.toURI( ) ).exists( ) && new File( file.toURI( ) ).isDirectory( ) ) {
            file = null; // we don't allow directory listings
          }
        }
        else if( file.getProtocol( ).equals( "jar" ) ) {
          if( file.getFile( ).startsWith( "file:" ) ) {
            if( file.getFile( ).endsWith( "/" ) ) {
              file = null; // null out if we are inside a directory entry
            }
            else {
              // find out if there is a resource available with the path + "/"
              URL alt = (null != baseClass ? baseClass : getClass( )).getResource( path + "/" );
              InputStream altStream = null != alt ? alt.openStream( ) : null;
              if( null != altStream ) {
                altStream.close( );
                file = null; // again, no directory listing
              }
            }
          }
        }
      }

      if( null == file ) {
        for( String indexFileName : getIndexFileNames( ) ) {
          // Adds a separator only when one is missing, so "/web/docs" and "/web/docs/" both try
          // "/web/docs/index.html".
          String indexFilePath = path + ( path.endsWith( "/" ) ? "" : "/" ) + indexFileName;
          file = (null != baseClass ? baseClass : getClass( )).getResource( indexFilePath );
          if( null != file ) {
            break;
          }
        }
      }
      if( null == file ) {
        LOG.warn( "Requested file not found: " + request.getPathInfo( ) );
        return Response.notFound( ).build( );
      }

      LOG.info( "Serving file: " + request.getPathInfo( ) + " -> " + file );
      // The last dot in the whole URL path is used, so "/web/v1.2/readme" yields "2/readme", finds
      // no entry and falls back to application/octet-stream. Lookup is lowercase, so "PNG" maps
      // like "png".
      int extmarker = file.getFile( ).lastIndexOf( "." );
      String mimetype = "application/octet-stream";
      if( extmarker >= 0 ) {
        final String ext = file.getFile( ).substring( extmarker + 1 );
        String mimetypeFromMap = mimeTypeMap.get( ext.toLowerCase( ) );
        if( null != mimetypeFromMap ) {
          mimetype = mimetypeFromMap;
        }
      }
      return Response.ok( ).body( file.openStream( ), mimetype ).build( );
    }
    catch( URISyntaxException ex ) {
      // A request path that cannot form a URI is answered as not found, with the parser's message
      // as the body.
      return Response.status( Status.NOT_FOUND ).body( ex.getMessage( ) ).build( );
    }
    catch( IOException ex ) {
      // I/O failures, such as opening the probe or the resource stream, become an error response.
      return Response.error( ex ).build( );
    }
  }

  public String[] getIndexFileNames( ) {
    return indexFileNames;
  }

  public void setIndexFileNames( String[] indexFileNames ) {
    this.indexFileNames = indexFileNames;
  }

  public Map<String, String> getMimeTypeMap( ) {
    // This is the live map, so entries added here affect later requests.
    return mimeTypeMap;
  }

  /**
   * Replaces the whole map, so no defaults remain unless the new map includes them.
   */
  public void setMimeTypes( Map<String, String> mimeTypeMap ) {
    this.mimeTypeMap = mimeTypeMap;
  }
}
