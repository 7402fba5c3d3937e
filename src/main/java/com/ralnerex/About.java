/*
 * Shows a fixed about page. It sets the layout, colours the action bar and gives it the about
 * icon, then has the layout's WebView load about.html from the app's assets.
 */
package com.ralnerex;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the about page shipped in assets/about.html.
 */
public class About extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFDF00")));
		actionBar.setIcon(R.drawable.about);
		WebView webview=(WebView)findViewById(R.id.webview);
		webview.loadUrl("file:///android_asset/about.html");
	}

}
