/*
 * Fills each row of the updates list from a cursor over the updates table. newView inflates a
 * single_updates_row layout, and bindView chooses its text and icon from the row's updatetype: new
 * writer for "w", and new story for anything else.
 */
package com.ralnerex;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class updateslistadapter extends CursorAdapter {

	public updateslistadapter(Context context, Cursor cursor, int flags) {
		super(context, cursor, flags);
		

	}

	@Override
	public void bindView(View view, Context con, Cursor c) {
		//do the binding
		
       TextView updatetext= (TextView) view.findViewById(R.id.updatetxt);
       ImageView updatepic=(ImageView) view.findViewById(R.id.updatepic);
       // The value is trimmed before the compare, so padded "w" values still count. Every other
       // type falls to the story branch, which also reads storytitle.
       String updatetype=c.getString(c.getColumnIndex("updatetype"));
       if (updatetype.trim().equals("w")){
    	   String wname=c.getString(c.getColumnIndex("writername"));
    	   updatetext.setText(" انضم الكاتب " + wname +" الى المكتبة " );
    	   updatepic.setImageResource(R.drawable.new_writer);
       }
       else{
    	   String wname=c.getString(c.getColumnIndex("writername"));
    	   String stitle= c.getString(c.getColumnIndex("storytitle"));
    	   updatetext.setText(" أضاف الكاتب " + wname + " عمل جديد بعنوان " +stitle);
    	   updatepic.setImageResource(R.drawable.barstory);
       }
       
	}

	@Override
	public View newView(Context con, Cursor c, ViewGroup parent) {
		
		View retView=  LayoutInflater.from(parent.getContext()).inflate(R.layout.single_updates_row, parent, false);
		return retView;
	}

	

}
