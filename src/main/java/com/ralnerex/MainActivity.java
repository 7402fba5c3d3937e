/*
 * Hosts the main screen: three action-bar tabs kept in step with a ViewPager of fragments from
 * TabsPagerAdapter, plus menu entries for search, settings, about and announcements. onCreate
 * first sends the user to SetUp when the updated preference is absent, then builds the tabs,
 * labelling the second and third with current favourite and update counts. The newannounces
 * preference read in onCreate decides which bell icon onCreateOptionsMenu shows.
 */
package com.ralnerex;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements ActionBar.TabListener 
{
	public ViewPager viewPager;
	private TabsPagerAdapter mAdapter;
	private ActionBar actionBar;
	/**
	 * Only the first entry becomes a title; the other two tabs get labels built in onCreate with
	 * counts appended.
	 */
	private String[] tabs ={"\u0627\u0644\u0643\u062a\u0640\u0640\u0651\u064b\u0640\u0640\u0640\u0640\u0640\u0640\u0627\u0628","\u0627\u0644\u0645\u0641\u0636\u0651\u0650\u0644\u0629","\u0627\u0644\u062a\u062d\u062f\u064a\u062b\u0627\u062a"};
	public dbHelper db;
	public HelperClass hc;
	SharedPreferences myprefs;
	public boolean newannounces;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFDF00")));
		hc = new HelperClass(this);
		myprefs=getSharedPreferences("myprefs",Context.MODE_PRIVATE);
		// The presence of the updated key, not its value, marks setup as done.
		boolean setupdone=myprefs.contains("updated");
		if(!setupdone)
		{
			Intent intent=new Intent(MainActivity.this,SetUp.class);
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	     startActivity(intent);
    	     // finish does not end onCreate, so the layout, pager and tabs below are still built
    	     // before the activity closes.
    	     finish();
		}
		setContentView(R.layout.activity_main);
		// Read once here; Announces sets this preference to false when opened, but the field keeps
		// its value until this activity is recreated.
		if(hc.getpref_b("newannounces"))
			newannounces=true;
		viewPager = (ViewPager)findViewById(R.id.pager);
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager());	
		this.hc=new HelperClass(this);
		
		viewPager.setAdapter(mAdapter);
		this.db=new dbHelper(this);
		Cursor c=this.db.getupdates();
		Cursor c2=this.db.getfavs(null);
		actionBar.addTab(actionBar.newTab().setText(tabs[0]).setTabListener(this));
		// e.g. three favourites give the favourites title with (3) appended; counts are taken once
		// and both cursors are closed right after.
		String title="المفضلة"+" ("+String.valueOf(c2.getCount())+")";
		actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		title="التحديثات"+" ("+String.valueOf(c.getCount())+")";
		actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		c.close();
		c2.close();
		// Tabs and pages share indexes 0 to 2: a swipe selects the matching tab here, and a tab
		// tap moves the pager in onTabSelected.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			 
            @Override
            public void onPageSelected(int position) 
            {
               
                actionBar.setSelectedNavigationItem(position);
            }
 
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
            {
            	
            }
 
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) 
	{
		
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
	{
			// Moving the pager fires onPageSelected, which selects this same tab again; that
			// reaches onTabReselected, which does nothing, so the calls stop.
			viewPager.setCurrentItem(tab.getPosition());	
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) 
	{
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.main, menu);
		if(newannounces)
			{
				MenuItem item=menu.findItem(R.id.action_announces);
				item.setIcon(getResources().getDrawable(R.drawable.bellactive));
			}
		else
			{
				MenuItem item=menu.findItem(R.id.action_announces);
				item.setIcon(getResources().getDrawable(R.drawable.bell));
			}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean return_stuff;
		switch (item.getItemId()) 
		{
			case R.id.action_search:
				LinearLayout searchlay=(LinearLayout)findViewById(R.id.searchlayoutinw);
				viewPager.setCurrentItem(0);
				// Search always switches to the first page, then toggles the searchlayoutinw bar;
				// anything not GONE, INVISIBLE included, becomes GONE.
				searchlay.setVisibility(searchlay.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
				return_stuff=true;
			break;
				case R.id.action_settings:
				Intent intent=new Intent(MainActivity.this,Settings.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	        startActivity(intent);
				return_stuff= true;
				break;
				case R.id.action_about:
					Intent about=new Intent(MainActivity.this,About.class);
					about.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	            startActivity(about);
					return_stuff= true;
					break;
				case R.id.action_announces:
					Intent i=new Intent(MainActivity.this,Announces.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	        	startActivity(i);
					return_stuff= true;
					break;
			default:
				// Items not handled above go to the framework's default handling.
				return_stuff= super.onOptionsItemSelected(item);
				break;
        }
		return return_stuff;
	}
}
