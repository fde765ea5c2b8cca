/*
 * Binds the logging interfaces to their log4j implementations; callers go through SINGLETON and
 * get a new factory or delegate object from each call.
 */
package com.belsatro.util.log.impl;

import com.belsatro.util.log.ILoggerFactory;
import com.belsatro.util.log.IMDCDelegate;
import com.belsatro.util.log.INDCDelegate;

public class LoggingBinder {

    public static final LoggingBinder SINGLETON = new LoggingBinder ();

    public ILoggerFactory getLoggerFactory ()
    {
        return new Log4JLogFactory ();
    }

    public INDCDelegate getNDCDelegate ()
    {
        return new Log4JNDCDelegate ();
    }

    public IMDCDelegate getMDCDelegate ()
    {
        return new Log4JMDCDelegate ();
    }
}
