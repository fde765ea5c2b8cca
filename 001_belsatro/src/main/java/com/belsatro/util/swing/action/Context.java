package com.belsatro.util.swing.action;

import com.belsatro.util.swing.TGASwingUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Context will collect all objects that affect the current action context.
 * There might be objects that define one ore more actions or act as an input
 * for an action.
 * The context will register aself on a swing component. Over <code>getParent</code>
 * Context will build a tree of contexts. Only one context in each tree will
 * be active. All actions outside this context and child contexts aren't
 * affected of the context change.
 * A context is automatically activated or deactivated, when the associated UI
 * component recieves or looses the focus.
 * The collected objects will be aggregated according to an aggregation
 * scheme. Following can be specified:
 * <ul>
 * <li>All objects of all child contexts will be aggregated.</li>
 * <li>The objects of the active child context will be aggregated.</li>
 * <li>Only local objects will be used.</li>
 * </ul>
 * The Context class implements the Collection interface and it therefore
 * allows to execute actions on them or to transfer them via copy&paste or
 * drag&drop.
 */

public class Context extends AbstractCollection
{
    /**
     * These fields are just for debugging
     */
    private static final boolean         DEBUG_MODE      = false;
    private        Border                activeBorder    = null;
    private        Border                inactiveBorder  = null;

    /**
     * Use this key to store an instance of <code>Context</code>
     * on the client property of a UI component.
     */
    public static String              PROPERTY_KEY             = "context";

    /**
     * Reference to the parent context of this context
     */
    private Context parent;

    /**
     * The active state of this context
     */
    private boolean active;

    /**
     * This list contains all child contexts
     */
    private Collection children = new ArrayList();

    /**
     * Reference to the active child context
     */
    private Context activeChild;

    /**
     * This list contains all objects of this context and
     * active child contexts or contexts are aggreated according to an aggregation scheme.
     */
    private Collection contextObjects = new ArrayList();

    /**
     * This component will holds the context
     * and is the starting point of setting a more specialized context
     */
    private JComponent owner;

    /**
     * An aggregation scheme
     */
    private int objectAggregation;

    /**
     * Only context object defined for this component can be listed
     */
    public static final int NO_CHILDREN  = 0;

    /**
     * All objects defined for the current active child will be listed
     */
    public static final int ACTIVE_CHILD = 1;

    /**
     * All objects defined for each child will be listed
     */
    public static final int ALL_CHILDREN = 2;

    /**
     * Iterates upwards from the current context to all its parents
     */
    public static final int ALL_PARENTS = 3;

    /**
     * This list contains all registered listeners
     * for a context change event
     */
    private Collection contextListeners = new ArrayList();

    /**
     * This listener observes the owner for gaining/loosing a focus event
     */
    private OwnerFocusListener ownerFocusListener = new OwnerFocusListener();

    /**
     * This listener observes the owner for activating/deactivating an internal frame
     */
    private OwnerInternalFrameListener ownerInternalFrameListener = new OwnerInternalFrameListener();

    /**
     * Walks up from component to the nearest component holding a context, so a component without
     * its own context uses the enclosing one. Returns null when none is found.
     */
    public static Context get(JComponent component)
    {
        // Walks Containers, as removeFromParentsContext does, since a JRootPane's parent is a
        // window and not a JComponent.
        Container container = component;
        while (null != container)
        {
            Context ctx = (container instanceof JComponent)
                    ? (Context) ((JComponent) container).getClientProperty(Context.PROPERTY_KEY) : null;

            if (null != ctx)
            {
                return ctx;
            }

            container = container.getParent();
        }

        return null;
    }

    /**
     * Convenience method for installing a context, setting up client properties
     * and so on and so forth.
     */
    public static Context install(JComponent owner, int aggregationScheme)
    {
        // Same as the three-argument constructor with hierarchy management on, so owner must not
        // be null.
        return new Context(owner, aggregationScheme, true);
    }

