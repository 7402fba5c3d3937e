/*
 * Robolectric tests that walk through the app as a user would, against the local server run by
 * ServerCase. They cover first-run setup, the main screen's tabs, the writers list and search,
 * writer profiles with follow, rate and report, settings, announcements and the about page. Each
 * test starts from its own copy of the seed data and usually runs setup() first. Activities are
 * driven through their shadows, with idle() called so task results and posted work reach the UI
 * before asserting.
 */
package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The first run, the main screen and the screens it opens, against the stand-in server. */
public class AppJobsTest extends ServerCase {

	/**
	 * The same preference file the app's screens write, so tests can both read stored values and
	 * seed them.
	 */
	SharedPreferences prefs() {
		return context.getSharedPreferences("myprefs", Context.MODE_PRIVATE);
	}

	MainActivity main() {
		// setup() runs create, start and resume, and visible() attaches the window so lists and
		// the action bar are laid out. idle then delivers the tasks started during create.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		idle();
		return m;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void firstRunOpensSetupWhichStoresWritersAndSettingsThenOpensMain() throws Exception {
		// Only create runs. With no setup stored, MainActivity finishes itself and starts SetUp,
		// which the test opens from the recorded intent.
		MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(first.isFinishing());
		SetUp s = open(shadowOf(first).getNextStartedActivity());
		((Button) s.findViewById(R.id.beginsetup)).performClick();
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		// 4 writers, the picture of writer 2 and last update id 10 come from the seed data; font
		// size 15 and tune are the values SetUp stores.
		assertEquals(4, new dbHelper(context).getwriterscount());
		assertTrue(new File(new HelperClass(context).AppFolderPath + "writerspics/2.jpg").exists());
		assertEquals(10, prefs().getInt("lastupdateid", 0));
		assertEquals(15, prefs().getInt("fontsize", 0));
		assertTrue(prefs().getBoolean("tune", false));
		// The scheduled alarm's PendingIntent is unwrapped to check that it targets the
		// UpdatesAlarm receiver.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertEquals(UpdatesAlarm.class.getName(),
				shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void setupWithTheServerDownShowsTheErrorAndCanBePressedAgain() throws Exception {
		// With the server stopped, SetUp's requests fail and nothing is stored. A new server on
		// the same data then lets the same button succeed.
		server.stop();
		SetUp s = setup();
		assertEquals("حدث خطأ أثناء الاعداد أعد المحاولة", text(s, R.id.test));
		// updated is the key stored only on a successful run; its absence, together with zero
		// writers, shows the failed run stored nothing.
		assertFalse(prefs().contains("updated"));
		assertEquals(0, new dbHelper(context).getwriterscount());
		server = serve(data);
		((Button) s.findViewById(R.id.beginsetup)).performClick();
		idle();
		assertTrue(prefs().contains("updated"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void mainScreenHasThreeTabsWithCountsThatFollowThePager() {
		setup();
		new dbHelper(context).addannounce("x", "y");
		MainActivity m = main();
		ActionBar bar = m.getActionBar();
		// The tab captions carry counts from the database: nothing saved or fetched yet, so both
		// read (0).
		assertEquals(3, bar.getTabCount());
		assertEquals("المفضلة (0)", bar.getTabAt(1).getText());
		assertEquals("التحديثات (0)", bar.getTabAt(2).getText());
		// Tabs and pager stay in step both ways: selecting tab 2 moves the pager, and moving the
		// pager to 1 selects tab 1.
		bar.selectTab(bar.getTabAt(2));
		assertEquals(2, m.viewPager.getCurrentItem());
		m.viewPager.setCurrentItem(1);
		assertEquals(1, bar.getSelectedNavigationIndex());
	}

	@Test
	public void writersTabListsFiltersAndOpensTheTappedWriter() throws Exception {
		setup();
		MainActivity m = main();
		ListView list = (ListView) m.findViewById(R.id.writerslist);
		assertEquals(4, list.getCount());
		// getView is called directly for row 2, so the row's fields can be read without scrolling.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("ليلى منصور", ((TextView) row.findViewById(R.id.writername)).getText().toString());
		assertEquals("2014-05-20", ((TextView) row.findViewById(R.id.joindate)).getText().toString());
		((EditText) m.findViewById(R.id.searchfilter)).setText("يوسف");
		// Filtering runs asynchronously, so this polls up to 100 times, 20 ms apart with an idle
		// each time (about two seconds), until one row remains.
		for (int i = 0; i < 100 && list.getCount() != 1; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(WriterDisplay.class.getName(), i.getComponent().getClassName());
		// The writer id travels as a string extra; the one row left after filtering is writer 2.
		assertEquals("2", i.getStringExtra("writer_id"));
	}

	@Test
	public void searchMenuShowsTheBarAndAQueryOpensTheMatches() throws Exception {
		setup();
		MainActivity m = main();
		// The search item reveals the hidden search bar, and the button then starts
		// SearchResultsActivity with the typed query.
		shadowOf(m).clickMenuItem(R.id.action_search);
		assertEquals(View.VISIBLE, m.findViewById(R.id.searchlayoutinw).getVisibility());
		((EditText) m.findViewById(R.id.editsearchwriter)).setText("موج");
		m.findViewById(R.id.searchwriterbutton).performClick();
		SearchResultsActivity r = open(shadowOf(m).getNextStartedActivity());
		assertEquals(1, ((ListView) r.findViewById(R.id.searchlist)).getCount());
		assertEquals("موجة", r.stories[0].title);

		// A query that matches nothing shows the empty message instead of list rows.
		r = open(new Intent(context, SearchResultsActivity.class).putExtra("QUERY", "لا شيء"));
		assertEquals("عفوا لا يوجد قصص تشابه هذا العنوان ..", text(r, R.id.searchmsg));

		// With the active network cleared, the same button shows the no-connection toast.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		m.findViewById(R.id.searchwriterbutton).performClick();
		assertEquals("عفوا ليس لديك اتصال نشط بالانترنت", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens a profile with the extras the lists pass: the id as a string and the follow state as
	 * an int.
	 */
	WriterDisplay profile(String id, int followed) throws Exception {
		return open(new Intent(context, WriterDisplay.class).putExtra("writer_id", id).putExtra("isfollowed", followed));
	}

	@Test
	public void writerProfileShowsInfoAndStoriesAndOpensAStory() throws Exception {
		setup();
		WriterDisplay w = profile("1", 0);
		assertEquals("سلمى الحداد", text(w, R.id.writer_name));
		// The rating line combines the average and the number of raters from the seed data: 4.5
		// from 2 raters.
		assertEquals(" التقييم 4.5|2 مقيـم", text(w, R.id.writer_rate));
		assertEquals("المحتوى ... عدد :2 قصة ", text(w, R.id.msg));
		ListView list = (ListView) w.findViewById(R.id.storiesofwriter);
		// Row 1 of writer 1's list is story 2, opened for download, hence from_fav "no".
		shadowOf(list).performItemClick(1);
		Intent i = shadowOf(w).getNextStartedActivity();
		assertEquals(StoryDisplay.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("story_id"));
		assertEquals("no", i.getStringExtra("from_fav"));

		// Writer 4 has no stories, so the message line shows the empty text instead of a count.
		assertEquals("هذا الكاتب لم يضف قصص بعد", text(profile("4", 0), R.id.msg));
	}

	@Test
	public void turningAProfileOrSearchResultsKeepsTheScreenAndToastsTheOrientation() throws Exception {
		setup();
		MainActivity m = main();
		shadowOf((ListView) m.findViewById(R.id.writerslist)).performItemClick(0);
		Intent[] opened = { shadowOf(m).getNextStartedActivity(),
				new Intent(context, SearchResultsActivity.class).putExtra("QUERY", "موج") };
		for (Intent i : opened) {
			// Setting port and then +land simulates a rotation. assertSame shows the activity
			// handled the change itself instead of being recreated, and the toast names the new
			// orientation.
			RuntimeEnvironment.setQualifiers("port");
			ActivityController<android.app.Activity> c = start(i);
			android.app.Activity shown = c.get();
			RuntimeEnvironment.setQualifiers("+land");
			c.configurationChange();
			assertSame(shown, c.get());
			assertEquals("landscape", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void followAtOnceAndUnfollowAfterConfirming() throws Exception {
		setup();
		dbHelper db = new dbHelper(context);
		WriterDisplay w = profile("2", 0);
		shadowOf(w).clickMenuItem(R.id.action_follow);
		// Following needs no confirmation; the id is stored at once.
		assertEquals(2, db.getfollowids()[0]);
		// The same screen now offers to unfollow, and after that to follow again.
		idle();
		// The icon is compared by the drawable's resource id after idle lets the options menu be
		// rebuilt.
		assertEquals(R.drawable.unfollow, shadowOf(shadowOf(w).getOptionsMenu().findItem(R.id.action_follow).getIcon()).getCreatedFromResId());
		shadowOf(w).clickMenuItem(R.id.action_follow);
		// Unfollowing goes through a confirmation dialog. Once no writer is followed, getfollowids
		// returns null, not an empty array.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(null, db.getfollowids());
		shadowOf(w).clickMenuItem(R.id.action_follow);
		assertEquals(2, db.getfollowids()[0]);
		// A profile opened with isfollowed 1 starts in the unfollow state, so the click only asks;
		// the id stays stored until the dialog is accepted.
		shadowOf(profile("2", 1)).clickMenuItem(R.id.action_follow);
		assertEquals(1, db.getfollowids().length);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(null, db.getfollowids());
	}

	@Test
	public void rateAWriterAndTheNextProfileShowsIt() throws Exception {
		setup();
		WriterDisplay w = profile("1", 0);
		shadowOf(w).clickMenuItem(R.id.action_rate_w);
		Dialog stars = ShadowDialog.getLatestDialog();
		// The second star rates 2. With the seeded 4.5 from 2 raters the new average is (9 + 2) /
		// 3 ≈ 3.67, shown as 3.7 from 3 raters.
		stars.findViewById(R.id.s2).performClick();
		idle();
		assertEquals("تم ", ShadowToast.getTextOfLatestToast());
		// The star dialog closes itself once the rating is sent.
		assertFalse(stars.isShowing());
		assertEquals(" التقييم 3.7|3 مقيـم", text(profile("1", 0), R.id.writer_rate));
		// The same helper then rates a story: a like, recorded as liked.
		w.hc.showrate(false, 3);
		// Five stars on story 3 add it to likedids and append a line of story id, tab and rating 5
		// to likes.txt.
		ShadowDialog.getLatestDialog().findViewById(R.id.s5).performClick();
		idle();
		assertTrue(new dbHelper(context).getlikedids().contains(3));
		assertTrue(Files.readString(new File(data, "likes.txt").toPath()).endsWith("3\t5\n"));
	}

	@Test
	public void reportAWriterReachesTheServerOrShowsTheError() throws Exception {
		setup();
		// Writer 3 is reported after confirming, and the server records type w and the id in
		// reports.txt.
		shadowOf(profile("3", 0)).clickMenuItem(R.id.action_report_w);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("تم التبليـــغ", ShadowToast.getTextOfLatestToast());
		assertEquals("w\t3\n", Files.readString(new File(data, "reports.txt").toPath()));
		// true marks a writer report, as the w line above shows; the server refuses id 99, so the
		// error toast appears.
		new HelperClass(context).doreport(true, 99);
		idle();
		assertEquals("خطأ اثناء التبليغ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsShowTheStoredChoiceSaveStoresAndCancelLeavesIt() {
		setup();
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		assertTrue(((RadioButton) s.findViewById(R.id.size1)).isChecked());
		assertTrue(((RadioButton) s.findViewById(R.id.color1)).isChecked());
		assertFalse(((CheckBox) s.findViewById(R.id.tune)).isChecked());
		((RadioButton) s.findViewById(R.id.size3)).setChecked(true);
		((RadioButton) s.findViewById(R.id.color3)).setChecked(true);
		((CheckBox) s.findViewById(R.id.tune)).setChecked(true);
		// Saving with the third size and colour choices stores font size 30 with yellow text on a
		// black background.
		shadowOf(s).clickMenuItem(R.id.action_save);
		assertEquals(30, prefs().getInt("fontsize", 0));
		assertEquals(Color.YELLOW, prefs().getInt("fontcolor", 0));
		assertEquals(Color.BLACK, prefs().getInt("fontbgcolor", 0));
		assertFalse(prefs().getBoolean("tune", true));

		// A new Settings screen shows the stored third size. Cancel then closes it without keeping
		// the switch to size 1, so 30 remains.
		s = Robolectric.buildActivity(Settings.class).setup().get();
		assertTrue(((RadioButton) s.findViewById(R.id.size3)).isChecked());
		((RadioButton) s.findViewById(R.id.size1)).setChecked(true);
		shadowOf(s).clickMenuItem(R.id.action_cancel);
		assertTrue(s.isFinishing());
		assertEquals(30, prefs().getInt("fontsize", 0));
	}

	@Test
	public void announcementsListNewestFirstAndClearTheFlag() {
		setup();
		// Two announcements with different dates: the list must show the later one first, and
		// opening the screen clears the newannounces flag that main() read as true.
		new dbHelper(context).addannounce("الأول", "2014-01-01");
		new dbHelper(context).addannounce("الثاني", "2014-02-01");
		prefs().edit().putBoolean("newannounces", true).commit();
		assertTrue(main().newannounces);
		Announces a = Robolectric.buildActivity(Announces.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.announceslist);
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("الثاني", ((TextView) row.findViewById(R.id.a_content)).getText().toString());
		assertFalse(prefs().getBoolean("newannounces", true));
	}

	@Test
	public void aboutShowsTheShippedPage() throws Exception {
		setup();
		MainActivity m = main();
		// About opens from the main menu. The WebView shadow records the URL it was asked to load,
		// and opening the asset proves the page is packaged.
		shadowOf(m).clickMenuItem(R.id.action_about);
		About a = open(shadowOf(m).getNextStartedActivity());
		assertEquals("file:///android_asset/about.html",
				shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		assertNotNull(a.getAssets().open("about.html"));
	}
}
