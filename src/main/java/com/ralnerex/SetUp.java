/*
 * First-run setup: a button starts the setup task, which downloads the writer list as JSON and
 * saves a picture for each writer whose haspic value is yes. It then stores every writer through
 * dbHelper. Progress appears in a horizontal ProgressDialog created by onCreateDialog and advanced
 * through publishProgress. On success onPostExecute writes default preferences, schedules the
 * repeating update alarm and switches to MainActivity. On failure it shows an error text and
 * leaves the user here to retry. A second back press within three seconds closes the activity.
 */
package com.ralnerex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetUp extends Activity {

	public HelperClass hc;
	public Context context;
	Button btnShowProgress;
	public ProgressDialog mProgressDialog;
	public boolean task2finished;
	public boolean task1finished;
	/**
	 * Set by the first back press and cleared again after 3000 ms by a delayed Runnable.
	 */
	public Boolean exit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hc = new HelperClass(this);
		this.task1finished = false;
		this.task2finished = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_layout);
		this.context = this;
		btnShowProgress = (Button) findViewById(R.id.beginsetup);
		btnShowProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task object is built on every click because an AsyncTask instance can be
				// executed only once.
				new setup(context).execute();
			}
		});

	}

	/**
	 * The first press shows a toast and sets exit. A second press before the delayed reset
	 * finishes the activity.
	 */
	public void onBackPressed() {
		if (exit) {
			finish(); // finish activity
		}

		else {
			Toast.makeText(this, "Press Back again to Exit.",
					Toast.LENGTH_SHORT).show();
			exit = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					exit = false;
				}
			}, 3000);

		}
	}

	/**
	 * Runs the whole setup off the UI thread and returns success, error1 or error for
	 * onPostExecute to act on.
	 */
	class setup extends AsyncTask<Void, Integer, String> {
		Context con;
		File appdir;
		Writer[] wlist;
		String msg;
		HelperClass hc;

		public setup(Context context) {
			hc = new HelperClass(context);
			con = context;
			appdir = new File(hc.AppFolderPath);
			// Creates the app folder and any missing parents before the task runs, so the picture
			// downloads have somewhere to go.
			appdir.mkdirs();

		}

		protected String doInBackground(Void... params) {
			try {

				String url = "http://stories.example/android/" + "getallwriters.php";
				URL getlist = new URL(url);
				int lastupdateid = 0;
				HttpURLConnection urlConnection = (HttpURLConnection) getlist
						.openConnection();
				urlConnection.connect();
				InputStream is = urlConnection.getInputStream();
				if (is != null) {
					String jsons = streamToString(is);
					dbHelper db = new dbHelper(getApplicationContext());
					JSONObject aJson = new JSONObject(jsons);

					// Expects an object holding a writers array of id, name, datejoined and haspic
					// entries, plus an integer lastid.
					JSONArray writers = aJson.getJSONArray("writers");
					String[] ids = new String[writers.length()];
					int c1 = 0;
					wlist = new Writer[writers.length()];

					for (int i = 0; i < writers.length(); i++) {
						JSONObject json = writers.getJSONObject(i);
						Writer r = new Writer();
						r.writerid = Integer.parseInt(json.getString("id"));
						r.name = json.getString("name");
						r.datejoined = json.getString("datejoined");
						r.haspic = json.getString("haspic");
						// Ids of writers flagged yes are packed into ids from index 0, and c1
						// counts them, e.g. five writers with two pictures give c1 = 2.
						if (r.haspic.trim().equals("yes")) {
							ids[c1] = String.valueOf(r.writerid);
							c1++;
						}
						wlist[i] = r;

					}
					db.close();
					// Saved as the lastupdateid preference before any picture is downloaded.
					lastupdateid = aJson.getInt("lastid");
					hc.setpref("lastupdateid", lastupdateid);

					// download all pics
					if (c1 != 0) {
						// Each finished picture reports a running total that grows by 100 / c1 in
						// integer division, e.g. c1 = 3 reports 33, 66, 99, so the bar reaches
						// exactly 100 only when c1 divides 100.
						int total = 100 / c1;
						for (int m = 0; m < c1; m++) {
							url = "http://stories.example/android/" + "writerspics/" + ids[m] + ".jpg";

							URL urll = new URL(url);
							URLConnection connection = urll.openConnection();
							connection.connect();
							connection.getContentLength();

							// The picture bytes come from a second connection opened by
							// openStream, buffered by 8192 bytes and copied in 1024-byte chunks.
							InputStream input = new BufferedInputStream(
									urll.openStream(), 8192);

							// The path is joined without a separator, so AppFolderPath must end
							// with one.
							File dir = new File(hc.AppFolderPath
									+ "writerspics");
							// mkdir runs for every picture and does nothing once the folder
							// exists.
							dir.mkdir();

							// Written as writerspics/<id>.jpg, and an existing file of that name
							// is overwritten.
							OutputStream output = new FileOutputStream(dir
									+ "/" + ids[m] + ".jpg");

							byte data[] = new byte[1024];
							int count;
							while ((count = input.read(data)) != -1) {
								// writing data to file
								output.write(data, 0, count);
							}

							// flushing output
							output.flush();

							// closing streams
							output.close();
							input.close();
							this.publishProgress(total);
							total += (100 / c1);
						}
					}
					// Writers reach the database only after every picture has downloaded, so a
					// failed download stores no writers even though lastupdateid is already saved.
					for (Writer w : wlist) {
						db.addwriter(w);
					}
					return "success";

				} else {

					return msg = "error1";
				}

			} catch (Exception e) {
				// Any exception, whether from the network, the JSON or file writing, is logged
				// through HelperClass and reported as error.
				hc.logerror(this.getClass().getSimpleName(), e.getMessage());
				return "error";
			}

		}

		@Override
		protected void onPostExecute(String result) {

			// On success, seeds the preferences that Settings reads back: size 15, black text on
			// white, tune true, with updated set to 1.
			if (result.equals("success")) {
				hc.setpref("updated", 1);
				hc.setpref("fontsize", 15);
				hc.setpref("fontcolor", Color.BLACK);
				hc.setpref("fontbgcolor", Color.WHITE);
				hc.setpref("tune", true);
				setupdatealarm();
				// Dialog id 0 is the progress dialog built in onCreateDialog, and it is dismissed
				// in both outcomes.
				dismissDialog(0);
				Intent i = new Intent(con, MainActivity.class);
				// finish() takes this screen off the back stack once MainActivity starts.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();

			} else {
				TextView tv = (TextView) findViewById(R.id.test);
				tv.setText("حدث خطأ أثناء الاعداد أعد المحاولة");
				dismissDialog(0);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// mProgressDialog exists by now because showDialog(0) in onPreExecute builds it
			// through onCreateDialog before doInBackground runs.
			mProgressDialog.setProgress(progress[0]);

		}

		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(0);

		}

		/**
		 * Reads UTF-8 lines and rejoins them with newlines, closing the stream in finally.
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

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 builds a dialog; any other id gets null.
		switch (id) {
		case 0:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("جارى جلب الملفات ....");
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Not cancelable, so it stays on screen until onPostExecute dismisses it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;

		default:
			return null;
		}

	}

	/**
	 * Schedules UpdatesAlarm broadcasts starting 30 seconds from now and repeating every 180000 ms
	 * (three minutes), waking the device. It reuses request code 0 and the same intent, so a later
	 * call replaces this alarm and does not add a second one.
	 */
	public void setupdatealarm() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, 30);
		// use alarm manager
		Intent intent = new Intent(getApplicationContext(),
				UpdatesAlarm.class);
		PendingIntent pintent = PendingIntent.getBroadcast(this, 0,
				intent, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.RTC_WAKEUP,
				cal.getTimeInMillis(), 1000 * 180, pintent);
		hc.toast("updates set");
	}

}