    /**
     * Creates a new context with the given owner and
     * aggeregation scheme. The creation of this context will be
     * assigned immediately to the owner. It will not automatically
     * integrate into the current context hierarchy; use
     * <tt>new Context(owner, aggregationScheme, true)</tt> or
     * <tt>install</tt> for that.
     *
     * @param owner the owner of this context
     */
    public Context(JComponent owner, int aggregationScheme)
    {
        this(owner, aggregationScheme, false);
    }

    /**
     * Creates a new context with the given owner and
     * aggeregation scheme. The creation of this context will be
     * assigned immediately to the owner.
     *
     * @param autoManageHierarchy if set to true, context will
     *                            automatically integrate into
     *                            context hierarchy
     */
    public Context(JComponent owner, int aggregationScheme, boolean autoManageHierarchy)
    {
        this.owner = owner;
        this.objectAggregation = aggregationScheme;

        if (owner != null)
        {
            // Storing the context here lets get() find it from owner and from any component below
            // it.
            owner.putClientProperty(PROPERTY_KEY, this);
            owner.addFocusListener(ownerFocusListener);

            if (owner instanceof JTabbedPane)
            {
                // One listener handles both tab selection and tabs being added or removed; it acts
                // only under ACTIVE_CHILD.
                TabbedPaneChangeListener tabbedPaneChangeListener = new TabbedPaneChangeListener();
                ((JTabbedPane) owner).addChangeListener(tabbedPaneChangeListener);
                ((JTabbedPane) owner).addContainerListener(tabbedPaneChangeListener);
            }
        }

        if (autoManageHierarchy)
        {
            // Fails only after the fields are set; with a null owner no listeners were registered
            // above.
            if (null == owner)
            {
                throw new IllegalArgumentException("A JComponent type owner is mandatory, when autoManageHierarchy is used");
            }

            // when connecting this context, register it with the
            // context of the parent container, if there is one
            Container parentContainer = owner.getParent();
            // The lookup starts at the parent container, not at owner, because owner already
            // carries this context and get() would return it.
            if (null != parentContainer && parentContainer instanceof JComponent)
            {
                Context parent = get((JComponent) parentContainer);
                if (null != parent)
                {
                    parent.addChildContext(this);
                }
            }

            // finally, listen for the owner being reconnected to the component hierarchy
            owner.addHierarchyListener
            (
                new HierarchyListener()
                {
                    public void hierarchyChanged(HierarchyEvent e)
                    {
                        if (e.getID() == HierarchyEvent.HIERARCHY_CHANGED
                                && (e.getChangeFlags() & (HierarchyEvent.PARENT_CHANGED | HierarchyEvent.DISPLAYABILITY_CHANGED)) != 0)
                        {
                            // Hierarchy events also arrive when an ancestor is moved; getChanged()
                            // is then that ancestor, and only a change of owner itself is handled
                            // here.
                            if (e.getChanged() != owner)
                            {
                                return;
                            }

                            // update parent on first hierarchy event
                            Context currentParent = getParent();

                            Container newParentContainer = owner.getParent();
                            if (newParentContainer instanceof JComponent)
                            {
                                Context newParent = Context.get((JComponent) newParentContainer);
                                // Skips re-adding to the same parent. A different parent takes
                                // over through addChildContext, whose setParent detaches this
                                // context from the old one. When owner is removed (no parent
                                // container), the old parent link is kept.
                                if (null != newParent && newParent != currentParent)
                                {
                                    newParent.addChildContext(Context.this);
                                }
                            }

                            // make sure all contexts are up to date
                            propagateDownwards();
                        }
                    }
                }
            );
        }
    }

