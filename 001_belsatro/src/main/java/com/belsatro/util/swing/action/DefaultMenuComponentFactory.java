package com.belsatro.util.swing.action;

import com.belsatro.util.configuration.PropertiesConfigurationImpl;
import com.belsatro.util.swing.JButtonGroup;
import com.belsatro.util.swing.BelsatroSeparators;
import com.belsatro.util.swing.toolbar.EllipseJToolBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;

/**
 * Default implementation of the <code>MenuComponentFactory</code> interface.
 * <p>A <code>DefaultMenuComponentFactory</code> is initialized by a <b>properties file</b> that holds
 *    the definitions for menus, submenus, toolbars and their components. Action keys are resolved by
 *    an <b>ActionFactory</b>: for a key like "prefix.name" the factory is looked up by the entry
 *    "resource.prefix", for a key without a dot by the entry "resource.actions.default".
 * <p>Definitions are looked up as "&lt;key&gt;.actions.menu", "&lt;key&gt;.actions.contextmenu" or
 *    "&lt;key&gt;.actions.toolbar", falling back to "&lt;key&gt;.actions". A definition is a comma
 *    separated list whose entries may be<ul>
 *    <li>an action key,</li>
 *    <li>"|" for a separator,</li>
 *    <li>"$name" for an action passed in as additional action,</li>
 *    <li>"{name}" to include another definition and</li>
 *    <li>"{&gt;name}" to include another definition as submenu, titled by "name.name" or "name.action".</li>
 *    </ul>
 *    Menu titles are taken from "&lt;key&gt;.actions.name" or "&lt;key&gt;.name", mnemonics from
 *    "&lt;key&gt;.MnemonicKey".
 */
public class DefaultMenuComponentFactory implements MenuComponentFactory
{

	static final String CHECKBOX_MENU = "checkbox";
	static final String VISIBILITY_CHECKBOX_MENU = "visibilityEnabledCheckbox";
	static final String VISIBILITY_RADIOBUTTON_MENU = "visibilityEnabledRadiobutton";
	static final String RADIOBUTTON_MENU = "radiobutton";
	static final String ICON_MENU = "iconmenu";
	static final String VISIBILITY_MENU = "visibilityEnabled";
	static final String SELECTED_MENU = "selected";

	/** All loaded instances */
	private static HashMap menuComponentFactoryCache = new HashMap();
	/** A Properties object for property lookups. */
	private PropertiesConfigurationImpl compositionLookupProperties = new PropertiesConfigurationImpl();
	/** The default properties name for this menu factory's description */
	static String DEFAULT_PROPERTIES_FILE = "menucomponents.properties";
	/** Das Keyword, das Aktionslisten definiert */
	private static String ACTIONS = ".actions";
	/** Das Keyword, das Menüs definiert */
	private static String MENU_ACTIONS = ".menu";
	/** Context-Menu */
	private static String CONTEXT_MENU_ACTIONS = ".contextmenu";
	/** Das Keyword, das Toolbars definiert */
	private static String TOOLBAR_ACTIONS = ".toolbar";
	/** Das Keyword, das den Text definiert */
	private static String TEXT = ".name";
	//Menu or Submenu entry  from the action definition
	/** The keyword that indicates the Action for a submenu */
	private static String SUBMENU_ACTION = ".action";
	//Mnenomic key
	private static String MNEMONICKEY = ".MnemonicKey";

	//The delimeter between actions
	static private String SEPARATOR = "|";
	//Start of a "virtual" variable
	static private String SUBMENUVARIABLE = "{>";
	static private String VARIABLE = "{";
	//Start of the name of an external action
	static private final String EXTERNAL_ACTION = "$";
	//Eine merkwuerdige Konstellation zum Erkennen der Anfangs- und Endsubmenus innerhalb einer Liste von Actions
	static private String STARTSUB = "{StartSubMenu=";
	static private String ENDSUB = "{EndSubMenu=";

