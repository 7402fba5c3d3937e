/*
 * Launches the app once under Robolectric with native graphics, serving the seed data directly
 * rather than a per-test copy. If MainActivity finishes on create because setup has not run, the
 * activity it started is opened instead. The screen's decor view is drawn into an ARGB bitmap and
 * saved as PNG, and every visible non-empty text in the view tree is printed depth first.
 */
package com.ralnerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not a test of the suite): mvn -B test -Dtest=Start. It serves stubs/server/data,
 * starts MainActivity as a device does, follows it to the screen it opens, writes that screen to
 * target/screen.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// The app leaves cursors open; their leak reports would drown the screen's texts.
		CloseGuard.setEnabled(false);
		ServerCase.serve(new File("stubs/server/data"));
		Activity shown = Robolectric.buildActivity(MainActivity.class).create().get();
		if (shown.isFinishing())
			shown = ServerCase.open(shadowOf(shown).getNextStartedActivity());
		View root = shown.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. PNG is lossless, so the quality
		// argument has no effect.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + shown.getClass().getSimpleName() + " (target/screen.png)");
		print(root);
	}

	private static void print(View v) {
		// Prints only views that are shown and have text. Children are visited in index order, so
		// the output follows the layout.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
