/*
 * Lets the user choose text size, text colour scheme and the tune setting, all kept in HelperClass
 * preferences. onCreate reads fontsize, fontcolor and tune and checks the matching radio buttons
 * and checkbox. The save action maps the checked buttons back to values and writes them, while
 * cancel only closes the screen. Each colour choice also sets a background colour, so fontcolor
 * and fontbgcolor are written together.
 */
package com.ralnerex;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class Settings extends Activity {
	public HelperClass hc;
	public CheckBox tunebutton;
	/**
	 * fontbgcolor is not loaded in onCreate; it gets a value only from the colour choice on save
	 * and otherwise keeps white.
	 */
	public int fontsize = 15, fontcolor = Color.BLACK,fontbgcolor = Color.WHITE;
	public boolean tune;
	public RadioGroup fontsizegp, fontcolorgp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		ActionBar ab = getActionBar();
		ab.setIcon(R.drawable.settings);
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFDF00")));

		fontsizegp = (RadioGroup) findViewById(R.id.radiofontsize);
		fontcolorgp = (RadioGroup) findViewById(R.id.radiofontcolor);
		tunebutton = (CheckBox) findViewById(R.id.tune);

		hc = new HelperClass(this);
		this.fontsize = hc.getpref_i("fontsize");
		this.fontcolor = hc.getpref_i("fontcolor");
		this.tune = hc.getpref_b("tune");

		// the checkbox is checked when the tune is turned off
		if (tune)
			tunebutton.setChecked(false);
		else
			tunebutton.setChecked(true);
		// Only 15, 20 and 30 have buttons, so any other stored size leaves the size group
		// unchecked; the colour checks below work the same way.
		if (fontsize == 15) {
			RadioButton rbu1 = (RadioButton) findViewById(R.id.size1);
			rbu1.setChecked(true);
		} else if (fontsize == 20) {
			RadioButton rbu1 = (RadioButton) findViewById(R.id.size2);
			rbu1.setChecked(true);
		} else if (fontsize == 30) {
			RadioButton rbu1 = (RadioButton) findViewById(R.id.size3);
			rbu1.setChecked(true);
		}
		if (fontcolor == Color.BLACK) {
			RadioButton rbu1 = (RadioButton) findViewById(R.id.color1);
			rbu1.setChecked(true);
		} else if (fontcolor == Color.WHITE) {
			RadioButton rbu1 = (RadioButton) findViewById(R.id.color2);
			rbu1.setChecked(true);
		} else if (fontcolor == Color.YELLOW) {
			RadioButton rbu1 = (RadioButton) findViewById(R.id.color3);
			rbu1.setChecked(true);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		switch (itemId) {

		case R.id.action_save:

			// getCheckedRadioButtonId returns -1 when nothing is checked; no case then matches,
			// and the values loaded in onCreate are saved unchanged.
			int selectedsize = this.fontsizegp.getCheckedRadioButtonId();
			int selectedcolor = this.fontcolorgp.getCheckedRadioButtonId();

			switch (selectedsize) {
			case R.id.size1:
				this.fontsize = 15;
				break;
			case R.id.size2:
				this.fontsize = 20;
				break;
			case R.id.size3:
				this.fontsize = 30;
				break;
			}
			// Text and background are paired: black on white, white on black, or yellow on black.
			switch (selectedcolor) {
			case R.id.color1:
				this.fontcolor = Color.BLACK;
				this.fontbgcolor= Color.WHITE;
				break;
			case R.id.color2:
				this.fontcolor = Color.WHITE;
				this.fontbgcolor = Color.BLACK;
				break;
			case R.id.color3:
				this.fontcolor = Color.YELLOW;
				this.fontbgcolor = Color.BLACK;
				break;
			}
			hc.setpref("fontsize", this.fontsize);
			hc.setpref("fontcolor", this.fontcolor);
			hc.setpref("fontbgcolor", this.fontbgcolor);
			// Inverted as in onCreate: a checked box saves tune as false.
			if (tunebutton.isChecked())
			{
				hc.setpref("tune", false);
			}
			else
				{hc.setpref("tune", true);
				}
			Toast.makeText(this, "تم الحفظ ", Toast.LENGTH_SHORT).show();
			finish();

			break;

		case R.id.action_cancel:
			finish();
			break;
		default:
			// Items not handled here go to the framework; the save and cancel items return true.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
}
