package com.belsatro.util.messaging.dialog;

import com.belsatro.util.messaging.Message;
import com.belsatro.util.messaging.MessageEvent;
import com.belsatro.util.messaging.MessageManager;
import com.belsatro.util.swing.IconManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * 
 * Defines a visual representation of a {@link com.belsatro.util.messaging.MessageEvent} via a modal dialog GUI. 
 * 
 *         
 */
public class DefaultMessageDialog extends JDialog {
	/**
	 * This is a static flag, so changing it affects every dialog built afterwards.
	 */
	public static boolean USE_UI_ICONS = true;

	private boolean detailsShown = false;
	private JScrollPane scrollPane;
	private boolean centerOnParent = false;

	private static final Icon WARN_SIGN = IconManager.getInstance(
			DefaultTextResources.class,
			"common-icons").getIcon(
			"warnsign",
			1);

	private MessageEvent event = null;
	private Action detailsExpander = new DetailsExpander();
	private JButton detailsButton = null;
	private WindowListener windowListener = null;

	private VetoableChangeListener installedVetoableChangeListener;

	private class FillResultAndDispose extends AbstractAction {
		private String result = "YES_AFFIRMED";

		public FillResultAndDispose(String messageAffirmed) {
			super();
			result = messageAffirmed;
		}

		
		public void actionPerformed(ActionEvent e) {
			if (event != null) {
				event.getMessageResult().addResult(
						"YES_NO_CANCEL_DECISION", result);

				// The typed text is stored only for INPUT and HIDDEN_INPUT messages, and only when
				// a field was created. A password field's content is read through getPassword.
				if ((event.getMessage().getType().equals("INPUT") || event
						.getMessage().getType().equals("HIDDEN_INPUT"))
						&& (inputTextField != null)) {
				    String inputText;
					if (inputTextField instanceof JPasswordField) {
					    char[] password = ((JPasswordField)
                            inputTextField).getPassword();
					    inputText = new String(password);
					} else {
					    inputText = inputTextField.getText();
					}
					event.getMessageResult().addResult("STANDARD_INPUT_STRING",
							inputText);
				}

				// Yes maps to TRUE. No and Cancel both map to FALSE, so callers using only
				// BOOLEAN_DECISION cannot tell them apart.
				if ("YES_AFFIRMED".equals(result)) {
					event.getMessageResult().addResult(
							"BOOLEAN_DECISION", Boolean.TRUE);
				} else if ("NO_AFFIRMED".equals(result)
						|| "CANCEL_AFFIRMED".equals(result)) {
					event.getMessageResult().addResult(
							"BOOLEAN_DECISION", Boolean.FALSE);
				}
			}
			dispose();
		}
	}

	private class DetailsExpander extends AbstractAction {
		
		public void actionPerformed(ActionEvent e) {
			if (!detailsShown) {
				showDetails();
				// The label reflects the next action: "<<" collapses the details and ">>" expands
				// them.
				detailsButton.setText("<< Details");
			} else {
				removeDetails();
				detailsButton.setText(">> Details");
			}
		}
	}

	/**
	 * Constructs a <code>DefaultMessageDialog</code> that displays a
	 * {@link Message} as a modal dialog, centered on the screen.
	 * 
	 * @param owner
	 *            specifies a parent for this dialog, possibly
	 *            <code>null</code>.
	 * 
	 * @param title
	 *            specifies a title for the message dialog.
	 * 
	 * @param e
	 *            MessageEvent containing the actual message to be displayed
	 *            via GUI.
	 */
	public DefaultMessageDialog(Frame owner, String title, MessageEvent e) {
		this(owner, title, e, false, false);
	}

	/**
	 * Constructs a <code>DefaultMessageDialog</code> that displays a
	 * {@link Message} as a modal dialog.
	 * 
	 * @param owner
	 *            specifies a parent for this dialog, possibly
	 *            <code>null</code>.
	 * 
	 * @param title
	 *            specifies a title for the message dialog.
	 * 
	 * @param e
	 *            MessageEvent containing the actual message to be displayed
	 *            via GUI.
	 * 
	 * @param centerOnOwner
	 *            specifies if dialog should be centered on the parent
	 *            componenet. When false dialog will be placed in the center
	 *            of the screen.
	 * 
	 */
	public DefaultMessageDialog(Frame owner, String title, MessageEvent e,
			boolean centerOnOwner) {
		this(owner, title, e, centerOnOwner, false);
	}

