package com.belsatro.util.preferences;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SQLPreferenceStore
 * Stores preference values as plain column values in an SQL table.
 */
public class SQLPreferenceStore extends AbstractSQLPreferenceStore
{
    private static final Logger log = LoggerFactory.getLogger(
            SQLPreferenceStore.class);
    
    /**
     * Creates a new SQLPreferenceStore with the given connection as storage
     * for the preferences.
     * Uses <code>com.belsatro.util.preferences</code> as default preference context.
     * 
     * @param connection
     *    the connection to use
     */
    public SQLPreferenceStore(Connection connection)
    {
        this(connection, null);
    }
    
    /**
     * Creates a new SQLPreferenceStore with the given connection as storage
     * for the preferences and the given context name as default context.
     * 
     * @param connection
     *    the connection to use
     */
    public SQLPreferenceStore(Connection connection, String contextName)
    {
        // A null context name keeps the default inherited from AbstractSQLPreferenceStore.
        if(null != contextName){
            this.contextName = contextName;
        }
        this.connection = connection;
    }


    /*
     * @see com.belsatro.util.preferences.AbstractSQLPreferenceStore#queryPreferenceValue(java.lang.String)
     */
    protected synchronized Object queryPreferenceValue(String preferenceKey)
    {
        try {
            PreparedStatement query = getPreparedStatement(QUERY_LOOKUP);
            
            if(null == query) {
                return null;
            }
            
            query.setQueryTimeout(QUERY_TIMEOUT);
            
            if(null == query){
                return null;
            }
            
            query.setString(1, contextName);
            query.setString(2, preferenceKey);
            
            ResultSet rs = query.executeQuery();
            if(!rs.next()){
                rs.close();
                return null;
            }
            
            // Returns whatever Java type the driver maps the value column to, so callers can get a
            // different type than they stored.
            Object value = rs.getObject(1);
            
            rs.close();
            
            return value;
        
        } catch (SQLException e) {
            log.error("Can't query preference value:", e);            
            invalidateConnection();
            
            return null;
        }
    }


    /*
     * @see com.belsatro.util.preferences.AbstractSQLPreferenceStore#putPreferenceSQL(java.lang.String, java.lang.Object)
     */
    protected void putPreferenceSQL(String preferenceKey, Object value)
    {
        try {
            PreparedStatement query = getPreparedStatement(QUERY_UPDATE);
            
            if(null == query) {
                return;
            }
            
            query.setQueryTimeout(QUERY_TIMEOUT);
            
            if(query != null) {
                query.setObject(1, value);
                query.setString(2, contextName);
                query.setString(3, preferenceKey);
                
                // If no row was updated, the key is new and is inserted with modcount 0.
                if(query.executeUpdate()<1){
                    query = getPreparedStatement(QUERY_INSERT);

                    query.setString(1, contextName);
                    query.setString(2, preferenceKey);
                    // The value is bound through setObject, so the driver decides how to convert
                    // it to the column type.
                    query.setObject(3, value);
                    
                    query.execute();                       
                }
                
            }

        } catch (SQLException e) {
            // Closes the connection before logging, so later calls find the store inaccessible.
            invalidateConnection();
            log.error("Can't update pref value: " + 
                    preferenceKey + "/" + value + 
                    " in context " + contextName, e);
        }
    }
}
