/*
 * Creates, resets, checks and closes JDBC connections for a keyed object pool, where each key is a
 * context name that selects properties prefixed "<key>.db.jdbc.". makeObject opens a connection
 * through createConnection. passivateObject undoes open work before a connection goes back to the
 * pool, validateObject rejects null or closed connections, and destroyObject closes them. One
 * Properties object, given at construction, is read again on every creation.
 */
package com.belsatro.util.jdbc;

import com.belsatro.util.log.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;

public class JDBCConnectionFactory extends BaseKeyedPoolableObjectFactory {
    private Properties properties;

    public JDBCConnectionFactory(Properties properties) {
        this.properties = properties;
    }


    /**
     * The key must be a String, or the cast throws. The result is null when the context has no url
     * property.
     */
    public Object makeObject(Object key) throws Exception {
        String contextName = (String)key;
        Connection connection = createConnection(contextName);

        Log.debug(this.getClass().getName(), "makeObject(): " + connection);

        return connection;
    }

    private Connection createConnection(String dbContextName) throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
        // For the key "main" the lookups are "main.db.jdbc.url", then ".class", ".user",
        // ".password" and ".schema" under the same prefix.
        String propsPath = dbContextName + ".db.jdbc.";

        Connection dbConnection = null;
        // Without a url entry no driver is loaded and no connection is opened, so null is
        // returned.
        if (properties.containsKey(propsPath + "url")) {

            // The class named by the class property is loaded before getConnection, so that
            // DriverManager can find a matching driver.
            Class driver =
                    Class.forName(properties.getProperty(propsPath + "class"));
            driver.newInstance();

            dbConnection =  DriverManager.getConnection(
                    properties.getProperty(propsPath + "url"),
                    properties.getProperty(propsPath + "user"),
                    properties.getProperty(propsPath + "password")
            );

            // The schema is optional. Its value goes as is into the SET SCHEMA statement.
            String schema = properties.getProperty(propsPath + "schema");
            if (schema != null) {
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

    /**
     * A null object is ignored. An exception from close goes to the pool.
     */
    public void destroyObject(Object key, Object obj) throws Exception {
        if (null != obj) {
            Connection con = (Connection)obj;

            Log.debug(this.getClass().getName(), "destroyObject() called for: " + obj);
            con.close();
            Log.debug(this.getClass().getName(), "Destroyed object: " + obj);
        }
    }

    public void passivateObject(Object key, Object obj) throws Exception {
        if (null != obj) {
            Connection con = (Connection)obj;
            // Rollback is called only when autocommit is off, because JDBC rejects rollback in
            // autocommit mode. This discards whatever the last borrower left uncommitted.
            if (!con.getAutoCommit()) {
                con.rollback();
            } // else: nothing to commit or rollback
            con.clearWarnings();
            // Resets the connection, so the next borrower gets autocommit whatever the last one
            // set.
            con.setAutoCommit(true); // restore the default
            Log.debug(this.getClass().getName(), "Passivated object: " + obj);
        }
    }

    /**
     * An SQLException from isClosed leaves the result false, so that connection counts as no
     * longer reusable.
     */
    public boolean validateObject(Object key, Object obj) {
        boolean result = false;
        if (obj != null) {
            try {
                result = !((Connection)obj).isClosed();
            } catch (SQLException e) {
            }
        }
        if (!result) {
            Log.debug(this.getClass().getName(),"Validate: JDBC Connection nicht mehr wiederverwendbar: " + key);
        }
        return result;
    }
}
