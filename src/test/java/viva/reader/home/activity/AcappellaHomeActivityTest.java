package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import viva.reader.R;
import viva.reader.home.phb.bean.MiracleUserInfoBean;

/** A contestant's a-cappella home page: its header shows the profile the server sends, with zeros and a default blurb for what is missing. */
@RunWith(RobolectricTestRunner.class)
public class AcappellaHomeActivityTest {

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void headerShowsContestantProfile() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5)); // invoke() drops taps that follow one another too fast
		AcappellaHomeActivity.invoke(host, 8);
		AcappellaHomeActivity page = Robolectric.buildActivity(AcappellaHomeActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();

		page.setHeadData(new Gson().fromJson("{\"uid\":8,\"nickname\":\"小明\",\"fansCount\":\"12\",\"summary\":\"\","
				+ "\"posters\":[\"https://img.example/1.jpg\",\"https://img.example/2.jpg\"]}", MiracleUserInfoBean.class));
		assertEquals("小明", text(page, R.id.acappella_home_user_name_two));
		assertEquals("12", text(page, R.id.acappella_home_user_fans_two));
		assertEquals("0", text(page, R.id.acappella_home_user_support_two));
		assertEquals("2", text(page, R.id.acappella_home_user_haibao_two));
		assertEquals(page.getString(R.string.acappella_home_desc), text(page, R.id.acappella_home_user_desc_two));
	}
}
