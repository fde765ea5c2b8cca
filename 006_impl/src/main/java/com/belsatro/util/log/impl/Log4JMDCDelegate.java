/*
 * Forwards each IMDCDelegate call straight to log4j's MDC, the per-thread key-value map used in
 * log output, and keeps no state of its own.
 */
package com.belsatro.util.log.impl;

import com.belsatro.util.log.IMDCDelegate;

import org.apache.log4j.MDC;

public class Log4JMDCDelegate implements IMDCDelegate {

    @Override
    public Object get (String key)
    {
        return MDC.get (key);
    }

    @Override
    public void put (String key, Object o)
    {
        MDC.put (key, o);
    }

    @Override
    public void remove (String key)
    {
        MDC.remove (key);
    }
}
