package viva.reader.mine.activity;

import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** 账户 from the mine tab: the reader's balances as the server keeps them, and the account's entries. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	@Test
	public void accountShowsTheServersBalances() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			((ViewGroup) me.findViewById(R.id.new_me_fragment_gv_p_layout)).getChildAt(0).performClick(); // 账户
			AccountActivity account = Launch.opened(AccountActivity.class);
			String gold = server.find("mine/users", "uid", 1001).optString("currency");
			await(() -> shown(account).containsAll(List.of("V币余额", gold, "充值中心", "我的代金券", "我的收入")));
		}
	}
}
