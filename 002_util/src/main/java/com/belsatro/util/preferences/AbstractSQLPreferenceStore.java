package com.belsatro.util.preferences;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * AbstractSQLPreferenceStore
 * Base class for preference stores that keep their values in an SQL table.
 */
public abstract class AbstractSQLPreferenceStore extends AbstractPreferenceStore
{
    /**
     * Subclasses declare their own loggers; this one covers statement preparation and cache
     * filling.
     */
    private static final Logger log = LoggerFactory.getLogger(
            AbstractSQLPreferenceStore.class);
    
    /** Stores values for a context. */
    protected String contextName = "com.belsatro.util.preferences";
    
    /** Storage for the connection.*/
    protected Connection connection = null;
    
    /** 
     * Tablename for underlying connection. Defaults to "preferences". Replaces
     * $TN$ in SQL statements.
     */
    private String tableName = "preferences";

    /** Use a statement cache? */
    private boolean useStatementCache = true;
    
    /**
     * Null means lookups go to the database; non-null holds every key and value of the context,
     * loaded by fillCache.
     */
    private Map cache = null;
    
    /** Query returning requested data. $TN$ = tablename; [context] and [key] are the query parameters */
    protected static final String QUERY_LOOKUP = "select value from $TN$ where context=? and prefkey=?";
    /**
     * Loads every key of the current context in one query, for the lookup cache.
     */
    private static final String QUERY_FILL_CACHE = "select prefkey, value from $TN$ where context=?";
    
    /**
     * The update increments modcount; an insert starts it at 0.
     */
    protected static final String QUERY_UPDATE = "update $TN$ set value=?, modcount=1+modcount where context=? and prefkey=?"; 
    protected static final String QUERY_INSERT = "insert into $TN$ (context, prefkey, value, modcount) values (?,?,?,0)";
    protected static final String QUERY_REMOVE = "delete from $TN$ where context=? and prefkey=?";
    
    /**
     * Keyed by the raw query text, which still contains $TN$, so a later table name change does
     * not affect statements already cached.
     */
    private Map statementCache = new HashMap();
    /**
     * Timeout in seconds, as taken by setQueryTimeout.
     */
    protected static final int QUERY_TIMEOUT = 5;
    
    /**
     * This method will query or create an SQL PreparedStatement for the given key.
     * Will return null if it could not prepare a statement.
     * 
     * @param query
     *   the query
     * @return a prepared statement
     */
    protected PreparedStatement getPreparedStatement(String query)
    {
        // A cached null is returned as well, so a statement that once failed to prepare stays null
        // until invalidateConnection clears the cache.
        if(useStatementCache && statementCache.containsKey(query)) {
            return (PreparedStatement)statementCache.get(query);
        }
        PreparedStatement ps = null;
        try {
            String q = query;
            
            // set the correct tablename as well
            if(q.indexOf("$TN$") >= 0) {
                int p = q.indexOf("$TN$");
                q = q.substring(0, p) + tableName + q.substring(p+4);
            }
            // Without a connection, ps stays null and callers have to check for that.
            if(null != connection) {
                ps = connection.prepareStatement(q);
            }
        } catch(SQLException e) {
            log.error("Can't prepare this statement:\n" + query, e);
        }
        // if we may not use a cache, return NOW.
        if(!useStatementCache) {
            return ps;
        }
        // The result is stored even when it is null.
        statementCache.put(query, ps);
        
        return (PreparedStatement)statementCache.get(query);
    }
    
    /**
     * Closes connection and clears statement cache.
     */
    protected void invalidateConnection()
    {
        // Close failures are ignored, because the connection is dropped either way.
        if(null != connection) {
            try {
                connection.close();
            } catch(SQLException e) {
            }
        }
        connection = null;
        // Cached statements belong to the closed connection and cannot be reused, so the cache is
        // emptied too.
        statementCache.clear();
    }

    
    /*
     * @see com.belsatro.util.preferences.AbstractPreferenceStore
     * #getPreference(java.lang.String, java.lang.Object)
     */
    public Object getPreference(String preferenceKey, Object defaultValue)
    {
        // With caching on, the database is never queried, and keys missing from the cache return
        // the default.
        if(null != cache) {
            log.debug("Cache lookup for " + preferenceKey);
            if(cache.containsKey(preferenceKey)) {
                return cache.get(preferenceKey);
            }
            return defaultValue;
        }
        
        log.debug("DB query for " + preferenceKey);

        // A stored SQL NULL and a missing row look the same here; both yield the default value.
        Object lookupResult = queryPreferenceValue(preferenceKey);

        if(null != lookupResult) {
            return lookupResult;
        }

        return defaultValue;
    }

