package com.belsatro.util.swing.action;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/** 
 * An {@link CommandFactory} that can be configured using {@link Properties}. 
 */
public class DefaultCommandFactory implements CommandFactory 
{
    /**
     * The default <code>Properties</code> file for configuring this <code>CommandFactory</code>.
     */
    static final String DEFAULT_PROPERTIES_FILE = "commands.properties";
    
    /**
     * Caches all {@link Command} instances under their keys.
     */
    private HashMap commandCache;
    
    /**
     * The {@link Properties} set to map command keys to the names of their implementing classes.
     */
    private Properties commandLookupProperties;
    
    /**
     * A cache storing all existing instances of a <code>DefaultCommandFactory</code>.
     */
    private static HashMap commandFactoryCache = new HashMap();
       
    /**
     * The only constructor. Read the <code>properties</code> file.
     * @param propertiesFileName the file containing the <code>Properties</code> for each <code>Command</code>.
     */
    private DefaultCommandFactory(String propertiesFileName) throws Exception
    {
        this.commandCache = new HashMap();
        this.commandLookupProperties = new Properties();
        loadProperties(propertiesFileName);
    }
        
    /**
     * Returns the <code>Command</code> associated with <code>key</code>.
     * @param key the key to textually identify a <code>Command</code>.
     * @return the <code>Command</code> implementation or <code>null</code> if it
     * was not found.
     */
    public Command getCommand (String key)
    {
        // A cached null does not stop a new lookup, because containsKey succeeds but the null
        // value is treated as a miss.
        Command askedCommand = null;

        // reduce the key: don't look up "org.swing.AppCommand" when you can use "AppCommand".
        key = key.trim();
        // Only the last dotted segment names the command, so "some.framework.Cmd" is looked up
        // and cached as "Cmd".
        if (key.lastIndexOf(".") >= 0)
        {
            key = key.substring(key.lastIndexOf(".") + 1).trim();
        }

        // look up in cache.
        if (commandCache.containsKey(key))
        {
            askedCommand = (Command)commandCache.get(key);
        }
        
        if (null == askedCommand)
        {
	        // look up the the class representing this command
	        String className = commandLookupProperties.getProperty(key);
	        
	        if (className != null) {
	            className = className.trim();
	        } else {
	            // A missing mapping turns into an empty class name; Class.forName then fails, and
	            // the catch block reports it and returns null.
	            className = "";
	        }
	        
	        // instanciate the class.
	        try
	        {
	            // create class
	            Class commandClass = Class.forName(className);
	            // A class that is not an AbstractCommand leaves askedCommand null, and that null
	            // is still cached below.
	            if (AbstractCommand.class.isAssignableFrom(commandClass))
	            {
	                // create instance
	                askedCommand = (AbstractCommand)commandClass.newInstance();
	                ((AbstractCommand)askedCommand).setKey(key);
	                // make parameters.
	                ArrayList allParameters = new ArrayList();
	                String parameter = null;
	                int mistakenHits = 0;
	                // Parameters are read by index until three indexes in a row are missing; gaps
	                // shorter than that become empty strings. With only param.0 set the array is
	                // ["p0", "", "", ""]: the trailing blanks stay, and a gap of three or more
	                // cuts off later parameters.
	                for (int i = 0; mistakenHits < 3; i++) 
	                {
	                    parameter = commandLookupProperties.getProperty(key + ".param." + i);
	                    if (parameter != null)
	                    {
	                        mistakenHits = 0;
	                        allParameters.add(parameter.trim());
	                    }
	                    else
	                    {
	                        allParameters.add("");
	                        mistakenHits++;
	                    }
	                }
	                
	                // write parameters.
	                ((AbstractCommand)askedCommand).setCommandParameters(
	                        (String[])allParameters.toArray(new String[allParameters.size()]));
	            }
	        }
	        catch (Exception exp)
	        {
	            System.err.println(
		            "Key: " + key + " "
		            + "No Command was found for the Class '" + className + "'");
	            exp.printStackTrace();
	            // Failures return null without caching, so the next call retries the class lookup.
	            return null;
	        }
            
            // put in cache.
            commandCache.put(key, askedCommand);
        }
        return askedCommand;
    }
   
    /**
     * The cached access method.
     * @return the instance of <code>DefaultCommandFactory</code> for the given properties file.
     */
    public static CommandFactory getInstance(String propertiesFileName)
    {
        if (propertiesFileName == null)
        {
            propertiesFileName = DEFAULT_PROPERTIES_FILE;
        }

        CommandFactory instance = (CommandFactory)commandFactoryCache.get(propertiesFileName);
        if (null == instance)
        {
            try
            {
            	instance = new DefaultCommandFactory(propertiesFileName);
            }
            catch (Exception exp)
            {
                exp.printStackTrace();
                instance = null;
            }
            // A failed load is cached as null, so later calls with the same file return null
            // without retrying.
            commandFactoryCache.put(propertiesFileName, instance);
        }
        return instance;
    }
        
    /**
     * Reads the properties file containing the mapping of each command key to the corresponding
     * class implementing the related {@link com.belsatro.util.swing.action.Command}-interface.
     * @param propertiesFileName the file name of the property file.
     * @throws IOException if there are problems reading the file.
     */
    private void loadProperties(String propertiesFileName) throws IOException
    {
        InputStream inputStream = getClass().getResourceAsStream(propertiesFileName);
        // A missing resource gives a null stream, and Properties.load then throws
        // NullPointerException, which getInstance catches as a failed load.
        loadProperties(inputStream);
    }

    /**
     * Shortcut to read the properties from an <code>InputStream</code>.
     * @param inputStream the <code>InputStream</code> to read the <code>Properties</code> from.
     * @throws IOException if an error occurs during input from the stream.
     */
    private void loadProperties(InputStream inputStream) throws IOException
    {
        // The stream is closed whether load succeeds or throws.
        try
        {
            commandLookupProperties.load(inputStream);
        }
        finally
        {
            inputStream.close();
        }
    }
}