	/**
	 * @param	ppropFileName the name of the file with name definition resources and	function compositions
	 */
	private DefaultMenuComponentFactory(String ppropFileName) throws Exception
	{
		loadProperties(ppropFileName);
	}

	public JToolBar getToolbar(String key, Context context)
	{
		return doCreateToolbar(getStructureOfActionNames(key, TOOLBAR_ACTIONS), context, null);
	}

	public JToolBar getToolbar(String key, Context context, Action[] additionalActions)
	{
		return doCreateToolbar(getStructureOfActionNames(key, TOOLBAR_ACTIONS), context, additionalActions);
	}

	public JMenu getMenu(String key, Context context)
	{
		return getMenu(key, context, null);
	}

	public JMenu getMenu(String key, Context context, Action[] additionalActions)
	{
		return doCreateMenu(key, getStructureOfActionNames(key, MENU_ACTIONS), context, additionalActions);
	}

	public JPopupMenu getContextMenu(String key, Context context)
	{
		return getContextMenu(key, context, null);
	}

	public JPopupMenu getContextMenu(String key, Context context, Action[] additionalActions)
	{
		return doCreateContextMenu(key, getStructureOfActionNames(key, CONTEXT_MENU_ACTIONS), context, additionalActions);
	}

	/**
	 * get the <code>ActionFactory</code> for the given actionSet.
	 * @param key a key specifying a definition of the desired <code>ActionFactory</code>.
	 * @return the desired <code>ActionFactory</code>	 */
	private ActionFactory getActionFactory(String key)
	{
		String sourceName = null;
		// "view.zoom" uses "resource.view"; "zoom" goes through "resource.actions.default" and
		// then uses "resource.<that value>".
		int index = key.indexOf('.');
		if (index < 0)
		{
			sourceName = compositionLookupProperties.getProperty("resource.actions.default");
		}
		else
		{
			sourceName = key.substring(0, index);
		}
		String parameter = compositionLookupProperties.getProperty("resource." + sourceName);
		return DefaultActionFactory.getInstance(parameter);
	}

	/**
	 * Liefert die Namen der unter "&lt;key&gt;.actions" definierten Actions.
	 */
	public Collection getActions(String key)
	{
		return getStructureOfActionNames(key, ACTIONS);
	}

	public Collection getCommandActions(String key, Context context)
	{
		Collection actionNames = getActions(key);
		ArrayList allActions = new ArrayList();
		if (actionNames != null)
		{
			for (Iterator it = actionNames.iterator(); it.hasNext(); )
			{
				Object nextAction = it.next();
				if (nextAction instanceof String)
				{
					Action anAction = this.getActionFactory((String)nextAction).getAction(context, (String)nextAction);
					if (anAction != null)
					{
						allActions.add(anAction);
					}
				}
			}
		}
		return allActions;
	}

