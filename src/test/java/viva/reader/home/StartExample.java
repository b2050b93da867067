/*
 * Walks a new user's way from the launcher to TabHome and records each screen along it. The launch
 * intent builds GuidanceExActivity, then the privacy dialog and the guide are captured.
 * Launch.nextHome leads to TabHome, whose pager is turned to each page in turn. Each capture lays
 * the root out at 720x1280, draws it into a bitmap written as a numbered PNG and prints the
 * non-empty visible texts. The replacement server runs around the whole walk, and its log of
 * requests is printed once the walk ends without error.
 */
package viva.reader.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.home.activity.GuidanceExActivity;
import viva.server.ReplacementServer;

/**
 * The start example (README: not part of the test run). Robolectric plays the device: it starts the
 * application and the launcher from the manifest, a new user accepts the privacy dialog and taps
 * through the guide, and each screen up to TabHome and its five tabs prints its texts and is saved
 * as a picture under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = HostPackageManager.class)
public class StartExample {
	/**
	 * Relative path, so the pictures land under the working directory of the test run.
	 */
	private final File out = new File("target/start");
	/**
	 * Numbers the pictures in the order taken; show increments it before use, so the first file
	 * starts with 01.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		out.mkdirs();
		// Launch.server clears stored users first, so the walk starts as a new user; closing the
		// server happens even when run throws.
		try (ReplacementServer server = Launch.server()) {
			run();
			System.out.println("== the replacement server was asked:");
			server.asked.forEach(line -> System.out.println("   " + line));
		}
	}

	private void run() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("viva.reader");
		GuidanceExActivity guide = Robolectric.buildActivity(GuidanceExActivity.class, launch).setup().get();
		Dialog privacy = ShadowDialog.getLatestDialog();
		show("launcher, privacy dialog", privacy.getWindow().getDecorView());
		privacy.findViewById(R.id.btn_enter).performClick();
		// Runs what the enter click posted to the main thread before the guide is captured.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		show("launcher, guide", guide.getWindow().getDecorView());

		// Grants the requested permissions, runs started services and taps the guide's last page
		// until TabHome is started, failing after 50 rounds.
		Intent home = Launch.nextHome(guide);
		// Must precede TabHome's setup, which starts the tabs' child activities through
		// ActivityThread.
		Launch.hostTabActivities();
		TabHome tabHome = Robolectric.buildActivity(TabHome.class, home).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ViewPager pages = tabHome.findViewById(R.id.tab_content);
		// Labels for the file names, in the pager's page order.
		String[] tabs = {"news", "vip", "class", "community", "mine"};
		for (int i = 0; i < pages.getAdapter().getCount(); i++) {
			pages.setCurrentItem(i, false);
			// Twenty rounds of a 100 ms sleep and a main looper idle, about two seconds per tab.
			Launch.settle(20); // the app's requests run on real threads
			show("TabHome, tab " + (i + 1) + " " + tabs[i], tabHome.getWindow().getDecorView());
		}
	}

	private void show(String name, View root) throws Exception {
		// Matches the qualifiers: w360dp-h640dp at xhdpi (density 2) gives 360*2 = 720 by 640*2 =
		// 1280 pixels.
		int w = 720, h = 1280;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Each run of other characters becomes one underscore: shot 3 named "TabHome, tab 1 news"
		// gives 03-TabHome_tab_1_news.png.
		File file = new File(out, String.format("%02d-%s.png", ++shot, name.replaceAll("[^A-Za-z0-9]+", "_")));
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("== " + name + " (" + file + ")");
		// Skips views hidden directly or through a parent, but keeps those laid out off the
		// screen, since no clip is given.
		for (TextView text : Launch.visible(root, TextView.class)) {
			if (text.getText().length() > 0) {
				// Newlines become spaces so each text prints on one line.
				System.out.println("   " + text.getText().toString().replace('\n', ' '));
			}
		}
	}
}
