/*
 * Builds the updates page. It inflates the layout, opens a dbHelper, and hands the cursor from
 * getupdates to an updateslistadapter, which is set on the list and kept in the public adapter
 * field.
 */
package com.ralnerex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class UpdatesFragment extends Fragment
{
	public updateslistadapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
    	View rootView = inflater.inflate(R.layout.updates_layout, container, false);
    	dbHelper db=new dbHelper(getActivity());
		ListView updateslist=(ListView)rootView.findViewById(R.id.updateslist);
		adapter=new updateslistadapter(getActivity(),db.getupdates(),0);
		updateslist.setAdapter(adapter);
		return rootView;
    }

}