	private JToolBar doCreateToolbar(Collection actionCollection, Context context, Action[] additionalActions)
	{
		if (actionCollection == null)
		{
			return null;
		}
		JToolBar toolBar = new EllipseJToolBar();
		Action action = null;
		String metaInfo = null;
		Object nextIter = null;
		Iterator actionIterator = actionCollection.iterator();
		while (actionIterator.hasNext())
		{
			nextIter = actionIterator.next();
			action = null;
			if (nextIter instanceof CommandAction)
			{
				// Only strings are ever produced by getStructureOfActionNames, so this branch is
				// reached only for collections built elsewhere.
				System.out.println("Gibt's das?? " + nextIter + " ist ne Action. Tsts.");
				action = (Action)nextIter;
			}
			else
			{
				metaInfo = (String)nextIter;
				if (metaInfo.startsWith(STARTSUB))
				{
					// The submenu title is everything after the first "=" of the start marker, so
					// a title may itself contain "=".
					String popupActionName = metaInfo.substring(metaInfo.indexOf("=") + 1).trim();
					JPopupMenu popupMenu = null;
					Collection subMenuCollection = new ArrayList();
					subMenuCollection.clear();
					// Collects entries up to the matching end marker. Nested submenus keep their
					// own, differently titled markers inside the collection and are rebuilt by the
					// recursive call. Two nested submenus with the same title would end at the
					// inner marker.
					while (actionIterator.hasNext())
					{
						metaInfo = (String)actionIterator.next();
						if (metaInfo.equals(ENDSUB + popupActionName))
						{
							break;
						}
						else
						{
							subMenuCollection.add(metaInfo);
						}
					}
					popupMenu = doCreateContextMenu(popupActionName, subMenuCollection, context, additionalActions);
					//Namen setzen fuer Zugriff vom Outliner
					if (popupMenu != null)
					{
						popupMenu.setName(popupActionName);
					}
					// Both the factory and the action are chosen by the submenu title (metaInfo
					// holds the end marker here).
					action = getActionFactory(popupActionName).getAction(context, popupActionName);
					if (action != null)
					{
						// The popup is attached to a toggle button only when an action of the
						// submenu title's name exists; otherwise the whole submenu is dropped.
						toolBar.add(new PopupJToggleButton(action, popupMenu));
					}
					action = null;
				}
				else if (metaInfo.startsWith(ENDSUB))
				{
					// Merkwuerdig. Darf hier nicht auftauchen.
				}
				else if (metaInfo.startsWith(SEPARATOR))
				{
					// An dieser Stelle soll ein "Separator" eingefuegt werden
					toolBar.add(BelsatroSeparators.createSingleLineSeparator(2));
				}
				else if (metaInfo.startsWith(EXTERNAL_ACTION))
				{
					if (additionalActions != null)
					{
						String nextActionName = metaInfo.substring(1);
						for (int i = 0; i < additionalActions.length; i++)
						{
							// Matching is by Action.NAME without the "$"; "$print" finds the
							// action named "print". An additional action whose NAME is null throws
							// a NullPointerException here. If no action matches, the entry is
							// skipped silently.
							if ((additionalActions[i] != null) && additionalActions[i].getValue(Action.NAME).equals(nextActionName))
							{
								action = additionalActions[i];
								// The additional action is changed in place: descriptions, icon,
								// accelerator and mnemonic from the action defined under the
								// "$name" key overwrite its own values.
								this.putValuesInAdditionalActions(context, action, metaInfo);
								break;
							}
						}
					}
				}
				else
				{
					action = getActionFactory(metaInfo).getAction(context, metaInfo);
				}
			}
			if (null != action)
			{
				toolBar.add(doCreateComponentForAction(action));
			}
		}
		return toolBar;
	}

	private void putValuesInAdditionalActions(Context context, Action action, String metaInfo)
	{
		// The lookup key keeps the "$", so "$print" contains no dot and is resolved through
		// "resource.actions.default".
		Action dummyAction = this.getActionFactory(metaInfo).getAction(context, metaInfo);
		if (dummyAction != null)
		{
			// Empty descriptions are not copied, so they never clear the text the additional
			// action already has.
			if (dummyAction.getValue(Action.SHORT_DESCRIPTION) != null && (!dummyAction.getValue(Action.SHORT_DESCRIPTION).equals("")))
			{
				action.putValue(Action.SHORT_DESCRIPTION, dummyAction.getValue(Action.SHORT_DESCRIPTION));
			}
			if (dummyAction.getValue(Action.LONG_DESCRIPTION) != null && (!dummyAction.getValue(Action.LONG_DESCRIPTION).equals("")))
			{
				action.putValue(Action.LONG_DESCRIPTION, dummyAction.getValue(Action.LONG_DESCRIPTION));
			}
			if (dummyAction.getValue(Action.SMALL_ICON) != null)
			{
				action.putValue(Action.SMALL_ICON, dummyAction.getValue(Action.SMALL_ICON));
			}
			if (dummyAction.getValue(Action.ACCELERATOR_KEY) != null)
			{
				action.putValue(Action.ACCELERATOR_KEY, dummyAction.getValue(Action.ACCELERATOR_KEY));
			}
			if (dummyAction.getValue(Action.MNEMONIC_KEY) != null)
			{
				action.putValue(Action.MNEMONIC_KEY, dummyAction.getValue(Action.MNEMONIC_KEY));
			}
		}
	}

