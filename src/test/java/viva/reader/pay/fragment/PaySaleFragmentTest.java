/*
 * Checks the coupon list reached from the magazine page. A signed-in user opens 我的优惠券, and the
 * test waits for a coupon title. It then checks that the valid coupons and their terms show while
 * the expired coupon and 进入 do not. Finally it taps the link for invalid coupons and waits for the
 * expired one to appear.
 */
package viva.reader.pay.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.activity.VipActivityTest;
import viva.reader.mine.activity.AccountActivity;
import viva.server.ReplacementServer;

/** My coupons: the magazine page's 我的优惠券 lists the user's coupons in date, and the expired ones on request. */
@RunWith(RobolectricTestRunner.class)
public class PaySaleFragmentTest {
	@Test
	public void listsTheUsersCouponsAndTheExpiredOnes() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000002");
			VipActivity vip = VipActivityTest.open();
			vip.findViewById(R.id.temp_ranking_list_three).performClick(); // 我的优惠券
			AccountActivity account = Launch.opened(AccountActivity.class);
			Launch.await(() -> Launch.shown(account).contains("城市画报专享券"));
			List<String> shown = Launch.shown(account);
			assertTrue(shown.toString(), shown.containsAll(List.of("我的优惠券", "新人杂志券", "课程满减券", "满30元可用", "杂志八折券", "8.0")));
			// Expired coupons must stay hidden until the user asks for them.
			assertFalse(shown.toString(), shown.contains("进入") || shown.contains("过期杂志券"));

			// Launch.tap finds its target by shown text, so the link is awaited before it is
			// tapped.
			Launch.await(() -> Launch.shown(account).contains("查看失效优惠券"));
			Launch.tap(account, "查看失效优惠券");
			Launch.await(() -> Launch.shown(account).contains("过期杂志券"));
		}
	}
}
