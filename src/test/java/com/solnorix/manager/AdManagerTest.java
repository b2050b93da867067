package com.solnorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.net.ConnectivityManager;

import com.solnorix.activity.AdDetailActivity;
import com.solnorix.api.AdApi;
import com.solnorix.model.AdData;
import com.solnorix.view.AdOpenView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.activity.AdHotActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.reader.home.activity.GuidanceExActivity;

/** Ads from the ad host: the news list's ad, the hot-start and splash ads (a tap on the splash opens its page); with no network, none; interstitials' daily count. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class AdManagerTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(AdManager.class, "sInstance", null);
		ReflectionHelpers.setStaticField(AdApi.class, "sInstance", null);
		GetAd.instance().destory();
	}

	@Test
	public void adHostsAdsShowInTheNewsListAtHotStartAndAtTheNextLaunch() throws Exception {
		try (Launch app = Launch.toHome()) {
			String feedAd = app.server.find("other/ads", "code", "d1").getJSONObject("content").getString("title");
			Launch.await(() -> Launch.shown(app.home.get()).contains(feedAd));
			String openAd = app.server.find("other/ads", "type", "F_OPEN").getJSONObject("content").getString("title");

			// a tap on the ad opens its landing page
			shadowOf(app.home.get()).clearNextStartedActivities();
			Launch.tap(app.home.get(), feedAd);
			Intent detail = shadowOf(app.home.get()).getNextStartedActivity();
			assertEquals(AdDetailActivity.class.getName(), detail.getComponent().getClassName());
			ActivityController<AdDetailActivity> page = Robolectric.buildActivity(AdDetailActivity.class, detail).setup();
			assertEquals(app.server.find("other/ads", "code", "d1").getString("target").replace("{host}", app.server.base()),
					shadowOf(page.get().getmWebView()).getLastLoadedUrl());
			page.pause().stop().destroy(); // back to the news

			// Home, then back: the hot-start ad shows the open ad the ad host sent
			app.guide.pause().stop().destroy();
			app.home.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
			Launch.settle(1);
			app.home.pause().stop().restart().start().resume();
			Intent hot;
			do { // (a guest's stale token may open the login screen meanwhile)
				hot = shadowOf(app.home.get()).getNextStartedActivity();
			} while (hot != null && !AdHotActivity.class.getName().equals(hot.getComponent().getClassName()));
			assertNotNull("the hot-start ad opens", hot);
			assertEquals(openAd, openAdShown(Robolectric.buildActivity(AdHotActivity.class, hot).setup().get()));

			// the next launch shows it as the splash, and a tap on the ad opens its page
			GuidanceExActivity splash = Robolectric.buildActivity(GuidanceExActivity.class, app.launcher).setup().get();
			assertEquals(openAd, openAdShown(splash));
			shadowOf(splash).clearNextStartedActivities();
			Launch.shown(splash); // laid out on the screen
			long now = SystemClock.uptimeMillis();
			splash.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 360, 640, 0));
			splash.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 360, 640, 0));
			assertEquals(AdDetailActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void splashAdTimeEndingInTheBackgroundGivesWayToHomeOnReturn() throws Exception {
		try (Launch app = Launch.toHome()) {
			app.guide.pause().stop().destroy();
			app.home.pause().stop();
			ActivityController<GuidanceExActivity> splash = Robolectric.buildActivity(GuidanceExActivity.class, app.launcher).setup();
			openAdShown(splash.get());
			// Home while the splash ad shows; its time runs out in the background, then the user comes back
			app.home.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
			splash.pause().stop();
			Launch.settle(5);
			splash.restart().start().resume();
			assertTrue("the splash closes onto the home screen", splash.get().isFinishing());
		}
	}

	/** The title of the open ad that the splash area shows. */
	private static String openAdShown(Activity splash) throws InterruptedException {
		ViewGroup half = splash.findViewById(R.id.splash_half);
		Launch.await(() -> half.getChildCount() > 0 && half.getChildAt(0) instanceof AdOpenView);
		return ((AdOpenView) half.getChildAt(0)).getAdData().content.title;
	}

	@Test
	public void withoutNetworkTheAppGetsNoAds() throws Exception {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String url = "http://127.0.0.1:9";
		final boolean[] result = {false, true};
		AdManager.getInstance(context).initAdSDK(url, url, new HashMap<String, String>(), (success, message) -> {
			result[0] = true;
			result[1] = success;
		}, "cd");
		Launch.settle(20); // the SDK fetches third-party ads on its own threads
		assertTrue(result[0]);
		assertFalse("init reports failure", result[1]);
		assertTrue(GetAd.instance().getAdDataByChannelAndTypeV2(context, "101", "FEED").isEmpty());
		assertNull(GetAd.instance().getShareOrRefrshData("S_BANNER", "101"));
		final Object[] open = {"unset"};
		AdManager.getInstance(context).getOpenView(context, data -> open[0] = data);
		Launch.settle(20);
		assertNull("no splash ad", open[0]);
	}

	@Test
	public void interstitialShowsAtMostItsDailyCount() {
		AdManager manager = AdManager.getInstance(context);
		AdData inter = new AdData();
		inter.type = "INTER";
		inter.tag = "all";
		inter.code = "i1";
		for (int shown = 0; shown < 3; shown++) {
			assertFalse(manager.isShowLimitInDay(inter, context));
			manager.setShowCountInDay(inter, context);
		}
		assertTrue("three a day unless the ad says otherwise", manager.isShowLimitInDay(inter, context));
		inter.show_no = 4;
		assertFalse(manager.isShowLimitInDay(inter, context));
	}
}
