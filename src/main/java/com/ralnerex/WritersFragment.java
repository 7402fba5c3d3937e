/*
 * Lists the writers stored in the local database and lets the user filter them or run an online
 * search. Each edit in the filter box runs the adapter's filter, which calls the
 * FilterQueryProvider with the typed text to get a new cursor from dbHelper.getwriters. Tapping a
 * row reads writerid and isfollowed from the adapter's current cursor at that position and opens
 * WriterDisplay with them. A separate search box starts SearchResultsActivity with the typed
 * query, only when a network connection is present. An update layout is shown when the "updated"
 * preference key has never been written.
 */
package com.ralnerex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WritersFragment extends Fragment {

	public writerslistadapter adapter;
	public dbHelper db;
	public HelperClass hc ;
	SharedPreferences myprefs;
	TextView status ;
	LinearLayout layupdate  ;
	SharedPreferences.Editor editor;
	/**
	 * Static, so it is shared by every instance of this fragment; it is sized to the number of
	 * stored writers when the view is created.
	 */
	public static Integer[] writersids;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		   View rootView = inflater.inflate(R.layout.writers_layout, container, false);
       
		    hc =new HelperClass(getActivity());
			// Private preferences file "myprefs", read for the first-run check; the editor is kept
			// for later writes.
			myprefs= getActivity().getSharedPreferences("myprefs",Context.MODE_PRIVATE);
			editor = myprefs.edit();
			// setupdone holds whether the key "updated" exists. The update layout is shown only
			// when that key is absent.
			boolean setupdone =myprefs.contains("updated");
			//check shared prefs if first time to open the app..
			//show layout that updates status
			if(!setupdone){
				layupdate.setVisibility(View.VISIBLE);
			}

			//retrieve writers ids from database to create the array of write ids //
			final dbHelper db = new dbHelper(getActivity());

			// Logs a Base64 SHA-1 hash of each signing certificate of "com.ralnerex", one line per
			// signature.
			printKeyHash();

			// Cursor c is taken before any filtering, only for the count. The click handler reads the
			// clicked row from the adapter's current cursor, which follows the filter.
			final Cursor c =db.getwriters(null) ;
			writersids= new Integer[c.getCount()];
			c.moveToFirst();
			c.close();
			EditText search = (EditText) rootView.findViewById(R.id.searchfilter);
			search.addTextChangedListener(new TextWatcher() {
 				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}

 				@Override
				public void afterTextChanged(Editable s) {
					// The adapter is assigned further down this method, before this callback can
					// fire, since typing can only start after the view is returned.
					adapter.getFilter().filter(s.toString()); 
				}
			});


		    final ListView writerslist= (ListView) rootView.findViewById(R.id.writerslist);
		  writerslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  	@Override 
		  	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		  		Intent intent = new Intent(getActivity() ,WriterDisplay.class);
		  		Cursor c=adapter.getCursor();
		  		// Row positions count from the filtered cursor, so the cursor must be moved to the
		  		// clicked position before its columns are read.
		  		c.moveToPosition(position);
		  		intent.putExtra("writer_id",c.getString(c.getColumnIndex("writerid"))) ;
		  		// Passed as an int to match WriterDisplay's getInt, which treats 1 as followed.
		  		intent.putExtra("isfollowed",c.getInt(c.getColumnIndex("isfollowed"))) ;
		  		startActivity(intent);
		  	} });


		  writerslist.setTextFilterEnabled(true);
		  // The initial query passes null, while a cleared filter box later passes an empty string
		  // to getwriters.
		  adapter = new writerslistadapter(getActivity() ,db.getwriters(null),0);
		  writerslist.setAdapter(adapter);
		
		  adapter.setFilterQueryProvider(new FilterQueryProvider() {   
		  public Cursor runQuery(CharSequence constraint) { 
		  	
		  	// The typed text is passed to the database query unchanged.
		  	String partialValue = constraint.toString();
		  	
		  	return db.getwriters(partialValue); 
		  }}); 
           
      ImageButton searchbutton =(ImageButton) rootView.findViewById(R.id.searchwriterbutton) ;
      final EditText input = (EditText) rootView.findViewById(R.id.editsearchwriter) ;
        searchbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(hc.networkconnected()){
					Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
					// The query is sent as typed, even when empty.
					String query = input.getText().toString() ;
					intent.putExtra("QUERY" ,query);
					startActivity(intent);
				}
				else{
					hc.toast("عفوا ليس لديك اتصال نشط بالانترنت");
				}
				
			}
		});
      
      
      
        return rootView;
        
    }
	
	private void printKeyHash() {
	    try {
	        PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.ralnerex", PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            // In Java, "SHA" selects SHA-1, and Base64.DEFAULT adds a trailing newline to each
	            // logged hash.
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	        Log.e("KeyHash:", e.toString());
	    } catch (NoSuchAlgorithmException e) {
	        Log.e("KeyHash:", e.toString());
	    }
	}

	
}
