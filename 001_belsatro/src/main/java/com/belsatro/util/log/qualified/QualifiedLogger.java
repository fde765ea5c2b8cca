package com.belsatro.util.log.qualified;

import com.belsatro.util.log.Logger;

/**
 * A logger that also logs messages identified by a {@link MessageID}.
 */
public interface QualifiedLogger extends Logger
{
    /**
     * The params fill the placeholders of the message text in order, {0} taking the first.
     */
    void error(MessageID id, Throwable t, Object... params);
}
