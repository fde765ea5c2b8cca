package com.belsatro.util.swing.formular;

import com.belsatro.util.layout.TableLayout;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Will display a configurable JLabel and a standard JTextField. The label can
 * be configured to be in front of the field.<br>
 * 
 */
public class LabeledFormularField extends JPanel
{
	// =====================================================================
	// attributes
	// =====================================================================

	private int labelGapToTextField = -1;

	private JLabel label = null;
	private JLabel descriptionLabel = null;
	private JTextField textfield = null;
	private boolean labelUsed = true;

	// =====================================================================
	// Internal Class My Label
	// =====================================================================
	private class MyLabel extends JLabel
	{
		public Dimension getPreferredSize()
		{
			Dimension size = super.getPreferredSize();
			// Widens the preferred size by 5 pixels, e.g. 40 becomes 45.
			size.width = (int) (size.width + 5f);
			return size;
		}
	}

	// =====================================================================
	// Constructors
	// =====================================================================
	/**
	 * Creates a new LabeledFormularField without a label. Does not show any
	 * descriptions. Size and font of the JTextField are preserved.<br>
	 */
	public LabeledFormularField(JTextField inputField)
	{
		this(inputField, null, null, null, null, 10);
	}

	/**
	 * Creates a new LabeledFormularField with label and description and a new
	 * input field.
	 */
	public LabeledFormularField(String labelText, String descriptionText)
	{
		this(null, labelText, null, descriptionText, null, 10);
	}

	/**
	 * Creates a new LabeledFormularField. Size and font of the JTextField are
	 * preserved.
	 */
	public LabeledFormularField(JTextField inputField, String labelText, String descriptionText)
	{
		this(inputField, labelText, null, descriptionText, null, 10);
	}

	/**
	 * Constructor creates a LabeledFormularField with a given inputField,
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
	public LabeledFormularField(JTextField inputField, String labelText, Font labelFont, String descriptionText, Font descriptionFont, int horizontalGap)
	{
		// A given field is kept as is; only a newly created field gets centered alignment.
		if (inputField != null)
			textfield = inputField;
		else
		{
			textfield = new JTextField();
			textfield.setHorizontalAlignment(JTextField.CENTER);
		}

		// The label must exist before initGUI, which adds it when the label is used.
		createFormLabel(labelText, labelFont);

		descriptionLabel = new MyLabel();
		if (descriptionFont != null)
			setDescriptionFont(descriptionFont);
		else
			setDescriptionFont(new Font("Arial", Font.PLAIN, 10));
		setDescriptionText(descriptionText);

		// setGapToInputField also calls initGUI, so the layout is built twice here; the second
		// build has the real gap.
		initGUI();
		setGapToInputField(horizontalGap);
	}

	// =====================================================================
	// initialize GUI
	// =====================================================================

	void initGUI()
	{
		removeAll();

		// Three columns: label, gap, field; the description sits below the field. Before
		// setGapToInputField runs, the gap column holds -1.
		double[][] size = { { TableLayout.PREFERRED, labelGapToTextField, TableLayout.PREFERRED }, { TableLayout.PREFERRED, TableLayout.PREFERRED } };

		setLayout(new TableLayout(size));

		if (isLabelUsed())
			add(label, "0,0,l,c");

		add(textfield, "2,0,l,c");

		// A hidden description label is left out of the layout altogether.
		if (descriptionLabel.isVisible())
			add(descriptionLabel, "2,1,l,c");
	}

	private void createFormLabel(String labelText, Font labelFont)
	{
		label = new MyLabel();
		label.setHorizontalAlignment(JLabel.RIGHT);
		setLabelFont(labelFont);
		setLabelText(labelText);
	}

	// =====================================================================
	// public access methods
	// =====================================================================

	public void setLabelText(String labelText)
	{
		// A null text leaves the previous label text in place.
		if (labelText != null)
			label.setText(labelText);

		revalidate();
	}

	// ===============================================================
	// Main
	// ===============================================================
	public static void main(String[] args)
	{
		JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.getContentPane().setLayout(new FlowLayout());
		LabeledFormularField lTextField = new LabeledFormularField(null, "label", null, "description", null, 10);
		f.getContentPane().add(lTextField);
		lTextField.setText("text field text");
		lTextField.setSize(500, 300);
		Dimension d = new Dimension(500, 300);
		lTextField.setPreferredSize(d);
		lTextField.setMinimumSize(d);
		f.pack();
		f.setVisible(true);
	}

	// ==================================================================
	// get/set Methods
	// ==================================================================
	public Font getLabelFont()
	{
		return label.getFont();
	}

	public Font getDescriptionFont()
	{
		return descriptionLabel.getFont();
	}

	/**
	 * set a new font for the descriptionLabel
	 */
	public void setDescriptionFont(Font descriptionFont)
	{
		// A null font is ignored and the current font is kept.
		if (descriptionFont == null)
			return;
		descriptionLabel.setFont(descriptionFont);

		revalidate();
	}

	/**
	 * Set a new font of the label. A null font is ignored.
	 */
	public void setLabelFont(Font labelFont)
	{

		if (labelFont == null)
			return;
		label.setFont(labelFont);

		revalidate();
	}

	/**
	 * Change the distance between label and the inputfield.
	 */
	public void setGapToInputField(int labelGapToTextField)
	{
		// initGUI is needed because the gap is fixed in the layout when it is built.
		this.labelGapToTextField = labelGapToTextField;

		initGUI();
	}

	// ---- label
	/**
	 * get the text of the descriptionLabel
	 */

	public String getDescriptionText()
	{
		return descriptionLabel.getText();
	}

	/**
	 * Set a new text of the descriptionLabel.
	 */
	public void setDescriptionText(String descriptionText)
	{
		descriptionLabel.setText(descriptionText);

		revalidate();
	}

	/**
	 * set the text of the input field
	 */
	public void setText(String text)
	{
		textfield.setText(text);

		revalidate();
	}

	/**
	 * get the text of the input field
	 */
	public String getText()
	{
		return textfield.getText();
	}

	/**
	 * Get the text of the label.
	 */
	public String getLabelText()
	{
		// Returns an empty string instead of null when no label exists.
		if (label != null)
			return label.getText();
		else
			return "";
	}

	/**
	 * Get the used input field.
	 */
	public JTextField getInputField()
	{
		return textfield;
	}

	/**
	 * is the label in front of the text field used or not?
	 */
	public boolean isLabelUsed()
	{
		return labelUsed;
	}

	/**
	 * Set labelUsed to true/false.<br>
	 * 
	 * @see #isLabelUsed
	 */
	public void setLabelUsed(boolean labelUsed)
	{
		this.labelUsed = labelUsed;

		// The label is hidden and the layout rebuilt, so the label column no longer holds it.
		label.setVisible(labelUsed);

		initGUI();
		revalidate();
	}

	public void setDescriptionUsed(boolean descriptionUsed)
	{
		// Visibility decides whether initGUI adds the description, so the layout is rebuilt after
		// it changes.
		descriptionLabel.setVisible(descriptionUsed);

		initGUI();
		revalidate();
	}

	/**
	 * get the #descriptionLabel
	 */
	protected JLabel getDescriptionLabel()
	{
		return descriptionLabel;
	}

	protected JLabel getLabel()
	{
		return label;
	}
	// =====================================================================
	// other functionality
	// =====================================================================

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
	}
}
