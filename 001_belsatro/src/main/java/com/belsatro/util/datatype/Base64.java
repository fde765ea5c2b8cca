package com.belsatro.util.datatype;

/**
 * Base64 conversion with the standard alphabet, padding and no line breaks, done by
 * {@link java.util.Base64}.
 */
public class Base64
{
    private Base64()
    {
    }

    public static String byteArrayToBase64( byte[] bytes )
    {
        return java.util.Base64.getEncoder().encodeToString( bytes );
    }

    public static byte[] base64ToByteArray( String s )
    {
        // Throws IllegalArgumentException on characters outside the alphabet or bad padding; line
        // breaks are rejected too.
        return java.util.Base64.getDecoder().decode( s );
    }
}
