/*
 * Bundles utilities that activities share: a wrapper over the myprefs SharedPreferences, local
 * notifications, Facebook and WhatsApp sharing, rating and reporting over HTTP, a network check
 * and file logging. Rating flows from showrate, which stores the target type and id in fields, to
 * the star listener, which calls dorate, which starts a Rate task that sends a GET request off the
 * UI thread and toasts the outcome. doreport starts a Report task the same way without a dialog.
 * Both tasks read the body with streamToString and send exceptions to logerror.
 */
package com.ralnerex;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HelperClass 
{
	final String basedomain="http://pens.example/";
	final String domain_url=basedomain+"android/";
	Context con;
	SharedPreferences myprefs;
	SharedPreferences.Editor editor;
	private UiLifecycleHelper uiHelper;
	public int rate;
	public int rateid;
	dbHelper db;
	String AppFolderPath;
	public boolean what;
	public HelperClass(Context c)
	{
		con=c;
		db=new dbHelper(c);
		// logerror creates only the file, not this folder, so logging succeeds only if the folder
		// already exists.
		AppFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/aqlam/";
		myprefs= con.getSharedPreferences("myprefs",Context.MODE_PRIVATE);
		// One editor per instance is reused by every setpref call.
		editor=myprefs.edit();
		what=false;
	}
	public void toast(String what)
	{
		Toast.makeText(con,what,Toast.LENGTH_SHORT).show();
	}
	/**
	 * Only String, Integer and Boolean values are stored; any other type, or null, matches no
	 * branch and the commit only writes whatever is already pending.
	 */
	public void setpref(String key,Object value)
	{
		if(value instanceof String)
			editor.putString(key,(String)value);
		else if(value instanceof Integer)
			editor.putInt(key, (Integer) value);
		if(value instanceof Boolean)
			editor.putBoolean(key,(Boolean)value);
		editor.commit();	
	}
	public String getpref_s(String key)
	{
		return myprefs.getString(key, null);	
	}
	public int getpref_i(String key)
	{
		// A missing key reads as -1, the same as a stored -1.
		return myprefs.getInt(key,-1);
	}
	public boolean getpref_b(String key)
	{
		return myprefs.getBoolean(key,false);
	}
	public void notify(String title,String content,int resicon,Class<?> activity)
	{
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Intent intent=new Intent(con,activity);
			PendingIntent pIntent = PendingIntent.getActivity(con, 0, intent, 0);
		    NotificationManager nm=(NotificationManager)con.getSystemService(Context.NOTIFICATION_SERVICE);
		    NotificationCompat.Builder builder=new NotificationCompat.Builder(con);
			builder.setContentIntent(pIntent).setSmallIcon(resicon).setAutoCancel(true).setContentTitle(title).setAutoCancel(true).setContentText(content);
			// Sound is added only when tune is true; a missing key reads as false, so
			// notifications stay silent until it is set.
			if(this.getpref_b("tune"))
			builder.setSound(soundUri);			    	    
	        Notification n=builder.build();
	        // Every call posts with id 0, so a new notification replaces the previous one instead
	        // of stacking.
	        nm.notify(0,n);
	}

	public void sharefacebook(String link,String title,String desc,Activity activity)
	{
		uiHelper = new UiLifecycleHelper(activity, null);
		uiHelper.onCreate(null);
		FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
		.setLink(link)
		.setName(title)
		.build();
		uiHelper.trackPendingDialogCall(shareDialog.present());
	}
	public void sharewhats(String what)
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT,what);
		sendIntent.setType("text/plain");
		// The package makes the text go straight to WhatsApp with no chooser; if nothing handles
		// the intent, startActivity throws ActivityNotFoundException.
		sendIntent.setPackage("com.whatsapp");
		con.startActivity(sendIntent);
	}
	/**
	 * what true rates a writer and false a story; only story ratings are recorded locally, before
	 * the request and whatever its outcome.
	 */
	public void dorate(boolean what,int id,int rate)
	{
		String type="";
		if(what)
			type="w";
		else
		{
			type="s";
			db.addlikedid(id);
		}
		Rate task=new Rate();
		// Order matters: params[0] is the type, [1] the id and [2] the rate in
		// Rate.doInBackground.
		task.execute(new String[]{type,String.valueOf(id),String.valueOf(rate)});
	}
	public void doreport(boolean what,int id)
	{
		String type="";
		if(what)
			type="w";
		else
			type="s";
		Report task=new Report();
		task.execute(new String[]{type,String.valueOf(id)});
	}
	public class Report extends AsyncTask<String,Void,String>
	{
		public String rateurl;
		Report(){};
		@Override
		protected String doInBackground(String... params) 
		{
			// error2 survives when an exception is thrown and error is set for a null stream;
			// onPostExecute treats both as failure and any other body as success.
			String return_stuff="error2";
			if(params[0].equals("w"))
			{
				rateurl=domain_url+"reportwriter.php?writerid=";
			}
			else
			{
				rateurl=domain_url+"reportstory.php?storyid=";
			}
			try
			{
				// e.g. doreport(false, 12) requests reportstory.php?storyid=12.
				URL link=new URL(rateurl+params[1]);
				HttpURLConnection conn=(HttpURLConnection)link.openConnection();
				conn.connect();
				InputStream is=conn.getInputStream();
				if(is==null)
				{
					 return_stuff="error";
				}
				else
				{
					return_stuff=streamToString(is);
				}
			}
			catch(Exception e1)
			{
				logerror(this.getClass().getSimpleName(),e1.getMessage());
			}
			return return_stuff;
		}
		
		protected void onPreExecute(String result)
		{
		}
		@Override
		protected void onPostExecute(String result)
		{
			// trim removes the newline streamToString appends, so a body of exactly error still
			// matches.
			if(result.trim().equals("error")||result.trim().equals("error2"))
				toast("خطأ اثناء التبليغ");
			else
				toast("تم التبليـــغ");
		}
	}
	public class Rate extends AsyncTask<String,Void,String>
	{
		public String rateurl;
		Rate(){};
		@Override
		protected String doInBackground(String... params) 
		{
			String return_stuff="error2";
			if(params[0].equals("w"))
			{
				rateurl=domain_url+"ratewriter.php?writerid=";
			}
			else
			{
				rateurl=domain_url+"likestory.php?storyid=";
			}
			try
			{
				// e.g. dorate(true, 4, 5) requests ratewriter.php?writerid=4&rate=5.
				URL link=new URL(rateurl+params[1]+"&rate="+params[2]);
				HttpURLConnection conn=(HttpURLConnection)link.openConnection();
				conn.connect();
				InputStream is=conn.getInputStream();
				if(is==null)
				{
					 return_stuff="error";
				}
				else
				{
					return_stuff=streamToString(is);
				}
			}
			catch(Exception e1)
			{
				logerror(this.getClass().getSimpleName(),e1.getMessage());
			}
			return return_stuff;
		}
		
		@Override
		protected void onPreExecute()
		{
			Toast.makeText(con,"جارى التقييـــــم",Toast.LENGTH_LONG).show();
		}
		@Override
		protected void onPostExecute(String result)
		{
			if(result.trim().equals("error")||result.trim().equals("error2"))
				toast("خطأ اثناء التقييم");
			else
				toast("تم ");
		}
	}
	public String streamToString(InputStream is) throws IOException 
	{
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	        StringBuilder sb = new StringBuilder();
	        String line;
	        try 
	        {
	            while ((line = reader.readLine()) != null) 
	            {
	                // Each line gets a newline appended, the last one included, so a non-empty
	                // result always ends in one.
	                sb.append(line + "\n");
	            }
	        } 
	        catch (IOException e) 
	        { 
	            throw e;

	        } 
	        finally 
	        {
	            try 
	            {
	                // Closing in finally releases the stream on success or failure; any
	                // IOException goes back to the caller, where doInBackground logs it.
	                is.close();
	            } 
	            catch (IOException e) 
	            {
	                throw e; 
	            }
	        }
	    return sb.toString(); 
	}
	public void showrate(boolean type,int id)
	{
		// Type and id sit in fields because the star listener runs later; a second showrate before
		// a tap overwrites them for both dialogs.
		what=type;
		final Dialog dialog=new Dialog(con);
		dialog.setContentView(R.layout.rate_layout);
		dialog.setTitle("تقييــــــــــم");
		rateid=id;
		ImageButton star1=(ImageButton)dialog.findViewById(R.id.s1);
		ImageButton star2=(ImageButton)dialog.findViewById(R.id.s2);
		ImageButton star3=(ImageButton)dialog.findViewById(R.id.s3);
		ImageButton star4=(ImageButton)dialog.findViewById(R.id.s4);
		ImageButton star5=(ImageButton)dialog.findViewById(R.id.s5);
		View.OnClickListener l =new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The listener is attached to just these five buttons, so one case matches and
				// rate becomes 1 to 5.
				int selected=v.getId();
				switch(selected)
				{
				case R.id.s1:
					rate=1;	
				break;
				case R.id.s2:
					rate=2;	
				break;
				case R.id.s3:
					rate=3;	
				break;
				case R.id.s4:
					rate=4;	
				break;
				case R.id.s5:
					rate=5;	
				break;
				}
				toast("جارى التقييم");
				dorate(what,rateid,rate);
				dialog.dismiss();
			}
		};
		star1.setOnClickListener(l);
		star2.setOnClickListener(l);
		star3.setOnClickListener(l);
		star4.setOnClickListener(l);
		star5.setOnClickListener(l);
		dialog.show();
		
	}
	public boolean networkconnected()
	{
		ConnectivityManager connMgr = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}
	public void logerror(String activity,String error)
	{
		try
		{
			File logfile=new File(AppFolderPath+"log.txt");
			if(!logfile.exists())
					logfile.createNewFile();
			// Without the append flag the stream truncates the file, so it holds only the latest
			// entry, written as name|||message.
			FileOutputStream fOut=new FileOutputStream(logfile);
			OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
			myOutWriter.append(activity+"|||"+error+"\n");
			myOutWriter.close();
			fOut.close();
		}
		catch(IOException ex)
		{
		ex.printStackTrace();
		}
	}

	
}