    /**
     * Creates a context for an internal frame. This uses a different
     * type of listener as internal frames are not components
     */
    public Context(JInternalFrame owner, int aggregationScheme)
    {
        // Internal frame activation replaces focus tracking here. This context never joins a
        // hierarchy by itself.
        this.owner = owner;
        this.objectAggregation = aggregationScheme;

        if (owner != null)
        {
            owner.putClientProperty(PROPERTY_KEY, this);
            owner.addInternalFrameListener(ownerInternalFrameListener);
        }
    }

    /**
     * This iterator will collect program objects of the local context,
     * according to the aggregation scheme acitve context
     * or all active contexts
     */
    private class AggregateIterator implements Iterator
    {
        /**
         * Iterator of the local collection
         */
        private Iterator localIterator;

        /**
         * Iterator of the aggregated sub contexts
         */
        private Iterator childIterator;

        /**
         * Container that holds the next object
         * invariance: either next is valid or
         * localIterator has hasNext() == false and next == null
         */
        private Object next;

        private AggregateIterator()
        {
            // Starts with this context's own list; nested contexts are opened as they are met.
            localIterator = Context.this.contextObjects.iterator();
        }

        public boolean hasNext()
        {
            try
            {
                // A null element cannot be told apart from "nothing found yet", so the loop keeps
                // going and null elements are silently skipped.
                while(next == null)
                {
                    // first, iterator up on sub contexts
                    if(null != childIterator)
                    {
                        if(childIterator.hasNext())
                        {
                            next = childIterator.next();
                            continue;
                        }
                        else
                        {
                            childIterator = null;
                        }
                    }

                    // in case there are no sub contexts, preceed to the next object
                    // in this iteration
                    if(null != localIterator && localIterator.hasNext())
                    {
                        next = localIterator.next();

                        // if we have found a new attached context here,
                        // follow it down the rabbit hole rather than emitting it
                        if(next instanceof Context && next != Context.this)
                        {
                            childIterator = ((Context) next).iterator();
                            next = null;
                        }
                    }
                    else
                    {
                        // there is no next element on the rabbit hole
                        // and the local elements are done, so we are done
                        break;
                    }
                }

                return null != next;
            }
            catch(ConcurrentModificationException e)
            {
                // A concurrent change ends the iteration early instead of throwing, so callers may
                // see a shortened sequence without notice.
                return false;
            }
        }

        public Object next()
        {
            // next() advances through hasNext(), so it works without a prior hasNext() call. Past
            // the end it throws IllegalStateException.
            if (!hasNext()) throw new IllegalStateException("Tried to iterate over the end.");
            Object tmp = next;
            next = null;

            return tmp;
        }

        public void remove()
        {
            throw new UnsupportedOperationException("Thou shalt not re-moo-ve something here.");
        }

    }

    /**
     * This iterator will iterate over all contexts of the
     * parent chain of this context
     */
    private class UpwardsIterator implements Iterator
    {
        /**
         * The iterator for the collection
         * of objects of the current context
         */
        private Iterator contextIterator;

        /**
         * Pointer to the current context
         */
        private Context target;

        /**
         * Container that holds the next object
         * invariance: either next is valid or
         * contextIterator has hasNext() == false and next == null
         */
        private Object next;

        /**
         * Yields this context's own objects, then each parent's list in turn up to the root.
         * Contexts found in a parent's list are emitted as elements, not expanded, so this context
         * itself may appear as an element of its parent.
         */
        private UpwardsIterator()
        {
            this.target          = Context.this;
            this.contextIterator = Context.this.contextObjects.iterator();
        }

        public boolean hasNext()
        {
            try
            {
                while(next == null)
                {
                    // first, iterate over all objects of the current context
                    if(null != contextIterator && contextIterator.hasNext())
                    {
                        next = contextIterator.next();
                        continue;
                    }

                    // is there a parent in the chain?
                    // get the objects from the parent
                    if(null == target.parent) break;

                    // find the first object
                    target          = target.parent;
                    contextIterator = target.contextObjects.iterator();
                }

                return null != next;
            }
            catch(ConcurrentModificationException e)
            {
                return false;
            }
        }

