/*
 * Runs a story search for the query passed in the launching intent and lists the matches. onCreate
 * reads the QUERY extra, sets up the row click handler and starts searchstoriestask. The task
 * fetches the search reply off the main thread and hands the raw text to onPostExecute. That reply
 * is either one of the markers none, error1 or error2, each of which picks a status message, or a
 * JSON array that is parsed into the shared stories array and shown through storieslistadapter.
 * The click handler reads the same stories array by row position.
 */
package com.ralnerex;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsActivity extends Activity {
	/**
	 * Filled by onPostExecute in reply order; click positions index straight into it, so the
	 * adapter must be built from this same array.
	 */
	public Story[] stories;
	public ListView storieslist;
	storieslistadapter adapter;
	/**
	 * Assigned from the background thread in doInBackground and then read back to pass into
	 * streamToString.
	 */
	private InputStream is;
	Integer[] storiesids;
	HelperClass hc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchresults);
		// The query is handed to the task unchanged and only URL-encoded when the request URL is
		// built.
		String searchstring = getIntent().getStringExtra("QUERY");
		ListView searchlist = (ListView) findViewById(R.id.searchlist);
		hc = new HelperClass(this);
		ActionBar ab = getActionBar();
		ab.setIcon(R.drawable.search2);
		ab.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#FFDF00")));
		searchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				Intent in = new Intent(getApplicationContext(),
						StoryDisplay.class);
				// Row position maps one to one onto stories because the adapter was built from
				// that array, e.g. tapping the third row opens stories[2].
				Story s = stories[position];
				// The id travels as a String extra, and from_fav is set to no for stories opened
				// from search.
				in.putExtra("story_id", String.valueOf(s.storyid));
				in.putExtra("writer", s.writername);
				in.putExtra("title", s.title);
				in.putExtra("from_fav", "no");
				SearchResultsActivity.this.startActivity(in);
			}
		});
		// The fetch runs asynchronously, and its result reaches the UI thread later through
		// onPostExecute.
		searchstoriestask task = new searchstoriestask(this);
		task.execute(searchstring);
	}

	/**
	 * Fetches the search reply as text in the background, then turns it on the UI thread into
	 * either a status message or a filled list.
	 */
	public class searchstoriestask extends AsyncTask<String, Void, String> {
		final String searchurl;
		final TextView msgtext;
		private String msg;

		public searchstoriestask(Context context) {
			// The URL-encoded query is appended to this base, which ends in query=.
			searchurl = "http://stories.example/android/" + "searchstories.php?query=";
			// Looked up once at construction because onPreExecute and onPostExecute both write
			// their status text to it.
			msgtext = (TextView) findViewById(R.id.searchmsg);
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonstring = null;
			if (params == null)
				return jsonstring;
			String query = params[0];
			try {
				// Preset to the network-error marker so that an IOException below, which is caught
				// and ignored, still returns error2 and shows the connection-error message.
				jsonstring = "error2";
				URL getlist = new URL(searchurl
						+ URLEncoder.encode(query, "utf8"));
				HttpURLConnection urlConnection = (HttpURLConnection) getlist
						.openConnection();
				urlConnection.setRequestProperty("charset", "utf-8");
				urlConnection.connect();
				SearchResultsActivity.this.is = urlConnection.getInputStream();
				// A null stream yields error1, the server-error marker.
				if (is != null)
					jsonstring = streamToString(is);
				else
					jsonstring = "error1";
			} catch (IOException e) {

			}
			return jsonstring;

		}

		@Override
		protected void onPostExecute(String sJson) {

			// Compared after trim because streamToString ends each line with a newline, so a bare
			// reply of none arrives as none followed by a newline.
			if (sJson.trim().equals("none")) {
				msg = "عفوا لا يوجد قصص تشابه هذا العنوان ..";
				msgtext.setText(msg);
			} else if (sJson.trim().equals("error1")) {
				msg = "خطأ فى السيرفر ....";
				msgtext.setText(msg);
			} else if (sJson.trim().equals("error2")) {

				msg = "خطأ فى الاتصال بالشبكة ...";
				msgtext.setText(msg);
			} else {

				try {
					// Any reply that is not a marker is read as a JSON array of story objects.
					// Every field is read as a string, and id and likes are then converted with
					// Integer.valueOf.
					JSONArray aJson = new JSONArray(sJson);

					stories = new Story[aJson.length()];
					storiesids = new Integer[aJson.length()];
					for (int i = 0; i < aJson.length(); i++) {
						JSONObject jobject = aJson.getJSONObject(i);
						Story s = new Story();
						s.storyid = Integer.valueOf(jobject.getString("id"));
						s.title = jobject.getString("title");
						s.writername = jobject.getString("writername");
						s.likes = Integer.valueOf(jobject.getString("likes"));
						s.hasimage = jobject.getString("haspic");
						s.adddate = jobject.getString("dateadded");
						stories[i] = s;

					}
					ListView searchlist = (ListView) findViewById(R.id.searchlist);
					adapter = new storieslistadapter(
							SearchResultsActivity.this,
							R.layout.single_story_row, stories);
					// The status shows the match count, e.g. an array of three objects shows 3.
					msg = "المحتوى ... عدد :" + stories.length + " قصة ";
					msgtext.setText(msg);
					searchlist.setAdapter(adapter);
				} catch (JSONException e) {

					// On malformed JSON no adapter is set, and only the status text changes.
					e.printStackTrace();
					msg = "ERROOOOOOOOOOOOOOOR";
					msgtext.setText(msg);
				}
			}

		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground starts, so the loading message appears
			// first.
			msgtext.setText("جارى تحميل المحتوى  برجاء الانتظار ...");
		};

		/**
		 * Reads the stream as UTF-8 line by line and rejoins the lines with a newline, so a
		 * non-empty reply always ends in one. The stream is closed in finally whether or not
		 * reading fails.
		 */
		public String streamToString(InputStream is) throws IOException {
			StringBuilder sb = new StringBuilder();
			String line;
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, "UTF-8"));

			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				throw e;
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					throw e;
				}
			}

			return sb.toString();
		}
	}

	/**
	 * Shows a toast naming the new orientation; orientations other than landscape and portrait
	 * show nothing.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
		}
	}

}
