// Stand-in for the Facebook SDK's UiLifecycleHelper, which no registry here serves as a jar. It
// holds only what HelperClass calls: it keeps the pending share call. No sign-in is done.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private FacebookDialog.PendingCall pendingCall;

	/** The callback is the SDK's session callback; HelperClass passes null and none is called. */
	public UiLifecycleHelper(Activity activity, Object callback) {
	}

	/**
	 * Empty here; the SDK's onCreate restores the session and pending call.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}
}
