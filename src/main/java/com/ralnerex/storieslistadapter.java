package com.ralnerex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class storieslistadapter extends ArrayAdapter<Story> {

	public storieslistadapter(Context context, int resource,
			Story[] objects) {
		// resource is ignored and 0 is passed, because getView inflates single_story_row itself.
		super(context,0,objects);
		
	}
	
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	     
	    // Get the data item for this position
	    Story s= getItem(position);  
	    
	    // Check if an existing view is being reused, otherwise inflate the view
	    if (convertView == null) {
	       // A reused row keeps its views, and every text is set again below, so no old value
	       // shows through.
	       convertView = LayoutInflater.from(getContext()).
	    		  inflate(R.layout.single_story_row, parent,false);
	    }
	    // Lookup view for data population
	    TextView storytitle = (TextView) convertView.findViewById(R.id.title);
	    TextView adddate = (TextView) convertView.findViewById(R.id.dateadded);
	    TextView storyrate = (TextView) convertView.findViewById(R.id.rate);

	    // Populate the data into the template view using the data object
	    storytitle.setText(s.title);
	    adddate.setText(s.adddate);
	    // The like count goes into R.id.rate, where favslistadapter shows the writer name.
	    storyrate.setText(String.valueOf(s.likes) + " اعجاب");
	    // Return the completed view to render on screen
	    return convertView;
	}

}
