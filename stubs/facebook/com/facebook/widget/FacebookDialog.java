// Stand-in for the Facebook SDK's FacebookDialog, which no registry here serves as a jar. present()
// hands the link and name to the Facebook app as a share intent, as HelperClass.sharewhats does for
// WhatsApp; no sign-in or Facebook server is involved.
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;

public class FacebookDialog {
	private final Activity activity;
	private final Intent intent;

	private FacebookDialog(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	/** Starts the share intent and returns the call that UiLifecycleHelper tracks. */
	public PendingCall present() {
		activity.startActivity(intent);
		return new PendingCall();
	}

	public static class PendingCall {
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private String link;
		private String name;

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			this.name = name;
			return this;
		}

		/**
		 * Never checks that the Facebook app is installed, unlike the SDK's build(), which throws;
		 * here a missing app fails at present()'s startActivity.
		 */
		public FacebookDialog build() {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, name);
			intent.putExtra(Intent.EXTRA_TEXT, link);
			intent.setType("text/plain");
			intent.setPackage("com.facebook.katana");
			return new FacebookDialog(activity, intent);
		}
	}
}
