package com.belsatro.util.swing.action;

import com.belsatro.util.configuration.PropertiesConfigurationImpl;
import com.belsatro.util.swing.IconManager;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/** 
* An {@link ActionFactory} that can be configured using <code>Properties</code>. 
*/
public class DefaultActionFactory implements ActionFactory
{
    /** An array containing all public fields of <code>java.awt.event.KeyEvent</code>. */
    private static Field[] fields;

    /**
    * The property suffix listing the keystrokes registered for an action in the owner's input map.
    */
    public static final String INPUT_MAP = "InputMap";

    /**
    * The default <code>Properties</code> file for configuring this <code>ActionFactory</code>.
    */
    static final String DEFAULT_PROPERTIES_FILE = "actions.properties";
    /**
    * A cache storing all existing instances of a <code>DefaultActionFactory</code>.
    */
    private static HashMap actionFactoryCache;

    /**
    * The property represents <code>visible</code> value for an action
    */
    private static final String VISIBLE = "visible";

    /**
    * The property represents <code>commands</code> value for an action
    */
    private static final String COMMANDS = "commands";
	
	/**
	 * A small helper method to get an icon manager
	 * @param iconNamespace the icon namespace to fetch icon manager for
	 * Example: <code>application.file</code> means an icon in category <code>file</code>
	 * where category is located in root icon namespace <code>application</code>
	 * @return an {@link IconManager} or null if no suitable category is defined
	 *  	   under the appropriate root icon manager namespace
	 */
	private IconManager getIconManager (String iconNamespace)
	{
		// Null or blank names get no icon manager, so callers can treat null as "no icon" without
		// parsing the name first.
		if ((iconNamespace == null) || iconNamespace.trim().equals(""))
		{
			return null;
		}

		int index = iconNamespace.indexOf('.');

		String iconDefinition;
		
		// A name without a dot has no category prefix, so it falls back to the
		// "icons.defaulticons" definition; "SmallIcons.document_preview" instead looks up
		// "icons.SmallIcons".
		if (index < 0)
		{
			iconDefinition = actionLookupProperties.getProperty("icons.defaulticons");
		}
		else
		{
			iconDefinition = actionLookupProperties.getProperty("icons." + iconNamespace.substring(0, index));
		}

		if (iconDefinition == null)
		{
			return null;
		}
		
		return IconManager.getInstance(null, iconDefinition);
	}

    /**
    * The properties set to map {@link Action}s to a list of keys.
    */
    private PropertiesConfigurationImpl actionLookupProperties;
	
    /**
     * Static constructor to pre-initialize KeyEvent fields table
     */
    static
    {
		// getFields returns only public fields, inherited ones included; getKeyEventIdentifier
		// scans this array on every lookup.
		fields = KeyEvent.class.getFields();
		actionFactoryCache = new HashMap();
    	
        // EMPTY_LIST must be assigned in this block because it is declared further down as a
        // static final without an initializer.
        EMPTY_LIST = Collections.unmodifiableList(new LinkedList());
    }
    
    /**
    * The only constructor. Read the <code>properties</code> file.
    * @param propertiesFileName the file containing the <code>Properties</code> for each <code>Action</code>.
    */
    private DefaultActionFactory(String propertiesFileName) throws Exception
    {
    	// The configuration object has to exist before loadProperties runs, because loading writes
    	// into it.
    	this.actionLookupProperties = new PropertiesConfigurationImpl();
        loadProperties(propertiesFileName);
    }

    /**
     * Returns a <code>CommandAction</code> for the <code>Context</code>, <code>key</code>
     * and <code>commands</code>.
     * @param key the key used to identify this <code>CommandAction</code>.
     * @param commands a comma separated list of command keys to be associated with the <code>CommandAction</code>.
     * @return the <code>CommandAction</code> fulfilling the given parameters or <code>null</code> if none
     * of the given <code>commands</code> is available.
     */
    public CommandAction getAction(Context context, String key, 
    							   String commands, String shortDescription, 
                                   String longDescription,
                                   Icon smallIcon, String actionCommandKey, 
                                   KeyStroke acceleratorKey, int mnemonicKey, 
                                   HashMap otherParameters)
    {
        return getAction(context, key, null, commands, shortDescription, longDescription, 
                         smallIcon, actionCommandKey, acceleratorKey, mnemonicKey,
                         otherParameters);
    }
    