        public Object next()
        {
            if (!hasNext()) throw new IllegalStateException("Tried to iterate over the end.");
            Object tmp = next;
            next = null;

            return tmp;
        }

        public void remove()
        {
            throw new UnsupportedOperationException("Thou shalt not re-moo-ve something here.");
        }
    }

    /**
     * Invoked when ther owner component of the context receives the focus
     * or looses the focus. The context will be activated if the component
     * gains the focus and deactivated when the component looses the focus.
     */
    private class OwnerFocusListener implements FocusListener
    {
        /**
         * Invoked when the owner will receive the focus
         */
        public void focusGained(FocusEvent e)
        {
            setActive(true);
        }

        /**
         * Invoked when the owner will loose the focus
         */
        public void focusLost(FocusEvent e)
        {
            setActive(false);
        }
    }

    /**
     * This listener will register the activation of an internal frame
     * owner
     */
    private class OwnerInternalFrameListener extends InternalFrameAdapter
    {
        public void internalFrameActivated(InternalFrameEvent e)
        {
            setActive(true);
        }

        public void internalFrameDeactivated(InternalFrameEvent e)
        {
            setActive(false);
        }
    }

    private class TabbedPaneChangeListener implements ChangeListener, ContainerListener
    {
        public void stateChanged(ChangeEvent e)
        {
            if (objectAggregation == ACTIVE_CHILD)
            {
                selectActiveChildForJTabbedPane((JTabbedPane) e.getSource());
            }
        }

        public void componentAdded(ContainerEvent e)
        {
            if (objectAggregation == ACTIVE_CHILD)
            {
                selectActiveChildForJTabbedPane((JTabbedPane) e.getSource());
            }
        }

        public void componentRemoved(ContainerEvent e)
        {
            if (objectAggregation == ACTIVE_CHILD)
            {
                selectActiveChildForJTabbedPane((JTabbedPane) e.getSource());
            }
        }
    }

    /**
     * The context is a collection
     */
    public Collection getContextObjects()
    {
        // Returns this context itself, a live view; later changes show up in it.
        return this;
    }

    /**
     * Provides an iterator over the elements of the context
     * recursively iterating down through the child contexts. Note,
     * that the special aggregation scheme 'ALL_PARENTS' does
     * iterate up rather than down.
     */
    public Iterator iterator()
    {
        // Only ALL_PARENTS iterates up; every other scheme uses the downward aggregation.
        if(objectAggregation == ALL_PARENTS)
        {
            return new UpwardsIterator();
        }
        else
        {
            return new AggregateIterator();
        }
    }

    /**
     * Associates the given context as a child context
     * to this context. Note, that this does not suffice
     * to fix up the hierarchy of contexts.
     */
    public void addChildContext(Context child)
    {
        if (null == child)
        {
            return;
        }

        // A child already present is ignored without any event.
        if (!children.contains(child))
        {
            children.add(child);

            child.setParent(this);

            // An already active child replaces the current activeChild; under ACTIVE_CHILD also in
            // the aggregation. Unlike childActiveStatusChanged, the previous active child is not
            // deactivated here.
            if (child.isActive())
            {
                if (activeChild != null && objectAggregation == ACTIVE_CHILD)
                {
                    contextObjects.remove(activeChild);
                }

                activeChild = child;
            }

            // For a tabbed pane, the selected tab decides the active child before the aggregation
            // step below.
            if (null != owner && owner instanceof JTabbedPane)
            {
                selectActiveChildForJTabbedPane((JTabbedPane) owner);
            }

            // add to collection of objects
            if (objectAggregation == ALL_CHILDREN
                    || (objectAggregation == ACTIVE_CHILD && child.isActive()))
            {
                // ALL_CHILDREN aggregates every child. ACTIVE_CHILD aggregates only an active
                // child. NO_CHILDREN and ALL_PARENTS keep children out of contextObjects.
                contextObjects.add(child);
            }

            contextChanged();
        }
    }