	/**
	 * Erzeuge fuer eine gegebene Action die passende GUI-Komponente.
	 */
	protected JComponent doCreateComponentForAction(Action action)
	{
		// Actions with an icon become toggle buttons; actions without one become plain buttons
		// that show their text.
		if (null != action.getValue(Action.SMALL_ICON))
		{
			return new NonUglyActionJToggleButton(action);
		}
		else
		{
			return new JButton(action);
		}
	}

	/**
	 * Erzeugt ein Menu aus der gegebenen Liste von Actionnamen.
	 */
	private JMenu doCreateMenu(String key, Collection actionCollection, Context context, Action[] additionalActions)
	{
		if (actionCollection == null)
		{
			return null;
		}
		String menuName = null;
		String mnemonicKey = null;
		if (key != null)
		{
			// The mnemonic is only read on the "<key>.name" fallback. A title taken from
			// "<key>.actions.name" never gets a mnemonic.
			menuName = compositionLookupProperties.getProperty(key + ACTIONS + TEXT, null);
			if (menuName == null)
			{
				menuName = compositionLookupProperties.getProperty(key + TEXT, null);
				mnemonicKey = compositionLookupProperties.getProperty(key + MNEMONICKEY, null);
			}
		}
		if (menuName == null)
		{
			menuName = "";
		}
		JMenu menu = new JMenu(menuName);
		// Only the first character of the mnemonic entry is used; an empty entry is ignored.
		if (null != mnemonicKey && mnemonicKey.length() > 0)
		{
			menu.setMnemonic(mnemonicKey.charAt(0));
		}

		ActionJCheckboxMenuItem chckMenu = null;
		JRadioButtonMenuItem radioMenu = null;
		// One group serves all radio items of this menu, even across separators, so only one of
		// them can be selected at a time.
		ButtonGroup group = new ButtonGroup();
		Action action = null;
		Collection subMenuCollection = new ArrayList();
		String metaInfo = null;
		Iterator actionIterator = actionCollection.iterator();
		while (actionIterator.hasNext())
		{
			Object nextIter = actionIterator.next();
			action = null;
			if (nextIter instanceof CommandAction)
			{
				action = (Action)nextIter;
			}
			else
			{
				metaInfo = (String)nextIter;
				if (metaInfo.startsWith(STARTSUB))
				{
					String subMenuName = metaInfo.substring(metaInfo.indexOf("=") + 1).trim();
					JMenu subMenu = null;
					// The collection is reused for each submenu. This is fine because doCreateMenu
					// has finished with it before the next clear.
					subMenuCollection.clear();
					while (actionIterator.hasNext())
					{
						metaInfo = (String)actionIterator.next();
						if (metaInfo.equals(ENDSUB + subMenuName))
						{
							break;
						}
						else
						{
							subMenuCollection.add(metaInfo);
						}
					}
					// Submenus get no key, so they carry no mnemonic and no title from properties.
					// Their text is set from the marker title instead.
					subMenu = doCreateMenu(null, subMenuCollection, context, additionalActions);
					if (subMenu != null)
					{
						subMenu.setName(subMenuName);
						subMenu.setText(subMenuName);
						menu.add(subMenu);
					}
				}
				else if (metaInfo.equals(SEPARATOR))
				{
					// Trenner einfuegen!
					menu.addSeparator();
				}
				else if (metaInfo.startsWith(EXTERNAL_ACTION))
				{
					if (additionalActions != null)
					{
						String nextActionName = metaInfo.substring(1);
						for (int i = 0; i < additionalActions.length; i++)
						{
							if ((additionalActions[i] != null) && additionalActions[i].getValue(Action.NAME).equals(nextActionName))
							{
								action = additionalActions[i];
								this.putValuesInAdditionalActions(context, action, metaInfo);
								break;
							}
						}
					}
				}
				else
				{
					action = getActionFactory(metaInfo).getAction(context, metaInfo);
				}
			}
			if (null != action)
			{
				String menuType = (String)action.getValue ("menuType");
				String menuState = (String)action.getValue ("menuState");
				if (menuType != null && menuType.equals(CHECKBOX_MENU))
				{
					chckMenu = new ActionJCheckboxMenuItem(action);
					if ((menuState != null))
					{
						// Any menuState other than "selected" deselects the item; a missing
						// menuState leaves the default.
						chckMenu.setSelected(menuState.equals(SELECTED_MENU));
					}
					menu.add(chckMenu).setIcon(null);
				}
				else if (menuType != null && menuType.equals(VISIBILITY_CHECKBOX_MENU))
				{
					chckMenu = new VisibilityEnabledJCheckboxMenuItem(action);
					if ((menuState != null))
					{
						chckMenu.setSelected(menuState.equals(SELECTED_MENU));
					}
					menu.add(chckMenu).setIcon(null);
				}
				else if (menuType != null && menuType.equals(RADIOBUTTON_MENU))
				{
					radioMenu = new ActionJRadioMenuItem(action);
					if ((menuState != null))
					{
						radioMenu.setSelected(menuState.equals(SELECTED_MENU));
					}
					group.add(radioMenu);
					menu.add(radioMenu).setIcon(null);
				}
				else if (menuType != null && menuType.equals(VISIBILITY_RADIOBUTTON_MENU))
				{
					radioMenu = new VisibilityEnabledJRadioMenuItem(action);
					if ((menuState != null))
					{
						radioMenu.setSelected(menuState.equals(SELECTED_MENU));
					}
					group.add(radioMenu);
					menu.add(radioMenu).setIcon(null);
				}
				else if (menuType != null && menuType.equals(VISIBILITY_MENU))
				{
					menu.add(new VisibilityEnabledJMenuItem(action));
				}
				else
				{
					menu.add(new IconJMenuItem(action, menuType != null && menuType.equals(ICON_MENU)));
				}
			}
		}
		return menu;
	}

