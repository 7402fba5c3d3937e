/*
 * Shows one writer's profile and stories, loaded from a server by writer id. onCreate reads the
 * writer_id and isfollowed extras and sets list clicks to open StoryDisplay. It then starts the
 * inner writerdisplay task, or shows a toast and finishes when there is no network. The task's
 * onPostExecute either shows a message for a sentinel reply or parses the JSON "info" and
 * "stories" into the stories field, which the click handler indexes by row position. The follow
 * menu item changes isfollowed and the dbHelper records, then calls invalidateOptionsMenu so
 * onCreateOptionsMenu redraws the icon.
 */
package com.ralnerex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriterDisplay extends Activity {
	private InputStream is ;
	storieslistadapter adapter;
	/**
	 * Filled in onPostExecute and shared with the list click handler, so array index i must match
	 * list row i.
	 */
	public Story [ ] stories;
	public ListView storieslist;
	Integer[] storiesids;
	public String id;
	public boolean isfollowed =false ;
	public dbHelper db;
	public HelperClass hc ;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writerdisplay);
		ActionBar actionBar = getActionBar();
		ColorDrawable colorDrawable
				= new ColorDrawable(Color.parseColor("#FFDF00"));
		actionBar.setBackgroundDrawable(colorDrawable);
		actionBar.setIcon(R.drawable.writers);
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, with writer_id as a numeric string, because
		// Integer.valueOf(id) is used later for reporting, rating and following.
		id = extras.getString("writer_id");
		// getInt returns 0 when the key is absent, so only an explicit 1 marks the writer as
		// followed.
		int type = extras.getInt("isfollowed");
		if (type==1){
			isfollowed =true ;
		}
		db= new dbHelper(this);
		hc =new HelperClass(this);


		final ListView storieslist= (ListView) findViewById(R.id.storiesofwriter);
		storieslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(),StoryDisplay.class);
				// The list has no rows until onPostExecute sets the adapter, so stories is filled
				// before any click can reach this line; the long id parameter hides the activity's
				// id field and is not used.
				Story s =stories[position] ;
				intent.putExtra("story_id",String.valueOf(s.storyid)) ;
				intent.putExtra("writer",s.writername) ;
				intent.putExtra("title",s.title) ;
				intent.putExtra("from_fav","no") ;
				startActivity(intent);
			}
		});
		if(hc.networkconnected()) {
			// The task's constructor calls findViewById on this activity, so it must be built
			// after setContentView.
			writerdisplay task = new writerdisplay(this);
			String[] params = {id};
			task.execute(params);
		}
		else{
			hc.toast("عفوا ليس لديك اتصال نشط بالانترنت");
			this.finish() ;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Create a dynamic menu
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.writerdisplaymenu, menu);
		// The icon follows isfollowed, set in onCreate from the launching extra and toggled by the
		// follow item.
		if (isfollowed){
      // update the item 
      menu.findItem(R.id.action_follow).setIcon(getResources().getDrawable(R.drawable.unfollow));
      }
      else{
      // update the item 
      menu.findItem(R.id.action_follow).setIcon(getResources().getDrawable(R.drawable.follow));
      }
		return super.onCreateOptionsMenu(menu);
	}
	// based on the item selected decides the action 
      @Override
      public boolean onOptionsItemSelected(MenuItem item) {
      
			boolean res ;
			switch (item.getItemId()){
			case R.id.action_settings : 
			Intent intent = new Intent(this ,Settings.class);
			// CLEAR_TOP brings an existing instance of the target forward and removes the
			// activities above it, instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          res =true ;
			break;
			case R.id.action_about :
			Intent intent2 = new Intent(this ,About.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
          res =true ;
			break ;
			case R.id.action_report_w :
			  AlertDialog.Builder builder = new AlertDialog.Builder(WriterDisplay.this);
				String msg ="يبلغ عن كاتب فى احدى هذه الحالات :\n" +"-انتحال شخصية شخص أخر" +" \n" +"-كتابات تدعو الى فجور أو الحاد  أو  تدعو الى الفسق" +" \n";
				builder.setTitle("ابلاغ عن كاتب").setMessage(msg).setIcon(R.drawable.report)
				.setPositiveButton("ابلاغ",new DialogInterface.OnClickListener() {          
					public void onClick(DialogInterface dialog, int id) {
						hc.toast("جارى التبليغ"); 
						// The onClick parameter named id hides the activity field, hence the
						// qualified WriterDisplay.this.id.
						hc.doreport(true,Integer.valueOf(WriterDisplay.this.id)); 
					} 
				}).setNegativeButton("الغاء", null).show();
          res =true ;
			break;
			case R.id.action_follow :
				 final int r= Integer.valueOf(id) ;
				 // Unfollowing waits for confirmation and only takes effect in the dialog
				 // callback, after this switch has returned; following below happens at once with
				 // no dialog.
				 if ( isfollowed){
				 
					  // ask before removing this writer from the followed list
					  new AlertDialog.Builder(this).setTitle("حذف من قائمة المتابعين").setMessage("هل تريد فعلا الغاء متابعة الكاتب ؟").setIcon(R.drawable.warning).setPositiveButton("نعم",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								db.unfollowwriter(r);
								isfollowed =false ;
								// Makes the system call onCreateOptionsMenu again, so the follow
								// icon swaps to match the new isfollowed value.
								invalidateOptionsMenu();
								hc.toast("حذف الكاتب من قائمة المتابعين");
							}
						}).setNegativeButton("لا", null).show();
					  res = true ;
					  // Leaves the switch so the follow code below does not run while the dialog
					  // is still open.
					  break;
				 	}
						db.followwriter(r);
						isfollowed =true ;
						invalidateOptionsMenu();
						hc.toast("اضيف الكاتب الى قائمة المتابعين");
            res =true ;
			break;
			case R.id.action_rate_w:
				hc.showrate(true,Integer.valueOf(id));
          res =true ;
			break;
			default :
 			res= super. onOptionsItemSelected(item);
 			break;
 			}
			return res;
		}

	  @Override
	  protected void onSaveInstanceState(Bundle outState) {
		  super.onSaveInstanceState(outState);
	  }

	  @Override
	  protected void onRestoreInstanceState(Bundle savedState) {
		  super.onRestoreInstanceState(savedState);
	  }


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Android calls this only for configuration changes the activity declares it handles;
		// otherwise it recreates the activity and this method is not called.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
		}
	}
  
  @Override
      protected void onResume() {
		super. onResume();
     }

	 

	
	/**
	 * Non-static inner task, so it can reach the activity's views, stories, adapter and hc
	 * directly.
	 */
	public  class writerdisplay extends AsyncTask<String, Void, String>{
		final TextView w_name ;
		final TextView w_about ;
		final TextView w_rate ;
		final ImageView w_pic ;
		/**
		 * The writer id is appended as-is after writerid=, with no encoding.
		 */
		final String storiesofwriterurl ="http://writers-app.example/android/"+"writerdisplay.php?writerid=";
		final TextView msgtext ;
		private String msg ;
		Context con ;
		TextView w_num_stories ;
		ProgressDialog ringProgressDialog ;

		public writerdisplay(Context context){
			con = context ;

			w_name=(TextView)findViewById(R.id.writer_name);
			w_about=(TextView)findViewById(R.id.writer_about);
			w_rate=(TextView)findViewById(R.id.writer_rate);
			w_pic=(ImageView)findViewById(R.id.writer_pic);
			msgtext= (TextView) findViewById(R.id.msg) ;
		}

		@Override
		protected String doInBackground(String... params){
			if (params==null)
				return null ;

			URL url = null;
			// Starts as the network-error sentinel, so an IOException thrown anywhere in the try
			// leaves "error2" as the result.
			String string="error2";
			String id = params[0];
			try {
				url = new URL(storiesofwriterurl+id);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				is =conn.getInputStream();
				// A null stream is reported with the separate server-error sentinel "error1".
				if (is==null)
					return "error1" ;
				else
					string = streamToString(is);
			} catch (IOException e) {
				//ignored
			}
			return  string;
		}

		@Override
		protected void onPostExecute(String sJson) {
			// trim is needed because streamToString ends every line with a newline, so a reply of
			// none arrives as "none\n".
			if (sJson.trim().equals("none")){
				msg="هذا الكاتب لم يضف قصص بعد";
				msgtext.setText(msg);
				ringProgressDialog.dismiss();
				return ;
			}
			if (sJson.trim().equals("error1")){
				msg="خطأ فى السيرفر ....";
				msgtext.setText(msg);
				ringProgressDialog.dismiss();
				return ;
			}
			if (sJson.trim().equals("error2")){
				msg="خطأ فى الاتصال بالشبكة ...";
				msgtext.setText(msg);
				ringProgressDialog.dismiss();
				return ;
			}

			//now we need to fetch 1- writer information 2- all his stories


			//1- writer information
			JSONObject aJson;
			try {
				aJson = new JSONObject(sJson);
				// Only the first element of the info array is read.
				JSONArray writerinfo = aJson.getJSONArray("info");
				JSONObject obj =  writerinfo.getJSONObject(0) ;
				w_name.setText(obj.getString("name"));
				w_about.setText(obj.getString("about"));
				w_about.setMovementMethod(LinkMovementMethod.getInstance());
				// A TextView keeps only one movement method, so this scrolling one replaces the
				// link one set just before.
				w_about.setMovementMethod(new ScrollingMovementMethod());
				// The rate goes through Float.parseFloat before display, so a rate of "4" shows as
				// 4.0.
				w_rate.setText(" التقييم "+ String.valueOf(Float.parseFloat(obj.getString("rate"))) +"|"+obj.getString("totalraters")+ " مقيـم");
				w_rate.setSelected(true);
				String haspic = obj.getString("haspic") ;
				if (haspic.trim().equals("yes") )
				{
					// The picture is read only from local storage, at AppFolderPath +
					// "writerspics/<id>.jpg", using the activity's id field. For example, id "12"
					// gives writerspics/12.jpg.
					File imgFile = new  File(hc.AppFolderPath +"writerspics/"+ id + ".jpg");
					if(imgFile.exists()){
						BitmapFactory.Options options=new BitmapFactory.Options();
						// Decodes at half the width and height, so an 800x600 file becomes a
						// 400x300 bitmap, a quarter of the memory.
						options.inSampleSize = 2;
						Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(),options);
						w_pic.setImageBitmap(myBitmap);
					}
					else{
						w_pic.setImageResource(R.drawable.noimg);
					}
				}
				else
				{
					w_pic.setImageResource(R.drawable.noimg);
				}
                    
				//2- all his stories
				JSONArray storiesarray =  aJson.getJSONArray("stories");
				// Replaces the array the click handler reads, sized to the server's story count;
				// zero stories gives an empty list and a count of 0.
				stories = new Story[storiesarray.length()];
				for (int i=0 ;i<storiesarray.length() ;i++){
					JSONObject jobject= storiesarray.getJSONObject(i);
					Story s= new Story();
					// id and likes arrive as JSON strings and are parsed to integers here.
					s.storyid=Integer.valueOf(jobject.getString("id"));
					s.title =  jobject.getString("title");
					s.writername=jobject.getString("writername");
					s.likes = Integer.valueOf(jobject.getString("likes")) ;
					s.adddate =jobject.getString("dateadded");
					stories[i]=s;
				}
				final ListView storieslist= (ListView) findViewById(R.id.storiesofwriter);
				adapter = new storieslistadapter(WriterDisplay.this ,R.layout.single_story_row ,stories);
				msg = "المحتوى ... عدد :" + String.valueOf(stories.length) + " قصة ";
				msgtext.setText(msg);
				storieslist.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				ringProgressDialog.dismiss();

			} catch (JSONException e) {
				e.printStackTrace();
				msgtext.setText("خطأ فى السيرفر ....");
				ringProgressDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; each exit path of onPostExecute
			// dismisses this dialog.
			msgtext.setText("جارى تحميل المحتوى  برجاء الانتظار ...");
			ringProgressDialog= ProgressDialog.show(con, "جارى جلب المحتوى" , "برجاء الانتظار");
			// Cancelable, so the user can close the dialog with back while the request is still
			// running.
			ringProgressDialog.setCancelable(true);
		}

		// reads the stream line by line, ending every line with "\n"
		public  String streamToString(InputStream is) throws IOException {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is,"UTF-8"));
			StringBuilder sb = new StringBuilder();
			try {
				String line;
				while((line = reader.readLine()) != null){
					sb.append(line).append("\n");
				}
			}
			finally{
				// The stream is closed even when readLine throws, and a failure to close is passed
				// on to the caller.
				try {
					is.close();
				} catch (IOException e) {
					throw e ;
				}
			}

			return sb.toString();
		}
		public  void  savepic(Context context, Bitmap b, String picName){
			try {
				FileOutputStream fos = context.openFileOutput(picName, Context.MODE_PRIVATE);
				// PNG is lossless, so the quality value 100 has no effect on the output.
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			}
			catch (FileNotFoundException e) {
				// Failures are logged through HelperClass and printed, not passed to the caller.
				hc.logerror(getClass().getSimpleName(),e.getMessage());
				e.printStackTrace();
			}

			catch (IOException e) {
				hc.logerror(getClass().getSimpleName(),e.getMessage());
				e.printStackTrace();
			}
		}

	}
}
