/*
 * Robolectric tests of the app's activities and of the launches the engine makes when it starts.
 * Each test drives a WallpaperHost or sets up an activity, then reads from the shadow application
 * what was started or broadcast. Started intents form a queue that started() pops, so every check
 * uses up what it reads, and a later null means nothing new began. The @After hook ends each
 * HideOthersIconThread still alive, so its work does not leak into the next test.
 */
package com.evrotia.livewallpaper.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * 480 by 800 dp at Robolectric's default mdpi density gives the 480 by 800 pixel display that the
 * engine lays out for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ActivitiesTest {

	final Application app = RuntimeEnvironment.getApplication();

	/** Cuts HideOthersIconThread's 3 s wait short and waits for its query. */
	@After
	public void endHideOthersIconThreads() throws InterruptedException {
		// getAllStackTraces lists only live threads, so threads that have already ended are
		// skipped.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HideOthersIconThread) {
				// Interrupting ends the wait early, and join then blocks until the thread's
				// remaining work is done.
				thread.interrupt();
				thread.join();
			}
		}
		// Runs anything left queued on the main looper, so the next test starts from an idle
		// looper.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Pops the next unread started intent, or returns null when none are left. Each intent is
	 * returned only once.
	 */
	Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The activities started so far, latest first. */
	List<String> startedClasses() {
		List<String> names = new ArrayList<>();
		// Drains the queue, so a second call straight after returns an empty list.
		for (Intent intent = started(); intent != null; intent = started()) {
			names.add(intent.getComponent().getClassName());
		}
		return names;
	}

	@Test
	public void previewAlertOpensUntilTurnedOff() throws Exception {
		// A preview host with "no_more" unset, which is expected to launch AlertActivity.
		new WallpaperHost(true);
		assertTrue(startedClasses().contains(AlertActivity.class.getName()));
		// Built separately, because Robolectric only records a started intent and does not run it.
		AlertActivity alert = Robolectric.setupActivity(AlertActivity.class);
		// The negative button stores the flag. Idling then lets the posted dismiss run, and
		// onDismiss finishes the activity.
		alert.alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(alert.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("no_more", false));

		// The earlier intent was already drained above, so any AlertActivity intent found here
		// would be new.
		new WallpaperHost(true);
		assertFalse(startedClasses().contains(AlertActivity.class.getName()));
	}

	@Test
	public void settingsScreenWritesWhatTheEngineReads() throws Exception {
		// The ListPreference taken from the real settings screen stores "4" under "scene" when its
		// value is set. A host built afterwards reads that value once shown.
		WaveSettings settings = Robolectric.setupActivity(WaveSettings.class);
		((ListPreference) settings.findPreference("scene")).setValue("4");
		WallpaperHost host = new WallpaperHost(false);
		host.show(true);
		assertEquals(4, host.engine.scene);
	}

	@Test
	public void withoutGoLauncherTheGuideOpensOnce() throws Exception {
		// No launcher package is installed, so showing the host is expected to start
		// GOLauncherGuider.
		WallpaperHost host = new WallpaperHost(false);
		host.show(true);
		assertEquals(GOLauncherGuider.class.getName(), started().getComponent().getClassName());
		// Hiding and showing again must start nothing more, so started() returns null.
		host.show(false);
		host.show(true);
		assertNull(started());
	}

	@Test
	public void withGoLauncherTheThemeIconIsHidden() throws Exception {
		// Registers the launcher's package with the shadow package manager, where
		// LauncherCheck.isLauncherInstalled finds it.
		PackageInfo launcher = new PackageInfo();
		launcher.packageName = "com.gau.go.launcherex";
		shadowOf(app.getPackageManager()).installPackage(launcher);
		WallpaperHost host = new WallpaperHost(false);
		host.show(true);
		// The first broadcast is expected to ask for the theme icon to be hidden and to name this
		// app, with no guide started.
		Intent hide = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.go.livewallpaper.action.hide_theme_icon", hide.getAction());
		assertEquals(app.getPackageName(), hide.getStringExtra("thisPkgName"));
		assertNull(started());
	}

	@Test
	public void launcherIconOffersTheDownload() throws Exception {
		// setupActivity runs onCreate through to resume, so the dialog is showing and its button
		// listener is set.
		MyThemes themes = Robolectric.setupActivity(MyThemes.class);
		themes.exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// downloader is a thread. join waits until its run() has handed the store intent to
		// startActivity.
		themes.downloader.join();
		assertEquals(Uri.parse("market://details?id=com.gau.go.launcherex"), started().getData());
		assertTrue(themes.isFinishing());
		assertFalse(themes.exitDialog.isShowing());

		// Called mid-test so that the thread's broadcast has been sent before it is read.
		endHideOthersIconThreads();
		// only this app answers the query
		assertEquals("com.evrotia.intent.action.HIDE_OTHERS_ICON",
				shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void anyKeyClosesTheOffer() {
		MyThemes themes = Robolectric.setupActivity(MyThemes.class);
		// The back key is used as one example of any key; the offer is expected to finish the
		// activity on it.
		themes.exitDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(themes.isFinishing());
	}
}
