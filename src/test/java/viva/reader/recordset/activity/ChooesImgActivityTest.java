/*
 * Tests the picture chooser with a fake MediaStore. The nested Images provider, registered under
 * MediaStore's authority, answers every query with three images in two buckets. The test opens the
 * chooser with a limit of 2 and checks the album list and grid counts. It picks up to the limit,
 * confirms a third pick is refused with a toast and the counter unchanged, and unpicks one. It
 * then selects an album to filter the grid. pick() and describe() build views straight from the
 * adapters rather than reading laid-out children.
 */
package viva.reader.recordset.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.bean.AlbumInfo;
import viva.reader.home.Launch;

/** Picking pictures: the device's images are grouped into albums behind "all pictures"; no more than the limit can be picked. */
@RunWith(RobolectricTestRunner.class)
public class ChooesImgActivityTest {

	/** The device's image store, as MediaStore answers it. */
	public static class Images extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only the path and bucket name columns are supplied. The uri, projection, selection
			// and sort arguments are ignored, so every image query gets these same three rows.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
			cursor.addRow(new Object[] {"/sdcard/DCIM/c3.jpg", "Camera"});
			cursor.addRow(new Object[] {"/sdcard/Pictures/s1.png", "Screenshots"});
			cursor.addRow(new Object[] {"/sdcard/DCIM/c2.jpg", "Camera"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void albumsGroupedAndPicksLimited() throws Exception {
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// Creating the provider under MediaStore.AUTHORITY routes the chooser's image queries to
		// Images.
		Robolectric.buildContentProvider(Images.class).create(info);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ChooesImgActivity.invoke(host, 2);
		ChooesImgActivity choose = Launch.opened(ChooesImgActivity.class);
		// Lets the chooser read the images before its lists are inspected.
		Launch.settle(10);
		ListView albums = choose.findViewById(R.id.choose_all_picture);
		// Traced from the three rows: 全部图片 holds all 3, Camera holds c3 and c2, and Screenshots
		// holds s1. The all-pictures album comes first.
		assertEquals("全部图片 3, Camera 2, Screenshots 1", describe(albums));
		GridView grid = choose.findViewById(R.id.choodse_gridview);
		// The grid starts on the all-pictures album, hence 3 cells.
		assertEquals(3, grid.getAdapter().getCount());

		TextView count = choose.findViewById(R.id.choose_num);
		pick(grid, 0);
		pick(grid, 1);
		// The counter reads picked/limit, so two picks against the limit of 2 give 2/2.
		assertEquals("2/2", count.getText().toString());
		pick(grid, 2);
		assertEquals("最多只能选择2张。", ShadowToast.getTextOfLatestToast());
		assertEquals("2/2", count.getText().toString());
		pick(grid, 0); // unpick
		// Tapping a picked cell again releases it, which drops the count to 1/2.
		assertEquals("1/2", count.getText().toString());

		// Position 2 is the Screenshots album (after 全部图片 and Camera), so the grid narrows to its
		// one image.
		albums.performItemClick(null, 2, 2);
		assertEquals(1, grid.getAdapter().getCount());
	}

	private static void pick(GridView grid, int position) {
		// The adapter builds the cell with no recycled view. Clicking its image picks or unpicks
		// that position.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.choose_item_img).performClick();
	}

	/**
	 * Joins each album's label text and its image count in adapter order, for example 全部图片 3,
	 * Camera 2.
	 */
	private static String describe(ListView albums) {
		ListAdapter adapter = albums.getAdapter();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView name = adapter.getView(i, null, albums).findViewById(R.id.chooser_picture_item_text);
			text.append(i > 0 ? ", " : "").append(name.getText()).append(' ')
					.append(((AlbumInfo) adapter.getItem(i)).getList().size());
		}
		return text.toString();
	}
}