    /**
     * Constructs a <code>DefaultMessageDialog</code> that displays a
     * {@link Message} as a modal dialog.
     * 
     * @param owner
     *            specifies a parent for this dialog, possibly
     *            <code>null</code>.
     * 
     * @param title
     *            specifies a title for the message dialog.
     * 
     * @param e
     *            MessageEvent containing the actual message to be displayed
     *            via GUI.
     * 
     * @param centerOnOwner
     *            specifies if dialog should be centered on the parent
     *            componenet. When false dialog will be placed in the center
     *            of the screen.
     * 
     * @param resizable
	 *            enable or diable dialog resizing
     */
    public DefaultMessageDialog(Frame owner, String title, MessageEvent e,
            boolean centerOnOwner, boolean resizable) {
        super(owner, title, true);

        event = e;
        // With a null event no content and no close handler are built. The dialog is still packed
        // and placed, but it is empty.
        if (event != null) {
            centerOnParent = centerOnOwner;
            initGUI();

            this.addWindowListener(new WindowAdapter() {
                
                public void windowClosing(WindowEvent e) {
                    // Closing through the window frame counts as a cancel. Both the three-way and
                    // the boolean result are recorded, matching the Cancel button.
                    event.getMessageResult().addResult(
                            "YES_NO_CANCEL_DECISION",
                            "CANCEL_AFFIRMED");
                    event.getMessageResult().addResult(
                            "BOOLEAN_DECISION", Boolean.FALSE);
                    dispose();
                }
            });
        }

        // If we have a parent, we are modal to the parent
        // and need to care about activation of the parent
        // frame
        if (owner != null)
        {
            windowListener = new WindowAdapter() {                
                public void windowActivated(WindowEvent evt) {
                    // A click on the owner frame is redirected to this dialog while it is modal,
                    // so the dialog stays the focus target.
                    if (isModal())
                    {
                        requestFocus();
                        transferFocus(); // try to set focus somewhere on the dialog
                    }
                }           
            };
            owner.addWindowListener(windowListener);
        }
        
        // keep this dialog in front when other windows get activated
        installFocusListener();
        
        // Packing must come before locateDialog, because placement is computed from the packed
        // width and height.
        pack();
        setResizable(resizable);
        locateDialog();
    }

	/**
	 * Installs the mnemonic of the given JButton as a keyboard action. In
	 * case the button has no mnemonic defined, one is derived from the first
	 * character of the button text: "y", "j" or "o" for the OK-Button, "c",
	 * "n" or "a" for the other buttons.
	 * 
	 * @param aButton
	 * @param isOKButton
	 * @param inputMapKey
	 * @param inputMap
	 */
	private void installKeyBoardActionsForButton(JButton aButton,
			boolean isOKButton, String inputMapKey, InputMap inputMap) {
		if (aButton != null) {
			int mnemonic = aButton.getMnemonic();
			// make lowercase
			if (mnemonic >= KeyEvent.VK_A && mnemonic <= KeyEvent.VK_Z) {
				// Mnemonics come back as key codes, where VK_A..VK_Z equal uppercase ASCII. Adding
				// 32 turns them into the lowercase char (for example 'Y' 89 becomes 'y' 121), so
				// the typed-character KeyStroke below matches an unshifted key press.
				mnemonic += 32;
			}

			// no mnemonic defined from outside
			if (mnemonic == 0) {
				if (isOKButton) {
					// ok button
					if (aButton.getText().toLowerCase().startsWith("y")) {
						mnemonic = 'y';
					} else if (aButton.getText().toLowerCase().startsWith("j")) {
						mnemonic = 'j';
					} else if (aButton.getText().toLowerCase().startsWith("o")) {
						mnemonic = 'o';
					}
				} else {
					// not the ok button
					if (aButton.getText().toLowerCase().startsWith("c")) {
						mnemonic = 'c';
					} else if (aButton.getText().toLowerCase().startsWith("n")) {
						mnemonic = 'n';
					} else if (aButton.getText().toLowerCase().startsWith("a")) {
						mnemonic = 'a';
					}
				}

			}

			// Zero means no mnemonic was given and none could be derived from the text. In that
			// case nothing is bound.
			if (mnemonic > 0) {
				// install mnemonic
				aButton.setMnemonic((char) mnemonic);
				// install keyboard action
				inputMap.put(KeyStroke.getKeyStroke((char) mnemonic),
						inputMapKey);
			}
		}
	}

