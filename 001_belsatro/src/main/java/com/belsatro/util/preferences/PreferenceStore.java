package com.belsatro.util.preferences;

/**
 * A store of named preference values; the implementations on JDBC are in the util part.
 */
public interface PreferenceStore
{
    /**
     * The caller supplies the value to use when the key has no stored value.
     */
    Object getPreference(String preferenceKey, Object defaultValue);

    int getPreferenceAsInt(String preferenceKey, int defaultValue);

    boolean getPreferenceAsBoolean(String preferenceKey, boolean defaultValue);

    void putPreference(String preferenceKey, Object value);

    void removePreference(String preferenceKey);

    void setCacheLookups(boolean cacheLookups);

    boolean isCacheLookups();

    boolean isAccessible();

    void flush();
}
