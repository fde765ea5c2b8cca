package com.belsatro.util.swing.formular;

import com.belsatro.util.layout.TableLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Will display a JLabel (standard with descripton) and a standard JTextField.
 * Beside the JTextField there is also a radiopanel with a yes and no radio
 * button. All fonts are configurable.<br>
 * 
 */
public class LabeledRadioTextFormularField extends LabeledFormularField
{
	// ===============================================================
	// Internal Focus Listener
	// ===============================================================
	private class FocusMulticaster implements FocusListener
	{
		/**
		 * Filled by addFocusListener and emptied by removeFocusListener; the input field and both
		 * radio buttons all report here.
		 */
		private List listeners;

		public FocusMulticaster()
		{
			listeners = new ArrayList();
		}

		/**
		 * Passes each focus event on to every registered listener in the order they were added.
		 */
		public void focusGained(FocusEvent e)
		{
			Iterator l = listeners.iterator();
			while (l.hasNext())
			{
				FocusListener listener = (FocusListener) l.next();
				listener.focusGained(e);
			}
		}

		public void focusLost(FocusEvent e)
		{
			Iterator l = listeners.iterator();
			while (l.hasNext())
			{
				FocusListener listener = (FocusListener) l.next();
				listener.focusLost(e);
			}
		}
	}
	// ===============================================================
	// Attributes
	// ===============================================================

	private JRadioButton yesRadio;
	private JRadioButton noRadio;

	private FocusMulticaster myFocusMulticaster;
	private JPanel radioPanel;
	// ==============================================================
	// Constructors
	// ==============================================================
	/**
	 * Creates a new LabeledRadioTextFormularField without a label. Does not show
	 * any descriptions. Size and font of the JTextField are preserved.<br>
	 */
	public LabeledRadioTextFormularField(JTextField inputField)
	{
		super(inputField);
		// The input field's focus events go through the multicaster, so listeners added to this
		// panel see them.
		getInputField().addFocusListener(getFocusMulticaster());
	}

	/**
	 * Creates a new LabeledRadioTextFormularField with label and description and
	 * a new input field.
	 */
	public LabeledRadioTextFormularField(String labelText, String descriptionText)
	{
		super(labelText, descriptionText);
		getInputField().addFocusListener(getFocusMulticaster());
	}

	/**
	 * Creates a new LabeledRadioTextFormularField. Size and font of the JTextField are
	 * preserved.
	 */
	public LabeledRadioTextFormularField(JTextField inputField, String labelText, String descriptionText)
	{
		super(inputField, labelText, descriptionText);
		getInputField().addFocusListener(getFocusMulticaster());
	}

	/**
	 * Constructor creates a LabeledRadioTextFormularField with a given inputField,
	 * labeltext/font and description text/font<br>
	 * 
	 * @param inputField
	 *          if inputfield is null a new one will created. Size and font of the
	 *          JTextField are preserved.
	 * @param labelText
	 *          if null the label text is not set
	 * @param labelFont
	 *          if null the default font of the label is kept
	 * @param descriptionText
	 *          the text shown below the input field
	 * @param descriptionFont
	 *          if null Arial 10 is used
	 * @param horizontalGap
	 *          the gap between the label and the input field.
	 */
	public LabeledRadioTextFormularField(JTextField inputField, String labelText, Font labelFont, String descriptionText, Font descriptionFont, int horizontalGap)
	{
		super(inputField, labelText, labelFont, descriptionText, descriptionFont, horizontalGap);
		getInputField().addFocusListener(getFocusMulticaster());
	}

	// ==============================================================
	// Radio Panel
	// ==============================================================
	private JPanel getRadioPanel()
	{
		// Built lazily because the superclass constructor calls initGUI before this subclass's
		// fields are set up.
		if (radioPanel == null)
		{
			yesRadio = new JRadioButton("Ja", false);
			yesRadio.addFocusListener(getFocusMulticaster());
			// Starts with no selected, so getRadioAndText reports FALSE until yes is chosen.
			noRadio = new JRadioButton("Nein", true)
			{
				public Dimension getPreferredSize()
				{
					Dimension size = super.getPreferredSize();
					// Widens the preferred width by a fifth, e.g. 50 becomes 60.
					size.width = (int) ((float) size.width * 1.2);
					return size;
				}
			};
			noRadio.addFocusListener(getFocusMulticaster());
			ButtonGroup radioGroup = new ButtonGroup();
			radioGroup.add(yesRadio);
			radioGroup.add(noRadio);
			// radio panel grid (1,2)
			radioPanel = new JPanel(new GridLayout(1, 2));
			radioPanel.add(yesRadio);
			radioPanel.add(noRadio);

			// set radio opacity to false
			radioPanel.setOpaque(false);
			yesRadio.setOpaque(false);
			noRadio.setOpaque(false);
		}
		return radioPanel;
	}

