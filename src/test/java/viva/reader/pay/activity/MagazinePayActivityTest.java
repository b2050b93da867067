package viva.reader.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.pay.bean.CouponsBean;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.fragment.MagazinePayDialog;
import viva.reader.pay.fragment.MagazinePaySuccessDialog;

/** Buying an issue: the goods and price show, a coupon lowers it; without a completed payment nothing is bought. */
@RunWith(RobolectricTestRunner.class)
public class MagazinePayActivityTest {
	public final List<Integer> events = new CopyOnWriteArrayList<>();

	@Subscribe
	public void onEvent(VivaApplicationEvent event) {
		events.add(event.getEventId());
	}

	@Test
	public void unpaidIssueIsNotBought() throws Exception {
		MagazinePayActivity pay = open();
		EventBus.getDefault().register(this);
		assertEquals("春季刊", ((TextView) pay.findViewById(R.id.title)).getText().toString());
		assertEquals("6.00", ((TextView) pay.findViewById(R.id.pay_price)).getText().toString());

		pay.findViewById(R.id.payment_btn).performClick(); // WeChat, the default, is not installed
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

		pay.findViewById(R.id.ali_layout).performClick(); // Alipay: the order can't be placed offline
		pay.findViewById(R.id.payment_btn).performClick();
		idle();

		pay.findViewById(R.id.vz_layout).performClick(); // V-coins: no balance, so recharge first
		pay.findViewById(R.id.payment_btn).performClick();
		Intent next = shadowOf(pay).getNextStartedActivity();
		assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());

		assertFalse(pay.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof MagazinePaySuccessDialog));
		pay.onBackPressed();
		assertTrue(pay.isFinishing());
		EventBus.getDefault().unregister(this);
		assertTrue("nothing bought: " + events, events.isEmpty());
	}

	@Test
	public void chosenCouponLowersThePrice() throws Exception {
		MagazinePayActivity pay = open();
		MagazinePayDialog dialog = (MagazinePayDialog) pay.getSupportFragmentManager().findFragmentById(R.id.container);
		TextView price = pay.findViewById(R.id.pay_price);
		dialog.setCouponsInfo(new Gson().fromJson("{\"id\":\"c1\",\"objDiscountAmount\":\"2.5\"}", CouponsBean.class));
		assertEquals("3.50", price.getText().toString());
		pay.findViewById(R.id.vz_layout).performClick(); // 1 yuan = 10 V-coins, the coupon too
		assertEquals("35.00" + pay.getString(R.string.vz_str), price.getText().toString());
		dialog.setCouponsInfo(null);
		assertEquals("60.00" + pay.getString(R.string.vz_str), price.getText().toString());
	}

	private static MagazinePayActivity open() throws InterruptedException {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MagazinePayActivity.invoke(host, new GoodsBean("m1", 2, "春季刊", null, "第3期", 1, 6.0, 60.0, 5L, 1));
		MagazinePayActivity pay = Robolectric.buildActivity(MagazinePayActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		idle();
		return pay;
	}

	private static void idle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}
}
