package com.ralnerex;

import android.app.ActionBar;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ListView;

public class Announces extends Activity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announces_layout);
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFDF00")));
		actionBar.setIcon(R.drawable.horn);
		HelperClass hc=new HelperClass(this);
		// Opening this screen marks announcements as seen by clearing the flag that MainActivity
		// reads to choose its menu icon.
		hc.setpref("newannounces",false);
		dbHelper db=new dbHelper(this);
		ListView announceslist=(ListView)findViewById(R.id.announceslist);

		Cursor mcursor=db.getannounces();
		// Binds the content and date columns to the row views. FLAG_AUTO_REQUERY makes the adapter
		// requery on change, and the cursor also needs an _id column.
		SimpleCursorAdapter adapter=new SimpleCursorAdapter(this,R.layout.single_announce_row,mcursor,new String[]{"content","date"},new int[]{R.id.a_content,R.id.a_date},SimpleCursorAdapter.FLAG_AUTO_REQUERY);
		announceslist.setAdapter(adapter);
	}

}
