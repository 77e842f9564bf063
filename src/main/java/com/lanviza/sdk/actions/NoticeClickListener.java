package com.lanviza.sdk.actions;

import android.app.Activity;

/**
 * OK on the build-expired notice: the redirect's button with no address, which goes to the home
 * screen and ends the process, since the expired build is not to be used.
 */
class NoticeClickListener extends RedirectClickListener {

    NoticeClickListener(NoticeAction action, Activity activity) {
        // A new RedirectAction carries no address, so the button goes home. The NoticeAction
        // passed in is not read.
        super(new RedirectAction(), activity);
    }
}
