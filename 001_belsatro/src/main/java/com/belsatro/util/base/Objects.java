package com.belsatro.util.base;

/**
 * Null-safe helpers for objects and arguments.
 */
public final class Objects
{
    private Objects() {}

    public static boolean equals(Object a, Object b)
    {
        // Two nulls count as equal; otherwise a's equals decides, so argument order matters for
        // asymmetric equals.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * @throws IllegalArgumentException naming the argument when its value is null
     */
    public static void assertNotNull(String name, Object value)
    {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
