package viva.reader.mine.activity;

import static org.robolectric.Shadows.shadowOf;
import static viva.reader.mine.MineServer.shown;
import static viva.reader.network.TestServer.await;

import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.mine.MineServer;
import viva.server.ReplacementServer;

/** 账户 from the mine tab: the reader's balances as the server keeps them, and the account's entries. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	@Test
	public void accountShowsTheServersBalances() throws Exception {
		try (ReplacementServer server = MineServer.start()) {
			MineServer.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			((ViewGroup) me.findViewById(R.id.new_me_fragment_gv_p_layout)).getChildAt(0).performClick(); // 账户
			await(() -> shadowOf(me).peekNextStartedActivity() != null);
			AccountActivity account = Robolectric.buildActivity(AccountActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
			String gold = server.find("mine/users", "uid", 1001).optString("currency");
			await(() -> shown(account.getWindow().getDecorView()).containsAll(List.of("V币余额", gold, "充值中心", "我的代金券", "我的收入")));
		}
	}
}