    /**
     * Removes the given context from the child contextes of
     * this context. Note, that this does not suffice to fix
     * up the hierarchy of contexts.
     */
    public void removeChildContext(Context child)
    {
        // Does not check that child was registered, and leaves activeChild unchanged.
        children.remove(child);

        child.setParent(null);

        contextObjects.remove(child);

        contextChanged();
    }

    /**
     * Fires a context change event to all listeners.
     * listeners can do whatever they want.
     */
    private synchronized void fireContextChanged()
    {
        try
        {
            Iterator iterator = contextListeners.iterator();

            ContextListener listener;

            while (iterator.hasNext())
            {
                listener = (ContextListener) iterator.next();

                listener.contextChanged(this);
            }
        }
        catch (ConcurrentModificationException e)
        {
            // the listener list changed while notifying; start over
            fireContextChanged();
        }
    }

    /**
     * Registers a contet change listener
     */
    public synchronized void addContextChangeListener(ContextListener contextListener)
    {
        // Listeners are compared with equals; a second registration of the same listener is
        // ignored.
        if (!contextListeners.contains(contextListener))
        {
            contextListeners.add(contextListener);
        }
    }

    /**
     * Unregisters a contet change listener
     */
    public synchronized void removeContextChangeListener(ContextListener contextListener)
    {
        if (contextListeners.contains(contextListener))
        {
            contextListeners.remove(contextListener);
        }
    }

    public void contextChanged(ContextEvent contextEvent)
    {
        contextChanged();
    }
    /**
     * Informs this context about a change in the hierarchy of contexts.
     * This method will fulfill the invariants on the aggregation of
     * children by applying its specific aggregation scheme.
     */
    public void contextChanged()
    {
        // State is already changed when this is called. Listeners always run on the event dispatch
        // thread, so from other threads they are notified later.
        if (TGASwingUtil.isEventDispatchThread())
        {
            propagateChange();
        }
        else
        {
            TGASwingUtil.invokeLater
            (
                new Runnable()
                {
                    public void run()
                    {
                        propagateChange();
                    }
                }
            );
        }
    }

    private void propagateChange()
    {
        // Listeners of this context and of every ancestor are notified, since ancestors aggregate
        // this context's objects.
        propagateUpwards();
        propagateDownwards();
    }

    private void propagateUpwards()
    {
        // inform listeners
        fireContextChanged();

        // recurse upwards
        if (null != parent)
        {
            parent.propagateUpwards();
        }
    }

    private void propagateDownwards()
    {
        Iterator iter = children.iterator();
        Context  child;

        while (iter.hasNext())
        {
            child = (Context) iter.next();

            // on the way down the hierarchy fire all children
            child.propagateDownwards();
        }

        // contexts aggregating upwards see their parents' objects, so notify them too
        if(objectAggregation == ALL_PARENTS)
        {
            // Only ALL_PARENTS descendants are notified here, because they see this context's
            // objects. An ALL_PARENTS context that changes itself fires twice, once on the way up
            // and once here.
            fireContextChanged();
        }
    }

    /**
     * Replaces the active objects of the context with the
     * given collection of objects. Ensures invariants and
     * noty any listeners as needed.
     * @param c collectio of object to be used in this context
     */
    public void replace(Collection c)
    {
        boolean didRemove = true;
        Iterator i = contextObjects.iterator();
        while (i.hasNext())
        {
            Object element = i.next();
            // Child contexts are kept so hierarchy links survive; only plain objects are replaced.
            if(!(element instanceof Context))
            {
                i.remove();
                didRemove = true;
            }
        }
        // After removal only child contexts remain, so the new objects are appended after them.
        // Iteration yields the children's objects first: with [child{x}] and c = [a], the order is
        // x, a.
        contextObjects.addAll(c);

        // fire action state changed
        if (didRemove||c.size()>0) {
        	contextChanged();   	
        }
    }

