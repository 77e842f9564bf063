package com.elrelia.central.ui.listeners;

/**
 * Lets a fragment take the device BACK press before the activity's default handling.
 */
public interface OnBackPressedListener {

	/**
	 * Called when BACK from device was clicked
	 * If the back if handled in the current fragment, the activity 
	 * should return 'true'. Otherwise return 'false'.
	 * @return handled or not.
	 */
    boolean onBackPressed();
}
