/*
 * Base class for the app's Robolectric tests. Before each test it copies the seed data to a
 * temporary directory, starts StoryServer on that copy, and routes the app's HTTP traffic to it
 * through proxy system properties; after each test it stops the server. Helpers run the first-run
 * setup and open activities from started intents, always idling the main looper so task results
 * are delivered.
 */
package com.ralnerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StoryServer;

/** Runs each test against the stand-in server on its own copy of stubs/server/data. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {
	StoryServer server;
	File data;
	Context context;

	@Before
	public void startServer() throws IOException {
		data = Files.createTempDirectory("data").toFile();
		Path seed = new File("stubs/server/data").toPath();
		try (Stream<Path> files = Files.walk(seed)) {
			// Files.walk visits a directory before its contents, so Files.copy first creates each
			// subdirectory empty and then copies its files into it. REPLACE_EXISTING tolerates
			// entries already present.
			for (Path p : (Iterable<Path>) files::iterator)
				if (!p.equals(seed))
					Files.copy(p, data.toPath().resolve(seed.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		server = serve(data);
		context = RuntimeEnvironment.getApplication();
		// AsyncTasks run at once on the calling thread; their results are delivered on idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Starts the stand-in server on dir, points the app's server names at it and signs the package
	 * as an installer would.
	 */
	static StoryServer serve(File dir) throws IOException {
		StoryServer s = StoryServer.start(dir);
		// Pointing the HTTP proxy at the local port sends every HttpURLConnection request to this
		// server, whatever host the app names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.ralnerex").signatures = new Signature[] { new Signature("0a1b2c3d") };
		return s;
	}

	static void idle() {
		// Runs everything queued on the main looper, including onPostExecute calls and posted UI
		// updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first run's setup, as a new user does it from the setup screen; returns that screen. */
	SetUp setup() {
		SetUp s = Robolectric.buildActivity(SetUp.class).setup().get();
		((Button) s.findViewById(R.id.beginsetup)).performClick();
		idle();
		return s;
	}

	/** Starts the activity that a started intent names, as the system would. */
	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		return ServerCase.<T>start(intent).get();
	}

	/** As open, but hands back the controller, to drive the activity further. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> start(Intent intent) throws ClassNotFoundException {
		// The class is loaded by name from the intent's component, so the intent must name an
		// explicit activity; an intent without a component fails on getComponent.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// The intent is passed to buildActivity so the activity sees its extras; it is then set up
		// and made visible.
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup().visible();
		idle();
		return controller;
	}
}
