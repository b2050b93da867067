/*
 * Runs the magazine download DAO against the app's content provider and checks adding, updating,
 * listing and deleting rows. Rows belong to the user id stored under "lastId" in the default
 * shared preferences, so switching that value hides the rows. Each test begins by deleting every
 * magazine row, because the provider's database outlives a single test.
 */
package viva.reader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.reader.download.bean.DownloadMagBean;
import viva.reader.store.VivaDBContract;
import viva.reader.store.VivaProvider;

/** The magazine download table: what the download service stores and the download list reads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadMagDAOImplTest {

	@Before
	public void setUp() {
		// Registers the provider under the contract's authority so that DAO calls through the
		// content resolver reach it.
		Robolectric.setupContentProvider(VivaProvider.class, VivaDBContract.AUTHORITY);
		// the provider's database helper is a process-wide singleton: start each test empty
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.NEW_MAGAZINE_URI, null, null);
	}

	/**
	 * Builds a bean with a title made from its id and a fixed length of 1000, so a read-back can
	 * be matched to the row it came from.
	 */
	static DownloadMagBean mag(String id, long time, int status) {
		DownloadMagBean bean = new DownloadMagBean();
		bean.magId = id;
		bean.file_title = "title " + id;
		bean.downloadTime = time;
		bean.status = status;
		bean.file_length = 1000;
		return bean;
	}

	@Test
	public void downloadsAreStoredUpdatedListedAndRemovedPerUser() {
		DownloadMagDAO dao = DAOFactory.getDownloadMagDAO();
		// Adding a new magazine answers the status it was given, 0.
		assertEquals(0, dao.addDownloadMagInfo(mag("m1", 100, 0)));
		assertEquals(0, dao.addDownloadMagInfo(mag("m2", 200, 0)));
		// adding again answers the stored status and keeps the row
		assertEquals(0, dao.addDownloadMagInfo(mag("m1", 300, 4)));
		assertEquals(2, dao.getMagCount());

		DownloadMagBean done = mag("m1", 100, 4);
		done.download_file_length = 1000;
		// The update succeeds because m1 exists, and it sets status 4 and download_file_length
		// 1000.
		assertTrue(dao.updateDownloadMagInfo(done));
		DownloadMagBean read = dao.getDownloadMagInfo("m1");
		assertEquals(4, read.status);
		assertEquals(1000, read.download_file_length);
		assertEquals("title m1", read.file_title);
		// The stored status is now 4, so a repeated add answers 4 even though this bean says 0.
		assertEquals(4, dao.addDownloadMagInfo(mag("m1", 300, 0)));

		List<DownloadMagBean> all = dao.getAllDownloadMagInfo();
		// The list is ordered by downloadTime, newest first: m2 at 200 comes before m1 at 100,
		// because the re-add with time 300 was not stored.
		assertEquals("newest first", "m2", all.get(0).magId);
		assertEquals("m1", all.get(1).magId);

		// another user sees none of them
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("lastId", 77).commit();
		// With lastId set to 77 the rows stored under user 0 are hidden, and a delete for this
		// user also fails.
		assertTrue(dao.getAllDownloadMagInfo().isEmpty());
		assertFalse(dao.localMagIsExist("m1"));
		assertFalse(dao.deleteDownloadMagInfo("m1"));
		// User 0 is restored, so the rows are visible again.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("lastId", 0).commit();

		assertTrue(dao.deleteDownloadMagInfo("m1"));
		assertNull(dao.getDownloadMagInfo("m1"));
		// An update of a deleted row answers false, because nothing matches it.
		assertFalse(dao.updateDownloadMagInfo(mag("m1", 1, 1)));
		assertTrue(dao.localMagIsExist("m2"));
	}
}