	private JPopupMenu doCreateContextMenu(String key, Collection actionCollection, Context context, Action[] additionalActions)
	{
		if (actionCollection == null)
		{
			return null;
		}
		JPopupMenu menu = new JPopupMenu();
		ActionJCheckboxMenuItem chckMenu = null;
		JRadioButtonMenuItem radioMenu = null;
		JButtonGroup group = null;
		Action action = null;
		Collection subMenuCollection = new ArrayList();
		String metaInfo = null;
		Iterator actionIterator = actionCollection.iterator();
		while (actionIterator.hasNext())
		{
			Object nextIter = actionIterator.next();
			action = null;
			if (nextIter instanceof CommandAction)
			{
				action = (Action)nextIter;
			}
			else
			{
				metaInfo = (String)nextIter;
				if (metaInfo.startsWith(STARTSUB))
				{
					String subMenuName = metaInfo.substring(metaInfo.indexOf("=") + 1).trim();
					JMenu subMenu = null;
					subMenuCollection.clear();
					while (actionIterator.hasNext())
					{
						metaInfo = (String)actionIterator.next();
						if (metaInfo.equals(ENDSUB + subMenuName))
						{
							break;
						}
						else
						{
							subMenuCollection.add(metaInfo);
						}
					}
					subMenu = doCreateMenu(null, subMenuCollection, context, additionalActions);
					if (subMenu != null)
					{
						subMenu.setName(subMenuName);
						subMenu.setText(subMenuName);
						menu.add(subMenu);
					}
				}
				else if (metaInfo.equals(SEPARATOR))
				{
					// Trenner einfuegen!
					menu.addSeparator();
				}
				else if (metaInfo.startsWith(EXTERNAL_ACTION))
				{
					if (additionalActions != null)
					{
						String nextActionName = metaInfo.substring(1);
						for (int i = 0; i < additionalActions.length; i++)
						{
							if ((additionalActions[i] != null) && additionalActions[i].getValue(Action.NAME).equals(nextActionName))
							{
								action = additionalActions[i];
								this.putValuesInAdditionalActions(context, action, metaInfo);
								break;
							}
						}
					}
				}
				else
				{
					action = getActionFactory(metaInfo).getAction(context, metaInfo);
				}
			}
			if (null != action)
			{
				String menuType = (String)action.getValue ("menuType");
				String menuState = (String)action.getValue ("menuState");
				if (menuType != null && menuType.equals(CHECKBOX_MENU))
				{
					chckMenu = new ActionJCheckboxMenuItem(action);
					if ((menuState != null))
					{
						chckMenu.setSelected(menuState.equals(SELECTED_MENU));
					}
					menu.add(chckMenu).setIcon(null);
				}
				else if (menuType != null && menuType.equals(VISIBILITY_CHECKBOX_MENU))
				{
					chckMenu = new VisibilityEnabledJCheckboxMenuItem(action);
					if ((menuState != null))
					{
						chckMenu.setSelected(menuState.equals(SELECTED_MENU));
					}
					menu.add(chckMenu).setIcon(null);
				}
				else if (menuType != null && menuType.equals(RADIOBUTTON_MENU))
				{
					radioMenu = new ActionJRadioMenuItem(action);
					if ((menuState != null))
					{
						radioMenu.setSelected(menuState.equals(SELECTED_MENU));
					}
					// The group is only created for a popup that holds radio items. It is
					// published as the "ButtonGroup" client property so it can be reached from the
					// popup later.
					if (group == null)
					{
						group = new JButtonGroup();
						menu.putClientProperty("ButtonGroup", group);
					}
					group.add(radioMenu);
					menu.add(radioMenu).setIcon(null);
				}
				else if (menuType != null && menuType.equals(VISIBILITY_RADIOBUTTON_MENU))
				{
					radioMenu = new VisibilityEnabledJRadioMenuItem(action);
					if ((menuState != null))
					{
						radioMenu.setSelected(menuState.equals(SELECTED_MENU));
					}
					if (group == null)
					{
						group = new JButtonGroup();
						menu.putClientProperty("ButtonGroup", group);
					}
					group.add(radioMenu);
					menu.add(radioMenu).setIcon(null);
				}
				else if (menuType != null && menuType.equals(VISIBILITY_MENU))
				{
					menu.add(new VisibilityEnabledJMenuItem(action));
				}
				else
				{
					boolean withIcon = (menuType != null && menuType.equals(ICON_MENU)) ||
						compositionLookupProperties.getPropertyAsBoolean(key + ".enableIcons", false);
					menu.add(new IconJMenuItem(action, withIcon));
				}
			}
		}
		return menu;
	}