    public CommandAction getAction(Context context, String key, String name, 
    							   String commands, String shortDescription, 
                                   String longDescription,
                                   Icon smallIcon, String actionCommandKey, 
                                       KeyStroke acceleratorKey, int mnemonicKey, HashMap otherParameters) {
        Collection commandsCollection = new ArrayList();
        // With no commands property the action still gets a DummyCommand, so it is created instead
        // of returning null.
        if (commands == null)
        {
            commandsCollection.add(new DummyCommand());
        }
        else
        {
            // the property for the Command list
            StringTokenizer commandsToken = new StringTokenizer(commands, ",", false);
            
            // go through it and instanciate all commands.
            String commandKey = null;
            while (commandsToken.hasMoreTokens())
            {
                commandKey = commandsToken.nextToken();
    
                // StringTokenizer never yields empty tokens, so this guard never fires; a key like
                // " cut" with a space is passed on untrimmed.
                if (commandKey == null || commandKey.length() <= 0)
                {
                    continue;
                }
                Command aCommand = getCommandFactory(commandKey).getCommand(commandKey);
    
                // Commands that are unknown or report themselves unavailable are dropped silently;
                // if every one is dropped the whole action is null.
                if (aCommand != null && aCommand.isAvailable())
                {
                    commandsCollection.add(aCommand);
                }
            }
        }
        if (commandsCollection.isEmpty())
        {
            return null;
        }
        return new CommandAction(context, commandsCollection, key, name,
                shortDescription, longDescription,
                smallIcon, actionCommandKey, acceleratorKey, mnemonicKey, otherParameters);
    }
    
    /**
     * Gets the list of parameters for key
     * @param key the key to get parameters for
     * @return a list of parameters or an empty list if no parameters are installed
     */
    private Collection getParameters (String key)
    {
	    Set keys = actionLookupProperties.keySet();
	    Collection parametersColl = null;
	    Iterator iterator = keys.iterator();
	    // A property matches only when the key is followed directly by a dot, so key "cut" picks
	    // up "cut.Name" but not "cutAll.Name".
	    int dotPos = key.length();
	    
	    while (iterator.hasNext())
	    {
	        String property = (String)iterator.next();
	        if (property.startsWith(key) && property.length() > dotPos && property.charAt(dotPos) == '.')
	        {
		        if (null == parametersColl)
		        {
				    parametersColl = new ArrayList();
		        }
	            
	            parametersColl.add(property);
	        }
	    }
    	
        // The shared unmodifiable EMPTY_LIST is returned when nothing matches, so callers must not
        // add to the result.
        return parametersColl != null ? parametersColl : EMPTY_LIST;
    }
    
    private static final List EMPTY_LIST;

    /**
     * Gets properties as a hashmap
     * @param key the key to get parameters for
     * @return a hashmap of action parameters
     */
    private HashMap getMoreParameters (String key)
    {
        HashMap parameters = new HashMap();
    	Collection parametersColl = getParameters(key);
    	Iterator iterator = parametersColl.iterator();
    	
    	while (iterator.hasNext())
	    {
	        String property = (String)iterator.next();
	        
	        // Every recognised keyword is read by getAction on its own, so only the remaining
	        // suffixes become extra parameters.
	        if (!(property.endsWith("." + COMMANDS) ||
	              property.endsWith("." + VISIBLE)  ||
	              property.endsWith(".ShortDescription") ||
	              property.endsWith(".LongDescription") ||
	              property.endsWith(".AcceleratorKey") ||
	              property.endsWith(".ActionCommandKey") ||
	              property.endsWith(".MnemonicKey") ||
	              property.endsWith(".Name") ||
	              property.endsWith(".InputMap") ||
	              property.endsWith(".SmallIcon")))
            {
    	        // The text after the first dot becomes the map key, so "cut.tooltip.extra" is
    	        // stored as "tooltip.extra".
    	        parameters.put(property.substring(property.indexOf(".") + 1), 
            		           actionLookupProperties.getProperty(property));
            }
	    }
    	
    	return parameters;
    }

