package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.meta.guidance.Subscription;
import viva.reader.util.SharedPreferencesUtil;

/** The news tab: its channel row comes from the user's saved channel list. */
@RunWith(RobolectricTestRunner.class)
public class ChangDuFragmentActivityTest {

	@Test
	public void savedChannelsBecomeTheTabsInOrder() {
		VivaApplication.getUser(RuntimeEnvironment.getApplication()).setSubscriptionChannelList(new ArrayList<>());
		ChangDuFragmentActivity news = Robolectric.buildActivity(ChangDuFragmentActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// a new user sees the one default channel
		assertEquals(List.of("畅文"), tabs(news));

		ArrayList<Subscription> mine = new ArrayList<>();
		mine.add(channel(12, "科技", 0));
		mine.add(channel(50001, "畅文", 1));
		mine.add(channel(7, "体育", 0));
		SharedPreferencesUtil.saveSubscribeChannelList(RuntimeEnvironment.getApplication(), mine);
		EventBus.getDefault().post(new VivaApplicationEvent(10047));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		assertEquals(List.of("科技", "畅文", "体育"), tabs(news));
		ViewPager pages = news.findViewById(R.id.changdu_tab_viewpager);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals("the default channel is selected", 1, pages.getCurrentItem());
	}

	private static Subscription channel(long id, String name, int def) {
		Subscription sub = new Subscription();
		sub.setId(id);
		sub.setName(name);
		sub.setDef(def);
		return sub;
	}

	private static List<String> tabs(ChangDuFragmentActivity news) {
		ViewGroup row = news.findViewById(R.id.changdu_tab_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < row.getChildCount(); i++) {
			names.add(((TextView) row.getChildAt(i).findViewById(R.id.channel_name)).getText().toString());
		}
		return names;
	}
}
