/*
 * Tests for StoryDisplay opened the way the lists open it, with placeholder title and writer
 * extras t and w that the loaded story must replace. setup() runs before each test, so the seeded
 * writers and the default display settings are present. Each test opens a story by id and drives
 * its menu items through the activity shadow.
 */
package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Reading a story as the lists open it, and what its menu does. */
public class StoryDisplayTest extends ServerCase {

	@Before
	public void firstRun() {
		setup();
	}

	/**
	 * from_fav is passed as a string: "no" downloads from the server, "yes" reads the favourites
	 * table.
	 */
	StoryDisplay story(String id, String fromfav) throws Exception {
		return open(new Intent(context, StoryDisplay.class).putExtra("story_id", id).putExtra("from_fav", fromfav)
				.putExtra("title", "t").putExtra("writer", "w"));
	}

	static String text(StoryDisplay s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	@Test
	public void readAStoryFromTheServerInTheStoredFontAndColours() throws Exception {
		StoryDisplay s = story("3", "no");
		assertEquals("البحار الأخير", text(s, R.id.storytitle));
		assertEquals("يوسف الكردي", text(s, R.id.storywriter));
		assertTrue(text(s, R.id.storycontent).startsWith("لم يبق في القرية"));
		TextView content = (TextView) s.findViewById(R.id.storycontent);
		// getTextSize returns pixels, so the stored size 15 is multiplied by the scaled density
		// before comparing.
		assertEquals(15 * s.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.01);
		// Black text on a white background are the colours setup stores.
		assertEquals(Color.BLACK, content.getCurrentTextColor());
		assertEquals(Color.WHITE, ((ColorDrawable) s.findViewById(R.id.scroll).getBackground()).getColor());
		// For id 99 the server answers none, so the content view shows the not-found text.
		assertEquals("عفوا هذه القصة غير موجودة", text(story("99", "no"), R.id.storycontent));
	}

	@Test
	public void likeOnceThenTheSecondLikeIsRefused() throws Exception {
		StoryDisplay s = story("2", "no");
		// The first like reaches the server, and a freshly opened screen reads 1 like. The second
		// click is refused locally through likedids, and the count stays 1.
		shadowOf(s).clickMenuItem(R.id.action_like);
		idle();
		assertEquals("تم ", ShadowToast.getTextOfLatestToast());
		assertEquals(1, story("2", "no").story.likes);
		shadowOf(s).clickMenuItem(R.id.action_like);
		assertEquals("لقد أعجبتك هذه القصة من قبل", ShadowToast.getTextOfLatestToast());
		assertEquals(1, story("2", "no").story.likes);
	}

	@Test
	public void saveToFavouritesReadWithNoServerAndRemove() throws Exception {
		// Story 4 is saved while the server is up. After the server stops, the favourites tab
		// counts one and the saved story still opens with its full content.
		shadowOf(story("4", "no")).clickMenuItem(R.id.action_add_fav);
		server.stop();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		idle();
		assertEquals("المفضلة (1)", m.getActionBar().getTabAt(1).getText());
		m.viewPager.setCurrentItem(1);
		idle();
		ListView favs = (ListView) m.findViewById(R.id.favslist);
		assertEquals(1, favs.getCount());
		shadowOf(favs).performItemClick(0);
		StoryDisplay s = open(shadowOf(m).getNextStartedActivity());
		assertEquals("موجة", text(s, R.id.storytitle));
		assertEquals("جاءت الموجة ومحت الاسم الذي كتبه على الرمل، فكتبه من جديد أبعد قليلا عن الماء.", text(s, R.id.storycontent));
		// Opened from favourites, the same menu item deletes the story and closes the screen.
		shadowOf(s).clickMenuItem(R.id.action_add_fav);
		assertEquals(0, new dbHelper(context).getfavscount());
		assertTrue(s.isFinishing());
	}

	@Test
	public void reportAStoryAfterConfirming() throws Exception {
		shadowOf(story("5", "no")).clickMenuItem(R.id.action_report_s);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("تم التبليـــغ", ShadowToast.getTextOfLatestToast());
		// reports.txt holds exactly one line: type s and the story id, tab separated.
		assertEquals("s\t5\n", Files.readString(new File(data, "reports.txt").toPath()));
	}

	@Test
	public void shareOnWhatsAppAndFacebookHandTheLinkOn() throws Exception {
		StoryDisplay s = story("1", "no");
		// action_share_whats sends title, writer and link joined by newlines; action_share_fb_s
		// passes the link as the text and the title as the subject.
		shadowOf(s).clickMenuItem(R.id.action_share_whats);
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals("com.whatsapp", i.getPackage());
		assertEquals("رائحة المطر\nسلمى الحداد\nhttp://pens.example/story.php?id=1", i.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(s).clickMenuItem(R.id.action_share_fb_s);
		i = shadowOf(s).getNextStartedActivity();
		assertEquals("com.facebook.katana", i.getPackage());
		assertEquals("http://pens.example/story.php?id=1", i.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("رائحة المطر", i.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
