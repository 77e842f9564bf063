/*
 * Callback that receives the ManagedDriver the user picked.
 */
package com.elrelia.central.ui.listeners;

import com.elrelia.central.data.dao.ManagedDriver;

public interface OnManagedDriverSelectedListener {
	public void onManagedDriverSelected(ManagedDriver driver);
}