	private void installKeyBoardActions(JButton okButton, JButton denyButton,
			JButton cancelButton, JButton aDetailsButton) {
		InputMap iMap = ((JComponent) getContentPane())
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

		installKeyBoardActionsForButton(okButton, true, "YesAndClose", iMap);
		installKeyBoardActionsForButton(denyButton, false, "NoAndClose", iMap);
		installKeyBoardActionsForButton(cancelButton, false,
				"CancelAndClose", iMap);

		// The details toggle is bound to a typed d in the whole focused window, with no modifier key
		// needed; like the button keys above, a d typed into the input field stays in the field.
		if (aDetailsButton != null) {
			aDetailsButton.setMnemonic(KeyEvent.VK_D);
			iMap.put(KeyStroke.getKeyStroke('d'), "Details");		
		}

		// Escape is always bound to the cancel action, even when no Cancel button is shown. It
		// then records CANCEL_AFFIRMED and closes.
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				"CancelAndClose");

		ActionMap aMap = ((JComponent) getContentPane()).getActionMap();
		aMap.put("YesAndClose", new FillResultAndDispose("YES_AFFIRMED"));
		aMap.put("NoAndClose", new FillResultAndDispose("NO_AFFIRMED"));
		aMap.put("CancelAndClose",
				new FillResultAndDispose("CANCEL_AFFIRMED"));
		aMap.put("Details", detailsExpander);
	}

	private String getMessageTitle() {
		Message message = event.getMessage();
		String completeTitleString = "";

		if ((message.getTitleText() != null)
				&& !message.getTitleText().equals("")) {
			completeTitleString = completeTitleString
					+ message.getTitleText() + "\n";
		}
		return completeTitleString;
	}

	private String getMessageBodyText() {
		Message message = event.getMessage();
		String completeMessageString = "";
		if ((message.getBodyText() != null)
				&& !message.getBodyText().equals("")) {
			completeMessageString = completeMessageString
					+ message.getBodyText() + "\n";
		}

		return completeMessageString;
	}

	private void initGUI() {
		if ((event != null) && (event.getMessage() != null)) {
			getContentPane().setLayout(new BorderLayout());
			JPanel topPanel = new JPanel(new BorderLayout());
			topPanel.add(createMessageIconPane(), BorderLayout.WEST);
			topPanel.add(createMessagePane(), BorderLayout.CENTER);
			getContentPane().add(topPanel, BorderLayout.NORTH);
		}
	}

	private JButton createCancelButton() {
		Message message = event.getMessage();
		JButton cancelButton = null;
		// DISPLAY and CONFIRM messages never get a Cancel button. Other types use label index 2,
		// and a null label there also suppresses the button.
		String cancelButtonText = (message.getType() == "DISPLAY" || message
				.getType() == "CONFIRM") ? null
				: message.getControlLabels()[2];
		if (cancelButtonText != null) {
			cancelButton = new JButton(cancelButtonText);
			cancelButton
					.addActionListener(new FillResultAndDispose("CANCEL_AFFIRMED"));
			if ((message.getControlMnemonics() != null)
					&& (message.getControlMnemonics().length > 2)) {
				// Only the first character of the configured mnemonic string is used. A null or
				// empty entry sets '\0', which leaves the button without a mnemonic.
				cancelButton
						.setMnemonic(((message.getControlMnemonics()[2] != null) && (message
								.getControlMnemonics()[2].length() > 0)) ? message
								.getControlMnemonics()[2].charAt(0)
								: '\0');
			}
		}
		return cancelButton;
	}

	private JButton createDenyButton() {
		Message message = event.getMessage();
		JButton denyButton = null;
		// DISPLAY and CONFIRM messages never get a deny button. Other types use label index 1, and
		// a null label suppresses it.
		String denyButtonText = (message.getType() == "DISPLAY" || message
				.getType() == "CONFIRM") ? null
				: message.getControlLabels()[1];
		if (denyButtonText != null) {
			denyButton = new JButton(denyButtonText);
			denyButton
					.addActionListener(new FillResultAndDispose("NO_AFFIRMED"));
			if ((message.getControlMnemonics() != null)
					&& (message.getControlMnemonics().length > 1)) {
				denyButton
						.setMnemonic(((message.getControlMnemonics()[1] != null) && (message
								.getControlMnemonics()[1].length() > 0)) ? message
								.getControlMnemonics()[1].charAt(0)
								: '\0');
			}
		}
		return denyButton;
	}

	private JButton createOKButton() {
		Message message = event.getMessage();
		JButton okButton = new JButton(message.getControlLabels()[0]);
		// Making OK the root pane's default button lets Enter trigger it.
		getRootPane().setDefaultButton(okButton);
		okButton.addActionListener(new FillResultAndDispose("YES_AFFIRMED"));
		if ((message.getControlMnemonics() != null)
				&& (message.getControlMnemonics().length > 0)) {
			okButton
					.setMnemonic(((message.getControlMnemonics()[0] != null) && (message
							.getControlMnemonics()[0].length() > 0)) ? message
							.getControlMnemonics()[0].charAt(0)
							: '\0');
		}
		return okButton;
	}

	private JCheckBox createSuppressingCheckbox() {
		JCheckBox checkBox = null;
		if (event.getMessage().isSuppressable()) {
			checkBox = new JCheckBox(DefaultTextResources
					.getString("message.dontshowagain"));
			checkBox.addItemListener(new ItemListener() {
				
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						// Ticking or unticking the box changes suppression at once, keyed by the
						// message identifier, even if the dialog is later cancelled.
						MessageManager.suppressMessage(event.getMessage()
								.getIdentifier());
					} else if (e.getStateChange() == ItemEvent.DESELECTED) {
						MessageManager.unsuppressMessage(event.getMessage()
								.getIdentifier());
					}
				}
			});
			LookAndFeel.installColorsAndFont(checkBox, "Label.background",
					"Label.foreground", "TextField.font");
		}
		return checkBox;
	}

	private JButton createDetailsButton() {
		Message message = event.getMessage();
		// The details button appears only for details text that is not blank after trimming and is
		// not the literal text "null".
		if ((message.getDetailsText() != null)
				&& !message.getDetailsText().trim().equals("")
				&& !message.getDetailsText().trim().equals("\n")
				&& !message.getDetailsText().trim().equals("null")) {
			detailsButton = new JButton(">> "
					+ DefaultTextResources.getString("message.details")
					);
			detailsButton.addActionListener(detailsExpander);
		}
		return detailsButton;
	}

	private JPanel createMessagePane() {
		JPanel rightSide = new JPanel();
		rightSide.setLayout(new BoxLayout(rightSide, BoxLayout.Y_AXIS));
		rightSide.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 10));

		// Title
		JTextArea titleTxt = createMessageTextArea(getMessageTitle());
		titleTxt.setFont(new FontUIResource("sansserif", Font.BOLD, 12));
		rightSide.add(titleTxt);

		// MessageText
		JTextArea messageTxt = createMessageTextArea(getMessageBodyText());
		// Bodies over 8 lines are shown in a 7-row scrolling area so the dialog does not grow with
		// the text. Shorter bodies are added directly.
		if (messageTxt.getLineCount() > 8) {
			// If body text is longer than 8 lines display it in a limited
			// 7 lines field.
			messageTxt.setRows(7);
			rightSide.add(new JScrollPane(messageTxt));
		} else {
			rightSide.add(messageTxt);
		}

		// Input Field
		if (event.getMessage().getType().equals("INPUT")) {
			inputTextField = new JTextField(DefaultTextResources
					.getString("message.input.initialText"));
			// The initial text is preselected so that typing replaces it.
			inputTextField.select(0, inputTextField.getText().length());
			rightSide.add(inputTextField);
			rightSide.add(Box.createVerticalStrut(20));
		}
		
		// Input password Field
        if (event.getMessage().getType().equals("HIDDEN_INPUT")) {
            inputTextField = new JPasswordField("");
            inputTextField.select(0, inputTextField.getText().length());
            rightSide.add(inputTextField);
            rightSide.add(Box.createVerticalStrut(20));
        }

		// Buttons
		rightSide.add(createButtonPane());
		return rightSide;
	}

	private JTextField inputTextField = null;

	private JPanel createMessageIconPane() {
		JPanel leftSide = new JPanel();
		leftSide.setLayout(new BoxLayout(leftSide, BoxLayout.Y_AXIS));
		leftSide.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		leftSide.add(Box.createVerticalGlue());
		Icon icon = WARN_SIGN;

		// With UI icons off, the warning sign is shown for every message. With them on,
		// non-DISPLAY and non-NOTICE types get the question icon, and the others are chosen by
		// severity.
		if (DefaultMessageDialog.USE_UI_ICONS == true) {
			// If display or notice then check severity.
			if (!event.getMessage().getType().equals("DISPLAY")
					&& !event.getMessage().getType().equals("NOTICE")) {
				icon = UIManager.getIcon("OptionPane.questionIcon");
			} else {
				if (event.getMessage().getSeverity().equals("WARNING")) {
					icon = UIManager.getIcon("OptionPane.warningIcon");
				} else if (event.getMessage().getSeverity().equals("ERROR")) {
					icon = UIManager.getIcon("OptionPane.errorIcon");
				} else {
					icon = UIManager.getIcon("OptionPane.informationIcon");
				}
			}
		}
		leftSide.add(new JLabel(icon));
		leftSide.add(new JLabel(""));

		leftSide.add(Box.createVerticalGlue());
		return leftSide;
	}

	private JPanel createButtonPane() {
		JPanel buttonPane = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets.right = 10;
		c.insets.left = 10;
		c.insets.bottom = c.insets.top = 5;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.ipady = 0;
		c.ipadx = 0;
		c.fill = GridBagConstraints.BOTH;
		JButton okButton = createOKButton();
		buttonPane.add(okButton, c);
		JButton denyButton = createDenyButton();
		if (denyButton != null) {
			buttonPane.add(denyButton, c);
		}
		JButton cancelButton = createCancelButton();
		if (cancelButton != null) {
			buttonPane.add(cancelButton, c);
		}
		// The result is also stored in the field that DetailsExpander uses to switch the button
		// label.
		detailsButton = createDetailsButton();
		if (null != detailsButton) {
			buttonPane.add(detailsButton, c);
		}
		// The suppress checkbox goes on a second row spanning three columns, under the buttons.
		c.gridy = 1;
		c.gridwidth = 3;
		JCheckBox checkBox = createSuppressingCheckbox();
		if (null != checkBox) {
			buttonPane.add(checkBox, c);
		}
		installKeyBoardActions(okButton, denyButton, cancelButton,
				detailsButton);

		return buttonPane;
	}

	/**
	 * Creates a text area that displays some text to the user. The text area
	 * is not editable and cannot receive focus.
	 */
	private JTextArea createMessageTextArea(String initialText) {
		JTextArea textArea = new JTextArea() {

			
			// Returning false keeps message text out of the Tab order, so focus moves between the
			// input field and the buttons only.
			public boolean isFocusTraversable() {
                return false;
            }
        };
		LookAndFeel.installColorsAndFont(textArea, "Label.background",
				"Label.foreground", "TextField.font");
		LookAndFeel.installBorder(textArea, "Label.border");
		textArea.setRequestFocusEnabled(false);
		textArea.setEditable(false);
		// no highlighting, so the text cannot be selected
        textArea.setHighlighter(null);
        textArea.setMargin(new Insets(0,0,0,0));
		textArea.setText(initialText);
		textArea.setCaretPosition(0);
		return textArea;
	}

	private void locateDialog() {
		if (centerOnParent) {
			// Center on parent component
			int x = 0;
			int y = 0;
			Container parent = getParent();
			// The dialog is centered on the parent when it fits. For example, an 800-wide parent
			// at x 100 with a 300-wide dialog gives x = 100 + 250 = 350. If the dialog is larger
			// than the parent, it is offset 20 from the parent's corner instead.
			if (parent.getWidth() >= getWidth())
				x = parent.getX() + (parent.getWidth() - getWidth()) / 2;
			else
				x = parent.getX() + 20;
			if (parent.getHeight() >= getHeight())
				y = parent.getY() + (parent.getHeight() - getHeight()) / 2;
			else
				y = parent.getY() + 20;
			Dimension screen = Toolkit.getDefaultToolkit()
					.getScreenSize();
			// The dialog is shifted back so its right and bottom edges stay on screen. The left
			// and top edges are not clamped.
			if ((x + getWidth()) > screen.width)
				x = screen.width - getWidth();
			if ((y + getHeight()) > screen.height)
				y = screen.height - getHeight();
			setLocation(x, y);
		} else {
			// Center in middle of screen
			Dimension screen = Toolkit.getDefaultToolkit()
					.getScreenSize();
			// This uses the packed size, so it must run after pack().
			setLocation((screen.width - getSize().width) / 2,
					(screen.height - getSize().height) / 2);
		}
	}

	/**
	 * Displays additional information about the message.
	 * 
	 */
	private void showDetails() {
		JTextArea detailsTxtArea = new JTextArea(event.getMessage()
				.getDetailsText());
		detailsTxtArea.setEditable(false);
		detailsTxtArea.setBackground(SystemColor.menu);
		scrollPane = new JScrollPane(detailsTxtArea);
		scrollPane.setPreferredSize(new Dimension(300, 150));
		// Details fill the center region under the top panel. pack() then grows the dialog to the
		// 300x150 preferred size of the scroll pane.
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		pack();
		detailsShown = true;
		invalidate();
		repaint();
	}

	/**
	 * Removes an already displayed additional information about the message.
	 * 
	 */
	private void removeDetails() {
		// The dialog shrinks back by removing the scroll pane created by the last showDetails
		// call.
		getContentPane().remove(scrollPane);
		pack();
		detailsShown = false;
	}
	
	
    public void dispose()
    {
        // Cleanup runs after the window is released. The owner listener is removed, and the focus
        // listener is removed only if one was installed. A failure while unregistering is only
        // printed, so dispose never throws from here.
        super.dispose();
        
        if (getOwner() != null) 
        {
            getOwner().removeWindowListener(windowListener);
        }
        
        if (this.installedVetoableChangeListener != null)
        {
            // java 1.4 compatible "unregister" method for the given vetoable change listener
            try
            {
                Class kfmClass = Class.forName("java.awt.KeyboardFocusManager");
                
                // KeyboardFocusManager.getCurrentKeyboardFocusManager()
                Method getCurrentKeyboardFocusManager = kfmClass.getDeclaredMethod("getCurrentKeyboardFocusManager", (Class[]) null);                            
                Object currentKeyboardFocusManager = getCurrentKeyboardFocusManager.invoke(kfmClass, (Object[]) null);
                
                // new class[] {VetoableChangeListener.class}
                Class[] vetoClassArray = new Class[]{
                    VetoableChangeListener.class
                };
                
                // public void removeVetoableChangeListener(VetoableChangeListener listener)
                Method removeVetoableChangeListener = currentKeyboardFocusManager.getClass().getMethod("removeVetoableChangeListener", vetoClassArray);
                removeVetoableChangeListener.invoke(currentKeyboardFocusManager, installedVetoableChangeListener);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Problem: Focus is lost because of deactivated window - no other window gets focus
     * 
     * We need to make sure that the user did not do anything else in between...
     */
    private void installFocusListener()
    {
    	boolean available = false;
    	
    	try
    	{
    		String version = System.getProperty("java.version");
    		// "1.x" version scheme up to Java 8, plain major version afterwards
    		available = version.startsWith("1.") ? Integer.parseInt(version.substring(2,3)) > 4 : true;
    	}
    	catch (Throwable t)
    	{            
    	}

    	if (available == true)
    	{
	        try
	        {
	            Class kfmClass = Class.forName("java.awt.KeyboardFocusManager");
	            
	            // KeyboardFocusManager.getCurrentKeyboardFocusManager()
	            Method getCurrentKeyboardFocusManager = kfmClass.getDeclaredMethod("getCurrentKeyboardFocusManager", (Class[]) null);                            
	            Object currentKeyboardFocusManager = getCurrentKeyboardFocusManager.invoke(kfmClass, (Object[]) null);
	            
	            // new class[] {VetoableChangeListener.class}
	            Class[] vetoClassArray = new Class[]{
	                VetoableChangeListener.class
	            };
	            
	            // public void addVetoableChangeListener(VetoableChangeListener listener)
	            Method addVetoableChangeListener = currentKeyboardFocusManager.getClass().getMethod("addVetoableChangeListener", vetoClassArray);
	            
	            // The listener is kept in a field so dispose() can unregister the same instance
	            // from the focus manager. Otherwise it would keep reacting after the dialog is
	            // gone.
	            this.installedVetoableChangeListener = new VetoableChangeListener()
	            {                
	                public void vetoableChange(PropertyChangeEvent evt)
	                    throws PropertyVetoException
	                {
	                    if ("activeWindow".equals(evt.getPropertyName()))
	                    {
	                    	// When the active window changes, this dialog is pulled back to front
	                    	// while it is visible. The exception is when the old or the new window
	                    	// is itself a DefaultMessageDialog, so two message dialogs do not keep
	                    	// raising each other.
	                    	if (isVisible() && !(evt.getOldValue() instanceof DefaultMessageDialog || evt.getNewValue() instanceof DefaultMessageDialog))
	                        {
	                            toFront();
	                        }
	                    }            
	                }
	            }; 
	            addVetoableChangeListener.invoke(currentKeyboardFocusManager, installedVetoableChangeListener);                
	        }
	        catch (Throwable t)
	        {
	            t.printStackTrace();
	        }   
    	}
    }
}
