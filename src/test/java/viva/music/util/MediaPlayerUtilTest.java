/*
 * Works on the shared MediaPlayerUtil instance, backed by Robolectric's shadow media player. album
 * builds a two-track album JSON, player gives every source a duration and returns the instance,
 * and reset stops playback before and after each test because the instance outlives the tests. One
 * test checks that saved positions stay per album and per track across an album switch, the other
 * plays a local path with no network.
 */
package viva.music.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import viva.music.bean.MusicResultBean;
import viva.music.player.MediaPlayerController;

/** Music play lists: the track picked from the page's JSON plays, and each album keeps its own place; a file on the device plays offline. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerUtilTest {

	/**
	 * Track URLs include the album id, so the two albums' tracks differ; "current" chooses the
	 * starting track, where 1 is "two".
	 */
	static MusicResultBean album(String id, int current) throws Exception {
		return new MusicResultBean(new JSONObject("{\"id\":\"" + id + "\",\"current\":" + current + ",\"data\":["
				+ "{\"name\":\"one\",\"url\":\"http://audio.example/" + id + "1.mp3\",\"img\":\"\"},"
				+ "{\"name\":\"two\",\"url\":\"http://audio.example/" + id + "2.mp3\",\"img\":\"\"}]}"));
	}

	static MediaPlayerUtil player() {
		// Every source reports a 600000 ms duration, so a saved position of 5000 ms falls inside
		// the track.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		return MediaPlayerUtil.instance(RuntimeEnvironment.getApplication());
	}

	@Before
	@After
	public void reset() {
		MediaPlayerUtil.instance(RuntimeEnvironment.getApplication()).exitPlay();
	}

	@Test
	public void albumsResumeWhereEachWasLeft() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Stores 5000 ms for album A's track 1 before playback, so starting that track should
		// resume there.
		VivaMusicSharePreferencesUtil.setMusicPlayTime(context, "A", 1, 5000);
		MediaPlayerUtil player = player();
		player.setMusicDatas(album("A", 1));
		// Running one second of main-looper time lets the prepare and start callbacks fire.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("two", player.getMusicBean().name);
		assertEquals(3, player.getPlayStatus());
		// A lower bound, because the position may have moved past the resumed 5000 ms.
		assertTrue(player.getCurrentPosition() >= 5000);

		player.setMusicDatas(album("B", 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("B", player.getBean().id);
		assertEquals(0, player.getPosition());
		// After the switch, album A's track 1 still has at least 5000 ms saved, while album B's
		// track 1, which never played, reads 0.
		assertTrue("album A keeps its place", VivaMusicSharePreferencesUtil.getMusicPlayTime(context, "A", 1) >= 5000);
		assertEquals("album B's second track is untouched", 0, VivaMusicSharePreferencesUtil.getMusicPlayTime(context, "B", 1));
	}

	@Test
	public void aFileOnTheDevicePlaysWithoutNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		// With no active network the device looks offline; the local path must still reach the
		// playing status of 3.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		player();
		MediaPlayerController controller = new MediaPlayerController(context);
		controller.setSource("/sdcard/Music/one.mp3");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(3, controller.getPlayStatus());
		// Releases the controller's player.
		controller.reset();
	}
}
