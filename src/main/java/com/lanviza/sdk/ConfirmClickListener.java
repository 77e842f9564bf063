/*
 * On a positive click, closes the shared prompt and opens feedback.
 */
package com.lanviza.sdk;

import android.content.DialogInterface;

import com.lanviza.util.DialogFactory;

class ConfirmClickListener implements DialogInterface.OnClickListener {

	final LanviZa fairy;

	ConfirmClickListener(LanviZa fairy) {
		this.fairy = fairy;
	}

	@Override public void onClick(DialogInterface dialog, int which) {
		DialogFactory.dismiss(fairy.dialog);
		// FeedbackDialogPresenter shows nothing while fairy.dialog is set.
		fairy.dialog = null;
		fairy.showFeedback();
	}
}