    abstract protected Object queryPreferenceValue(String preferenceKey);

    /** Reads a value column; stores that keep serialized values override this. */
    protected Object readValue(ResultSet rs, int column) throws Exception
    {
        return rs.getObject(column);
    }
    
    /**
     * Callers must have created cache first; on an SQL error the cache stays partly filled and is
     * still used.
     */
    private void fillCache()
    {
        try {
            PreparedStatement query = getPreparedStatement(QUERY_FILL_CACHE);
            
            if(query != null) {
                query.setString(1, contextName);
                ResultSet rs = query.executeQuery();
                while(rs.next()){
                    cache.put(rs.getObject(1), readValue(rs, 2));
                }
                rs.close();
                log.debug("Cache filled.");
            } else {
                log.error("Can't fill cache: query is null.");
            }
                   
        } catch (Exception e) {
            log.error("Can't query preference values to fill cache", e);
        }
    }

    
    /*
     * @see com.belsatro.util.preferences.AbstractPreferenceStore
     * #setCacheLookups(boolean)
     */
    public void setCacheLookups(boolean cacheLookups)
    {
        if(cacheLookups) {
            if(null == cache) {
                // The cache is only filled when it is first created; switching caching on again
                // while it is active does not reload it.
                cache = new HashMap();
                fillCache();
            }
        } else {
            if(null != cache) {
                cache.clear();
                cache = null;
            }
        }
    }
    

    /*
     * @see com.belsatro.util.preferences.AbstractPreferenceStore
     * #isCacheLookups()
     */
    public boolean isCacheLookups()
    {
        return null != cache;
    }

    
    /*
     * @see com.belsatro.util.preferences.AbstractPreferenceStore
     * #putPreference(java.lang.String, java.lang.Object)
     */
    public void putPreference(String preferenceKey, Object value)
    {
        // The cache is updated before the database, so it holds the new value even if the SQL
        // write fails.
        if(null != cache) {
            cache.put(preferenceKey, value);
        }
        putPreferenceSQL(preferenceKey, value);
    }

    abstract protected void putPreferenceSQL(String preferenceKey, Object value);
    
    /*
     * @see com.belsatro.util.preferences.AbstractPreferenceStore
     * #removePreference(java.lang.String)
     */
    public void removePreference(String preferenceKey)
    {    
        // The cache entry is removed even if the SQL delete later fails.
        if(null != cache) {
            cache.remove(preferenceKey);
        }
        removePreferenceSQL(preferenceKey);
    }

    protected void removePreferenceSQL(String preferenceKey)
    {
        try {
            PreparedStatement query = getPreparedStatement(QUERY_REMOVE);
            
            if(null != query){
                query.setQueryTimeout(QUERY_TIMEOUT);
            
            
                if(query != null) {
                    query.setString(1, contextName);
                    query.setString(2, preferenceKey);
                    
                    query.execute();                   
                }
            }
                   
        } catch (SQLException e) {
            log.error("Can't remove preference value.", e);
            // After any SQL failure the connection is closed and set to null, so isAccessible
            // reports false from then on.
            invalidateConnection();
        }
    }

    /**
     * return Tablename. Replaces $TN$ in SQL statements.
     *
     * @return a tablename
     */
    public String getTableName()
    {
        return tableName;
    }

    /**
     * Set tablename.
     *
     * @param tableName a tablename
     */
    public void setTableName(String tableName)
    {
        // Takes effect only for statements prepared later; invalidateConnection empties the
        // statement cache.
        this.tableName = tableName;
    }

    /* (non-Javadoc)
     * @see com.belsatro.util.preferences.PreferenceStore#isAccessible()
     */
    public boolean isAccessible()
    {
        // Turns false after invalidateConnection; the store never opens a new connection itself.
        return connection != null;
    }

    /**
     * @param useStatementCache The useStatementCache to set.
     */
    public void setUseStatementCache(boolean useStatementCache)
    {
        this.useStatementCache = useStatementCache;
    }
}
