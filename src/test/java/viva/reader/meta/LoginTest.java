package viva.reader.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.reader.db.DAOFactory;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.util.LoginUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.store.VivaDBContract;

/** Login state: the server's login reply becomes the stored user, and LoginUtil tells who is logged in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@After
	public void forgetUsers() { // the app keeps one database open across tests
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.USER_URI, null, null);
	}

	private final Context context = RuntimeEnvironment.getApplication();

	private static AuthorizeModel auth(int type, String shareId) {
		AuthorizeModel model = new AuthorizeModel();
		model.setType(type);
		model.setShare_id(shareId);
		return model;
	}

	@Test
	public void phoneLoginReplyIsStoredAndCountsAsLoggedIn() throws Exception {
		Login login = new Login(new JSONObject(
				"{\"uid\":77,\"name\":\"reader\",\"subCount\":3,\"vip\":1,\"roleType\":2,\"tk\":\"t-77\"}"),
				context, auth(4, "13800138000"));
		assertEquals(77, login.getUid());
		assertEquals(77, LoginUtil.getLoginId());
		UserInfoModel stored = DAOFactory.getUserDAO().getUser(77);
		assertEquals("reader", stored.getNickName());
		assertEquals(4, stored.getUser_type());
		assertTrue(LoginUtil.isLogin(context));

		// a visitor (type 1) has a user row but is not logged in
		new Login(new JSONObject("{\"uid\":78}"), context, auth(1, "device"));
		assertEquals(78, LoginUtil.getLoginId());
		assertFalse(LoginUtil.isLogin(context));
	}

	@Test
	public void malformedReplyKeepsThePreviousUser() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("lastId", 5).commit();
		new Login(new JSONObject("{\"uid\":9,\"subCount\":\"many\"}"), context, auth(4, "13800138000"));
		assertEquals(5, LoginUtil.getLoginId());
		assertFalse(LoginUtil.isLogin(context));
	}

	@Test
	public void newerServerChannelsAreSavedAndOlderOnesGiveWayToTheSavedList() throws Exception {
		String reply = "{\"uid\":77,\"channels\":{\"time\":%d,\"items\":["
				+ "{\"id\":1,\"name\":\"%s\",\"fix\":1,\"def\":0},{\"id\":2,\"name\":\"体育\",\"fix\":0,\"def\":1}]}}";
		Login first = new Login(new JSONObject(String.format(reply, 300, "要闻")), context, auth(4, "13800138000"));
		assertEquals(2, first.getSubscriptionChannelList().size());
		assertEquals(300, SharedPreferencesUtil.getSubscribeChannelTime(context));
		Subscription saved = SharedPreferencesUtil.getSubscribeChannelList(context).get(0);
		assertEquals("要闻", saved.getName());
		assertEquals(1, saved.getFix());
		assertEquals(0, saved.getDef());

		Login older = new Login(new JSONObject(String.format(reply, 200, "旧闻")), context, auth(4, "13800138000"));
		assertEquals("要闻", older.getSubscriptionChannelList().get(0).getName());
		assertEquals(300, SharedPreferencesUtil.getSubscribeChannelTime(context));
	}
}
