/*
 * Keeps each preference value as Java-serialized bytes in the table shared through the base class.
 * Reads go through queryPreferenceValue or the base cache fill, and both decode through the
 * readValue override here. Writes try an update and fall back to an insert, encoding values with
 * serializeObjectValue. Any failure calls invalidateConnection, which closes and drops the shared
 * connection; after that, getPreparedStatement yields null, so lookups return null and puts return
 * without writing.
 */
package com.belsatro.util.preferences;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * OracleSQLPreferenceStore
 * Stores preference values as serialized Java objects in an SQL table.
 */
public class OracleSQLPreferenceStore extends AbstractSQLPreferenceStore
{
    private static final Logger logger = LoggerFactory.getLogger(OracleSQLPreferenceStore.class);
    
    /**
     * Creates a new OracleSQLPreferenceStore with the given connection as storage
     * for the preferences.
     * Uses <code>com.belsatro.util.preferences</code> as default preference context.
     * 
     * @param connection
     *    the connection to use
     */
    public OracleSQLPreferenceStore(Connection connection)
    {
        // Passing null keeps the inherited default context.
        this(connection, null);
    }
    
    /**
     * Creates a new OracleSQLPreferenceStore with the given connection as storage
     * for the preferences and the given context name as default context.
     * 
     * @param connection
     *    the connection to use
     */
    public OracleSQLPreferenceStore(Connection connection, String contextName)
    {
        // A null name leaves contextName at the base class default.
        if(null != contextName){
            this.contextName = contextName;
        }
        this.connection = connection;
    }


    /**
     * Synchronized on the store because the lookup statement may come from the shared statement
     * cache, and its parameters must be set and executed together.
     */
    protected synchronized Object queryPreferenceValue(String preferenceKey)
    {
        logger.debug("Querying SQL preference: /" + preferenceKey + "/");
        try {
            // Null when there is no connection or preparing the statement failed.
            PreparedStatement query = getPreparedStatement(QUERY_LOOKUP);
            
            if(null == query) {
                return null;
            }
            
            // JDBC timeouts are in seconds, so a lookup waits at most 5 seconds.
            query.setQueryTimeout(QUERY_TIMEOUT);
            
            if(null == query){
                return null;
            }
            
            query.setString(1, contextName);
            query.setString(2, preferenceKey);
            
            ResultSet rs = query.executeQuery();
            // No row yields null, which makes the base getPreference return the caller's default.
            if(!rs.next()){
                rs.close();
                return null;
            }
            
            // The single selected column is the value; readValue turns its bytes back into an
            // object.
            Object value = readValue(rs, 1);
            
            rs.close();
            
            return value;
        
        } catch (Exception e) {
            // Exception is caught because readValue can also fail with IOException or
            // ClassNotFoundException; each of these closes the connection too.
            logger.error("SQLPreferenceStore: error: can't query pref value", e);
            invalidateConnection();
            
            return null;
        }
    }


    /*
     * @see com.belsatro.util.preferences.AbstractSQLPreferenceStore#putPreferenceSQL(java.lang.String, java.lang.Object)
     */
    protected synchronized void putPreferenceSQL(String preferenceKey, Object value)
    {
        logger.debug("Putting SQL preference: /" + preferenceKey + "/ -> /" + value + "/ (Context:" + contextName + ")");
        try {
                PreparedStatement query = getPreparedStatement(QUERY_UPDATE);
                
                if(null == query) {
                    return;
                }
                
                // The parameter order follows QUERY_UPDATE: value is 1, context is 2, prefkey is
                // 3.
                query.setQueryTimeout(QUERY_TIMEOUT);
                
                if(query != null) {
                    query.setString(2, contextName);
                    query.setString(3, preferenceKey);
                    
                    serializeObjectValue(1, query, value);
                    
                    // A count below 1 means no row exists for this context and key, so a row is
                    // inserted with modcount 0.
                    if(query.executeUpdate()<1){
                        query = getPreparedStatement(QUERY_INSERT);
                        // QUERY_INSERT orders its parameters as context, prefkey, value, so the
                        // value goes to index 3.
                        query.setString(1, contextName);
                        query.setString(2, preferenceKey);
                        
                        serializeObjectValue(3, query, value);
                        
                        query.execute();                       
                    } 
                    
            }
        } catch (SQLException e) {
            // This also catches the SQLException that wraps a serialization failure.
            logger.error("SQLPreferenceStore: error: can't update pref value", e);
            invalidateConnection();
        }
    }

    protected Object readValue(ResultSet rs, int column) throws Exception
    {
        // This expects bytes written by serializeObjectValue; a column holding anything else fails
        // here and the caller reports the error.
        return new ObjectInputStream(rs.getBinaryStream(column)).readObject();
    }

    private void serializeObjectValue(int parameterIndex, PreparedStatement query, Object value)
        throws SQLException
    {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            // Closing flushes the stream's buffered data, so toByteArray then returns the whole
            // serialized form.
            oos.close();
            
            // The length tells the driver how many bytes to read from the stream.
            query.setBinaryStream(parameterIndex, new ByteArrayInputStream(baos.toByteArray()), baos.toByteArray().length);
            
        } catch (IOException e) {
            // The cached statement would still hold the previous put's value, so the put fails
            // here with an SQLException instead of executing.
            throw new SQLException("Could not serialize value", e);
        }
    }

}
