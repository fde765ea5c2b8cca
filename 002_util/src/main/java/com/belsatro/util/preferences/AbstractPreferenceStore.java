package com.belsatro.util.preferences;

/**
 * AbstractPreferenceStore
 * Base class of the preference stores: derives the typed getters from getPreference.
 */
public abstract class AbstractPreferenceStore implements PreferenceStore
{
    /**
     * The stored value may be an Integer or its text (e.g. "6" from a varchar column); a value
     * that is missing or not a number yields the default.
     */
    public int getPreferenceAsInt(String preferenceKey, int defaultValue)
    {
        // Asking with a null default tells a missing value apart from a stored one; the typed
        // default is returned instead.
        Object value = getPreference(preferenceKey, null);
        if(null == value) {
            return defaultValue;
        }
        try {
            // Trimming lets text with blanks around it, e.g. " 6 ", parse.
            return Integer.parseInt(value.toString().trim());
        } catch(NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The stored value may be a Boolean or its text (e.g. "true" or "TRUE"); a missing value
     * yields the default.
     */
    public boolean getPreferenceAsBoolean(String preferenceKey, boolean defaultValue)
    {
        Object value = getPreference(preferenceKey, null);
        if(null == value) {
            return defaultValue;
        }
        // Only "true" in any case gives true. Any other text, e.g. "1" or "yes", gives false, not
        // the default.
        return Boolean.valueOf(value.toString().trim()).booleanValue();
    }

    /**
     * Nothing to do here: the SQL stores write every change at once.
     */
    public void flush()
    {
    }
}
