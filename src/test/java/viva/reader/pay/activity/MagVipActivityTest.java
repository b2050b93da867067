package viva.reader.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.pay.fragment.MagVipFragment;
import viva.reader.pay.fragment.MagVipPayFragment;
import viva.reader.util.JsonDataParser;

/** The magazine VIP screen: offline it shows the error view; only a user the server marks vip=1 sees the member page. */
@RunWith(RobolectricTestRunner.class)
public class MagVipActivityTest {

	@Test
	public void offlineErrorAndOnlyServerVipIsMember() throws Exception {
		MagVipActivity nonMember = open();
		assertEquals(View.VISIBLE, nonMember.findViewById(R.id.activity_magvip_net_failed).getVisibility());
		nonMember.setData(user("{\"vip\":0,\"vipExpire\":\"\"}"));
		idle();
		assertEquals("杂志尊享会员", ((TextView) nonMember.findViewById(R.id.me_center_title)).getText().toString());
		assertTrue(nonMember.getSupportFragmentManager().findFragmentById(R.id.activity_magvip_content) instanceof MagVipPayFragment);

		MagVipActivity member = open();
		member.setData(user("{\"vip\":1,\"vipExpire\":\"2027-01-01\"}"));
		idle();
		assertEquals("尊享会员", ((TextView) member.findViewById(R.id.me_center_title)).getText().toString());
		assertTrue(member.getSupportFragmentManager().findFragmentById(R.id.activity_magvip_content) instanceof MagVipFragment);
	}

	/** The user info as HttpHelper.getUserInfo reads it for the signed-in user. */
	private static MeUserInfo user(String json) throws Exception {
		MeUserInfo info = new MeUserInfo();
		JsonDataParser.parsePersonInfo(new JSONObject(json), info);
		return info;
	}

	private static MagVipActivity open() throws InterruptedException {
		MagVipActivity activity = Robolectric.buildActivity(MagVipActivity.class).setup().get();
		idle();
		return activity;
	}

	private static void idle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}
}
