/*
 * Builds a single-column panel of checkboxes, one per suppressable message reported by
 * MessageManager, each labelled with the message description or, if that is empty, with its key. A
 * checkbox is ticked when its message is not suppressed, and toggling it calls MessageManager to
 * suppress or unsuppress the key looked up in the checkbox-to-key table. Checkboxes are laid out
 * sorted by label, and refresh re-reads the suppression state to resync the ticks.
 */
package com.belsatro.util.messaging.dialog;

import com.belsatro.util.messaging.MessageManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class MessageSuppressionPanel extends JPanel
{

    /**
     * Constructor
     */
    public MessageSuppressionPanel()
    {
        // The layout must be set before initGui runs, because initGui adds every checkbox with
        // GridBagConstraints.
        super( new GridBagLayout() );

        initGui();
    }

    private static final String TOOLTIP_TEXT =
        "<html><body><font face=\"Arial, Helvetica, sans-serif\">"
            + "Um Meldungen anzuzeigen bzw. zu unterdr\u00fccken,<br>"
            + "gehen Sie folgendermassen vor:<br>"
            + "- Checkbox aktiviert: Meldung wird angezeigt.<br>"
            + "- Checkbox deaktiviert: Meldung ist unterdr\u00fcckt."
            + "</font></body></html>";

    /**
     * ItemListener
     */
    private class MessageSuppressionItemListener implements ItemListener
    {
        public void itemStateChanged( ItemEvent e )
        {
            // Listener instances are registered only on checkboxes stored in this table, so the
            // event source always maps to a message key.
            String selectedMessageKey = (String)checkBoxMessageKeyTable.get( e.getItemSelectable() );

            // Unticked means suppressed, so DESELECTED suppresses and SELECTED unsuppresses; any
            // other state change is ignored.
            if ( e.getStateChange() == ItemEvent.DESELECTED )
            {
                MessageManager.suppressMessage( selectedMessageKey );
            }
            else if ( e.getStateChange() == ItemEvent.SELECTED )
            {
                MessageManager.unsuppressMessage( selectedMessageKey );
            }
        }
    }

    /**
     * Sortable JCheckBox
     */
    private class MessageSuppressionCheckBox extends JCheckBox implements Comparable
    {
        private String description;

        /**
         * Constructor
         *
         * @param description   Text of the checkbox
         * @param selected      State of the checkbox. False = message is suppressed and won't be displayed.
         */
        public MessageSuppressionCheckBox( String description, boolean selected )
        {
            super( description, selected );
            this.description = description;

            this.setToolTipText( TOOLTIP_TEXT );
        }

        public int compareTo( Object object )
        {
            // Orders checkboxes by their label text in String order, so the TreeSet in initGui
            // yields them sorted by label.
            return description.compareTo( ((MessageSuppressionCheckBox)object).description );
        }
    }

    /**
     * Maps each checkbox to its message key; read by the item listener and by refresh.
     */
    private Hashtable checkBoxMessageKeyTable;
    /**
     * Used only to sort checkboxes by label while building; it is emptied again by the end of
     * initGui.
     */
    private SortedSet checkBoxSortedSet;

    private void initGui()
    {
        // get messagekeys and strip suffix
        Iterator iterator = MessageManager.getSuppressableMessages().iterator();

        // init
        checkBoxMessageKeyTable = new Hashtable();
        checkBoxSortedSet = new TreeSet();

        // gridbaglayout constraints
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // A fixed column with the default relative gridy stacks each added checkbox below the
        // previous one, left-aligned at its natural size.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;

        // setup
        while ( iterator.hasNext() )
        {
            String suppressionMessageKey = (String)iterator.next();
            // Strips the 20-character ".isSuppressedMessage" suffix plus two more characters, so a
            // 30-character key keeps its first 8 characters; keys shorter than 22 characters make
            // substring throw.
            String messageKey =
                suppressionMessageKey.substring( 0, suppressionMessageKey.length()
                    - ".isSuppressedMessage".length() - 2 );

            // add checkbox
            MessageSuppressionCheckBox messageSuppressionCheckBox =
                new MessageSuppressionCheckBox( MessageManager.getMessage( messageKey, null, null ).getDescription()
                    .equals( "" ) ? messageKey : MessageManager.getMessage( messageKey, null, null ).getDescription(),

                !MessageManager.isMessageSuppressed( messageKey ) );

            // add listener
            messageSuppressionCheckBox.addItemListener( new MessageSuppressionItemListener() );

            // add reference to table
            checkBoxMessageKeyTable.put( messageSuppressionCheckBox, messageKey );

            // add checkbox
            checkBoxSortedSet.add( messageSuppressionCheckBox );
        }

        // Repeatedly taking and removing the smallest element adds the checkboxes in label order.
        while ( !checkBoxSortedSet.isEmpty() )
        {
            // get next checkbox
            MessageSuppressionCheckBox messageSuppressionCheckBox = (MessageSuppressionCheckBox)checkBoxSortedSet.first();

            add( messageSuppressionCheckBox, gridBagConstraints );

            checkBoxSortedSet.remove( messageSuppressionCheckBox );
        }
    }

    /**
     * Refreshes the checkbutton panel showing the current suppression status of all messages.
     */
    public void refresh()
    {
        // retrieve all checkboxes
        Enumeration enumeration = checkBoxMessageKeyTable.keys();

        while ( enumeration.hasMoreElements() )
        {
            JCheckBox checkBox = (JCheckBox)enumeration.nextElement();

            // Calls setSelected only when the tick disagrees with the stored state; setSelected
            // then fires the item listener, which writes that same state back to MessageManager.
            if ( MessageManager.isMessageSuppressed( (String)checkBoxMessageKeyTable.get( checkBox ) )
                 != !checkBox.isSelected() )
            {
                checkBox.setSelected( !MessageManager.isMessageSuppressed( (String)checkBoxMessageKeyTable
                    .get( checkBox ) ) );
            }
        }

        this.repaint();
    }
}
