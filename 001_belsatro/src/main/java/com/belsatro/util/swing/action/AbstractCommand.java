package com.belsatro.util.swing.action;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * <p>
 * An abstract implementation class that provides a default description of a
 * command. The default implementation provides a key to be used within
 * toolboxes and command sets.
 * <p>
 * Whenever we speak of an <i>action </i> we refer to a command which is bound
 * to a menu or button or otherwise can be triggered in the user interface.
 */
public abstract class AbstractCommand implements Command {
    /* Constants signifying that a method does not admit any arguments */
    protected static final int NONE = -1;

    /* Constants signifying that a method admits one argument only */
    protected static final int ONE = 1;

    /* Constants signifying that a method admits more than one argument */
    protected static final int ONE_OR_MORE = 2;

    /*
     * Constants signifying that a method admits exactly one argument only,
     * however, extended to all arguments of a specific clas only.
     */
    protected static final int ONE_EXCLUSIVE = 3;

    /*
     * Constants signifying that a method admits more than one argument,
     * however, all the arguments must be of the same class
     */
    protected static final int ONE_OR_MORE_EXCLUSIVE = 4;

    /**
     * The key to be used to identify this command.
     */
    private String commandKey = null;

    /**
     * <code>String</code> array holding any command parameters passed when
     * the command was declared.
     */
    private String[] parameters = null;

    /**
     * Executes the command.
     * 
     * @param args
     *            is a collection containing any data that the handler may
     *            require, e.g. a list of user-selected objects on which to
     *            operate.
     */
    public final void execute(Collection args) {
        // If the arguments should be checked in some way, we can do this here
        // So we just run through our checks
        if (!checkQuickly(args)) {
            // A failing quick check returns before the more expensive deep check is attempted.
            return;
        } else if (!checkDeeply(args)) {
            return;
        } else {
            // Reached only when both checks passed.
            doExecute(args);
        }
    }

    /**
     * Just like {@link #checkDeeply(Collection)}, but overriding the more
     * expensive <code>checkDeeply()</code> to do just a quick check for
     * faster GUI response.
     * 
     * @param args
     *            Is a collection containing any data that the handler may
     *            require, e.g. a list of user-selected objects on which to
     *            operate.
     * 
     * @return <code>true</code> if the command can be executed for the given
     *         arguments, else <code>false</code>
     */
    public boolean checkQuickly(Collection args) {
        // By default the quick check is as expensive as the deep one; subclasses override it to
        // keep UI updates fast.
        return checkDeeply(args);
    }

    /**
     * Checks if the given arguments are valid for this command, so this command
     * can be performed. For faster checks, use {@link #checkQuickly(Collection)}.
     * 
     * @param args
     *            Is a collection containing any data that the handler may
     *            require, e.g. a list of user-selected objects on which to
     *            operate.
     * 
     * @return <code>true</code> if the command can be executed for the given
     *         arguments, else <code>false</code>
     */
    public abstract boolean checkDeeply(Collection args);

    /**
     * Provides the implementation of the method that performs the feature's
     * behaviour. Derived classes implement this member to perform whatever
     * function is represented.
     * 
     * @param args
     *            Is a collection containing any data that the handler may
     *            require, e.g. a list of user-selected objects on which to
     *            operate.
     */
    protected abstract void doExecute(Collection args);

    /**
     * Determines the number of objects within the command arguments that are
     * instances of the given class, i.e. which are of the given class itself or
     * which are derived from it.
     * 
     * @param checkClass
     *            the class which we expect the collection to hold
     * @param args
     *            the collection supposed to hold objects derived from the class
     *            provided
     * @return the number of times the given class is instantiated within the
     *         given collection
     */
    protected final int getClassCount(Class checkClass, Collection args) {
        // A null or empty collection counts as zero matches rather than throwing.
        if (args == null || args.size() < 1) {
            return 0;
        }

        Iterator itr = args.iterator();

        Object testObject;
        int returnValue = 0;

        while (itr.hasNext()) {
            testObject = itr.next();
            // isInstance also accepts subclasses and never matches null, so null entries are not
            // counted.
            if (checkClass.isInstance(testObject))
                returnValue++;
        }

        return returnValue;
    }

