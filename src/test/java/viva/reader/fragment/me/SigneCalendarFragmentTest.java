/*
 * Opens the daily sign-in calendar from the mine tab and waits for the current month and an
 * unsigned day. It taps the visible "签到" cell, then waits until the server has a sign-in for today
 * and the gold shows 865, which is the starting 860 plus 5.
 */
package viva.reader.fragment.me;

import static org.junit.Assert.assertTrue;
import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.home.Launch;
import viva.reader.mine.activity.MeActivityMe;
import viva.server.ReplacementServer;

/** The daily sign-in calendar from the mine tab: the server's month, and signing today for 5 gold. */
@RunWith(RobolectricTestRunner.class)
public class SigneCalendarFragmentTest {

	@Test
	public void todayIsSignedAndTheGoldGrows() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.me_layout_sign));
			MeHandleFragmentActivity sign = Launch.opened(MeHandleFragmentActivity.class);
			// The header uses a year and month without zero padding, built from today's date so it
			// matches the server's current month.
			String month = new SimpleDateFormat("yyyy年M月").format(new Date());
			await(() -> shown(sign).contains(month) && shown(sign).contains("签到"));

			GridView days = sign.findViewById(R.id.sigen_gridview_center);
			View today = null;
			// Looks for the cell whose label reads "签到" and is shown; the last such cell in the
			// grid wins, and it is taken as today.
			for (int i = 0; i < days.getChildCount(); i++) {
				TextView label = days.getChildAt(i).findViewById(R.id.center_gridview_sign);
				today = "签到".equals(label.getText().toString()) && label.isShown() ? days.getChildAt(i) : today;
			}
			// If no cell matches, today stays null and this click throws.
			today.performClick();
			String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
			// The sign-in record's day field uses yyyyMMdd, and the balance on screen moves from
			// 860 to 865.
			await(() -> server.select("mine/signins", "uid", 1001).stream().anyMatch(s -> day.equals(s.optString("day")))
					&& shown(sign).contains("865"));
			// Once signed, today's cell reads "已签".
			assertTrue(shown(sign).contains("已签"));
		}
	}
}
