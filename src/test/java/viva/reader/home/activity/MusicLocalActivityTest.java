package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import viva.music.VivaMusicUtil;
import viva.music.util.MediaPlayerUtil;
import viva.reader.R;
import viva.reader.home.TabHome;

import org.json.JSONObject;

import viva.music.bean.MusicResultBean;

/** The lock-screen player: shows the playing track, steps through the list and says where it ends. */
@RunWith(RobolectricTestRunner.class)
public class MusicLocalActivityTest {

	@Before
	@After
	public void reset() {
		ReflectionHelpers.setStaticField(TabHome.class, "tabHomeInstance", null);
		VivaMusicUtil music = VivaMusicUtil.getInstance(RuntimeEnvironment.getApplication(), false);
		music.getMediaPlayerUtil().exitPlay();
		music.stopMusic(RuntimeEnvironment.getApplication());
	}

	@Test
	public void withoutPlayerThePageCloses() {
		MusicLocalActivity page = Robolectric.buildActivity(MusicLocalActivity.class).setup().get();
		assertTrue(page.isFinishing());
	}

	@Test
	public void showsTrackAndStopsAtListEnds() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		MediaPlayerUtil player = VivaMusicUtil.getInstance(RuntimeEnvironment.getApplication(), false).getMediaPlayerUtil();
		player.setMusicDatas(new MusicResultBean(new JSONObject("{\"id\":\"A\",\"current\":1,\"data\":["
				+ "{\"name\":\"one\",\"url\":\"http://audio.example/1.mp3\"},{\"name\":\"two\",\"url\":\"http://audio.example/2.mp3\"}]}")));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ReflectionHelpers.setStaticField(TabHome.class, "tabHomeInstance", Robolectric.buildActivity(TabHome.class).get());

		MusicLocalActivity page = Robolectric.buildActivity(MusicLocalActivity.class).setup().get();
		assertEquals("two", ((TextView) page.findViewById(R.id.music_local_title)).getText().toString());

		page.findViewById(R.id.music_lock_down).performClick();
		assertEquals("没有更多了！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, player.getPosition());

		page.findViewById(R.id.music_lock_up).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, player.getPosition());
		page.findViewById(R.id.music_lock_up).performClick();
		assertEquals("已经是第一首了！", ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.music_lock_play).performClick();
		assertEquals(4, player.getPlayStatus());
	}
}
