package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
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
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.util.AppUtil;
import viva.reader.db.DAOFactory;
import viva.reader.download.bean.DownloadMagBean;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.store.VivaDBContract;
import viva.reader.store.VivaProvider;

/** "我的下载": the downloaded magazines from the table, edit mode, selection and deletion. */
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
		for (int i = 0; i < 200 && loading.getVisibility() != View.GONE; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void noDownloadsShowsTheEmptyText() throws Exception {
		DownloadListActivity activity = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
		View empty = activity.findViewById(R.id.no_data_empty);
		settle(activity.findViewById(R.id.layout_progress));
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("您还没有下载过杂志", ((TextView) activity.findViewById(R.id.no_data_text)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.download_right).getVisibility());
	}

	@Test
	public void selectAndDeleteDownloads() throws Exception {
		for (String id : new String[] {"m1", "m2"}) {
			DownloadMagBean bean = new DownloadMagBean();
			bean.magId = id;
			bean.file_title = id;
			bean.status = DownloadMagBean.DOWNLOAD_FINISH;
			bean.downloadTime = id.equals("m1") ? 1 : 2;
			DAOFactory.getDownloadMagDAO().addDownloadMagInfo(bean);
		}
		DownloadListActivity activity = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.m_grid_view);
		settle(activity.findViewById(R.id.layout_progress));
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("m2", ((DownloadMagBean) grid.getAdapter().getItem(0)).magId);

		// outside edit mode a tap opens the downloaded issue from the device
		ReflectionHelpers.setStaticField(AppUtil.class, "sLastClickTime", 0L); // taps of earlier tests
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecordSetActivity.class.getName(), open.getComponent().getClassName());
		RecordInovkeBean issue = (RecordInovkeBean) open.getSerializableExtra("bean");
		assertEquals("m2", issue.id);
		assertTrue(issue.islocal);

		TextView right = activity.findViewById(R.id.download_right);
		TextView title = activity.findViewById(R.id.me_center_title);
		TextView delete = activity.findViewById(R.id.m_tv_delete);
		CheckBox all = activity.findViewById(R.id.m_check_box);
		right.performClick();
		assertEquals("取消", right.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.m_layout_bottom).getVisibility());

		grid.performItemClick(null, 0, 0);
		assertEquals("已选择1本杂志", title.getText().toString());
		assertEquals("删除（1）", delete.getText().toString());
		assertFalse(all.isChecked());
		grid.performItemClick(null, 1, 1);
		assertTrue(all.isChecked());
		activity.findViewById(R.id.m_layout_check).performClick();
		assertFalse(all.isChecked());
		assertEquals("编辑杂志", title.getText().toString());

		grid.performItemClick(null, 1, 1);
		delete.performClick();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("m2", ((DownloadMagBean) grid.getAdapter().getItem(0)).magId);
		assertEquals("删除（0）", delete.getText().toString());
		for (int i = 0; i < 50 && DAOFactory.getDownloadMagDAO().getMagCount() != 1; i++) {
			Thread.sleep(50);
		}
		assertFalse(DAOFactory.getDownloadMagDAO().localMagIsExist("m1"));
		assertTrue(DAOFactory.getDownloadMagDAO().localMagIsExist("m2"));

		// leaving edit mode clears the selection
		grid.performItemClick(null, 0, 0);
		right.performClick();
		assertEquals("编辑", right.getText().toString());
		assertEquals("我的下载", title.getText().toString());
		assertEquals(0, ((DownloadMagBean) grid.getAdapter().getItem(0)).isCheck);
	}
}
