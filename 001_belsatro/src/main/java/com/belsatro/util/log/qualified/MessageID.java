package com.belsatro.util.log.qualified;

/**
 * Identifies a qualified log message; implemented by enums whose constants carry a
 * {@link com.belsatro.util.log.internal.msgrepo.LogMessage}.
 */
public interface MessageID
{
    /**
     * The adapter reads the component from the enum's annotation, not from this method.
     */
    String getComponentID();
}