    /**
     * Checks the arguments against one of the following modes:
     * <ul>
     * <li>{@link #NONE NONE}: no non-null argument may be an instance of the
     * given class; a null or empty collection is accepted.</li>
     * <li>{@link #ONE ONE}: exactly one argument is an instance of the given
     * class.</li>
     * <li>{@link #ONE_OR_MORE ONE_OR_MORE}: at least one argument is an
     * instance of the given class.</li>
     * <li>{@link #ONE_EXCLUSIVE ONE_EXCLUSIVE}: there is exactly one argument
     * and it is an instance of the given class.</li>
     * <li>{@link #ONE_OR_MORE_EXCLUSIVE ONE_OR_MORE_EXCLUSIVE}: the arguments
     * are not empty and every non-null argument is an instance of the given
     * class.</li>
     * </ul>
     * 
     * @param countSpecifier
     *            expresses one of the modes available:
     *            <code>{@link #NONE NONE}, {@link #ONE ONE}, {@link #ONE_OR_MORE ONE_OR_MORE}, {@link #ONE_EXCLUSIVE ONE_EXCLUSIVE}, {@link #ONE_OR_MORE_EXCLUSIVE ONE_OR_MORE_EXCLUSIVE}</code>. 
     * @param checkClass
     *            The class describing the class of objects which either is
     *            required or forbidden to occur in the collection of
     *            user-selected objects.
     * @param args
     *            The collection of user-selected objects
     * 
     * @return true if the collection of user-selected elements admits the
     *         specified operation mode, otherwise false.
     */
    protected final boolean isArgumentValid(int countSpecifier,
            Class checkClass, Collection args) {
        // Only the NONE mode and the loops leave this true; each other branch sets it explicitly.
        boolean resultValue = true;

        switch (countSpecifier) {
        // Treated as "none of the given class": arguments of other classes are allowed, so a
        // collection holding only strings passes a check against Component.
        case NONE:
            // the user-selected objects must not be of the class specified
            if (args == null || args.isEmpty()) {
                // we accept this in ANY case as we expect no argument to be
                // supplied
                return true;
            }

            // Even a single argument of the class checked for makes this
            // mode fail; arguments of any other kind are skipped.
            Iterator itr = args.iterator();
            // Declared here and reused by the later cases, since all cases share one switch scope.
            Object testObject;

            while (itr.hasNext()) {
                // Get argument in question
                testObject = itr.next();

                // Cautious implementation: just in case we may be given a
                // null pointer as an argument
                if (testObject == null) {
                    // Null entries are ignored in every mode, so a collection of only nulls passes
                    // NONE.
                    continue;
                }

                // Get the argument object's class.
                Class readClass = testObject.getClass();

                // Once an object derived from the class checked for was
                // found, we can conclude at once: we have failed.
                if (checkClass.isAssignableFrom(readClass)) {
                    // One match is enough to fail; the rest is not examined.
                    resultValue = false;
                    break;
                }
                continue;
            }

            // apparently every of the arguments supplied is not derived
            // from the class to be checked for
            break;

        // Exactly one distinct matching object is required; other non-matching arguments are
        // allowed, e.g. [button, "x"] passes but [button1, button2] fails.
        case ONE:
            // we expect just one argument to match the type specified;
            // so we ignore here everything else
            if (args == null || args.isEmpty()) {
                // arguments are expected; nothing given
                resultValue = false;
                break;
            }

            // Now iterate throughout every member of the arguments passed
            // in. Just in case there would be more instances that correspond
            // to the reference type passed in, we must forbid any further
            // determination, hence, we exit the loop once we've
            // found there are more matches.
            itr = args.iterator();
            // Starts false so that a collection without any match fails this mode.
            resultValue = false;
            // Remembers the previous match so the same object listed twice counts once.
            Object foundInstance = null;

            while (itr.hasNext()) {
                // Obtain the object in question just as in above example
                testObject = itr.next();

                // Do not reckon null pointers; just ignore them and move on.
                if (testObject == null) {
                    continue;
                }

                // Get the actual object's class
                Class readClass = testObject.getClass();

                // Same object as before or not of the specified class type?
                // Advance to the next object.
                if (foundInstance == testObject
                    || !checkClass.isAssignableFrom(readClass)) {
                    // The identity test only compares with the last match, so [a, b, a] still
                    // fails on b before a second a is reached.
                    continue;
                }

                /*
                 * Ok, then: we found an instance derived from the reference
                 * class. Now look if there was another instance before. If so,
                 * we must fail at once, otherwise, we succeed for now and set
                 * the resultValue, which from the beginning has been set
                 * to "false".
                 */
                foundInstance = testObject;
                // A second distinct match was found: fail and stop.
                if (resultValue) {
                    resultValue = false;
                    break;
                }

                // First match found so far; keep looking to make sure there is no second.
                resultValue = true;

            } // End of loop: we've parsed all available arguments

            break;

        // Passes as soon as one argument matches; non-matching arguments are allowed, e.g. [“x”,
        // button] passes.
        case ONE_OR_MORE:
            // We expect a bunch of arguments to be supplied which must
            // match the type specified; that is, we expect at least one
            // instance of the type specified. In order to get things fast,
            // we just must find one instance matching the type; then we
            // can conclude we've got an acceptable match and may leave.
            if (args == null || args.isEmpty()) {
                // We expected arguments, but there are none.
                resultValue = false;
                break;
            }

            itr = args.iterator();

            while (itr.hasNext()) {
                testObject = itr.next();

                // Ignore any Null pointers
                if (testObject == null) {
                    continue;
                }

                // Get the current argument's class.
                Class readClass = testObject.getClass();

                // Overwritten for each non-null element, so the final value reflects only whether
                // the loop stopped on a match; a collection of only nulls keeps the initial true.
                resultValue = checkClass.isAssignableFrom(readClass);
                // Found one instance of the class checked, that's enough.
                if (resultValue) {
                    break;
                }
                continue;
            }

            break;

        // The collection itself must hold exactly one element, e.g. [button] passes while [button,
        // "x"] fails even though only one matches.
        case ONE_EXCLUSIVE:
            // Here we expect EXACTLY one single instance (only!) to
            // be admitted, and this single instance must be of the class
            // specified.
            if (args == null || args.size() != 1) {
                // arg are null || no single instance only
                resultValue = false;
                break;
            }

            // The above check only tells, that there is exactly one
            // argument which may be anything but our required class, so
            // we still need to check its class.
            itr = args.iterator();
            // Safe because size() was checked to be exactly one.
            testObject = itr.next();
            if (testObject == null) {
                // A null argument cannot be of the required class.
                resultValue = false;
                break;
            }

            // Also accepts subclasses of checkClass.
            resultValue = checkClass.isAssignableFrom(testObject.getClass());
            break;

        // Every non-null argument must match; nulls are skipped, so [button, null] passes.
        case ONE_OR_MORE_EXCLUSIVE:

            /*
             * We expect each one of the arguments supplied to be member of
             * a class derived from that class specified as the reference
             * class. We don't care on the cardinality of the instances
             * within the collection of arguments. The very first one that
             * does not match forces failure.
             */
            if (args == null || args.isEmpty()) {
                // We expected arguments, but there are none.
                resultValue = false;
                break;
            }

            // If every element is null the loop changes nothing and the initial true is returned.
            itr = args.iterator();
            while (itr.hasNext()) {
                testObject = itr.next();

                // Ignore any Null pointers
                if (testObject == null) {
                    continue;
                }

                // Test if the current argument matches the class checked
                // against.
                resultValue = checkClass.isAssignableFrom(testObject.getClass());
                if (resultValue) {
                    continue;
                }

                // One of the arguments does not fit, so we fail.
                resultValue = false;
                // One non-matching argument is enough; the rest is not examined.
                break;
            }

            break;
        // An unknown mode value always fails, so a wrong constant shows as a disabled command
        // rather than an exception.
        default:
            /*
             * Don't know the requested mode for argument type check. Thus,
             * we are sure we fail.
             */
            resultValue = false;
        }

        return resultValue;
    }