    /**
     * Replaces all active objects which match the given 'matchClass'
     * with the given collection of objects. Ensures invariants and
     * noty any listeners as needed. Only objects matching the given
     * class will be removed respectively added.
     * @param c collectio of object to be used in this context
     */
    public void replace(Collection c, Class matchClass)
    {
        boolean didRemove = doRemoveByClass(matchClass);
        
        // Elements of c that do not match are removed from c itself, so c must support
        // Iterator.remove and must not hold null, which getClass would reject.
        Iterator iter = c.iterator();
        while (iter.hasNext()) {
			if(!matchClass.isAssignableFrom(iter.next().getClass())) iter.remove();
		}
        contextObjects.addAll(c);

        // fire action state changed
        if (didRemove||c.size()>0) {
        	contextChanged();
        }
    }
    
    /**
     * Removes all objects matching the given match class. Will
     * <em>not</em> trigger any update of the context.
     */
    private boolean doRemoveByClass(Class matchClass) {
        boolean didRemove = false;
        Iterator i = contextObjects.iterator();
        while (i.hasNext())
        {
            Object element = i.next();
            // Context instances are never removed, even when matchClass is Object or Context.
            if(matchClass.isAssignableFrom(element.getClass()) && !(element instanceof Context))
            {
                i.remove();
                didRemove = true;
            }
        }
        return didRemove;
    }

    /**
     * Replaces all active objects of a specified class
     * with the given object. Ensures invariants and notifies
     * any listeners as needed.
     * @param o object to be used in this context
     */
    public void replace(Object o, Class matchClass) {
    	// Check if class is assignable 
		if (!matchClass.isAssignableFrom(o.getClass())) { 
			// o must be non-null and an instance of matchClass; a null o fails on getClass.
			throw new IllegalArgumentException("Match class must be assignable from object class");    	
		}

		Iterator i = contextObjects.iterator();
        while (i.hasNext()) {
            Object element = i.next();
            if(matchClass.isAssignableFrom(element.getClass()) && !(element instanceof Context)) {
                i.remove();
            }
        }
        contextObjects.add(o);
        // Fires even when nothing was removed and o was already present.
        contextChanged();
	}

    /**
     * Same as {@link #replace(Collection)}.
     */
    public void setContextObjects(Collection newActiveObjects)
    {
        replace(newActiveObjects);
    }

    public boolean add(Object o)
    {
        // A Context added this way is expanded during iteration but gets no parent link and is not
        // listed in children. Duplicates are allowed, and each add fires a change.
        boolean result = contextObjects.add(o);
        if (result)
        {
           contextChanged();
        }

        return result;
    }

    public void clear()
    {
        // make sure to preserve connections to any child contexts
        // this is about removing local state
        boolean didRemove = false;
        // Child contexts are kept so the hierarchy stays connected; only local objects are
        // cleared.
        Iterator i = contextObjects.iterator();
        while (i.hasNext())
        {
            if(!(i.next() instanceof Context))
            {
                i.remove();
                didRemove = true;
            }
        }

        if (didRemove)
        {
           contextChanged();
        }
    }

    public boolean remove(Object o)
    {
        // Removes only the first equal element. Removing a child context this way drops its
        // objects from the aggregation while it stays in children.
        boolean result = contextObjects.remove(o);
        if (result)
        {
           contextChanged();
        }

        return result;
    }

    public boolean removeByClass(Class matchClass) {
    	// Fires only if something was removed; child contexts are never removed.
    	boolean result = doRemoveByClass(matchClass); 
    	if (result) {
    		contextChanged();
    	}
    	return result;
	}
    
