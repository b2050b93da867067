package viva.reader.fragment.me;

import static org.robolectric.Shadows.shadowOf;
import static viva.reader.mine.MineServer.shown;
import static viva.reader.network.TestServer.await;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.mine.MineServer;
import viva.reader.mine.activity.MeActivityMe;
import viva.server.ReplacementServer;

/** 道具商店 from the mine tab: the server's goods, owned and not, and buying one with gold. */
@RunWith(RobolectricTestRunner.class)
public class PropertyShopFragmentTest {

	@Test
	public void aGoodIsTriedOnAndBoughtWithGold() throws Exception {
		try (ReplacementServer server = MineServer.start()) {
			MineServer.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			((ViewGroup) me.findViewById(R.id.new_me_fragment_gv_p_layout)).getChildAt(4).performClick(); // 道具商店
			await(() -> shadowOf(me).peekNextStartedActivity() != null);
			MeHandleFragmentActivity shop = Robolectric.buildActivity(MeHandleFragmentActivity.class,
					shadowOf(me).getNextStartedActivity()).setup().get();
			JSONObject wreath = server.find("mine/goods", "name", "花环");
			await(() -> shown(shop.getWindow().getDecorView()).containsAll(List.of("小皇冠", "花环", "860")));

			((View) find(shop.getWindow().getDecorView(), "花环").getParent()).performClick(); // its cell: tried on
			shop.findViewById(R.id.me_property_buy).performClick();
			String left = String.valueOf(860 - wreath.getInt("price"));
			await(() -> server.find("mine/users", "uid", 1001).optString("currency").equals(left)
					&& shown(shop.getWindow().getDecorView()).contains(left));
		}
	}

	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
