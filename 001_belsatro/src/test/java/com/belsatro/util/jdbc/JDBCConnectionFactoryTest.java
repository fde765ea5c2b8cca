/*
 * Runs JDBCConnectionFactory inside a commons-pool keyed pool against an in-memory database,
 * configured through app.db.jdbc properties. The test borrows a connection for the key app,
 * commits one row in autocommit mode, leaves a second row uncommitted and returns the connection.
 * The next borrow must give back the same connection, in autocommit mode and with only the
 * committed row, and closing the pool must close it.
 */
package com.belsatro.util.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.junit.Test;

public class JDBCConnectionFactoryTest
{
    @Test
    public void poolOpensConnectionsPerContextAndRollsBackOnReturn() throws Exception
    {
        Properties props = new Properties();
        props.setProperty( "app.db.jdbc.class", "org.hsqldb.jdbc.JDBCDriver" );
        props.setProperty( "app.db.jdbc.url", "jdbc:hsqldb:mem:app" );
        props.setProperty( "app.db.jdbc.user", "SA" );
        props.setProperty( "app.db.jdbc.password", "" );
        props.setProperty( "app.db.jdbc.schema", "PUBLIC" );
        GenericKeyedObjectPool pool = new GenericKeyedObjectPool( new JDBCConnectionFactory( props ) );

        Connection con = (Connection) pool.borrowObject( "app" );
        Statement stmt = con.createStatement();
        stmt.execute( "create table item (name varchar(20))" );
        stmt.execute( "insert into item values ('kept')" );
        // With autocommit off, the next insert stays in an open transaction.
        con.setAutoCommit( false );
        stmt.execute( "insert into item values ('rolled back')" );
        pool.returnObject( "app", con );

        Connection again = (Connection) pool.borrowObject( "app" );
        // An idle connection is reused for the same key instead of a new one being opened.
        assertSame( con, again );
        assertTrue( again.getAutoCommit() );
        ResultSet rs = again.createStatement().executeQuery( "select name from item" );
        assertTrue( rs.next() );
        assertEquals( "kept", rs.getString( 1 ) );
        assertFalse( rs.next() );

        pool.returnObject( "app", again );
        pool.close();
        assertTrue( again.isClosed() );
    }
}
