package com.belsatro.util.jdbc;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;

/**
 * A pooled JDBC Connection factory that uses <code>key</code> as an id for a set of
 * configuration parameters.
 */
public class JDBCConnectionFactory extends BaseKeyedPoolableObjectFactory
{
    /**
     * Shared by all factory instances; the debug output includes each connection's toString.
     */
    private static final Logger log = LoggerFactory.getLogger(
            JDBCConnectionFactory.class);
    
    /**
     * Parameters are looked up as "<key>.db.jdbc.url", "...class", "...user", "...password" and
     * "...schema".
     */
    private Properties properties;
    
    /**
     * Creates a new JDBCConnectionFactory using parameters from the given Properties object.
     * 
     * @param props
     *   the parameters
     */
    public JDBCConnectionFactory(Properties props)
    {
        this.properties = props;
    }
    
    /**
     * The pool key must be a String naming a context in the properties; any other key type fails
     * the cast with a ClassCastException.
     */
    public Object makeObject(Object key) throws Exception
    {
        String contextName = (String)key;
        
        // May be null when the properties hold no URL for this context, so the pool receives a
        // null object.
        Connection connection = createConnection(contextName);
        
        log.debug("makeObject(): " + connection);
        
        return connection;
    }

    /**
     * A helper method that creates a connection in respect of the given database context name
     * parameter.
     * 
     * @param dbContextName
     *    name of the context to search for connection parameters in the properties.
     * @return
     *    the established connection
     */
    private Connection createConnection(String dbContextName) throws InstantiationException,
                                                                 IllegalAccessException, 
                                                                 ClassNotFoundException, 
                                                                 SQLException
    {
        // For context "main" this gives "main.db.jdbc.", so the URL key becomes
        // "main.db.jdbc.url".
        String propsPath = dbContextName + ".db.jdbc.";
        Connection dbConnection = null;
        // Only the presence of the URL decides whether a connection is opened; a missing class,
        // user or password is passed on as null.
        if(properties.containsKey(propsPath + "url")) {
            // Loading and instantiating the driver class lets it register with DriverManager
            // before the connection is requested.
            Class.forName(properties.getProperty(propsPath + "class")).newInstance();
            dbConnection = DriverManager.getConnection(
                properties.getProperty(propsPath + "url"),
                properties.getProperty(propsPath + "user"),
                properties.getProperty(propsPath + "password"));

            // The optional schema is applied once, when the connection is created, so every pooled
            // reuse keeps it.
            String schema = properties.getProperty(propsPath + "schema");
            if(schema != null) {
                // A connection whose schema cannot be set is closed, as it never reaches the pool.
                try (Statement stmt = dbConnection.createStatement()) {
                    stmt.execute("set schema " + schema);
                } catch (SQLException e) {
                    dbConnection.close();
                    throw e;
                }
            }            
        }
        return dbConnection;
    }
    
    @Override
    public void destroyObject(Object key, Object obj) throws Exception
    {
        // Null objects from a context without a URL are skipped rather than closed.
        if(null != obj){
            Connection con = (Connection) obj;
            
            log.debug("destroyObject() called for: " + obj);
            
            con.close();

            log.debug("Destroyed object: " + obj);
        }
    }

    /**
     * Runs when a connection is returned to the pool, so the next borrower gets a clean state.
     */
    @Override
    public void passivateObject(Object key, Object obj) throws Exception
    {
        if(null != obj){
            Connection con = (Connection) obj;
            
            // Uncommitted work is rolled back before auto-commit is switched on, because enabling
            // auto-commit could otherwise commit it.
            if(!con.getAutoCommit()){
                con.rollback();
            }
            con.clearWarnings();
            con.setAutoCommit(true);

            log.debug("Passivated object: " + obj);
        }
        
    }

    /**
     * Counts a connection as reusable only if it is non-null and reports itself open; an
     * SQLException from the check also marks it as not reusable.
     */
    @Override
    public boolean validateObject(Object key, Object obj)
    {
        boolean result = false;
        
        if(obj != null) { 
            try {
                Connection con = (Connection) obj;
                
                result = !con.isClosed();
            } catch (SQLException e) {
            }
        }
        
        if(!result) {
            log.debug("Validate: JDBC Connection nicht mehr wiederverwendbar: " + key);
        }
        
        return result;
    }

}