	/**
	 * Factory method for Menus hooked on the given properties file.
	 * Loads the associated properties.
	 * @param propertiesFileName the properties resource to be loaded, or null for the default file
	 * @return a new instance if its associated properties resource could
	 * be loaded or null if the properties where not accessible or another
	 * problem occured during load time.
	 * Returns a cached instance if it was already created.
	 */
	public static DefaultMenuComponentFactory getInstance(String propertiesFileName)
	{
		// A null file name and an explicit default name share one cache entry.
		if (propertiesFileName == null)
		{
			propertiesFileName = DEFAULT_PROPERTIES_FILE;
		}
		DefaultMenuComponentFactory instance = (DefaultMenuComponentFactory)menuComponentFactoryCache.get(propertiesFileName);

		if (null == instance)
		{
			try
			{
				instance = new DefaultMenuComponentFactory(propertiesFileName);
			}
			catch (Exception exp)
			{
				exp.printStackTrace();
				instance = null;
			}
			// A failed load is cached as null, so later calls for the same file return null
			// without trying again. The cache is a plain HashMap and is not synchronized.
			menuComponentFactoryCache.put(propertiesFileName, instance);
		}
		return instance;
	}

	private DefaultMenuComponentFactory getMenuFactory(String key)
	{
		String sourceName = null;
		String resourcePath = null;
		// A key with a dot is looked up in the factory configured under "resource.<prefix>". That
		// factory may be null if its file could not be loaded, which makes the caller throw a
		// NullPointerException.
		int index = key.indexOf('.');
		if (index < 0)
		{
			return this;
		}
		else
		{
			sourceName = key.substring(0, index);
		}
		resourcePath = compositionLookupProperties.getProperty("resource." + sourceName);
		return getInstance(resourcePath);
	}

