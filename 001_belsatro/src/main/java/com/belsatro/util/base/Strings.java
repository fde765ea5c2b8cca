package com.belsatro.util.base;

import java.nio.charset.StandardCharsets;

/**
 * String encoding helpers.
 */
public final class Strings
{
    private Strings() {}

    /** @return the US-ASCII bytes of the string */
    public static byte[] asciiBytes(String s)
    {
        // Characters outside US-ASCII are replaced by the charset's replacement byte, a question
        // mark.
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** @return the UTF-8 bytes of the string */
    public static byte[] utf8Bytes(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
