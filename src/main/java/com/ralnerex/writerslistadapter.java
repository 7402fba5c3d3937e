/*
 * Fills list rows from a database cursor with a writer's name, join date and picture.
 * CursorAdapter calls newView to inflate a row and bindView to fill it from the cursor's current
 * row. The picture path is built from the folder path of the HelperClass made in the constructor.
 */
package com.ralnerex;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class writerslistadapter extends CursorAdapter {
	public HelperClass hc;
	public writerslistadapter(Context context, Cursor c, int flags) {
		
		
		super(context, c, flags);
		hc = new HelperClass(context);
	}

	@Override
	public void bindView(View view, Context con, Cursor c) {
		final String wid = c.getString(c.getColumnIndex("writerid"));
		
		TextView writername = (TextView) view.findViewById(R.id.writername);
		writername.setText(c.getString(c.getColumnIndex("name")));
		
		TextView joindate = (TextView) view.findViewById(R.id.joindate);
		joindate.setText(c.getString(c.getColumnIndex("datejoined")));
		
		
		
		
		String haspic = c.getString(c.getColumnIndex("haspic"));
		
		
		File imgFile ;
		// A trimmed value of "yes" selects writerspics/<writerid>.jpg, and any other value selects
		// noimg.jpg in the app folder.
		if (haspic.trim().equals("yes")) {
			
			 imgFile = new  File(hc.AppFolderPath + "writerspics/"+wid+".jpg");
		} else {
			 imgFile = new  File(hc.AppFolderPath + "noimg.jpg");
		}
		

		// When the chosen file is absent, the packaged noimg drawable is shown instead.
		if(imgFile.exists()){
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of each side, so an 800x600 image becomes 200x150, one
			// sixteenth of the pixels.
			options.inSampleSize = 4;
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(),options);
			ImageView myImage = (ImageView) view.findViewById(R.id.writerpic);
			myImage.setImageBitmap(myBitmap);

		}else{
			((ImageView) view.findViewById(R.id.writerpic)).setImageResource(R.drawable.noimg);	
		}

				

        
	}
		

			

	@Override
	public View newView(Context con, Cursor c, ViewGroup parent) {
		 // Passing false leaves the row unattached, so the list can attach the returned view
		 // itself.
		 View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_writer_row, parent,false);
		
		return retView;
	}

	

}
