/*
 * Menu item without icons that hides itself while disabled and shows itself again once enabled.
 */
package com.belsatro.util.swing.action;

import javax.swing.Action;

public class VisibilityEnabledJMenuItem extends IconJMenuItem {

	public VisibilityEnabledJMenuItem(Action action) {
		super(action, false);
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		this.setVisible(isEnabled());
		this.invalidate();
	}

}
