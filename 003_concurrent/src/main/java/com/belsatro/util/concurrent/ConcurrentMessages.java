/*
 * Log message IDs for the concurrency component; its one message quotes the task as argument zero,
 * and getComponentID repeats the ID given in the annotation.
 */
package com.belsatro.util.concurrent;

import com.belsatro.util.log.internal.msgrepo.LogMessage;
import com.belsatro.util.log.internal.msgrepo.MessageComponentID;
import com.belsatro.util.log.qualified.MessageID;

@MessageComponentID("UTIL.CONCURRENT")
public enum ConcurrentMessages implements MessageID
{
    @LogMessage(value = "Uncaught exception executing task ''{0}''")
    TS_UNCAUGHT_EXCEPTION_IN_TASK;

    @Override
    public String getComponentID()
    {
        return "UTIL.CONCURRENT";
    }
}
