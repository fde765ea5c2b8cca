package com.belsatro.util.swing.action;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * A class that can be used on your plugin if you want your menu items to switch
 * also visibility(!) when they are enabled/disabled.
 */
public class VisibilityEnabledJRadioMenuItem extends ActionJRadioMenuItem {

	public VisibilityEnabledJRadioMenuItem(Action action) {
		super(action);
	}

	/**
	 * Same text and accelerator handling as the check box variant.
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
	 * Icons are always null for every state.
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
		this.invalidate();
	}

}
