/*
 * Clears fairy.dialog on cancel, so FeedbackDialogPresenter may show the prompt again.
 */
package com.lanviza.sdk;

import android.content.DialogInterface;

class FeedbackCancelListener implements DialogInterface.OnCancelListener {

	final LanviZa fairy;

	FeedbackCancelListener(LanviZa fairy) {
		this.fairy = fairy;
	}

	@Override public void onCancel(DialogInterface dialog) {
		fairy.dialog = null;
	}
}
