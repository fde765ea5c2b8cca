package com.belsatro.util.log.internal.msgrepo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The text of a qualified log message, on an enum constant (java.text.MessageFormat pattern).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LogMessage
{
    /**
     * Placeholders such as {0} are filled, in order, from the params passed to
     * QualifiedLogger.error.
     */
    String value();
}
