package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;

/** The mine tab: a visitor is sent to the login screen, settings open, the message badge shows the count. */
@RunWith(RobolectricTestRunner.class)
public class MeActivityMeTest {
	@After
	public void forgetUsers() { // the app keeps one database open across tests
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.USER_URI, null, null);
	}


	@Test
	public void visitorTapsLeadToLoginAndSettings() {
		VivaApplication.config.setSysMsgCount(120);
		VivaApplication.config.setDynamicMessageCount(3);
		MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
		TextView badge = me.findViewById(R.id.me_layout_message_num);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("99+", badge.getText().toString());

		ReflectionHelpers.setStaticField(AppUtil.class, "sLastClickTime", 0L); // taps of earlier tests
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		me.findViewById(R.id.me_layout_collection).performClick();
		assertEquals(UserLoginActivityNew.class.getName(),
				shadowOf(me).getNextStartedActivity().getComponent().getClassName());

		me.findViewById(R.id.me_layout_setting).performClick();
		Intent settings = shadowOf(me).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

		// offline, a visitor's tap only tells that there is no network
		ConnectivityManager cm = (ConnectivityManager) me.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ReflectionHelpers.setStaticField(AppUtil.class, "sLastClickTime", 0L); // taps of earlier tests
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		me.findViewById(R.id.me_layout_history).performClick();
		assertNull(shadowOf(me).getNextStartedActivity());
		assertEquals(me.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedInUserSeesTheNameAndOpensTheirLists() throws Exception {
		AuthorizeModel phone = new AuthorizeModel();
		phone.setType(4);
		phone.setShare_id("13800138000");
		new Login(new JSONObject("{\"uid\":77,\"name\":\"长长的读者名字\"}"), me(), phone);
		DAOFactory.getUserDAO().updateUserInfo(77, "http://img.example/77.png", "reader");
		MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("长长的读者..", ((TextView) me.findViewById(R.id.me_layout_new_user_name)).getText().toString());

		me.findViewById(R.id.me_layout_collection).performClick();
		assertEquals(CollectionActivity.class.getName(),
				shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		me.findViewById(R.id.me_layout_subscription).performClick();
		Intent subs = shadowOf(me).getNextStartedActivity();
		assertEquals(SubscriptionAndReaderActivity.class.getName(), subs.getComponent().getClassName());
		assertEquals(77L, subs.getLongExtra("uid", -1));
	}

	private static Context me() {
		return RuntimeEnvironment.getApplication();
	}
}