	/**
	 * Return a <b>Composition</b>s Structure as a String Slice.
	 * @param  key the key in the name definition (without .actions and .menu resp. .contextmenu)
	 * @param type ".menu", ".contextmenu", ".toolbar" or ".actions"
	 * @return the action names, or null if no definition exists for the key
	 */
	private Collection getStructureOfActionNames(String key, String type)
	{
		// Only the part before the first dot names the definition: "file.open" and "file" both
		// read "file.actions...". The typed entry (".actions.menu" etc.) wins over the plain
		// ".actions" entry.
		int dotIndex = key.indexOf('.');
		if (dotIndex >= 0)
		{
			key = key.substring(0, dotIndex);
		}
		String exp = compositionLookupProperties.getProperty(key + ACTIONS + type, null);
		if (exp == null)
		{
			exp = compositionLookupProperties.getProperty(key + ACTIONS);
		}
		if (exp == null)
		{
			System.out.println("A definition for the key \"" + key + "\" was not found in the file of menu definitions!");
			return null;
		}
		// Empty tokens from ",," or trailing commas are skipped below, so an empty definition
		// yields an empty collection, not null.
		StringTokenizer actionsToken = new StringTokenizer(exp, ",", false);
		Collection actionsCollection = new ArrayList();
		String token = null;
		ArrayList nameOfSubmenu = new ArrayList();
		while (actionsToken.hasMoreTokens())
		{
			token = actionsToken.nextToken().trim();
			if (null == token || token.trim().length() == 0)
			{
				continue;
			}
			if (token.startsWith(VARIABLE))
			{
				if (token.startsWith(SUBMENUVARIABLE))
				{
					//Komplexe Funktionen werden gesplittet
					token = token.substring(SUBMENUVARIABLE.length(), token.length() - 1).trim();
					// The submenu title is "name.name", else "name.action", else the literal "Not
					// Found!". The same title is written into the start and end markers, so the
					// builders can find the matching end.
					nameOfSubmenu.add(compositionLookupProperties.getProperty(token + TEXT,
						compositionLookupProperties.getProperty(token + SUBMENU_ACTION, "Not Found!")));
					// Hier kommt ein Submenu
					actionsCollection.add(STARTSUB + nameOfSubmenu.get(nameOfSubmenu.size() - 1));
					Collection subMenu = null;
					//Rekursion des subAufrufs (selber Type)
					subMenu = getMenuFactory(token).getStructureOfActionNames(token, type);
					if (subMenu != null)
					{
						actionsCollection.addAll(subMenu);
					}
					actionsCollection.add(ENDSUB + nameOfSubmenu.get(nameOfSubmenu.size() - 1));
					// Popping right after the end marker keeps the list a stack that is always
					// empty between tokens.
					nameOfSubmenu.remove(nameOfSubmenu.size() - 1);
				}
				else
				{
					// Strips "{" and the trailing "}"; "{edit}" splices the entries of "edit" in
					// place, with no markers.
					token = token.substring(VARIABLE.length(), token.length() - 1).trim();
					Collection anotherMenuPart = getMenuFactory(token).getStructureOfActionNames(token, type);
					if (anotherMenuPart != null)
					{
						actionsCollection.addAll(anotherMenuPart);
					}
				}
			}
			else
			{
				if (token.length() > 0)
				{
					actionsCollection.add(token);
				}
			}
		}
		return actionsCollection;
	}

