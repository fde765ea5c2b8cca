/*
 * Tests SQLPreferenceStore, OracleSQLPreferenceStore and SQL2LayeredPreferenceStore against an
 * in-memory HSQLDB database that is opened before each test and shut down after it, so each test
 * starts with no tables. Tables come from the DDL resources beside the store classes. The tests
 * read columns back with plain SQL to check what the stores wrote: text values, a modification
 * count, caching, a second table, serialized objects, failed writes and a user context layered
 * over a system context. createTable is public and static and is also used by
 * JDBCConnectionFactoryTest.
 */
package com.belsatro.util.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SQLPreferenceStoresTest
{
    private Connection conn;

    /** Runs the DDL resource shipped next to the stores, naming the table as given. */
    public static void createTable(Connection c, String resource, String tableName) throws Exception
    {
        // The resource is resolved relative to AbstractPreferenceStore's package, and
        // try-with-resources closes the stream.
        try(InputStream in = AbstractPreferenceStore.class.getResourceAsStream(resource)) {
            String ddl = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only the text before the first semicolon runs as one statement, so a resource
            // without ';' makes substring throw; "create table preferences (" becomes "create
            // table other_prefs (" when renamed.
            ddl = ddl.substring(0, ddl.indexOf(';')).replace("table preferences", "table " + tableName);
            c.createStatement().execute(ddl);
        }
    }

    @Before
    public void openDatabase() throws Exception
    {
        conn = DriverManager.getConnection("jdbc:hsqldb:mem:prefs", "SA", "");
    }

    @After
    public void dropDatabase() throws Exception
    {
        // Shutdown discards the in-memory database, so the next test's tables do not exist yet.
        conn.createStatement().execute("shutdown");
    }

    private Object column(String sql) throws Exception
    {
        ResultSet rs = conn.createStatement().executeQuery(sql);
        // Returns the first column of the first row, or null when the query finds no row.
        return rs.next() ? rs.getObject(1) : null;
    }

    @Test
    public void sqlStoreWritesReadsAndCaches() throws Exception
    {
        createTable(conn, "preferences.sql", "preferences");
        SQLPreferenceStore store = new SQLPreferenceStore(conn, "app");

        assertEquals("none", store.getPreference("name", "none"));
        store.putPreference("width", 6);
        store.putPreference("flag", true);
        store.putPreference("name", "a");
        store.putPreference("name", "b");
        assertEquals("b", store.getPreference("name", null));
        // Two writes of "name" leave modcount at 1.
        assertEquals(1, column("select modcount from preferences where prefkey='name'"));
        assertEquals(6, store.getPreferenceAsInt("width", 0));
        assertTrue(store.getPreferenceAsBoolean("flag", false));
        store.removePreference("name");
        assertEquals("none", store.getPreference("name", "none"));

        // cached lookups are served from what the context held when caching was switched on
        store.setCacheLookups(true);
        new SQLPreferenceStore(conn, "app").putPreference("width", 7);
        assertEquals(6, store.getPreferenceAsInt("width", 0));
        store.setCacheLookups(false);
        assertEquals(7, store.getPreferenceAsInt("width", 0));

        createTable(conn, "preferences.sql", "other_prefs");
        SQLPreferenceStore other = new SQLPreferenceStore(conn, "app");
        // setTableName points this store at other_prefs, while the default table keeps its 7.
        other.setTableName("other_prefs");
        other.putPreference("width", 9);
        assertEquals(9, other.getPreferenceAsInt("width", 0));
        // The Integer 9 is stored as the text "9".
        assertEquals("9", column("select value from other_prefs where prefkey='width'"));
        assertEquals("7", column("select value from preferences where prefkey='width'"));
    }

    @Test
    public void typedGettersTakeObjectsAndTextAndFallBackToTheDefault() throws Exception
    {
        createTable(conn, "preferences.sql", "preferences");
        SQLPreferenceStore store = new SQLPreferenceStore(conn, "app");
        store.putPreference("text", "abc");
        store.putPreference("off", "false");
        // Caching is switched on after "text" and "off" are written but before "int" and "bool",
        // so the getters read both stored text and objects put while caching.
        store.setCacheLookups(true);
        store.putPreference("int", 5);
        store.putPreference("bool", Boolean.TRUE);

        assertEquals(5, store.getPreferenceAsInt("int", 0));
        assertTrue(store.getPreferenceAsBoolean("bool", false));
        // "abc" is no number, so the default 3 is returned.
        assertEquals(3, store.getPreferenceAsInt("text", 3));
        // The text "false" is parsed as false and overrides the default true.
        assertFalse(store.getPreferenceAsBoolean("off", true));
        assertEquals(4, store.getPreferenceAsInt("missing", 4));
        assertTrue(store.getPreferenceAsBoolean("missing", true));
    }

    @Test
    public void oracleStoreReturnsSerializedObjectsWithAndWithoutCache() throws Exception
    {
        createTable(conn, "preferences_oracle.sql", "preferences");
        OracleSQLPreferenceStore store = new OracleSQLPreferenceStore(conn, "app");
        store.putPreference("pos", new Point(1, 2));
        // The second put replaces the first Point; it reads back as a Point equal by value.
        store.putPreference("pos", new Point(3, 4));

        assertEquals(new Point(3, 4), store.getPreference("pos", null));
        store.setCacheLookups(true);
        assertEquals(new Point(3, 4), store.getPreference("pos", null));
        assertTrue(store.isAccessible());
    }

    @Test
    public void oracleStoreWritesNoEarlierValueForOneItCannotSerialize() throws Exception
    {
        createTable(conn, "preferences_oracle.sql", "preferences");
        // the failed put closes the store's connection, so each store gets its own
        OracleSQLPreferenceStore store = new OracleSQLPreferenceStore(DriverManager.getConnection("jdbc:hsqldb:mem:prefs", "SA", ""), "app");
        // The stored 150 must stay after the next put fails, because new Object() cannot be
        // serialized; the check below finds no row for "lock".
        store.putPreference("zoom", 150);
        store.putPreference("lock", new Object());
        assertEquals(null, column("select value from preferences where prefkey='lock'"));

        store = new OracleSQLPreferenceStore(DriverManager.getConnection("jdbc:hsqldb:mem:prefs", "SA", ""), "app");
        store.putPreference("pos", new Point(1, 2));
        // Thread is not serializable, so "zoom" keeps the earlier 150, read through a third store
        // on conn.
        store.putPreference("zoom", new Thread());
        assertEquals(150, new OracleSQLPreferenceStore(conn, "app").getPreference("zoom", null));
    }

    @Test
    public void layeredStoreReadsUserOverSystemAndWritesUserOnly() throws Exception
    {
        createTable(conn, "preferences.sql", "preferences");
        SQLPreferenceStore system = new SQLPreferenceStore(conn, "sys");
        system.putPreference("color", "grey");
        system.putPreference("size", 10);
        // Reads look in the "user" context first, then in "sys".
        SQL2LayeredPreferenceStore layered = new SQL2LayeredPreferenceStore(conn, "user", "sys");

        // The write goes only to the user context; the system store still reads "grey".
        layered.putPreference("color", "red");
        assertEquals("red", layered.getPreference("color", null));
        assertEquals(10, layered.getPreferenceAsInt("size", 0));
        assertEquals("grey", system.getPreference("color", null));
        // Removing the user value uncovers the system value again.
        layered.removePreference("color");
        assertEquals("grey", layered.getPreference("color", null));
        assertEquals("none", layered.getPreference("missing", "none"));
        // No user rows are left; count(*) is read as a Number and converted with intValue.
        assertEquals(0, ((Number)column("select count(*) from preferences where context='user'")).intValue());
    }
}