    public int size()
    {
        int size = 0;

        try
        {
            // ALL_PARENTS counts what its upward iteration yields, each element once.
            Iterator iter = (objectAggregation == ALL_PARENTS) ? iterator() : contextObjects.iterator();
            while (iter.hasNext())
            {
                Object o = iter.next();
                
                // Nested contexts count with their own size to match the elements iteration
                // yields. Local [a, child] with child holding [b, c] gives 3.
                if (o instanceof Context && o != this && objectAggregation != ALL_PARENTS)
                {
                    size += ((Collection) o).size();
                }
                else
                {
                    size++;
                }
            }
        }
        catch (ConcurrentModificationException e)
        {
            // return the count gathered so far
        }

        return size;
    }

    /**
     * Returns <code>true</code> if this context is active, that is,
     * a context change event will lead to an updated list of
     *  objects when the collection methods of this context
     * are invoked.
     */
    public boolean isActive()
    {
        return active;
    }

    /**
     * Activates this context. By default, contexts are activated
     * when one of its widgets receives the focus. Client code can
     * use this method to mark a context as active <em>and</em> that's
     * it.
     *
     * <p>
     * Note, that this will not deactivate any other contexts.
     * Mainly, because there could be several selected contexts below
     * one parent which does not know about its distinguished children.
     * </p>
     * <p>
     * In order to deactivate a context, one must explicitly do that.
     * </p>
     *
     * @param active setting this param to true will result in
     * activation of this context
     */
    public void setActive(boolean active)
    {
        // Returns without any event when the state is unchanged, which also stops the mutual
        // recursion with childActiveStatusChanged.
        if (this.active == active) return;

        this.active = active;

        if (null != parent)
        {
            // The parent is told first, so it can deactivate the previous active sibling and
            // activate itself. For example, activating C in A > B > C makes B drop its old active
            // child and make C its active child, then B activates itself, and A does the same for
            // B.
            parent.childActiveStatusChanged(this, active);
        }

        contextChanged();
    }

    private void childActiveStatusChanged(Context childContext, boolean isActive)
    {
        if (!children.contains(childContext)) return;

        // On deactivation nothing is removed: the child stays activeChild and stays in
        // contextObjects until another child becomes active.
        if (isActive)
        {
            if (childContext != activeChild)
            {
                if (null != activeChild)
                {
                    // The old child's setActive(false) calls back into this method with isActive
                    // false, which only fires a change.
                    activeChild.setActive(false);
                }

                // Only an ACTIVE_CHILD context swaps which child's objects it aggregates; other
                // schemes just track activeChild.
                if (objectAggregation == ACTIVE_CHILD)
                {
                    if (null != activeChild)
                    {
                        contextObjects.remove(activeChild);
                    }

                    contextObjects.add(childContext);
                }

                activeChild = childContext;
            }

            // Activation bubbles up the chain until an already active ancestor is reached.
            if (!active)
            {
                setActive(true);
            }
        }

        contextChanged();
    }

    /**
     * Returns the internal collection itself, not a copy.
     */
    protected Collection getChildren()
    {
        return children;
    }

    protected Collection getRegisteredListeners()
    {
        return contextListeners;
    }

    public JComponent getOwner()
    {
        return owner;
    }

    public String toString() {
        // ALL_PARENTS and NO_CHILDREN are both shown as "(none)".
        return "Context["
            + owner.getClass().getName()
            + (objectAggregation == ALL_CHILDREN
                    ? "] (all)"
                    : (objectAggregation == ACTIVE_CHILD
                            ? "] (active)"
                            : "] (none)"));
    }

    public Context getParent() {
        return parent;
    }

    private void setParent(Context parent) {
        // produce warning, only if reattaching contexts doesnt set __null__ first
        Context oldParent = this.parent;
        this.parent = parent;
        
        // Moving to a different parent detaches this context from the old one. The link is
        // cleared during the removal, so it does not detach from the new parent too.
        if (null != oldParent && oldParent != parent) {
            System.err.println("Warning: reattaching context from " + oldParent + " to " + parent);
            this.parent = null;
            oldParent.removeChildContext(this);
            this.parent = parent;
        }
        
    }
    
