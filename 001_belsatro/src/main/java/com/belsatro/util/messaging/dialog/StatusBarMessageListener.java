/*
 * Shows the title text of messages of type DISPLAY in a text field and clears it again after five
 * seconds. Each message starts a fresh daemon cleaner thread that sleeps and then blanks the
 * field; a newer message first interrupts the running cleaner, which then returns without
 * clearing, so the field empties only five seconds after the latest message.
 */
package com.belsatro.util.messaging.dialog;

import com.belsatro.util.messaging.Message;
import com.belsatro.util.messaging.MessageEvent;
import com.belsatro.util.messaging.MessageListener;

import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * A simple status bar implementation.
 */
public class StatusBarMessageListener implements MessageListener
{
    private JTextField textField;

    // milliseks
    private static final int CLEANUP_INVERVAL = 5 * 1000;
    
    private Thread cleaner;

    private class StatusBarCleaner extends Thread
    {
        StatusBarCleaner()
        {
            super( "Status bar cleaner" );
        }

        public void run()
        {
            try
            {
                try
                {
                    sleep( CLEANUP_INVERVAL );
                }
                catch ( InterruptedException ie )
                {
                    // An interrupt means a newer message has replaced the text, so this cleaner
                    // must not blank it.
                    return;
                }

                try
                {
                    textField.setText( "" );
                }
                catch ( Throwable t )
                {
                    Logger.getLogger( StatusBarCleaner.class ).error( "Couldn't clean status text.", t );
                }
            }
            catch ( ThreadDeath td )
            {
                Logger.getLogger( StatusBarCleaner.class ).error( "Status bar cleaner thread died.", td );
            }
        }
    }

    public StatusBarMessageListener( JTextField textField )
    {
        this.textField = textField;
    }

    public void displayMessage( MessageEvent event )
    {
        Message message = event.getMessage();

        if ( !message.getType().equals( "DISPLAY" ) )
        {
            return; // 	we're not interested
        }

        if ( cleaner != null && cleaner.isAlive() )
        {
            cleaner.interrupt();
            try
            {
                // Waits at most half a second for the old cleaner to end; an interrupt during this
                // wait is ignored.
                cleaner.join( 500 );
            }
            catch ( InterruptedException ex )
            {
            }
        }

        textField.setText( event.getMessage().getTitleText() );

        textField.validate();

        cleaner =new StatusBarCleaner();        
        // As a daemon, the cleaner does not keep the JVM running while it sleeps.
        cleaner.setDaemon(true);
        cleaner.start();
    }
}
