/*
 * Exercises the membership screen in two ways against the replacement server. A non-member reaches
 * it through the course page's first list entry. The test checks the plans, benefits and payment
 * methods, and that the Alipay row lies wholly above the pay button. It then checks that paying by
 * Alipay ends cancelled and leaves one stored order with status 0. A member opens the screen
 * directly through MagVipActivity.invoke and sees their own member page with recommendations.
 */
package viva.reader.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.activity.VipActivityTest;
import viva.server.ReplacementServer;

/** Membership: the course page's banner opens the plans, benefits and ways to pay; an Alipay order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class MagVipActivityTest {
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, on which the ways to pay stand above the pay button
	public void bannerOpensPlansAndAlipayOrderStaysUnpaid() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13900000011");
			VipActivity vip = VipActivityTest.open();
			vip.findViewById(R.id.vip_kecheng_text).performClick();
			ListView courses = VipActivityTest.page(vip, 1);
			// Waiting for 全部分类 makes sure the course list has its rows before the first data row
			// is read.
			Launch.await(() -> Launch.shown(vip).contains("全部分类"));
			// getChildAt(getHeaderViewsCount()) picks the first data row, skipping the list's
			// header views.
			courses.getChildAt(courses.getHeaderViewsCount()).findViewById(R.id.cover_image).performClick(); // the 262 banner
			MagVipActivity member = Launch.opened(MagVipActivity.class);
			// The balance line comes with the server's answer, so it marks the page as loaded
			// before the shown texts are captured.
			Launch.await(() -> Launch.shown(member).contains("V钻余额：5.00"));
			List<String> page = Launch.shown(member);
			assertTrue(page.toString(), page.containsAll(List.of("杂志尊享会员", "您还未开通会员", "月度会员", "年度会员", "158", "杂志阅读",
					"杂志下载", "超级神券", "身份标识", "V钻奖励", "V币奖励", "微信支付", "支付宝支付", "V钻支付", "支付158.0元")));

			int[] ali = new int[2], pay = new int[2]; // the 支付宝支付 row stands whole above the pay button
			member.findViewById(R.id.ali_layout).getLocationInWindow(ali);
			member.findViewById(R.id.payment_btn).getLocationInWindow(pay);
			// The row's bottom (its top plus its height) must not pass the button's top. For
			// example, a row at y=900 with height 96 needs the button at 996 or below.
			assertTrue(ali[1] + member.findViewById(R.id.ali_layout).getHeight() <= pay[1]);
			Launch.tap(member, "支付宝支付");
			Launch.tap(member, "支付158.0元");
			Launch.await(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
			// The first stored order is the one just placed. goodsid, goodstype and orderStatus 0
			// confirm which plan was ordered and that it stayed unpaid.
			JSONObject order = server.all("vip/orders").get(0);
			assertEquals("33", order.getString("goodsid")); // the year plan, chosen by default
			assertEquals(34, order.getInt("goodstype"));
			assertEquals(0, order.getInt("orderStatus"));
		}
	}

	@Test
	public void memberSeesTheirPage() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001"); // 读者小林, a member until 2027-06-30
			// A plain Activity serves as the context that invoke starts the member screen from.
			// Launch.opened then picks up the started screen.
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			MagVipActivity.invoke(host);
			MagVipActivity member = Launch.opened(MagVipActivity.class);
			// Waiting for a recommended issue's title lets the page's server data arrive before
			// the snapshot below.
			Launch.await(() -> Launch.shown(member).contains("城市画报 2025年第12期"));
			List<String> page = Launch.shown(member);
			assertTrue(page.toString(), page.containsAll(List.of("尊享会员", "读者小林", "有效期至2027-06-30", "续费", "期刊推荐",
					"精品推荐", "水彩风景十二讲", "会员价31.2")));
		}
	}
}