    /**
     * Removes this context from its parent's context
     */
    public void removeFromParentsContext() {
        if (getOwner() !=  null) {
            Container container = getOwner().getParent();
            // Skips containers that are not JComponents or hold no context and stops at the first
            // context found. The search starts above owner, so this context's own entry is never
            // hit.
            while (container !=  null) {
                if (container instanceof JComponent) {
                    JComponent potentialContextOwner = (JComponent)container;
                    Context context = (Context)potentialContextOwner.getClientProperty(PROPERTY_KEY); 
                    if (context !=  null) {
                        context.removeChildContext(this);
                        break;    
                    }
                }   
                container = container.getParent();
            }    
        }
    }    
    
    /**
     * Adds this context to its parent's context
     */
    public void addToParentsContext() {
        if (getOwner() !=  null) {
            Container container = getOwner().getParent();
            while (container != null) {
                if (container instanceof JComponent) {
                    JComponent potentialContextOwner = (JComponent)container;
                    Context context = (Context)potentialContextOwner.getClientProperty(PROPERTY_KEY); 
                    if (context !=  null) {
                        context.addChildContext(this);
                        break;    
                    }
                }   
                container = container.getParent();
            }    
        }
    }    
    
    /**
     * Returns the first Object of the desired class
     * @param Class clazz - class of the desired object
     * @return Object - object of the desire class (can be null)
     */
    public Object getElementByClass(Class clazz) {
        // Follows iterator(), so the aggregation scheme decides the order and which objects are
        // seen; the first match wins.
        Iterator iterator = iterator();
        Object testObject = null;
        while (iterator.hasNext()) {
            testObject = iterator.next();
            if (testObject != null && clazz.isAssignableFrom(testObject.getClass())) {
                return testObject;   
            }   
        }
        return null;   
    }
    
    /**
     * Returns the all Objects of the desired class
     * @param Class clazz - class of the desired objects
     * @return Collection - collection with all objects (can be empty)
     */
    public Collection getElementsByClass(Class clazz) {
        Collection resultCollection = new ArrayList();
        Iterator iterator = iterator();
        Object testObject = null;
        while (iterator.hasNext()) {
            testObject = iterator.next();
            if (testObject != null && clazz.isAssignableFrom(testObject.getClass())) {
                resultCollection.add(testObject);   
            }   
        }
        return resultCollection;
    }
    
    /**
     * Selects the active child from a JTabbedPane.
     */
    private void selectActiveChildForJTabbedPane(JTabbedPane pane)
    {
        Component activeComponent = pane.getSelectedComponent();

        // With no selection, for example an empty pane, the active child is removed from the
        // aggregation but stays activeChild.
        if (null == activeComponent)
        {
            if (activeChild != null)
            {
                contextObjects.remove(activeChild);
                contextChanged();
            }

            return;
        }

        Iterator i = children.iterator();

        while (i.hasNext())
        {
            Context child = (Context) i.next();

            if (componentIsDescendantOf(child.getOwner(), activeComponent))
            {
                // Several children may lie inside the selected tab; each call makes that child
                // active in turn, so the last match in children wins.
                childActiveStatusChanged(child, true);
            }
        }

        // If currently selected component does not match a
        // child context, remove it...
        if (activeChild != null
            && !componentIsDescendantOf(activeChild.getOwner(), activeComponent))
        {
            contextObjects.remove(activeChild);
            contextChanged();
        }
    }

    private boolean componentIsDescendantOf(Component descendant, Component ancestor)
    {
        Component c = descendant;

        // Walks up from descendant. The result is true also when both are the same component, and
        // false for a null descendant.
        while (null != c && c != ancestor && c.getParent() != null)
        {
            c = c.getParent();
        }

        return c == ancestor;
    }
}
