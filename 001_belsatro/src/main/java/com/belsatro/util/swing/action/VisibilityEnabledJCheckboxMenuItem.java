package com.belsatro.util.swing.action;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * A class that can be used on your plugin if you want your menu items to switch
 * also visibility(!) when they are enabled/disabled.
 */
public class VisibilityEnabledJCheckboxMenuItem extends
		ActionJCheckboxMenuItem {

	public VisibilityEnabledJCheckboxMenuItem(Action action) {
		super(action);
	}

	/**
	 * Text from a non-empty short description replaces the superclass text.
	 */
	protected void configurePropertiesFromAction(Action anAction) {
		super.configurePropertiesFromAction(anAction);
		if (!(anAction.getValue("ShortDescription") == null || anAction
				.getValue("ShortDescription").equals(""))) {
			setText((String) anAction.getValue("ShortDescription"));
		}
		KeyStroke ks = (anAction == null) ? null : (KeyStroke) anAction
				.getValue(Action.ACCELERATOR_KEY);
		setAccelerator((ks == null) ? null : ks);
	}

	/**
	 * Icons are always null, so the check mark is not competing with an image.
	 */
	public Icon getIcon() {
		return null;
	}

	public Icon getPressedIcon() {
		return null;
	}

	public Icon getRolloverIcon() {
		return null;
	}

	public Icon getSelectedIcon() {
		return null;
	}

	/* adjust visibility on setEnabled */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		this.setVisible(isEnabled());
		// Invalidate so the enclosing menu relays out without the hidden item.
		this.invalidate();
	}

}
