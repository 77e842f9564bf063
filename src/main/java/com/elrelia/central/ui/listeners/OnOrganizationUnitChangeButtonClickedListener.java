/*
 * Single no-argument callback, invoked to signal a click on the organization unit change button.
 */
package com.elrelia.central.ui.listeners;

public interface OnOrganizationUnitChangeButtonClickedListener {
	public void onOrganizationUnitChangeButtonClicked();
}
