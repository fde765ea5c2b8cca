package com.belsatro.util.preferences;

import java.sql.Connection;

/**
 * A two layer database preference store. Preferences are looked up in the
 * user context first and in the system context second; changes are written
 * to the user context.
 */
public class SQL2LayeredPreferenceStore extends AbstractPreferenceStore {

	/**
	 * Both stores share one connection, but each keeps its own statement cache and lookup cache.
	 */
	private SQLPreferenceStore userPrefStore = null;
	private SQLPreferenceStore systemPrefStore = null;
	
	/**
	 * Creates a new SQL2LayeredPreferenceStore with the given connection as storage 
	 * for the preferences.
	 * 
	 * @param connection
	 *            the connection to use
	 */
	public SQL2LayeredPreferenceStore(Connection connection) {
		this(connection, null, null);
	}

	/**
	 * Creates a new SQL2LayeredPreferenceStore with the given connection as storage
	 * for the preferences and the given context name as user context.
	 * 
	 * @param connection
	 *            the connection to use
	 */
	public SQL2LayeredPreferenceStore(Connection connection, String contextName) {
		this(connection, contextName, null);
	}

	/**
	 * Creates a new SQL2LayeredPreferenceStore with the given connection as storage
	 * for system and user specific preferences and the given context names as 
	 * user and system context.
	 * 
	 * @param connection
	 *            the connection to use
	 */
	public SQL2LayeredPreferenceStore(Connection connection, String userContextName, String systemContextName) {
		// With both names defaulted, the user and system layers read the same context.
		if(null == userContextName) {
			userContextName = "com.belsatro.util.preferences";
		}
		if(null == systemContextName) {
			systemContextName = "com.belsatro.util.preferences";
		}
		
		userPrefStore = new SQLPreferenceStore(connection, userContextName);
		systemPrefStore = new SQLPreferenceStore(connection, systemContextName);
		// Statement caching is off because both stores prepare the same queries on the same
		// connection.
		userPrefStore.setUseStatementCache(false);
		systemPrefStore.setUseStatementCache(false);
	}


	/*
	 * @see com.belsatro.util.preferences.AbstractPreferenceStore#getPreference(java.lang.String,
	 *      java.lang.Object)
	 */
	public Object getPreference(String preferenceKey, Object defaultValue) {
		// look for user preference first
		Object lookupResult = userPrefStore.getPreference(preferenceKey, null);

		// A null user value, whether stored or missing, falls through to the system layer.
		if(null != lookupResult) {
			return lookupResult;
		}

		// look for system default preference second
		return systemPrefStore.getPreference(preferenceKey, defaultValue);
	}

	/*
	 * @see com.belsatro.util.preferences.AbstractPreferenceStore#setCacheLookups(boolean)
	 */
	public void setCacheLookups(boolean cacheLookups) {
		userPrefStore.setCacheLookups(cacheLookups);
		systemPrefStore.setCacheLookups(cacheLookups);
	}

	/*
	 * @see com.belsatro.util.preferences.AbstractPreferenceStore#isCacheLookups()
	 */
	public boolean isCacheLookups() {
		// Both layers are switched together, so the user store's state also stands for the system
		// store.
		return userPrefStore.isCacheLookups();
	}

	
	/*
	 * @see com.belsatro.util.preferences.AbstractPreferenceStore#putPreference(java.lang.String, java.lang.Object)
	 */
	public void putPreference(String preferenceKey, Object value) {
		// Writes and removals only ever touch the user layer; system values are read-only here.
		userPrefStore.putPreference(preferenceKey, value);
	}

	/*
	 * @see com.belsatro.util.preferences.AbstractPreferenceStore#removePreference(java.lang.String)
	 */
	public void removePreference(String preferenceKey) {
		userPrefStore.removePreference(preferenceKey);
	}

	/**
	 * return Tablename.
	 *
	 * @return a tablename
	 */
	public String getTableName() {
		return userPrefStore.getTableName();
	}

	/**
	 * Set tablename.
	 *
	 * @param tableName a tablename
	 */
	public void setTableName(String tableName) {
		userPrefStore.setTableName(tableName);
		// Both layers must use the same table, otherwise lookups and writes would go to different
		// tables.
		systemPrefStore.setTableName(tableName);
	}

	/* (non-Javadoc)
	 * @see com.belsatro.util.preferences.PreferenceStore#isAccessible()
	 */
	public boolean isAccessible() {
		// Only the user store is checked; the system store can lose its connection independently
		// after an error.
		return userPrefStore.isAccessible();
	}
}
