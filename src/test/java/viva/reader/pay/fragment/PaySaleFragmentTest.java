package viva.reader.pay.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.reader.R;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.activity.VipActivityTest;
import viva.reader.mine.activity.AccountActivity;
import viva.reader.network.TestServer;
import viva.reader.store.VivaDBContract;
import viva.server.ReplacementServer;

/** My coupons: the magazine page's 我的优惠券 lists the user's coupons in date, and the expired ones on request. */
@RunWith(RobolectricTestRunner.class)
public class PaySaleFragmentTest {
	@After
	public void forgetUsers() { // the app keeps one database open across tests
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.USER_URI, null, null);
	}

	@Test
	public void listsTheUsersCouponsAndTheExpiredOnes() throws Exception {
		try (ReplacementServer server = VipActivityTest.server()) {
			VipActivityTest.signIn(server, "13800000002");
			VipActivity vip = VipActivityTest.open();
			vip.findViewById(R.id.temp_ranking_list_three).performClick(); // 我的优惠券
			AccountActivity account = VipActivityTest.next(vip, AccountActivity.class);
			TestServer.await(() -> VipActivityTest.shown(account.getWindow().getDecorView()).contains("城市画报专享券"));
			List<String> shown = VipActivityTest.shown(account.getWindow().getDecorView());
			assertTrue(shown.toString(), shown.containsAll(List.of("我的优惠券", "新人杂志券", "课程满减券", "满30元可用", "杂志八折券", "8.0")));
			assertFalse(shown.toString(), shown.contains("进入") || shown.contains("过期杂志券"));

			TestServer.await(() -> VipActivityTest.shown(account.getWindow().getDecorView()).contains("查看失效优惠券"));
			clickText(account.getWindow().getDecorView(), "查看失效优惠券");
			TestServer.await(() -> VipActivityTest.shown(account.getWindow().getDecorView()).contains("过期杂志券"));
		}
	}

	private static void clickText(android.view.View view, String text) {
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
			view.performClick();
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			clickText(((android.view.ViewGroup) view).getChildAt(i), text);
		}
	}
}
