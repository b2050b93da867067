/*
 * Exercises VivaProvider through the application's ContentResolver. One test inserts, updates,
 * queries and deletes a user row on USER_URI. The other checks that a URI for a table name the
 * provider lacks gets a null cursor and zero deleted rows. Each test first registers the provider
 * under VivaDBContract.AUTHORITY so that the resolver's calls reach it.
 */
package viva.reader.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VivaProviderTest {
	private ContentResolver resolver;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(VivaProvider.class, VivaDBContract.AUTHORITY);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void userRowIsStoredAndUpdatedThroughTheProvider() {
		ContentValues values = new ContentValues();
		values.put(VivaDBContract.VivaUser.USER_ID, 42);
		values.put(VivaDBContract.VivaUser.NICKNAME, "reader");
		Uri row = resolver.insert(VivaDBContract.USER_URI, values);
		// The inserted row's URI ends in its new row id, which must be positive.
		assertTrue(Long.parseLong(row.getLastPathSegment()) > 0);

		ContentValues change = new ContentValues();
		change.put(VivaDBContract.VivaUser.NICKNAME, "renamed");
		assertEquals(1, resolver.update(VivaDBContract.USER_URI, change,
				VivaDBContract.VivaUser.USER_ID + "=?", new String[] {"42"}));

		try (Cursor c = resolver.query(VivaDBContract.USER_URI, null,
				VivaDBContract.VivaUser.USER_ID + "=?", new String[] {"42"}, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("renamed", c.getString(c.getColumnIndex(VivaDBContract.VivaUser.NICKNAME)));
		}
		// With a null selection the delete is not limited to user 42, so the expected count of 1
		// depends on no other user row being in the table.
		assertEquals(1, resolver.delete(VivaDBContract.USER_URI, null, null));
	}

	@Test
	public void unknownTableIsRefused() {
		Uri unknown = VivaDBContract.getTableUri("no_such_table");
		assertNull(resolver.query(unknown, null, null, null, null));
		assertEquals(0, resolver.delete(unknown, null, null));
	}
}
