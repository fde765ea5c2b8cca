package com.belsatro.util.swing;

import com.belsatro.util.Reloadable;

import java.awt.Component;
import java.awt.Container;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Static helpers that walk a component tree recursively.
 */
public class ContainerUtilities 
{
    /**
     * Destroys the contents of the given container. This method will recursively walk the
     * component tree and call destroy() on all components implementing the Reloadable interface.
     * 
     * @param container
     */
    public static void destroyComponents(Container container)
    {
        // A null container is a no-op.
        if (container == null)
        {
            return;
        }

        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++)
        {
            // The recursive call destroys and empties the child's subtree before the child's own
            // destroy() runs, so destroy() sees no children.
            if (components[i] instanceof Container)
            {
                // go deeper
                destroyComponents((Container) components[i]);
            }

            if (components[i] instanceof Reloadable)
            {
                ((Reloadable) components[i]).destroy();
            }

            if (components[i] instanceof Container)
            {
                ((Container) components[i]).removeAll();
            }
        }
        // getComponents() returned a copy, so emptying the container afterwards does not disturb
        // the loop.
        container.removeAll();
    }

    /**
     * Removes the given KeyStroke -> Action mapping from the given container and all its children. Particularely, the
     * ActionMap is not searched for the obsolete Action but rather all the mappings from the matching KeyStrokes to all
     * possible InputMaps are removed. For text components, the given entries are also removed from the parent of the
     * UI action map.
     * 
     * @param container
     * @param keyStroke
     * @param textActionMapEntries2Remove
     */
    public static void removeKeybinding(Container container, KeyStroke keyStroke,
            String[] textActionMapEntries2Remove)
    {
        if (container == null)
        {
            return;
        }
        
        // Children are handled first, then the container itself, so bindings are removed
        // bottom-up.
        Component[] childs = container.getComponents();
        if (childs.length > 0)
        {
            for (int i = 0; i < childs.length; i++)
            {
                if (childs[i] instanceof Container)
                {
                    removeKeybinding((Container) childs[i], keyStroke, textActionMapEntries2Remove);
                }
            }
        }

        if (container instanceof JComponent)
        {
            InputMap inputMap;

            // The component's own map is cleaned, then the UI input map below it (or the own map
            // again when there is no UI map).
            ((JComponent) container).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(keyStroke);
            inputMap = SwingUtilities.getUIInputMap(((JComponent) container), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            if (inputMap == null)
            {
                inputMap = ((JComponent) container).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            }
            if (inputMap != null)
            {
                // get also consults parent maps, while remove affects only this map.
                Object actionKey = inputMap.get(keyStroke);
                if (actionKey != null)
                {
                    // delete from Input Map
                    inputMap.remove(keyStroke);
                }
            }

            ((JComponent) container).getInputMap(JComponent.WHEN_FOCUSED).remove(keyStroke);
            inputMap = SwingUtilities.getUIInputMap(((JComponent) container), JComponent.WHEN_FOCUSED);
            if (inputMap == null)
            {
                inputMap = ((JComponent) container).getInputMap(JComponent.WHEN_FOCUSED);
            }
            if (inputMap != null)
            {
                Object actionKey = inputMap.get(keyStroke);
                if (actionKey != null)
                {
                    // delete from input map
                    inputMap.remove(keyStroke);
                }
            }

            ((JComponent) container).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(keyStroke);
            inputMap = SwingUtilities.getUIInputMap(((JComponent) container), JComponent.WHEN_IN_FOCUSED_WINDOW);
            if (inputMap == null)
            {
                inputMap = ((JComponent) container).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            }
            if (inputMap != null)
            {
                Object actionKey = inputMap.get(keyStroke);
                if (actionKey != null)
                {
                    // delete from input map
                    inputMap.remove(keyStroke);
                }
            }

            // Action map entries are removed only when names are given and only from text
            // components.
            if (textActionMapEntries2Remove != null)
            {
                if (container instanceof JTextComponent)
                {
                    JTextComponent textComponent = (JTextComponent) container;

                    ActionMap map = SwingUtilities.getUIActionMap(textComponent);
                    // Do not remove the standard actions from the standard textcompoent
                    if (map != null)
                    {
                        map = map.getParent();
                    }

                    // The entries are removed from the parent of the UI action map, not from the
                    // UI map itself.
                    if (map != null)
                    {                       
                        for (int i = 0; i < textActionMapEntries2Remove.length; i++)
                        {
                            map.remove(textActionMapEntries2Remove[i]);
                        }
                    }
                }
            }
        }
    }

}
