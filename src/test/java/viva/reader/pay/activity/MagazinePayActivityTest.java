package viva.reader.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.pay.bean.GoodsBean;
import viva.server.ReplacementServer;

/**
 * Buying an issue as a new user: the server's coupons and the user's V钻 show; an Alipay order stays unpaid; V钻 short
 * of the price leads to recharge, whose order stays unpaid too.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazinePayActivityTest {
	@Test
	public void unpaidIssueAndRecharge() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13900000012");
			// A bare activity hosts the start; only the goods passed in matter to the pay page.
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			// as RecordSetActivity offers an issue of 6 yuan (60 V钻) for sale
			MagazinePayActivity.invoke(host, new GoodsBean("6000", 2, "城市画报 2025年第12期", null, "第12期", 1, 6.0, 60.0, 2002L, 1));
			MagazinePayActivity pay = Launch.opened(MagazinePayActivity.class);
			// The balance shows only once the wallet has loaded, so the page is read after it.
			Launch.await(() -> Launch.shown(pay).contains("V钻余额：5.00"));
			List<String> page = Launch.shown(pay);
			assertTrue(page.toString(), page.containsAll(List.of("城市画报 2025年第12期", "6.00", "优惠券", "2张可用", "微信支付", "支付宝支付", "V钻支付")));
			View unit = pay.findViewById(R.id.rmb_unit); // the total reads ¥6.00: the unit stands before the amount
			// Comparing edges checks the order of unit and amount, not just that both are shown.
			assertTrue(unit.isShown() && unit.getRight() <= pay.findViewById(R.id.pay_price).getLeft());

			pay.findViewById(R.id.ali_layout).performClick();
			pay.findViewById(R.id.payment_btn).performClick();
			Launch.await(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
			// The first order stored is the Alipay one for goods 6000, left unpaid.
			JSONObject order = server.all("vip/orders").get(0);
			assertEquals("6000", order.getString("goodsid"));
			assertEquals(0, order.getInt("orderStatus"));

			pay.findViewById(R.id.vz_layout).performClick(); // 60 V钻 are more than the user's 5
			// With V钻 short of the price, the pay button turns into 充值 and leads to recharge.
			assertEquals("充值", ((TextView) pay.findViewById(R.id.payment_btn)).getText().toString());
			pay.findViewById(R.id.payment_btn).performClick();
			RechargeActivity recharge = Launch.opened(RechargeActivity.class);
			// Both amounts must have loaded before the page is read; 5.00 is the user's V钻
			// balance.
			Launch.await(() -> Launch.shown(recharge).containsAll(List.of("5.00", "20.00")));
			assertTrue(Launch.shown(recharge).containsAll(List.of("V钻", "V币", "微信支付", "支付宝支付", "购买")));
			recharge.findViewById(R.id.zhifubao_pay_layout).performClick();
			recharge.findViewById(R.id.vouchercenter_bottom_button).performClick();
			Launch.await(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
			// The recharge order is the second stored and is told apart by its recharge path.
			assertEquals("/json/payment/recharge.json", server.all("vip/orders").get(1).getString("path"));
			assertEquals(0, server.all("vip/orders").get(1).getInt("orderStatus"));
		}
	}
}
