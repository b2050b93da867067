package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.home.activity.VipActivityTest;
import viva.server.ReplacementServer;

/** A comic from the magazine page's grid: its page shows the server's detail and chapters; reading opens the first chapter's pictures, whose end page opens the next chapter; leaving the comic list keeps the app running. */
@RunWith(RobolectricTestRunner.class)
public class ComicPageActivityTest {

	@Test
	public void comicFromTheGridShowsItsChaptersAndReadsTheFirst() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			GridView grid = grid();
			ComicPageActivity comic = comic(grid);
			List<String> page = Launch.shown(comic);
			assertTrue(page.toString(), page.containsAll(List.of("山海奇谈", "青木", "奇幻", "少年踏上寻找山海异兽的旅程", "开始阅读", "第一话 出山  (3P)")));

			comic.findViewById(R.id.view_item_comic_btn_read).performClick();
			ComicPictureActivity reader = Launch.opened(ComicPictureActivity.class);
			Launch.await(() -> Launch.shown(reader).containsAll(List.of("第一话 出山", "1 / 3")));
			ViewPager pictures = reader.findViewById(R.id.viewpager);
			assertTrue(pictures.getAdapter().getCount() >= 3);
			assertEquals(1280, pictures.getHeight()); // the pictures take the screen, the bars lie over them

			pictures.setCurrentItem(pictures.getAdapter().getCount() - 1, false); // past the last picture: the chapter's end
			Launch.await(reader, "下一话");
			Launch.tap(reader, "下一话");
			ComicPictureActivity next = Launch.opened(ComicPictureActivity.class);
			Launch.await(() -> Launch.shown(next).containsAll(List.of("第二话 青丘", "1 / 3")));
		}
	}

	/** With the chapters shown newest first, 开始阅读 on the comic's page still opens the first chapter, whose end opens the second. */
	@Test
	public void reversedChaptersStillStartReadingAtTheFirst() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			GridView grid = grid();
			Launch.tap(comic(grid).findViewById(R.id.comicpage_btn_order));
			ComicPageActivity reversed = comic(grid);
			Launch.tap(reversed.findViewById(R.id.view_item_comic_btn_read));
			ComicPictureActivity reader = Launch.opened(ComicPictureActivity.class);
			Launch.await(() -> Launch.shown(reader).containsAll(List.of("第一话 出山", "1 / 3")));
			ViewPager pictures = reader.findViewById(R.id.viewpager);
			pictures.setCurrentItem(pictures.getAdapter().getCount() - 1, false);
			Launch.await(reader, "下一话");
			Launch.tap(reader, "下一话");
			ComicPictureActivity next = Launch.opened(ComicPictureActivity.class);
			Launch.await(() -> Launch.shown(next).contains("第二话 青丘"));
			Launch.tap(reversed.findViewById(R.id.comicpage_btn_order)); // oldest first again, as the other test reads it
		}
	}

	/** Leaving a comic list ends that screen alone, not the app's process. */
	@Test
	public void leavingTheComicListKeepsTheAppRunning() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Robolectric.buildActivity(ComicListActivity.class, new Intent().putExtra("group", 1)).setup().pause().stop().destroy();
			assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		}
	}

	/** The magazine page's comic grid. */
	private static GridView grid() throws Exception {
		ListView magazines = VipActivityTest.page(VipActivityTest.open(), 0);
		GridView grid = null;
		for (int i = 0; grid == null && i < magazines.getChildCount(); i++) {
			grid = magazines.getChildAt(i).findViewById(R.id.temp_248_gridview);
		}
		return grid;
	}

	/** 山海奇谈's page, opened from the grid and loaded. */
	private static ComicPageActivity comic(GridView grid) throws Exception {
		Launch.tap(grid.getChildAt(2));
		ComicPageActivity comic = Launch.opened(ComicPageActivity.class);
		Launch.await(() -> Launch.shown(comic).contains("第三话 狐火  (3P)NEW"));
		return comic;
	}
}
