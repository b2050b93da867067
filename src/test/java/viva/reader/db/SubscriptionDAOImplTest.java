/*
 * Stores channels for a user id through the subscription DAO and checks how they are stored, read
 * back, counted, renamed and deleted. Ids are kept per user, so user 8 sees nothing that user 7
 * stored. The second test shows that the cache table flips an entry on or off each time the same
 * change is applied.
 */
package viva.reader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.meta.guidance.Subscription;
import viva.reader.store.VivaDBContract;
import viva.reader.store.VivaProvider;

/** The user's channels kept in the database: stored once, found again, counted, deleted. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionDAOImplTest {
	/**
	 * One DAO from the factory is shared by both tests, and the provider is registered before each
	 * test.
	 */
	private final SubscriptionDAO dao = DAOFactory.getSubscriptionDAO();

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(VivaProvider.class, VivaDBContract.AUTHORITY);
	}

	private static Subscription channel(int id, int type, String name) {
		Subscription sub = new Subscription();
		sub.setId(id);
		sub.setType(type);
		sub.setName(name);
		sub.setIssubscribed(true);
		sub.setCreatedat(100L);
		sub.setLastUpdate(200L);
		return sub;
	}

	@Test
	public void channelIsStoredOnceAndReadBack() {
		dao.addSubscription(channel(50001, 1, "首推"), 7);
		// The repeated add of id 50001 leaves one row, as the size of 2 after three adds shows.
		dao.addSubscription(channel(50001, 1, "首推"), 7);
		dao.addSubscription(channel(3, 2, "magazine"), 7);

		ArrayList<Subscription> mine = dao.getMySubscription(7);
		assertEquals(2, mine.size());
		Subscription first = mine.get(0);
		assertEquals(50001, first.getId());
		assertEquals("首推", first.getName());
		assertTrue(first.isIssubscribed());
		assertEquals(100L, first.getCreatedat());
		assertEquals(200L, first.getLastUpdate());
		// The two channels belong to user 7 only.
		assertEquals(0, dao.getMySubscription(8).size());
		// magazines (type 2) are not counted as channels
		assertEquals(1, dao.getCurrentSubCount(7));

		// A bean with the same id but a new name; the rename matches the row by id.
		Subscription renamed = channel(50001, 1, "推荐");
		dao.updateMySubscriptionName(renamed, 7);
		assertEquals("推荐", dao.getMySubscription(7).get(0).getName());

		dao.deleteSubscription(renamed, 7);
		// Deleting 50001 leaves the magazine entry.
		assertEquals(1, dao.getMySubscription(7).size());
	}

	@Test
	public void cacheEntryTogglesOnRepeatedChange() {
		Subscription sub = channel(12, 1, "news");
		sub.setUser_id(7);
		// Applying the first change adds a cache entry.
		dao.changeSubscription(sub, 7);
		assertEquals(1, dao.getAllCache(7).size());
		// Applying the same change again removes that entry, so the count returns to 0.
		dao.changeSubscription(sub, 7);
		assertEquals(0, dao.getAllCache(7).size());
	}
}
