package viva.reader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.reader.db.CollectDAO;
import viva.reader.db.DAOFactory;
import viva.reader.db.UnCollectDAO;
import viva.reader.store.VivaDBContract;
import viva.reader.store.VivaProvider;

/** Collecting and un-collecting an article on the device, as CommonUtils.handleCollect does it. */
@RunWith(RobolectricTestRunner.class)
public class CollectionUtilTest {

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(VivaProvider.class, VivaDBContract.AUTHORITY);
		// the provider's database helper is a process-wide singleton: start each test empty
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.COLLECTION_URI, null, null);
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.UNCOLLECTION_URI, null, null);
	}

	@Test
	public void collectThenCancelThenCollectAgain() {
		CollectDAO collects = DAOFactory.getCollectDAO();
		UnCollectDAO unCollects = DAOFactory.getUnCollectDAO();

		CollectionUtil.cancleCollect(null, true, "a1", "1", null, false, 0, "t9");
		assertTrue(collects.isCollect(null, "a1"));
		// The stored entry joins the type "1", the id "a1", the 0 and "t9" as "1-a1=0=t9".
		assertEquals(Arrays.asList("1-a1=0=t9"), collects.getCollect(null, "a1"));
		assertFalse(unCollects.selectUnCollect("a1"));

		// cancelling removes the pending collect and records the un-collect
		CollectionUtil.cancleCollect(null, false, "a1", "1", null, false, 0, "t9");
		assertFalse(collects.isCollect(null, "a1"));
		assertTrue(unCollects.selectUnCollect("a1"));

		// Collecting again removes the un-collect record just made.
		CollectionUtil.cancleCollect(null, true, "a1", "1", null, false, 0, "t9");
		assertTrue(collects.isCollect(null, "a1"));
		assertFalse(unCollects.selectUnCollect("a1"));

		// other articles are untouched; a null id clears all of the user's rows
		CollectionUtil.cancleCollect(null, true, "a2", "3", null, false, 0, "");
		// Two rows: a1's and a2's.
		assertEquals(2, collects.getCollect(null, null).size());
		assertTrue(collects.deleteCollect(null, null));
		assertEquals(0, collects.getCollect(null, null).size());
		// With no rows left, deleting reports false.
		assertFalse(collects.deleteCollect("a1", null));
	}
}