    /**
     * The cached access method.
     * @return the instance of <code>DefaultActionFactory</code> for the given properties file.
     */
    public static ActionFactory getInstance(String propertiesFileName)
    {
        if (propertiesFileName == null)
        {
            propertiesFileName =DEFAULT_PROPERTIES_FILE;
        }

        ActionFactory instance = 
            (ActionFactory)actionFactoryCache.get(propertiesFileName);

        if (null == instance)
        {
            // A failed load is cached as null, so later calls with the same file also return null
            // and do not retry.
            try
            {
            	instance = new DefaultActionFactory(propertiesFileName);
            }
            catch (Exception exp)
            {
                exp.printStackTrace();
                instance = null;
            }
            actionFactoryCache.put(propertiesFileName, instance);
        }
        return instance;
    }

    /**
    * Reads the properties file containing the action definitions.
    * @param propertyFileName the file name of the property file.
    * @throws IOException if there are problems reading the file.
    */
    private void loadProperties(String propertyFileName) throws IOException
    {
    	actionLookupProperties.load(propertyFileName, getClass());
    }

    /**
     * Creates a KeyStroke. This KeyStroke contains constants like VK_xxx and
     * any modifiers 
     * @param keyString the key string to create the keystroke for.
     * 					It should contain key code + xxx_MASK modifiers
     * 					separated by plus signs like "VK_A + ALT_MASK + SHIFT_MASK".
     * 					Only one key may be used
     * @return the keystroke as a KeyStroke object.
     */
    private final KeyStroke getKeyStroke(String keyString)
    { 
        if (keyString == null || keyString.length() == 0)
        {
            return null;
        }
        // key stays -1 until a VK_ token resolves; the first VK_ token wins and later ones are
        // ignored.
        int key = -1;
        int modifier = 0;

        StringTokenizer keystrokeParts = new StringTokenizer(keyString, "+", false);
        
        while (keystrokeParts.hasMoreTokens())
        {
            String token = keystrokeParts.nextToken().trim();
            if (token == null || token.length() <= 0)
            {
                continue;
            }

            if (key < 0 && token.startsWith("VK_"))
            {
                key = getKeyEventIdentifier(token);
            }
            else if (token.endsWith("_MASK"))
            {
                // Masks are ORed together, e.g. "VK_A + ALT_MASK + SHIFT_MASK" yields VK_A with
                // ALT_MASK|SHIFT_MASK. An unknown mask returns -1, which ORs into all bits set,
                // and Math.max below turns that negative result into no modifiers at all.
                modifier |= getKeyEventIdentifier(token);
            }
       }
        
       // A missing or unresolved key code gives null rather than a keystroke for code -1.
       return ((key <= 0) ? null : KeyStroke.getKeyStroke(key, Math.max(0, modifier)));
    }

    
    /**
     * Gets the identifier of key modifier / keycode as integer value. 
     * They are constants like VK_CANCEL, used to identify a key key
     * or the declaration _MASK, used for combining different events
     * like alt or shift
     * @param keyAsString the key as string to get the identifier for.
     * @return the key as integer identifier value or -1 if the key was not found
     */
    static int getKeyEventIdentifier (String keyAsString)
    {
		/*
		 * Find the public static final int field of java.awt.event.KeyEvent
		 * named VK_xxx or xxx_MASK that matches the given name.
		 */
		int wantModifier = (Modifier.FINAL | Modifier.PUBLIC | Modifier.STATIC);
		int keyEventId = -1;
		
		// Only public static final int fields named VK_xxx or xxx_MASK can match, so other
		// KeyEvent constants are never returned; the loop does not stop at the first match.
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i].getType().equals(Integer.TYPE)
				&& ((fields[i].getModifiers() & wantModifier) == wantModifier)
				&& (fields[i].getName().startsWith("VK_") || fields[i]
						.getName().endsWith("_MASK"))
				&& fields[i].getName().equals(keyAsString))
			{
				try
				{
					// The field is static, so the object passed to getInt is ignored.
					keyEventId = fields[i].getInt(fields[i]);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return keyEventId;
    }
    
    /**
     * Creates an action applying the specified context and key. To fulfill this request this factory 
     * looks for information of actions like following examples.
     * 
     * <p>Global entries:
     * <pre>
     * <tt>action.pre.visible = true</tt>
     * <tt>action.pre.commands = DUMMY</tt>
     * <tt>action.pre.Name = Edit</tt>
     * <tt>action.pre.LongDescription = A fully configurable test action with any string constant</tt>
     * <tt>action.pre.ShortDescription = A configurable test action</tt>
     * <tt>action.pre.MnemonicKey = E</tt>
     * <tt>action.pre.InputMap = VK_CUT + CTRL_MASK</tt>
     * <tt>action.pre.AcceleratorKey = VK_J + SHIFT_MASK</tt>
     * <tt>action.pre.ActionCommandKey = action.pre</tt>
     * <tt>action.pre.SmallIcon = SmallIcons.document_preview</tt>
     * </pre>
     * Unsupported keywords are ignored (added as action parameters).
     * </p>
     * <p>Global action referencing possibility:
     * </p>
     * <pre>
     * <tt>action.cut.commands = applicationcut,some.framework.Cmd</tt>
     * </pre>
     * All section identificators are adopted automatically.
     * @param context the <code>Context</code> of the <code>Action</code>.
     * @param key the key used to identify this <code>CommandAction</code>.
     * @return the <code>CommandAction</code> matching the given <code>Context</code> and <code>key</code>.
     */
    public CommandAction getAction(Context context, String key)
    {
        int dotIndex;
        // Only the text after the first dot is used as the property key, so "action.cut" and "cut"
        // both look up "cut.*" properties.
        if ((dotIndex = key.indexOf('.')) >= 0) {
            key = key.substring(dotIndex + 1);
        }
        String propKey = key + ".";
        // Any value except "false", in any case, keeps the action visible; a missing property
        // counts as visible.
        if (actionLookupProperties.getProperty(propKey + VISIBLE, "true")
                .equalsIgnoreCase("false"))
        {
            return null;
        }

		String commands = actionLookupProperties.getProperty(propKey + COMMANDS);
		String name = actionLookupProperties.getProperty(propKey + "Name");
		String shortDescription = actionLookupProperties.getProperty(propKey
				+ "ShortDescription");
		String longDescription = actionLookupProperties.getProperty(propKey + "LongDescription");
		String smallIconName = actionLookupProperties.getProperty(propKey + "SmallIcon");
		String actionCommandKeyName = actionLookupProperties.getProperty(propKey + "ActionCommandKey");

		if (actionCommandKeyName == null || actionCommandKeyName.equals(""))
		{
			// Without an explicit ActionCommandKey the key plus trailing dot, e.g. "cut.", is used
			// as the command key and as the ActionMap entry.
			actionCommandKeyName = propKey;
		}
				
		String acceleratorKeyString = actionLookupProperties.getProperty(propKey + "AcceleratorKey");
		
        KeyStroke acceleratorKeystroke = getKeyStroke(acceleratorKeyString);
        
        String mnemonicKeyString = actionLookupProperties.getProperty(propKey + "MnemonicKey");

        int mnemonic = 0;
        
        if (mnemonicKeyString != null)
        {
        	mnemonicKeyString = mnemonicKeyString.trim().toUpperCase();

        	if (mnemonicKeyString.length() > 0)
            {
        		// Only the first character counts, uppercased, so "edit" gives mnemonic 'E'.
        		// Letters and digits map straight to their VK codes.
        		char c = mnemonicKeyString.charAt(0);
		        
		        if (!(c >= 'A' && c <= 'Z') && !(c >= '0' && c <= '9') && !(c == '+') && !(c == '-'))
		        {
		        	System.out.println("Illegal mnemonic key >" + c + "< ignored.");
		        }
		        else
		        {
		        	if (c == '+') 
		        	{
		        		System.out.println("Recognized mnemonic key >" + 
		        						   c + "< is ambiguous. It is mapped to NumPad Plus.");
		        		c = KeyEvent.VK_ADD;
		        	}
		        	else if (c == '-') 
		        	{
		        		System.out.println("Recognized mnemonic key >" + 
		        						   c + "< is ambiguous. It is mapped to NumPad Minus.");
		        		c = KeyEvent.VK_SUBTRACT;
		        	}
		        	
		        	mnemonic = c;
		        }
            }
        }
        
        Icon icon = null;
        
        // The icon name keeps its prefix for the manager lookup, and the part after the first dot
        // is the icon name inside that category.
        if (null != smallIconName && getIconManager(smallIconName) != null)
        { 
            icon = getIconManager(smallIconName).getIcon(
            		smallIconName.substring(smallIconName.indexOf('.') + 1), 
            		1);
        }
        
        CommandAction action = getAction(context, key, name, commands, shortDescription, 
                				   		 longDescription, icon,
                				   		 actionCommandKeyName, 
                				   		 acceleratorKeystroke, mnemonic, getMoreParameters(key));
    
        // The InputMap keys are read before the null check but used only once an action exists.
        String inputMapKeys = actionLookupProperties.getProperty(propKey + INPUT_MAP);
                                
        if (action == null)
        {
            return null;
        }
        
        if ((inputMapKeys != null) && 
            (inputMapKeys.length() > 0))
        {
            // Keystrokes are bound in the owner's WHEN_IN_FOCUSED_WINDOW map, so they fire
            // anywhere in the window; the action is put in the ActionMap under the same key the
            // InputMap entries refer to.
            InputMap iMap = context.getOwner().getInputMap(
                                               JComponent.WHEN_IN_FOCUSED_WINDOW);
            ActionMap aMap = context.getOwner().getActionMap(); 
            aMap.put(actionCommandKeyName, action);

	        StringTokenizer keystrokes = new StringTokenizer(inputMapKeys, ",", false);
	        KeyStroke currentKeystroke = null;
        	
        	while (keystrokes.hasMoreTokens())
            {
            	currentKeystroke = getKeyStroke(keystrokes.nextToken().trim());
            		
            	// Entries that do not parse into a keystroke are skipped, and the rest are still
            	// bound.
            	if (currentKeystroke != null)
            	{
	                iMap.put(currentKeystroke, actionCommandKeyName);
            	}
            }
        }

        return action;
    }

    /**
     * Returns a <code>CommandFactory</code> for the given key.
     * @param key the key to get the <code>CommandFactory</code> for.
     * @return the <code>CommandFactory</code>
     */
    private CommandFactory getCommandFactory(String key)
    {
        String resourceName = null;
        int index = key.indexOf('.');
        // A command key with no dot uses the resource named by "resource.commands.default".
        // Otherwise the prefix before the first dot names the resource, and "resource.<prefix>"
        // gives the command properties file.
        if (index < 0)
        {
            resourceName = actionLookupProperties.getProperty("resource.commands.default"); 
        }
        else
        {
            resourceName = key.substring(0, index);
        }
        String parameter = actionLookupProperties.getProperty("resource." + resourceName);
        // A null file name here selects the command factory's default properties file.
        return DefaultCommandFactory.getInstance(parameter);
    }

    /**
     * Puts a additional lookup property to the factory. This information is used
     * to fetch actions or action-related information (e.g. action parameters)
     * @param key the key of the property to be stored
     * @param value the value of the property. The value is stored as a string and
     * 				must be parsed by the implementation.
     */
    public void putLookupProperty(String key, String value)
    {
    	actionLookupProperties.put(key, value);
    }

    /**
     * Gets a additional lookup property from the factory. 
     * @param key the key of the property to be found
     * @return the value of the property or null if the property has not been found
     */
    public String getLookupProperty (String key)
    {
    	// This reads the raw table entry and does not fall back to defaults the way getProperty
    	// does.
    	return (String)actionLookupProperties.get(key);
    }
}
