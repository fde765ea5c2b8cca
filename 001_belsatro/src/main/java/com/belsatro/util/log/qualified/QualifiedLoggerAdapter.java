/*
 * Adapts a Logger to QualifiedLogger. Plain messages pass to the wrapped logger unchanged. A
 * qualified error is first turned into text by format and then logged at error level with its
 * cause. That text comes from annotations read by reflection: the component from the
 * MessageComponentID on the enum type, and the pattern from the LogMessage on the constant's
 * field.
 */
package com.belsatro.util.log.qualified;

import java.text.MessageFormat;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.internal.msgrepo.LogMessage;
import com.belsatro.util.log.internal.msgrepo.MessageComponentID;

/**
 * Wraps a {@link Logger}; a qualified message is logged as "[component] text", the text being the
 * {@link LogMessage} of the enum constant formatted with the parameters.
 */
public class QualifiedLoggerAdapter implements QualifiedLogger
{
    private final Logger logger;

    public QualifiedLoggerAdapter(Logger logger)
    {
        this.logger = logger;
    }

    public void error(MessageID id, Throwable t, Object... params)
    {
        logger.error(format(id, params), t);
    }

    static String format(MessageID id, Object... params)
    {
        // The id must be an enum constant; getDeclaringClass gives the enum type even for a
        // constant that has its own body.
        Class type = ((Enum) id).getDeclaringClass();
        MessageComponentID component = (MessageComponentID) type.getAnnotation(MessageComponentID.class);
        try {
            // Example: component "IO" with pattern "Cannot open {0}" and params ["a.txt"] gives
            // "[IO] Cannot open a.txt". Both the enum type and the constant must carry their
            // annotations.
            LogMessage text = type.getField(((Enum) id).name()).getAnnotation(LogMessage.class);
            return "[" + component.value() + "] " + MessageFormat.format(text.value(), params);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean isDebugEnabled() { return logger.isDebugEnabled(); }

    public boolean isWarnEnabled() { return logger.isWarnEnabled(); }

    public void debug(String message) { logger.debug(message); }

    public void debug(String message, Throwable cause) { logger.debug(message, cause); }

    public void info(String message) { logger.info(message); }

    public void warn(String message) { logger.warn(message); }

    public void error(String message) { logger.error(message); }

    public void error(String message, Throwable cause) { logger.error(message, cause); }

    public void fatal(String message, Throwable cause) { logger.fatal(message, cause); }
}
