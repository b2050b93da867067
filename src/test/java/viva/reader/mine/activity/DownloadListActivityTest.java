/*
 * Robolectric test that writes two finished downloads through the DAO, opens DownloadListActivity,
 * and waits for its grid to fill. It then enters edit mode, selects one magazine and deletes it,
 * checking both the grid and the stored rows. setUp must run first so the provider is registered
 * and the table is empty before the beans are added.
 */
package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.db.DAOFactory;
import viva.reader.download.bean.DownloadMagBean;
import viva.reader.store.VivaDBContract;
import viva.reader.store.VivaProvider;

/** "我的下载" (the collection's download tile): the downloaded magazines from the table; one is deleted in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListActivityTest {

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(VivaProvider.class, VivaDBContract.AUTHORITY);
		// the provider's database helper is a process-wide singleton: start each test empty
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.NEW_MAGAZINE_URI, null, null);
	}

	/** The list is read on an io thread; let it finish and deliver to the main looper. */
	static void settle(View loading) throws InterruptedException {
		// Polls at most 200 rounds of 50 ms sleep plus a looper idle, about ten seconds, and
		// returns early once the loading view is GONE. If the view never hides, it returns
		// silently and the caller's assertions fail instead.
		for (int i = 0; i < 200 && loading.getVisibility() != View.GONE; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void selectAndDeleteDownloads() throws Exception {
		for (String id : new String[] {"m1", "m2"}) {
			DownloadMagBean bean = new DownloadMagBean();
			bean.magId = id;
			bean.file_title = id;
			bean.status = DownloadMagBean.DOWNLOAD_FINISH;
			// m1 gets downloadTime 1 and m2 gets 2. The assertion below expects m2 at the grid's
			// head, so the larger time is listed first.
			bean.downloadTime = id.equals("m1") ? 1 : 2;
			DAOFactory.getDownloadMagDAO().addDownloadMagInfo(bean);
		}
		DownloadListActivity activity = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.m_grid_view);
		settle(activity.findViewById(R.id.layout_progress));
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("m2", ((DownloadMagBean) grid.getAdapter().getItem(0)).magId);

		TextView right = activity.findViewById(R.id.download_right);
		TextView delete = activity.findViewById(R.id.m_tv_delete);
		right.performClick();
		assertEquals("取消", right.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.m_layout_bottom).getVisibility());

		// With the order m2, m1, position 1 selects m1.
		grid.performItemClick(null, 1, 1);
		delete.performClick();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("m2", ((DownloadMagBean) grid.getAdapter().getItem(0)).magId);
		// After the deletion the selection is empty, so the button's counter reads 0.
		assertEquals("删除（0）", delete.getText().toString());
		// The row is removed off the main thread, so the count is polled for up to 50 rounds of 50
		// ms until it drops to 1.
		for (int i = 0; i < 50 && DAOFactory.getDownloadMagDAO().getMagCount() != 1; i++) {
			Thread.sleep(50);
		}
		assertFalse(DAOFactory.getDownloadMagDAO().localMagIsExist("m1"));
		assertTrue(DAOFactory.getDownloadMagDAO().localMagIsExist("m2"));
	}
}
