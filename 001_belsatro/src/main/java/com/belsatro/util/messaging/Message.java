package com.belsatro.util.messaging;

/**
 * A message to show to the user, as created by a {@link MessageFactory}.
 * <p>
 * The type is one of the literals <code>"DISPLAY"</code>, <code>"NOTICE"</code>,
 * <code>"CONFIRM"</code>, <code>"INPUT"</code> and <code>"HIDDEN_INPUT"</code> (the dialogs compare
 * them by reference); any other type asks a question. The severity is <code>"WARNING"</code>,
 * <code>"ERROR"</code> or anything else for information. The control labels and mnemonics are given
 * in the order yes/ok, no, cancel; a null label leaves that button out.
 */
public class Message
{
	private String identifier;
	private String type;
	private String severity;
	private String titleText;
	private String bodyText;
	/**
	 * Null, not empty, marks missing details; the print streams add details only when they are not
	 * null.
	 */
	private String detailsText = null;
	/**
	 * Starts empty, matching the getter's promise of "" when no description is set.
	 */
	private String description = "";
	/**
	 * By default only the OK button shows; to add no and cancel buttons, replace the whole array.
	 */
	private String[] controlLabels = {"OK", null, null};
	/**
	 * Null means no mnemonics are set.
	 */
	private String[] controlMnemonics = null;
	private boolean suppressable = false;
	private boolean suppressed = false;

	/**
	 * Pass the type as one of the shared literals, because the dialogs compare types by reference.
	 */
	public Message(String identifier, String type, String severity, String titleText, String bodyText)
	{
		this.identifier = identifier;
		this.type = type;
		this.severity = severity;
		this.titleText = titleText;
		this.bodyText = bodyText;
	}

	public String getIdentifier()
	{
		return identifier;
	}

	public String getType()
	{
		return type;
	}

	public String getSeverity()
	{
		return severity;
	}

	public String getTitleText()
	{
		return titleText;
	}

	public String getBodyText()
	{
		return bodyText;
	}

	public String getDetailsText()
	{
		return detailsText;
	}

	public void setDetailsText(String detailsText)
	{
		this.detailsText = detailsText;
	}

	/** Short text naming the message in lists such as the suppression panel; "" if none. */
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String[] getControlLabels()
	{
		return controlLabels;
	}

	public void setControlLabels(String[] controlLabels)
	{
		// The array is kept as given, not copied, so later changes to it show in the message.
		this.controlLabels = controlLabels;
	}

	public String[] getControlMnemonics()
	{
		return controlMnemonics;
	}

	public void setControlMnemonics(String[] controlMnemonics)
	{
		this.controlMnemonics = controlMnemonics;
	}

	/** Whether the user may choose not to see this message again. */
	public boolean isSuppressable()
	{
		return suppressable;
	}

	public void setSuppressable(boolean suppressable)
	{
		this.suppressable = suppressable;
	}

	/** Whether the message suppresses itself, apart from the user's choice. */
	public boolean isSuppressed()
	{
		return suppressed;
	}

	public void setSuppressed(boolean suppressed)
	{
		this.suppressed = suppressed;
	}
}
