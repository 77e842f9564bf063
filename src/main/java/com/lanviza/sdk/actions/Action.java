package com.lanviza.sdk.actions;

import android.app.Activity;

import java.io.Serializable;

/**
 * Implementations are passed as intent extras, hence Serializable.
 */
public interface Action extends Serializable {
	/**
	 * Launches the activity that handles this action.
	 */
	public void start(Activity activity);
	/**
	 * Shows this action to the user as a dialog.
	 */
	public void show(Activity activity);
}