	/**
	 * Load this Factory's lookup properties.
	 * These contain definitions for resource strings
	 * @param ppropFileName the name of the properties file
	 */
	private void loadProperties(String ppropFileName) throws IOException
	{
		compositionLookupProperties.load(ppropFileName, this.getClass());
	}

	/**
	 * @return a menubar or null if the key did not resolve to a menu.
	 */
	public JMenuBar getMenuBar(String key, Context context)
	{
		return doCreateMenuBar(key, getStructureOfActionNames(key, MENU_ACTIONS), context, null);
	}

	private JMenuBar doCreateMenuBar(String key, Collection actionCollection, Context context, Action[] additionalActions)
	{
		if (actionCollection == null)
		{
			return null;
		}
		String menuName = null;
		if (key != null)
		{
			menuName = compositionLookupProperties.getProperty(key + ACTIONS + TEXT, null);
			if (menuName == null)
			{
				menuName = compositionLookupProperties.getProperty(key + TEXT, null);
			}
		}
		if (menuName == null)
		{
			menuName = "";
		}
		JMenuBar menuBar = new JMenuBar();
		Iterator actionIterator = actionCollection.iterator();
		while (actionIterator.hasNext())
		{
			Object nextIter = actionIterator.next();
			Action action = null;
			if (nextIter instanceof CommandAction)
			{
				action = (Action)nextIter;
			}
			else
			{
				String metaInfo = (String)nextIter;
				// At bar level every plain entry is treated as the key of a whole menu, not as an
				// action. Separators and "{>...}" markers become lookups of such keys too.
				if (metaInfo.startsWith(EXTERNAL_ACTION))
				{
					if (additionalActions != null)
					{
						String nextActionName = metaInfo.substring(1);
						for (int i = 0; i < additionalActions.length; i++)
						{
							if ((additionalActions[i] != null) && additionalActions[i].getValue(Action.NAME).equals(nextActionName))
							{
								action = additionalActions[i];
								this.putValuesInAdditionalActions(context, action, metaInfo);
								break;
							}
						}
					}
				}
				else
				{
					String name = metaInfo.trim();
					// The title defaults to the bar's own title, which may be "".
					String menuTitle = compositionLookupProperties.getProperty(name + TEXT, menuName);
					String mnemonic = compositionLookupProperties.getProperty(name + "." + "MnemonicKey", "").trim();
					// Additional actions are not passed on, so "$name" entries inside these menus
					// are always dropped.
					JMenu subMenu = doCreateMenu(name, getStructureOfActionNames(name, MENU_ACTIONS), context, null);
					if (subMenu != null)
					{
						subMenu.setName(name);
						subMenu.setText(menuTitle);
						if (mnemonic.length() > 0)
						{
							subMenu.setMnemonic(mnemonic.charAt(0));
						}
						menuBar.add(subMenu);
					}
				}
			}
			if (null != action)
			{
				menuBar.add(new IconJMenuItem(action, true));
			}
		}
		return menuBar;
	}

	/**
	 * Adds a new (key, value) pair to the
	 * internal Lookup properties.
	 *
	 * @param key the key to be added
	 * @param value the value to be added to the configuration properties
	 */
	public void putLookupProperty(String key, String value)
	{
		compositionLookupProperties.put(key, value);
	}

	/**
	 * Resolves a text for the given key
	 *
	 * @param key the key
	 * @return the value this key is associated to or null if this key does not
	 * exist in this configuration's properties
	 */
	public String getLookupProperty(String key)
	{
		// A cast to String: a non-String value put straight into the properties throws
		// ClassCastException.
		return (String)compositionLookupProperties.get(key);
	}
}