    /**
     * Returns the component associated with the given arguments. If the
     * arguments are a <code>Context</code>, its owner is returned; otherwise
     * the first <code>Component</code> found among the arguments.
     * 
     * @param args
     *            Is a collection containing any data that the handler may
     *            require, e.g. a list of user-selected objects on which to
     *            operate.
     * 
     * @return the component associated with the arguments or <code>null</code>
     *         if there is no component available.
     */
    protected Component getAssociatedComponent(Collection args) {
        // Null arguments give no component rather than throwing.
        if (args == null) {
            return null;
        } else if (args instanceof Context) {
            // If the collection is a context, just pick the associated
            // component
            return ((Context) args).getOwner();
        } else {
            // Takes the first Component in iteration order; for an unordered collection which one
            // that is depends on the collection.
            return (Component) getClassFromArguments(args, Component.class);
        }
    }

    /**
     * Yields the first non-null argument from the <code>args</code> parameter
     * that is an instance of the class designated by the parameter
     * <code>checkClass</code>.
     * 
     * @param args
     *            is a collection of objects which must not be
     *            <code>null</code>.
     * @param checkClass
     *            the class to check the arguments against.
     * 
     * @return the first matching argument, or <code>null</code> if there is
     *         none.
     */
    public static Object getClassFromArguments(Collection args, Class checkClass) {

        // argument to test
        Object testObject = null;

        // A null collection throws a NullPointerException here.
        Iterator iterator = args.iterator();
        while (iterator.hasNext()) {
            // Get an object from the iteration argument list
            testObject = iterator.next();

            // Ignore any null pointers
            if (testObject == null) {
                continue;
            }

            // Now test if the object in question is derived from the class
            // being checked against

            if (checkClass.isAssignableFrom(testObject.getClass())) {
                // Returns the first match in iteration order, including subclasses of checkClass.
                return testObject;
            }
        }

        // No argument matched the class searched for: Hence, return null.
        return null;
    }

    
    /**
     * Yields a collection of objects from the <code>args</code> parameter
     * specified which are a member of the given class designated by the
     * parameter <code>checkClass</code>, thus, this method yields every
     * matching object.
     * 
     * The collection returned is independent from the collection delivered by
     * the caller of this method, thus, you may modify the collection returned.
     * 
     * @param args
     *            is a collection of objects which must not be
     *            <code>null</code>.
     * @param checkClass
     *            the class whose instances found within <code>args</code>
     *            shall be returned.
     * 
     * @return a new collection holding every non-null argument that is an
     *         instance of <code>checkClass</code>; empty if there is none.
     */
    public static Collection getClassesFromArguments(Collection args,
            Class checkClass) {

        // A fresh list, so changes to it do not affect the caller's collection; order follows the
        // iteration order of args.
        Collection resultCollection = new ArrayList();

        // argument to test
        Object testObject = null;

        // A null collection throws a NullPointerException here.
        Iterator iterator = args.iterator();
        while (iterator.hasNext()) {
            // Get an object from the iteration argument list
            testObject = iterator.next();

            // Ignore any null pointers
            if (testObject == null) {
                continue;
            }

            // Now test if the object in question is derived from the class
            // being checked against
            if (checkClass.isAssignableFrom(testObject.getClass())) {
                resultCollection.add(testObject);
            }
        }

        return resultCollection;
    }

