package com.ralnerex;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

//a list adapter (which is a class that gets data from a database (or another source) 
//and "binds" it to the listview

public class favslistadapter extends CursorAdapter {

	public HelperClass hc;
	/**
	 * CursorAdapter needs an _id column in the cursor. getfavs selects * from favs, which includes
	 * one.
	 */
	public favslistadapter(Context context, Cursor cursor, int flags) {
		super(context, cursor, flags);
		
		hc=new HelperClass(context);
		
	}

	@Override
	public void bindView(View view, Context con, Cursor c) {
		//do the binding
		c.getString(c.getColumnIndex("writerid"));
		TextView storytitle = (TextView) view.findViewById(R.id.title);
    	storytitle.setText(c.getString(c.getColumnIndex("title")));
    	// The writer name goes into R.id.rate, the same row layout in which storieslistadapter
    	// shows likes.
    	TextView storywriter =(TextView) view.findViewById(R.id.rate);
    	storywriter.setText(c.getString(c.getColumnIndex("writername")));
    	
    	// The date is shown as stored, with no formatting.
    	TextView adddate = (TextView) view.findViewById(R.id.dateadded);
    	adddate.setText(c.getString(c.getColumnIndex("adddate")));
		
	}

	@Override
	public View newView(Context con, Cursor c, ViewGroup parent) {
		//inflate the layout
		View retView=  LayoutInflater.from(parent.getContext()).inflate(R.layout.single_story_row, parent, false);
		return retView;
	}

	

}
