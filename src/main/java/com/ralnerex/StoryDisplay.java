/*
 * Displays one story, read either from the local favourites table or downloaded as JSON from the
 * server. onCreate reads the intent extras, applies the stored font settings, then either calls
 * showstory at once or starts the storydisplay task, whose onPostExecute parses the reply and
 * calls showstory. The story field stays null until showstory runs, and the favourites menu item
 * checks it before saving or removing. Likes, reports and sharing are handed to HelperClass, using
 * the numeric id parsed from the story_id extra.
 */
package com.ralnerex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one story. Expects the extras "story_id" (a numeric string) and "from_fav": "yes" reads
 * the story from the favourites table, anything else fetches it from the server, and the lists
 * also pass "writer" and "title" to show while it loads.
 */
public class StoryDisplay extends Activity {
	/**
	 * Set only by showstory, so it is null while a download is pending or after one failed.
	 */
	public Story story;
	/**
	 * Kept as the raw story_id extra and parsed with Integer.valueOf in onCreate (favourites case)
	 * and on every menu selection, so a non-numeric value throws NumberFormatException there.
	 */
	public String id;
	public boolean fromfav = false;
	public dbHelper db;
	public HelperClass hc;
	TextView s_title;
	TextView s_writer;
	TextView s_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storydisplay);
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFDF00")));
		actionBar.setIcon(R.drawable.barstory);
		Bundle extras = getIntent().getExtras();
		id = extras.getString("story_id");
		// equals is called on the literal, so a missing from_fav extra (null) counts as not a
		// favourite.
		fromfav = "yes".equals(extras.getString("from_fav"));
		db = new dbHelper(this);
		hc = new HelperClass(this);

		s_title = (TextView) findViewById(R.id.storytitle);
		s_writer = (TextView) findViewById(R.id.storywriter);
		s_content = (TextView) findViewById(R.id.storycontent);
		s_title.setText(extras.getString("title"));
		s_writer.setText(extras.getString("writer"));
		// The size and colours are the ones SetUp and Settings store.
		s_content.setTextSize(hc.getpref_i("fontsize"));
		s_content.setTextColor(hc.getpref_i("fontcolor"));
		findViewById(R.id.scroll).setBackgroundColor(hc.getpref_i("fontbgcolor"));

		// Favourites are read locally with no network check, so a saved story opens offline.
		// Otherwise, without a connection the screen shows a toast and closes before anything
		// loads.
		if (fromfav) {
			showstory(db.getfavstory(Integer.valueOf(id)));
		}
		else if (hc.networkconnected()) {
			new storydisplay().execute(id);
		}
		else {
			hc.toast("عفوا ليس لديك اتصال نشط بالانترنت");
			this.finish();
		}
	}

	/**
	 * Overwrites the title and writer shown from the extras with the loaded story's own values,
	 * and keeps the story for the menu handlers.
	 */
	public void showstory(Story s) {
		story = s;
		s_title.setText(s.title);
		s_writer.setText(s.writername);
		s_content.setText(s.content);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.storydisplaymenu, menu);
		// Opened from the favourites list, the favourites item removes the story instead.
		if (fromfav) {
			menu.findItem(R.id.action_add_fav).setIcon(getResources().getDrawable(R.drawable.delete)).setTitle("حذف من المفضلة");
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		// Computed before the switch, so every menu item parses id, including items passed on to
		// super.
		final int sid = Integer.valueOf(id);
		// The share link is built on hc.basedomain, while the download uses hc.domain_url.
		String link = hc.basedomain + "story.php?id=" + id;
		// Read back from the views, so before the story loads these are still the title and writer
		// from the extras.
		String title = s_title.getText().toString();
		String writer = s_writer.getText().toString();
		switch (item.getItemId()) {
		case R.id.action_like:
			// A story is liked once: dorate records its id in likedids.
			if (db.getlikedids().contains(sid))
				hc.toast("لقد أعجبتك هذه القصة من قبل");
			else
				hc.dorate(false, sid, 1);
			res = true;
			break;
		case R.id.action_add_fav:
			// Nothing to save until the story has loaded.
			if (story == null) {
				res = true;
				break;
			}
			// Opened from the favourites list, removing the favourite also closes the screen,
			// since it no longer belongs to that list.
			if (fromfav) {
				db.deletefav(story);
				hc.toast("حذفت القصة من المفضلة");
				this.finish();
			}
			else {
				db.addfavstory(story);
				hc.toast("أضيفت القصة الى المفضلة");
			}
			res = true;
			break;
		case R.id.action_report_s:
			// Reporting needs confirmation: doreport runs only from the positive button, and the
			// negative button just dismisses. sid is final so the listener can capture it.
			new AlertDialog.Builder(this).setTitle("ابلاغ عن قصة").setMessage("هل تريد فعلا الابلاغ عن هذه القصة ؟").setIcon(R.drawable.report)
			.setPositiveButton("ابلاغ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					hc.toast("جارى التبليغ");
					hc.doreport(false, sid);
				}
			}).setNegativeButton("الغاء", null).show();
			res = true;
			break;
		case R.id.action_share_whats:
			hc.sharewhats(title + "\n" + writer + "\n" + link);
			res = true;
			break;
		case R.id.action_share_fb_s:
			hc.sharefacebook(link, title, writer, this);
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	/**
	 * Downloads the story. The result is the raw body or a sentinel: "error1" when no stream was
	 * returned, "error2" when an IOException occurred; the server answers "none" for an unknown id.
	 */
	public class storydisplay extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			s_content.setText("جارى تحميل المحتوى  برجاء الانتظار ...");
		}

		@Override
		protected String doInBackground(String... params) {
			// Starts as the network-error sentinel, so an IOException thrown before streamToString
			// returns leaves this as the result.
			String string = "error2";
			try {
				URL url = new URL(hc.domain_url + "storydisplay.php?storyid=" + params[0]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				if (is == null)
					return "error1";
				string = hc.streamToString(is);
			} catch (IOException e) {
				// The exception is only logged; the "error2" sentinel still reaches onPostExecute.
				hc.logerror(getClass().getSimpleName(), e.getMessage());
			}
			return string;
		}

		@Override
		protected void onPostExecute(String sJson) {
			// Sentinels are compared after trim, so trailing whitespace in the body does not hide
			// them; any other body is parsed as JSON.
			if (sJson.trim().equals("none")) {
				s_content.setText("عفوا هذه القصة غير موجودة");
				return;
			}
			if (sJson.trim().equals("error1")) {
				s_content.setText("خطأ فى السيرفر ....");
				return;
			}
			if (sJson.trim().equals("error2")) {
				s_content.setText("خطأ فى الاتصال بالشبكة ...");
				return;
			}
			// Every field arrives as a string, and the numeric ones go through Integer.valueOf;
			// e.g. "id":"3" gives storyid 3. A missing key raises JSONException, which is only
			// logged, leaving the loading text shown and story null.
			try {
				JSONObject obj = new JSONObject(sJson);
				Story s = new Story();
				s.storyid = Integer.valueOf(obj.getString("id"));
				s.writerid = Integer.valueOf(obj.getString("writerid"));
				s.writername = obj.getString("writername");
				s.title = obj.getString("title");
				s.content = obj.getString("content");
				s.hasimage = obj.getString("hasimage");
				s.adddate = obj.getString("dateadded");
				s.randcode = obj.getString("randcode");
				s.likes = Integer.valueOf(obj.getString("likes"));
				showstory(s);
			} catch (JSONException e) {
				hc.logerror(getClass().getSimpleName(), e.getMessage());
			}
		}
	}
}