    /**
     * Retrieves the key identifying this command.
     * 
     * @return The command key, or <code>null</code> if none has been set.
     * @see #getCommandParameters
     */
    public String getKey() {
        return commandKey;
    }

    /**
     * Default implementation to allow easy setting of the command's key.
     */
    void setKey(String key) {
        // Package-private so only code in this package assigns keys.
        commandKey = key;
    }

    /**
     * Default implementation to allow easy display in Collections and such.
     */
    public String toString() {
        // All instances of one class print the same; this string is also used in async worker
        // thread names.
        return this.getClass().getName();
    }

    /**
     * Defines whether the action should appear checked.
     * 
     * @param args
     *            Is a collection containing any data that the handler may
     *            require, e.g. a list of user-selected objects on which to
     *            operate.
     */
    public boolean isChecked(Collection args) {
        // By default nothing is ever checked.
        return false;
    }

    /**
     * Method to define whether the command is available by default.
     * 
     * @return true if the feature behaviour is available for this user, else
     *         return false.
     */
    public boolean isAvailable() {
        // By default, any command is available.
        return true;
    }

    /**
     * Gets the list of parameters passed when the command was declared.
     * 
     * @return an array of <code>String</code> objects in which every object
     *         totally defines one single parameter. If there are no
     *         parameters, this method returns <code>null</code>.
     * 
     * @see #setCommandParameters(String[])
     * @see #getCommandParameterAsBoolean(int, boolean)
     * @see #getCommandParameterAsInt(int, int)
     * @see #getCommandParameters()
     */
    public String[] getCommandParameters() {
        return parameters;
    }

