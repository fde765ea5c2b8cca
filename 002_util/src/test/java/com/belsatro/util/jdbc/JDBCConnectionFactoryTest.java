/*
 * Checks JDBCConnectionFactory inside a commons-pool GenericKeyedObjectPool against an in-memory
 * HSQLDB database. The property names start with the pool key "prefs", and the schema property
 * must make unqualified tables land in schema app. A connection returned to the pool is handed out
 * again and keeps its data, and closing the pool closes it.
 */
package com.belsatro.util.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belsatro.util.preferences.SQL2LayeredPreferenceStore;
import com.belsatro.util.preferences.SQLPreferenceStoresTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.junit.Test;

public class JDBCConnectionFactoryTest
{
    @Test
    public void pooledConnectionUsesSchemaAndCarriesAStore() throws Exception
    {
        // A separate admin connection creates the schema first and later reads the table as
        // app.preferences, which shows the pooled connection put it there.
        Connection admin = DriverManager.getConnection("jdbc:hsqldb:mem:pool", "SA", "");
        admin.createStatement().execute("create schema app");
        Properties props = new Properties();
        props.setProperty("prefs.db.jdbc.class", "org.hsqldb.jdbc.JDBCDriver");
        props.setProperty("prefs.db.jdbc.url", "jdbc:hsqldb:mem:pool");
        props.setProperty("prefs.db.jdbc.user", "SA");
        props.setProperty("prefs.db.jdbc.password", "");
        props.setProperty("prefs.db.jdbc.schema", "app");
        GenericKeyedObjectPool pool = new GenericKeyedObjectPool(new JDBCConnectionFactory(props));

        Connection c = (Connection)pool.borrowObject("prefs");
        // Created through the pooled connection with no schema prefix in the DDL.
        SQLPreferenceStoresTest.createTable(c, "preferences.sql", "preferences");
        SQL2LayeredPreferenceStore store = new SQL2LayeredPreferenceStore(c, "user", "sys");
        store.putPreference("width", 6);
        pool.returnObject("prefs", c);

        Connection again = (Connection)pool.borrowObject("prefs");
        // With one idle connection for the key, the pool hands the same object back.
        assertSame(c, again);
        // A new store on the reused connection reads the value back as int 6, while the column
        // holds the text "6".
        assertEquals(6, new SQL2LayeredPreferenceStore(again, "user", "sys").getPreferenceAsInt("width", 0));
        ResultSet rs = admin.createStatement().executeQuery(
                "select value from app.preferences where context='user' and prefkey='width'");
        assertTrue(rs.next());
        assertEquals("6", rs.getString(1));

        pool.returnObject("prefs", again);
        pool.close();
        // Closing the pool destroys its idle connections, so the returned connection is closed.
        assertTrue(again.isClosed());
        // Shutdown discards the in-memory database named "pool".
        admin.createStatement().execute("shutdown");
    }
}
