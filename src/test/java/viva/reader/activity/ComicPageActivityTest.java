package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.activity.VipActivityTest;
import viva.server.ReplacementServer;

/** A comic from the magazine page's grid: its page shows the server's detail and chapters; reading opens the first chapter's pictures, whose end page opens the next chapter. */
@RunWith(RobolectricTestRunner.class)
public class ComicPageActivityTest {

	@Test
	public void comicFromTheGridShowsItsChaptersAndReadsTheFirst() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			VipActivity vip = VipActivityTest.open();
			ListView magazines = VipActivityTest.page(vip, 0);
			GridView grid = null;
			// The grid lies in whichever row of the magazine list holds it. The loop stops at the
			// first row that has one; if no row does, grid stays null and the click below fails.
			for (int i = 0; grid == null && i < magazines.getChildCount(); i++) {
				grid = magazines.getChildAt(i).findViewById(R.id.temp_248_gridview);
			}
			grid.getChildAt(2).performClick(); // 山海奇谈
			ComicPageActivity comic = Launch.opened(ComicPageActivity.class);
			// The last chapter's row arrives with the server's answer, so the page is read only
			// once it shows.
			Launch.await(() -> Launch.shown(comic).contains("第三话 狐火  (3P)NEW"));
			List<String> page = Launch.shown(comic);
			assertTrue(page.toString(), page.containsAll(List.of("山海奇谈", "青木", "奇幻", "少年踏上寻找山海异兽的旅程", "开始阅读", "第一话 出山  (3P)")));

			comic.findViewById(R.id.view_item_comic_btn_read).performClick();
			ComicPictureActivity reader = Launch.opened(ComicPictureActivity.class);
			Launch.await(() -> Launch.shown(reader).containsAll(List.of("第一话 出山", "1 / 3")));
			ViewPager pictures = reader.findViewById(R.id.viewpager);
			// The adapter's last item is taken below as the chapter's end page, after the
			// pictures.
			assertTrue(pictures.getAdapter().getCount() >= 3);
			assertEquals(1280, pictures.getHeight()); // the pictures take the screen, the bars lie over them

			pictures.setCurrentItem(pictures.getAdapter().getCount() - 1, false); // past the last picture: the chapter's end
			Launch.await(reader, "下一话");
			Launch.tap(reader, "下一话");
			// The next chapter opens as a new reader screen, not inside this one.
			ComicPictureActivity next = Launch.opened(ComicPictureActivity.class);
			Launch.await(() -> Launch.shown(next).containsAll(List.of("第二话 青丘", "1 / 3")));
		}
	}
}