    /**
     * Sets the parameters that have been passed when this command was declared.
     * 
     * If there are no parameters, pass in <code>null</code>.
     * 
     * @param args
     *            Is an array of <code>String</code> objects which declare
     *            the parameters that are to be assigned to this command. We
     *            expect every <code>String</code> to totally define one
     *            single parameter.
     * 
     * @see #getCommandParameterAsBoolean(int, boolean)
     * @see #getCommandParameterAsInt(int, int)
     * @see #getCommandParameters()
     * @see #getCommandParameters()
     */
    public void setCommandParameters(String[] args) {
        this.parameters = args;
    }

    /**
     * Retrieves the boolean equivalent of the command parameter passed by this
     * command.
     * 
     * @param index
     *            The count of the parameter to be retrieved; thus, point to an
     *            element within the array as declared in {@link #parameters}.
     * @param defaultValue
     *            what to evaluate to in the case that there is no
     *            <code>index</code>-th parameter.
     * @return <code>true</code> if the <code>index</code>-th parameter
     *         equals "true" ignoring case, <code>false</code> if it does not,
     *         or <code>defaultValue</code> if there is no such parameter.
     * 
     * @see #getCommandParameterAsInt(int, int)
     * @see #getCommandParameters()
     * @see #getCommandParameters()
     */
    protected boolean getCommandParameterAsBoolean(int index,
            boolean defaultValue) {
        // Out of range or negative indexes fall back to the default instead of throwing.
        if (parameters == null || parameters.length <= index || index < 0) {
            return defaultValue;
        }

        // Any value other than "true", ignoring case, gives false, not the default; a null entry
        // also gives false.
        return Boolean.valueOf(parameters[index]).booleanValue();
    }

    /**
     * Returns the integer equivalent of the command parameter passed. May be
     * used by subclasses in the context of evaluating the configuration values
     * they seek from the preference set.
     * 
     * @param index
     *            The count of the parameter to be retrieved; thus, point to an
     *            element within the array as declared in {@link #parameters}.
     * @param defaultValue
     *            what to evaluate to in the case that there is no
     *            <code>index</code>-th parameter or it cannot be parsed as an
     *            integer.
     * @return the integer value equivalent of the <code>index</code>-th
     *         parameter if specified, otherwise the <code>defaultValue</code>
     *         value.
     * 
     * @see #getCommandParameterAsBoolean(int, boolean)
     * @see #getCommandParameters()
     * @see #getCommandParameters()
     */
    protected int getCommandParameterAsInt(int index, int defaultValue) {
        // Same bounds rules as the boolean variant.
        if (parameters == null || parameters.length <= index || index < 0) {
            return defaultValue;
        }

        try {
            // Surrounding spaces are not trimmed, so " 3" fails to parse and yields the default.
            return Integer.parseInt(parameters[index]);
        } catch (NumberFormatException e) {
            // A null entry also ends here, since parseInt throws NumberFormatException for null.
            return defaultValue;
        }
    }

    /**
     * Returns the string value of the command parameter passed. May be used by
     * subclasses in the context of evaluating the configuration values they
     * seek from the preference set.
     * 
     * @param index
     *            The count of the parameter to be retrieved; thus, point to an
     *            element within the array as declared in {@link #parameters}.
     * @param defaultValue
     *            the string value to be returned if there is no
     *            <code>index</code>-th parameter.
     * @return the string value of the <code>index</code>-th parameter if
     *         there is one, otherwise <code>defaultValue</code>.
     * 
     * @see #getCommandParameters()
     * @see #getCommandParameters()
     * @see #getCommandParameters()
     */
    protected String getCommandParameter(int index, String defaultValue) {

        if (parameters == null || parameters.length <= index || index < 0) {
            return defaultValue;
        }
        // May return null if that array slot is null; the default is only used for a missing
        // index.
        return parameters[index];
    }
}
