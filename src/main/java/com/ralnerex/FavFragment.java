/*
 * Shows the stored favourites in a list and opens StoryDisplay for a tapped row. onCreateView
 * queries the favourites cursor once and gives the same cursor to favslistadapter for drawing and
 * to the click listener for lookups, so both see the same row order.
 */
package com.ralnerex;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class FavFragment extends Fragment
{
	public favslistadapter adapter;
	public dbHelper db;
    public FavFragment()
    {
    	
    }
     
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
    	View rootView = inflater.inflate(R.layout.fav_layout, container, false);
    	dbHelper db=new dbHelper(getActivity());
    	// The list is bound to this cursor below, and clicks read their row from it.
    	final Cursor c=db.getfavs(null);
		ListView favslist=(ListView)rootView.findViewById(R.id.favslist);

		favslist.setOnItemClickListener(
		new AdapterView.OnItemClickListener()
		{
	        @Override
	        public void onItemClick(
	                AdapterView<?> parentAdapter,
	                View view,
	                int position,
	                long id
	                ) {
        		// A list position is the row's position in the bound cursor.
        		c.moveToFirst();
           	    c.moveToPosition(position);
           	    // Only the storyid column is read; it travels as a string extra under story_id,
           	    // with from_fav set to yes.
           	    Intent intent=new Intent(getActivity(),StoryDisplay.class);
           	    intent.putExtra("story_id", c.getString(c.getColumnIndex("storyid")));
				intent.putExtra("from_fav","yes");
   	            startActivity(intent);
   	            
	        }
	    });

		// Flags 0 means the adapter neither observes nor requeries the cursor, so the list keeps
		// the favourites as they were when the view was created.
		adapter=new favslistadapter(getActivity(),c,0);
		favslist.setAdapter(adapter);	
		return rootView;
    }
	
}