	// ======================================================================
	// initialize GUI
	// ======================================================================
	void initGUI()
	{
		removeAll();

		// Columns are label, field, 5-pixel gap and radio panel; the description sits under the
		// field. The gap argument of the constructor is not used in this layout.
		double[][] size = { { TableLayout.MINIMUM, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }, { TableLayout.MINIMUM, TableLayout.MINIMUM } };

		setLayout(new TableLayout(size));

		// don't add a label if not used
		if (isLabelUsed())
			add(getLabel(), "0,0");

		add(getRadioPanel(), "3,0");

		add(getInputField(), "1,0");
		// The description is always added, whether it is visible or not.
		add(getDescriptionLabel(), "1,1");

		repaint();
	}

	// ======================================================================
	// public access methods
	// ======================================================================

	// ===========================================================
	// add / removeFocusListener()
	// ===========================================================
	private FocusMulticaster getFocusMulticaster()
	{
		// Created lazily because it can be needed before this subclass's field initialisers run.
		if (null == myFocusMulticaster)
			myFocusMulticaster = new FocusMulticaster();
		return myFocusMulticaster;
	}

	/**
	 * Listeners are held by the multicaster, not by the component, so they only receive focus
	 * events from the field and radios.
	 */
	public synchronized void addFocusListener(FocusListener l)
	{
		getFocusMulticaster().listeners.add(l);
	}

	public synchronized void removeFocusListener(FocusListener l)
	{
		getFocusMulticaster().listeners.remove(l);
	}
	// ======================================================================
	// get/set Methods + overriden labeledFormularField methods
	// ======================================================================
	/**
	 * specialized get text method.<br>
	 * It returns a string with contains the yes/no radio and the value of the
	 * input field in a seperated form.<br>
	 * The radio information will be given on place 0 (getRadioAndText().
	 * substring(0,getRadioAndText().indexOf(",")).equalsIgnoreCase("TRUE"));
	 * the textpart could be fetched by
	 * getRadioAndText().substring(getRadioAndText()
	 * .indexOf(",")+1,getRadioAndText().length());
	 * 
	 * @see #setRadioAndText
	 */
	public String getRadioAndText()
	{
		// For yes and text "abc" this gives "TRUE,abc"; with no selected it gives "FALSE,abc".
		String text = super.getText();
		if (yesRadio.isSelected())
		{
			text = "TRUE," + text;
		}
		else
		{
			text = "FALSE," + text;
		}
		return text;
	}

	/**
	 * specialized set text method.<br>
	 * It use a string with contains the yes/no radio and the value of the
	 * input field in a seperated form, as returned by getRadioAndText().<br>
	 * The first comma separated token selects the radio ("true" selects yes),
	 * the second token becomes the text of the input field. A null string only
	 * clears the input field.
	 * 
	 * @see #getRadioAndText
	 */
	public void setRadioAndText(String text)
	{
		// A null string leaves the radio selection unchanged.
		if (text == null)
			super.setText("");
		else
		{
			StringTokenizer st = new StringTokenizer(text, ",");
			// If there is no first token, this stays true and yes is selected.
			boolean state = true;
			try
			{
				// Any first token other than "true", in any case, selects no.
				state = st.nextToken().equalsIgnoreCase("true");
			}
			catch (Exception e)
			{
				// ignore
			}
			String descr = "";
			// Everything after the first comma is the text, so "true,a,b" gives "a,b" as
			// getRadioAndText writes it.
			if (st.countTokens() > 0)
			{
				descr = st.nextToken("").substring(1);
			}
			yesRadio.setSelected(state);
			noRadio.setSelected(!state);
			super.setText(descr);
		}
	}
}
