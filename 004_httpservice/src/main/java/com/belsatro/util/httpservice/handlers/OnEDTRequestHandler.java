/*
 * Wraps another handler so that each request is passed to it inside a Callable run through
 * TGASwingUtil.callNow, returning that call's response.
 */
package com.belsatro.util.httpservice.handlers;

import com.belsatro.util.httpservice.Request;
import com.belsatro.util.httpservice.RequestHandler;
import com.belsatro.util.httpservice.Response;
import com.belsatro.util.httpservice.ServiceException;
import com.belsatro.util.swing.TGASwingUtil;

import java.util.concurrent.Callable;

public class OnEDTRequestHandler implements RequestHandler
{
  private final RequestHandler delegate;

  public OnEDTRequestHandler( RequestHandler delegate )
  {
    this.delegate = delegate;
  }

  @Override
  public Response serve( final Request request ) throws ServiceException {
    // The anonymous Callable captures the final request and forwards to the delegate, and its
    // result comes back as this handler's response.
    return TGASwingUtil.callNow( new Callable<Response>( ) {
      public Response call( ) throws Exception {
        return delegate.serve( request );
      }
    } );
  }
}
