/*
 * Tests the periodic update path. Each test fires the alarm SetUp scheduled by sending its
 * PendingIntent, which runs UpdatesAlarm and the update fetch, then checks the database,
 * preferences, notification and toasts. setup() runs and writer 1 is followed before each test.
 * New server items are added by appending tab-separated lines to the copied data files, and only
 * update ids above the stored 10 count as new.
 */
package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The update alarm that SetUp schedules, fired against new lines in the server's files. */
public class UpdatesTest extends ServerCase {
	dbHelper db;
	SharedPreferences prefs;

	@Before
	public void firstRunFollowingTheFirstWriter() {
		setup();
		db = new dbHelper(context);
		db.followwriter(1);
		prefs = context.getSharedPreferences("myprefs", Context.MODE_PRIVATE);
	}

	/**
	 * Appends UTF-8 lines to a file in this test's data copy, each ending in a newline. APPEND
	 * without CREATE needs the file to exist already.
	 */
	void append(String file, String... lines) throws Exception {
		Files.write(new File(data, file).toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
	}

	void fireAlarm() throws Exception {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// peek leaves the alarm scheduled, so a test can fire it again.
		shadowOf(am).peekNextScheduledAlarm().operation.send();
		idle();
	}

	Notification notification() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads notification id 0; null means nothing was posted.
		return shadowOf(nm).getNotification(0);
	}

	@Test
	public void newItemsAreStoredShownAndNotified() throws Exception {
		// Updates 11 to 15 cover every type: s for stories 6 and 7, w for new writer 5, e for
		// writer 2 (renamed just above), and a for an announcement whose text is in the last
		// column.
		append("stories.txt", "6\t1\tبيت الجد\t2014-07-01\tno\tp7q8r9\tنص", "7\t2\tغروب\t2014-07-02\tno\ts1t2u3\tنص");
		append("writers.txt", "5\tهدى العلي\t2014-07-03\tyes\tكاتبة");
		Files.copy(new File(data, "writerspics/1.jpg").toPath(), new File(data, "writerspics/5.jpg").toPath());
		Files.write(new File(data, "writers.txt").toPath(), Files.readString(new File(data, "writers.txt").toPath())
				.replace("يوسف الكردي", "يوسف الكردي الجديد").getBytes(StandardCharsets.UTF_8));
		append("updates.txt", "11\ts\t6\t2014-07-01\t", "12\ts\t7\t2014-07-02\t", "13\tw\t5\t2014-07-03\t",
				"14\te\t2\t2014-07-04\t", "15\ta\t0\t2014-07-05\tإعلان جديد");
		fireAlarm();

		Cursor u = db.getupdates();
		// Only the two story updates land in the updates table, and the first row is update 11's
		// story.
		assertEquals(2, u.getCount());
		u.moveToFirst();
		assertEquals("بيت الجد", u.getString(u.getColumnIndex("storytitle")));
		assertEquals(5, db.getwriterscount());
		assertTrue(new File(new HelperClass(context).AppFolderPath + "writerspics/5.jpg").exists());
		assertEquals("يوسف الكردي الجديد", db.getwriter(2).name);
		Cursor a = db.getannounces();
		a.moveToFirst();
		assertEquals("إعلان جديد", a.getString(1));
		assertTrue(prefs.getBoolean("newannounces", false));
		// lastupdateid moves to 15, the highest id fetched.
		assertEquals(15, prefs.getInt("lastupdateid", 0));
		// With an announcement among the items, the notification shows the announcement message,
		// and tune being on adds a sound.
		assertEquals("اعلان هام", notification().extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(notification().sound);

		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		assertEquals("التحديثات (2)", m.getActionBar().getTabAt(2).getText());
		m.viewPager.setCurrentItem(2);
		idle();
		assertEquals(2, ((ListView) m.findViewById(R.id.updateslist)).getCount());
	}

	@Test
	public void nothingNewerChangesNothingAndSoundFollowsTheTuneSetting() throws Exception {
		// With nothing above id 10, the fetch stores nothing, keeps the id and posts no
		// notification.
		fireAlarm();
		assertEquals(0, db.getupdates().getCount());
		assertEquals(10, prefs.getInt("lastupdateid", 0));
		assertNull(notification());

		// With tune off, a new-writer update still notifies, but without sound.
		prefs.edit().putBoolean("tune", false).commit();
		append("updates.txt", "11\tw\t4\t2014-07-01\t");
		fireAlarm();
		assertEquals("انضم كاتب جديد للقائمة", notification().extras.getString(Notification.EXTRA_TEXT));
		assertNull(notification().sound);
	}

	@Test
	public void serverDownShowsTheErrorAndKeepsTheLastId() throws Exception {
		// The line is appended after the server stopped, so the fetch fails, the error toast shows
		// and the last id stays 10.
		server.stop();
		append("updates.txt", "11\ta\t0\t2014-07-01\tx");
		fireAlarm();
		assertEquals("حطأ أثناء التحديث من الشبكة", ShadowToast.getTextOfLatestToast());
		assertEquals(10, prefs.getInt("lastupdateid", 0));
	}
}
