/*
 * Adds no screen behaviour of its own: the overridden calls (key and touch dispatch, back press,
 * pause, resume, stop and activity starts) are first reported to LanviZa and then handed to the
 * Activity superclass unchanged.
 */
package com.elrelia.central.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lanviza.sdk.LanviZa;

public class TipsActivity extends Activity {
	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		LanviZa.onDispatchKeyEvent(ev);
		return super.dispatchKeyEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		LanviZa.onDispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean isTaskRoot() {
		// Returns true as soon as LanviZa reports this activity as the task root; otherwise the
		// framework's own answer is used.
		if (LanviZa.isTaskRoot(this)) {
			return true;
		}

		return super.isTaskRoot();
	}

	@Override
	public void onBackPressed() {
		LanviZa.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		LanviZa.onActivityPaused(this);		
		super.onPause();
	}

	@Override
	protected void onResume() {
		LanviZa.onActivityResumed(this);		
		super.onResume();
	}

	@Override
	protected void onStop() {
		LanviZa.onActivityStop(this);		
		super.onStop();
	}

	@Override
	public void startActivity(Intent intent) {
		LanviZa.startActivity(this, intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		LanviZa.startActivityForResult(this, intent, requestCode);
		super.startActivityForResult(intent, requestCode);
	}
}
