/*
 * Robolectric tests of the app's music playback. The first test goes from the audio button of a
 * home-feed row through a bound MusicService to the floating player window, the notification and
 * the lock-screen MusicLocalActivity. Other tests drive the lock page's previous, next and play
 * controls over a two-track list, clear a notification while a background task is still pending,
 * and play an article's audio after a single-URL recording. The tests share the VivaMusicUtil
 * singleton and TabHome's static instance, which reset() clears around each test. Robolectric does
 * not run started services itself, so tests that need the service build one, register its binder,
 * and pass it every intent the app started.
 */
package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import viva.music.VivaMusicUtil;
import viva.music.bean.MusicBean;
import viva.music.service.MusicService;
import viva.music.util.MediaPlayerUtil;
import viva.reader.R;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.reader.home.TabHome;
import viva.reader.home.persenter.TabhomePresenter;
import viva.reader.home.widget.CustomNotification;
import viva.reader.util.AppUtil;

import org.json.JSONObject;

import viva.music.bean.MusicResultBean;

/** Audio from the feed: the floating player and the lock-screen player, which steps through the list and says where it ends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class MusicLocalActivityTest {

	/**
	 * Runs before and after each test, because the music singleton and TabHome's static field
	 * outlive a single test.
	 */
	@Before
	@After
	public void reset() {
		// showsTrackAndStopsAtListEnds stores a TabHome here, and withoutPlayerThePageCloses
		// expects none, so the field is cleared between tests.
		ReflectionHelpers.setStaticField(TabHome.class, "tabHomeInstance", null);
		// The same singleton each test uses; exitPlay and then stopMusic end any playback a test
		// left running.
		VivaMusicUtil music = VivaMusicUtil.getInstance(RuntimeEnvironment.getApplication(), false);
		music.getMediaPlayerUtil().exitPlay();
		music.stopMusic(RuntimeEnvironment.getApplication());
	}

	@Test
	public void feedAudioPlaysWithTheFloatingPlayerAndTheLockScreenShowsIt() throws Exception {
		try (Launch app = Launch.toHome()) {
			Application context = RuntimeEnvironment.getApplication();
			app.channels(3).setCurrentItem(2, false); // 体育, the guest's third channel
			// The first item of the first block the server holds for feed 7; the test waits until
			// it is on screen and later expects the lock page to show it as the title.
			String title = app.server.all("feed/7").get(0).getJSONArray("items").getJSONObject(0).getString("title");
			Launch.await(() -> Launch.shown(app.home.get()).contains(title));

			// the device binds and runs the music service the app starts
			MusicService service = Robolectric.buildService(MusicService.class).create().get();
			// When the app binds to the MusicService component, Robolectric returns this service's
			// binder, so the app talks to the service built above.
			shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, MusicService.class), service.onBind(null));
			// Every media source reports a duration of 600000 ms and a preparation delay of 0, so
			// the shadow player can prepare any URL.
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
			Launch.settle(10);
			Launch.shown(app.home.get());
			Launch.find(app.home.get().getWindow().getDecorView(), R.id.temp_tv_stxw_music_play_img).performClick();
			Launch.settle(2);
			Intent start;
			// Robolectric only records startService calls; the loop hands each recorded intent to
			// onStartCommand in order until the queue is empty.
			while ((start = shadowOf(context).getNextStartedService()) != null) {
				service.onStartCommand(start, 0, 1);
			}
			// The shadow window manager lists every view added to the window manager, which is
			// where the floating player is searched for.
			ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
			NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// the floating player and the notification show
			Launch.await(() -> windows.getViews().stream().anyMatch(v -> v.findViewById(R.id.music_play) != null)
					&& shadowOf(notifications).getAllNotifications().size() == 1);

			// the screen goes off while it plays: the lock-screen player shows the track
			app.home.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			Launch.settle(1);
			// The screen-off broadcast made the app start an activity; building the lock page from
			// that intent gives it the same extras the app sent.
			Intent lock = shadowOf(app.home.get()).getNextStartedActivity();
			MusicLocalActivity page = Robolectric.buildActivity(MusicLocalActivity.class, lock).setup().get();
			assertEquals(title, ((TextView) page.findViewById(R.id.music_local_title)).getText().toString());
		}
	}

	@Test
	public void withoutPlayerThePageCloses() {
		// Built with no intent and, after reset, no TabHome instance and no playback.
		MusicLocalActivity page = Robolectric.buildActivity(MusicLocalActivity.class).setup().get();
		assertTrue(page.isFinishing());
	}

	@Test
	public void showsTrackAndStopsAtListEnds() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		MediaPlayerUtil player = VivaMusicUtil.getInstance(RuntimeEnvironment.getApplication(), false).getMediaPlayerUtil();
		// "current":1 selects the second of the two tracks, so the page is expected to show "two"
		// and the player to sit at position 1, the last index.
		player.setMusicDatas(new MusicResultBean(new JSONObject("{\"id\":\"A\",\"current\":1,\"data\":["
				+ "{\"name\":\"one\",\"url\":\"http://audio.example/1.mp3\"},{\"name\":\"two\",\"url\":\"http://audio.example/2.mp3\"}]}")));
		// Runs the work the player posted to the main looper while it set up the list.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// A TabHome that is built but not set up is enough for the page to stay open, unlike
		// withoutPlayerThePageCloses.
		ReflectionHelpers.setStaticField(TabHome.class, "tabHomeInstance", Robolectric.buildActivity(TabHome.class).get());

		MusicLocalActivity page = Robolectric.buildActivity(MusicLocalActivity.class).setup().get();
		assertEquals("two", ((TextView) page.findViewById(R.id.music_local_title)).getText().toString());

		// Next at index 1 of 2 tracks is past the end, so the player shows a toast and keeps
		// position 1.
		page.findViewById(R.id.music_lock_down).performClick();
		assertEquals("没有更多了！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, player.getPosition());

		page.findViewById(R.id.music_lock_up).performClick();
		// Idling lets the move to index 0 take effect; a second tap at index 0 then shows the
		// first-track toast.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, player.getPosition());
		page.findViewById(R.id.music_lock_up).performClick();
		assertEquals("已经是第一首了！", ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.music_lock_play).performClick();
		assertEquals(4, player.getPlayStatus());
	}

	@Test
	public void notificationClearedWhileItsCoverLoadsStaysGone() throws Exception {
		// A one-element array lets the handler lambda store the exception; the device's own
		// handler is saved here and restored in finally.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler device = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			CountDownLatch loading = new CountDownLatch(1);
			// The test relies on these tasks running one after another, so the cover load that
			// showNotify queues stays blocked until the latch is released.
			AppUtil.startUnImportTask(() -> { // the cover load waits behind this one until the player is closed
				try {
					loading.await();
				} catch (InterruptedException e) {
					// Runnable cannot throw a checked exception, so the interrupt is wrapped in an
					// unchecked one.
					throw new RuntimeException(e);
				}
			});
			CustomNotification notification = new CustomNotification(activity);
			notification.showNotify(new MusicBean("http://audio.example/1.mp3"), new Intent(), 3);
			notification.clearNotifition(); // the user closes the player
			// Releasing the latch ends the blocking task, so the cover load runs only after
			// clearNotifition has already run.
			loading.countDown();
			// Queued last; get() blocks until it has run, which by the same ordering means the
			// cover load has finished.
			FutureTask<Void> done = new FutureTask<>(() -> null);
			AppUtil.startUnImportTask(done);
			done.get();
			// Runs what the cover load posted to the main thread; an exception there reaches the
			// handler and fails the assertNull.
			ShadowLooper.idleMainLooper();
			assertNull(crash[0]);
			assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(device);
		}
	}

	@Test
	public void audioAfterAClassRecordingShowsItsNotification() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		// The same binding setup as in the first test, so started intents can be handed to this
		// service.
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, MusicService.class), service.onBind(null));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		TabhomePresenter home = new TabhomePresenter(Robolectric.buildActivity(TabHome.class).get());
		home.setMusicData("http://audio.example/class.mp3"); // a class's recorded answer
		String album = "{\"id\":\"A\",\"data\":[{\"name\":\"one\",\"url\":\"http://audio.example/1.mp3\"}]}";
		// The one-track album JSON is URL-encoded as UTF-8, the form the two-argument setMusicData
		// receives.
		home.setMusicData(URLEncoder.encode(album, "UTF-8"), null); // then an article's audio
		Intent start;
		while ((start = shadowOf(context).getNextStartedService()) != null) {
			service.onStartCommand(start, 0, 1);
		}
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected once the service has handled both starts.
		Launch.await(() -> shadowOf(notifications).size() == 1);
	}
}
