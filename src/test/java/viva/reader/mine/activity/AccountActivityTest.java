/*
 * Opens 账户 from the mine tab as a signed-in reader. It checks the balances shown against the
 * server, then places recharge orders by Alipay from 充值中心, including one placed after the screen
 * is recreated. Each test builds MeActivityMe after signing in and taps the first tile of its
 * grid, which is the 账户 entry. Orders are read back from the server's vip/orders store.
 */
package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** 账户 from the mine tab: the reader's balances as the server keeps them, and the account's entries; a recharge by Alipay from its 充值中心 stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	@Test
	public void accountShowsTheServersBalances() throws Exception {
		// Each test opens its own server, so a single recharge order means orders.get(0) and
		// size() == 1 refer to this test's order alone.
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			((ViewGroup) me.findViewById(R.id.new_me_fragment_gv_p_layout)).getChildAt(0).performClick(); // 账户
			AccountActivity account = Launch.opened(AccountActivity.class);
			// The balance shown is the reader's currency field as the server keeps it, not a fixed
			// number.
			String gold = server.find("mine/users", "uid", 1001).optString("currency");
			// One await covers everything, because the balances arrive after the activity opens.
			await(() -> shown(account).containsAll(List.of("V币余额", gold, "充值中心", "我的代金券", "我的收入")));
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, on which the ways to pay and 购买 show
	public void rechargeCentreTakesAnAlipayOrderThatStaysUnpaid() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			((ViewGroup) me.findViewById(R.id.new_me_fragment_gv_p_layout)).getChildAt(0).performClick(); // 账户
			AccountActivity account = Launch.opened(AccountActivity.class);
			Launch.tap(account, "充值中心");
			await(() -> shown(account).containsAll(List.of("微信支付", "支付宝支付", "购买")));
			Launch.tap(account, "支付宝支付");
			Launch.tap(account, "购买");
			// The 未支付 toast is the sign that the order was made but never paid, since no Alipay is
			// present under Robolectric.
			await(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
			// The stored path shows that the order went to the recharge endpoint.
			assertEquals("/json/payment/recharge.json", server.all("vip/orders").get(0).getString("path"));
			// orderStatus 0 is the status of this unpaid order.
			assertEquals(0, server.all("vip/orders").get(0).getInt("orderStatus"));
		}
	}

	/** The recharge centre, once the screen has turned, still takes an order from its 购买. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void rechargeCentreTakesAnOrderAfterTheScreenTurns() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			((ViewGroup) me.findViewById(R.id.new_me_fragment_gv_p_layout)).getChildAt(0).performClick(); // 账户
			// The activity is rebuilt through a controller from the intent Launch.opened captured,
			// so it can be recreated later. The activity opened by the tap is left alone.
			ActivityController<AccountActivity> screen = Robolectric.buildActivity(AccountActivity.class, Launch.opened(AccountActivity.class).getIntent()).setup();
			Launch.tap(screen.get(), "充值中心");
			await(screen.get(), "支付宝支付", "购买");
			// recreate gives a new instance, so the taps below must use account, not screen.get()
			// from before.
			AccountActivity account = screen.recreate().get(); // the screen turns
			await(account, "支付宝支付", "购买");
			Launch.tap(account, "支付宝支付");
			Launch.tap(account, "购买");
			// Exactly one order must follow, so the recreated screen neither loses the purchase
			// nor sends it twice.
			await(() -> server.all("vip/orders").size() == 1);
		}
	}
}
