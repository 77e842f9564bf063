/*
 * Closes the shared fairy.dialog on a negative click and nulls it, so FeedbackDialogPresenter can
 * show the prompt again.
 */
package com.lanviza.sdk;

import android.content.DialogInterface;

import com.lanviza.util.DialogFactory;

class DismissClickListener implements DialogInterface.OnClickListener {

	final LanviZa fairy;

	DismissClickListener(LanviZa fairy) {
		this.fairy = fairy;
	}

	@Override public void onClick(DialogInterface dialog, int which) {
		DialogFactory.dismiss(fairy.dialog);
		fairy.dialog = null;
	}
}
