package com.belsatro.util.log.internal.msgrepo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The component that the qualified log messages of an enum type belong to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageComponentID
{
    /**
     * Printed in square brackets before each message text, for example "[core] " followed by the
     * text.
     */
    String value();
}
