/*
 * Calls PayUtil's Alipay and WeChat entry points directly and watches two outputs: the toast text
 * and any VivaApplicationEvent posted on the default EventBus. This instance collects those
 * events, registering before each test and unregistering after it. PayTask's test result status
 * selects the answer: unset gives a cancelled toast, 4000 a failure toast and 9000 the single
 * event 10026. The teardown clears the status so one test's setting does not carry into the next.
 */
package viva.reader.pay.payutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.event.VivaApplicationEvent;
import viva.reader.pay.activity.RechargeActivity;
import viva.reader.pay.bean.PaymentOrder;

/** Alipay/WeChat payments: only a paid answer reports success; unpaid, cancelled or failed grant nothing. */
@RunWith(RobolectricTestRunner.class)
public class PayUtilTest {
	/**
	 * A CopyOnWriteArrayList is used because the payment runs on a worker thread, so events may be
	 * added while the test thread reads the list.
	 */
	public final List<Integer> events = new CopyOnWriteArrayList<>();

	@Subscribe
	public void onEvent(VivaApplicationEvent event) {
		events.add(event.getEventId());
	}

	@Before
	public void register() {
		EventBus.getDefault().register(this);
	}

	@After
	public void unregister() {
		EventBus.getDefault().unregister(this);
		PayTask.setTestResultStatus(null);
	}

	@Test
	public void unpaidAlipayGrantsNothing() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PayUtil.payV2(activity, "order=1", "o1");
		assertEquals("支付已取消", awaitToast());
		assertTrue(events.isEmpty());

		// from the recharge screen the same answer reads "unpaid"
		PayUtil.payV2(Robolectric.buildActivity(RechargeActivity.class).get(), "order=1", "o1");
		assertEquals("未支付", awaitToast());

		PayTask.setTestResultStatus("4000");
		PayUtil.payV2(activity, "order=1", "o1");
		assertEquals("支付失败", awaitToast());
		assertTrue(events.isEmpty());

		// An empty order string is checked right away without awaitToast, so its toast must
		// already be shown when payV2 returns.
		PayUtil.payV2(activity, "", "o1");
		assertEquals("获取订单号失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidAlipayAsksForOrderCheck() throws Exception {
		PayTask.setTestResultStatus("9000");
		PayUtil.payV2(Robolectric.buildActivity(Activity.class).setup().get(), "order=1", "o1");
		// Polls up to 50 times at 100 ms each, about five seconds, and stops as soon as any event
		// arrives.
		for (int i = 0; i < 50 && events.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(List.of(10026), events);
	}

	@Test
	public void weChatMissingSendsNothing() {
		// With an empty PaymentOrder the test expects only the 未安装微信 toast and no event.
		PayUtil.wxPay(new PaymentOrder());
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		assertTrue(events.isEmpty());
	}

	/** The payment runs on a worker thread; its answer is toasted on the main thread. */
	private static String awaitToast() throws InterruptedException {
		// The toast record is cleared first so a toast from an earlier call cannot be returned.
		ShadowToast.reset();
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			// Each round lets the main looper run posted work for up to one second, so a toast
			// posted from the worker thread gets shown.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			String text = ShadowToast.getTextOfLatestToast();
			if (text != null) {
				return text;
			}
		}
		// Returns null after about five seconds with no toast, which makes the caller's
		// assertEquals fail.
		return null;
	}
}
