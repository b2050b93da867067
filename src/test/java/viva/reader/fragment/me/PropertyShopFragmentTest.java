/*
 * Signs in a student and opens the prop shop from the fifth cell of the mine tab's grid. The test
 * waits for the goods and the gold balance, tries on one good, buys it, and checks that the server
 * and the screen both show the balance minus that good's price.
 */
package viva.reader.fragment.me;

import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.view.ViewGroup;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.home.Launch;
import viva.reader.mine.activity.MeActivityMe;
import viva.server.ReplacementServer;

/** 道具商店 from the mine tab: the server's goods, owned and not, and buying one with gold. */
@RunWith(RobolectricTestRunner.class)
public class PropertyShopFragmentTest {

	@Test
	public void aGoodIsTriedOnAndBoughtWithGold() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			((ViewGroup) me.findViewById(R.id.new_me_fragment_gv_p_layout)).getChildAt(4).performClick(); // 道具商店
			MeHandleFragmentActivity shop = Launch.opened(MeHandleFragmentActivity.class);
			// The price is read from the server's own record, so the test does not hard-code it.
			JSONObject wreath = server.find("mine/goods", "name", "花环");
			// 860 is the student's starting gold as it appears on screen.
			await(() -> shown(shop).containsAll(List.of("小皇冠", "花环", "860")));

			Launch.tap(shop, "花环"); // its cell: tried on
			shop.findViewById(R.id.me_property_buy).performClick();
			// The expected balance is 860 minus the price: a price of 60, for example, gives
			// "800".
			String left = String.valueOf(860 - wreath.getInt("price"));
			// The server keeps the balance as a string in currency, so the test compares the two
			// strings.
			await(() -> server.find("mine/users", "uid", 1001).optString("currency").equals(left)
					&& shown(shop).contains(left));
		}
	}
}
