package viva.reader.download.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.db.DAOFactory;
import viva.reader.db.DownloadMagDAO;
import viva.reader.download.bean.DownloadMagBean;
import viva.reader.store.VivaDBContract;
import viva.reader.store.VivaProvider;

/** Adding a magazine to the downloads: stored, fetched (the server can't be reached), removed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadMagUtilTest {

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(VivaProvider.class, VivaDBContract.AUTHORITY);
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.NEW_MAGAZINE_URI, null, null);
	}

	@Test
	public void addedMagazineIsStoredFailsOfflineServerAndIsRemoved() throws Exception {
		DownloadMagBean bean = new DownloadMagBean();
		bean.magId = "m5";
		bean.file_title = "杂志";
		DownloadMagUtil.startDownloadServiceAdd(RuntimeEnvironment.getApplication(), bean, DownloadMagUtil.ADD);

		DownloadMagDAO dao = DAOFactory.getDownloadMagDAO();
		DownloadMagBean row = null;
		for (int i = 0; i < 400 && (row == null || row.status < DownloadMagBean.DOWNLOAD_ERROR); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			row = dao.getDownloadMagInfo("m5");
		}
		assertNotNull(row);
		assertEquals("杂志", row.file_title);
		assertTrue("status " + row.status, row.status == DownloadMagBean.DOWNLOAD_ERROR
				|| row.status == DownloadMagBean.FILE_NOT_FOUND);
		ShadowLooper.idleMainLooper();
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());

		ArrayList<DownloadMagBean> remove = new ArrayList<>();
		remove.add(row);
		DownloadMagUtil.startDownloadServiceDelete(remove, DownloadMagUtil.REMOVE);
		for (int i = 0; i < 100 && dao.getDownloadMagInfo("m5") != null; i++) {
			Thread.sleep(50);
		}
		assertNull(dao.getDownloadMagInfo("m5"));
	}
}
