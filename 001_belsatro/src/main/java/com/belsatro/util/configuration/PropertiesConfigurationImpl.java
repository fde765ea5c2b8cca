package com.belsatro.util.configuration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A <code>Properties</code> set that is loaded from a resource and reads typed values.
 */
public class PropertiesConfigurationImpl extends Properties
{
    private static final long serialVersionUID = 1L;

    /**
     * Loads the properties from a resource, found relative to the given class the way
     * <code>Class.getResourceAsStream</code> finds it.
     *
     * @param resourceName the name of the properties resource
     * @param anchor the class the resource name is relative to
     * @throws IOException if the resource is missing or cannot be read
     */
    public void load(String resourceName, Class anchor) throws IOException
    {
        // A name starting with / is looked up from the class path root; any other name is relative
        // to the anchor's package.
        InputStream inputStream = anchor.getResourceAsStream(resourceName);
        if (inputStream == null)
        {
            throw new FileNotFoundException("Resource not found: " + resourceName);
        }
        try
        {
            load(inputStream);
        }
        finally
        {
            // Closed even when parsing fails, so a bad file does not leave the stream open.
            inputStream.close();
        }
    }

    /**
     * Returns the property as a boolean ("true" in any case is true), or the default when
     * the property is missing.
     */
    public boolean getPropertyAsBoolean(String key, boolean defaultValue)
    {
        String value = getProperty(key);
        // Surrounding blanks are ignored; any other text, such as yes or 1, gives false rather
        // than the default.
        return (value == null) ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }
}
